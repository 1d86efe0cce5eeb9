/*
 * Builds the main window: a navigation drawer whose six entries map to screens shown in
 * R.id.content_frame. A drawer tap stores the chosen id in mSelectedDrawerItem and calls
 * showFragment, which picks the fragment, replaces the frame's content under the fragment's tag
 * and closes the drawer. The ActionBarDrawerToggle links the action bar's home icon to the drawer
 * and broadcasts a local notice each time the drawer opens or closes. The options menu wires the
 * SearchView to the searchable configuration, and launchShareIntent sends the app's share text
 * through a chooser.
 */
package com.dorlavex.transitcore.activities;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.fragments.FavoritesFragment;
import com.dorlavex.transitcore.fragments.HotstopFragment;
import com.dorlavex.transitcore.fragments.InfoFragment;
import com.dorlavex.transitcore.fragments.RecentFragment;
import com.dorlavex.transitcore.fragments.RouteFragment;
import com.dorlavex.transitcore.fragments.StopFragment;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.DrawerItem;

/**
 * The main window: a navigation drawer whose items swap screens in the content frame, the search
 * in the action bar, and sharing the app.
 */
public abstract class BaseMainActivity extends BaseActivity implements OnShareMenuItemSelectedListener {
  protected DrawerLayout mDrawerLayout;
  protected ActionBarDrawerToggle mDrawerToggle;
  /** The drawer id chosen in the drawer, 0 while none was. */
  protected int mSelectedDrawerItem;
  private ListView mDrawerList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (ListView) findViewById(R.id.left_drawer);
    // The array order is the drawer's display order; each entry pairs a resource id, used as the
    // key in showFragment, with its title.
    final ArrayAdapter<DrawerItem> adapter = new ArrayAdapter<DrawerItem>(this, R.layout.drawer_list_item, new DrawerItem[]{
        new DrawerItem(R.id.drawer_route_fragment, getString(R.string.title_routes)),
        new DrawerItem(R.id.drawer_stop_fragment, getString(R.string.title_stops)),
        new DrawerItem(R.id.drawer_favorites_fragment, getString(R.string.title_favorites)),
        new DrawerItem(R.id.drawer_hotstop_fragment, getString(R.string.title_hotstops)),
        new DrawerItem(R.id.drawer_recent_fragment, getString(R.string.title_recent)),
        new DrawerItem(R.id.drawer_info_fragment, getString(R.string.title_info))});
    mDrawerList.setAdapter(adapter);
    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before showFragment runs, so code reading mSelectedDrawerItem during the switch
        // already sees the new choice.
        mSelectedDrawerItem = adapter.getItem(position).mDrawerId;
        showFragment(mSelectedDrawerItem);
      }
    });
    // Opening and closing send the same broadcast, so a receiver must query the drawer itself to
    // learn which state it is in.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
        R.string.drawer_open, R.string.drawer_close) {
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        sendDrawerStatusChanged();
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        sendDrawerStatusChanged();
      }
    };
    getActionBar().setHomeButtonEnabled(true);
  }

  private void sendDrawerStatusChanged() {
    // A local broadcast stays inside the process; receivers must register for this exact action
    // string.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("broadcast_for_drawer_status_changed"));
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs after state restore so the drawer indicator matches a drawer that was restored open.
    mDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forwarded so the toggle can reload its configuration-dependent resources.
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  /**
   * Puts the screen of the drawer id into the content frame under its tag and closes the drawer.
   * It leaves mSelectedDrawerItem as it is.
   */
  public void showFragment(int drawerId) {
    // Any id not matched below, including 0 and the routes id, falls through to RouteFragment; for
    // example showFragment(0) shows the routes list.
    Fragment fragment;
    if (drawerId == R.id.drawer_stop_fragment) {
      fragment = StopFragment.newInstance();
    } else if (drawerId == R.id.drawer_favorites_fragment) {
      fragment = FavoritesFragment.newInstance();
    } else if (drawerId == R.id.drawer_hotstop_fragment) {
      fragment = HotstopFragment.newInstance();
    } else if (drawerId == R.id.drawer_recent_fragment) {
      fragment = RecentFragment.newInstance();
    } else if (drawerId == R.id.drawer_info_fragment) {
      fragment = InfoFragment.newInstance();
    } else {
      fragment = RouteFragment.newInstance();
    }
    // replace removes whatever is in content_frame; the cast requires each fragment above to be a
    // TagListener, and its tag lets findFragmentByTag locate the current screen later. commit
    // applies the change later on the main thread, not at once.
    getFragmentManager().beginTransaction()
        .replace(R.id.content_frame, fragment, ((TagListener) fragment).onGetTag())
        .commit();
    mDrawerLayout.closeDrawer(mDrawerList);
  }

  public void openDrawer() {
    mDrawerLayout.openDrawer(mDrawerList);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
    // Binds the SearchView to the searchable configuration declared for this activity's component.
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle consumes the home tap while it acts as the drawer indicator; otherwise
    // BaseActivity handles it and home goes to MainActivity.
    return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override
  public void launchShareIntent(MenuItem item) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
  }
}

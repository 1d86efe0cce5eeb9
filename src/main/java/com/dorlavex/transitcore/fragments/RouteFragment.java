/*
 * Lists every route from the content provider, sorted by title, in a ListFragment. The cursor is
 * queried in onCreate and belongs to the adapter until onDestroy closes it. A tap passes the row
 * id to IntentHelper to open that route.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Fragment;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.IntentHelper;

/**
 * Lists the database's routes by title; a tap opens the route's map.
 */
public class RouteFragment extends ListFragment implements TagListener {
  public static final String TAG = RouteFragment.class.getName();

  public static Fragment newInstance() {
    Fragment mFragment = new RouteFragment();
    mFragment.setArguments(new Bundle());
    return mFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActivity().getActionBar().setTitle(R.string.title_routes);
    // The query runs on the main thread; the projection must include _id because a cursor adapter
    // needs it as the row id.
    Cursor cursor = getActivity().getContentResolver().query(
        ContentUriHelper.getRouteUri(getActivity()), new String[]{"_id", "title"}, null, null,
        "title");
    // Flags 0 means the adapter neither requeries nor observes the cursor, so new rows appear only
    // when the fragment is created again.
    setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
        cursor, new String[]{"title"}, new int[]{android.R.id.text1}, 0));
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
  }

  /**
   * The long row id is narrowed to int for the intent.
   */
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The adapter's item id is the route's _id.
    IntentHelper.startRouteDetailActivity(getActivity(), (int) id);
  }

  @Override
  public void onDestroy() {
    // Closes the cursor.
    ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
    super.onDestroy();
  }

  @Override
  public String onGetTag() {
    return TAG;
  }
}

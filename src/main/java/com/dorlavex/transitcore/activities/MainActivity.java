/*
 * Main screen with a navigation drawer. Each resume chooses a drawer fragment: first the saved
 * drawer item, then the "from_class" extra of the last new intent, and otherwise the default
 * feature from preferences. Each start opens the asset database on a background thread behind a
 * spinner that cannot be cancelled. Creation checks the purchase status, and unless the purchase
 * is owned it prepares an interstitial ad that a confirmed back press shows. VIEW intents carrying
 * route or stop URIs open the matching detail activity.
 */
package com.dorlavex.transitcore.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.fragments.InfoFragment;
import com.dorlavex.transitcore.fragments.WhatsNewDialogFragment;
import com.dorlavex.transitcore.interfaces.OnHotstopActive;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.openiab.OnCheckInventoryListener;
import com.dorlavex.transitcore.openiab.PurchaseManager;
import com.dorlavex.transitcore.utilities.AdHelper;
import com.dorlavex.transitcore.utilities.AssetDbInfo;
import com.dorlavex.transitcore.utilities.ConnectivityHelper;
import com.dorlavex.transitcore.utilities.DbAssetHelper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

public class MainActivity extends BaseMainActivity implements OnHotstopActive, TagListener {
  public String TAG = MainActivity.class.getName();
  private Context mContext;
  ProgressDialog mProgressDialog;
  @Override
  protected void onResume() {
    L.log();
    super.onResume();
    startMain();
    ((MyApplication)getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, MainActivity.this);
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    L.log(mSelectedDrawerItem);
    // Under this key the drawer item is stored as an int, while intents carry a String extra with
    // the same name. onRestoreInstanceState reads the int back so startMain shows the same
    // fragment.
    outState.putInt("from_class", mSelectedDrawerItem);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    mSelectedDrawerItem = savedInstanceState.getInt("from_class");
    L.log(mSelectedDrawerItem);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onPause() {
    L.log();
    super.onPause();
  }

  @Override
  protected void onStop() {
    L.log();
    super.onStop();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    L.log();
    super.onCreate(savedInstanceState);
    // Application context, used for the GPS check, the location settings screen and the detail
    // activity launches.
    mContext = getApplicationContext();

    FragmentManager.enableDebugLogging(false);
    // The purchase check answers through a callback, so purchaseStatus and mInterstitialAd can
    // still be null right after onCreate.
    prepareFullAdIfNecessary();

  }
  private InterstitialAd mInterstitialAd;
  PurchaseManager.PurchaseStatus purchaseStatus;

  /**
   * The callback saves the status in the application and in purchaseStatus. It creates the
   * interstitial only when the status is not OWNED, and onBackPressed checks both fields.
   */
  private void prepareFullAdIfNecessary() {
    final MyApplication myApp = (MyApplication) getApplication();
    myApp.getPurchaseStatus(this, new OnCheckInventoryListener() {
        @Override
        public void isInInventory(PurchaseManager.PurchaseStatus status) {
          L.log(TAG + "isInInventory" + status.name());
          myApp.setPurchaseStatus(status);
          purchaseStatus = status;
          if (status != PurchaseManager.PurchaseStatus.OWNED) {
            L.log(TAG +  ":initAdView: not owned. load interstitial ad");
            mInterstitialAd = AdHelper.createFullAds(MainActivity.this);
          }
        }

    });
  }

  @Override
  public void doSetContentView() {
    setContentView(R.layout.activity_main);
  }

   /**
    * Assigned only in onNewIntent; startMain reads it on the following resume.
    */
   private Intent mIntent;
  @Override
  protected void onStart() {
    super.onStart();
    // open the database in the background
    touchDatabase();
  }

  /**
   * Runs on every onStart. The spinner covers the open, and onPostExecute dismisses it.
   */
  private void touchDatabase() {
    AsyncTask<Void, Void, Void> localDataTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        L.log("=============>>>>");
        mProgressDialog = new ProgressDialog(MainActivity.this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIcon(R.drawable.ic_launcher);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
      }

      @Override
      protected Void doInBackground(Void... params) {
        L.log("<<<<<<=============>>>>>>>>");
                 // get a read db and do nothing with it
        AssetDbInfo info = DbAssetHelper.getAssetDbInfoFromFile(getApplicationContext());
        // The database file name and version both come from the asset info read just before.
        DbAssetHelper dbhelper = new DbAssetHelper(getApplicationContext(), info.dbFilename, info.dbVersion);
        dbhelper.getReadableDatabase();
        dbhelper.close();
        return null;
      }

      @Override protected void onPostExecute(Void result) {
        L.log("<<<<<<=============");
        mProgressDialog.dismiss();
      }
    };
    localDataTask.execute();
  }

  /**
   * Priority order: a restored drawer item above 0, then the extra of the last new intent, then
   * the default fragment.
   */
  private void startMain() {
    L.log(mSelectedDrawerItem);
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    if (mSelectedDrawerItem  > 0) {
      showFragment(mSelectedDrawerItem);
    } else if (mIntent != null) {
      // called from another activity
      if (mIntent.hasExtra("from_class")) {
        String fromClass = mIntent.getStringExtra("from_class");
        startFragment(fromClass);
      } else {
        showDefaultFragment();
      }
    } else {
      showDefaultFragment();
    }
  }

  private void startFragment(String activityName) {
    // Maps the calling activity's class name to its drawer item. Any other name falls back to the
    // default fragment.
    if (activityName.equals(StopDetailActivity.class.getName())) {
      // start stop activity
      showFragment(R.id.drawer_stop_fragment);
    } else if (activityName.equals(RoutePathMapActivity.class.getName())) {
      // start route agenda activity
      showFragment(R.id.drawer_route_fragment);
    } else {
      showDefaultFragment();
    }
  }

  @Override
  public void buildAlertMessageIfNoGps() {
    // Builds the prompt only when GPS is off. The positive button opens location settings, and the
    // negative button just cancels the dialog.
    if (!ConnectivityHelper.isGpsEnabled(mContext)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
      builder.setTitle(R.string.title_turn_on_gps)
          .setMessage(R.string.gps_dialog_message)
          .setCancelable(false)
          .setPositiveButton(R.string.label_gps_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              ConnectivityHelper.openLocationSourceSetting(mContext);
            }
          });
      builder.setNegativeButton(R.string.label_show_alarms, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      builder.show();
    }
  }


  private void showDefaultFragment() {
    L.log();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Without a saved "default_feature", the route fragment is shown.
    int defaultFeature = prefs.getInt("default_feature", R.id.drawer_route_fragment);
    showFragment(defaultFeature);
   try {
      // When this install's version counts as newly installed, the what's-new dialog opens with
      // the drawer. A missing package record skips the dialog but still opens the drawer.
      if (SharedPreferenceHelper.isNewlyInstalledVersion(this)) {
        String url = getString(R.string.whats_new_url);
        DialogFragment newFragment = WhatsNewDialogFragment.newInstance(url);
        newFragment.show(getFragmentManager(), "whats_new");
        openDrawer();
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      openDrawer();
    }
  }


  @Override
  protected void onNewIntent(Intent intent) {
    L.log(intent.getAction());
    // Kept for the following onResume, whose startMain may read its "from_class" extra.
    mIntent = intent;
    // The first path segment of a VIEW URI is the category "route" or "stop", matched ignoring
    // case, and the last is an integer id. For example, .../stop/1234 opens stop 1234. Any other
    // URI opens nothing.
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      Uri detailuri = intent.getData();
      // An empty path gives category "", which matches neither branch.
      String category = detailuri.getPathSegments().isEmpty() ? "" : detailuri.getPathSegments().get(0);
      String id = detailuri.getLastPathSegment();
      try {
        if (category.equalsIgnoreCase("route")) {
          IntentHelper.startRouteDetailActivity(mContext, Integer.parseInt(id));
        } else if (category.equalsIgnoreCase("stop")) {
          IntentHelper.startStopDetailActivity(mContext, Integer.parseInt(id));
        }
      } catch (NumberFormatException e) {
        // A last segment that is not an integer opens nothing.
        e.printStackTrace();
      }
    }
  }

  boolean doubleBackToExitPressedOnce;
  @Override
  public void onBackPressed() {
    InfoFragment infoFragment = (InfoFragment) getFragmentManager().findFragmentByTag(InfoFragment.TAG);
    // A visible InfoFragment gets the back press first while its web view has history.
    if (infoFragment !=null &&  infoFragment.isVisible()) {
      if (infoFragment.canWebViewGoBack()) {
        infoFragment.webViewGoBack();
        return;
      }
    }
    // This is the second press inside the window. The interstitial shows only when the purchase is
    // not owned and an ad was created, and then the normal back handling runs.
    if (doubleBackToExitPressedOnce) {
      if (purchaseStatus != PurchaseManager.PurchaseStatus.OWNED && mInterstitialAd != null) {
        mInterstitialAd.show();
      }
      super.onBackPressed();
      return;
    }
    // The first press opens the drawer and arms the flag, which clears after 1500 ms. Presses at 0
    // s and 1.0 s exit; presses at 0 s and 2.0 s treat the second press as a new first press.
    this.doubleBackToExitPressedOnce = true;
    openDrawer();
    Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
    new Handler().postDelayed(
        new Runnable() {
          @Override
          public void run() {
            doubleBackToExitPressedOnce = false;
          }
        }, 1500);
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    L.log();
    super.onCreateOptionsMenu(menu);
    // Always returns true after the base class builds the menu.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override public String onGetTag() {
    // Returns the full class name held in TAG.
    return TAG;
  }
}

/*
 * Shows one stop with its live predictions. onCreate loads the stop named by the stopId extra,
 * sets the title, records it as a recent item and starts a PredictionsAsyncTask for every route at
 * the stop, which fills the list adapter when it finishes. Favorites are SavedItems built by
 * newSavedItem, either for the whole stop from the menu or for one route at this stop from a list
 * tap. Both go through addFavorite, which stores them and confirms with a toast.
 */
package com.dorlavex.transitcore.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.PredictionAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.List;

/**
 * The stop given by the "stopId" extra and its live predictions. Opening it records the stop as
 * recent; the menu adds the stop to favorites, and a tap on a prediction adds its route at this
 * stop.
 */
public class StopDetailActivity extends BaseActivity implements TagListener {
  public final String TAG = StopDetailActivity.class.getName();
  private Stop mStop;
  private PredictionAdapter mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initAdView((ViewGroup) findViewById(R.id.llAdViewContainer));
    // A missing extra gives 0.
    int stopId = getIntent().getIntExtra("stopId", 0);
    mStop = Helper.getStopObjectForRowId(stopId, this);
    setTitle(mStop.mTitle);
    // Recorded each time onCreate runs, stamped with the current time in milliseconds;
    // RecentFragment later lists these entries.
    SharedPreferenceHelper.putRecentItem(this,
        new RecentItem(newSavedItem("stop", null, mStop.mTitle), System.currentTimeMillis()));

    ListView listView = (ListView) findViewById(R.id.listViewPredictions);
    listView.setEmptyView(findViewById(R.id.empty));
    // The adapter starts with no predictions, so the empty view shows until the task's result
    // arrives.
    mAdapter = new PredictionAdapter(this, R.layout.prediction_row, null);
    listView.setAdapter(mAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String routeTag = mAdapter.getItem(position).routeTag;
        // The title joins route and stop; route "5" at stop "Main St" gives "5 @ Main St".
        addFavorite(newSavedItem("route", routeTag, routeTag + " @ " + mStop.mTitle));
      }
    });
    // A single id asks the task for every route at the stop; onPostExecute runs on the main
    // thread, so touching the adapter is allowed there.
    new PredictionsAsyncTask(this) {
      @Override
      protected void onPostExecute(List<Prediction> predictions) {
        mAdapter.setPredictions(predictions);
      }
    }.execute(stopId);
  }

  /**
   * stopTag always comes from the current stop; routeTag is null for whole-stop items.
   */
  private SavedItem newSavedItem(String itemType, String routeTag, String customTitle) {
    SavedItem savedItem = new SavedItem();
    savedItem.itemType = itemType;
    savedItem.routeTag = routeTag;
    savedItem.stopTag = mStop.mTag;
    savedItem.customTitle = customTitle;
    return savedItem;
  }

  private void addFavorite(SavedItem savedItem) {
    SharedPreferenceHelper.putFavorites(this, savedItem);
    Toast.makeText(this, getString(R.string.added_to_favorites, savedItem.customTitle),
        Toast.LENGTH_SHORT).show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.stop_detail, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the add-favorite item is handled here; the home button goes on to BaseActivity.
    if (item.getItemId() == R.id.menu_item_add_favorite) {
      addFavorite(newSavedItem("stop", null, mStop.mTitle));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
  }

  @Override
  public void doSetContentView() {
    setContentView(R.layout.activity_stop_detail);
  }

  @Override
  public String onGetTag() {
    return TAG;
  }
}

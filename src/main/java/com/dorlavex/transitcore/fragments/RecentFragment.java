/*
 * Shows the recent items with live predictions. onCreateView loads the stored recent items, gives
 * each an empty prediction list, binds them to a RecentAdapter and calls loadPredictions.
 * loadPredictions starts one PredictionsAsyncTask per item. Each task stores its result on its own
 * SavedItem and hands the shared list back to the adapter, so rows fill in as their fetches end.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.RecentAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recently viewed items, newest first, and fetches live predictions for each one. The
 * list redraws as each fetch finishes.
 */
public class RecentFragment extends Fragment implements TagListener {
	public static final String TAG = RecentFragment.class.getName();

	Context mContext;
	RecentAdapter mAdapter;
	List<RecentItem> mRecentItems;

	public static Fragment newInstance() {
		Fragment mFragment = new RecentFragment();
		mFragment.setArguments(new Bundle());
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(R.string.title_recent);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) (getActivity().getApplication())).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context serves the preference reads, id lookups and adapter, and does
		// not hold the activity.
		mContext = getActivity().getApplicationContext();
		View mView = inflater.inflate(R.layout.recent_fragment_layout, container, false);
		ListView listView = (ListView) mView.findViewById(R.id.recent_list_view);
		listView.setEmptyView(mView.findViewById(R.id.recent_empty));

		mRecentItems = SharedPreferenceHelper.getRecentItems(mContext);
		// The adapter reads every item's predictions on each bind, busy or not.
		for (RecentItem recentItem : mRecentItems) {
			recentItem.mSavedItem.predictions = new ArrayList<Prediction>();
		}
		mAdapter = new RecentAdapter(mContext, mRecentItems);
		listView.setAdapter(mAdapter);
		loadPredictions();
		return mView;
	}

	/**
	 * Starts one task per item on the thread pool; each finished fetch stores its results on its
	 * item and swaps in the whole list.
	 */
	private void loadPredictions() {
		for (RecentItem recentItem : mRecentItems) {
			SavedItem savedItem = recentItem.mSavedItem;
			// Each task captures the SavedItem of its own iteration, so a result is written only
			// to the item it was fetched for.
			PredictionsAsyncTask predictionsAsyncTask = new PredictionsAsyncTask(getActivity()) {
				@Override
				protected void onPostExecute(List<Prediction> predictions) {
					super.onPostExecute(predictions);
					savedItem.predictions = predictions;
					// The same list object is passed back each time; with three items the adapter
					// is refreshed three times, in whatever order the fetches finish.
					mAdapter.swapList(mRecentItems);
				}
			};
			int stopId = Helper.getIdForStopTag(savedItem.stopTag, mContext);
			// Route items pass (routeId, stopId) to get one route's predictions; any other type
			// passes only stopId to get every route at the stop.
			if (savedItem.itemType.equals("route")) {
				int routeId = Helper.getIdForRouteTag(savedItem.routeTag, mContext);
				// THREAD_POOL_EXECUTOR runs the fetches at once; plain execute would queue them
				// one after another.
				predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routeId, stopId);
			} else {
				predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stopId);
			}
		}
	}

	@Override
	public String onGetTag() {
		return TAG;
	}
}

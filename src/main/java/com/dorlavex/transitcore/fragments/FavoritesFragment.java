/*
 * Shows the user's saved favorites in a list and fills in arrival predictions for each one.
 * onCreateView reads the saved items from SharedPreferenceHelper into mSavedItems and binds them
 * through one FavoritesAdapter. It then starts one PredictionsAsyncTask per item; each task writes
 * its result into its own item and hands the whole list back to the adapter. Each row's overflow
 * menu opens a FavoritePopupView whose callbacks update, rename or delete an item in mSavedItems,
 * the adapter and stored preferences together. The popup is closed by a drawer-status broadcast,
 * received only between onResume and onPause, or by any action bar pick.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.FavoritesAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.dorlavex.transitcore.views.FavoritePopupView;

import java.util.List;

public class FavoritesFragment extends Fragment implements TagListener {
	public static final String TAG = FavoritesFragment.class.getName();

	final int SAVEDITEMS_LOADERID = 65465;
	ListView listView;
	Context mContext;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so drawer
	 * broadcasts reach it only while the fragment is resumed.
	 */
	DrawerStateChangedReceiver drawerStateChangedReceiver;
	private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;
	// add a new adapter variable
	FavoritesAdapter mAdapter;
	/**
	 * The one list shared by the adapter, the prediction tasks and the popup callbacks; edits made
	 * here appear on screen only after swapList is called with it.
	 */
	List<SavedItem> mSavedItems;
	
	/**
	 * Null until the first overflow click, then holds the latest popup so later clicks, menu picks
	 * and drawer broadcasts can dismiss it.
	 */
	private FavoritePopupView favoritePopupView;

	// declare a new static method of type Fragment and use it as a Factory
	// method to start the favorites Fragment
	public static Fragment newInstance() {
		Fragment fragment = new FavoritesFragment();
		Bundle bundle = new Bundle();
		// Arguments are set even though empty, so getArguments() returns a Bundle instead of null.
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnShareMenuItemSelectedListener.
		shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drawerStateChangedReceiver,
				new IntentFilter("broadcast_for_drawer_status_changed"));
		((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drawerStateChangedReceiver);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inform the system that FavoritesFragment has action bar items
		setHasOptionsMenu(true);

		// sets the title of this action bar...Navigation side menu change the
		// title each time, we need to set the title for each fravment
		getActivity().getActionBar().setTitle(R.string.title_favorites);

		// Built once per fragment instance, so the same receiver object is passed to both register
		// and unregister across every resume/pause pair.
		drawerStateChangedReceiver = new DrawerStateChangedReceiver();
	}

	// we now create the UI for this fragment
	// Listview, TextView will be cdontained in this
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// use the newly created LISTVIEW that shall hold all my favorites
		View view = inflater.inflate(R.layout.favorites_fragment_layout,
				container, false);
		listView = (ListView) view.findViewById(R.id.favorites_list_view);
		// allows the child views of my listview to come into focus
		listView.setItemsCanFocus(true);
		TextView tvEmpty = (TextView) view.findViewById(R.id.empty);
		tvEmpty.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
		// The ListView shows tvEmpty whenever the adapter has no rows, for example when nothing
		// has been saved yet.
		listView.setEmptyView(tvEmpty);

		// get the saved favoritea & any accessories---put them on the adapter
		// and set the adapter
		// on the ListView....then launch calls to get the predictions that will
		// refresh the Listview&the Adapter
		mSavedItems = SharedPreferenceHelper.getSavedItems(mContext);
		// Binding before the tasks start lets the rows appear at once and fill in as each
		// prediction arrives.
		initAdapter();

		loadPredictionsAndSetAdapter(mSavedItems);

		return view;
	}

	private void initAdapter() {
		// The adapter is created only once per fragment instance; later calls just attach the
		// existing one to the current listView.
		if (mAdapter == null) {
			mAdapter = new FavoritesAdapter(mContext, mSavedItems,
					mOnItemMenuOverflowListener);
		}
		// A view made again (the adapter outlives it) needs the adapter too.
		listView.setAdapter(mAdapter);
	}

	/**
	 * Tasks run on THREAD_POOL_EXECUTOR, so they run side by side and finish in any order; each
	 * one calls swapList with the whole list. With three favorites, after two tasks finish, two
	 * items carry predictions and the third still holds null.
	 */
	private void loadPredictionsAndSetAdapter(List<SavedItem> savedItems) {
		for (SavedItem savedItem : savedItems) {
			PredictionsAsyncTask predictionsAsyncTask = new PredictionsAsyncTask(
					getActivity()) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (mAdapter == null) {
						initAdapter();
					}
					// reset prediction of saved item
					savedItem.predictions = null;
				}

				@Override
				protected void onPostExecute(List<Prediction> predictions) {
					super.onPostExecute(predictions);
					// AsyncTask runs onPostExecute on the main thread, so writing the item and
					// touching the adapter here needs no locking.
					savedItem.predictions = predictions;
					if (mAdapter != null) {
						mAdapter.swapList(savedItems);
					}
				}

			};
			// Route items pass both a route id and a stop id to the task, and stop items pass only
			// the stop id. An item of any other type starts no task.
			if (savedItem.itemType.equals("route")) {
				String routeTag = savedItem.routeTag;
				String stopTag = savedItem.stopTag;
				// Saved items keep string tags, but the task takes numeric ids, so each tag is
				// looked up through Helper first.
				int routeId = Helper.getIdForRouteTag(routeTag, mContext);
				// uses stop tag, a String
				Stop stop = Helper.getStopObjectForStopTag(stopTag,
						mContext);
				int stopId = stop._id;
				predictionsAsyncTask
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								routeId, stopId);
			} else if (savedItem.itemType.equals("stop")) {
				// uses stop tag, a String
				Stop stop = Helper.getStopObjectForStopTag(
						savedItem.stopTag, mContext);
				int stopId = stop._id;
				predictionsAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, stopId);
			}
		}
	}

	// the Fragment decides its own action bar items
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.favorites, menu);
	}

	// we need to override this method because this Fragment has additional
	// options in an action menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnStatus = false;

        // Any action bar pick closes an open popup before the item is handled.
        if (favoritePopupView!=null && favoritePopupView.isShowing()) {
            favoritePopupView.dismissView();
        }
		int selectedItemId = item.getItemId();
		// Share is handed to the host activity, and refresh reruns every prediction task on
		// mSavedItems. Any other item returns false, leaving it to other handlers.
		if (selectedItemId == R.id.menu_item_share) {
			if (shareMenuItemSelectedListener != null) {
				if (item != null) {
					shareMenuItemSelectedListener.launchShareIntent(item);
				}
			}
			returnStatus = true;
		} else if (selectedItemId == R.id.menu_item_refresh) {
			loadPredictionsAndSetAdapter(mSavedItems);
			returnStatus = true;
		}
		return returnStatus;
	}

	/**
	 * A click works as a toggle: while a popup is showing, the click only dismisses it; otherwise
	 * a new popup is built for the clicked row's item.
	 */
	private FavoritesAdapter.OnItemMenuOverflowListener mOnItemMenuOverflowListener = new FavoritesAdapter.OnItemMenuOverflowListener() {
		@Override
		public void onItemOverflowMenuClick(final View view, final SavedItem savedItem) {
			L.log("mOnItemMenuOverflowListener: onItemOverflowMenuClick", savedItem.toString());
			if (favoritePopupView!=null && favoritePopupView.isShowing()) {
				favoritePopupView.dismissView();
			} else {
				favoritePopupView = new FavoritePopupView(mContext, view, savedItem, new FavoritePopupView.FavoritePopupViewListener() {
                    private RenameFavoriteDialogFragment.OnRenameFavoriteListener onRenameFavoriteListener = new RenameFavoriteDialogFragment.OnRenameFavoriteListener() {
                        @Override
                        public void onRename(SavedItem updatedSavedItem) {
                            // indexOf compares by equals against the item the popup was opened
                            // for. When it returns -1, the list, the adapter and preferences are
                            // all left unchanged.
                            int positionOfOldSavedItem = mSavedItems.indexOf(savedItem);
                            if (positionOfOldSavedItem != -1) {
                                mSavedItems.set(positionOfOldSavedItem,
                                        updatedSavedItem);
                                mAdapter.swapList(mSavedItems);
                                // Only the changed item is written to preferences, not the whole
                                // list.
                                SharedPreferenceHelper.putFavorites(mContext,
                                        updatedSavedItem);
                            }
                        }
                    };

					@Override
					public void updateSavedItem(SavedItem updatedSavedItem) {
						L.log();
						int positionOfOldSavedItem = mSavedItems.indexOf(savedItem);
                        if (positionOfOldSavedItem != -1) {
                            mSavedItems.set(positionOfOldSavedItem,
                                    updatedSavedItem);
                            mAdapter.swapList(mSavedItems);
                            SharedPreferenceHelper.putFavorites(mContext,
                                    updatedSavedItem);
                        }
					}

					@Override
					public void deleteSavedItem(SavedItem savedItem) {
						L.log();
						// If the item is not in the list, remove returns false, yet swapList and
						// deleteFavorites still run.
						mSavedItems.remove(savedItem);
                        mAdapter.swapList(mSavedItems);
                        SharedPreferenceHelper.deleteFavorites(mContext, savedItem);
					}
					
					@Override
					public void editSavedItem(SavedItem savedItem) {
						L.log();
						// The rename listener above receives the dialog's result through onRename.
						RenameFavoriteDialogFragment renameFavoriteDialogFragment = new RenameFavoriteDialogFragment(savedItem, onRenameFavoriteListener);
						renameFavoriteDialogFragment.show(getFragmentManager(), RenameFavoriteDialogFragment.TAG);
					}

				});
			}
		}
	};

	@Override
	public String onGetTag() {
		return TAG;
	}

	public class DrawerStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.log();
			// Any drawer status change closes the popup, whether or not it is showing.
			if (favoritePopupView!=null) {
				favoritePopupView.dismissView();
			}
		}
	}
}

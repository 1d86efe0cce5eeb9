/*
 * Lists the user's unexpired hotstops and lets them add or delete one through HotstopManager,
 * using a GoogleApiClient for the location API. The client is built in onAttach, connected in each
 * onResume and disconnected in onDestroy, and deletes are refused while it is not connected.
 * Adding starts ChooseHotstopMapActivity for a result, and onActivityResult turns the returned
 * stop row id into a Hotstop. The list is read again on every resume and whenever the local
 * ACTION_HOTSTOPS_CHANGED broadcast arrives; this fragment listens for that broadcast from
 * onCreate until onDestroy.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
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
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.activities.ChooseHotstopMapActivity;
import com.dorlavex.transitcore.adapters.HotStopAdapter;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.reminder.hotstops.geofences.HotstopManager;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.ConnectivityHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.util.List;

public class HotstopFragment extends Fragment implements TagListener, HotStopAdapter.HotstopAdapterListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public static final String TAG = HotstopFragment.class.getName();

	private ListView mListView;
	GeofenceBroadcastReceiver geofenceBroadcastReceiver;

	private HotStopAdapter adapter;
	Context mContext;

	private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;
	/**
	 * Matches the map activity's result to this fragment in onActivityResult.
	 */
	protected static final int NEW_HOT_STOP_REQUEST_CODE = 25646;
	private GoogleApiClient mGoogleApiClient;

	boolean shouldDisconnect = false;
	/**
	 * Replaced as a whole by onCreateView and reloadList, each time paired with a new adapter.
	 */
	List<Hotstop> hotstops;

	public static Fragment newInstance() {
		L.log();
		Fragment fragment = new HotstopFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;

		// Registering this fragment for both callbacks sends connection outcomes to onConnected
		// and onConnectionFailed below.
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 154165;

		// When a resolution exists, Play services starts an activity that may fix the problem.
		// Otherwise the error dialog for the error code is shown, if one exists.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(
						getActivity(),
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				// The failure is only printed; no retry follows.
				e.printStackTrace();
			}
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),
					getActivity(),
					CONNECTION_FAILURE_RESOLUTION_REQUEST);
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		L.log();
	}

	@Override
	public void onConnected(Bundle bundle) {
		L.log();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.title_hotstops));

		IntentFilter filter = new IntentFilter(HotstopManager.ACTION_HOTSTOPS_CHANGED);
		geofenceBroadcastReceiver = new GeofenceBroadcastReceiver();
		// Registered in onCreate rather than onResume, so changes that arrive while the fragment
		// is paused still reload the list; the matching unregister is in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).
				registerReceiver(geofenceBroadcastReceiver, filter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.hotstops, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnStatus = false;
		int selectedItemId = item.getItemId();
		if (selectedItemId == R.id.menu_item_share) {
			shareMenuItemSelectedListener.launchShareIntent(item);
			returnStatus = true;
		} else if (selectedItemId == R.id.menu_item_add_new_hotstop) {
			// Counting the list rows caps hotstops at two: with two shown, a toast asks the user
			// to remove one. Location must also be on before the map opens.
			if (mListView.getCount() >= 2) {
				Toast.makeText(mContext, R.string.only_two_alarms_remove_one_to_create_another_, Toast.LENGTH_SHORT).show();
			} else if (!ConnectivityHelper.isLocationOn(getActivity())) {
				ConnectivityHelper.showGpsWifiDialog(getActivity());
			} else {
				Intent intent = new Intent(getActivity(), ChooseHotstopMapActivity.class);
				intent.putExtra("from_class", TAG);
				startActivityForResult(intent, NEW_HOT_STOP_REQUEST_CODE);
			}
		}
		return returnStatus;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.log();
		// Only OK results for this request code are handled; cancels and other codes go straight
		// to super.
		if (requestCode == NEW_HOT_STOP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			int stopId = extras.getInt("stopId");
			Stop stop = Helper.getStopObjectForRowId(stopId, getActivity());
			L.log("stop : " + stop);
			// An unknown row id yields no stop, and then nothing is added.
			if (stop != null) {
				Hotstop hotstop = new Hotstop(stop);
				// The list is not touched here; it is reloaded by onResume or by the
				// ACTION_HOTSTOPS_CHANGED receiver.
				HotstopManager.getInstance().addHotstop(getActivity(), hotstop, mGoogleApiClient);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		L.log();
		// Inflated against a frame layout from Helper with attachToRoot false, so the root's
		// layout params are built for a frame layout and the view is not attached to it.
		View view = inflater.inflate(R.layout.fragment_hotspots,
				Helper.buildFrameLayoutContainer(getActivity()), false);
		mListView = (ListView) view.findViewById(R.id.listview_hotstops);
		TextView tv = (TextView) view.findViewById(R.id.hotstop_home_message);
		tv.setTypeface(C.Font.getTypeface(getActivity(), "fonts/Roboto-Light.ttf"));

		// The same unexpired-hotstop query that reloadList runs.
		hotstops = HotstopManager.getInstance().getUnExpiredHotstops(getActivity());
		
		//fill the data with adapter
		adapter = new HotStopAdapter(getActivity().getApplicationContext(), hotstops, this);
		TextView emptyView = (TextView) view.findViewById(R.id.empty);
		mListView.setEmptyView(emptyView);
		
		mListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		L.log();
		// Connects on every resume, while disconnect happens only in onDestroy.
		mGoogleApiClient.connect();
		// Reloading here picks up hotstops added or removed while the fragment was paused or the
		// map activity was open.
		reloadList(getActivity());
		((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}
	
	@Override
	public void onDeleteClicked(final Hotstop hotStop) {
		L.log();
		// Removal needs a connected client. When the client is connected, only the positive button
		// of the confirmation dialog removes the hotstop.
		if (!mGoogleApiClient.isConnected()) {
			Toast.makeText(getActivity(), "Google play services is not connected", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog confirmDialog = new AlertDialog.Builder(getActivity())
				.setTitle("Confirm Delete")
				.setMessage(R.string.delete_this_hotstop_)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HotstopManager.getInstance().removeHotstop(getActivity(), hotStop, mGoogleApiClient);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// nothing done here
						}
					}).create();
			confirmDialog.show();
		}
	}

    private void reloadList(Context context) {
		L.log();
		hotstops = HotstopManager.getInstance().getUnExpiredHotstops(context);
		// A new adapter is built rather than updating the old one, so the rows always reflect the
		// freshly read list.
		adapter = new HotStopAdapter(mContext, hotstops, this);
		mListView.setAdapter(adapter);
	}

    /**
     * Builds the dialog without showing it; the caller must call show().
     */
    public AlertDialog getErrorAlertDialog(String title, String message) {
		L.log();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		return builder.setTitle(title)
			.setMessage(message)
			.create();
	}

	@Override
	public void onPause() {
		L.log();
		super.onPause();
	}
	
	/** Lets go of what onCreate registered and onResume connected. */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(geofenceBroadcastReceiver);
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public String onGetTag() {
		return TAG;
	}
	
	class GeofenceBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.log(intent == null ? "intent is null" : "intent is okay");
			if (intent.getAction().equals(HotstopManager.ACTION_HOTSTOPS_CHANGED)) {
				// Uses the context passed in by the broadcast to read the hotstops again.
				reloadList(context);
			}
		}

	}
}

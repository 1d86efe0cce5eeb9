/*
 * Adapts a list of Hotstops for a ListView. Each row shows the stop's title and has a delete
 * button that calls the listener with that row's hotstop. The adapter holds the caller's list, not
 * a copy, so whoever changes that list must also notify the adapter.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Hotstop;

import java.util.List;

/**
 * Adapter for the hotstops list. Each row shows the stop's title and a delete button that hands
 * the row's hotstop to the listener.
 */
public class HotStopAdapter extends BaseAdapter {

	public interface HotstopAdapterListener {
		void onDeleteClicked(Hotstop hotstop);
	}

	private final LayoutInflater mInflater;
	private final List<Hotstop> mHotstops;
	private final HotstopAdapterListener mListener;

	public HotStopAdapter(Context context, List<Hotstop> hotstops, HotstopAdapterListener listener) {
		mInflater = LayoutInflater.from(context);
		mHotstops = hotstops;
		mListener = listener;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Recycled rows are reused; only a missing row is inflated.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.hotstop_list_view_row, parent, false);
		}
		final Hotstop hotstop = getItem(position);
		((TextView) contentView.findViewById(R.id.hotstop_row_title)).setText(hotstop.mTitle);
		// The click listener is reset on every bind, because a recycled row would otherwise keep
		// deleting the hotstop it showed earlier.
		contentView.findViewById(R.id.hotstop_row_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDeleteClicked(hotstop);
			}
		});
		return contentView;
	}

	@Override
	public int getCount() {
		return mHotstops.size();
	}

	@Override
	public Hotstop getItem(int position) {
		return mHotstops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the hotstop's database _id.
		return mHotstops.get(position)._id;
	}
}

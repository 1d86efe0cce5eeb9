/*
 * Binds RecentItem entries, each wrapping a SavedItem and a timestamp, to list rows that show a
 * title with an icon, a relative time, and up to four arrival times. One adapter-wide isBusy flag
 * chooses between a spinner and the result slots for all rows at once. The flag starts true and is
 * cleared by swapList. Row views are reused through a ViewHolder stored in the view's tag.
 */
package com.dorlavex.transitcore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.BitmapHelper;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class RecentAdapter extends BaseAdapter {

	/**
	 * Static, so each new instance overwrites the inflater shared by all instances.
	 */
	static LayoutInflater mInflater;
	DrawerItem drawerItem;
	List<Prediction> predictions = new ArrayList<Prediction>();
	/**
	 * Starts true, so every row shows its spinner until swapList is called.
	 */
	boolean isBusy = true;
	Context mContext;
    OnItemMenuOverflowListener mOnItemMenuOverflowListener;
	
	public RecentAdapter(Context context, List<RecentItem> recentItems) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mRecentItems = recentItems;
	}

	/**
	 * Sends no change notification; rows reflect the new value only on the next redraw.
	 */
	public void setBusy(boolean status) {
		isBusy = status;
	}

    /**
     * Replaces the list by reference, clears the busy flag and refreshes so the rows switch from
     * spinner to results.
     */
    public void swapList(List<RecentItem> recentItems) {
        mRecentItems = recentItems;
        setBusy(false);

        this.notifyDataSetChanged();
    }

    public interface OnItemMenuOverflowListener {
        void onItemOverflowMenuClick(View view);
    }

	static class ViewHolder {
		TextView txtTitle;
		TextView txtWhen;
		List<TextView> txtResults = new ArrayList<TextView>();
        LinearLayout resultContainer;
		ProgressBar progressBar;
        ImageButton imageOverflowMenuButton;
	}

	private List<RecentItem> mRecentItems;

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		RecentItem recentItem = getItem(position);
        L.log("getView: recentItem", recentItem.toString());

		if (contentView == null) {
				contentView = mInflater.inflate(R.layout.recent_fragment_list_view_row,
						parent, false);
		}

		// A new holder is filled only for a freshly inflated row; for a recycled row it is
		// replaced by the one in the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (contentView.getTag() == null) {
            viewHolder.txtTitle = (TextView) contentView
                    .findViewById(R.id.recent_listview_row_txtTitle);
            viewHolder.txtTitle.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
			viewHolder.txtWhen = (TextView) contentView.findViewById(R.id.recent_when);
            viewHolder.txtWhen.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
			viewHolder.resultContainer = (LinearLayout) contentView
					.findViewById(R.id.recent_fragment_result_container);
			viewHolder.txtResults.add( (TextView) contentView
					.findViewById(R.id.recent_routes_result0));
			viewHolder.txtResults.add( (TextView) contentView
					.findViewById(R.id.recent_routes_result1));
			viewHolder.txtResults.add( (TextView) contentView
					.findViewById(R.id.recent_routes_result2));
			viewHolder.txtResults.add( (TextView) contentView
					.findViewById(R.id.recent_routes_result3));
            for (TextView tv : viewHolder.txtResults) {
                tv.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
            }
			viewHolder.progressBar = (ProgressBar) contentView
					.findViewById(R.id.progressBar);
			contentView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		// The flag is adapter-wide, so all rows show either the spinner or their results together.
		if (isBusy) {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.resultContainer.setVisibility(View.GONE);
		}
		else {
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.resultContainer.setVisibility(View.VISIBLE);
		}

		List<String> results = new ArrayList<String>();
        L.log("savedItem:"+recentItem.toString());
        // Unlike getItemType, this path requires mSavedItem to be non-null.
        String title = recentItem.mSavedItem.customTitle;

		if (recentItem.mSavedItem.itemType.equals("route")) {
            Drawable left = BitmapHelper.getRouteDrawable(mContext, recentItem.mSavedItem.routeTag, -1);
            viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(left, null,null,null);

			// predictions is iterated without a null check, so it must be set for every recent
			// item.
			for (Prediction p : recentItem.mSavedItem.predictions) {
				results.add(getFormattedMinuteString(p.minutes));
			}

		} else if (recentItem.mSavedItem.itemType.equals("stop")) {
			viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0,0,0);
			for (Prediction p : recentItem.mSavedItem.predictions) {
				results.add(p.routeTag+" \n"+ getFormattedMinuteString(p.minutes));
			}
		} else {
			Assert.fail("saveditem neither route nor stop");
		}

        viewHolder.txtTitle.setText(title);
		// Formats mTimestampInMilli, milliseconds since the epoch, relative to the current time,
		// e.g. "5 minutes ago".
		CharSequence timeStringFormat = DateUtils.getRelativeTimeSpanString(recentItem.mTimestampInMilli);
		viewHolder.txtWhen.setText(timeStringFormat);
		// Caps the results at four; with 3 predictions the fourth slot is emptied by the loop
		// below.
		int max = 4;
		if (results.size() < 4)
			max = results.size();
		
		// Slots past the results are emptied, or a recycled row would keep another item's times.
		for (int i = 0; i < viewHolder.txtResults.size(); i++) {
			viewHolder.txtResults.get(i).setText(i < max ? results.get(i) : "");
		}

        // backgroundColor is an ARGB int applied through the API-level check, which is why NewApi
        // lint is suppressed on getView.
        ColorDrawable colorDrawable = new ColorDrawable( recentItem.mSavedItem.backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setBackground(colorDrawable);
        } else {
            contentView.setBackgroundDrawable(colorDrawable);
        }
        return contentView;
	}

	@Override
	public int getCount() {
		return mRecentItems != null ? mRecentItems.size() : 0 ;
	}

	/**
	 * Returns "unknown" when the entry has no SavedItem; the list must be non-null and position in
	 * range.
	 */
	public String getItemType(int position) {
		String type = "unknown";


		SavedItem savedItem = mRecentItems.get(position).mSavedItem;
		if (savedItem != null) {
			type = savedItem.itemType;
		}


		return type;
	}

	@Override
	public RecentItem getItem(int position) {
		return mRecentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the wrapped item's _id, so a recent entry and its saved item report the same id.
		return mRecentItems.get(position).mSavedItem._id;
	}

	/**
	 * Same mapping as in FavoritesAdapter: "" gives "n/a", "0" gives "due", and "12" gives "12
	 * min".
	 */
	private static String getFormattedMinuteString(String min) {
        String minuteString;
        if (min.equals("")) {
            minuteString = "n/a";
        } else if (min.equals("0")) {
            minuteString = "due";
        } else {
            minuteString = min + " min";
        }
        return minuteString;
    }
}

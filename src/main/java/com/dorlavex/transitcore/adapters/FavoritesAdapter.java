/*
 * Binds a list of SavedItem objects to list rows that each show a title with an icon and up to
 * four arrival times. getView reuses row views through a ViewHolder kept in the view's tag. It
 * shows a spinner while an item's predictions are null and fills the result slots once they are
 * set. Clicks on a row's overflow button go to the listener given to the constructor, together
 * with that row's item. swapList replaces the backing list and refreshes the rows, and getCount
 * treats a null list as having no rows.
 */
package com.dorlavex.transitcore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.BitmapHelper;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {

    /**
     * Static, so every constructor call overwrites the inflater that all instances share.
     */
    static LayoutInflater mInflater;
    DrawerItem drawerItem;
    /**
     * Holds the holder of the row bound most recently; each getView call overwrites it before use.
     */
    ViewHolder viewHolder;
    List<Prediction> predictions = new ArrayList<Prediction>();
    /**
     * Set by setBusy and swapList; getView picks the spinner from each item's predictions, not
     * from this flag.
     */
    boolean isBusy = true;
    Context mContext;
    /**
     * Kept by reference, so later changes to the caller's list show up on the next redraw; null
     * means zero rows.
     */
    List<SavedItem> mSavedItems;
    OnItemMenuOverflowListener mOnItemMenuOverflowListener;

    public FavoritesAdapter(Context context, List<SavedItem> savedItems, OnItemMenuOverflowListener listener) {
        mContext = context;
        mSavedItems = savedItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnItemMenuOverflowListener = listener;
    }

    public interface OnItemMenuOverflowListener {
        void onItemOverflowMenuClick(View view, SavedItem savedItem);
    }

    /**
     * Stores the flag and asks attached views to redraw.
     */
    public void setBusy(boolean status) {
        isBusy = status;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list, clears the busy flag and refreshes; setBusy has already sent one change
     * notification by this point.
     */
    public void swapList(List<SavedItem> savedItems) {
        mSavedItems = savedItems;
        setBusy(false);
        this.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that lookups and typeface setup run only once per inflated
     * row; txtResults keeps slots result0 to result3 in that order.
     */
    static class ViewHolder {
        TextView txtTitle;
        List<TextView> txtResults = new ArrayList<TextView>();
        LinearLayout resultContainer;
        ProgressBar progressBar;
        ImageButton imageOverflowMenuButton;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // No bounds check, so position must lie within getCount.
        final SavedItem savedItem = getItem(position);
        L.log("getView: savedItem", savedItem.toString());

        if (contentView == null) {
            // The parent supplies layout params, while attachToRoot false leaves attaching the row
            // to the ListView.
            contentView = mInflater.inflate(R.layout.favorites_fragment_list_view_row,
                    parent, false);
        }

        viewHolder = (ViewHolder) contentView.getTag();
        // The tag is null only on a freshly inflated row; recycled rows already carry their
        // holder.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageOverflowMenuButton = (ImageButton) contentView.findViewById(R.id.imgBtnOptions);
            viewHolder.txtTitle = (TextView) contentView
                    .findViewById(R.id.recent_listview_row_txtTitle);
            viewHolder.txtTitle.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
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

        // The listener is replaced on every bind, or a recycled button would report the item it
        // was last bound to.
        viewHolder.imageOverflowMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemMenuOverflowListener.onItemOverflowMenuClick(v, savedItem);
            }
        });

        L.log("savedItem:"+savedItem.toString());
        String title = savedItem.customTitle;

        // Null predictions mean the item has not been loaded yet, so the spinner replaces the
        // result container. The title shows already, with no icon, as on a newly inflated row.
        if ( savedItem.predictions == null) {
            viewHolder.txtTitle.setText(title);
            viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.resultContainer.setVisibility(View.GONE);
            L.log("savedItem.predictions was NULL");

        } else {
            List<String> results = new ArrayList<String>();
            // itemType must be non-null here, or equals would throw.
            if (savedItem.itemType.equals("route")) {
                Drawable left = BitmapHelper.getRouteDrawable(mContext, savedItem.routeTag, -1);
                viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(left, null,null,null);


                for (Prediction p : savedItem.predictions) {
                    // Route rows show times only, e.g. "5" becomes "5 min".
                    results.add(getFormattedMinuteString(p.minutes));
                }

            } else if (savedItem.itemType.equals("stop")) {
                viewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0,0,0);
                for (Prediction p : savedItem.predictions) {
                    // Stop rows put the route tag on its own line above the time, e.g. "22\ndue".
                    results.add(p.routeTag + "\n" + getFormattedMinuteString(p.minutes));
                }
            } else {
                // Any other type leaves results empty, so every slot is emptied, but the container
                // is still shown.
                L.log("error: saveditem neither route nor stop");
            }

            viewHolder.txtTitle.setText(title);
            // Caps the shown results at four; with 6 predictions only the first 4 appear, and with
            // 2 predictions max is 2.
            int max = 4;
            if (results.size() < 4)
                max = results.size();

            // Slots past the results are emptied, or a recycled row would keep another item's times.
            for (int i = 0; i < viewHolder.txtResults.size(); i++) {
                viewHolder.txtResults.get(i).setText(i < max ? results.get(i) : "");
            }
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.resultContainer.setVisibility(View.VISIBLE);
        }

        // backgroundColor is an ARGB int; the SDK check picks setBackground on API 16 and up and
        // the older setter below that, which is why NewApi lint is suppressed.
        ColorDrawable colorDrawable = new ColorDrawable( savedItem.backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setBackground(colorDrawable);
        } else {
            contentView.setBackgroundDrawable(colorDrawable);
        }
        return contentView;
    }

    @Override
    public int getCount() {
        return mSavedItems != null ? mSavedItems.size() : 0;
    }

    /**
     * Returns "unknown" when the stored entry is null; the list itself must be non-null and
     * position in range.
     */
    public String getItemType(int position) {
        String type = "unknown";


        SavedItem savedItem = mSavedItems.get(position);
        if (savedItem != null) {
            type = savedItem.itemType;
        }


        return type;
    }

    @Override
    public SavedItem getItem(int position) {
        return mSavedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's _id, so an id follows the item rather than its position.
        return mSavedItems.get(position)._id;
    }

    /**
     * Maps "" to "n/a", "0" to "due" and, for example, "7" to "7 min"; min must not be null.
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

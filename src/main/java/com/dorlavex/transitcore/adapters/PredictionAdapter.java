/*
 * Shows a list of Prediction objects as rows with a route or branch name, a direction title and
 * minutes until arrival. The row layout resource is chosen by the caller, and each row's text
 * views are looked up on every getView call. setPredictions swaps in a new list and refreshes,
 * ignoring null.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class PredictionAdapter extends BaseAdapter {

	/**
	 * Starts empty so that getCount works even if the constructor receives null.
	 */
	List<Prediction> predictions = new ArrayList<Prediction>();
	int resource;
	Context context;

	public PredictionAdapter(Context context, int resourceId,
			List<Prediction> predictions) {
        L.log();
		this.resource = resourceId;
		this.context = context;
		setPredictions(predictions);
	}

    /**
     * A null argument keeps the current list and sends no refresh.
     */
    public void setPredictions(List<Prediction> predictions) {
        L.log();
        if (predictions != null) {
            this.predictions = predictions;
            notifyDataSetChanged();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root drops the parent's layout params for new rows.
			v = vi.inflate(resource, null);
		}

		TextView textViewRoute = (TextView) v.findViewById(R.id.textViewRoute);
        TextView textViewSummary = (TextView) v.findViewById(R.id.textViewDescription);
        TextView textViewTime = (TextView) v.findViewById(R.id.textViewTime);
        Prediction prediction = getItem(position);

        // A non-empty branch is shown in place of the route tag.
        if (prediction.branch != null && prediction.branch.length() > 0)
            textViewRoute.setText(prediction.branch);
        else
		    textViewRoute.setText(prediction.routeTag);
        textViewRoute.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));

        textViewSummary.setText(prediction.directionTitle);
        textViewSummary.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));

		// "0" shows as "due" and any other value gets "min" appended with no space, e.g. "5min";
		// minutes must be non-null.
		if ( prediction.minutes.equals("0"))
			textViewTime.setText("due");
		else
			textViewTime.setText(prediction.minutes+"min");
        textViewTime.setTypeface(C.Font.getTypeface(context, "fonts/Roboto-Light.ttf"));

		return v;

	}

	@Override
	public Prediction getItem(int position) {
		return predictions.get(position);
	}

	@Override
	public int getCount() {
		return predictions.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}

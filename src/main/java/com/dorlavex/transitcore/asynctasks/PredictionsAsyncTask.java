/*
 * Fetches live predictions on a background thread. doInBackground builds the feed URL with a stop
 * tag and, when a route id is passed too, a route tag. It then reads the response line by line
 * into Prediction objects. The result reaches the caller's onPostExecute on the main thread.
 */
package com.dorlavex.transitcore.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches live predictions from the feed at R.string.prediction_feed_url: execute(routeId, stopId)
 * for one route at a stop, execute(stopId) for every route at the stop. The ids are database _ids.
 * The feed answers one prediction a line: routeTag, directionTitle, branch and minutes, tab-separated.
 * A failed fetch gives an empty list, never null.
 */
public class PredictionsAsyncTask extends AsyncTask<Integer, Void, List<Prediction>> {
    /**
     * The application context outlives the activity, so a slow fetch does not keep the activity
     * alive.
     */
    private final Context mContext;

    public PredictionsAsyncTask(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    @Override
    protected List<Prediction> doInBackground(Integer... ids) {
        // The stop is always the last id, so both (stopId) and (routeId, stopId) resolve it from
        // the same place.
        Uri.Builder uri = Uri.parse(mContext.getString(R.string.prediction_feed_url)).buildUpon()
                .appendQueryParameter("stop", Helper.getStopTagForId(ids[ids.length - 1], mContext));
        if (ids.length > 1) {
            uri.appendQueryParameter("route", Helper.getRouteTagForId(ids[0], mContext));
        }
        List<Prediction> predictions = new ArrayList<Prediction>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(uri.build().toString()).openStream(), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // A limit of -1 keeps trailing empty fields: "5\tInbound\t\t" splits into four
                // fields, with empty branch and minutes.
                String[] fields = line.split("\t", -1);
                Prediction prediction = new Prediction();
                prediction.routeTag = fields[0];
                prediction.directionTitle = fields[1];
                prediction.branch = fields[2];
                prediction.minutes = fields[3];
                predictions.add(prediction);
            }
        } catch (IOException e) {
            L.log("prediction fetch failed: " + e);
            // Lines read before the failure are dropped, so the caller gets either the whole
            // answer or nothing.
            predictions.clear();
        }
        return predictions;
    }
}

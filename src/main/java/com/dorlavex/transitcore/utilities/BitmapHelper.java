/*
 * Draws a square route badge: the route's colour, looked up by its tag through Helper, fills a
 * bitmap, and the tag is centred on it in black or white depending on how bright the colour is.
 */
package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorlavex.transitcore.models.Route;

/**
 * Builds route badges: the route's tag on the route's colour from the database.
 */
public class BitmapHelper {
    private static final int DEFAULT_SIZE_DP = 32;

    /** A size of -1 gives a DEFAULT_SIZE_DP square. */
    public static Drawable getRouteDrawable(Context context, String routeTag, int size) {
        if (size == -1) {
            // Converts dp to pixels: at density 2.0 the badge is 32 × 2.0 = 64 px square.
            size = Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        }
        Route route = Helper.getRouteObject(context, Helper.getIdForRouteTag(routeTag, context));
        // The routes table keeps colours as "RRGGBB".
        int color = Color.parseColor("#" + route.mColor);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dark text on light colours and white text on dark ones keep the tag readable.
        int luminance = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
        // Channels run from 0 to 255, so the weighted sum runs from 0 to 255,000 and anything
        // above 128,000 counts as light; yellow (255,255,0) gives 225,930 and so black text.
        paint.setColor(luminance > 128000 ? Color.BLACK : Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is 45% of the side: a 64 px badge gets 28.8 px text.
        paint.setTextSize(size * 0.45f);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' middle sits at the centre of the square.
        float baseline = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(routeTag, size / 2f, baseline, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

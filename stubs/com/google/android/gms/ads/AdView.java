// Stand-in for Play services' banner AdView: a placeholder strip that shows "Ad" once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
  public AdView(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
    setTextColor(Color.BLACK);
    setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
  }

  public void loadAd(AdRequest request) {
    // Sets the text at once; the real AdView fetches an ad asynchronously.
    setText("Ad");
  }
}

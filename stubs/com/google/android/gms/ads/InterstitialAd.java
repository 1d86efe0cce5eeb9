// Stand-in for Play services' InterstitialAd: a full-screen placeholder dialog saying "Ad".
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
  private final Context mContext;
  private boolean mLoaded;

  public InterstitialAd(Context context) {
    mContext = context;
  }

  public void loadAd(AdRequest request) {
    // Marks the ad loaded at once and ignores the request; the real ad loads asynchronously.
    mLoaded = true;
  }

  /** Like the real ad, shows only once loaded. */
  public void show() {
    if (mLoaded) {
      TextView placeholder = new TextView(mContext);
      placeholder.setText("Ad");
      placeholder.setGravity(Gravity.CENTER);
      placeholder.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
      placeholder.setTextColor(Color.BLACK);
      Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
      dialog.setContentView(placeholder);
      dialog.show();
    }
  }
}

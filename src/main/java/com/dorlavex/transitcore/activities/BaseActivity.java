/*
 * Base for the app's activities. onCreate sets the subclass layout through doSetContentView before
 * anything else, so subclasses can look up views right after calling super. initAdView adds a
 * banner to a container the subclass names. The home button routes back to MainActivity while
 * tagging the intent with the calling class.
 */
package com.dorlavex.transitcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.openiab.PurchaseManager;

/**
 * Sets the subclass's content view, shows a banner ad unless the ads were bought, and sends the
 * up button back to MainActivity with the name of the screen it came from.
 */
public abstract class BaseActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before any findViewById in a subclass, which only works once a content view
    // exists.
    doSetContentView();
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  public abstract void doSetContentView();

  protected void initAdView(ViewGroup container) {
    // Any status other than OWNED, including a check that has not ended yet, gets an ad.
    if (((MyApplication) getApplication()).getPurchaseStatus() != PurchaseManager.PurchaseStatus.OWNED) {
      AdView adView = new AdView(this);
      container.addView(adView);
      adView.loadAd(new AdRequest.Builder().build());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      Intent intent = new Intent(this, MainActivity.class);
      // CLEAR_TOP finishes activities above an existing MainActivity and SINGLE_TOP hands this
      // intent to that instance instead of recreating it, so from_class reaches the running main
      // screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("from_class", getClass().getName());
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}

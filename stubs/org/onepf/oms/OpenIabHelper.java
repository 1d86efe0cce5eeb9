// Stand-in for the OpenIAB in-app billing service: nothing is owned unless a test's own call sets it.
package org.onepf.oms;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class OpenIabHelper {
  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(Set<String> ownedSkus);
  }

  private static final Set<String> sOwnedSkus = new HashSet<String>();

  /** For tests only: marks a product as bought or not. */
  public static synchronized void setOwned(String sku, boolean owned) {
    if (owned) {
      sOwnedSkus.add(sku);
    } else {
      sOwnedSkus.remove(sku);
    }
  }

  /** Answers on the main looper, as the billing service does. */
  public static synchronized void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
    final Set<String> owned = new HashSet<String>(sOwnedSkus);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.onQueryInventoryFinished(owned);
      }
    });
  }
}

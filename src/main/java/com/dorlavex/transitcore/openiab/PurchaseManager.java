/*
 * Runs an asynchronous inventory query and reduces the set of owned product ids to OWNED or
 * NOT_OWNED for the listener.
 */
package com.dorlavex.transitcore.openiab;

import org.onepf.oms.OpenIabHelper;

import java.util.Set;

/**
 * Asks the billing service whether the product that removes the ads was bought.
 */
public class PurchaseManager {
  public enum PurchaseStatus {
    OWNED, NOT_OWNED
  }

  public static final String SKU_REMOVE_ADS = "remove_ads";

  public static void checkInventory(final OnCheckInventoryListener listener) {
    OpenIabHelper.queryInventoryAsync(new OpenIabHelper.QueryInventoryFinishedListener() {
      @Override
      public void onQueryInventoryFinished(Set<String> ownedSkus) {
        // Only SKU_REMOVE_ADS is checked, so owning any other product still gives NOT_OWNED.
        listener.isInInventory(ownedSkus.contains(SKU_REMOVE_ADS) ? PurchaseStatus.OWNED : PurchaseStatus.NOT_OWNED);
      }
    });
  }
}

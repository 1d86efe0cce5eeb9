/*
 * Callback receiving whether the remove-ads product is owned.
 */
package com.dorlavex.transitcore.openiab;

/**
 * Receives the end of an inventory check.
 */
public interface OnCheckInventoryListener {
  void isInInventory(PurchaseManager.PurchaseStatus status);
}

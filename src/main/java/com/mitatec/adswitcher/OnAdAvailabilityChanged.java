/*
 * Callback interface with one method that is handed an AdHolder.
 */
package com.mitatec.adswitcher;

interface OnAdAvailabilityChanged {
  public void onAdAvailabilityChanged(AdHolder ad);
}

/*
 * Stand-in for the ad switcher's AdHolder: not served, so a plain local replacement, an empty class
 * that OnAdAvailabilityChanged refers to.
 */
package com.mitatec.adswitcher;

public class AdHolder {
}

/*
 * Checks for another installed app by asking the package manager whether any activity answers a
 * specific view intent.
 */
package com.mitatec.pregnancy.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Tells whether the Baby Names app, which handles the baby name view intent, is installed.
 */
public class BabyNamesChecker {

  private BabyNamesChecker() {
  }

  public static boolean isBabyNamesInstalled(Context context) {
    Intent intent = new Intent("com.mitatec.babynames.VIEW");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setType("vnd.android.babyname/babyname");
    // MATCH_DEFAULT_ONLY counts only activities whose filter declares CATEGORY_DEFAULT, so a
    // handler must match the action, that category and the MIME type; NamesListTest registers
    // exactly such a filter.
    return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
  }
}

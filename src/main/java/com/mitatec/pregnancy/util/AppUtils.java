/*
 * Resolves string and drawable resources from names held as text, looking each one up by name in
 * the app's own package at run time.
 */
package com.mitatec.pregnancy.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by the names stored in the weeks database.
 */
public class AppUtils {

  private AppUtils() {
  }

  public static String getResString(Context context, String name) {
    // The name must match an existing string resource: getIdentifier returns 0 otherwise, and
    // getString(0) throws Resources.NotFoundException.
    return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
  }

  /**
   * @return the drawable, or null when the name is null or no such drawable exists
   */
  public static Drawable getResDrawable(Context context, String name) {
    // A null name skips the lookup; an id of 0 is what getIdentifier returns for an unknown name.
    int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    return id == 0 ? null : context.getResources().getDrawable(id);
  }
}

/*
 * Shows toasts whose message text gets an icon drawn to its left. The error and success methods
 * fix the image, and each shortcut fixes LENGTH_LONG before delegating to showToast, which
 * decorates and shows the toast.
 */
package com.mitatec.pregnancy.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.pregnancy.R;

public class ToastUtils {

  public static void showCustomToast(Context c, int id, int image) {
    showToast(c, id, Toast.LENGTH_LONG, image);
  }

  public static void showErrorToast(Context c, int id) {
    showToast(c, id, Toast.LENGTH_LONG, R.drawable.error);
  }

  public static void showSuccessToast(Context c, int id) {
    showToast(c, id, Toast.LENGTH_LONG, R.drawable.ok);
  }

  public static void showToast(Context c, int id, int duration, int image) {
    Toast toast = Toast.makeText(c, id, duration);
    // A toast whose view is null or not a ViewGroup is still shown, only without the icon.
    if (toast.getView() instanceof ViewGroup) {
      ViewGroup view = (ViewGroup) toast.getView();
      for (int i = 0; i < view.getChildCount(); i++) {
        if (view.getChildAt(i) instanceof TextView) {
          TextView tv = (TextView) view.getChildAt(i);
          tv.setCompoundDrawablesWithIntrinsicBounds(c.getResources().getDrawable(image), null, null, null);
          tv.setCompoundDrawablePadding(10);
          // Only the first TextView child gets the icon.
          break;
        }
      }
    }

    toast.show();
  }

}

package com.solbevan.athkar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogFactory {
   /**
    * The about dialog: the app's name with an OK button.
    */
   public static Dialog create(Activity activity) {
      return new AlertDialog.Builder(activity).setTitle(AppHelper.getDisplayName(activity, 0))
            .setPositiveButton(android.R.string.ok, null).create();
   }
}

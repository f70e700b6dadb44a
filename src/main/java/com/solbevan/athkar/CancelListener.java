package com.solbevan.athkar;

import android.content.DialogInterface;

/**
 * Back on the info dialog closes it for good.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
   private final Audio55369 activity;

   CancelListener(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
      this.activity.removeDialog(2);
   }
}

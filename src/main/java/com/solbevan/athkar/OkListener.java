package com.solbevan.athkar;

import android.content.DialogInterface;

/**
 * OK on the info dialog closes it for good.
 */
final class OkListener implements DialogInterface.OnClickListener {
   private final Audio55369 activity;

   OkListener(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
      this.activity.removeDialog(2);
   }
}

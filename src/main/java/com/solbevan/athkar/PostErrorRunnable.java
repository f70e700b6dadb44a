package com.solbevan.athkar;

import android.widget.Toast;

/**
 * Closes the progress dialog and says that the item's info could not be read.
 */
final class PostErrorRunnable implements Runnable {
   private final Audio55369 activity;
   private final AudioItem item;

   PostErrorRunnable(Audio55369 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, this.activity.getString(R.string.unable_to_get_track_info, this.item.getTitle()),
            Toast.LENGTH_LONG).show();
   }
}

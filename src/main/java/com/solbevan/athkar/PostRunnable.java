package com.solbevan.athkar;

/**
 * Closes a progress dialog that has nothing to look up.
 */
final class PostRunnable implements Runnable {
   private final Audio55369 activity;

   PostRunnable(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
   }
}

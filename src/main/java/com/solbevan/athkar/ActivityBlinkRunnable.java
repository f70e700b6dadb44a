package com.solbevan.athkar;

/**
 * Each run flips the time view between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps its layout
 * space, so nothing shifts.
 */
final class ActivityBlinkRunnable implements Runnable {
   final Audio55369 activity;

   ActivityBlinkRunnable(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.timeCurrentView != null) {
         if(this.activity.pendingRestore) {
            this.activity.timeCurrentView.setVisibility(0);
         } else {
            this.activity.timeCurrentView.setVisibility(4);
         }

         // Flipping after every run makes successive runs alternate; this runnable does not
         // reschedule itself.
         this.activity.pendingRestore = !this.activity.pendingRestore;
      }

   }
}

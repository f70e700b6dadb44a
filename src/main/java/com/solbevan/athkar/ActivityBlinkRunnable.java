package com.solbevan.athkar;

import android.view.View;

/**
 * Each run flips the time view between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space,
 * so nothing shifts.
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
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // Flipping after every run makes successive runs alternate; this runnable does not
         // reschedule itself.
         this.activity.pendingRestore = !this.activity.pendingRestore;
      }

   }
}

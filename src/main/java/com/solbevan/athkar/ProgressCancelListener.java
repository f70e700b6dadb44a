/*
 * When the user cancels the progress dialog, stops the activity's running loadTask, clears the
 * item whose info was being looked up and removes dialog 3, the same id that PostRunnable and
 * PostErrorRunnable close.
 */
package com.solbevan.athkar;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog calls off the running lookup.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
   private final Audio55369 activity;

   ProgressCancelListener(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.loadTask != null) {
         this.activity.loadTask.cancel(true);
         this.activity.loadTask = null;
      }
      this.activity.trackInfoItem = null;
      this.activity.removeDialog(3);
   }
}

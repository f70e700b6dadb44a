/*
 * Wraps one startActivity call as a Runnable, so a launch can be built now and run later against
 * the activity it names.
 */
package com.solbevan.athkar;

import android.app.Activity;
import android.content.Intent;

final class ActivityIntentRunnable implements Runnable {
   private final Activity activity;
   private final Intent intent;

   ActivityIntentRunnable(Activity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void run() {
      this.activity.startActivity(this.intent);
   }
}

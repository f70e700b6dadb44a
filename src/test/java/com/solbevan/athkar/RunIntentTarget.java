package com.solbevan.athkar;

import android.app.Activity;

/**
 * Not an activity: ActivityLauncher calls each of its runIntent methods with the activity.
 */
public class RunIntentTarget {
   static int runs;

   public void runIntent(Activity activity) {
      runs++;
   }

   public void runIntent(Object activity) {
      runs += 10;
   }
}

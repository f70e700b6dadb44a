package com.solbevan.athkar;

import android.app.Activity;

/**
 * Runs launches for the activity in front. A launch asked for by an activity that is not in front
 * waits until it is resumed; leaving or destroying it drops the launch.
 */
public final class ActivityRouter {
   private static Activity resumed;
   private static Activity waiting;
   private static Runnable pending;

   public static void reset() {
      waiting = null;
      pending = null;
   }

   public static void execute(Activity activity, Runnable launch) {
      if(resumed == null || resumed == activity) {
         launch.run();
      } else {
         waiting = activity;
         pending = launch;
      }
   }

   public static void onActivityCreated(Activity activity) {
      onActivityStarted(activity);
   }

   /**
    * Another activity of the app coming up supersedes a launch still waiting.
    */
   public static void onActivityStarted(Activity activity) {
      if(waiting != null && waiting != activity) {
         reset();
      }
   }

   /**
    * A screen coming back drops what waited from before it left.
    */
   public static void onActivityRestarted() {
      reset();
   }

   public static void onActivityResumed(Activity activity) {
      resumed = activity;
      if(waiting == activity) {
         Runnable launch = pending;
         reset();
         launch.run();
      }
   }

   public static void onActivityPaused(Activity activity) {
      if(resumed == activity) {
         resumed = null;
      }
   }

   public static void onActivityStopped(Activity activity) {
      onActivityPaused(activity);
   }

   public static void onActivityDestroyed(Activity activity) {
      onBackPressed(activity);
      onActivityPaused(activity);
   }

   public static void onBackPressed(Activity activity) {
      if(waiting == activity) {
         reset();
      }
   }
}

package com.solbevan.athkar;

import android.app.Activity;

public final class Ads {
   /**
    * Starts the fallback walk over the ad networks from the first one, on the screen's content.
    */
   public static void init(Activity activity) {
      AdFallbackManager manager = new AdFallbackManager();
      manager.resetFallbackIndex();
      manager.showNextFallback(activity, activity.findViewById(android.R.id.content));
   }
}

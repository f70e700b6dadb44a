package com.solbevan.athkar;

import android.app.Activity;
import android.view.View;

/**
 * Told by a fallback ad network when it has nothing to show, so the next network can try.
 */
public interface AdFallbackListener {
   void resetFallbackIndex();

   void showNextFallback(Activity activity, View view);
}

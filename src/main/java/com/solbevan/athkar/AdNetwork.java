package com.solbevan.athkar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. A network used as a fallback reports to its fallback listener. Pausing, resuming
 * and destroying do nothing for a network that holds no views.
 */
public abstract class AdNetwork {
   AdFallbackListener fallbackListener;
   boolean isFallback;

   public abstract boolean load(Activity activity);

   protected abstract boolean show(Activity activity, View view);

   public abstract boolean attach(Activity activity, ViewGroup container, AdConfig config);

   protected abstract boolean isAvailable();

   protected abstract int getViewId();

   protected abstract int getLayoutId();

   public void pause(Activity activity) {
   }

   public void resume(Activity activity) {
   }

   public void destroy(Activity activity) {
   }
}

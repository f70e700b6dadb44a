/*
 * No-op ad network, held by AdFallbackManager as thirteenthNetwork: load, show and attach do
 * nothing and return false, isAvailable returns false, and both ids are 0.
 */
package com.solbevan.athkar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class StubAdNetworkTwo extends AdNetwork {
   @Override
   public final boolean load(Activity activity) {
      return false;
   }

   @Override
   protected final boolean show(Activity activity, View view) {
      return false;
   }

   @Override
   public final boolean attach(Activity activity, ViewGroup container, AdConfig config) {
      return false;
   }

   @Override
   protected final boolean isAvailable() {
      return false;
   }

   @Override
   protected final int getViewId() {
      return 0;
   }

   @Override
   protected final int getLayoutId() {
      return 0;
   }
}

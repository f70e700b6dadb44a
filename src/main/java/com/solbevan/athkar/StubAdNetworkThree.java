/*
 * Ad network with no behaviour, held by AdFallbackManager as twelfthNetwork: every boolean method
 * returns false and both the view and layout ids are 0.
 */
package com.solbevan.athkar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class StubAdNetworkThree extends AdNetwork {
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

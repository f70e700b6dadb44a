package com.solbevan.athkar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside ad networks, which are not rebuilt here: it never loads, shows,
 * attaches or reports itself available, and both view and layout ids are 0.
 */
public abstract class AdNetworkStandIn extends AdNetwork {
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

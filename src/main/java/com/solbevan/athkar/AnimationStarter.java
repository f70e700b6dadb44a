package com.solbevan.athkar;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so a posted start does not keep a detached view alive.
 */
final class AnimationStarter implements Runnable {
   private final WeakReference<View> viewRef;
   private final Animation animation;

   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference<View>(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = this.viewRef.get();
      Animation animation = this.animation;
      // Skipped if the view was collected, there is no animation, or the view is GONE.
      if(view != null && animation != null && view.getVisibility() != View.GONE) {
         view.startAnimation(animation);
      }

   }
}

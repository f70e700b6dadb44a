package com.solbevan.athkar;

import android.widget.ScrollView;

/**
 * Scrolls the info dialog down to the offset it had before the screen was recreated.
 */
final class ScrollToBottom implements Runnable {
   private final Audio55369 activity;
   private final ScrollView scrollView;

   ScrollToBottom(Audio55369 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}

package com.solbevan.athkar;

import android.os.Handler;

/**
 * Runs the given runnable every intervalMillis while running; the owner posts the first tick and
 * clears running to stop.
 */
final class ProgressTicker {
   final Handler handler = new Handler();
   final long intervalMillis = 500L;
   boolean running;
   final Runnable tickRunnable;

   ProgressTicker(final Runnable task) {
      this.tickRunnable = new Runnable() {
         @Override
         public void run() {
            task.run();
            if(ProgressTicker.this.running) {
               ProgressTicker.this.handler.postDelayed(this, ProgressTicker.this.intervalMillis);
            }
         }
      };
   }
}

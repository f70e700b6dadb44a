/*
 * Copies the AudioService position into the seek bar and the time text of Audio55369, then posts
 * seekUpdater again after 1000 ms while the service is playing.
 */
package com.solbevan.athkar;

final class ProgressUpdateRunnable implements Runnable {
   final Audio55369 activity;

   ProgressUpdateRunnable(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            String time;
            // A position of -1 is still passed to setProgress, while the time text shows "0:00".
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               time = TimeFormatter.format(position);
            } else {
               this.activity.seekBar.setProgress(position);
               time = "0:00";
            }

            this.activity.setCurrentTime(time);
            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
            }
         }
      }

   }
}

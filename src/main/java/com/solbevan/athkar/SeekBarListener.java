package com.solbevan.athkar;

import android.widget.SeekBar;

/**
 * Shows the time under the thumb while the user drags, and seeks the service when the user lets
 * go.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   private final Audio55369 activity;

   SeekBarListener(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser) {
         this.activity.setCurrentTime(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      if(this.activity.audioService != null) {
         this.activity.audioService.seekTo(seekBar.getProgress());
      }
   }
}

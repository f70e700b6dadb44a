package com.solbevan.athkar;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio55369 audio;

   AudioServiceConnection(Audio55369 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Both connections expect an AudioCacheBinder; another binder type fails this cast.
      this.audio.audioService = (AudioService)((AudioCacheBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.refreshSeekBar();
      Audio55369.access$3900();
      // A service already in Paused state gets its paused handling before the playlist sync.
      if(this.audio.audioService.getState() == PlayerState.Paused) {
         Audio55369.access$6400(this.audio);
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist playlist = this.audio.audioService.getPlaylist();
         // A non-empty service playlist that matches replaces the activity's instance, so both
         // share one object. A null or empty one is filled from the activity instead. A non-empty
         // one that does not match leaves both unchanged.
         if(playlist != null && playlist.size() != 0) {
            if(this.audio.playlist.matches(playlist)) {
               this.audio.playlist = playlist;
               this.audio.audioService.refresh();
               this.audio.audioService.setCurrentItem(Audio55369.access$4600());
               Audio55369.access$4600();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.setCurrentItem(Audio55369.access$4600());
         }

         Audio55369.access$4600();
         if(this.audio.shouldSyncPlayback) {
            Audio55369.access$7200(this.audio);
            Audio55369.access$7300(this.audio);
         }
      }

      // Runs on every connect, even when there is no playlist to sync.
      Audio55369.access$6700(this.audio);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared; audioService still holds the old reference.
      this.audio.serviceBound = false;
   }
}

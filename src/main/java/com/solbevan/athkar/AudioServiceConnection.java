/*
 * Binds Audio55369 to its AudioService. On connect it stores the service, marks it bound,
 * refreshes the seek bar and, if playback is paused, starts the time blink. It then reconciles
 * playlists: it adopts the service's playlist when it matches the activity's, or hands the
 * activity's playlist to the service when the service has none. Finally it updates the mode
 * indicators. On disconnect only the bound flag is cleared.
 */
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
      this.audio.audioService = (AudioService)((AudioCacheBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.refreshSeekBar();
      if(this.audio.audioService.getState() == PlayerState.Paused) {
         this.audio.startTimeBlink();
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist playlist = this.audio.audioService.getPlaylist();
         if(playlist != null && playlist.size() != 0) {
            // On a match the activity keeps the service's instance and gives it to the adapter; if
            // the two playlists differ, neither side is changed.
            if(this.audio.playlist.isSameAs(playlist)) {
               this.audio.playlist = playlist;
               this.audio.audioService.refreshState();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refreshState();
         }

         if(this.audio.shouldSyncPlayback) {
            this.audio.updatePlaylistView(this.audio.getListView());
         }
      }

      this.audio.updateModeIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceBound = false;
   }
}

/*
 * Receives PLAY, PAUSE, STOP, PREVIOUS and NEXT as intents, keeps one MediaPlayer for the current
 * item and releases it before the next track opens. play sets the data source and prepares
 * asynchronously; onPrepared starts playback, onCompletion advances through the playlist and
 * onError stops and reports. Each state change goes through setState, which copies the state into
 * the playlist and broadcasts it with the player type. Bound clients get the service itself
 * through AudioCacheBinder for the playlist, seeking and status queries.
 */
package com.solbevan.athkar;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of the playlist it is handed, one MediaPlayer a track, and reports every change
 * by broadcast. At the end of a track it moves on as the playlist's repeat and shuffle modes say.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
      MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
   private static final String ACTION = "com.solbevan.athkar.audio.action.";
   private static final String BROADCAST = "com.solbevan.athkar.broadcast.";
   private static final String EXTRA = "com.solbevan.athkar.extra.";
   private MediaPlayer player;
   /**
    * True only between onPrepared and the next release; duration, position and seeking are refused
    * while it is false.
    */
   private boolean prepared;
   private Playlist playlist;
   private AudioItem currentItem;
   private PlayerState state = PlayerState.Stopped;
   /**
    * Used only while no playlist is set; with a playlist, the playlist's own mode is read and
    * written.
    */
   private RepeatMode repeatMode = RepeatMode.OFF;
   /**
    * Kept from earlier commands when an intent carries no player type extra, and echoed in every
    * state broadcast.
    */
   private int playerType;
   /**
    * Whether the end of a track starts the next one. A PLAY request sets it again.
    */
   private boolean autoPlay = true;

   @Override
   public IBinder onBind(Intent intent) {
      return new AudioCacheBinder(this);
   }

   @Override
   public void onDestroy() {
      // Frees the native player, so a service torn down mid-track leaves no MediaPlayer behind.
      release();
      super.onDestroy();
   }

   public final String getPlayAction() {
      return ACTION + "PLAY";
   }

   public final String getPauseAction() {
      return ACTION + "PAUSE";
   }

   public final String getStopAction() {
      return ACTION + "STOP";
   }

   public final String getPreviousAction() {
      return ACTION + "PREVIOUS";
   }

   public final String getNextAction() {
      return ACTION + "NEXT";
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String action = intent.getAction();
      this.playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", this.playerType);
      if(getPlayAction().equals(action)) {
         this.autoPlay = true;
         int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", 0);
         // Example: asking for track 7 of a five-track playlist plays track 0 instead. With no
         // playlist the index stays, and play then does nothing.
         if(this.playlist != null && !this.playlist.isValidIndex(index)) {
            index = 0;
         }
         // The paused track resumes where it stopped; any other track starts from the beginning.
         if(this.state == PlayerState.Paused && this.playlist != null
               && AudioItem.isSame(this.currentItem, this.playlist.getItem(index))) {
            this.playlist.setCurrentIndex(index);
            this.player.start();
            setState(PlayerState.Playing);
         } else {
            play(index);
         }
      } else if(getPauseAction().equals(action)) {
         // Pausing anything other than a playing track, such as one still preparing, is ignored.
         if(this.state == PlayerState.Playing) {
            this.player.pause();
            setState(PlayerState.Paused);
         }
      } else if(getStopAction().equals(action)) {
         stop();
      } else if(getPreviousAction().equals(action)) {
         // The move methods decide whether a neighbour exists; when they return false the current
         // track keeps playing.
         if(this.playlist != null && this.playlist.movePrevious()) {
            play(this.playlist.getCurrentIndex());
         }
      } else if(getNextAction().equals(action)) {
         if(this.playlist != null && this.playlist.moveNext(AdvanceReason.MANUAL)) {
            play(this.playlist.getCurrentIndex());
         }
      }
      return START_NOT_STICKY;
   }

   /**
    * Assets are opened relative to the playlist folder, files by path, remote items by URL.
    */
   private void play(int index) {
      if(this.playlist == null || !this.playlist.isValidIndex(index)) {
         return;
      }
      // The previous player is released first, so only one MediaPlayer exists at a time.
      release();
      this.playlist.setCurrentIndex(index);
      this.currentItem = this.playlist.getItem(index);
      this.player = new MediaPlayer();
      this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.player.setOnPreparedListener(this);
      this.player.setOnCompletionListener(this);
      this.player.setOnErrorListener(this);
      try {
         if(this.currentItem.isAsset()) {
            String folder = this.playlist.getFolder();
            String name = folder == null || folder.length() == 0 ? this.currentItem.getUri()
                  : folder + "/" + this.currentItem.getUri();
            AssetFileDescriptor descriptor = getAssets().openFd(name);
            this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player keeps its own reference to the file descriptor, so the asset descriptor
            // can be closed once the source is set.
            descriptor.close();
         } else {
            this.player.setDataSource(this.currentItem.getUri());
         }
         // Preparing is broadcast before prepareAsync; the Playing state follows only from
         // onPrepared.
         setState(PlayerState.Preparing);
         broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
         broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
         this.player.prepareAsync();
      } catch (IOException | RuntimeException e) {
         // Covers a missing asset, an unreadable path or URL and a player in the wrong state, all
         // reported with the track title.
         fail(this.currentItem.getTitle() + ": " + e.getMessage());
      }
   }

   private void stop() {
      release();
      setState(PlayerState.Stopped);
   }

   private void release() {
      if(this.player != null) {
         this.player.release();
         this.player = null;
      }
      this.prepared = false;
   }

   /**
    * Stops, then reports the message; the screen shows it as the title.
    */
   private void fail(String message) {
      stop();
      broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
   }

   private void setState(PlayerState state) {
      this.state = state;
      refreshState();
      // The player type goes with each state broadcast so a receiver can tell which player
      // changed.
      broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
            .putExtra(EXTRA + "PLAYER_TYPE", this.playerType));
   }

   private void broadcast(Intent intent) {
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(intent);
   }

   @Override
   public void onPrepared(MediaPlayer mediaPlayer) {
      this.prepared = true;
      mediaPlayer.start();
      setState(PlayerState.Playing);
   }

   @Override
   public void onCompletion(MediaPlayer mediaPlayer) {
      // A PLAY request turns autoPlay back on, so setAutoPlay(false) affects only the end of the
      // current track; stopping instead releases the player.
      if(this.autoPlay && this.playlist != null && this.playlist.moveNext(AdvanceReason.TRACK_ENDED)) {
         play(this.playlist.getCurrentIndex());
      } else {
         stop();
      }
   }

   @Override
   public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      fail(getNowPlayingText() + ": playback error " + what);
      // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
      // afterwards and move to the next track.
      return true;
   }

   public final Playlist getPlaylist() {
      return this.playlist;
   }

   public final void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
   }

   /**
    * Keeps the playlist's state in step with the player.
    */
   public final void refreshState() {
      if(this.playlist != null) {
         this.playlist.setState(this.state);
      }
   }

   public final void setAutoPlay(boolean autoPlay) {
      this.autoPlay = autoPlay;
   }

   public final void seekTo(int millis) {
      // Before preparation the request is dropped and no position broadcast is sent.
      if(this.prepared) {
         this.player.seekTo(millis);
         broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", millis));
      }
   }

   public final PlayerState getState() {
      return this.state;
   }

   public final boolean isIdle() {
      return this.state == PlayerState.Stopped;
   }

   public final boolean isActive() {
      return this.state != PlayerState.Stopped;
   }

   public final boolean isPlaying() {
      return this.state == PlayerState.Playing;
   }

   public final boolean hasTrack() {
      // A paused track counts only if it had been prepared, so Preparing never reports a track.
      return this.prepared && (this.state == PlayerState.Playing || this.state == PlayerState.Paused);
   }

   public final int getDuration() {
      // Returns -1 until the player is prepared, so callers can tell an unknown length from a real
      // one.
      return this.prepared ? this.player.getDuration() : -1;
   }

   public final int getPosition() {
      return this.prepared ? this.player.getCurrentPosition() : -1;
   }

   /**
    * The current item's title, its URI when it has none, or "" with no item.
    */
   public final String getNowPlayingText() {
      if(this.currentItem == null) {
         return "";
      }
      String title = this.currentItem.getTitle();
      // An empty or null title falls back to the URI, which is also used in error messages.
      return title != null && title.length() > 0 ? title : this.currentItem.getUri();
   }

   public final AudioItem getCurrentItem() {
      return this.currentItem;
   }

   public final RepeatMode getRepeatMode() {
      return this.playlist != null ? this.playlist.getRepeatMode() : this.repeatMode;
   }

   public final void setRepeatMode(RepeatMode mode) {
      // Stored locally as well, so the mode still holds while no playlist is set.
      this.repeatMode = mode;
      if(this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }
   }

   public final PlaylistMode getPlaylistMode() {
      // Without a playlist the mode reads as SEQUENTIAL.
      return this.playlist != null ? this.playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
   }
}

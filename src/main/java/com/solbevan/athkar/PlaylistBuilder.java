package com.solbevan.athkar;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

/**
 * Builds a Playlist. Given a context, the build also fills it at once with the audio files found in
 * the asset folder named by the path; without one it is left empty for the playlist manager.
 */
public final class PlaylistBuilder {
   private static final String[] AUDIO_EXTENSIONS = {".ogg", ".mp3", ".m4a", ".aac", ".wav", ".flac", ".mid"};
   private final Context context;
   private Context assetContext;
   private String path = "";
   private PlaylistSource source = PlaylistSource.AUTOMATIC;
   private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
   private RepeatMode repeatMode = RepeatMode.OFF;
   private String ownerClass = "";

   public PlaylistBuilder(Context context) {
      this.context = context;
   }

   public final PlaylistBuilder withPath(String path) {
      this.path = path;
      return this;
   }

   public final PlaylistBuilder withContext(Context context) {
      this.assetContext = context;
      return this;
   }

   public final PlaylistBuilder withSource(PlaylistSource source) {
      this.source = source;
      return this;
   }

   public final PlaylistBuilder withPlaylistMode(PlaylistMode mode) {
      this.playlistMode = mode;
      return this;
   }

   public final PlaylistBuilder withRepeatMode(RepeatMode mode) {
      this.repeatMode = mode;
      return this;
   }

   public final PlaylistBuilder withOwnerClass(String ownerClass) {
      this.ownerClass = ownerClass;
      return this;
   }

   /**
    * Asset files are taken in name order, each titled by its name without the extension. Returns
    * null when the asset folder cannot be listed.
    */
   public final Playlist build() {
      Playlist playlist = new Playlist(this.path, this.ownerClass, this.source, this.playlistMode, this.repeatMode);
      if(this.assetContext != null) {
         String[] names;
         try {
            names = this.assetContext.getAssets().list(this.path);
         } catch (IOException e) {
            return null;
         }
         Arrays.sort(names);
         for(String name : names) {
            for(String extension : AUDIO_EXTENSIONS) {
               if(name.toLowerCase().endsWith(extension)) {
                  String title = name.substring(0, name.length() - extension.length());
                  playlist.add(new AudioItem(name, AudioType.ASSET, title, "", "", "", "", ""));
                  break;
               }
            }
         }
      }
      return playlist;
   }
}

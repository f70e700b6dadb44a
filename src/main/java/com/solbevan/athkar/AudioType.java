package com.solbevan.athkar;

/**
 * Where an AudioItem's URI points: a file in the app's assets, a local file, a remote file or a
 * live stream.
 */
public enum AudioType {
   ASSET,
   FILE,
   REMOTE,
   LIVE_STREAM;

   public final boolean isLiveStream() {
      return this == LIVE_STREAM;
   }
}

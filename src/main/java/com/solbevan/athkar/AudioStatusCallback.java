/*
 * Fills the track-info fields of Audio55369 from a stream status when it arrives, then swaps
 * dialog 3 for dialog 2. With a usable status the title gains the current song, and a multi-line
 * Shoutcast summary is built from string resources; otherwise only the item title is used and the
 * summary is empty.
 */
package com.solbevan.athkar;

final class AudioStatusCallback implements StreamStatusListener {
   final Audio55369 activity;
   final AudioItem item;

   AudioStatusCallback(Audio55369 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStatusLoaded(StreamStatus status) {
      this.activity.removeDialog(3);
      this.activity.trackInfoItem = null;
      // Both null and the StreamStatus.empty() instance count as no status; the comparison with
      // empty() is by reference.
      if(status != null && status != StreamStatus.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         // Example: title "A" and song "B" give "A", two line separators, then "B"; an empty song
         // leaves just "A".
         if(status.getCurrentSong().length() > 0) {
            this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + status.getCurrentSong();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         String onlineStatus;
         // Any nonzero server status reads as online; only 0 reads as offline.
         if(status.getServerStatus() != 0) {
            onlineStatus = this.activity.getString(R.string.metadata_status_online);
         } else {
            onlineStatus = this.activity.getString(R.string.metadata_status_offline);
         }

         // Five lines joined by the platform line separator: online state, current and unique
         // listeners, peak listeners, max listeners and bitrate, each formatted from a resource
         // string.
         this.activity.trackInfoShoutcast = (new StringBuilder()).append(onlineStatus).append(lineSeparator)
               .append(this.activity.getString(R.string.metadata_current_listeners,
                     Integer.valueOf(status.getCurrentListeners()), Integer.valueOf(status.getUniqueListeners())))
               .append(lineSeparator)
               .append(this.activity.getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(status.getPeakListeners())))
               .append(lineSeparator)
               .append(this.activity.getString(R.string.metadata_max_listeners,
                     Integer.valueOf(status.getMaxListeners())))
               .append(lineSeparator)
               .append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(status.getBitrate())))
               .toString();
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      // Artist, album and year are always cleared here; genre and description always come from the
      // item, whatever the status.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoGenre = this.item.getGenre();
      this.activity.trackInfoDescription = this.item.getDescription();
      // The flag is set before showDialog(2).
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}

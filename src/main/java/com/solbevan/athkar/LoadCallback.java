/*
 * Finishes the track-info lookup for one AudioItem: when the tags arrive, it clears the activity's
 * lookup fields and opens dialog 2 with the merged values.
 */
package com.solbevan.athkar;

/**
 * Fills the track-info fields from the tags read, falling back to the item's own text, then swaps
 * the progress dialog for the info dialog.
 */
final class LoadCallback implements MetadataCallback {
   final Audio55369 activity;
   final AudioItem item;

   LoadCallback(Audio55369 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackMetadata metadata) {
      // Dialog 3 is removed and trackInfoItem and loadTask are reset first, so the activity keeps
      // no reference to the finished lookup.
      this.activity.removeDialog(3);
      this.activity.trackInfoItem = null;
      this.activity.loadTask = null;
      this.activity.trackInfoTitle = pick(metadata.getTitle(), this.item.getTitle());
      this.activity.trackInfoArtist = pick(metadata.getArtist(), this.item.getArtist());
      this.activity.trackInfoAlbum = pick(metadata.getAlbum(), this.item.getAlbum());
      this.activity.trackInfoYear = pick(metadata.getYear(), this.item.getYear());
      this.activity.trackInfoGenre = pick(metadata.getGenre(), this.item.getGenre());
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoShoutcast = "";
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }

   private static String pick(String tag, String fallback) {
      // A null or empty tag falls back to the item's value; an empty title tag shows the item's
      // title.
      return tag != null && tag.length() > 0 ? tag : fallback;
   }
}

package com.solbevan.athkar;

/**
 * The tags of a track; a tag the file lacks is null. The empty value stands for a file that could
 * not be read.
 */
public final class TrackMetadata {
   private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);
   private final String title;
   private final String artist;
   private final String album;
   private final String year;
   private final String duration;
   private final String genre;

   TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
      this.title = title;
      this.artist = artist;
      this.album = album;
      this.year = year;
      this.duration = duration;
      this.genre = genre;
   }

   public static TrackMetadata empty() {
      return EMPTY;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getArtist() {
      return this.artist;
   }

   public final String getAlbum() {
      return this.album;
   }

   public final String getYear() {
      return this.year;
   }

   public final String getDuration() {
      return this.duration;
   }

   public final String getGenre() {
      return this.genre;
   }
}

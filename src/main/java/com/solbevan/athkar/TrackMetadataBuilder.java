/*
 * Collects a track's tags through chained setters, each returning this builder, and build() turns
 * them into a TrackMetadata.
 */
package com.solbevan.athkar;

public final class TrackMetadataBuilder {
   /**
    * A tag never set stays null, matching a tag the file lacks.
    */
   private String title;
   private String artist;
   private String album;
   private String year;
   private String duration;
   private String genre;

   public final TrackMetadataBuilder title(String title) {
      this.title = title;
      return this;
   }

   public final TrackMetadataBuilder artist(String artist) {
      this.artist = artist;
      return this;
   }

   public final TrackMetadataBuilder album(String album) {
      this.album = album;
      return this;
   }

   public final TrackMetadataBuilder year(String year) {
      this.year = year;
      return this;
   }

   public final TrackMetadataBuilder duration(String duration) {
      this.duration = duration;
      return this;
   }

   public final TrackMetadataBuilder genre(String genre) {
      this.genre = genre;
      return this;
   }

   /**
    * Each call returns a new object from the current fields, never the shared empty value.
    */
   public final TrackMetadata build() {
      return new TrackMetadata(this.title, this.artist, this.album, this.year, this.duration, this.genre);
   }
}

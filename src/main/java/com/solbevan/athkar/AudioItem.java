/*
 * Describes one playlist track as an immutable value: its location, the AudioType that says how to
 * open it, and display metadata. The type drives isAsset, isRemote and isCacheable, and isSame
 * compares tracks by type and URI rather than by metadata. The Parcelable form writes every field
 * as a string, with the type by name, so tracks can pass in intents and bundles.
 */
package com.solbevan.athkar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is an asset name relative to the playlist folder, a file path or
 * a URL, as the type says.
 */
public final class AudioItem implements Parcelable {
   /**
    * Read as an asset name, a file path or a URL according to the type; AudioService opens it that
    * way.
    */
   private final String uri;
   private final AudioType type;
   private final String title;
   private final String artist;
   private final String album;
   private final String year;
   private final String genre;
   private final String description;

   public AudioItem(String uri, AudioType type, String title, String artist, String album, String year,
         String genre, String description) {
      this.uri = uri;
      this.type = type;
      this.title = title;
      this.artist = artist;
      this.album = album;
      this.year = year;
      this.genre = genre;
      this.description = description;
   }

   public final String getUri() {
      return this.uri;
   }

   public final AudioType getType() {
      return this.type;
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

   public final String getGenre() {
      return this.genre;
   }

   public final String getDescription() {
      return this.description;
   }

   public final boolean isAsset() {
      return this.type == AudioType.ASSET;
   }

   public final boolean isRemote() {
      return this.type == AudioType.REMOTE || this.type == AudioType.LIVE_STREAM;
   }

   /**
    * Only remote files can be downloaded into the cache; a live stream never ends.
    */
   public final boolean isCacheable() {
      return this.type == AudioType.REMOTE;
   }

   /**
    * The same object, or two items of the same type at the same URI.
    */
   public static boolean isSame(AudioItem a, AudioItem b) {
      if(a == b) {
         return true;
      }
      // Titles and other metadata are ignored, and a null URI never matches another item, so two
      // distinct items with no URI are never the same.
      return a != null && b != null && a.type == b.type && a.uri != null && a.uri.equals(b.uri);
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      // The field order here must match the constructor arguments read back in createFromParcel.
      out.writeString(this.uri);
      out.writeString(this.type.name());
      out.writeString(this.title);
      out.writeString(this.artist);
      out.writeString(this.album);
      out.writeString(this.year);
      out.writeString(this.genre);
      out.writeString(this.description);
   }

   public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
      @Override
      public AudioItem createFromParcel(Parcel in) {
         // Arguments are evaluated left to right, so each readString takes the next field in
         // writing order; a type name that is not an AudioType makes valueOf throw.
         return new AudioItem(in.readString(), AudioType.valueOf(in.readString()), in.readString(),
               in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
      }

      @Override
      public AudioItem[] newArray(int size) {
         return new AudioItem[size];
      }
   };
}

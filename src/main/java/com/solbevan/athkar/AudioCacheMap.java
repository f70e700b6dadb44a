/*
 * Holds the download state of cached remote tracks, keyed by source URI, and travels as a
 * Parcelable between the cache loader, the saver and the services. Reads of an unknown URI return
 * an empty CacheItem without adding it, while every setter goes through entry and so creates the
 * item it names. setStatus alone notifies the listener, and only when the status really changes.
 * writeToParcel and CREATOR form a fixed field order that is also the file format on disk.
 */
package com.solbevan.athkar;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache as a map of source URI to CacheItem. Every setter creates the entry it names; a status
 * change is reported to the listener. The files live in a folder of the external storage.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {
   public static final AudioCacheMap EMPTY = new AudioCacheMap();
   /**
    * Insertion order is kept, so entries are parcelled, and so saved, in the order they were first
    * created.
    */
   private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
   private CacheListener listener;

   private CacheItem entry(String fromUri) {
      CacheItem item = this.items.get(fromUri);
      if(item == null) {
         item = new CacheItem();
         this.items.put(fromUri, item);
      }
      return item;
   }

   @Override
   public final String getPath(String fromUri) {
      return getItem(fromUri).path;
   }

   @Override
   public final CacheItem getItem(String fromUri) {
      CacheItem item = this.items.get(fromUri);
      // The empty item is not stored, so a lookup leaves contains false for that URI.
      return item != null ? item : CacheItem.empty();
   }

   @Override
   public final void setItem(String fromUri, int progress, CacheStatus status) {
      // Progress is stored before the status, so a listener notified by the status change already
      // sees the new progress.
      entry(fromUri).progress = progress;
      setStatus(fromUri, status);
   }

   @Override
   public final void setProgress(String fromUri, int progress) {
      entry(fromUri).progress = progress;
   }

   @Override
   public final void setCompleted(String fromUri, boolean completed) {
      entry(fromUri).completed = completed;
   }

   @Override
   public final void setStatus(String fromUri, CacheStatus status) {
      CacheItem item = entry(fromUri);
      // Setting the same status twice notifies the listener only once.
      if(item.status != status) {
         item.status = status;
         if(this.listener != null) {
            this.listener.onStatusChanged(fromUri, status);
         }
      }
   }

   @Override
   public final void setPath(String fromUri, String toPath) {
      entry(fromUri).path = toPath;
   }

   @Override
   public final String getCachePath() {
      return new File(Environment.getExternalStorageDirectory(), "com.solbevan.athkar/cache").getPath();
   }

   @Override
   public final void setListener(CacheListener listener) {
      this.listener = listener;
   }

   @Override
   public final boolean isCached(String fromUri) {
      return getItem(fromUri).completed;
   }

   @Override
   public final CacheStatus getStatus(String fromUri) {
      return getItem(fromUri).status;
   }

   @Override
   public final boolean contains(String fromUri) {
      return this.items.containsKey(fromUri);
   }

   /**
    * The last segment of the URI's path, behind the URI's hash so that equal names from two
    * servers do not meet.
    */
   @Override
   public final String getFileName(String fromUri) {
      // Example: for a URI ending in "/a/my track.mp3?x=1" the query is dropped, the last segment
      // is "my track.mp3", the space becomes "_", and the result is the hex of the full URI's
      // hashCode, then "_my_track.mp3".
      String name = fromUri.replaceAll("[?#].*$", "");
      name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
      return Integer.toHexString(fromUri.hashCode()) + "_" + name;
   }

   @Override
   public final String createPath(String fromUri) {
      return new File(getCachePath(), getFileName(fromUri)).getPath();
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      // The count comes first, then five fields per entry in exactly the order createFromParcel
      // reads them back; changing one side alone breaks every saved file.
      out.writeInt(this.items.size());
      for(Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
         CacheItem item = entry.getValue();
         out.writeString(entry.getKey());
         out.writeString(item.path);
         out.writeInt(item.progress);
         out.writeInt(item.completed ? 1 : 0);
         out.writeString(item.status.name());
      }
   }

   public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
      @Override
      public AudioCacheMap createFromParcel(Parcel in) {
         AudioCacheMap cache = new AudioCacheMap();
         for(int count = in.readInt(); count > 0; count--) {
            CacheItem item = cache.entry(in.readString());
            item.path = in.readString();
            item.progress = in.readInt();
            item.completed = in.readInt() != 0;
            // An unknown status name makes valueOf throw, which AudioCacheLoader turns into its
            // ERROR broadcast.
            item.status = CacheStatus.valueOf(in.readString());
         }
         return cache;
      }

      @Override
      public AudioCacheMap[] newArray(int size) {
         return new AudioCacheMap[size];
      }
   };
}

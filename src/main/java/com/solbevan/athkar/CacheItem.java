package com.solbevan.athkar;

/**
 * One cache entry. The empty item stands for an entry that does not exist.
 */
public final class CacheItem {
   private static final CacheItem EMPTY = new CacheItem();
   String path = "";
   int progress;
   boolean completed;
   CacheStatus status = CacheStatus.NONE;

   public static CacheItem empty() {
      return EMPTY;
   }

   public final String getPath() {
      return this.path;
   }

   public final int getProgress() {
      return this.progress;
   }

   public final boolean isCompleted() {
      return this.completed;
   }

   public final CacheStatus getStatus() {
      return this.status;
   }
}

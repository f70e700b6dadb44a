package com.solbevan.athkar;

/**
 * Downloaded copies of remote tracks, each kept under its source URI with its local path, play
 * progress, completion and download status.
 */
public interface AudioCache {
   String getPath(String fromUri);

   CacheItem getItem(String fromUri);

   void setItem(String fromUri, int progress, CacheStatus status);

   void setProgress(String fromUri, int progress);

   void setCompleted(String fromUri, boolean completed);

   void setStatus(String fromUri, CacheStatus status);

   void setPath(String fromUri, String toPath);

   String getCachePath();

   void setListener(CacheListener listener);

   boolean isCached(String fromUri);

   CacheStatus getStatus(String fromUri);

   boolean contains(String fromUri);

   String getFileName(String fromUri);

   String createPath(String fromUri);
}

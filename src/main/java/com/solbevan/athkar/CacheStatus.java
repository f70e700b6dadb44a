/*
 * States a cache entry can be in; a new CacheItem starts as NONE.
 */
package com.solbevan.athkar;

public enum CacheStatus {
   NONE,
   QUEUED,
   DOWNLOADING,
   DOWNLOADED,
   READY,
   CANCELLED,
   ERROR
}

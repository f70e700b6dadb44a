/*
 * Lets a cache report a new status for one source URI.
 */
package com.solbevan.athkar;

public interface CacheListener {
   void onStatusChanged(String fromUri, CacheStatus status);
}

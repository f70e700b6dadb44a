/*
 * Forwards each status change of a cache entry straight to the AudioCacheService, which broadcasts
 * it.
 */
package com.solbevan.athkar;

final class CacheListenerImpl implements CacheListener {
   private final AudioCacheService service;

   CacheListenerImpl(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public final void onStatusChanged(String fromUri, CacheStatus status) {
      this.service.broadcastStatusChange(fromUri, status);
   }
}

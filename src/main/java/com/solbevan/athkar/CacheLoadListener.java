package com.solbevan.athkar;

/**
 * The listener of a cache that has just been loaded: it reports through the loader receiver's
 * service.
 */
final class CacheLoadListener implements CacheListener {
   private final AudioCacheLoaderReceiver loaderReceiver;

   CacheLoadListener(AudioCacheLoaderReceiver loaderReceiver) {
      this.loaderReceiver = loaderReceiver;
   }

   @Override
   public final void onStatusChanged(String fromUri, CacheStatus status) {
      this.loaderReceiver.service.broadcastStatusChange(fromUri, status);
   }
}

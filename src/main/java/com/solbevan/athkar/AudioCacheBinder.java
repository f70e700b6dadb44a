package com.solbevan.athkar;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder of AudioService and AudioCacheService: it hands the bound service itself to the
 * client in this process.
 */
public final class AudioCacheBinder extends Binder {
   private final Service service;

   public AudioCacheBinder(Service service) {
      this.service = service;
   }

   public final Service getService() {
      return this.service;
   }
}

/*
 * Binds Audio55369 to its AudioCacheService. Once connected it stores the service, marks it bound
 * and requests playback of "Audio55369_cache.dat". Disconnecting clears only the bound flag and
 * leaves the service reference set.
 */
package com.solbevan.athkar;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio55369 activity;

   CacheServiceConnection(Audio55369 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioCacheService = (AudioCacheService)((AudioCacheBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      this.activity.audioCacheService.requestPlayback("Audio55369_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
   }
}

/*
 * Serialises the cache it is handed into a Parcel and writes the marshalled bytes to the named
 * file, the format AudioCacheLoader unmarshalls. The outcome goes out as a SAVED or ERROR
 * broadcast carrying the file name, after which this start of the service stops.
 */
package com.solbevan.athkar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;

/**
 * Writes the cache it is handed to the named file of the app's storage, then answers SAVED or
 * ERROR with the file name.
 */
public class AudioCacheSaver extends Service {
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
      AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra("com.solbevan.athkar.extra.AUDIO_CACHE");
      String result = "SAVED";
      Parcel parcel = Parcel.obtain();
      try {
         // With no cache extra the cast yields null, the call throws, and the catch below reports
         // ERROR.
         cache.writeToParcel(parcel, 0);
         Audio55369_PlaylistManager.writeFile(getFileStreamPath(filename), parcel.marshall());
      } catch (IOException | RuntimeException e) {
         result = "ERROR";
      } finally {
         parcel.recycle();
      }
      Intent reply = new Intent("com.solbevan.athkar.AudioCacheSaver.broadcast." + result);
      reply.addCategory(Intent.CATEGORY_DEFAULT);
      reply.putExtra("com.solbevan.athkar.extra.FILENAME", filename);
      sendBroadcast(reply);
      stopSelf(startId);
      return START_NOT_STICKY;
   }
}

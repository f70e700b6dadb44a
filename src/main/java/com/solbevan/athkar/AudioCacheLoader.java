package com.solbevan.athkar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache from the named file of the app's storage and answers LOADED with it, or ERROR. A
 * file that does not exist yet loads as an empty cache.
 */
public class AudioCacheLoader extends Service {
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
      File file = getFileStreamPath(filename);
      Intent reply = new Intent("com.solbevan.athkar.AudioCacheLoader.broadcast.LOADED");
      Parcel parcel = Parcel.obtain();
      try {
         AudioCacheMap cache = new AudioCacheMap();
         if(file.exists()) {
            byte[] data = Audio55369_PlaylistManager.readFile(file);
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
         }
         reply.putExtra("com.solbevan.athkar.extra.AUDIO_CACHE", cache);
      } catch (IOException | RuntimeException e) {
         reply.setAction("com.solbevan.athkar.AudioCacheLoader.broadcast.ERROR");
      } finally {
         parcel.recycle();
      }
      reply.addCategory(Intent.CATEGORY_DEFAULT);
      reply.putExtra("com.solbevan.athkar.extra.FILENAME", filename);
      sendBroadcast(reply);
      stopSelf(startId);
      return START_NOT_STICKY;
   }
}

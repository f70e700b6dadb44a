/*
 * Each start request runs its own RingtoneTask. The extras name the AudioItem, the asset folder
 * and a RingtoneManager type; the copy and the MediaStore work run in doInBackground, and
 * onPostExecute broadcasts the result and calls stopSelf with that request's start id. Because
 * stopSelf(startId) stops the service only when the id belongs to the latest request, an earlier
 * task that finishes first does not cut short a later one.
 */
package com.solbevan.athkar;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies its audio into the
 * matching folder of the external storage, adds the copy to MediaStore and sets it, then
 * broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends Service {
   /**
    * Prefix shared by the extras read here and by the actions and extra sent back, for example
    * PREFIX + "ERROR".
    */
   private static final String PREFIX = "com.solbevan.athkar.SetRingtoneService.";

   @Override
   public IBinder onBind(Intent intent) {
      // A start-only service; binding returns no interface.
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // A missing RINGTONE_TYPE defaults to 0, which matches none of the three RingtoneManager
      // types and so ends in an "Invalid type" error.
      new RingtoneTask(this, (AudioItem)intent.getParcelableExtra(PREFIX + "AUDIO_ITEM"),
            intent.getStringExtra(PREFIX + "AUDIO_FOLDER"), intent.getIntExtra(PREFIX + "RINGTONE_TYPE", 0), startId)
            .execute();
      // The service is not restarted after the system kills it, so a request that was still
      // pending is dropped.
      return START_NOT_STICKY;
   }

   private static final class RingtoneTask extends AsyncTask<Void, Void, String> {
      private final SetRingtoneService service;
      private final AudioItem item;
      private final String folder;
      private final int type;
      private final int startId;

      RingtoneTask(SetRingtoneService service, AudioItem item, String folder, int type, int startId) {
         this.service = service;
         this.item = item;
         this.folder = folder;
         this.type = type;
         this.startId = startId;
      }

      /**
       * Returns null when the sound is set, else the reason it is not.
       */
      @Override
      protected String doInBackground(Void... nothing) {
         String directory;
         String flag;
         // Each type picks the public folder the copy goes into and the MediaStore flag that marks
         // it; for example, TYPE_ALARM gives the Alarms folder and IS_ALARM.
         if(this.type == RingtoneManager.TYPE_RINGTONE) {
            directory = Environment.DIRECTORY_RINGTONES;
            flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
         } else if(this.type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
            flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
         } else if(this.type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
            flag = MediaStore.Audio.AudioColumns.IS_ALARM;
         } else {
            return "Invalid type: " + this.type;
         }
         String uri = this.item.getUri();
         // The name is the part after the last slash, so "sounds/a.mp3" gives "a.mp3"; with no
         // slash, lastIndexOf gives -1 and the whole URI is used.
         String name = uri.substring(uri.lastIndexOf('/') + 1);
         String mimeType = URLConnection.guessContentTypeFromName(name);
         ContentValues values = new ContentValues();
         values.put(MediaStore.MediaColumns.TITLE, this.item.getTitle());
         // guessContentTypeFromName returns null for an unknown extension, so the wildcard audio
         // type is stored instead.
         values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
         values.put(flag, true);
         ContentResolver resolver = this.service.getContentResolver();
         try {
            InputStream in;
            // Assets are opened relative to the folder when one is given, so folder "x" and uri
            // "a.ogg" open "x/a.ogg". Remote items stream from the URL, and anything else is read
            // as a local file path.
            if(this.item.isAsset()) {
               in = this.service.getAssets().open(this.folder == null || this.folder.length() == 0 ? uri : this.folder + "/" + uri);
            } else if(this.item.isRemote()) {
               in = new URL(uri).openStream();
            } else {
               in = new FileInputStream(uri);
            }
            // From Android 10 on, MediaStore places the file in the folder and the copy goes
            // through it; before, the file is written there and MediaStore told its path.
            Uri sound;
            OutputStream out;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
               values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
               // insert returns null when MediaStore refuses the row; out then stays null and the
               // error below is returned.
               sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
               out = sound == null ? null : resolver.openOutputStream(sound);
            } else {
               File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
               // Creates the public folder if it is missing; the result of mkdirs is not checked,
               // so a failure surfaces as an IOException from FileOutputStream.
               target.getParentFile().mkdirs();
               out = new FileOutputStream(target);
               // The DATA path lets the later insert point MediaStore at the file that has just
               // been written.
               values.put(MediaStore.MediaColumns.DATA, target.getPath());
               sound = null;
            }
            if(out == null) {
               // Closes the input that is already open before returning the error.
               in.close();
               return "MediaStore did not take " + name;
            }
            try {
               byte[] buffer = new byte[8192];
               // Copies in 8 KB chunks until read returns -1 at the end of the stream.
               for(int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                  out.write(buffer, 0, count);
               }
            } finally {
               // Both streams are closed even when a read or write throws; the exception then
               // reaches the catch below.
               out.close();
               in.close();
            }
            // Only the pre-Q branch leaves sound null here, so its row is inserted after the file
            // is complete.
            if(sound == null) {
               sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this.service, this.type, sound);
            return null;
         } catch (IOException | RuntimeException e) {
            return e.toString();
         }
      }

      @Override
      protected void onPostExecute(String error) {
         // The action reports success or failure, and the type is echoed so a receiver can tell
         // which sound the reply is about.
         Intent reply = new Intent(PREFIX + (error == null ? "RINGTONE_SET" : "ERROR"));
         reply.addCategory(Intent.CATEGORY_DEFAULT);
         reply.putExtra(PREFIX + "RINGTONE_TYPE", this.type);
         if(error != null) {
            reply.putExtra("com.solbevan.athkar.extra.ERROR_MESSAGE", error);
         }
         this.service.sendBroadcast(reply);
         this.service.stopSelf(this.startId);
      }
   }
}

/*
 * Service that downloads one URI to one path per start request, each on its own thread, and
 * reports progress by broadcast. A start request clears any pending cancel for its URI; a CANCEL
 * request only marks the URI, and the running loop checks that mark between buffer reads. Data
 * goes to a .part file that is renamed over the target once complete, and the finally block
 * deletes the .part file whatever happened. Each download ends with one final broadcast:
 * DOWNLOADED, CANCELLED or ERROR.
 */
package com.solbevan.athkar;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, each on a thread of its own, and reports DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR. The file is written beside its target and moved there only
 * when complete. The CANCEL action stops the download of FROM_URI.
 */
public class FileDownloader extends Service {
   private static final String EXTRA = "com.solbevan.athkar.extra.";
   private static final String BROADCAST = "com.solbevan.athkar.FileDownloader.broadcast.";
   /**
    * Synchronized because start requests add and remove entries on the main thread while download
    * threads remove them.
    */
   private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
   private final Handler handler = new Handler();

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(final Intent intent, int flags, int startId) {
      final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
      if("com.solbevan.athkar.FileDownloader.action.CANCEL".equals(intent.getAction())) {
         // A cancel with no running download of fromUri stays marked until the next start request
         // for that URI clears it.
         this.cancelled.add(fromUri);
      } else {
         // Clearing first keeps an earlier cancel from stopping this new download.
         this.cancelled.remove(fromUri);
         new Thread(new Runnable() {
            @Override
            public void run() {
               download(intent, fromUri);
            }
         }).start();
      }
      return START_NOT_STICKY;
   }

   private void download(Intent intent, String fromUri) {
      String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
      ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
      File part = new File(toPath + ".part");
      // The result starts as ERROR and is retagged only on success or cancel, so any other exit
      // reports an error.
      Intent result = new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "FROM_URI", fromUri).putExtra(EXTRA + "TO_PATH", toPath);
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection)new URL(fromUri).openConnection();
         connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
         int code = connection.getResponseCode();
         String type = connection.getContentType();
         // Parameters are dropped and case is folded, so "Audio/MPEG; charset=x" becomes
         // "audio/mpeg" before it is checked against the unacceptable list.
         type = type == null ? "" : type.split(";")[0].trim().toLowerCase();
         // Any code of 300 or above, redirects included, fails the download with the status line
         // as its message.
         if(code >= 300) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
         }
         if(unacceptable != null && unacceptable.contains(type)) {
            throw new IOException("Unacceptable content type " + type);
         }
         send(new Intent(result).setAction(BROADCAST + "DOWNLOADING"));
         InputStream in = connection.getInputStream();
         OutputStream out = new FileOutputStream(part);
         try {
            byte[] buffer = new byte[8192];
            for(int count = in.read(buffer); count != -1; count = in.read(buffer)) {
               // remove both tests and consumes the mark, so it stops only this download; the
               // finally block then deletes the partial file.
               if(this.cancelled.remove(fromUri)) {
                  result.setAction(BROADCAST + "CANCELLED");
                  return;
               }
               out.write(buffer, 0, count);
            }
         } finally {
            out.close();
            in.close();
         }
         File target = new File(toPath);
         target.delete();
         if(!part.renameTo(target)) {
            throw new IOException("Could not write " + toPath);
         }
         result.setAction(BROADCAST + "DOWNLOADED").putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
      } catch (IOException e) {
         result.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
      } finally {
         // After a successful rename the .part file no longer exists, so this only cleans up after
         // a failure or a cancel.
         part.delete();
         if(connection != null) {
            connection.disconnect();
         }
         send(result);
      }
   }

   /**
    * Broadcasts from the main thread, where the cache service's receiver runs.
    */
   private void send(final Intent intent) {
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            sendBroadcast(intent);
         }
      });
   }
}

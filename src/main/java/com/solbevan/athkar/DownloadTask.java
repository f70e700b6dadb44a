/*
 * Fetches a live stream server's status page off the main thread and passes the parsed
 * StreamStatus to a listener on the main thread, unless the task was cancelled first. A bad URL,
 * an I/O error or any answer other than 200 yields the empty status instead.
 */
package com.solbevan.athkar;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page /7.html from the host and port of a live stream's URL.
 */
final class DownloadTask extends AsyncTask<String, Void, StreamStatus> implements BackgroundTask {
   private StreamStatusListener listener;

   DownloadTask(StreamStatusListener listener) {
      this.listener = listener;
   }

   @Override
   protected final StreamStatus doInBackground(String... uris) {
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection)new URL(new URL(uris[0]), "/7.html").openConnection();
         // The server answers its status page only to a browser.
         connection.setRequestProperty("User-Agent", "Mozilla/5.0");
         if(connection.getResponseCode() != 200) {
            return StreamStatus.empty();
         }
         InputStream in = connection.getInputStream();
         StringBuilder page = new StringBuilder();
         byte[] buffer = new byte[1024];
         for(int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            // ISO-8859-1 maps each byte to one char, so a chunk boundary cannot split a character.
            page.append(new String(buffer, 0, count, "ISO-8859-1"));
         }
         in.close();
         return StreamStatus.parse(page.toString().replaceAll("<[^>]*>", ""));
      } catch (IOException | IllegalArgumentException e) {
         return StreamStatus.empty();
      } finally {
         if(connection != null) {
            connection.disconnect();
         }
      }
   }

   @Override
   protected final void onCancelled() {
      // With the listener dropped, a cancelled task never reports back.
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(StreamStatus status) {
      if(!isCancelled() && this.listener != null) {
         this.listener.onStatusLoaded(status);
      }
   }
}

package com.solbevan.athkar;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the callback whether all went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
   private final DeleteCallback callback;

   FileDeleteTask(DeleteCallback callback) {
      this.callback = callback;
   }

   @Override
   protected final Boolean doInBackground(String... paths) {
      boolean deleted = true;
      for(String path : paths) {
         deleted &= new File(path).delete();
      }
      return deleted;
   }

   @Override
   protected final void onPostExecute(Boolean deleted) {
      this.callback.onDeleted(deleted);
   }
}

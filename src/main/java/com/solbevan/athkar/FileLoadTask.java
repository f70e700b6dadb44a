/*
 * Reads the tags of one file with MediaMetadataRetriever off the main thread and passes a
 * TrackMetadata to the callback on the main thread, unless the task was cancelled. Only the first
 * path is read.
 */
package com.solbevan.athkar;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of the file at the given path; a file that cannot be read gives empty metadata.
 */
final class FileLoadTask extends AsyncTask<String, Void, TrackMetadata> implements BackgroundTask {
   private MetadataCallback callback;

   FileLoadTask(MetadataCallback callback) {
      this.callback = callback;
   }

   @Override
   protected final TrackMetadata doInBackground(String... paths) {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
         retriever.setDataSource(paths[0]);
         String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
         // Falls back to the album artist tag when the file has no artist tag.
         if(artist == null) {
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
         }
         return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
               .artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
               .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
               .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
               .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
      } catch (RuntimeException e) {
         // Failures in setDataSource or extraction arrive as runtime exceptions and become the
         // empty metadata.
         return TrackMetadata.empty();
      } finally {
         try {
            // release runs even after a failure, and any error it raises is swallowed so it cannot
            // replace the result.
            retriever.release();
         } catch (Exception e) {
         }
      }
   }

   @Override
   protected final void onCancelled() {
      // Together with the isCancelled check below, this keeps a cancelled task from delivering.
      this.callback = null;
   }

   @Override
   protected final void onPostExecute(TrackMetadata metadata) {
      if(!isCancelled() && this.callback != null) {
         this.callback.onMetadataLoaded(metadata);
      }
   }
}

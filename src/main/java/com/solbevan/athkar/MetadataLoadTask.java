/*
 * Reads tags from an audio asset on an AsyncTask worker thread and delivers a TrackMetadata to a
 * MetadataCallback on the main thread. doInBackground converts its parameters and calls
 * extractMetadata, which uses only the first descriptor. onPostExecute passes the result on unless
 * the task was cancelled or the callback was cleared, and onCancelled drops the callback.
 */
package com.solbevan.athkar;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.Arrays;

public final class MetadataLoadTask extends AsyncTask implements BackgroundTask {
   private MetadataCallback callback;

   public MetadataLoadTask(MetadataCallback callback) {
      this.callback = callback;
   }

   /**
    * Returns TrackMetadata.empty() when the first descriptor is null, or when setting the source
    * or reading a key throws a runtime exception. An empty array throws
    * ArrayIndexOutOfBoundsException, which the outer catch rethrows.
    */
   private static TrackMetadata extractMetadata(AssetFileDescriptor... descriptors) {
      // release() may declare a checked exception; it is rethrown unchanged
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         if(descriptors[0] != null) {
            try {
               AssetFileDescriptor descriptor = descriptors[0];
               // The start offset and length limit reading to this asset's slice of a file
               // descriptor that may also hold other data.
               retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                     descriptor.getLength());
               // The album artist is used when no artist is set.
               TrackMetadataBuilder builder = (new TrackMetadataBuilder())
                     .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
               String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
               if(artist == null) {
                  artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
               }

               return builder.artist(artist)
                     .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                     .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                     .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                     .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // Runs whether the build returned or an exception was caught, so the retriever is
               // released on every path through the inner try.
               retriever.release();
            }
         }

         return TrackMetadata.empty();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // execute's varargs arrive as an Object[]; it is copied into an AssetFileDescriptor[].
      return extractMetadata(Arrays.copyOf(params, params.length, AssetFileDescriptor[].class));
   }

   @Override
   protected final void onCancelled() {
      this.callback = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      TrackMetadata metadata = (TrackMetadata)result;
      // Checking both cancellation and the cleared callback keeps a cancelled task from reaching
      // its callback.
      if(!this.isCancelled()) {
         MetadataCallback callback = this.callback;
         if(callback != null) {
            callback.onMetadataLoaded(metadata);
         }
      }

   }

   /**
    * T is erased, so the cast is unchecked and the original throwable, checked or not, is thrown
    * unchanged without a throws clause; the RuntimeException return type only lets callers write
    * "throw".
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}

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
    * Reads only descriptors[0]. A null first entry yields TrackMetadata.empty(), and an empty
    * array fails on that access.
    */
   private static TrackMetadata extractMetadata(AssetFileDescriptor... descriptors) {
      // release() may declare a checked exception; it is rethrown unchanged
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         if(descriptors[0] != null) {
            try {
               AssetFileDescriptor descriptor = descriptors[0];
               // A descriptor range the retriever rejects ends up in the catch blocks below, which
               // return empty metadata.
               retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                     descriptor.getLength());
               // Key 7 is the title; key 2 is the artist, and key 13, the album artist, is used
               // when no artist is set.
               TrackMetadataBuilder builder = (new TrackMetadataBuilder()).title(retriever.extractMetadata(7));
               String artist = retriever.extractMetadata(2);
               if(artist == null) {
                  artist = retriever.extractMetadata(13);
               }

               // Keys 1, 8, 9 and 6 are album, year, duration and genre.
               return builder.artist(artist).album(retriever.extractMetadata(1))
                     .year(retriever.extractMetadata(8)).duration(retriever.extractMetadata(9))
                     .genre(retriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // Runs on every path, including the successful return above.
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
      // Dropping the callback keeps a cancelled task from reporting back.
      this.callback = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      TrackMetadata metadata = (TrackMetadata)result;
      boolean cancelled = this.isCancelled();
      if(!cancelled) {
         MetadataCallback callback = this.callback;
         if(callback != null) {
            callback.onMetadataLoaded(metadata);
         }
      }

   }

   /**
    * Generic erasure removes the cast, so any Throwable, checked ones included, propagates
    * undeclared. The return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}

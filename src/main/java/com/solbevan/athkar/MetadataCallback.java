/*
 * Receives the tags read by a background lookup such as FileLoadTask.
 */
package com.solbevan.athkar;

public interface MetadataCallback {
   void onMetadataLoaded(TrackMetadata metadata);
}

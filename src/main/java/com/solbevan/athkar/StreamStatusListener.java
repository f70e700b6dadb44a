/*
 * Callback interface that receives one StreamStatus once a status is loaded.
 */
package com.solbevan.athkar;

public interface StreamStatusListener {
   void onStatusLoaded(StreamStatus status);
}

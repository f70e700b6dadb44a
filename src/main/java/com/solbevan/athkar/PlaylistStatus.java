package com.solbevan.athkar;

/**
 * What Audio55369_PlaylistManager is doing or last did. LOADING, SAVING and EXPANDING are the
 * running states.
 */
public enum PlaylistStatus {
   IDLE,
   LOADING,
   LOADED,
   NOT_LOADED,
   SAVING,
   SAVED,
   EXPANDING,
   EXPANDED,
   ERROR_SAVING,
   ERROR_LOADING,
   ERROR_EXPANDING
}

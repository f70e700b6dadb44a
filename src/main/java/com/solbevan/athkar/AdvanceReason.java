package com.solbevan.athkar;

/**
 * Why the playlist moves on: the user asked for it, or the current track came to its end.
 */
public enum AdvanceReason {
   MANUAL,
   TRACK_ENDED
}

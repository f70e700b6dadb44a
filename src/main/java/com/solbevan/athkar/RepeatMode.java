/*
 * What repeats when a track ends: nothing, the same track, or the whole list.
 */
package com.solbevan.athkar;

public enum RepeatMode {
   OFF,
   ONE_TRACK,
   ALL_TRACKS
}

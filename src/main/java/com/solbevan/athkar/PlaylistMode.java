/*
 * The order in which a playlist's tracks play: list order or shuffled.
 */
package com.solbevan.athkar;

public enum PlaylistMode {
   SEQUENTIAL,
   SHUFFLE
}

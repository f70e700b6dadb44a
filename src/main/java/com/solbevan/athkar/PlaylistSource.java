/*
 * Where a playlist comes from; AUTOMATIC is the only source defined.
 */
package com.solbevan.athkar;

public enum PlaylistSource {
   AUTOMATIC
}

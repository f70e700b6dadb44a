/*
 * Holds one shared ConstructorMarker, built once when the class initializes.
 */
package com.solbevan.athkar;

final class ConstructorMarkerHolder {
   public static final ConstructorMarker marker = new ConstructorMarker((byte)0);
}

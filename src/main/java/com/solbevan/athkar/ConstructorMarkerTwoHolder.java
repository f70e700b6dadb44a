/*
 * Holds one shared ConstructorMarkerTwo, created when the class initializes.
 */
package com.solbevan.athkar;

final class ConstructorMarkerTwoHolder {
   public static final ConstructorMarkerTwo marker = new ConstructorMarkerTwo((byte)0);
}

/*
 * Like ConstructorMarker: private no-argument constructor, byte tag ignored.
 */
package com.solbevan.athkar;

public final class ConstructorMarkerTwo {
   private ConstructorMarkerTwo() {
   }

   ConstructorMarkerTwo(byte tag) {
      this();
   }
}

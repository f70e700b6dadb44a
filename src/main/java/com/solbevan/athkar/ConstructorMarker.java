/*
 * Marker type whose only non-private constructor takes an ignored byte tag.
 */
package com.solbevan.athkar;

public final class ConstructorMarker {
   private ConstructorMarker() {
   }

   ConstructorMarker(byte tag) {
      this();
   }
}

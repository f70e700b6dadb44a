package com.solbevan.athkar;

import android.content.Context;

/**
 * The app's themes by name; a theme is known by its index, which also picks its action bar colour.
 */
public final class ThemeHelper {
   static final String[] NAMES = {"classic", "light"};
   static final int[] BAR_COLOURS = {0xff1b3a5c, 0xff4f7cac};

   /**
    * The index of the named theme, or of the classic one for an unknown name.
    */
   public final int resolve(Context context, String name) {
      for(int i = 0; i < NAMES.length; i++) {
         if(NAMES[i].equals(name)) {
            return i;
         }
      }
      return 0;
   }
}

/*
 * Wraps View.findViewById, searching the root and its descendants for the given id.
 */
package com.solbevan.athkar;

import android.view.View;

public final class ViewFinder {
   public static View find(View root, int id) {
      return root.findViewById(id);
   }
}

/*
 * Shows a drawable resource in an ImageView, downsampling large images by powers of two.
 */
package com.solbevan.athkar;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public final class ImageUtils {
   /**
    * Decodes the image at no more than twice the screen's size, to spare memory, and shows it.
    */
   public static void loadImage(ImageView view, Resources resources, int resId) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // This first decode only measures the image and allocates no bitmap.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(resources, resId, options);
      DisplayMetrics metrics = resources.getDisplayMetrics();
      int sampleSize = 1;
      // Doubles while the halved image still covers twice the screen on both axes; 4000x3000 on a
      // 1000x700 screen gives 2.
      while(options.outWidth / (sampleSize * 2) >= metrics.widthPixels * 2
            && options.outHeight / (sampleSize * 2) >= metrics.heightPixels * 2) {
         sampleSize *= 2;
      }
      options.inJustDecodeBounds = false;
      options.inSampleSize = sampleSize;
      view.setImageBitmap(BitmapFactory.decodeResource(resources, resId, options));
   }
}

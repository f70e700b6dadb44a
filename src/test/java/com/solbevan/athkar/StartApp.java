/*
 * Reads back what the launched screen shows: its title, the playlist manager's status, each
 * visible list row and the now-playing line, then renders the decor view into a PNG. Nothing is
 * asserted, so the test passes as long as every cast and lookup succeeds.
 */
package com.solbevan.athkar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the app from its launcher intent in the Robolectric host, prints what the
 * screen shows and writes a screenshot to target/audio55369.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
   @Test
   public void start() throws Exception {
      Host host = new Host();
      Audio55369 screen = host.open();
      View decor = screen.getWindow().getDecorView();
      System.out.println("Title: " + screen.getSupportActionBar().getTitle());
      System.out.println("Playlist from the playlist manager: " + Audio55369_PlaylistManager.getStatus(screen));
      ListView list = screen.getListView();
      // Only rows the ListView has laid out are children, so entries scrolled off screen are not
      // printed.
      for(int i = 0; i < list.getChildCount(); i++) {
         View row = list.getChildAt(i);
         System.out.println("Row " + i + ": " + ((TextView)row.findViewById(android.R.id.text1)).getText()
               + " | " + ((TextView)row.findViewById(android.R.id.text2)).getText());
      }
      System.out.println("Now playing: " + ((TextView)screen.findViewById(R.id.track_title)).getText() + "  "
            + ((TextView)screen.findViewById(R.id.time_current)).getText() + " / "
            + ((TextView)screen.findViewById(R.id.time_total)).getText());
      // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side is
      // zero.
      Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      // FileOutputStream does not create the target directory, so it must already exist.
      try(FileOutputStream out = new FileOutputStream("target/audio55369.png")) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: target/audio55369.png");
   }
}

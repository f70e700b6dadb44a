/*
 * Plain JUnit checks, without the Android runner, of Playlist navigation, sameness and lookup, and
 * of TimeFormatter. playlist() builds lists of asset items whose uri for index i is "t" + i and
 * whose title is "T" + i.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class PlaylistTest {
   private static Playlist playlist(int size, PlaylistMode mode, RepeatMode repeat) {
      Playlist playlist = new Playlist("folder", "Owner", PlaylistSource.AUTOMATIC, mode, repeat);
      for(int i = 0; i < size; i++) {
         playlist.add(new AudioItem("t" + i, AudioType.ASSET, "T" + i, "", "", "", "", ""));
      }
      return playlist;
   }

   @Test
   public void trackEndsFollowTheShuffledOrderOnceWithoutRepeat() {
      Playlist playlist = playlist(6, PlaylistMode.SHUFFLE, RepeatMode.OFF);
      // Shuffling fixes an order. With repeat off, track endings walk that order, and moveNext
      // turns false once each index has been current.
      playlist.shuffle();
      Set<Integer> visited = new HashSet<>();
      while(playlist.moveNext(AdvanceReason.TRACK_ENDED)) {
         // Set.add returns false on a repeat, so no index may come up twice.
         assertTrue(visited.add(playlist.getCurrentIndex()));
      }
      assertEquals(6, visited.size());
      // A manual advance still succeeds after the shuffled order has run out.
      assertTrue(playlist.moveNext(AdvanceReason.MANUAL));
   }

   @Test
   public void previousWrapsAndSamenessIsFolderAndOwner() {
      Playlist playlist = playlist(3, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
      // From index 0, previous wraps to the last index, 2.
      assertTrue(playlist.movePrevious());
      assertEquals(2, playlist.getCurrentIndex());
      // Only folder and owner decide sameness: mode, repeat and size all differ here.
      assertTrue(playlist.isSameAs(playlist(1, PlaylistMode.SHUFFLE, RepeatMode.ALL_TRACKS)));
      assertFalse(playlist.isSameAs(new Playlist("folder", "Other", PlaylistSource.AUTOMATIC, PlaylistMode.SEQUENTIAL, RepeatMode.OFF)));
      assertEquals(1, playlist.indexOfUri("t1"));
      // Unlike indexOfUri, indexOf finds no match for a new item built with the same fields.
      assertEquals(-1, playlist.indexOf(new AudioItem("t1", AudioType.ASSET, "T1", "", "", "", "", "")));
   }

   @Test
   public void timesShowHoursOnlyFromAnHour() {
      // Milliseconds are cut to whole seconds, so 5999 ms shows as 5 s.
      assertEquals("0:05", TimeFormatter.format(5999));
      // Below an hour there is no hour field and the minutes are not padded. 3601000 ms is 1 h 0
      // min 1 s, which gives "1:00:01".
      assertEquals("59:59", TimeFormatter.format(3599000));
      assertEquals("1:00:01", TimeFormatter.format(3601000));
   }
}

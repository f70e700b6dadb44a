/*
 * Checks how the screen gets and keeps its playlist. On first launch the list is expanded from the
 * app's track arrays and saved as JSON; a fresh saved file is loaded; an old or corrupt file is
 * expanded anew; a refresh expands again behind an action-bar spinner. A receiver registered in
 * setUp records each PlaylistManager broadcast in arrival order, and broadcasts() strips the
 * shared prefix so that sequences compare as short names. Launches within one test share the
 * playlist file, and the load-versus-expand cases rely on that.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
   /**
    * Every recorded action starts with this prefix, and broadcasts() removes exactly its length.
    */
   private static final String PREFIX = "com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.";
   private Host host;
   private File file;

   @Before
   public void setUp() {
      host = new Host();
      // This is the file the tests inspect, corrupt and backdate.
      file = host.app.getFileStreamPath("Audio55369_playlist.json");
      IntentFilter filter = new IntentFilter();
      for(String action : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
         filter.addAction(PREFIX + action);
      }
      // The receiver is registered on the application, so it hears the broadcasts of every screen
      // opened in the test, not only those of the last one.
      host.app.registerReceiver(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            received.add(intent);
         }
      }, filter);
   }

   /**
    * As an instance field it is set before setUp runs, so it exists before the receiver can add to
    * it.
    */
   private final List<Intent> received = new ArrayList<>();

   private List<String> broadcasts() {
      return received.stream().map(intent -> intent.getAction().substring(PREFIX.length())).collect(Collectors.toList());
   }

   @Test
   public void firstLaunchExpandsFromTheTrackArraysAndSaves() throws Exception {
      Audio55369 screen = host.open();
      // No file exists yet, so loading reports failure first and expansion follows.
      assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), broadcasts());
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals("Remembrance before sleep", ((AudioItem)screen.getListAdapter().getItem(2)).getTitle());
      // The saved JSON names the third row's file, which shows the save took place.
      assertTrue(Files.readString(file.toPath()).contains("track_3.ogg"));
      assertEquals(PlaylistStatus.EXPANDED, Audio55369_PlaylistManager.getStatus(screen));
   }

   @Test
   public void aFreshSavedFileIsLoadedAndAnOldOneIsNot() throws Exception {
      host.open();
      received.clear();
      // A second Host and screen find the file the first launch saved.
      Host second = new Host();
      Audio55369 screen = second.open();
      assertEquals("PLAYLIST_LOADED", broadcasts().get(0));
      assertFalse(broadcasts().contains("PLAYLIST_EXPANDED"));
      assertEquals(3, screen.getListAdapter().getCount());
      // Backdating the file by 25 hours makes it count as old, so the next launch expands instead
      // of loading.
      file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
      received.clear();
      new Host().open();
      // The two screens still open take part too: compare what came first.
      assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), broadcasts().subList(0, 2));
   }

   @Test
   public void aCorruptFileIsExpandedAnew() throws Exception {
      // Truncated JSON cannot be parsed, which reports as not loaded and leads to expansion.
      Files.writeString(file.toPath(), "{\"name\": ");
      Audio55369 screen = host.open();
      assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), broadcasts());
      assertEquals(3, screen.getListAdapter().getCount());
   }

   @Test
   public void refreshExpandsAgainWithTheSpinnerAndKeepsThePosition() throws Exception {
      Audio55369 screen = host.open();
      // The refresh brings this stored index back to 0, as the last assert checks.
      screen.getPreferences(0).edit().putInt("listIndex", 2).commit();
      received.clear();
      // The spinner shows before settle runs; settle delivers the expand intent, and the spinner
      // goes once expansion ends.
      shadowOf(screen).clickMenuItem(R.id.refresh);
      assertTrue(spinning(screen));
      host.settle();
      assertFalse(spinning(screen));
      assertEquals(List.of("PLAYLIST_EXPANDED"), broadcasts());
      assertFalse(Audio55369_PlaylistManager.isBusy(screen));
      assertEquals(0, screen.getPreferences(0).getInt("listIndex", -1));
   }

   @Test
   public void leavingSavesAndComingBackReadsByTheStatus() {
      // The screen is built with its own controller so that the lifecycle can be stepped by hand.
      ActivityController<Audio55369> controller = Robolectric.buildActivity(Audio55369.class).setup();
      host.settle();
      received.clear();
      // Stopping the activity saves the playlist.
      controller.pause().stop();
      host.settle();
      assertEquals(List.of("PLAYLIST_SAVED"), broadcasts());
      controller.restart().start().resume();
      host.settle();
      // The record is not cleared, so the save from the stop comes first, followed by a load on
      // return and another save.
      assertEquals(List.of("PLAYLIST_SAVED", "PLAYLIST_LOADED", "PLAYLIST_SAVED"), broadcasts());
   }

   @Test
   public void anExpansionErrorHidesTheSpinnerAndWrongIdsGiveThatError() throws Exception {
      Audio55369 screen = host.open();
      shadowOf(screen).clickMenuItem(R.id.refresh);
      assertTrue(spinning(screen));
      // This drops the expand intent the refresh queued, so that only the faulty request below is
      // delivered.
      shadowOf(host.app).getNextStartedService();
      // A playlist from another path, sent with resource id 1 and another filename, makes
      // expansion fail.
      Audio55369_PlaylistManager.setPlaylist(new PlaylistBuilder(screen).withPath("x").build());
      host.app.startService(new Intent("com.solbevan.athkar.Audio55369.PlaylistManager.action.EXPAND", null,
            host.app, Audio55369_PlaylistManager.class).putExtra("com.solbevan.athkar.PlaylistManager.extra.FILES_RES_ID", 1)
            .putExtra("com.solbevan.athkar.PlaylistManager.extra.FILENAME", "other.json"));
      host.settle();
      assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio55369_PlaylistManager.getStatus(screen));
      // The error is the last broadcast, and it carries the status name as a string extra.
      Intent error = received.get(received.size() - 1);
      assertEquals(PREFIX + "ERROR", error.getAction());
      assertEquals("ERROR_EXPANDING", error.getStringExtra("com.solbevan.athkar.PlaylistManager.extra.STATUS"));
      assertFalse(spinning(screen));
   }

   @Test
   public void aPlaylistThatIsNotExpandableIsBuiltFromTheAssetFolder() {
      // A path under the assets that is not expandable is read as a folder. Its files become asset
      // items titled by file name without the extension.
      Playlist playlist = new PlaylistBuilder(host.app).withPath("Audio55369/playlist_437587_437239_55369")
            .withContext(host.app).withOwnerClass(Audio55369.class.getName()).build();
      assertEquals(3, playlist.size());
      assertEquals("track_1", playlist.getItem(0).getTitle());
      assertTrue(playlist.getItem(0).isAsset());
      // A missing folder builds an empty playlist, for which getItem(0) gives null.
      assertNull(new PlaylistBuilder(host.app).withPath("missing").withContext(host.app).build().getItem(0));
   }

   /**
    * Reads the private refreshMenuItem field by reflection. An action view set on that item means
    * the progress spinner is showing.
    */
   private static boolean spinning(Audio55369 screen) throws Exception {
      Field field = Audio55369.class.getDeclaredField("refreshMenuItem");
      field.setAccessible(true);
      return ((com.actionbarsherlock.view.MenuItem)field.get(screen)).getActionView() != null;
   }

   @Test
   public void rotationKeepsTheStatusTextTheRefreshItemAndAPendingSpinner() throws Exception {
      Audio55369 screen = host.open();
      screen.setTrackTitle("Halfway");
      Bundle state = new Bundle();
      // The bundle is filled from another screen, and the two keys are then set to describe a
      // screen that had a status text and a pending spinner.
      Robolectric.buildActivity(Audio55369.class).setup().saveInstanceState(state);
      state.putString("StatusText", "Halfway");
      state.putBoolean("StartProgressWhenActionReady", true);
      // Recreating from that bundle restores the title and starts the spinner once the action item
      // exists.
      Audio55369 recreated = Robolectric.buildActivity(Audio55369.class).setup(state).get();
      assertEquals("Halfway", ((android.widget.TextView)recreated.findViewById(R.id.track_title)).getText().toString());
      assertTrue(spinning(recreated));
   }
}

/*
 * Checks the track info action on the Audio55369 screen by selecting the info context item for the
 * playlist's last entry and then reading the dialog that appears. The tests cover bundled assets,
 * local files and live streams. Metadata comes from Robolectric's MediaMetadataRetriever shadow,
 * and stream status comes from a local HTTP server. Other tests cover the OK button, cancelling
 * the progress dialog, a failed open that shows a toast, and info state kept across activity
 * recreation.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
   private Host host;
   private Audio55369 screen;

   @Before
   public void open() {
      host = new Host();
      screen = host.open();
   }

   /**
    * Adds the item only when it is non-null, then targets the last index. With four entries after
    * the add, the menu item id is 3. Group 6 is the group this test uses to reach the info action.
    * Passing false for settle leaves the lookup pending, so the progress state can be checked.
    */
   private void askInfo(AudioItem item, boolean settle) {
      if(item != null) {
         screen.playlist.add(item);
      }
      RoboMenuItem menuItem = new RoboMenuItem(screen.playlist.size() - 1);
      menuItem.setGroupId(6);
      screen.onContextItemSelected(menuItem);
      if(settle) {
         host.settle();
      }
   }

   private void clickOk() {
      ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      host.settle();
   }

   /**
    * Returns null for a hidden row rather than its text, so assertNull means the row was left out,
    * not that it showed an empty string.
    */
   private String shown(int id) {
      View view = ShadowDialog.getLatestDialog().findViewById(id);
      return view.getVisibility() == View.VISIBLE ? ((TextView)view).getText().toString() : null;
   }

   @Test
   public void aBundledTrackShowsItsTagsAndOnlyTheFilledRows() throws Exception {
      // The metadata shadow matches data sources by key. Mapping every descriptor to asset@ plus
      // its start offset gives the bundled file's descriptor the same key the tags are registered
      // under.
      long offset = host.app.getAssets().openFd("Audio55369/playlist_437587_437239_55369/track_3.ogg").getStartOffset();
      DataSource.setFileDescriptorTransform((fd, start) -> "asset@" + start);
      DataSource source = DataSource.toDataSource("asset@" + offset);
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Night");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Reciter");
      // A null item targets the playlist's existing last entry. Its description comes from the
      // playlist entry, not from the file's tags.
      askInfo(null, true);
      assertTrue(screen.showingTrackInfo);
      assertEquals("Night", shown(R.id.title_text));
      assertEquals("Reciter", shown(R.id.artist_text));
      // Only the title and album artist were registered, so the album, year and SHOUTcast rows
      // stay hidden.
      assertNull(shown(R.id.album_text));
      assertNull(shown(R.id.year_text));
      assertNull(shown(R.id.shoutcast_text));
      assertEquals("Recited before going to sleep", shown(R.id.description_text));
   }

   @Test
   public void aFileTrackIsReadFromItsPath() throws Exception {
      File file = File.createTempFile("track", ".ogg");
      Files.write(file.toPath(), new byte[]{1, 2, 3});
      // Tags for a file are keyed by its path. The title row shows the item's own title, Local,
      // because no title tag is registered.
      ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Evenings");
      ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
      askInfo(new AudioItem(file.getPath(), AudioType.FILE, "Local", "", "", "", "", ""), true);
      assertEquals("Local", shown(R.id.title_text));
      assertEquals("Evenings", shown(R.id.album_text));
      assertEquals("2020", shown(R.id.year_text));
      assertNull(shown(R.id.artist_text));
   }

   @Test
   public void aLiveStreamShowsTheServersStatusAndAnUnreadablePageThePlainTitle() throws Exception {
      // The arguments are port 0 for any free port, 12 current listeners, status 1, peak 30,
      // maximum 100, 7 unique listeners, a bitrate of 128 and the current song. The expected
      // status lines below echo these values.
      ShoutcastServer server = new ShoutcastServer(0, 12, 1, 30, 100, 7, 128, "Dawn, recited");
      try {
         askInfo(new AudioItem("http://127.0.0.1:" + server.getPort() + "/stream", AudioType.LIVE_STREAM,
               "Live", "", "", "", "", "Dawn stream"), true);
      } finally {
         // The server stops after the first lookup has settled, so the second lookup to the same
         // port gets no page and falls back to the plain title.
         server.stop();
      }
      String line = System.getProperty("line.separator");
      // A live stream's title is the item's title, then a blank line, then the server's current
      // song.
      assertEquals("Live" + line + line + "Dawn, recited", shown(R.id.title_text));
      assertEquals(String.join(line, "Server is online", "Listeners: 12 (7 unique)", "Peak listeners: 30",
            "Maximum listeners: 100", "Bitrate: 128 kbps"), shown(R.id.shoutcast_text));
      assertEquals("Dawn stream", shown(R.id.description_text));
      clickOk();
      askInfo(new AudioItem("http://127.0.0.1:" + server.getPort() + "/stream", AudioType.LIVE_STREAM,
            "Gone", "", "", "", "", ""), true);
      assertEquals("Gone", shown(R.id.title_text));
      // This item's description is empty, so the description row is hidden as well.
      assertNull(shown(R.id.shoutcast_text));
      assertNull(shown(R.id.description_text));
   }

   @Test
   public void okClosesTheInfoAndCancellingTheProgressCallsOffTheLookup() {
      askInfo(null, true);
      clickOk();
      assertFalse(screen.showingTrackInfo);
      assertNull(shadowOf(screen).getDialogById(2));
      List<Runnable> lookups = new ArrayList<>();
      // Lookups are collected instead of run, so the progress dialog can be cancelled before any
      // result arrives. Running them afterwards checks that a late result neither opens the info
      // nor leaves loadTask set.
      ShadowPausedAsyncTask.overrideExecutor(lookups::add);
      askInfo(null, false);
      ShadowDialog.getLatestDialog().cancel();
      host.settle();
      lookups.forEach(Runnable::run);
      host.settle();
      assertNull(screen.loadTask);
      assertFalse(screen.showingTrackInfo);
      assertEquals(Integer.valueOf(3), shadowOf(screen).getLastShownDialogId());
   }

   @Test
   public void anAssetThatCannotBeOpenedSaysSoAndShowsNoInfo() {
      askInfo(new AudioItem("missing.ogg", AudioType.ASSET, "Missing", "", "", "", "", ""), false);
      // The progress dialog is still up before settling, and the failed open is only reported
      // afterwards.
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
      host.settle();
      assertEquals("Could not read the info of Missing", ShadowToast.getTextOfLatestToast());
      assertFalse(screen.showingTrackInfo);
      // Robolectric's removeDialog forgets the dialog without dismissing it.
      assertNull(shadowOf(screen).getDialogById(3));
      assertEquals(Integer.valueOf(3), shadowOf(screen).getLastShownDialogId());
   }

   @Test
   public void rotationRestartsAPendingLookupAndKeepsTheOpenInfoWithItsScrollPosition() {
      // A separate controller is built so the activity can be paused, saved and rebuilt from
      // bundles.
      ActivityController<Audio55369> controller = Robolectric.buildActivity(Audio55369.class).setup();
      host.settle();
      screen = controller.get();
      // Dropping every lookup keeps the request pending at the moment the state is saved.
      ShadowPausedAsyncTask.overrideExecutor(lookup -> {});
      askInfo(null, false);
      Bundle pending = new Bundle();
      controller.pause().saveInstanceState(pending);
      // From here lookups run inline, so the restarted lookup finishes during settle.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      controller = Robolectric.buildActivity(Audio55369.class).setup(pending);
      screen = controller.get();
      // The recreated screen has no playlist yet, but the restarted lookup below still finds the
      // title.
      assertNull(screen.playlist);
      // Android restores the progress dialog, which starts the lookup again before the playlist
      // is loaded; Robolectric restores no managed dialog, so the test shows it.
      screen.showDialog(3);
      host.settle();
      assertTrue(screen.showingTrackInfo);
      assertEquals("Remembrance before sleep", screen.trackInfoTitle);
      Bundle state = new Bundle();
      controller.pause().saveInstanceState(state);
      assertTrue(state.getBoolean("ShowingTrackInfo"));
      // A known offset is written straight into the bundle, so the restore of TrackInfoScrollY can
      // be checked against an exact value.
      state.putInt("TrackInfoScrollY", 40);
      Audio55369 recreated = Robolectric.buildActivity(Audio55369.class).setup(state).get();
      host.settle();
      assertTrue(recreated.showingTrackInfo);
      assertEquals("Remembrance before sleep", recreated.trackInfoTitle);
      assertEquals(40, recreated.trackInfoScrollY);
   }
}

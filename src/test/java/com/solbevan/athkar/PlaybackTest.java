/*
 * Drives the player screen under Robolectric against the AudioService instance that Host created
 * and bound, checking that the screen's buttons, list, seek bar, menus and broadcasts change the
 * service's state and that the screen shows that state back. Each test starts from a fresh launch,
 * which already plays the first track. The helpers read view text and visibility, click views and
 * move the main looper's clock forward, and each action is followed by Host.settle so that intents
 * started for the service are delivered before the asserts. Timing rests on Host.TRACK_MILLIS:
 * every clip lasts 3000 ms, so a total time reads "0:03" and elapsing 3100 ms ends a track.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
   private Host host;
   private Audio55369 screen;
   private AudioService service;

   /**
    * host.service returns the AudioService that the Host constructor already created for its
    * bindings, so the asserts read the same object the screen talks to.
    */
   @Before
   public void open() {
      host = new Host();
      screen = host.open();
      service = host.service(AudioService.class);
   }

   /**
    * A ClassCastException here means the id names a view that is not a TextView.
    */
   private String text(int id) {
      return ((TextView)screen.findViewById(id)).getText().toString();
   }

   /**
    * Only VISIBLE counts as shown: INVISIBLE and GONE both read as false.
    */
   private boolean shown(int id) {
      return screen.findViewById(id).getVisibility() == View.VISIBLE;
   }

   /**
    * A click may only queue intents for the service, so settle delivers them and runs the looper
    * work that follows before anything is checked.
    */
   private void click(int id) {
      screen.findViewById(id).performClick();
      host.settle();
   }

   /**
    * idleFor moves the paused looper's clock forward and runs the posts that fall due, such as
    * time updates, blink toggles and track completion; settle then delivers any intents those
    * posts started. For example, 1100 ms lets a one-second update run once, so the current time
    * reads "0:01".
    */
   private void elapse(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
      host.settle();
   }

   @Test
   public void freshLaunchPlaysTheFirstTrack() {
      // The launch alone starts index 0 playing, so the pause button is shown in place of play.
      assertEquals(PlayerState.Playing, service.getState());
      assertEquals(0, screen.playlist.getCurrentIndex());
      assertEquals("Morning remembrance", text(R.id.track_title));
      assertTrue(shown(R.id.pause));
      assertFalse(shown(R.id.play));
   }

   @Test
   public void tapOnARowPlaysItAndTheTimeAdvances() {
      // Position 1 is the second row, and its title must reach both the service and the screen's
      // title view.
      shadowOf(screen.getListView()).performItemClick(1);
      host.settle();
      assertEquals("Evening remembrance", service.getNowPlayingText());
      assertEquals("Evening remembrance", text(R.id.track_title));
      // The total comes from the media info provider: 3000 ms formats as "0:03".
      assertEquals("0:03", text(R.id.time_total));
      elapse(1100);
      assertEquals("0:01", text(R.id.time_current));
      // Progress is in milliseconds, so after 1.1 s it is at least 1000.
      assertTrue(((SeekBar)screen.findViewById(R.id.seekbar)).getProgress() >= 1000);
   }

   @Test
   public void pauseBlinksTheTimeAndPlayResumes() {
      // Time elapses before the pause so the resumed position can be checked as at least 1000 ms.
      elapse(1100);
      click(R.id.pause);
      assertEquals(PlayerState.Paused, service.getState());
      assertTrue(shown(R.id.play));
      // While paused the current time blinks: it is hidden after 500 ms and shown again after
      // another 500 ms.
      elapse(500);
      assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
      elapse(500);
      assertTrue(shown(R.id.time_current));
      click(R.id.play);
      assertEquals(PlayerState.Playing, service.getState());
      // Resuming keeps both the index and the position. It does not restart the track.
      assertEquals(0, screen.playlist.getCurrentIndex());
      assertTrue(service.getPosition() >= 1000);
      assertTrue(shown(R.id.time_current));
   }

   @Test
   public void stopFromTheMenuResetsTheControls() {
      elapse(1100);
      // clickMenuItem calls the screen's options-menu handler, and settle delivers the resulting
      // stop to the service.
      shadowOf(screen).clickMenuItem(R.id.stop);
      host.settle();
      assertEquals(PlayerState.Stopped, service.getState());
      assertEquals("0:00", text(R.id.time_current));
      assertEquals(0, ((SeekBar)screen.findViewById(R.id.seekbar)).getProgress());
      assertTrue(shown(R.id.play));
      // Stopping also clears the title to an empty string.
      assertEquals("", text(R.id.track_title));
   }

   @Test
   public void nextAndPreviousMoveTheServiceOrOnlyTheCursor() {
      click(R.id.next);
      assertEquals("Evening remembrance", service.getNowPlayingText());
      click(R.id.prev);
      assertEquals("Morning remembrance", service.getNowPlayingText());
      // Once the service holds a playlist from another path, the screen's list is not the one
      // playing. Next then moves only the screen's cursor, to index 1, and the service keeps its
      // track.
      service.setPlaylist(new PlaylistBuilder(screen).withPath("elsewhere").build());
      click(R.id.next);
      assertEquals(1, screen.playlist.getCurrentIndex());
      assertEquals("Morning remembrance", service.getNowPlayingText());
   }

   @Test
   public void lettingGoOfTheSeekBarMovesThePosition() {
      SeekBar seekBar = (SeekBar)screen.findViewById(R.id.seekbar);
      // setProgress alone does not seek. The seek is sent on release, which the direct
      // onStopTrackingTouch call stands for here.
      seekBar.setProgress(2000);
      shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
      host.settle();
      assertTrue(service.getPosition() >= 2000);
      assertEquals("0:02", text(R.id.time_current));
   }

   @Test
   public void theEndOfATrackMovesOnByTheRepeatMode() {
      // TRACK_MILLIS + 100 runs one whole clip. In the starting repeat mode, the end of the first
      // track moves on to the second.
      elapse(Host.TRACK_MILLIS + 100);
      assertEquals("Evening remembrance", service.getNowPlayingText());
      // One click on the repeat indicator gives ONE_TRACK, as the shuffle test checks, so the same
      // track starts again and the state stays Playing.
      click(R.id.indicator_repeat_box);
      elapse(Host.TRACK_MILLIS + 100);
      assertEquals("Evening remembrance", service.getNowPlayingText());
      assertEquals(PlayerState.Playing, service.getState());
      // After the second click, the end of the last row (position 2) wraps to the first track.
      // After the third click, it stops playback instead.
      click(R.id.indicator_repeat_box);
      shadowOf(screen.getListView()).performItemClick(2);
      host.settle();
      elapse(Host.TRACK_MILLIS + 100);
      assertEquals("Morning remembrance", service.getNowPlayingText());
      click(R.id.indicator_repeat_box);
      shadowOf(screen.getListView()).performItemClick(2);
      host.settle();
      elapse(Host.TRACK_MILLIS + 100);
      assertEquals(PlayerState.Stopped, service.getState());
   }

   @Test
   public void shuffleAndRepeatFollowTheIndicatorsAndTheMenu() {
      // The shuffle indicator switches the mode on both the screen and the service, shows a toast
      // and swaps the icon. The icon is identified by the resource id its drawable was created
      // from.
      click(R.id.indicator_shuffle_box);
      assertEquals(PlaylistMode.SHUFFLE, screen.getPlaylistMode());
      assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
      assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
      ImageView shuffle = (ImageView)screen.findViewById(R.id.indicator_shuffle);
      assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
      click(R.id.indicator_repeat_box);
      assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
      assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
      // These menu items set the modes directly instead of cycling them, which replaces the
      // ONE_TRACK set by the indicator.
      shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
      shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
      assertEquals(RepeatMode.ALL_TRACKS, screen.getRepeatMode());
      assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
      assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
      // Inflating the options menu into a fresh MenuBuilder and preparing it checks that the
      // checked submenu items follow the current modes.
      MenuBuilder menu = new MenuBuilder(screen);
      screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
      screen.onPrepareOptionsMenu(menu);
      assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isChecked());
      assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_off).isChecked());
      ImageView repeat = (ImageView)screen.findViewById(R.id.indicator_repeat);
      assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
   }

   @Test
   public void contextMenuPlaysPausesStopsAndResetsProgress() {
      // The group id picks the action and the position picks the row. As asserted here, group 14
      // plays the row, 16 toggles between playing and paused, 18 resets the row's cached progress
      // and 17 stops.
      host.contextItem(screen, 14, 2);
      assertEquals("Remembrance before sleep", service.getNowPlayingText());
      host.contextItem(screen, 16, 1);
      assertEquals(PlayerState.Playing, service.getState());
      host.contextItem(screen, 16, 2);
      assertEquals(PlayerState.Paused, service.getState());
      AudioCacheService cache = host.service(AudioCacheService.class);
      // track_3.ogg is the file of the third row (position 2), so group 18 on that row clears the
      // 1500 ms stored for it.
      cache.setProgress("track_3.ogg", 1500);
      host.contextItem(screen, 18, 2);
      assertEquals(0, cache.getItem("track_3.ogg").getProgress());
      host.contextItem(screen, 17, 2);
      assertEquals(PlayerState.Stopped, service.getState());
   }

   @Test
   public void anErrorMessageShowsAsTheTitle() {
      // The broadcast carries the DEFAULT category, and its message extra replaces the track
      // title.
      screen.sendBroadcast(new Intent("com.solbevan.athkar.broadcast.ERROR")
            .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.solbevan.athkar.extra.ERROR_MESSAGE", "Cannot play"));
      host.settle();
      assertEquals("Cannot play", text(R.id.track_title));
   }
}

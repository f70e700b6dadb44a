/*
 * Checks the context-menu actions that set a track as ringtone, notification or alarm sound, the
 * refusals that show as toasts, and sharing. Storage is reported mounted before each screen opens,
 * and a receiver records the short names of SetRingtoneService's result broadcasts. The shadow
 * content resolver records each insert and captures the bytes written to a registered uri, so the
 * copy can be compared with the asset clip.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {
   private static final String PREFIX = "com.solbevan.athkar.SetRingtoneService.";
   private final List<String> received = new ArrayList<>();
   private Host host;
   private Audio55369 screen;

   @Before
   public void open() {
      // This is set before the screen opens, so that the actions are not refused for lack of
      // storage.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      host = new Host();
      screen = host.open();
      IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
      filter.addAction(PREFIX + "ERROR");
      host.app.registerReceiver(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction().substring(PREFIX.length()));
         }
      }, filter);
   }

   /**
    * PHONE_TYPE_NONE makes the device report no phone. The ringtone item then leaves the context
    * menu, and a ringtone request is refused.
    */
   private void noPhoneRadio() {
      shadowOf((TelephonyManager)host.app.getSystemService(Context.TELEPHONY_SERVICE))
            .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
   }

   @Test
   public void aTrackBecomesTheRingtoneNotificationAndAlarmSound() throws Exception {
      // The three arrays go together by index: group i + 1 sets types[i], inserts into folders[i]
      // and sets flags[i].
      int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
      String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
      String[] flags = {"is_ringtone", "is_notification", "is_alarm"};
      byte[] clip = host.app.getAssets().open("Audio55369/playlist_437587_437239_55369/track_2.ogg").readAllBytes();
      for(int i = 0; i < 3; i++) {
         // MediaStore is the device's: the host takes what the app writes through it.
         Uri sound = Uri.parse("content://media/external/audio/media/" + (i + 1));
         // The uri is registered before the action, so the app's copy lands in this stream.
         ByteArrayOutputStream written = new ByteArrayOutputStream();
         shadowOf(host.app.getContentResolver()).registerOutputStream(sound, written);
         host.contextItem(screen, i + 1, 1);
         // The default for each type must be the uri that the copy was written to.
         assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(host.app, types[i]));
         // Inserts from earlier rounds stay recorded, so get(i) picks the one from this round.
         ContentValues values = shadowOf(host.app.getContentResolver()).getInsertStatements().get(i).getContentValues();
         assertEquals(folders[i], values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
         assertEquals("track_2.ogg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
         assertTrue(values.getAsBoolean(flags[i]));
         // Row 1 is track_2.ogg, so the bytes written must equal that asset.
         assertArrayEquals(clip, written.toByteArray());
      }
      assertEquals(List.of("RINGTONE_SET", "RINGTONE_SET", "RINGTONE_SET"), received);
   }

   @Test
   public void aTrackThatCannotBeCopiedIsAnError() {
      // The appended row sits at position 3, and its file does not exist. The copy fails, so an
      // ERROR broadcast follows and no notification default is set.
      screen.playlist.add(new AudioItem("/no/such/file.ogg", AudioType.FILE, "Gone", "", "", "", "", ""));
      host.contextItem(screen, 2, 3);
      assertEquals(List.of("ERROR"), received);
      assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
   }

   @Test
   public void refusalsSayWhyAndTheMenuLeavesOutTheRingtoneWithoutARadio() {
      // With storage removed, the alarm action (group 3) is refused by a toast and sends no
      // broadcast.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
      host.contextItem(screen, 3, 0);
      assertEquals("Unable to set the alarm sound: external storage is not available", ShadowToast.getTextOfLatestToast());
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // A live stream is refused outright, before any copy.
      screen.playlist.add(new AudioItem("http://127.0.0.1:1/live", AudioType.LIVE_STREAM, "Live", "", "", "", "", ""));
      host.contextItem(screen, 2, 3);
      assertEquals("Unable to set a live stream as the notification sound", ShadowToast.getTextOfLatestToast());
      ContextMenu menu = new ContextMenuBuilder(screen);
      // With a phone present the context menu has five items, and after noPhoneRadio it has four.
      screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
      assertNotNull(menu.findItem(0).getTitle());
      assertEquals(5, menu.size());
      noPhoneRadio();
      host.contextItem(screen, 1, 0);
      assertEquals("This device has no phone: unable to set a ringtone", ShadowToast.getTextOfLatestToast());
      menu = new ContextMenuBuilder(screen);
      screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
      assertEquals(4, menu.size());
      // None of the refusals above sent a result broadcast.
      assertTrue(received.isEmpty());
   }

   @Test
   public void shareSendsWhatIsPlayingOrTheChosenRow() {
      // Sharing from the options menu describes the track that is playing.
      shadowOf(screen).clickMenuItem(R.id.share);
      Intent send = shadowOf(host.app).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("Listening to Morning remembrance", send.getStringExtra(Intent.EXTRA_TEXT));
      screen.playlist.add(new AudioItem("http://127.0.0.1:1/a.ogg", AudioType.REMOTE, "Talk", "Reciter", "Daily", "2001", "", ""));
      // Group 4 shares the chosen row. The text is the title, then the constructor's fifth, fourth
      // and sixth arguments in parentheses, then the uri.
      host.contextItem(screen, 4, 3);
      assertEquals("Listening to Talk (Daily, Reciter, 2001) http://127.0.0.1:1/a.ogg",
            shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
   }
}

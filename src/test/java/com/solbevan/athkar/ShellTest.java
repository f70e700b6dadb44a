/*
 * Checks the shell around the player screen: ActivityLauncher's paths for an intent, a named
 * screen and a runIntent target; the holding back of launches from a screen that is not in front;
 * the action-bar title and background; and the options menu's go-to-current-track and home items,
 * as well as back. Each test builds the screen with its own controller, so that lifecycle steps
 * can be driven.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
   private Host host;
   private ActivityController<Audio55369> controller;
   private Audio55369 screen;

   @Before
   public void open() {
      host = new Host();
      controller = Robolectric.buildActivity(Audio55369.class).setup();
      host.settle();
      screen = controller.get();
   }

   @Test
   public void launchingStartsTheIntentOrTheNamedScreenOrCallsRunIntent() {
      Intent view = new Intent(Intent.ACTION_VIEW);
      // A plain intent is started unchanged.
      ActivityLauncher.launchIntent(screen, view);
      assertEquals(view, shadowOf(host.app).getNextStartedActivity());
      // A name that resolves to an activity class starts it with FLAG_ACTIVITY_CLEAR_TOP set.
      ActivityLauncher.launchActivityByName(screen, "Audio55369", "player");
      Intent started = shadowOf(host.app).getNextStartedActivity();
      assertEquals(Audio55369.class.getName(), started.getComponent().getClassName());
      assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // RunIntentTarget is no activity, so both of its runIntent overloads run, adding 1 and 10
      // for a total of 11.
      ActivityLauncher.launchActivityByName(screen, "RunIntentTarget", "target");
      assertEquals(11, RunIntentTarget.runs);
      // An unknown name starts nothing and does not throw.
      ActivityLauncher.launchActivityByName(screen, "NoSuchScreen", "nothing");
      assertNull(shadowOf(host.app).getNextStartedActivity());
   }

   @Test
   public void aLaunchFromAScreenNotInFrontWaitsUntilItIsResumed() {
      // This screen is left paused, while the test's own screen is paused and resumed so that it
      // is in front.
      ActivityController<Audio55369> behind = Robolectric.buildActivity(Audio55369.class).setup().pause();
      controller.pause().resume();
      // A launch from the screen behind is held back.
      ActivityLauncher.launchIntent(behind.get(), new Intent("later"));
      assertNull(shadowOf(host.app).getNextStartedActivity());
      // Resuming that screen starts the held-back launch.
      behind.resume();
      assertEquals("later", shadowOf(host.app).getNextStartedActivity().getAction());
   }

   @Test
   public void theScreenShowsTheAppNameAndBackground() {
      assertEquals("Remembrance Audio", screen.getSupportActionBar().getTitle().toString());
      assertTrue(((ImageView)screen.findViewById(R.id.background_image)).getDrawable() instanceof BitmapDrawable);
      assertEquals(0x7f333333, ((ColorDrawable)screen.findViewById(R.id.background_frosting).getBackground()).getColor());
   }

   @Test
   public void goToCurrentTrackShowsItsRowOrSaysNoneOtherOptionsGoToTheAppAndBackFinishes() {
      // Rows 3 to 13 are added so that row 11 lies far from the top once the selection goes back
      // to 0.
      for(int i = 3; i < 14; i++) {
         screen.playlist.add(new AudioItem("track_1.ogg", AudioType.ASSET, "Row " + i, "", "", "", "", ""));
      }
      // Group 14 plays row 11.
      host.contextItem(screen, 14, 11);
      screen.getListView().setSelection(0);
      host.settle();
      shadowOf(screen).clickMenuItem(R.id.goto_current_track);
      host.settle();
      // Going to the current track scrolls row 11 into view and shows no toast.
      assertTrue(screen.getListView().getFirstVisiblePosition() <= 11 && screen.getListView().getLastVisiblePosition() >= 11);
      assertEquals(0, ShadowToast.shownToastCount());
      shadowOf(screen).clickMenuItem(R.id.stop);
      host.settle();
      // After stop no track is playing, so the same item shows a toast.
      shadowOf(screen).clickMenuItem(R.id.goto_current_track);
      assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
      assertFalse(screen.isFinishing());
      // Home finishes the screen, and back does the same on another screen.
      shadowOf(screen).clickMenuItem(android.R.id.home);
      assertTrue(screen.isFinishing());
      Audio55369 other = Robolectric.buildActivity(Audio55369.class).setup().get();
      other.onBackPressed();
      assertTrue(other.isFinishing());
   }
}

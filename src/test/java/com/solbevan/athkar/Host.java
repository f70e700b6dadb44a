package com.solbevan.athkar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric, and no more: one real instance of each of the app's
 * services, created from the manifest's classes; their binders handed to bindService; every intent
 * the app passes to startService delivered to that instance; a media-info provider for
 * MediaPlayer (each clip plays for TRACK_MILLIS); and AsyncTask work run in place.
 */
final class Host {
   static final int TRACK_MILLIS = 3000;
   final Application app = RuntimeEnvironment.getApplication();
   private final Map<Class<?>, Service> services = new HashMap<>();
   private int startId;

   Host() {
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      // The intents the screen binds with: START on start, PLAY on a play before the bind is done.
      // Robolectric also queues them as started; the services take START as a no-op.
      bind(new Intent("com.solbevan.athkar.audio.action.START", null, app, AudioService.class));
      bind(new Intent("com.solbevan.athkar.audio.action.PLAY", null, app, AudioService.class));
      bind(new Intent("com.solbevan.athkar.AudioCache.action.START", null, app, AudioCacheService.class));
   }

   /**
    * Opens the screen from the app's launcher intent and lets it settle.
    */
   Audio55369 open() {
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Audio55369 screen = Robolectric.buildActivity(Audio55369.class, launch).setup().get();
      settle();
      return screen;
   }

   /**
    * Picks the context-menu action of the given group on the row at position, then settles.
    */
   void contextItem(Audio55369 screen, int group, int position) {
      RoboMenuItem item = new RoboMenuItem(position);
      item.setGroupId(group);
      screen.onContextItemSelected(item);
      settle();
   }

   private void bind(Intent intent) {
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
            serviceFor(intent).onBind(intent));
   }

   @SuppressWarnings("unchecked")
   <T extends Service> T service(Class<T> type) {
      return (T)services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
   }

   private Service serviceFor(Intent intent) {
      try {
         return service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
      } catch (ClassNotFoundException e) {
         throw new AssertionError(e);
      }
   }

   /**
    * Runs the main looper and delivers started intents until neither has anything left.
    */
   void settle() {
      Intent intent;
      do {
         shadowOf(Looper.getMainLooper()).idle();
         intent = shadowOf(app).getNextStartedService();
         if(intent != null) {
            serviceFor(intent).onStartCommand(intent, 0, ++startId);
         }
      } while(intent != null);
   }

   /**
    * Settles until the condition holds, for work on threads of the app's own; false after 10 s.
    */
   boolean await(BooleanSupplier condition) throws InterruptedException {
      for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
         settle();
         if(condition.getAsBoolean()) {
            return true;
         }
      }
      return false;
   }
}

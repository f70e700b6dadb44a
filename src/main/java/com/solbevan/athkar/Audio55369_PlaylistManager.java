/*
 * Runs load, save and expand jobs for the playlist on a background task and reports each outcome
 * as a broadcast. onStartCommand records the job in the static status, captures the current
 * handover playlist and starts a PlaylistJob on the named file of the app's private storage. The
 * job parses, expands or serialises the playlist with PlaylistParser, then onPostExecute stores
 * the result status, publishes a loaded or expanded playlist back into the handover and stops the
 * service for that start id. Callers poll the status helpers, or listen for the broadcasts, before
 * reading getPlaylist.
 */
package com.solbevan.athkar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads, saves and expands Audio55369's playlist off the main thread, one job after the other, and
 * reports each result by broadcast. The playlist travels through the static handover, not the
 * intents.
 */
public class Audio55369_PlaylistManager extends Service {
   /**
    * Each intent action is this prefix plus LOAD, SAVE or EXPAND; the reply broadcasts and the
    * extras use the two prefixes below in the same way.
    */
   private static final String ACTION = "com.solbevan.athkar.Audio55369.PlaylistManager.action.";
   private static final String BROADCAST = "com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.";
   private static final String EXTRA = "com.solbevan.athkar.PlaylistManager.extra.";
   /**
    * Shared with callers: set before a SAVE or EXPAND so the job can capture it, and replaced by
    * the job's playlist after a LOAD or EXPAND.
    */
   private static Playlist handover;
   /**
    * Set to the running job when it starts and to that job's outcome when it ends, so it reads
    * LOADING, SAVING or EXPANDING only while a job is under way.
    */
   private static PlaylistStatus status = PlaylistStatus.IDLE;

   public static void setPlaylist(Playlist playlist) {
      handover = playlist;
   }

   public static Playlist getPlaylist() {
      return handover;
   }

   public static PlaylistStatus getStatus(Context context) {
      return status;
   }

   public static boolean isRunning(Context context) {
      // Unlike isBusy this also counts a save in progress.
      return status == PlaylistStatus.SAVING || isBusy(context);
   }

   /**
    * Loading or expanding: a save now would overlap them.
    */
   public static boolean isBusy(Context context) {
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   public static boolean isExpanding(Context context) {
      return status == PlaylistStatus.EXPANDING;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String action = intent.getAction();
      String filename = intent.getStringExtra(EXTRA + "FILENAME");
      // An unknown action returns before touching the status, so no job starts and the current
      // status stays as it was.
      if((ACTION + "LOAD").equals(action)) {
         status = PlaylistStatus.LOADING;
      } else if((ACTION + "SAVE").equals(action)) {
         status = PlaylistStatus.SAVING;
      } else if((ACTION + "EXPAND").equals(action)) {
         status = PlaylistStatus.EXPANDING;
      } else {
         return START_NOT_STICKY;
      }
      // The playlist is captured here, so a setPlaylist call made while the job runs does not
      // change what this job expands or writes.
      new PlaylistJob(this, intent, status, handover, startId).execute(getFileStreamPath(filename));
      return START_NOT_STICKY;
   }

   static byte[] readFile(File file) throws IOException {
      FileInputStream in = new FileInputStream(file);
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         // Reads 8192-byte chunks until read returns -1, so a file of any length, including an
         // empty one, comes back whole.
         for(int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            out.write(buffer, 0, count);
         }
         return out.toByteArray();
      } finally {
         // Closing in finally releases the file even when a read throws.
         in.close();
      }
   }

   static void writeFile(File file, byte[] data) throws IOException {
      // Opening without append replaces any earlier contents of the file.
      FileOutputStream out = new FileOutputStream(file);
      try {
         out.write(data);
      } finally {
         out.close();
      }
   }

   private static final class PlaylistJob extends AsyncTask<File, Void, PlaylistStatus> {
      private final Audio55369_PlaylistManager service;
      private final Intent intent;
      private final PlaylistStatus job;
      private final Resources resources;
      private final int startId;
      /**
       * Starts as the captured handover and, after a successful load, holds the parsed playlist
       * that onPostExecute publishes.
       */
      private Playlist playlist;

      PlaylistJob(Audio55369_PlaylistManager service, Intent intent, PlaylistStatus job, Playlist playlist, int startId) {
         this.service = service;
         this.intent = intent;
         this.job = job;
         this.resources = service.getResources();
         this.playlist = playlist;
         this.startId = startId;
      }

      @Override
      protected PlaylistStatus doInBackground(File... files) {
         File file = files[0];
         if(this.job == PlaylistStatus.LOADING) {
            // A max age of 0 takes the file however old it is.
            long maxAge = this.intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L);
            // Example: with a max age of 60000 ms and a file last changed 90000 ms ago, 90000 >
            // 60000 so the file is skipped as NOT_LOADED.
            if(!file.exists() || maxAge > 0 && System.currentTimeMillis() - file.lastModified() > maxAge) {
               return PlaylistStatus.NOT_LOADED;
            }
            try {
               this.playlist = new PlaylistParser().read(new String(readFile(file), "UTF-8"));
               return PlaylistStatus.LOADED;
            } catch (IOException | JSONException e) {
               return PlaylistStatus.ERROR_LOADING;
            }
         }
         if(this.job == PlaylistStatus.EXPANDING) {
            // Expansion adds items to the captured playlist itself, so a missing playlist cannot
            // be expanded.
            if(this.playlist == null || !expand()) {
               return PlaylistStatus.ERROR_EXPANDING;
            }
            if(!this.intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
               return PlaylistStatus.EXPANDED;
            }
         }
         // A SAVE job reaches this point directly; an EXPAND job reaches it only when asked to
         // save afterwards.
         try {
            writeFile(file, new PlaylistParser().write(this.playlist).getBytes("UTF-8"));
            return this.job == PlaylistStatus.EXPANDING ? PlaylistStatus.EXPANDED : PlaylistStatus.SAVED;
         } catch (IOException | JSONException | RuntimeException e) {
            // Once expansion has succeeded the result stays EXPANDED whether the write works or
            // not, so the expanded playlist is still handed over.
            return this.job == PlaylistStatus.EXPANDING ? PlaylistStatus.EXPANDED : PlaylistStatus.ERROR_SAVING;
         }
      }

      /**
       * Adds one item per entry of the files array; the other arrays give its title, description
       * and type (ASSET where they are shorter). False on an id that names no array, or a type that
       * is not an AudioType.
       */
      private boolean expand() {
         try {
            // A missing extra gives resource id 0, which names no array, so getStringArray throws
            // and expand reports false.
            String[] files = this.resources.getStringArray(this.intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
            String[] titles = this.resources.getStringArray(this.intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
            String[] descriptions = this.resources.getStringArray(this.intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
            String[] types = this.resources.getStringArray(this.intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
            for(int i = 0; i < files.length; i++) {
               // Example: with three files and two titles, the third item takes its file name as
               // its title, and with no types at all every item is an ASSET.
               AudioType type = i < types.length ? AudioType.valueOf(types[i]) : AudioType.ASSET;
               this.playlist.add(new AudioItem(files[i], type, i < titles.length ? titles[i] : files[i], "", "", "", "",
                     i < descriptions.length ? descriptions[i] : ""));
            }
            return true;
         } catch (Resources.NotFoundException | IllegalArgumentException e) {
            return false;
         }
      }

      @Override
      protected void onPostExecute(PlaylistStatus result) {
         // Runs on the main thread; the status is updated before the broadcast goes out, so a
         // receiver that calls getStatus sees this result.
         status = result;
         String action;
         switch(result) {
            case LOADED:
               handover = this.playlist;
               action = "PLAYLIST_LOADED";
               break;
            case NOT_LOADED:
            case ERROR_LOADING:
               // A file that cannot be read counts as no saved playlist, so the screen expands anew.
               action = "PLAYLIST_NOT_LOADED";
               break;
            case EXPANDED:
               handover = this.playlist;
               action = "PLAYLIST_EXPANDED";
               break;
            case SAVED:
               action = "PLAYLIST_SAVED";
               break;
            // ERROR_EXPANDING and ERROR_SAVING both end up here.
            default:
               action = "ERROR";
               break;
         }
         Intent broadcast = new Intent(BROADCAST + action);
         broadcast.addCategory(Intent.CATEGORY_DEFAULT);
         broadcast.putExtra(EXTRA + "STATUS", result.name());
         this.service.sendBroadcast(broadcast);
         // stopSelf with the start id stops the service only if no later start has arrived, so a
         // job queued after this one keeps it alive.
         this.service.stopSelf(this.startId);
      }
   }
}

/*
 * Robolectric tests of the download cache, driven through the audio screen. A local HttpServer on
 * a system-chosen port serves a two-chunk clip, a slow four-chunk clip held back by a latch, an
 * HTML page and a 404. A remote playlist of those four URLs becomes the screen's playlist. Each
 * test sends a context menu item for one position through Host and waits until AudioCacheService
 * reports a status. Meanwhile a registered receiver records the suffix of every cache broadcast,
 * and each handler records the request's Accept header. The tests then check the broadcast order,
 * the file on disk and the cache state.
 */
package com.solbevan.athkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
   private static final String PREFIX = "com.solbevan.athkar.AudioCache.broadcast.";
   /**
    * Action suffixes after PREFIX, in the order they arrive.
    */
   private final List<String> received = new ArrayList<>();
   /**
    * One entry per HTTP request served, so its size counts the requests.
    */
   private final List<String> acceptHeaders = new ArrayList<>();
   /**
    * Holds the slow handler after each chunk until it is counted down, or for up to 10 seconds.
    */
   private final CountDownLatch release = new CountDownLatch(1);
   private HttpServer server;
   private Host host;
   private Audio55369 screen;
   private AudioCacheService cache;

   private void serve(String path, int code, String type, int chunks) {
      server.createContext(path, (HttpExchange exchange) -> {
         acceptHeaders.add(exchange.getRequestHeaders().getFirst("Accept"));
         exchange.getResponseHeaders().add("Content-Type", type);
         // A length of 0 tells HttpServer to use chunked transfer, so the body is streamed chunk
         // by chunk.
         exchange.sendResponseHeaders(code, 0);
         try(OutputStream out = exchange.getResponseBody()) {
            for(int i = 0; i < chunks; i++) {
               // Each chunk is 16384 zero bytes, so two chunks make the 32768-byte file checked
               // below.
               out.write(new byte[16384]);
               out.flush();
               // Only the slow path waits, which keeps its download running long enough to be
               // cancelled.
               if(path.startsWith("/slow")) {
                  release.await(10, TimeUnit.SECONDS);
               }
            }
         } catch (InterruptedException | IOException e) {
         }
      });
   }

   @Before
   public void setUp() throws IOException {
      // Port 0 lets the system pick a free port, which uri() reads back.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      serve("/clip.ogg", 200, "audio/ogg", 2);
      serve("/slow.ogg", 200, "audio/ogg", 4);
      serve("/page", 200, "text/html; charset=utf-8", 1);
      serve("/missing.ogg", 404, "text/plain", 0);
      server.start();
      host = new Host();
      screen = host.open();
      cache = host.service(AudioCacheService.class);
      IntentFilter filter = new IntentFilter();
      for(String action : new String[]{"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"}) {
         filter.addAction(PREFIX + action);
      }
      host.app.registerReceiver(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction().substring(PREFIX.length()));
         }
      }, filter);
      // No asset context is given, so the playlist starts empty and holds only the four items
      // added below.
      Playlist remote = new PlaylistBuilder(screen).withPath("remote").build();
      for(String path : new String[]{"/clip.ogg", "/slow.ogg", "/page", "/missing.ogg"}) {
         // The title holds the path, which downloadEnds uses to rebuild the item's URI.
         remote.add(new AudioItem(uri(path), AudioType.REMOTE, path, "", "", "", "", ""));
      }
      screen.playlist = remote;
   }

   @After
   public void tearDown() {
      // Releases a slow handler that is still waiting, so the server can stop.
      release.countDown();
      server.stop(0);
   }

   private String uri(String path) {
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
   }

   /**
    * Sends context menu item 12 for the position and waits until the cache reports the given
    * status for that item's URI; positions 0 to 3 are clip, slow, page and missing.
    */
   private boolean downloadEnds(int position, CacheStatus status) throws InterruptedException {
      host.contextItem(screen, 12, position);
      return host.await(() -> cache.getStatus(uri(screen.playlist.getItem(position).getTitle())) == status);
   }

   @Test
   public void theScreenBindsTheCacheWhichIsSavedWhenDestroyedAndLoadedByName() {
      assertEquals(cache, screen.audioCacheService);
      assertEquals("Audio55369_cache.dat", cache.cacheFileName);
      // Progress 5 is set on an address that is never fetched, only to check that it survives a
      // save and reload.
      cache.setProgress("http://example.invalid/a.ogg", 5);
      cache.onDestroy();
      host.settle();
      assertTrue(host.app.getFileStreamPath("Audio55369_cache.dat").exists());
      // A fresh service loads the file by name, which shows that the value came from disk and not
      // from the first service.
      AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
      next.onStartCommand(new Intent("com.solbevan.athkar.AudioCache.action.LOAD_CACHE")
            .putExtra("com.solbevan.athkar.extra.FILENAME", "Audio55369_cache.dat"), 0, 1);
      host.settle();
      assertEquals(5, next.getItem("http://example.invalid/a.ogg").getProgress());
   }

   @Test
   public void aRemoteTrackDownloadsIntoTheCacheOnce() throws Exception {
      assertTrue(downloadEnds(0, CacheStatus.DOWNLOADED));
      assertEquals(List.of("DOWNLOADING", "DOWNLOADED"), received);
      assertEquals(List.of("audio/*"), acceptHeaders);
      File file = new File(cache.getPath(uri("/clip.ogg")));
      assertEquals(32768, file.length());
      assertTrue(cache.isCached(uri("/clip.ogg")));
      assertTrue(screen.isFileCached(uri("/clip.ogg")));
      // Item 11 on a track that is already downloaded gets ALREADY_IN_CACHE and makes no new
      // request, as the header count still at 1 shows.
      host.contextItem(screen, 11, 0);
      assertEquals("ALREADY_IN_CACHE", received.get(2));
      assertEquals(CacheStatus.READY, cache.getStatus(uri("/clip.ogg")));
      assertEquals(1, acceptHeaders.size());
   }

   @Test
   public void anHtmlAnswerOrAnHttpErrorEndsInError() throws Exception {
      // Position 2 is the text/html page and position 3 the 404; each ends in ERROR, and no file
      // is kept.
      assertTrue(downloadEnds(2, CacheStatus.ERROR));
      assertTrue(downloadEnds(3, CacheStatus.ERROR));
      assertEquals(List.of("ERROR", "ERROR"), received);
      assertFalse(cache.isCached(uri("/page")));
      assertFalse(new File(cache.getPath(uri("/page"))).exists());
   }

   @Test
   public void cancelStopsARunningDownload() throws Exception {
      // The slow download stays DOWNLOADING while its handler waits on the latch.
      assertTrue(downloadEnds(1, CacheStatus.DOWNLOADING));
      host.contextItem(screen, 13, 1);
      // Freeing the handler after item 13 was sent lets the transfer move on, so the service can
      // settle on CANCELLED.
      release.countDown();
      assertTrue(host.await(() -> cache.getStatus(uri("/slow.ogg")) == CacheStatus.CANCELLED));
      assertFalse(new File(cache.getPath(uri("/slow.ogg"))).exists());
   }

   @Test
   public void deleteRemovesTheCachedFile() throws Exception {
      assertTrue(downloadEnds(0, CacheStatus.DOWNLOADED));
      String path = cache.getPath(uri("/clip.ogg"));
      // Item 19 on position 0 deletes its cached copy.
      host.contextItem(screen, 19, 0);
      assertFalse(new File(path).exists());
      assertFalse(cache.isCached(uri("/clip.ogg")));
      assertEquals("DELETED", received.get(received.size() - 1));
   }
}

package com.solbevan.athkar;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a SHOUTcast server, which can't be had here: it listens on loopback at the port its
 * caller gives (0 for any free one) and serves only the status page /7.html, built from the values
 * it is started with. Other paths answer 404.
 */
public final class ShoutcastServer {
   private final HttpServer server;

   public ShoutcastServer(int port, int currentListeners, int serverStatus, int peakListeners, int maxListeners,
         int uniqueListeners, int bitrate, String currentSong) throws IOException {
      byte[] page = ("<html><body>" + currentListeners + "," + serverStatus + "," + peakListeners + ","
            + maxListeners + "," + uniqueListeners + "," + bitrate + "," + currentSong + "</body></html>")
            .getBytes(StandardCharsets.ISO_8859_1);
      this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      this.server.createContext("/", exchange -> {
         boolean status = "/7.html".equals(exchange.getRequestURI().getPath());
         exchange.getResponseHeaders().add("Content-Type", "text/html");
         exchange.sendResponseHeaders(status ? 200 : 404, status ? page.length : -1);
         try(OutputStream out = exchange.getResponseBody()) {
            if(status) {
               out.write(page);
            }
         }
      });
      this.server.start();
   }

   public int getPort() {
      return this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }
}

package com.solbevan.athkar;

/**
 * A SHOUTcast server's status line: current listeners, server status, peak, max and unique
 * listeners, bitrate and the current song. The empty value stands for a status that could not be
 * read.
 */
public final class StreamStatus {
   private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");
   private final int currentListeners;
   private final int serverStatus;
   private final int peakListeners;
   private final int maxListeners;
   private final int uniqueListeners;
   private final int bitrate;
   private final String currentSong;

   StreamStatus(int currentListeners, int serverStatus, int peakListeners, int maxListeners, int uniqueListeners,
         int bitrate, String currentSong) {
      this.currentListeners = currentListeners;
      this.serverStatus = serverStatus;
      this.peakListeners = peakListeners;
      this.maxListeners = maxListeners;
      this.uniqueListeners = uniqueListeners;
      this.bitrate = bitrate;
      this.currentSong = currentSong;
   }

   public static StreamStatus empty() {
      return EMPTY;
   }

   /**
    * Parses "CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE";
    * the song title may hold commas. Returns the empty value for a line that is not such a one.
    */
   static StreamStatus parse(String line) {
      String[] fields = line.split(",", 7);
      if(fields.length < 7) {
         return EMPTY;
      }
      try {
         return new StreamStatus(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
               Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
               Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
      } catch (NumberFormatException e) {
         return EMPTY;
      }
   }

   public final int getCurrentListeners() {
      return this.currentListeners;
   }

   public final int getServerStatus() {
      return this.serverStatus;
   }

   public final int getPeakListeners() {
      return this.peakListeners;
   }

   public final int getMaxListeners() {
      return this.maxListeners;
   }

   public final int getUniqueListeners() {
      return this.uniqueListeners;
   }

   public final int getBitrate() {
      return this.bitrate;
   }

   public final String getCurrentSong() {
      return this.currentSong;
   }
}

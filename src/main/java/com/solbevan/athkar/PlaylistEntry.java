/*
 * One playlist group owned by a PlaylistParser; name, artist, album and genre start as empty
 * strings and items as an empty list.
 */
package com.solbevan.athkar;

import java.util.ArrayList;
import java.util.List;

final class PlaylistEntry {
   final PlaylistParser owner;
   String name;
   String artist;
   String album;
   String genre;
   List items;

   private PlaylistEntry(PlaylistParser owner) {
      this.owner = owner;
      this.name = "";
      this.artist = "";
      this.album = "";
      this.genre = "";
      this.items = new ArrayList();
   }

   PlaylistEntry(PlaylistParser owner, byte tag) {
      this(owner);
   }
}

/*
 * Converts a Playlist to and from JSON text. write turns each AudioItem into an object of eight
 * string fields under "items", and read rebuilds those items in their order and wraps them in a
 * new Playlist. Both directions collect the name and items in a PlaylistEntry before producing
 * their result.
 */
package com.solbevan.athkar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the playlist file of Audio55369_PlaylistManager: a JSON object with the
 * playlist's name (its folder), owner class, artist, album, genre and items.
 */
final class PlaylistParser {
   /**
    * Keys are in the same order as the values array built in write and as AudioItem's constructor
    * arguments, so index i pairs a key with its value.
    */
   private static final String[] ITEM_FIELDS = {"uri", "type", "title", "artist", "album", "year", "genre", "description"};

   final String write(Playlist playlist) throws JSONException {
      PlaylistEntry entry = new PlaylistEntry(this, (byte)0);
      entry.name = playlist.getFolder();
      for(int i = 0; i < playlist.size(); i++) {
         entry.items.add(playlist.getItem(i));
      }
      JSONArray items = new JSONArray();
      for(Object element : entry.items) {
         AudioItem item = (AudioItem)element;
         // The type is stored by its enum name, which read turns back with AudioType.valueOf.
         String[] values = {item.getUri(), item.getType().name(), item.getTitle(), item.getArtist(),
               item.getAlbum(), item.getYear(), item.getGenre(), item.getDescription()};
         JSONObject object = new JSONObject();
         for(int i = 0; i < ITEM_FIELDS.length; i++) {
            object.put(ITEM_FIELDS[i], values[i]);
         }
         items.put(object);
      }
      // The owner is taken straight from the playlist rather than through the entry.
      return new JSONObject().put("name", entry.name).put("owner", playlist.getOwnerClass())
            .put("artist", entry.artist).put("album", entry.album).put("genre", entry.genre)
            .put("items", items).toString();
   }

   /**
    * Throws JSONException on text that is not such an object, or an item without a URI or with an
    * unknown type.
    */
   final Playlist read(String text) throws JSONException {
      JSONObject object = new JSONObject(text);
      PlaylistEntry entry = new PlaylistEntry(this, (byte)0);
      entry.name = object.getString("name");
      entry.artist = object.optString("artist");
      entry.album = object.optString("album");
      entry.genre = object.optString("genre");
      JSONArray items = object.getJSONArray("items");
      for(int i = 0; i < items.length(); i++) {
         JSONObject item = items.getJSONObject(i);
         AudioType type;
         try {
            // The IllegalArgumentException from valueOf is rethrown as JSONException, so callers
            // deal with one exception type.
            type = AudioType.valueOf(item.getString("type"));
         } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown track type: " + item.getString("type"));
         }
         // uri is required, because getString throws when it is missing; the other fields use
         // optString, which gives an empty string for a missing key.
         entry.items.add(new AudioItem(item.getString("uri"), type, item.optString("title"),
               item.optString("artist"), item.optString("album"), item.optString("year"),
               item.optString("genre"), item.optString("description")));
      }
      // Modes are not stored in the file, so every playlist read here starts sequential with
      // repeat off until a caller sets them.
      Playlist playlist = new Playlist(entry.name, object.optString("owner"), PlaylistSource.AUTOMATIC,
            PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
      for(Object item : entry.items) {
         playlist.add((AudioItem)item);
      }
      return playlist;
   }
}

package com.solbevan.athkar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, in list order, with the cursor (-1 for none), the play order used in
 * shuffle mode, and the player state last seen for it. Two playlists are the same playlist when
 * they have the same folder and the same owner class, even when they are different objects.
 */
public final class Playlist {
   private final List<AudioItem> items = new ArrayList<AudioItem>();
   private final String folder;
   private final String ownerClass;
   private final PlaylistSource source;
   private PlaylistMode playlistMode;
   private RepeatMode repeatMode;
   private int currentIndex = -1;
   private int[] order = new int[0];
   private PlayerState state = PlayerState.Stopped;

   Playlist(String folder, String ownerClass, PlaylistSource source, PlaylistMode playlistMode,
         RepeatMode repeatMode) {
      this.folder = folder;
      this.ownerClass = ownerClass;
      this.source = source;
      this.playlistMode = playlistMode;
      this.repeatMode = repeatMode;
   }

   /**
    * True when the app declares its track list in the Audio55369_track_* arrays.
    */
   public static boolean isExpandable(Context context) {
      return context.getResources().getStringArray(R.array.Audio55369_track_files).length > 0;
   }

   final void add(AudioItem item) {
      this.items.add(item);
      this.order = sequentialOrder();
      if(this.playlistMode == PlaylistMode.SHUFFLE) {
         shuffle();
      }
   }

   public final int size() {
      return this.items.size();
   }

   public final String getFolder() {
      return this.folder;
   }

   final String getOwnerClass() {
      return this.ownerClass;
   }

   public final boolean isValidIndex(int index) {
      return index >= 0 && index < this.items.size();
   }

   public final AudioItem getItem(int index) {
      return isValidIndex(index) ? this.items.get(index) : null;
   }

   /**
    * The key the cache stores the item's progress under: its URI.
    */
   public final String getItemKey(int index) {
      AudioItem item = getItem(index);
      return item != null ? item.getUri() : null;
   }

   public final int getCurrentIndex() {
      return this.currentIndex;
   }

   public final void setCurrentIndex(int index) {
      this.currentIndex = isValidIndex(index) ? index : -1;
   }

   public final boolean isCurrentIndex(int index) {
      return index != -1 && index == this.currentIndex;
   }

   public final AudioItem getCurrentItem() {
      return getItem(this.currentIndex);
   }

   public final PlaylistMode getPlaylistMode() {
      return this.playlistMode;
   }

   public final void setPlaylistMode(PlaylistMode mode) {
      this.playlistMode = mode;
      if(mode != PlaylistMode.SHUFFLE) {
         this.order = sequentialOrder();
      }
   }

   public final RepeatMode getRepeatMode() {
      return this.repeatMode;
   }

   public final void setRepeatMode(RepeatMode mode) {
      this.repeatMode = mode;
   }

   public final PlayerState getState() {
      return this.state;
   }

   public final void setState(PlayerState state) {
      this.state = state;
   }

   /**
    * Draws a new random play order.
    */
   public final void shuffle() {
      List<Integer> indexes = new ArrayList<Integer>();
      for(int i = 0; i < this.items.size(); i++) {
         indexes.add(i);
      }
      Collections.shuffle(indexes);
      for(int i = 0; i < this.order.length; i++) {
         this.order[i] = indexes.get(i);
      }
   }

   public final boolean hasSameOrder(Playlist other) {
      return other != null && Arrays.equals(this.order, other.order);
   }

   public final boolean isSameAs(Playlist other) {
      return other != null && equal(this.folder, other.folder) && equal(this.ownerClass, other.ownerClass);
   }

   public final boolean isSameObject(Object other) {
      return this == other;
   }

   /**
    * The index of this very object, or -1.
    */
   public final int indexOf(AudioItem item) {
      for(int i = 0; i < this.items.size(); i++) {
         if(this.items.get(i) == item) {
            return i;
         }
      }
      return -1;
   }

   public final int indexOfUri(String uri) {
      for(int i = 0; i < this.items.size(); i++) {
         if(equal(this.items.get(i).getUri(), uri)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Moves the cursor to the next track of the play order. At the end of a track, ONE_TRACK stays
    * on it and the last track wraps to the first only with ALL_TRACKS; a manual move always wraps.
    * Returns false when the cursor did not land on a track.
    */
   public final boolean moveNext(AdvanceReason reason) {
      if(this.items.isEmpty()) {
         return false;
      }
      if(reason != AdvanceReason.MANUAL && this.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(this.currentIndex)) {
         return true;
      }
      int position = positionOf(this.currentIndex) + 1;
      if(position >= this.order.length) {
         if(reason != AdvanceReason.MANUAL && this.repeatMode != RepeatMode.ALL_TRACKS) {
            return false;
         }
         position = 0;
      }
      this.currentIndex = this.order[position];
      return true;
   }

   /**
    * Moves the cursor to the previous track of the play order, wrapping from the first to the last.
    */
   public final boolean movePrevious() {
      if(this.items.isEmpty()) {
         return false;
      }
      int position = positionOf(this.currentIndex) - 1;
      if(position < 0) {
         position = this.order.length - 1;
      }
      this.currentIndex = this.order[position];
      return true;
   }

   private int positionOf(int index) {
      for(int i = 0; i < this.order.length; i++) {
         if(this.order[i] == index) {
            return i;
         }
      }
      return -1;
   }

   private int[] sequentialOrder() {
      int[] sequence = new int[this.items.size()];
      for(int i = 0; i < sequence.length; i++) {
         sequence[i] = i;
      }
      return sequence;
   }

   private static boolean equal(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }
}

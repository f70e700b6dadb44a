/*
 * Adapts a Playlist to a list view, one row per track, built from the platform's two-line list
 * layout. The playlist can be swapped at any time, and a null playlist gives an empty list. Rows
 * are rebuilt whenever notifyDataSetChanged runs, so the marker follows the playlist's current
 * index.
 */
package com.solbevan.athkar;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row a track: its title over its description, the current track in bold with a marker.
 */
public final class PlaylistAdapter extends BaseAdapter {
   private final Activity activity;
   private Playlist playlist;

   public PlaylistAdapter(Activity activity, Playlist playlist) {
      this.activity = activity;
      this.playlist = playlist;
   }

   public final void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
      notifyDataSetChanged();
   }

   @Override
   public final int getCount() {
      return this.playlist != null ? this.playlist.size() : 0;
   }

   @Override
   public final Object getItem(int position) {
      return this.playlist != null ? this.playlist.getItem(position) : null;
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      // Recycled rows are reused; every field is set again below, so no text or style carries over
      // from another track.
      if(row == null) {
         row = this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
      }
      AudioItem item = (AudioItem)getItem(position);
      // getView runs only for counted positions, so playlist is non-null here.
      boolean current = this.playlist.isCurrentIndex(position);
      TextView title = (TextView)row.findViewById(android.R.id.text1);
      // The current row gets a play-triangle prefix and a bold title; every other row is reset to
      // normal.
      title.setText(current ? "\u25B6 " + item.getTitle() : item.getTitle());
      title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
      ((TextView)row.findViewById(android.R.id.text2)).setText(item.getDescription());
      return row;
   }
}

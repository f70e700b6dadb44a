/*
 * Reacts to the playlist manager's broadcasts on the audio screen. A loaded or expanded playlist,
 * fetched from Audio55369_PlaylistManager's static getter, replaces the activity's playlist, takes
 * the activity's stored repeat and shuffle modes, and is pushed to the list view, the mode
 * indicators and, when the test allows, the bound audio service. A failed load starts an expansion
 * instead, and an ERROR broadcast whose status is ERROR_EXPANDING hides the progress spinner. The
 * receiver keeps no state of its own and works only through the activity it was built with.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager has loaded or expanded, and hides the spinner on an expansion
 * error.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist and audioService fields this receiver reads and replaces; it is
     * fixed at construction.
     */
    final Audio55369 activity;
    
    public PlaylistManagerReceiver(Audio55369 audioActivity)
    {
        super();
        activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each test below is written as constant.equals(action), so a null action matches none of
        // them and nothing happens.
        String action = intent.getAction();
        if ("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            // Computed before activity.playlist is replaced. The service is updated only if it has
            // no playlist or holds the old one.
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // The stored modes override whatever modes the loaded playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            // Null when the manager holds no playlist; the activity then keeps its current
            // playlist and its views stay as they were.
            Playlist currentPlaylist = Audio55369_PlaylistManager.getPlaylist();
            if (currentPlaylist != null){
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateModeIndicators();
                // Only the loaded branch writes the playlist back; the expanded branch below skips
                // this step.
                activity.savePlaylist();
                // Uses the flag taken before the swap, because calling isSameAs now would compare
                // the service's playlist with the new one.
                if (updateService){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshState();
                }
                activity.refreshSeekBar();
                // A paused track restarts the time blink after the reload.
                if ((activity.audioService != null) && activity.isPlayingHere()
                        && (activity.audioService.getState() == PlayerState.Paused)){
                    activity.startTimeBlink();
                }
            }
        }else{
            if ("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
                // No saved playlist could be loaded, so the playlist is built from resources.
                activity.expandPlaylist();
            }else{
                if ("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
                    // Same test as in the loaded branch, again taken before activity.playlist
                    // changes.
                    boolean updateService = activity.audioService != null
                            && (activity.audioService.getPlaylist() == null
                                    || activity.audioService.getPlaylist().isSameAs(activity.playlist));
                    RepeatMode repeatMode = activity.getRepeatMode();
                    PlaylistMode shuffleMode = activity.getPlaylistMode();
                    Playlist expandedPlaylist = Audio55369_PlaylistManager.getPlaylist();
                    if (expandedPlaylist != null){
                        activity.playlist = expandedPlaylist;
                        activity.playlist.setRepeatMode(repeatMode);
                        activity.playlist.setPlaylistMode(shuffleMode);
                        activity.syncServicePlaylist(activity.playlist);
                        activity.updatePlaylistView(activity.getListView());
                        activity.updateModeIndicators();
                        if (updateService){
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refreshState();
                        }
                    }
                    // The spinner is hidden even when no playlist came back.
                    activity.hideProgress();
                }else{
                    // Only ERROR gets past this test, so SAVED and any unknown action end here
                    // with no effect.
                    if (!"com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                            && "com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.ERROR".equals(action)){
                        String errorString = intent.getStringExtra("com.solbevan.athkar.PlaylistManager.extra.STATUS");
                        if (errorString != null){
                            // valueOf throws on a status name that is not a PlaylistStatus
                            // constant.
                            PlaylistStatus error = PlaylistStatus.valueOf(errorString);
                            // Only ERROR_EXPANDING acts; ERROR_LOADING, ERROR_SAVING and the other
                            // statuses are ignored here.
                            switch (error){
                                case ERROR_EXPANDING:
                                    activity.hideProgress();
                                    break;
                                    
                                default:
                                    break;
                                    
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Turns the playback service's broadcasts into updates of the audio screen it was built with.
 * State changes set the play buttons, seek bar, time blink and title; position changes move the
 * seek bar and current time; now-playing text and error messages replace the title. Every
 * broadcast is ignored unless the service holds the screen's playlist, as isPlayingHere reports.
 * The screen registers it in onStart and unregisters it in onStop.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
    final Audio55369 activity;
    
    public AudioServiceReceiver(Audio55369 audioActivity)
    {
        super();
        activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (activity.isPlayingHere()){
            if ("com.solbevan.athkar.broadcast.STATE_CHANGED".equals(action)){
                String state = intent.getStringExtra("com.solbevan.athkar.extra.STATE");
                int playerType = intent.getIntExtra("com.solbevan.athkar.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant; valueOf throws otherwise,
                // including when the extra is missing.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState){
                    // Preparing shows the pause button and a zeroed bar and time, with the blink
                    // stopped.
                    case Preparing:
                        if (activity.audioService != null){
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null){
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                        
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopTimeBlink();
                        // On stop the title is blanked unless it already shows the no_track
                        // placeholder.
                        if (activity.statusText != null){
                            if (!activity.statusText.equals(activity
                                    .getString(R.string.no_track))){
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                        
                    case Paused:
                        activity.updatePlayButtons(false);
                        // Paused shows the play button and starts the time blink.
                        activity.startTimeBlink();
                        break;
                        
                    case Playing:
                        // Playing reloads the seek bar from the service, which also schedules the
                        // periodic update.
                        activity.refreshSeekBar();
                        activity.updatePlayButtons(true);
                        activity.stopTimeBlink();
                        break;
                        
                    default:
                        break;
                        
                }
                // The list is redrawn after every state change, including unknown ones.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }else{
                if ("com.solbevan.athkar.broadcast.POSITION_CHANGED".equals(action)){
                    if (activity.seekBar != null){
                        int seekPosition = intent.getIntExtra(
                                "com.solbevan.athkar.extra.SEEK_POSITION", 0);
                        // The seek position is in the same units as the service's getPosition,
                        // which refreshSeekBar also puts on the bar.
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                }else{
                    if ("com.solbevan.athkar.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                        String text = intent.getStringExtra("com.solbevan.athkar.extra.NOW_PLAYING_TEXT");
                        // Empty or missing text becomes the no_track placeholder. Non-empty text
                        // is blanked while the service is stopped and the title is not the
                        // placeholder, so a stopped screen keeps an empty title.
                        if ((text != null) && (text.length() != 0)){
                            if ((activity.audioService != null)
                                    && (activity.audioService.getState() == PlayerState.Stopped)
                                    && (activity.statusText != null)
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))){
                                text = "";
                            }
                        }else{
                            text = activity.getString(R.string.no_track);
                        }
                        activity.setTrackTitle(text);
                    }else{
                        // TRACK_CHANGED is received but changes nothing here.
                        if ("com.solbevan.athkar.broadcast.TRACK_CHANGED".equals(action)){
                        }else{
                            if ("com.solbevan.athkar.broadcast.ERROR".equals(action)){
                                String message = intent
                                        .getStringExtra("com.solbevan.athkar.extra.ERROR_MESSAGE");
                                // Only a non-null error message replaces the title.
                                if (message != null){
                                    activity.setTrackTitle(message);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

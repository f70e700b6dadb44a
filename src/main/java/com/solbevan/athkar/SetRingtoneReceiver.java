/*
 * Receives the ringtone service's broadcasts for the audio screen; onReceive reads the action and
 * compares it with the ringtone-set and error actions, but changes no state either way.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio55369 activity;
    
    public SetRingtoneReceiver(Audio55369 audioActivity)
    {
        super();
        activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.solbevan.athkar.SetRingtoneService.RINGTONE_SET".equals(action)){
            "com.solbevan.athkar.SetRingtoneService.ERROR".equals(action);
        }
    }
}

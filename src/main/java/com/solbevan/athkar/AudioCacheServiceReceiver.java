/*
 * Broadcast receiver holding a reference to the audio screen; its onReceive does nothing with the
 * intent.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio55369 activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

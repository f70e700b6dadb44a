/*
 * Finishes the save half of a save-then-load switch between cache files. A saver outcome counts
 * only when its filename matches the service's savingFile. Whether the save succeeded, was
 * cancelled or failed, the service rebroadcasts the outcome and clears its saving state, and then
 * loads any pending autoplayFile. A failed save therefore still lets the requested switch go
 * ahead.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	
	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if( "com.solbevan.athkar.AudioCacheSaver.broadcast.SAVED".equals( action))
		{
			String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
			if( filename != null && filename.equals(service.savingFile))
			{
				service.broadcastSaved( filename);
				service.saving = false;
				// savingFile has to be cleared because saveCache skips a name equal to savingFile,
				// so leaving it set would block later saves of this file.
				service.savingFile = "";
				
				if( service.autoplayFile != null && service.autoplayFile.length() > 0)
				{
					// requestPlayback stored autoplayFile before starting this save, and loading
					// it here completes the switch. loadCache clears a matching autoplayFile
					// itself, so the reset below only matters when loadCache returned early.
					service.loadCache(service.autoplayFile);
					service.autoplayFile = "";
				}
			}
		}
		else if( "com.solbevan.athkar.AudioCacheSaver.broadcast.CANCELLED".equals( action))
		{
			String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
			if( filename != null && filename.equals(service.savingFile))
			{
				service.broadcastCancelled( filename);
				service.saving = false;
				service.savingFile = "";
				
				if( service.autoplayFile != null && service.autoplayFile.length() > 0)
				{
					service.loadCache(service.autoplayFile);
					service.autoplayFile = "";
				}
			}
		}
		else if( "com.solbevan.athkar.AudioCacheSaver.broadcast.ERROR".equals( action))
		{
			String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
			if( filename != null && filename.equals(service.savingFile))
			{
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				
				if( service.autoplayFile != null && service.autoplayFile.length() > 0)
				{
					service.loadCache(service.autoplayFile);
					service.autoplayFile = "";
				}
			}
		}
		
	}
	
}

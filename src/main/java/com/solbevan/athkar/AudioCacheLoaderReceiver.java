/*
 * Applies the results of an asynchronous cache load to the owning AudioCacheService. Each loader
 * outcome is accepted only when its FILENAME extra matches the service's loadingFile, so results
 * for any other file are ignored. Every accepted outcome clears loading and loadingFile, which
 * lets a later loadCache for the same name start again.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	
	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if( "com.solbevan.athkar.AudioCacheLoader.broadcast.LOADED".equals( action))
		{
			String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
			if( filename != null && filename.equals(service.loadingFile))
			{
				service.cacheFileName = filename;
				// On success the whole map is replaced by the one from the broadcast, and
				// cacheFileName records which file it came from, for later saves.
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.solbevan.athkar.extra.AUDIO_CACHE");
				
				if( filename.equals(service.autoplayFile))
				{
					service.autoplayFile = "";
				}
				// A listener is attached to the newly installed map before the load is announced
				// and the loading state is cleared.
				service.cache.setListener( new CacheLoadListener( this));
				service.broadcastLoaded( filename);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if( "com.solbevan.athkar.AudioCacheLoader.broadcast.CANCELLED".equals( action))
		{
			String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
			if( filename != null && filename.equals(service.loadingFile))
			{
				service.broadcastCancelled( filename);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if( "com.solbevan.athkar.AudioCacheLoader.broadcast.ERROR".equals( action))
		{
			String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
			if( filename != null && filename.equals(service.loadingFile))
			{
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
	
}

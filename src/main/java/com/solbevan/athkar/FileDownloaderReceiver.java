/*
 * Turns FileDownloader progress and result broadcasts into status changes on the service's map
 * and, for most of them, into AudioCache broadcasts. Each case acts only when FROM_URI is
 * non-empty and already in the map, so URIs that this cache never queued are ignored. CANCELLED
 * only updates the status, while the other three outcomes also rebroadcast. service.cache is read
 * directly, and onDestroy unregisters this receiver before setting cache to null.
 */
package com.solbevan.athkar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public FileDownloaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// This test is a separate if, so for a DOWNLOADING broadcast the chain below is still
		// checked, though none of its actions can match.
		if( "com.solbevan.athkar.FileDownloader.broadcast.DOWNLOADING".equals( action))
		{
			String fromUri = intent.getStringExtra("com.solbevan.athkar.extra.FROM_URI");
			if( fromUri  != null && fromUri.length() > 0 && service.cache.contains(fromUri))
			{
				String toPath = intent.getStringExtra("com.solbevan.athkar.extra.TO_PATH");
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
				service.broadcastDownloading( fromUri, toPath);
			}
		}
		
		if( "com.solbevan.athkar.FileDownloader.broadcast.DOWNLOADED".equals( action))	// download succeded
		{
			String fromUri = intent.getStringExtra("com.solbevan.athkar.extra.FROM_URI");
			if( fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri))
			{
				String toPath = intent.getStringExtra( "com.solbevan.athkar.extra.TO_PATH");
				service.cache.setCompleted( fromUri, true);
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
				// The AUTOPLAY flag that download() gave FileDownloader comes back here and is
				// passed on unchanged.
				boolean autoplay = intent.getBooleanExtra( "com.solbevan.athkar.extra.AUTOPLAY", false);
				service.broadcastDownloaded( fromUri, toPath, autoplay);
			}
			
		}
		else if( "com.solbevan.athkar.FileDownloader.broadcast.CANCELLED".equals( action))	// download cancelled
		{
			String fromUri = intent.getStringExtra( "com.solbevan.athkar.extra.FROM_URI");
			if( fromUri  != null && fromUri.length() > 0 && service.cache.contains(fromUri))
			{
				service.cache.setStatus( fromUri, CacheStatus.CANCELLED);
			}
		}
		else if( "com.solbevan.athkar.FileDownloader.broadcast.ERROR".equals( action))	// download error
		{
			String fromUri = intent.getStringExtra( "com.solbevan.athkar.extra.FROM_URI");
			if( fromUri  != null && fromUri.length() > 0 && service.cache.contains(fromUri))
			{
				service.cache.setStatus( fromUri, CacheStatus.ERROR);
				String msg = intent.getStringExtra( "com.solbevan.athkar.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is passed to broadcastErrorFor; otherwise a generic
				// ERROR with an empty FILE extra is sent.
				if( msg != null && msg.length() > 0)
				{
					service.broadcastErrorFor( msg);
				}
				else
				{
					service.broadcastError();
				}
			}
			
		}
	}
	
}

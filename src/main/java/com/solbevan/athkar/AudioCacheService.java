/*
 * Keeps a map of downloaded audio files keyed by source URI, driven by start-command actions, a
 * binder and broadcasts. Downloads, saves and loads run in the FileDownloader, AudioCacheSaver and
 * AudioCacheLoader services. Their result broadcasts come back through three receivers registered
 * in onCreate, which change the package-visible state fields here and rebroadcast each outcome
 * under AudioCache actions. The loading/loadingFile and saving/savingFile pairs each mark one
 * pending job, and autoplayFile names a cache file to load once the current save ends. The
 * AudioCache methods delegate to cache and return fallback values once onDestroy has set it to
 * null.
 */
package com.solbevan.athkar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache
{
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	private final Handler handler = new Handler();
	/**
	 * Stored by setListener and not passed on to cache, which gets its own listener in onCreate
	 * and after each load.
	 */
	CacheListener listener;

	/**
	 * True while a job started by loadCache waits for its result broadcast; loadingFile names that
	 * file and is reset to an empty string when nothing is pending.
	 */
	boolean loading;
	String loadingFile;

	boolean saving;
	String savingFile;

	/**
	 * Set only when AudioCacheLoaderReceiver accepts a load. requestPlayback and onDestroy use it
	 * to choose which file the current map is saved to.
	 */
	String cacheFileName = "";
	String autoplayFile = "";
	
	/**
	 * saveCache casts this to AudioCacheMap for the parcel extra, so any value assigned here has
	 * to be an AudioCacheMap.
	 */
	AudioCache cache = new AudioCacheMap();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new AudioCacheBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when a client binds again after every
		// client has unbound.
		return true;
	}
	
	@Override
	public void onCreate()
	{
		// A null map or the EMPTY constant is replaced by a fresh map, so the listener set next is
		// never attached to EMPTY.
		if( cache == null || cache == AudioCacheMap.EMPTY)
		{
			cache = new AudioCacheMap();
		}
		cache.setListener( new CacheListenerImpl( this));
		
		// Each receiver is created and registered only once per instance, guarded by its null
		// check, and onDestroy unregisters it again.
		if( downloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.solbevan.athkar.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction( "com.solbevan.athkar.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction( "com.solbevan.athkar.FileDownloader.broadcast.CANCELLED");
			filter.addAction( "com.solbevan.athkar.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
	
			if( downloaderReceiver != null)
			{
				registerAppReceiver( downloaderReceiver, filter);
			}
		}

		if( saverReceiver == null)
		{
			IntentFilter filter = new IntentFilter( "com.solbevan.athkar.AudioCacheSaver.broadcast.SAVED");
			filter.addAction( "com.solbevan.athkar.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction( "com.solbevan.athkar.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
	
			if( saverReceiver != null)
			{
				registerAppReceiver( saverReceiver, filter);
				// Registering the saver receiver also resets the saving state, so no leftover name
				// can make saveCache skip a request.
				saving = false;
				savingFile = "";
				
			}
		}
		
		if( loaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter( "com.solbevan.athkar.AudioCacheLoader.broadcast.LOADED");
			filter.addAction( "com.solbevan.athkar.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction( "com.solbevan.athkar.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
	
			if( loaderReceiver != null)
			{
				registerAppReceiver( loaderReceiver, filter);
				loading = false;
				loadingFile = "";
				
			}
		}
		
	}
	
	private void registerAppReceiver( BroadcastReceiver receiver, IntentFilter filter)
	{
		// On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, which admits
		// only this app's own broadcasts. Older versions take the two-argument overload, which has
		// no such flag.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver( receiver, filter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Receivers are unregistered before cache is cleared, so no late result broadcast can
		// reach a null map.
		if( downloaderReceiver != null)
		{
			unregisterReceiver( downloaderReceiver);
			downloaderReceiver = null;
		}

		if( saverReceiver != null)
		{
			unregisterReceiver( saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		
		if( loaderReceiver != null)
		{
			unregisterReceiver( loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		// savingFile was reset just above, so this save runs even if one for the same name was
		// pending. An empty cacheFileName (no file loaded yet) makes saveCache do nothing.
		saveCache(cacheFileName);
		if( cache != null)
		{
			cache.setListener(null);
		}
		cache = null;
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
        String action = intent.getAction();
        if( action.equals("com.solbevan.athkar.AudioCache.action.START"))
        {
        	// the service is running; nothing else to do
        }
        else if( action.equals("com.solbevan.athkar.AudioCache.action.SAVE_CACHE"))
        {
        	String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
        	if( filename == null || filename.length() == 0)
        	{
        		// SAVE_CACHE and LOAD_CACHE fall back to the same default file name when FILENAME
        		// is missing or empty.
        		filename = "com.solbevan.amdah_cache.dat";
        	}
            saveCache(filename);
        }
        else if( action.equals("com.solbevan.athkar.AudioCache.action.LOAD_CACHE"))
        {
        	String filename = intent.getStringExtra("com.solbevan.athkar.extra.FILENAME");
        	if( filename == null || filename.length() == 0)
        	{
        		filename = "com.solbevan.amdah_cache.dat";
        	}
            loadCache(filename);
        }
        else if( action.equals("com.solbevan.athkar.AudioCache.action.SET_ITEM"))
        {
        	// not handled
        }
        else if( action.equals( "com.solbevan.athkar.AudioCache.action.DOWNLOAD"))
        {
        	String fromUri = intent.getStringExtra("com.solbevan.athkar.extra.FROM_URI");
        	// OVERWRITE defaults to false, so an entry that is cached and still on disk is
        	// reported as already in cache instead of being fetched again.
        	boolean overwrite = intent.getBooleanExtra("com.solbevan.athkar.extra.OVERWRITE", false);
        	boolean autoplay = intent.getBooleanExtra("com.solbevan.athkar.extra.AUTOPLAY", false);
        	download(fromUri, overwrite, autoplay);
        }
        else if( action.equals("com.solbevan.athkar.AudioCache.action.DELETE"))
        {
        	String fromUri = intent.getStringExtra("com.solbevan.athkar.extra.FROM_URI");
        	deleteCachedFile(fromUri);
        }
        
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redeliver these commands.
		return Service.START_NOT_STICKY;
	}
	

	// AudioCache:
	
	@Override
	public final String getPath(String fromUri)
	{
		// Each delegating method checks cache for null because onDestroy clears it. The fallbacks
		// are an empty string, false, CacheStatus.NONE or CacheItem.empty().
		return  cache != null ? cache.getPath(fromUri): "";
	}

	@Override
	public final CacheItem getItem(String fromUri)
	{
		return cache != null? cache.getItem(fromUri): CacheItem.empty();
	}

	@Override
	public final void setItem(String fromUri, int progress, CacheStatus status)
	{
		if( cache != null)
		{
			cache.setItem(fromUri, progress, status);
		}
	}

	@Override
	public final void setProgress(String fromUri, int progress)
	{
		if( cache != null)
		{
			cache.setProgress(fromUri, progress);
		}
	}

	@Override
	public final void setCompleted(String fromUri, boolean completed)
	{
		if( cache != null)
		{
			cache.setCompleted(fromUri, completed);
		}
	}

	@Override
	public final void setStatus(String fromUri, CacheStatus status)
	{
		if( cache != null)
		{
			cache.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setPath(String fromUri, String toPath)
	{
		if( cache != null)
		{
			cache.setPath(fromUri, toPath);
		}
	}

	@Override
	public final String getCachePath()
	{
		return cache != null ? cache.getCachePath(): "";
	}

	@Override
	public final void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final boolean isCached(String fromUri)
	{
		return cache != null ? cache.isCached( fromUri): false;
	}

	@Override
	public final CacheStatus getStatus(String fromUri)
	{
		return cache != null ? cache.getStatus(fromUri): CacheStatus.NONE;
	}

	@Override
	public final boolean contains(String fromUri)
	{
		return cache != null ? cache.contains( fromUri): false;
	}
	
	@Override
	public final String getFileName(String fromUri)
	{
		return cache != null ? cache.getFileName(fromUri): "";
	}
	
	@Override
	public final String createPath(String fromUri)
	{
		return cache != null ? cache.createPath(fromUri): "";
	}
	
	/**
	 * Returns true when a download was started or the file was reported as already cached. It
	 * returns false for a null cache, a null or empty URI, or when a fetch is needed but
	 * ConnectivityUtil reports no connection. For example, with overwrite false, isCached true and
	 * the file present, the entry becomes READY and ALREADY_IN_CACHE is sent without touching the
	 * network.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay)
	{
		if( cache != null && fromUri != null && fromUri.length() > 0)
		{
			// A fetch is needed when the caller forces it, when the entry is not cached, or when
			// its recorded file is gone from disk.
			if( overwrite || !isCached(fromUri) || !new File(cache.getPath(fromUri)).exists())
			{
				if( ConnectivityUtil.isAvailable())
				{
					// QUEUED is set before FileDownloader starts. Later status changes arrive
					// through FileDownloaderReceiver.
					cache.setStatus(fromUri, CacheStatus.QUEUED);
					// The cache directory is created before createPath picks a path inside it, and
					// the boolean result of mkdirs is ignored.
					new File( cache.getCachePath()).mkdirs();
					String toPath = cache.createPath(fromUri);
					cache.setPath(fromUri, toPath);
					Intent intent = new Intent( this, FileDownloader.class);
					intent.putExtra( "com.solbevan.athkar.extra.FROM_URI", fromUri);
					intent.putExtra( "com.solbevan.athkar.extra.TO_PATH", cache.getPath(fromUri));
					intent.putExtra( "com.solbevan.athkar.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra( "com.solbevan.athkar.extra.AUTOPLAY", autoplay);
					// The downloader always receives OVERWRITE false; the caller's overwrite flag
					// only decides whether this download starts.
					intent.putExtra( "com.solbevan.athkar.extra.OVERWRITE", false);

		        	ArrayList<String> unacceptable = new ArrayList<String>();
		        	unacceptable.add( "text/html");
					intent.putStringArrayListExtra( "com.solbevan.athkar.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
					
					startService( intent);
					
					return true;
				}
			}
			else
			{
				// This broadcast carries the same FROM_URI, TO_PATH and AUTOPLAY extras as a
				// DOWNLOADED broadcast.
				cache.setStatus(fromUri, CacheStatus.READY);
				Intent intent = new Intent();
				intent.setAction("com.solbevan.athkar.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory( Intent.CATEGORY_DEFAULT);
				intent.putExtra( "com.solbevan.athkar.extra.FROM_URI", fromUri);
				intent.putExtra( "com.solbevan.athkar.extra.TO_PATH", cache.getPath(fromUri));
				intent.putExtra( "com.solbevan.athkar.extra.AUTOPLAY", autoplay);
				sendBroadcast( intent);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sends CANCEL to FileDownloader only for a DOWNLOADING entry; entries in any other status,
	 * QUEUED included, are left unchanged. The status changes later, when FileDownloader
	 * broadcasts CANCELLED.
	 */
	public final void cancelDownload( String fromUri)
	{
		if( cache != null && fromUri  != null && fromUri.length() > 0)
		{
			CacheStatus status = cache.getStatus(fromUri);
			if( status != CacheStatus.QUEUED)
			{
				if( status == CacheStatus.DOWNLOADING)
				{
					Intent intent = new Intent("com.solbevan.athkar.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					intent.putExtra( "com.solbevan.athkar.extra.FROM_URI", fromUri);
					startService( intent);
				}
			}
		}
	}
	
	/**
	 * Returns true only when connectivity is available and the entry is cached, even if its path
	 * is empty and nothing else happens. An existing file is removed by FileDeleteTask, with
	 * DeleteCallback given the URI and path. A file that is already missing makes the entry not
	 * completed and READY at once.
	 */
	public final boolean deleteCachedFile( String fromUri)
	{
		if( cache != null && fromUri  != null && fromUri.length() > 0)
		{
			if( ConnectivityUtil.isAvailable() && cache.isCached(fromUri))
			{
				String toPath = cache.getPath(fromUri);
				if( toPath != null && toPath.length() > 0)
				{
					File file = new File(toPath);
					if( file.exists())
					{
						new FileDeleteTask(new DeleteCallback( this, fromUri, toPath)).execute(new String[] {toPath});
					}
					else
					{
						cache.setCompleted( fromUri, false);
						cache.setStatus(fromUri, CacheStatus.READY);
					}
				}
				return true;
			}
		}
		return false;
	}


	final void broadcastSaved( String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.solbevan.athkar.AudioCache.broadcast.SAVED");
		intent.putExtra( "com.solbevan.athkar.extra.FILENAME", filename);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	

	final void broadcastLoaded( String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.solbevan.athkar.AudioCache.broadcast.LOADED");
		intent.putExtra( "com.solbevan.athkar.extra.FILENAME", filename);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	

	final void broadcastCancelled( String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.solbevan.athkar.AudioCache.broadcast.CANCELLED");
		intent.putExtra( "com.solbevan.athkar.extra.FILENAME", filename);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	

	/**
	 * Sends the ERROR action with its argument in the FILE extra; broadcastError sends the same
	 * action with FILE empty.
	 */
	final void broadcastErrorFor( String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.solbevan.athkar.AudioCache.broadcast.ERROR");
		intent.putExtra( "com.solbevan.athkar.extra.FILE", filename);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	

	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("com.solbevan.athkar.AudioCache.broadcast.ERROR");
		intent.putExtra( "com.solbevan.athkar.extra.FILE", "");
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange( String filename, CacheStatus status)
	{
		Intent intent = new Intent();
		intent.setAction("com.solbevan.athkar.AudioCache.broadcast.STATUS_CHANGE");
		// The status is sent as its enum name, which CacheStatus.valueOf can turn back into the
		// constant.
		intent.putExtra( "com.solbevan.athkar.extra.STATUS", status.name());
		intent.putExtra( "com.solbevan.athkar.extra.FILE", filename);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	

	final void broadcastErrorMessage( String file, String msg)
	{
		Intent intent = new Intent();
		intent.setAction( "com.solbevan.athkar.AudioCache.broadcast.ERROR");
		intent.putExtra( "com.solbevan.athkar.extra.ERROR_MESSAGE", msg);
		intent.putExtra( "com.solbevan.athkar.extra.FILE", file);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	final void broadcastDeleted( String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction( "com.solbevan.athkar.AudioCache.broadcast.DELETED");
		intent.putExtra( "com.solbevan.athkar.extra.FROM_URI", fromUri);
		intent.putExtra( "com.solbevan.athkar.extra.TO_PATH", toPath);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading( String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction( "com.solbevan.athkar.AudioCache.broadcast.DOWNLOADING");
		intent.putExtra( "com.solbevan.athkar.extra.FROM_URI", fromUri);
		intent.putExtra( "com.solbevan.athkar.extra.TO_PATH", toPath);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded( String fromUri, String toPath, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction( "com.solbevan.athkar.AudioCache.broadcast.DOWNLOADED");
		intent.putExtra( "com.solbevan.athkar.extra.FROM_URI", fromUri);
		intent.putExtra( "com.solbevan.athkar.extra.TO_PATH", toPath);
		intent.putExtra( "com.solbevan.athkar.extra.AUTOPLAY", autoplay);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}


	/**
	 * Passes the entire map as a parcel extra to AudioCacheSaver and marks the save as pending. A
	 * request for the name already being saved is dropped until AudioCacheSaverReceiver clears
	 * savingFile.
	 */
	private void saveCache( String filename)
	{
		if( filename != null && filename.length() > 0)
		{
			if( cache != null && !filename.equals(savingFile))
			{
				Intent intent = new Intent( this, AudioCacheSaver.class);
	
				intent.putExtra( "com.solbevan.athkar.extra.AUDIO_CACHE", (AudioCacheMap)cache);
				intent.putExtra( "com.solbevan.athkar.extra.FILENAME", filename);
				
				saving = true;
				savingFile = filename;
				
				startService( intent);
				
			}
		}
	}

	/**
	 * The loaded map is installed later by AudioCacheLoaderReceiver. Clearing a matching
	 * autoplayFile here keeps the saver receiver from loading the same file a second time.
	 */
	final void loadCache( String filename)
	{
		if( filename != null && filename.length() > 0)
		{
			if( cache != null && !filename.equals(loadingFile))
			{
				Intent intent = new Intent( this, AudioCacheLoader.class);
	
				intent.putExtra( "com.solbevan.athkar.extra.FILENAME", filename);
				
				loading = true;
				loadingFile = filename;
				
				startService( intent);
				
				if( filename.equals(autoplayFile))
				{
					autoplayFile = "";
				}
			}
		}
	}

	/**
	 * Example: with cacheFileName "a.dat" and a request for "b.dat", autoplayFile becomes "b.dat"
	 * and "a.dat" is saved. Any saver outcome for "a.dat" then calls loadCache("b.dat"). With no
	 * file loaded yet, loadCache runs directly, and a request for the loaded file only clears a
	 * pending autoplay.
	 */
	public final void requestPlayback( String file)
	{
		if( file != null && file.length() > 0)
		{
			if( cacheFileName == null || cacheFileName.length() == 0)
			{
				loadCache(file);
			}
			else if( !file.equals(cacheFileName))
			{
				// save the current cache first; the saver receiver loads the requested one afterwards
				autoplayFile = file;
				saveCache( cacheFileName);
			}
			else
			{
				autoplayFile = "";
			}
		}
	}

}

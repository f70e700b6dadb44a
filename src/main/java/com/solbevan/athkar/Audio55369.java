/*
 * Shows one fixed playlist of audio tracks as a list, with play, pause, previous and next buttons,
 * a seek bar with times, shuffle and repeat indicators, and per-track context and options menus.
 * Playback is done by AudioService: commands go to it as intents through startService, and its
 * state comes back as broadcasts that AudioServiceReceiver applies to this screen. The playlist is
 * either built in place from the asset folder or, when it is expandable, loaded, expanded and
 * saved as a JSON file by Audio55369_PlaylistManager, with its broadcasts going to
 * PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and registers three
 * receivers; onStop undoes all of these in the same pass. Shuffle and repeat modes are stored in
 * the shared preferences file "com.solbevan.athkar.AudioActivity" and are pushed to both this
 * screen's playlist and the service's playlist.
 */
package com.solbevan.athkar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio55369 extends SherlockListActivity implements View.OnClickListener {
    private static boolean useDefaultTheme = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means the theme index has not been read yet; onCreate loads it from AppHelper only in
     * that case.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is created lazily by showToast and reused, so a new mode message replaces the text
     * of the toast already on screen.
     */
    private Toast toast = null;
    /**
     * True when the playlist comes through Audio55369_PlaylistManager. It decides whether
     * onRestart reloads or re-expands and whether onStop saves, and it is kept across recreation
     * under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Null until it is built or loaded, so every user checks it first.
     */
    Playlist playlist;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * List scroll state taken from the saved Bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Set only when the refresh action is kept in the options menu; showProgress puts the spinner
     * view on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
     * show the spinner once the item is made.
     */
    private boolean progressPending;
    /**
     * Keeps or removes the refresh item in onCreateOptionsMenu; true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Every use checks for null; onDestroy clears it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Together with bindRequested this decides whether onStop must call unbindService.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called for the playback service, before any connection
     * arrives, so onStart does not bind twice and onStop still unbinds.
     */
    private boolean bindRequested = false;
    private AudioServiceReceiver stateReceiver;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * True only when the activity is created without saved state; updatePlaylistView then starts
     * track 0 once the service is known, and clears it so a rotation does not restart playback.
     */
    boolean shouldSyncPlayback;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Added to list positions to get playlist indices, and subtracted to go back from a playlist
     * index to a list position.
     */
    private int listOffset;
    private ImageView backgroundImage;
    SeekBar seekBar;
    boolean pendingRestore = false;
    /**
     * Posts the error and completion runnables that onPrepareDialog creates for the track-info
     * fetch.
     */
    private final Handler handler = new Handler();
    private ImageButton playButton;
    private ImageButton pauseButton;
    String statusText;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Display rotation read at the end of onCreate.
     */
    private int displayRotation = -1;
    private View trackInfoView;
    /**
     * True while the track-info dialog (id 2) is showing; saved and restored with the instance
     * state.
     */
    boolean showingTrackInfo;
    /**
     * The running track-info fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    BackgroundTask loadTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Metadata shown by the track-info dialog; these strings are saved in onSaveInstanceState and
     * restored in onCreate so the dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoGenre;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; non-null means a fetch is pending, and it is saved
     * under "GettingTrackInfo".
     */
    AudioItem trackInfoItem;
    /**
     * Vertical scroll of the track-info dialog, read from its scroll view when the state is saved.
     */
    int trackInfoScrollY;
    private ServiceConnection playbackConnection;
    private ServiceConnection cacheConnection;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private BackgroundTask fetchTask;
    /**
     * Drives the repeating callback started by startTimeBlink while paused; its handler,
     * tickRunnable, intervalMillis and running flag are used directly by startTimeBlink and
     * stopTimeBlink.
     */
    ProgressTicker progressTicker;
    /**
     * Posted on the seek bar 1000 ms later by refreshSeekBar while the service is playing.
     */
    Runnable seekUpdater;
    AudioCache pendingTask;
    /**
     * Set when the cache bind is requested, not when it connects, so onStop unbinds a pending bind
     * too.
     */
    boolean cacheServiceBound;
    
    {
        // The connections and runnables all hold this activity, so each instance makes its own in
        // this initializer.
        playbackConnection = new AudioServiceConnection(this);
        cacheConnection = new CacheServiceConnection(this);
        progressTicker = new ProgressTicker(new ActivityBlinkRunnable(this));
        seekUpdater = new ProgressUpdateRunnable(this);
    }
    
    /**
     * Builds the share text for one item: the title, then album, artist and year in parentheses
     * joined by ", " for those that are non-empty, then the URI for remote items; an item with no
     * title falls back to its URI alone. Example: title "T", no album, artist "A", year "2001",
     * not remote, gives "T (A, 2001)". The result is always passed through the listening_to format
     * string.
     */
    private String describeItem(AudioItem audioItem){
        String description = "";
        if(audioItem != null){
            description = audioItem.getTitle();
            if ((description != null) && (description.length() > 0)){
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // The parentheses are added only when at least one of album, artist or year is
                // non-empty, so a bare title gets none.
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum){
                        description += album;
                        if (hasArtist){
                            description += ", " + artist;
                        }
                        if (hasYear){
                            description += ", " + year;
                        }
                    }else{
                        if (hasArtist){
                            description += artist;
                            if (hasYear){
                                description += ", " + year;
                            }
                        }else{
                            if (hasYear){
                                description += year;
                            }
                        }
                    }
                    description += ")";
                }
                // The URI is appended only to a titled remote item, separated by one space.
                if (audioItem.isRemote()){
                    if (description.length() > 0){
                        description += " ";
                    }
                    description += audioItem.getUri();
                }
            }else{
                // With no title the URI is the whole description; a null URI becomes the empty
                // string.
                description = audioItem.getUri();
                if ((description == null) || (description.length() <= 0)){
                    description = "";
                }else{
                    description = audioItem.getUri();
                }
            }
        }else{
            description = "";
        }
        // Even a null item returns the formatted listening_to string with an empty argument.
        return getString(R.string.listening_to, description);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        // ActivityRouter is told before super handles the back press, which may finish the
        // activity.
        ActivityRouter.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v)
    {
        // Handles every music-control click by view id; play, pause and stop need a connected
        // service, and with none the click does nothing.
        if (v != null){
            int id = v.getId();
            if (id == R.id.play){
                if (audioService != null){
                    // This screen's playlist is handed to the service before playing, so the
                    // service plays these tracks from the current index, or 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshState();
                    // The action string comes from the service instance and the intent names its
                    // class, so the command reaches the running service through startService.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,this, audioService.getClass());
                    playIntent.putExtra("com.solbevan.athkar.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.solbevan.athkar.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }else if (id == R.id.pause){
                if (audioService != null){
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            }else if (id == R.id.stop){
                if (audioService != null){
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }else if (id == R.id.prev){
                // When the service holds this playlist, previous and next are sent to it;
                // otherwise only the local cursor moves and the list is redrawn, without starting
                // playback.
                if (isPlayingHere()){
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(prevIntent);
                }else{
                    if (playlist != null){
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }else if (id == R.id.next){
                if (isPlayingHere()){
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                }else{
                    if (playlist != null){
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }else if (id == R.id.indicator_shuffle_box){
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL){
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }else{
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }else if (id == R.id.indicator_repeat_box){
                RepeatMode mode = getRepeatMode();
                // Each click cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast
                // for the new mode.
                switch (mode){
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The group id names the action and the item id carries the list position, both as set by
        // menu.add in onCreateContextMenu.
        boolean handled = false;
        int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION){
            // Example: position 2 with listOffset 0 gives playlist index 2.
            index += listOffset;
            int id = item.getGroupId();
            // Groups 1, 2 and 3 set the track as ringtone, notification sound or alarm sound, each
            // only while its enabled flag is set.
            if (id == 1){
                if (ringtoneEnabled){
                    setRingtone(index,
                            RingtoneManager.TYPE_RINGTONE);
                }
            }else if (id == 2){
                if (notificationEnabled){
                    setRingtone(index,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
            }else if (id == 3){
                if (alarmEnabled){
                    setRingtone(index,
                            RingtoneManager.TYPE_ALARM);
                }
            }else if (id == 4){
                if (shareEnabled){
                    String description;
                    Intent shareIntent = null;
                    if (playlist != null){
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null){
                            description = describeItem(audioItem);
                            // A description of length 0 is replaced by one built from the app
                            // display name for the current theme.
                            if (description.length() == 0){
                                description = getString(R.string.listening_to,
                                        AppHelper.getDisplayName(this, themeIndex));
                            }
                            shareIntent = new Intent(
                                    Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    description);
                        }else{
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null){
                        startActivity(shareIntent);
                    }
                }
            }else if (id == 6){
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null){
                        audioItem.getType().isLiveStream();
                        // The item is kept for onPrepareDialog of dialog 3, which starts the
                        // fetch; the result later fills dialog 2.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
            }else if (id == 11){
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null){
                        // Groups 11 and 12 download only cacheable, non-live items, and differ
                        // only in the last argument to download or the AUTOPLAY extra (true for
                        // 11, false for 12). With no bound cache service the download is requested
                        // through a DOWNLOAD intent instead.
                        if (audioItem.isCacheable()){
                            if (!audioItem.getType().isLiveStream()){
                                if (audioCacheService != null){
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                }else{
                                    Intent intent = new Intent(
                                            "com.solbevan.athkar.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.solbevan.athkar.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "com.solbevan.athkar.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
            }else if (id == 12){
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null){
                        if (audioItem.isCacheable()){
                            if (!audioItem.getType().isLiveStream()){
                                if (audioCacheService != null){
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                }else{
                                    Intent intent = new Intent(
                                            "com.solbevan.athkar.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.solbevan.athkar.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "com.solbevan.athkar.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
            }else if (id == 13){
                // Cancelling needs a bound cache service; without one this group does nothing.
                if ((playlist != null) && (audioCacheService != null)){
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null){
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
            }else if (id == 14){
                // Groups 14 and 15 both play the selected track.
                playTrack(index);
            }else if (id == 15){
                playTrack(index);
            }else if (id == 16){
                // Group 16 pauses only when the service holds this playlist and the selected index
                // is its current one; autoplay is turned off before the pause intent is sent.
                boolean playing = false;
                if (audioService != null){
                    if (playlist != null){
                        playing = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                    }
                    if (playing){
                        audioService.refreshState();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
            }else if (id == 17){
                // Group 17 is the stop counterpart of group 16, with the same checks.
                boolean playing = false;
                if (audioService != null){
                    if (playlist != null){
                        playing = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                    }
                    if (playing){
                        audioService.refreshState();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
            }else if (id == 18){
                // Group 18 rewinds: for the current track of the service it seeks to 0 and resets
                // stored progress; for any other track it only resets the progress that the cache
                // service keeps under the item's key. The list is redrawn when anything changed.
                boolean updated = false;
                if ((audioService != null) && (playlist != null)){
                    boolean playing = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (playing){
                        audioService.refreshState();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null){
                            audioCacheService.setProgress(playlist.getItemKey(index), 0);
                        }
                        updated = true;
                    }else{
                        if (audioCacheService != null){
                            audioCacheService.setProgress(playlist.getItemKey(index), 0);
                            updated = true;
                        }
                    }
                    if (updated){
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else if (id == 19){
                // Group 19 deletes the cached file, through the bound cache service or else
                // through a DELETE intent to it.
                if (playlist != null){
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null){
                        if (audioCacheService != null){
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        }else{
                            Intent intent = new Intent(
                                    "com.solbevan.athkar.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.solbevan.athkar.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
            }else{
                // Unknown groups go straight to super.
                return super.onContextItemSelected(item);
            }
            // Each known group counts as handled, even when a guard above skipped its action.
            handled = true;
        }else{
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the screen in order: layout, music controls, click listeners, theme and action
        // bar, context menu, background, restored state, and then the choice of playlist source.
        ViewStub viewStub;
        View musicControlsLayout;
        TextView trackTitle;
        ImageButton nextButton;
        View shuffleIndicatorBox;
        View repeatIndicatorBox;
        ActionBar actionBar;
        ListView listView;
        View backgroundFrosting;
        boolean trackInfoPending;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null){
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated layout keeps the id from its own XML.
            viewStub.setInflatedId(View.NO_ID);
            musicControlsLayout = viewStub.inflate();
            if (musicControlsLayout == null){
                viewStub.setVisibility(View.GONE);
            }else{
                trackTitle = (TextView) musicControlsLayout
                        .findViewById(R.id.track_title);
                if (trackTitle != null){
                    try{
                        // Expands the short #rgb and #argb forms before parsing.
                        String colorText = "#bebebe";
                        String convertedColor;
                        if (colorText.charAt(0) == '#'){
                            // Length 4 (#rgb) or 5 (#argb) doubles each digit, for example "#1a3"
                            // becomes "#11aa33"; the seven-character value here takes the default
                            // branch unchanged.
                            switch (colorText.length()){
                                case 4:
                                case 5:
                                    convertedColor = "#";
                                    for (int i = 1; i < colorText.length(); i++){
                                        char c = colorText.charAt(i);
                                        convertedColor += c;
                                        convertedColor += c;
                                    }
                                    break;
                                default:
                                    convertedColor = colorText;
                                    break;
                            }
                        }else{
                            convertedColor = colorText;
                        }
                        // parseColor throws IllegalArgumentException on text it cannot parse; the
                        // catch leaves the title in its layout color.
                        trackTitle.setTextColor(Color
                                .parseColor(convertedColor));
                    }catch (IllegalArgumentException e){
                    }
                }
            }
        }
        // Buttons are looked up only when not cached, since updatePlayButtons may already have
        // found them.
        if (playButton == null){
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null){
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null){
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null){
            pauseButton.setOnClickListener(this);
        }
        // The nextButton variable is reused for the previous button first.
        nextButton = (ImageButton) findViewById(R.id.prev);
        if (nextButton != null){
            nextButton.setOnClickListener(this);
        }
        nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null){
            nextButton.setOnClickListener(this);
        }
        shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null){
            shuffleIndicatorBox.setOnClickListener(this);
        }
        repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null){
            repeatIndicatorBox.setOnClickListener(this);
        }
        if (themeIndex == -1){
            themeIndex = AppHelper.getThemeIndex(this);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null){
            AppHelper.configureActionBar(actionBar, false,
                    themeHelper.resolve(this, "classic"));
            AppHelper.applyTheme(this, actionBar, themeIndex);
        }
        listView = getListView();
        // Long presses on the list now reach onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null){
            ImageUtils.loadImage(backgroundImage, getResources(),
                    R.drawable.audio55369_background_image);
        }
        backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null){
            // ARGB value: alpha 0x7f is 127 of 255, so a dark grey at about half opacity lies over
            // the background image.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null){
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo", false);
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A fetch in progress or a showing dialog both count as pending, which makes the
            // playlist load below use a maximum age of 0.
            trackInfoPending = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text is put back into the title view.
            if (statusText != null){
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction", false);
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable", false);
        }else{
            trackInfoPending = false;
        }
        // Only a fresh start may let updatePlaylistView start playback.
        shouldSyncPlayback = (savedInstanceState == null);
        // When the manager service is not running, the screen decides the source itself:
        // expandable playlists are loaded from the saved JSON, others are built from the asset
        // folder at once.
        if (!Audio55369_PlaylistManager.isRunning(this)){
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable){
                needRefreshAction = true;
                // A day is passed as the maximum age of the saved playlist. 0 is passed instead
                // while a track-info dialog is showing or pending.
                loadPlaylist((!showingTrackInfo && !trackInfoPending) ? DateUtils.DAY_IN_MILLIS
                        : 0L);
            }else{
                // The built playlist takes the stored shuffle and repeat modes and this class name
                // as owner, and is shown immediately.
                playlist = new PlaylistBuilder(this)
                        .withPath("Audio55369/playlist_437587_437239_55369")
                        .withContext(this)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .withPlaylistMode(getPlaylistMode())
                        .withRepeatMode(getRepeatMode())
                        .withOwnerClass(getClass().getName())
                        .build();
                updatePlaylistView(listView);
            }
        }else{
            // While the manager is running, a recreated activity keeps its restored flags; only a
            // fresh one reads whether the playlist is expandable.
            if (savedInstanceState == null){
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner, deferred through progressPending until the
            // menu exists.
            if (Audio55369_PlaylistManager.isExpanding(this)){
                showProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityRouter.onActivityCreated(this);
        Ads.init(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null){
            displayRotation = d.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        // Offers per-track actions only for a long press on a valid playlist index. Each item uses
        // the group id for its action and the list position as its item id, which
        // onContextItemSelected reads back.
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        boolean expandedTrack = false;
        if (playlist != null){
            expandedTrack = playlist.isValidIndex(index);
        }
        if (expandedTrack){
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null){
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }else{
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone choice is offered only on devices that report a phone type.
            if (ringtoneEnabled && isVoiceCapable()){
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled){
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled){
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled){
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog 0 comes from DialogFactory, dialog 2 shows track info and dialog 3 is the
        // indeterminate progress shown while that info is fetched.
        Dialog dialog;
        switch (id){
            case 0:
                dialog = DialogFactory.create(this);
                break;
                
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new OkListener(this))
                        .setOnCancelListener(new CancelListener(this)).create();
                break;
                
            case 3:
                ProgressDialog trackInfoProgressDialog = new ProgressDialog(
                        this);
                dialog = trackInfoProgressDialog;
                trackInfoProgressDialog
                        .setMessage(getString(R.string.getting_track_info));
                trackInfoProgressDialog.setIndeterminate(true);
                trackInfoProgressDialog
                        .setOnCancelListener(new ProgressCancelListener(this));
                break;
                
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built now, so it describes the track as it is when the
        // menu is created.
        if (showShareAction){
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null){
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        }else{
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the audio menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed, and a spinner requested earlier is shown now
        // that the item exists.
        if (needRefreshAction){
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending){
                showProgress();
            }
        }else{
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
        ActivityRouter.onActivityDestroyed(this);
        super.onDestroy();
        // An unfinished track-info fetch is cancelled with interruption allowed.
        if (loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        // The background drawables are released and the view reference dropped.
        if (backgroundImage != null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // A tap plays the track at position plus listOffset; negative indices are skipped.
        int index = position + listOffset;
        if (index >= 0){
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The shuffle items leave handled false, so AppHelper.handleOptionsItem and super still
        // see them after the mode changes.
        boolean handled = false;
        switch (item.getItemId()){
            case R.id.stop:
                if (audioService != null){
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
                
            case R.id.refresh:
                // The list position is saved before expanding so updatePlaylistView can restore it
                // afterwards.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
                
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
                
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
                
            case R.id.repeat_mode_off:
                // Without a playlist the repeat items change nothing and are passed on.
                if (playlist != null){
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null){
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null){
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
                
            case R.id.goto_current_track:
                if (playlist != null){
                    AudioService currentService = audioService;
                    // A track of this list, playing or paused, is brought into view instead.
                    if ((currentService != null) && (currentService.hasTrack())
                            && playlist.isSameAs(currentService.getPlaylist())){
                        // Subtracting listOffset turns the service's playlist index back into a
                        // list position.
                        getListView().setSelection(
                                currentService.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                // The toast is shown when there is no playlist, no service, no track, or the
                // service holds another playlist.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
                
            default:
                break;
                
        }
        // The chain stops at the first handler that returns true.
        return handled || AppHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause()
    {
        ActivityRouter.onActivityPaused(this);
        super.onPause();
        // The list position, player state and current index are written to preferences on each
        // pause.
        saveListPosition();
        retainingInstance = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Dialog 2 is filled from the trackInfo fields: the title falls back to
        // track_has_no_title, and each of artist, album, year, shoutcast and description shows its
        // heading, divider line and text only when its value is non-empty, otherwise all three are
        // GONE. Dialog 3 starts the fetch for trackInfoItem.
        TextView titleHeadline;
        View artistHeadline;
        View artistLine;
        TextView artistText;
        View albumHeadline;
        View albumLine;
        TextView albumText;
        View yearHeadline;
        View yearLine;
        TextView yearText;
        View shoutcastHeadline;
        View shoutcastLine;
        TextView shoutcastText;
        View descriptionHeadline;
        View descriptionLine;
        TextView descriptionText;
        super.onPrepareDialog(id, dialog);
        if (id == 2){
            // Nothing is filled unless the dialog is marked as showing and its view exists.
            if ((showingTrackInfo) && (trackInfoView != null)){
                titleHeadline = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleHeadline != null){
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)){
                        titleHeadline.setText(trackInfoTitle);
                    }else{
                        titleHeadline.setText(getString(R.string.track_has_no_title));
                    }
                }
                artistHeadline = trackInfoView
                        .findViewById(R.id.artist_heading);
                artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)){
                    if (artistHeadline != null){
                        artistHeadline.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null){
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null){
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (artistHeadline != null){
                        artistHeadline.setVisibility(View.GONE);
                    }
                    if (artistLine != null){
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null){
                        artistText.setVisibility(View.GONE);
                    }
                }
                albumHeadline = trackInfoView
                        .findViewById(R.id.album_heading);
                albumLine = trackInfoView.findViewById(R.id.album_line);
                albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)){
                    if (albumHeadline != null){
                        albumHeadline.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null){
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null){
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (albumHeadline != null){
                        albumHeadline.setVisibility(View.GONE);
                    }
                    if (albumLine != null){
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null){
                        albumText.setVisibility(View.GONE);
                    }
                }
                yearHeadline = trackInfoView.findViewById(R.id.year_heading);
                yearLine = trackInfoView.findViewById(R.id.year_line);
                yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)){
                    if (yearHeadline != null){
                        yearHeadline.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null){
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null){
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (yearHeadline != null){
                        yearHeadline.setVisibility(View.GONE);
                    }
                    if (yearLine != null){
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null){
                        yearText.setVisibility(View.GONE);
                    }
                }
                shoutcastHeadline = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)){
                    if (shoutcastHeadline != null){
                        shoutcastHeadline.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null){
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null){
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (shoutcastHeadline != null){
                        shoutcastHeadline.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null){
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null){
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                descriptionHeadline = trackInfoView
                        .findViewById(R.id.description_heading);
                descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)){
                    if (descriptionHeadline != null){
                        descriptionHeadline.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null){
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null){
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null){
                            // The ScrollToBottom runnable is posted so it runs after the scroll
                            // view has laid out its new text.
                            scrollView.post(new ScrollToBottom(this,
                                    scrollView));
                        }
                    }
                }else{
                    if (descriptionHeadline != null){
                        descriptionHeadline.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null){
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null){
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            if (id == 3){
                if (trackInfoItem != null){
                    AudioItem item = trackInfoItem;
                    // The fetch depends on the item: live streams use DownloadTask on the URI,
                    // assets use MetadataLoadTask on an asset file descriptor, and other items use
                    // FileLoadTask on the URI. The task is kept in loadTask so onDestroy can
                    // cancel it.
                    if (item.getType().isLiveStream()){
                        AudioStatusCallback callback = new AudioStatusCallback(this, item);
                        DownloadTask task = new DownloadTask(callback);
                        loadTask = task;
                        task.execute(item.getUri());
                    }else{
                        LoadCallback callback = new LoadCallback(this, item);
                        if (item.isAsset()){
                            MetadataLoadTask task = new MetadataLoadTask(callback);
                            loadTask = task;
                            try{
                                String filename = item.getUri();
                                // Asset names are relative to the playlist folder when it has one.
                                // Example: folder "a" and URI "b.mp3" give "a/b.mp3". Before the
                                // playlist is loaded, as after a rotation, the folder that this
                                // screen builds its playlists with is used.
                                String baseDir = (playlist != null) ? playlist.getFolder()
                                        : "Audio55369/playlist_437587_437239_55369";
                                if ((baseDir != null) && (!"".equals(baseDir))){
                                    filename = baseDir + "/" + filename;
                                }
                                // openFd throws IOException when the asset cannot be opened, for
                                // example when it is missing or stored compressed.
                                task.execute(getAssets().openFd(filename));
                            }catch (IOException e){
                                // On failure the task and item are cleared and an error runnable
                                // is posted rather than run at once.
                                e.printStackTrace();
                                loadTask = null;
                                trackInfoItem = null;
                                if (handler != null){
                                    handler.post(new PostErrorRunnable(this, item));
                                }
                            }
                        }else{
                            FileLoadTask task = new FileLoadTask(callback);
                            loadTask = task;
                            task.execute(item.getUri());
                        }
                    }
                }else{
                    // With no item to fetch, for example after recreation without one,
                    // PostRunnable is posted instead.
                    if (handler != null){
                        handler.post(new PostRunnable(this));
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu items matching the stored shuffle and repeat modes, so the menu
        // reflects preferences rather than the service.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null){
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null){
                PlaylistMode mode = getPlaylistMode();
                int id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem subItem = shuffleSubMenu.findItem(id);
                if (subItem != null){
                    subItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null){
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null){
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode){
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                        
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                        
                    default:
                        // Any repeat mode not listed checks the "off" item.
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subItem = repeatSubMenu.findItem(id);
                if (subItem != null){
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        PlaylistStatus status;
        // Only expandable playlists are re-synced on restart: EXPANDED status expands again, SAVED
        // reloads with a one-day maximum age, and any other status leaves the list as it is.
        if (playlistExpandable){
            ActivityRouter.onActivityRestarted();
            status = Audio55369_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            }else{
                if (status == PlaylistStatus.SAVED){
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null){
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityRouter.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is going through a configuration change; onPause clears the
        // flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, which onResume would apply if the activity
        // resumes without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null){
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog only while it is showing; otherwise no
        // TrackInfoScrollY is written.
        if ((showingTrackInfo) && (trackInfoView != null)){
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null){
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityRouter.onActivityStarted(this);
        AppHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested keeps a second onStart from binding again while the first connection is
        // still pending.
        if ((!serviceBound) && (!bindRequested)){
            bindRequested = true;
            Intent playIntent = new Intent(
                    "com.solbevan.athkar.audio.action.START", null, this,
                    AudioService.class);
            playIntent.putExtra("com.solbevan.athkar.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playbackConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound){
            // Set before the connection arrives, so onStop also unbinds a pending bind.
            cacheServiceBound = true;
            bindService(new Intent("com.solbevan.athkar.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only if missing; onStop unregisters and clears them, so
        // every onStart registers fresh ones.
        if (stateReceiver == null){
            IntentFilter stateIntentFilter = new IntentFilter(
                    "com.solbevan.athkar.broadcast.STATE_CHANGED");
            stateIntentFilter
                    .addAction("com.solbevan.athkar.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateIntentFilter
                    .addAction("com.solbevan.athkar.broadcast.POSITION_CHANGED");
            stateIntentFilter
                    .addAction("com.solbevan.athkar.broadcast.TRACK_CHANGED");
            stateIntentFilter.addAction("com.solbevan.athkar.broadcast.ERROR");
            stateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            stateReceiver = new AudioServiceReceiver(this);
            if (stateReceiver != null){
                registerReceiver(stateReceiver, stateIntentFilter);
            }
        }
        if (setRingtoneReceiver == null){
            IntentFilter ringtoneIntentFilter = new IntentFilter(
                    "com.solbevan.athkar.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter
                    .addAction("com.solbevan.athkar.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null){
                registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
            }
        }
        // The playlist manager's load, not-loaded, save, expand and error broadcasts all go to one
        // receiver.
        if (playlistManagerReceiver == null){
            IntentFilter playlistIntentFilter = new IntentFilter(
                    "com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter
                    .addAction("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter
                    .addAction("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter
                    .addAction("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter
                    .addAction("com.solbevan.athkar.Audio55369.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null){
                registerReceiver(playlistManagerReceiver, playlistIntentFilter);
            }
        }
        // Before the service connects isPlayingHere is false, so this disables the seek bar until
        // later updates.
        refreshSeekBar();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is busy with it.
        if (playlistExpandable){
            if (!Audio55369_PlaylistManager.isBusy(this)){
                savePlaylist();
            }
        }
        if (fetchTask != null){
            fetchTask.cancel(true);
            fetchTask = null;
        }
        // A bind still waiting for its connection is undone as well.
        if (serviceBound || bindRequested){
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound){
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (stateReceiver != null){
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        if (setRingtoneReceiver != null){
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null){
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so later updates look them up again; a null title view also
        // makes refreshSeekBar reload the title from the service.
        trackTitleView = null;
        seekBar = null;
        // hideProgress also clears progressPending, so a spinner is not shown again after restart.
        hideProgress();
        ActivityRouter.onActivityStopped(this);
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream and, for ringtones only, that the device reports a phone type.
     * It then starts SetRingtoneService with the item, the playlist folder and the type; each
     * failed check shows a toast instead.
     */
    private void setRingtone(int position, int type)
    {
        AudioItem audioItem;
        Intent intent;
        // Only MEDIA_MOUNTED passes; read-only or absent storage fails.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }else{
            if (playlist != null){
                audioItem = null;
                if (playlist.isValidIndex(position)){
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null){
                    if (audioItem.getType().isLiveStream()){
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }else{
                        if ((!isVoiceCapable())
                                && (type == RingtoneManager.TYPE_RINGTONE)){
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }else{
                            intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.solbevan.athkar.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra(
                                    "com.solbevan.athkar.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.solbevan.athkar.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
                    }
                }else{
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    private void loadPlaylist(long maxAgeMillis)
    {
        // Asks the manager to load "Audio55369_playlist.json" if it is no older than maxAgeMillis;
        // 0 is passed while track info is pending. The outcome is expected on the actions
        // registered in onStart's playlist filter.
        Intent loadIntent = new Intent(
                "com.solbevan.athkar.Audio55369.PlaylistManager.action.LOAD",
                null, this, Audio55369_PlaylistManager.class);
        loadIntent
                .putExtra(
                        "com.solbevan.athkar.PlaylistManager.extra.FILENAME",
                        "Audio55369_playlist.json");
        loadIntent
                .putExtra(
                        "com.solbevan.athkar.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
        startService(loadIntent);
    }
    
    /**
     * The first call creates the adapter; later calls swap in the current playlist. The scroll
     * position written by saveListPosition is then restored, defaulting to index 0 at offset 0.
     */
    void updatePlaylistView(ListView l)
    {
        if (l != null){
            if (getListAdapter() == null){
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist);
                setListAdapter(adapter);
            }else{
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null){
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null){
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs once per fresh start, and only after the service is connected: playback starts
            // at track 0 when the service is idle, or active on a different playlist. Example: the
            // service playing another screen's list makes this one start from its first track.
            // shouldSyncPlayback stays true while the service is null, so a later call retries.
            if (shouldSyncPlayback){
                if (playlist != null){
                    if (audioService != null){
                        boolean samePlaylist = playlist
                                .isSameAs(audioService.getPlaylist());
                        if ((audioService.isIdle())
                                || ((audioService.isActive()) && !samePlaylist)){
                            playTrack(0);
                        }
                        shouldSyncPlayback = false;
                    }
                }
            }
        }
    }
    
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null){
            switch (mode){
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                    
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                default:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the mode to this playlist, shuffling it for SHUFFLE, then to the service's playlist.
     * The service's list is reshuffled only when its order differs from this playlist's, so one
     * that already matches is not shuffled a second time. The mode is then shown, stored under
     * PLAYLIST_MODE and announced when a message is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null){
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE){
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null){
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null){
            audioServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE){
                boolean invalidShuffle = (playlist != null) ? !audioServicePlaylist
                        .hasSameOrder(playlist) : true;
                if (invalidShuffle){
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
                "com.solbevan.athkar.AudioActivity", MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getPlaylistMode reads the new value straight
                // away.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)){
            showToast(message);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null){
            switch (mode){
                case OFF:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Sets the repeat mode on the service and on this playlist, updates the indicator, stores it
     * under REPEAT_MODE and shows the message if there is one.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null){
            audioService.setRepeatMode(mode);
        }
        if (playlist != null){
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
                "com.solbevan.athkar.AudioActivity", MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)){
            showToast(message);
        }
    }
    
    private void showToast(String message)
    {
        // Empty or null messages show nothing.
        if ((message != null) && (message.length() > 0)){
            if (toast == null){
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null){
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayButtons(boolean playing)
    {
        // The pause button appears only when playing and the service holds this playlist; the play
        // button is shown in every other case, so exactly one of them is visible once both are
        // found.
        boolean playingHere = playing && isPlayingHere();

        if (playButton == null){
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null){
            if (playingHere){
                playButton.setVisibility(View.GONE);
            }else{
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null){
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null){
            if (playingHere){
                pauseButton.setVisibility(View.VISIBLE);
            }else{
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when a cache service is bound, the URI is non-empty and the path the service
     * reports for it exists on disk.
     */
    boolean isFileCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Sets the current index, then hands the playlist to the service with a play intent for that
     * index. The item is read from the list adapter at the same index, so adapter positions and
     * playlist indices must line up.
     */
    void playTrack(int index)
    {
        if (playlist != null){
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null){
            if (audioService != null){
                audioService.setPlaylist(playlist);
                audioService.refreshState();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.solbevan.athkar.extra.TRACK_INDEX",
                        index);
                startService(playIntent);
                // Clearing the title view makes the next refreshSeekBar load the new now-playing
                // text.
                trackTitleView = null;
                // If the service is not yet bound, the play intent is also used to bind, and
                // bindRequested is set so onStop unbinds it.
                if (!serviceBound){
                    bindRequested = true;
                    bindService(playIntent, playbackConnection,
                            Context.BIND_AUTO_CREATE);
                }else{
                    refreshSeekBar();
                }
            }
        }
    }
    
    // Hands the loaded playlist to the service, keeping its current track where it can be found.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service or a new playlist nothing happens.
        if ((audioService != null) && (newPlaylist != null)){
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null){
                // When the service already holds this screen's playlist object, only the state is
                // copied below; when it holds an unrelated playlist (isSameAs false), the method
                // returns and the service keeps its own list.
                if (!servicePlaylist.isSameObject(playlist)){
                    if (!servicePlaylist.isSameAs(newPlaylist)){
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the item at it equals the item being
                    // played; otherwise the item is searched in the new playlist, first as an item
                    // and then by URI. Example: the service index is 3, but the playing item sits
                    // at 5 in the new list, so 5 becomes the current index.
                    if ((currentIndex == -1) || !AudioItem.isSame(
                            servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())){
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null){
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1){
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }else{
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)){
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's player state before the service switches to
                // it.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshState();
        }
    }
    
    private void setTotalTime(String time)
    {
        if (timeTotalView == null){
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null){
            timeTotalView.setText(time);
        }
    }
    
    /**
     * Names the RingtoneManager types TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Any other
     * type throws.
     */
    private String ringtoneTypeName(int type)
    {
        String name;
        switch (type){
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    void setCurrentTime(String time)
    {
        if (timeCurrentView == null){
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null){
            timeCurrentView.setText(time);
        }
    }
    
    final void setTrackTitle(String title)
    {
        // The text is stored even when the view is missing, so it is saved with the instance state
        // and restored in onCreate.
        statusText = title;
        if (trackTitleView == null){
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null){
            trackTitleView.setText(title);
        }
    }
    
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.solbevan.athkar.AudioActivity", MODE_PRIVATE);
        if (prefs != null){
            // The name stored by setRepeatMode is read back, defaulting to OFF; valueOf throws on
            // a name that is not a RepeatMode constant.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // valueOf never returns null, so this fallback to the playlist, then the service, then OFF
        // runs only when no preferences object was returned.
        if (mode == null){
            if (playlist != null){
                mode = playlist.getRepeatMode();
            }else if (audioService != null){
                mode = audioService.getRepeatMode();
            }else{
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.solbevan.athkar.AudioActivity", MODE_PRIVATE);
        if (prefs != null){
            // Same as getRepeatMode, defaulting to SEQUENTIAL and falling back the same way.
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null){
            if (playlist != null){
                mode = playlist.getPlaylistMode();
            }else if (audioService != null){
                mode = audioService.getPlaylistMode();
            }else{
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Stores the first visible position and the pixel offset of its row from the top (0 when the
     * list has no children), which updatePlaylistView passes to setSelectionFromTop. The
     * playlist's state name and current index are stored alongside when a playlist exists.
     */
    private void saveListPosition()
    {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null){
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True whenever the service holds a playlist equal to this one, whether or not it is actually
     * playing.
     */
    final boolean isPlayingHere()
    {
        return (audioService != null) && (playlist != null)
                && playlist.isSameAs(audioService.getPlaylist());
    }
    
    /**
     * Removes the pending tick, marks the ticker stopped and forces the time visible, so a blink
     * cannot leave it hidden. Nothing happens, not even the flag change, while the time view has
     * not been found.
     */
    void stopTimeBlink()
    {
        if ((progressTicker != null) && (timeCurrentView != null)){
            ProgressTicker ticker = progressTicker;
            ticker.handler.removeCallbacks(ticker.tickRunnable);
            ticker.running = false;
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The first tick is posted after intervalMillis, and only when not already running, so no
     * second chain is started.
     */
    void startTimeBlink()
    {
        if (progressTicker != null){
            ProgressTicker ticker = progressTicker;
            if (!ticker.running){
                ticker.handler.postDelayed(ticker.tickRunnable, ticker.intervalMillis);
                ticker.running = true;
            }
        }
    }
    
    void resetSeekBar()
    {
        if (seekBar == null){
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null){
            seekBar.setProgress(0);
        }
        // The current time shows "0:00" even when the seek bar is missing.
        setCurrentTime("0:00");
    }
    
    /**
     * Redraws both indicators from the stored modes.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    private boolean isVoiceCapable(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // No TelephonyManager counts as voice-capable; otherwise any phone type other than NONE
        // does.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the text by priority: the service's now-playing text when it has a track (skipped when
     * it is the no_track placeholder), plus the URI of a remote item; otherwise the description of
     * this playlist's current item; and when both leave it empty, the app display name.
     */
    private Intent buildShareIntent(){
        String description = "";
        if ((audioService != null) && (audioService.hasTrack())){
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))){
                description = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()){
                if (description.length() > 0){
                    description += " ";
                }
                description += currentItem.getUri();
            }
        }else if ((playlist != null) && (playlist.getCurrentIndex() != -1)){
            AudioItem currentItem = playlist.getCurrentItem();
            description = describeItem(currentItem);
        }
        if (description.length() == 0){
            description = getString(R.string.listening_to, AppHelper.getDisplayName(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        return shareIntent;
    }
    
    /**
     * Builds a new playlist with the stored modes and passes it to the manager through its static
     * setPlaylist, then asks the manager to expand it from the track file, title, description and
     * type arrays and to save the result to "Audio55369_playlist.json". The spinner stays up until
     * hideProgress.
     */
    final void expandPlaylist(){
        Intent expandIntent = new Intent(
                "com.solbevan.athkar.Audio55369.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio55369_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .withPath("Audio55369/playlist_437587_437239_55369")
                .withSource(PlaylistSource.AUTOMATIC).withPlaylistMode(getPlaylistMode())
                .withRepeatMode(getRepeatMode()).withOwnerClass(getClass().getName()).build();
        if (newPlaylist != null){
            Audio55369_PlaylistManager.setPlaylist(newPlaylist);
            expandIntent.putExtra(
                            "com.solbevan.athkar.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio55369_track_files);
            expandIntent.putExtra(
                            "com.solbevan.athkar.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio55369_track_titles);
            expandIntent.putExtra(
                            "com.solbevan.athkar.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio55369_track_descriptions);
            expandIntent.putExtra(
                            "com.solbevan.athkar.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio55369_track_types);
            expandIntent
                    .putExtra(
                            "com.solbevan.athkar.PlaylistManager.extra.FILENAME",
                            "Audio55369_playlist.json");
            expandIntent.putExtra(
                            "com.solbevan.athkar.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(expandIntent);
            showProgress();
        }else{
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }
    
    /**
     * Without the refresh item the request is remembered in progressPending for
     * onCreateOptionsMenu.
     */
    private void showProgress(){
        if (refreshMenuItem != null){
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }else{
            progressPending = true;
        }
    }

    final void hideProgress(){
        if (refreshMenuItem != null){
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The seek bar is looked up again on each call. It is enabled only when the service holds this
     * playlist; then its maximum is the duration, and a position or duration of -1 shows as 0 and
     * "0:00". The periodic updater is posted once, 1000 ms later, only while the service plays,
     * and the seek listener and play buttons are refreshed each time.
     */
    final void refreshSeekBar(){
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null){
            boolean shouldBePlaying = isPlayingHere();
            if ((audioService != null) && (shouldBePlaying)){
                int duration;
                int currentMillisecs;
                seekBar.setEnabled(true);
                if (audioService.hasTrack()){
                    duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is reloaded from the service only when the view was cleared, as
                    // onStop and playTrack do.
                    if (trackTitleView == null){
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    currentMillisecs = audioService.getPosition();
                    if (currentMillisecs != -1){
                        seekBar.setProgress(currentMillisecs);
                        setCurrentTime(TimeFormatter
                                .format(currentMillisecs));
                    }else{
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1){
                        setTotalTime(TimeFormatter.format(duration));
                    }else{
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()){
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                }else{
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayButtons(audioService.isPlaying());
            }else{
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The current playlist goes to the manager through its static setPlaylist before the SAVE
     * request, so it must be set first.
     */
    final void savePlaylist(){
        Intent saveIntent = new Intent(
                "com.solbevan.athkar.Audio55369.PlaylistManager.action.SAVE", null,
                this, Audio55369_PlaylistManager.class);
        saveIntent
                .putExtra(
                        "com.solbevan.athkar.PlaylistManager.extra.FILENAME",
                        "Audio55369_playlist.json");
        Audio55369_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

}

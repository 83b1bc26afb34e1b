/*
 * Plays one lesson video as an HLS stream and reports how many seconds of it the user watched.
 * onCreate binds the views and asks the server for the video's details. The reply supplies the
 * stream file name, a session id, the text, the favourite state and a view-allowed flag, and the
 * player is built only after it arrives. Stream requests pass through CustomDataSource, which adds
 * the encrypted session, user and video ids to .aspx URLs. While the activity is resumed, a
 * one-second timer samples the playback position into watchedSeconds. Leaving by back or home
 * turns those samples into a watched-time total that is posted to the server.
 */
package com.app.spardhamantraacademy.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailActivity extends ScreenSecurity implements CommunicationWorkerDelegate, View.OnClickListener {

    /**
     * Installed in onCreate as the process-wide default CookieHandler. With ACCEPT_ALL, cookies
     * from any HTTP response made through java.net are kept and sent back on later requests.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private static final DefaultBandwidthMeter BANDWIDTH_METER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        BANDWIDTH_METER = new DefaultBandwidthMeter();
    }

    SimpleExoPlayer exoPlayer;
    ProgressDialogue progressDialog;
    Utils utils;
    Bundle extras;
    VideoData videoData;
    LinearLayout videoLayout;
    String difficultyLevel, subjectType;
    ImageView stretchButton, minimizeButton, downloadButton, favButton;
    ImageView viewIcon;
    LinearLayout contentLayout;
    /**
     * Strings filled from the intent and the details reply. videoUrl starts empty and is set only
     * on a successful reply, and that reply is also the only path that first calls
     * initializePlayer.
     */
    String videoId, videoUrl = "", tests, notes, userId, videoBaseUrl, videosJson, isFavourite, favouriteStatus;
    TrackSelector trackSelector;
    MediaSource mediaSource;
    SharedPreferencesUtility preferences;
    /**
     * Set when the details reply has checkIfViewAllowed equal to "0". From then on
     * initializePlayer prepares no media source, and nothing in this activity sets the flag back
     * to false.
     */
    boolean overReachLimit = false;
    /**
     * Watched seconds added up by removeCommonElements and sent by addVideoToWatch. Each run adds
     * an int count, so it only ever holds whole numbers.
     */
    float totalTime = 0;
    /**
     * True after the first successful details reply. onStart and onResume rebuild the player only
     * then, because before it videoUrl and sessionId are unset.
     */
    private boolean isSessionIdGot = false;
    TextView titleView, difficultyView, descriptionView,viewCountView;
    RelativeLayout iconsLayout;
    private ComponentListener componentListener;
    /**
     * currentWindow, playbackPosition and playWhenReady carry the player's place across
     * releasePlayer and initializePlayer, for example over a pause and resume.
     */
    private int currentWindow;
    private long playbackPosition;
    private boolean playWhenReady = true;
    boolean downloadEnabled = false;
    SimpleExoPlayerView playerView;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. onClick and the OK button
     * in showErrorDialogMoveBack share it, so a tap on either within 1000 ms of an accepted tap on
     * the other is ignored.
     */
    public long bLastClickTime = 0;
    boolean isFullscreen = false;
    ActionBar actionBar;
    /**
     * timerHandler drives the position sampling started in onResume. eventHandler, made in
     * onCreate, is passed to the HLS media source.
     */
    Handler timerHandler, eventHandler;
    Runnable timerRunnable;
    /**
     * One entry per timer tick, holding the playback position in whole seconds. Every onResume
     * makes a new empty list.
     */
    ArrayList<Long> watchedSeconds;
    String sessionId;
    /**
     * Passed to requestAudioFocus and abandonAudioFocus. Its callback is empty, so losing focus
     * neither pauses nor ducks playback.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };


    /**
     * Switches the icon, the tag and videoData to the favourite state before sending, so the
     * screen shows the new state while the request is pending, whatever the reply is. The reply
     * handler changes none of them. Each parameter is encrypted with aesEnc_CBC before it goes
     * into the map, as in every request this activity sends.
     */
    private void addvideoToFavList(String videoId) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
        videoData.setIsfavourite("1");
        favButton.setBackgroundResource(R.drawable.fav_add_red);
        // onClick reads this tag, not the drawable, to choose between add and remove.
        favButton.setTag("red");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("v_id", EncryptDecrypt.aesEnc_CBC(videoId));
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        System.out.println("I/P addToFavourites=" + new Gson().toJson(params));
        // APIClient answers through onGotResponse, with this endpoint string as requestFor.
        new APIClient(params, "Favourite/addToFavourites", VideoDetailActivity.this, VideoDetailActivity.this);
    }

    /**
     * subList is a view over watchedSeconds, so it is copied into a new list first. Removing
     * duplicates from the view would shrink watchedSeconds itself and shift the indexes
     * getTotalTime is still walking.
     */
    private void createSublist(int startIndex, int endIndex, ArrayList<Long> list) {
        List<Long> duplicateList;
        try {
            // Example: for samples [0,1,2,10,11], getTotalTime calls this with (0,3) and then
            // (3,5), which gives [0,1,2] and [10,11]. An out-of-range index makes subList throw;
            // the catch prints it and nothing is added to totalTime.
            duplicateList = list.subList(startIndex, endIndex);
            List<Long> subList = new ArrayList<>();
            subList.addAll(duplicateList);
            removeCommonElements(subList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the status bar, forces landscape, gives the video layout the full height and hides the
     * details and the action bar. smallScreenMode reverses each step, and isFullscreen tells
     * onBackPressed which mode is showing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void fullscreenMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        stretchButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        videoLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        isFullscreen = true;
        actionBar = getSupportActionBar();
        actionBar.hide();
        minimizeButton.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Must run after ViewBinder, because it attaches click listeners to the bound buttons. It must
     * also run after preferences is set, because it reads the stored user id and the video base
     * URL. With no extras it requests nothing, so videoData and videoId stay null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new Utils(VideoDetailActivity.this);
        progressDialog = new ProgressDialogue();
        progressDialog.onCreateDialog(VideoDetailActivity.this);
        userId = preferences.getString("key_user_id", "");
        videoBaseUrl = preferences.getString("key_video_base_url", "");
        extras = getIntent().getExtras();
        stretchButton.setOnClickListener(this);
        minimizeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        if (extras != null) {
            // With no stored user id, the login screen is started and no details are requested.
            // The rest of init still runs.
            if(userId.isEmpty())
            {
                startActivity(new Intent(VideoDetailActivity.this,LoginScreen.class));
            }
            else {
                // The VideoData passed in by the caller. onBackPressed hands this same object back
                // as the result, carrying any favourite or view-count change.
                videoData = (VideoData) extras.getSerializable("key_video_obj");
                // The favourite icon is first set from the caller's object. When that object has a
                // value, favouriteStatus is non-null and the details reply leaves the icon alone.
                if (videoData.getIsfavourite() != null) {
                    favouriteStatus = videoData.getIsfavourite();
                    if (favouriteStatus.equalsIgnoreCase("0")) {
                        favButton.setBackgroundResource(R.drawable.fav_add);
                        favButton.setTag("white");
                    } else {
                        favButton.setBackgroundResource(R.drawable.fav_add_red);
                        favButton.setTag("red");
                    }
                }

                // subjectType is read only when getUsertype is non-null; otherwise it stays null.
                // For watch reports, null counts like any value other than "1". Only a null value
                // shows the view count in the details reply.
                if (videoData.getUsertype() != null) {
                    subjectType = videoData.getSubject_type();
                }

            videoId = videoData.getV_id();
            difficultyLevel = videoData.getDiff_level();
            getVideoDetails(videoId);
            }
        }
        // Starts in portrait small-screen mode, whatever extras were given.
        smallScreenMode();
        // Created before any player exists, because initializePlayer runs only later, from the
        // details reply or from onStart and onResume.
        componentListener = new ComponentListener();
    }

    /**
     * Builds a player only when none exists, so the back-to-back calls from onStart and onResume
     * produce one player. It attaches the listener, shows the player in playerView, restores
     * playWhenReady and the saved position, then prepares an HLS source over CustomDataSource
     * unless overReachLimit is set.
     */
    private void initializePlayer() {
        System.out.println("initializePlayer1____________________");
        if (exoPlayer == null) {
            System.out.println("11111111 player == null");
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeterA);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(VideoDetailActivity.this, trackSelector);
            exoPlayer.addListener(componentListener);
            exoPlayer.setVideoDebugListener(componentListener);
            exoPlayer.setAudioDebugListener(componentListener);
            playerView.setPlayer(exoPlayer);
            exoPlayer.setPlayWhenReady(playWhenReady);
            // currentWindow starts at 0, not C.INDEX_UNSET, so the seek always happens: to window
            // 0 at position 0 the first time, and to the position saved by releasePlayer
            // afterwards. prepare is then told not to reset that position.
            boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                exoPlayer.seekTo(currentWindow, playbackPosition);
            }
            System.out.println("111111111111  url =" + videoUrl);
            Uri videoUri = Uri.parse(videoUrl);
            System.out.println("111111111111  videoUri===" + videoUri);
            // Each data source the HLS loader opens, for playlists and segments alike, is a new
            // CustomDataSource, so every request goes through its open.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new CustomDataSource(VideoDetailActivity.this);
                }
            };

            if (!overReachLimit) {
                // This is the Media Source that build from the Uri to the net stream.
                mediaSource = new HlsMediaSource(videoUri, factory, 1, eventHandler, null);
                exoPlayer.prepare(mediaSource, !haveStartPosition, false);
            } else {
                if (exoPlayer != null) {
                    exoPlayer.stop();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.over_reach_limit), Toast.LENGTH_SHORT).show();
                    releasePlayer();
                    overReachLimit = true;
                }
            }

        }
    }

    /**
     * Saves position, window and play/pause state before release so that initializePlayer can
     * restore them. Calling this with no player does nothing.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            playbackPosition = exoPlayer.getCurrentPosition();
            currentWindow = exoPlayer.getCurrentWindowIndex();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.removeListener(componentListener);
            exoPlayer.setVideoListener(null);
            exoPlayer.setVideoDebugListener(null);
            exoPlayer.setAudioDebugListener(null);
            exoPlayer.release();
            exoPlayer = null;

        }
    }

    /**
     * Works on the copy made by createSublist. Iterating over a toArray snapshot lets the loop
     * remove from the list: for each value that still appears more than once, its last occurrence
     * is removed, so each value ends up once. The run then counts as its size minus one seconds.
     * Example: [5,5,5,6] becomes [5,6] and adds 1, so the time paused on second 5 is not counted.
     */
    private void removeCommonElements(List<Long> list) {
        try {
            for (Object obj : list.toArray()) {
                if (list.indexOf(obj) != list.lastIndexOf(obj))
                    list.remove(list.lastIndexOf(obj));
            }
            // totalTime is never reset here or in getTotalTime. Repeated reports from the same
            // activity add to the earlier total.
            totalTime = totalTime + list.size() - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addvideoToFavList. The icon, the tag and videoData switch to the non-favourite
     * state before the request is sent and keep it whatever the reply is.
     */
    private void removeVideoToFavList(String videoId) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
        favButton.setBackgroundResource(R.drawable.fav_add);
        favButton.setTag("white");
        videoData.setIsfavourite("0");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("v_id", EncryptDecrypt.aesEnc_CBC(videoId));
        System.out.println("I/P removeFromFavourites=" + new Gson().toJson(params));
        new APIClient(params, "Favourite/removeFromFavourites", VideoDetailActivity.this, VideoDetailActivity.this);
    }

    /**
     * Restores the portrait layout: light status bar, video height from the dimen resource,
     * details and stretch button shown, action bar shown, minimize button hidden, fullscreen flag
     * cleared. Called from init, from the minimize button and from back in fullscreen. It must
     * stay the reverse of fullscreenMode, since isFullscreen alone decides what back does.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void smallScreenMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoLayout.getLayoutParams().height = (int) (getApplicationContext().getResources().getDimension(R.dimen.dimen_entry_in_dp));
        contentLayout.setVisibility(View.VISIBLE);
        stretchButton.setVisibility(View.VISIBLE);
        isFullscreen = false;
        actionBar = getSupportActionBar();
        actionBar.show();
        minimizeButton.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Requests long-term audio focus for the music stream, which asks other apps to stop their
     * playback. It runs on every resume and each time the player reaches STATE_READY; onPause
     * abandons the focus.
     */
    private void stopBackground() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Looks up every view the activity uses. onCreate calls it before init, which sets listeners
     * on these buttons.
     */
    public void ViewBinder() {
        downloadButton = findViewById(R.id.img_downlaod);
        viewIcon = findViewById(R.id.img_view);
        viewCountView = findViewById(R.id.txt_count);
        titleView = findViewById(R.id.tv_video_title);
        difficultyView = findViewById(R.id.tv_difficulty_level);
        descriptionView = findViewById(R.id.tv_video_description);
        favButton = findViewById(R.id.img_add_fav);
        contentLayout = findViewById(R.id.layout_content);
        iconsLayout = findViewById(R.id.layout_icons);
        videoLayout = findViewById(R.id.layout_video);
        stretchButton = findViewById(R.id.img_strech);
        minimizeButton = findViewById(R.id.img_minimize);
        playerView = findViewById(R.id.exo_video);
    }

    /**
     * Posts the watched total for videoId. The float becomes text by string concatenation before
     * encryption, so 3 seconds is sent as "3.0". With no network nothing is queued. totalTime
     * keeps its value, so a later report from the same activity includes it.
     */
    public void addVideoToWatch(String videoId, float totalTime) {
        if (Utils.isNetworkAvailable(VideoDetailActivity.this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            params.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
            params.put("v_id", EncryptDecrypt.aesEnc_CBC(videoId));
            params.put("video_duration", EncryptDecrypt.aesEnc_CBC("" + totalTime));
            System.out.println("I/P AddVideoToWatchList=" + new Gson().toJson(params));
            new APIClient(params, "Videos/AddVideoToWatchList", VideoDetailActivity.this, VideoDetailActivity.this);
        } else {
            Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    //Get total time watched by user
    public void getTotalTime() {
        System.out.println("### &&&initai" + totalTime);
        // Splits watchedSeconds into runs in which each sample equals the one before or is one
        // more. Each run goes to createSublist, and removeCommonElements adds the run's length
        // minus one. A forward jump (diff above 1) or a backward jump (diff below 0) closes the
        // run before it; the last run is closed when the loop reaches the final pair. Example:
        // [0,1,2,10,11] gives runs [0,1,2] and [10,11], adding 2 + 1 = 3.
        int end = 0;
        boolean isSub = false;
        int mark = 0, start = 0;
        // With fewer than two samples the loop does not run and totalTime is unchanged.
        for (int i = 0; i < watchedSeconds.size() - 1; i++) {
            long diff = watchedSeconds.get(i + 1) - watchedSeconds.get(i);
            // A difference of 0 means the position did not move between ticks, as when paused or
            // buffering; 1 is normal playback. Both extend the current run.
            if (diff == 0 || diff == 1) {
                end = end + 1;
                // isSub turns true after the first forward jump. After that, the final run is
                // closed from start to end + 1.
                if (isSub) {
                    mark = end + 1;
                    if (i == watchedSeconds.size() - 2) {
                        createSublist(start, mark, watchedSeconds);
                    }
                } else {
                    // With no forward jump yet, the final run starts at mark. Example: [0,1,2,3]
                    // reaches this point at i = 2 with end 3, so createSublist(0, 4) makes one run
                    // of four samples and adds 3.
                    if (i == watchedSeconds.size() - 2) {
                        createSublist(mark, end + 1, watchedSeconds);
                        start = mark;
                        mark = end + 1;
                    }
                }
            } else if (diff < 0) {
                end = end + 1;
                createSublist(start, end, watchedSeconds);
                mark = end;
                start = mark;
            } else if (diff > 1) {
                end = end + 1;
                createSublist(start, end, watchedSeconds);
                start = end;
                mark = end;
                isSub = true;
            }
        }
    }

    /**
     * Shows the progress dialog and dims the icon row to 0.3 until the reply arrives.
     * onGotResponse dismisses the dialog on any GetVideoDetails reply but restores full opacity
     * only on success. With no network, only an error dialog is shown, so the player is never
     * built.
     */
    public void getVideoDetails(String videoId) {
        if (Utils.isNetworkAvailable(VideoDetailActivity.this)) {
            progressDialog.show();
            iconsLayout.setAlpha(0.3f);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("reg_id", EncryptDecrypt.aesEnc_CBC(preferences.getString("key_user_id", "")));
            params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
            params.put("v_id", EncryptDecrypt.aesEnc_CBC(videoId));
            System.out.println("I/P GetVideoDetails=" + new Gson().toJson(params));
            new APIClient(params, "Videos/GetVideoDetails", VideoDetailActivity.this, VideoDetailActivity.this);
        } else {
            utils.showErrorDialog(getApplicationContext().getResources().getString(R.string.error_network));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {
        // In fullscreen, back only returns to small-screen mode; it reports and releases nothing.
        if (isFullscreen) {
            smallScreenMode();
            return;
        }
        // Stops the position timer before totalling, so no new samples are added while
        // getTotalTime walks the list.
        timerHandler.removeCallbacks(timerRunnable);
        // Watch time is reported only if a player exists and its position is past 0, and never for
        // subjectType "1". getTotalTime must run first, because addVideoToWatch sends totalTime as
        // it stands.
        if (exoPlayer != null && exoPlayer.getCurrentPosition() > 0) {
            if (subjectType != null) {
                if (!subjectType.equalsIgnoreCase("1")) {
                    getTotalTime();
                    addVideoToWatch(videoId, totalTime);
                    System.out.println("Current Position" + exoPlayer.getCurrentPosition() / 1000);
                }
            } else {
                getTotalTime();
                addVideoToWatch(videoId, totalTime);
                System.out.println("Current Position" + exoPlayer.getCurrentPosition() / 1000);
            }
        }
        Intent returnIntent = new Intent();
        // The caller receives the same VideoData, now holding any favourite change and the view
        // count from the details reply.
        returnIntent.putExtra("key_video_obj", videoData);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {

        // Taps within 1000 ms of the last accepted tap are dropped. The favourite button acts on
        // its tag: "red" removes, "white" adds.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.img_add_fav:
                if (favButton.getTag().equals("red")) {
                    if (Utils.isNetworkAvailable(VideoDetailActivity.this)) {
                        removeVideoToFavList(videoId);
                    } else {
                        utils.showErrorDialog(getApplicationContext().getResources().getString(R.string.error_network));
                    }
                } else if (favButton.getTag().equals("white")) {
                    if (Utils.isNetworkAvailable(VideoDetailActivity.this)) {
                        addvideoToFavList(videoId);
                    } else {
                        utils.showErrorDialog(getApplicationContext().getResources().getString(R.string.error_network));
                    }
                }
                break;
            case R.id.img_downlaod: {
                // downloadEnabled turns true only on a successful details reply, so until then
                // this button does nothing.
                if (downloadEnabled) {
                    startActivity(new Intent(VideoDetailActivity.this, PDFDownladActivity.class)
                            .putExtra("key_video_title", titleView.getText().toString()).putExtra("key_video_details", descriptionView.getText()
                                    .toString()).putExtra("key_notes", notes));
                }
                break;
            }
            case R.id.img_minimize:
                smallScreenMode();
                break;
            case R.id.img_strech:
                fullscreenMode();
                break;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new Handler();
        // The static manager is installed on the first launch and kept on later launches of this
        // activity.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        setContentView(R.layout.activity_video_detail);
        // init needs preferences for the user id and the base URL, and ViewBinder must run before
        // init, because init attaches listeners to the bound views.
        preferences = new SharedPreferencesUtility(VideoDetailActivity.this);
        ViewBinder();
        init();
    }

    /**
     * Dispatches on requestFor to the four endpoints this activity calls. In each branch, a false
     * status, an unknown status value or any exception (including a missing JSON key) shows the
     * generic error dialog. For a "fail" status, the result of the first data element is shown;
     * the other-device and deactivated error codes use a dialog that leads to login.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGotResponse(boolean status, String requestFor, JSONObject output) {
        String errorMsg = "";
        JSONObject dataObj, videoObject;
        JSONArray videoArray = null;
        if (requestFor.equalsIgnoreCase("Videos/AddVideoToWatchList")) {
            try {
                System.out.println("O/P " + requestFor + " =" + output);
                if (status) {
                    // A successful watch report changes nothing on screen.
                    if (output.getString("status").equalsIgnoreCase("Success")) {

                    } else if (output.getString("status").equalsIgnoreCase("fail")) {
                        JSONArray dataArr = output.getJSONArray("data");
                        dataObj = dataArr.getJSONObject(0);
                        if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            errorMsg = dataObj.getString("result");
                            utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                        } else if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            errorMsg = dataObj.getString("result");
                            utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                        } else {
                            errorMsg = dataObj.getString("result");
                            utils.showErrorDialog(errorMsg);
                        }
                    } else {

                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        } else if (requestFor.equalsIgnoreCase("Videos/GetVideoDetails")) {
            try {
                progressDialog.dismiss();
                System.out.println("O/P " + requestFor + " =" + output);
                if (status) {
                    if (output.getString("Status").equalsIgnoreCase("Success")) {
                        downloadEnabled = true;
                        // sessionId must be set before initializePlayer runs at the end of this
                        // branch, because CustomDataSource adds it to each .aspx request.
                        sessionId = output.getString("sessionId");
                        isSessionIdGot = true;
                        iconsLayout.setAlpha(1f);
                        dataObj = output.getJSONObject("data");
                        // videos arrives as JSON text, not as an array, so it is parsed a second
                        // time; only its first element is used.
                        videosJson = dataObj.getString("videos");
                        videoArray = new JSONArray(videosJson);
                        JSONObject videoObj = videoArray.getJSONObject(0);
                        isFavourite = videoObj.getString("isfavourite");
                        difficultyLevel = videoObj.getString("diff_level");
                        descriptionView.setText(videoObj.getString("vid_desc") + "");
                        titleView.setText(videoObj.getString("video_name"));
                        difficultyView.setText(getResources().getString(R.string.difficulty_level) + " " + difficultyLevel);
                        getSupportActionBar().setTitle(Html.fromHtml("<small>" + videoObj.getString("video_name") + "</small>"));
                        // "0" means this user may not view the video. The flag stops any current
                        // player, and initializePlayer below then builds a player but prepares
                        // nothing.
                        if (videoObj.getString("checkIfViewAllowed").equalsIgnoreCase("0")) {
                            overReachLimit = true;
                            if (exoPlayer != null) {
                                exoPlayer.stop();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.over_reach_limit), Toast.LENGTH_SHORT).show();
                                releasePlayer();
                            }
                        }
                        // For subjectType "1", the view count and its icon are hidden. For a null
                        // subjectType, the user_views count is shown when above zero and stored on
                        // videoData, and the favourite button is made visible. Any other
                        // subjectType changes neither.
                        if(subjectType !=null)
                        {
                            if(subjectType.equalsIgnoreCase("1")){
                                viewCountView.setVisibility(View.INVISIBLE);
                                viewIcon.setVisibility(View.GONE);
                            }
                        }
                        else {
                            if(Integer.parseInt(videoObj.getString("user_views"))>0) {
                                viewCountView.setVisibility(View.VISIBLE);
                                viewCountView.setText(videoObj.getString("user_views"));
                                viewIcon.setVisibility(View.VISIBLE);
                                videoData.setUser_views(videoObj.getString("user_views"));
                            }
                            else {
                                viewCountView.setVisibility(View.INVISIBLE);
                                viewIcon.setVisibility(View.GONE);
                            }
                            favButton.setVisibility(View.VISIBLE);
                        }
                        // The stream URL is the stored base URL plus "/videos/" plus the file
                        // name. initializePlayer uses it as an HLS source.
                        videoUrl = videoBaseUrl + "/videos/" + videoObj.getString("file_name");
                        Log.e("URL", videoUrl);
                        favButton.setEnabled(true);
                        favButton.setClickable(true);
                        // The server's isfavourite is used only when the caller's VideoData had no
                        // favourite value, so a value passed in by the caller wins.
                        if (favouriteStatus == null) {
                            if (isFavourite.equalsIgnoreCase("0")) {
                                favButton.setBackgroundResource(R.drawable.fav_add);
                                favButton.setTag("white");
                            } else {
                                favButton.setBackgroundResource(R.drawable.fav_add_red);
                                favButton.setTag("red");
                            }
                        }
                        tests = dataObj.getString("tests");
                        notes = dataObj.getString("notes");
                        initializePlayer();
                    } else if (output.getString("Status").equalsIgnoreCase("fail")) {
                        JSONArray dataArr = output.getJSONArray("data");
                        dataObj = dataArr.getJSONObject(0);
                        if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            errorMsg = dataObj.getString("result");
                            utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                        } else if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            errorMsg = dataObj.getString("result");
                            utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                        } else if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_MAX_LIMIT)) {
                            showErrorDialogMoveBack(dataObj.getString("result"));
                            releasePlayer();
                        } else {
                            errorMsg = dataObj.getString("result");
                            utils.showErrorDialog(errorMsg);
                        }
                    } else {

                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }
        } else {
            if (requestFor.equalsIgnoreCase("Favourite/addToFavourites")) {
                try {
                    System.out.println("O/P " + requestFor + " =" + output);
                    // Add and remove replies only report errors. On success the matched message
                    // leads to no action, because the icon was already changed before sending.
                    if (status) {
                        if (output.getString("Status").equalsIgnoreCase("Success")) {
                            dataObj = output.getJSONArray("data").getJSONObject(0);
                            String msg = output.getString("message");
                            if (msg.equals("Added to your watch list successfully")) {

                            }
                        } else if (output.getString("Status").equalsIgnoreCase("fail")) {
                            JSONArray dataArr = output.getJSONArray("data");
                            dataObj = dataArr.getJSONObject(0);
                            if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                                errorMsg = dataObj.getString("result");
                                utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                            } else if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                errorMsg = dataObj.getString("result");
                                utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                            } else {
                                errorMsg = dataObj.getString("result");
                                utils.showErrorDialog(errorMsg);
                            }
                        } else {

                            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } catch (Exception e) {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }


            } else if (requestFor.equalsIgnoreCase("Favourite/removeFromFavourites")) {
                try {
                    System.out.println("O/P " + requestFor + " =" + output);
                    if (status) {
                        if (output.getString("Status").equalsIgnoreCase("Success")) {
                            dataObj = output.getJSONArray("data").getJSONObject(0);
                            String msg = output.getString("message");
                            if (msg.equals("Removed from your watch list")) {

                            }
                        } else if (output.getString("Status").equalsIgnoreCase("fail")) {
                            JSONArray dataArr = output.getJSONArray("data");
                            dataObj = dataArr.getJSONObject(0);
                            if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                                errorMsg = dataObj.getString("result");
                                utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                            } else if (output.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                                errorMsg = dataObj.getString("result");
                                utils.showErrorDialogMoveToLogin(errorMsg, VideoDetailActivity.this);
                            } else {
                                errorMsg = dataObj.getString("result");
                                utils.showErrorDialog(errorMsg);
                            }
                        } else {

                            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                        }
                    } else {
                        utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                    }
                } catch (Exception e) {
                    utils.showErrorDialog(getResources().getString(R.string.error_something_went));
                }


            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like back, including leaving fullscreen and reporting
            // watch time.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts a new timer and requests audio focus again.
        timerHandler.removeCallbacks(timerRunnable);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        // releasePlayer saves the position and the play state, so onStart or onResume can continue
        // from there once isSessionIdGot is true.
        releasePlayer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        stopBackground();
        // Samples from before the pause are dropped here. Only samples already totalled by back or
        // onUserLeaveHint reach totalTime.
        watchedSeconds = new ArrayList<>();
        if (watchedSeconds.size() > 0) {
            watchedSeconds.clear();
        }

        // Before the first details reply nothing is built. After it, this call and the one in
        // onStart share one player, because initializePlayer returns at once when a player exists.
        if (isSessionIdGot) {
            initializePlayer();
        }
        // A new Handler and runnable are created on each resume; onPause, back and leaving via
        // home remove the callbacks, so one timer runs at a time.
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    // Rescheduling before the read keeps the timer going even when the read fails.
                    // With exoPlayer null (released, or not yet built) the exception is caught and
                    // that tick adds no sample.
                    timerHandler.postDelayed(timerRunnable, 1000);
                    long time = exoPlayer.getCurrentPosition();
                    // Truncated to whole seconds; for example, 2999 ms records 2.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
                    watchedSeconds.add(seconds);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The first sample is taken at once, then one every second.
        timerHandler.postDelayed(timerRunnable, 0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mirrors the check in onResume. When no player exists yet, onStart builds it, and the
        // onResume call that follows finds it and does nothing.
        if (isSessionIdGot) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Usually does nothing, because onPause has already released the player and releasePlayer
        // ignores a null player.
        releasePlayer();

    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by home or a similar action, before onPause releases the
        // player, so the position check still sees the live player. It reports the same way as
        // back and skips subjectType "1". The timer stays stopped until the next onResume.
        super.onUserLeaveHint();
        timerHandler.removeCallbacks(timerRunnable);
        if (exoPlayer != null && exoPlayer.getCurrentPosition() > 0) {
            if (subjectType != null) {
                if (subjectType.equalsIgnoreCase("1")) {

                } else {
                    getTotalTime();
                    addVideoToWatch(videoId, totalTime);
                    System.out.println("Current Position" + exoPlayer.getCurrentPosition() / 1000);
                }
            } else {
                getTotalTime();
                addVideoToWatch(videoId, totalTime);
                System.out.println("Current Position" + exoPlayer.getCurrentPosition() / 1000);
            }
        }
    }

    /**
     * Non-cancelable dialog whose OK finishes the activity without setting a result, unlike
     * onBackPressed. The OK tap shares the 1000 ms guard with onClick, and a tap the guard drops
     * leaves the dialog open.
     */
    public void showErrorDialogMoveBack(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoDetailActivity.this);
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                            return;
                        }
                        bLastClickTime = SystemClock.elapsedRealtime();
                        dialog.dismiss();
                        finish();
                    }

                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Wraps a DefaultDataSource that has 10000 ms connect and read timeouts and allows
     * cross-protocol redirects. read, getUri and close pass straight through; only open may change
     * the request.
     */
    public class CustomDataSource implements DataSource {
        private DataSource upstream;

        public CustomDataSource(Context context) {

            upstream = new DefaultDataSource(context, new DefaultBandwidthMeter(),
                    Util.getUserAgent(context, null), 10000, 10000, true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Only URIs containing ".aspx" are changed: the encrypted sessionId, userId and
            // videoId are appended as a query string. The replacement DataSpec carries only the
            // new URI. If parsing throws, the original spec is opened.
            String ipString = dataSpec.uri.toString();
            if (ipString.contains(".aspx")) {
                System.out.println("111111111 ipString=" + ipString);
                String formatedString =  ipString.concat("?sessionId=" + EncryptDecrypt.aesEnc_CBC(sessionId)+ "&userId=" + EncryptDecrypt.aesEnc_CBC(userId)
                        + "&vid=" + EncryptDecrypt.aesEnc_CBC(videoId));
                System.out.println("111111111 formatedString=" + formatedString);
                try {
                    Uri myURI = Uri.parse(formatedString);
                    System.out.println("111111111 myURI=" + myURI);
                    dataSpec = new DataSpec(myURI);
                    System.out.println("111111111 dataSpec=" + dataSpec);
                } catch (Exception e) {
                    System.out.println("111111111 Exception=" + e);
                    e.printStackTrace();
                }
            }
            return upstream.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return upstream.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public void close() throws IOException {
            upstream.close();
        }
    }

    /**
     * Receives player, video and audio callbacks. Every callback only logs, except
     * onPlayerStateChanged, where reaching STATE_READY requests audio focus again through
     * stopBackground.
     */
    private class ComponentListener implements ExoPlayer.EventListener, VideoRendererEventListener, AudioRendererEventListener {

        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            System.out.println("1111111111111 ComponentListener onVideoEnabled");
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            System.out.println("1111111111111 ComponentListener onVideoDecoderInitialized");
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            System.out.println("1111111111111 ComponentListener onVideoInputFormatChanged");
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            System.out.println("1111111111111 ComponentListener onDroppedFrames");
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            System.out.println("1111111111111 ComponentListener onVideoSizeChanged");
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            System.out.println("1111111111111 ComponentListener onRenderedFirstFrame");
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {
            System.out.println("1111111111111 ComponentListener onVideoDisabled");
        }

        @Override
        public void onAudioEnabled(DecoderCounters counters) {
            System.out.println("1111111111111 ComponentListener onAudioEnabled");
        }

        @Override
        public void onAudioSessionId(int sessionId) {
            System.out.println("1111111111111 ComponentListener onAudioSessionId");
        }

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            System.out.println("1111111111111 ComponentListener onAudioDecoderInitialized");
        }

        @Override
        public void onAudioInputFormatChanged(Format format) {
            System.out.println("1111111111111 ComponentListener onAudioInputFormatChanged");
        }

        @Override
        public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            System.out.println("1111111111111 ComponentListener onAudioSinkUnderrun");
        }

        @Override
        public void onAudioDisabled(DecoderCounters counters) {
            System.out.println("1111111111111 ComponentListener onAudioDisabled");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            System.out.println("1111111111111 ComponentListener onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    System.out.println("1111111111111 ComponentListener STATE_BUFFERING");
                    break;
                case ExoPlayer.STATE_ENDED:
                    System.out.println("1111111111111 ComponentListener STATE_ENDED");
                    break;
                case ExoPlayer.STATE_IDLE:
                    System.out.println("1111111111111 ComponentListener STATE_IDLE");
                    break;
                case ExoPlayer.STATE_READY:
                    System.out.println("1111111111111 ComponentListener STATE_READY");
                    stopBackground();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            System.out.println("1111111111111 ComponentListener onRepeatModeChanged");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            System.out.println("1111111111111 ComponentListener onShuffleModeEnabledChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            System.out.println("1111111111111 ComponentListener onPlayerError");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            System.out.println("1111111111111 ComponentListener onPositionDiscontinuity");

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            System.out.println("1111111111111 ComponentListener onPlaybackParametersChanged");
        }

        @Override
        public void onSeekProcessed() {
            System.out.println("1111111111111 ComponentListener onSeekProcessed");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            System.out.println("1111111111111 ComponentListener onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelections) {
            System.out.println("1111111111111 ComponentListener onTracksChanged");
        }
    }

}

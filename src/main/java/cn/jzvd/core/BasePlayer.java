/*
 * Makes a video player view. init inflates the subclass's layout, adds a TextureView that keeps
 * the video's aspect, and wires clicks, touches and the seek bar to this object. Playback goes
 * through the static MediaManager, and PlayerHolder.current marks which player owns it.
 * onStartPlayback claims it, releases the old media and prepares the chosen URL, and then
 * onPrepared, onPlayError and the like move playState. Every state change runs through setState
 * into refreshControls, which starts the progress ticker while playing. Fullscreen moves this same
 * view into the activity's content root and later back into its old slot.
 */
package cn.jzvd.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.R;

/**
 * The player view's base. playState: 0 normal, 1 preparing, 2 changing URL, 3 playing, 5 paused,
 * 6 complete, 7 error. screenState: 0 normal, 1 list, 2 fullscreen, 3 tiny.
 */
public abstract class BasePlayer extends PlayerState implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    /**
     * playState and screenState use the codes listed on the class; urlIndex picks, through
     * PlayerUtils.getUrl, which entry of urls is played.
     */
    public int playState, screenState, urlIndex, touchMode;
    /**
     * startPosition is a pending seek in ms, applied once on prepare and then zeroed;
     * touchProgress is the drag-seek target in ms.
     */
    public long startPosition, touchProgress;
    /** urls[0]: resolution name to URL; playData: title, episode list. */
    public Object[] urls, playData;
    /**
     * userSeeking keeps the ticker off the seek bar while a finger holds it. seekBarDragging and
     * gestureActive record what a surface touch turned into, and at most one of them is true.
     */
    public boolean mobileDataAllowed, userSeeking, seekBarDragging, gestureActive;
    public View controlBar, retryView, topControls, bottomControls, startButton, bottomRightView, bottomBar, pauseButton, touchInterceptView;
    public ImageView playPauseIcon, fullPlayIcon, enlargeIcon;
    public TextView titleText, netSpeedText, retryHint, durationText, currentTimeText, totalTimeText, progressPanel;
    public SeekBar progressSeekBar;
    public ProgressBar bottomProgress;
    private TextureView textureView;
    private Surface surface;
    /**
     * Where the view sat before fullscreen: parent, child index, layout params, screen state and
     * requested orientation, all restored by onExitFullscreen.
     */
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    /**
     * videoWidth and videoHeight stay 0 until onVideoSizeChanged, and while either is 0 the
     * TextureView takes the full measured size.
     */
    private int normalIndex, normalScreen, normalOrientation, downVolume, videoWidth, videoHeight;
    private float downX, downY;
    /**
     * downPosition is the playback position when the finger went down; fullscreenAt is the uptime
     * in ms when fullscreen was entered.
     */
    private long downPosition, fullscreenAt;
    /**
     * Kept as fields so that removeCallbacks finds the same Runnable instances that were posted.
     */
    private final Runnable autoHide = this::hideControlsForPlaying;
    /**
     * Reposts itself every 300 ms. In this class, refreshControls and releaseMedia are what stop
     * the loop.
     */
    private final Runnable ticker = () -> {
        showProgress(getCurrentPositionWhenPlaying(), getDuration());
        // this.ticker is written out because a lambda cannot name the field it is initialising.
        postDelayed(this.ticker, 300);
    };

    public BasePlayer(Context context) {
        this(context, null);
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs inside this constructor, before a subclass's own fields are initialised, so
        // getLayoutId must not depend on them.
        init(context);
        // The first player built becomes the current one; later players take the slot only in
        // onStartPlayback.
        if (PlayerHolder.current == null) PlayerHolder.current = this;
    }

    public abstract int getLayoutId();

    public abstract void updatePlayIcon();

    /** top bar, bottom bar, start (and lock), control layer, seek panel, unused, bottom right. */
    public abstract void setControlsVisibility(int topVisibility, int bottomVisibility, int startVisibility, int controlBarVisibility, int progressVisibility, int toolbar, int bottomRightVisibility);

    public abstract void hideControlsForPlaying();

    public abstract void showBottomBar();

    public void init(Context context) {
        inflate(context, getLayoutId(), this);
        setClickable(true);
        FrameLayout surfaceContainer = findViewById(R.id.surface_container);
        textureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
                // Fits the video inside the given size and keeps its ratio. Example: 1080x1080 for
                // a 1920x1080 video gives 1080*1080 > 1080*1920, which is false, so h =
                // 1080*1080/1920 = 607.
                if (videoWidth * videoHeight > 0) {
                    if (w * videoHeight > h * videoWidth) w = h * videoWidth / videoHeight;
                    else h = w * videoHeight / videoWidth;
                }
                setMeasuredDimension(w, h);
            }
        };
        // With -1, which is MATCH_PARENT, and CENTER gravity, the fitted surface sits centred with
        // bars around it.
        surfaceContainer.addView(textureView, new LayoutParams(-1, -1, Gravity.CENTER));
        textureView.setSurfaceTextureListener(this);
        // Touches on the video area go to onTouch for the seek and volume drags.
        surfaceContainer.setOnTouchListener(this);
        controlBar = findViewById(R.id.control_bar);
        retryView = findViewById(R.id.parse_error_lay);
        topControls = findViewById(R.id.layout_top);
        bottomControls = findViewById(R.id.layout_bottom);
        // The start button and the play/pause icon are one and the same view.
        startButton = playPauseIcon = findViewById(R.id.start_half_lay);
        bottomRightView = findViewById(R.id.bottom_right);
        bottomBar = findViewById(R.id.bottom_bar);
        pauseButton = findViewById(R.id.pause_button);
        // Shown only while castState is 1, which refreshControls checks.
        touchInterceptView = findViewById(R.id.cast_lay);
        fullPlayIcon = findViewById(R.id.cast_start_lay);
        enlargeIcon = findViewById(R.id.fullscreen);
        titleText = findViewById(R.id.title);
        netSpeedText = findViewById(R.id.net_speed);
        retryHint = findViewById(R.id.retry_hint);
        durationText = findViewById(R.id.clarity);
        currentTimeText = findViewById(R.id.current);
        totalTimeText = findViewById(R.id.total);
        progressPanel = findViewById(R.id.progress_panel);
        progressSeekBar = findViewById(R.id.bottom_seek_progress);
        bottomProgress = findViewById(R.id.bottom_progress);
        progressSeekBar.setOnSeekBarChangeListener(this);
        progressSeekBar.setOnTouchListener(this);
        // All these controls share onClick, which tells only the pause button apart from the rest.
        for (int id : new int[]{R.id.start_half_lay, R.id.pause_button, R.id.back, R.id.cast_back, R.id.cast_start_lay,
                R.id.quit_cast, R.id.change_cast, R.id.parse_error_lay}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Only stores the values here; objects becomes playData and screen becomes screenState, and
     * playback starts in onStartPlayback.
     */
    public void setUpUi(Object[] urls, int defaultIndex, int screen, Object... objects) {
        this.urls = urls;
        urlIndex = defaultIndex;
        screenState = screen;
        playData = objects;
    }

    /** Logs a user action (0 start, 1 retry, 2 replay, 3 pause, 4 resume, 7 fullscreen, 102 tap). */
    public void setPlayState(int action) {
        Log.d("JiaoZiVideoPlayer", "action " + action + " in state " + playState);
    }

    /**
     * Order matters. It claims PlayerHolder.current and copies this player's surface into
     * MediaManager.surface, releases whatever media ran before, then sets the URL list and the
     * chosen URL before preparing.
     */
    public void onStartPlayback() {
        PlayerHolder.current = this;
        MediaManager.surface = surface;
        releaseMedia();
        MediaManager.setUrls(urls);
        MediaManager.setUrl(getCurrentUrl());
        prepareMedia();
    }

    /** Plays the resolution at index, going on from position (ms). */
    public void changeUrl(int index, long position) {
        // Example: changeUrl(1, 42000) plays the entry at index 1 and seeks to 42 s once prepared.
        urlIndex = index;
        startPosition = position;
        onStartPlayback();
    }

    public void releaseMedia() {
        // The ticker stops together with the media, so progress stops updating.
        removeCallbacks(ticker);
        MediaManager.release();
    }

    public void prepareMedia() {
        MediaManager.prepare();
    }

    public void onPrepareStart() {
        setState(1);
    }

    void onPrepared() {
        MediaManager.resume();
        // The pending start position is applied once and cleared, so a later prepare starts from
        // the beginning unless changeUrl sets it again.
        if (startPosition > 0) MediaManager.seekTo(startPosition);
        startPosition = 0;
        // Goes straight to playing state 3, which starts the ticker through refreshControls.
        onPlayResumed();
    }

    /**
     * Every state change passes through here, so the controls follow playState.
     */
    private void setState(int state) {
        playState = state;
        refreshControls();
    }

    public void onPlayPaused() {
        setState(5);
    }

    public void onPlayResumed() {
        setState(3);
    }

    public void onPlayComplete() {
        setState(6);
    }

    public void onPlayError() {
        // Media is released before error state 7 is shown, which also stops the ticker.
        releaseMedia();
        setState(7);
    }

    /** Media info: the net speed shows while buffering (701 starts it, 702 ends it). */
    public void onBufferUpdate(int what, int extra) {
        // Other info codes are ignored and leave the speed text as it was.
        if (what == 701 || what == 702) netSpeedText.setVisibility(what == 701 ? VISIBLE : GONE);
    }

    public void onSeekComplete(int position, int duration) {
        showProgress(position, duration);
    }

    /** The surface then fits the video, keeping its aspect. */
    public void onVideoSizeChanged() {
        videoWidth = MediaManager.player.getVideoWidth();
        videoHeight = MediaManager.player.getVideoHeight();
        // requestLayout makes the TextureView measure again with the new video size.
        textureView.requestLayout();
    }

    /** Lays the controls out for the current state; the progress timer runs while playing. */
    public void refreshControls() {
        // Every call first asks for the default layout, with the seek panel and the sixth slot
        // gone, then sets the parts that depend on the state.
        setControlsVisibility(VISIBLE, VISIBLE, VISIBLE, VISIBLE, GONE, GONE, VISIBLE);
        updatePlayIcon();
        // The retry hint shows only after playback completes, in state 6.
        retryHint.setVisibility(playState == 6 ? VISIBLE : GONE);
        touchInterceptView.setVisibility(castState == 1 ? VISIBLE : GONE);
        // The ticker is always removed first, so at most one loop runs even when this is called
        // repeatedly while playing.
        removeCallbacks(ticker);
        if (playState == 3) {
            post(ticker);
            // Restarts the 2.5 s countdown, so controls shown during playback hide again.
            cancelAutoHide();
        }
    }

    /** A tap: hides the controls while they show during playback, otherwise shows them. */
    public void showControls() {
        // Whether the controls count as showing is judged by bottomControls alone.
        if (playState == 3 && bottomControls.getVisibility() == VISIBLE) hideControlsForPlaying();
        else refreshControls();
    }

    /** Stops the countdown that hides the controls. */
    public void pauseAutoHide() {
        // onStartTrackingTouch uses this, so the controls stay while the seek bar is held.
        removeCallbacks(autoHide);
    }

    /** Starts the countdown that hides the controls again. */
    public void cancelAutoHide() {
        removeCallbacks(autoHide);
        // Fires 2500 ms after the last call; removing first means repeated calls push the deadline
        // back instead of stacking.
        postDelayed(autoHide, 2500);
    }

    public void onEnterFullscreen() {
        // The player's context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        normalParent = (ViewGroup) getParent();
        // Index, params, screen state and orientation are saved before removal, because
        // onExitFullscreen needs all four to put the view back.
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = screenState;
        normalOrientation = activity.getRequestedOrientation();
        // Stamped so that autoExitFullscreen ignores the first 2 s.
        fullscreenAt = SystemClock.uptimeMillis();
        // A view can have only one parent, so it leaves the old one before joining the content
        // root.
        normalParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, new LayoutParams(-1, -1));
        // Sensor landscape allows either landscape side.
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Running setUpUi again with screen 2 marks fullscreen and keeps the URLs, index and play
        // data.
        setUpUi(urls, urlIndex, 2, playData);
    }

    public void onExitFullscreen() {
        ((ViewGroup) getParent()).removeView(this);
        // Put back at the saved index with its saved params, so the page is laid out as before.
        normalParent.addView(this, normalIndex, normalParams);
        ((Activity) getContext()).setRequestedOrientation(normalOrientation);
        setUpUi(urls, urlIndex, normalScreen, playData);
    }

    public boolean backPress() {
        // Returns true only when it used the back press to leave fullscreen.
        if (screenState != 2) return false;
        onExitFullscreen();
        return true;
    }

    public void autoEnterFullscreen() {
        // Acts only while playing (state 3) and when not already in fullscreen.
        if (playState == 3 && screenState != 2) onEnterFullscreen();
    }

    /** Not within 2 s of entering, so the phone can be turned after the fullscreen tap. */
    public void autoExitFullscreen() {
        if (playState == 3 && screenState == 2 && SystemClock.uptimeMillis() - fullscreenAt > 2000) onExitFullscreen();
    }

    public void showNetworkDialog() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.jz_mobile_tip)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Sets mobileDataAllowed before starting playback; cancel just closes the
                    // dialog.
                    mobileDataAllowed = true;
                    onStartPlayback();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private boolean started() {
        // Counts as started only while playing or paused with a player present, so duration and
        // position read 0 in every other state.
        return (playState == 3 || playState == 5) && MediaManager.player != null;
    }

    public long getDuration() {
        return started() ? MediaManager.player.getDuration() : 0;
    }

    public long getCurrentPositionWhenPlaying() {
        return started() ? MediaManager.player.getCurrentPosition() : 0;
    }

    public Object getCurrentUrl() {
        return PlayerUtils.getUrl(urls, urlIndex);
    }

    /** Clears what the last video left: progress, times and the retry view. */
    public void clearViews() {
        // A zero position and duration empty both bars and reset both time texts.
        showProgress(0, 0);
        retryView.setVisibility(GONE);
    }

    public void setVideoTitle(String title) {
        titleText.setText(title);
    }

    /** Zeroes the progress; once a cast connects, local playback pauses and the cast controls show. */
    public void resetProgress() {
        clearViews();
        // Acts only while playing; it sets playState 5 directly, and the refresh below then lays
        // out the controls for it.
        if (castState == 1 && playState == 3) {
            MediaManager.pause();
            playState = 5;
        }
        refreshControls();
    }

    public void resetState() {
        // Releases the media, returns the state to 0, then clears the views and refreshes the
        // controls for the idle state.
        releaseMedia();
        playState = 0;
        resetProgress();
    }

    private void showProgress(long position, long duration) {
        // Percent of the duration, from 0 to 100. Example: 30000 of 120000 ms gives 25; a zero
        // duration gives 0 instead of dividing by zero.
        int p = duration > 0 ? (int) (position * 100 / duration) : 0;
        // Skipped while the user holds the seek bar, so the thumb does not jump under the finger;
        // the thin bottom bar always updates.
        if (!userSeeking) progressSeekBar.setProgress(p);
        bottomProgress.setProgress(p);
        currentTimeText.setText(PlayerUtils.formatTime(position));
        totalTimeText.setText(PlayerUtils.formatTime(duration));
    }

    @Override
    public void onClick(View v) {
        // A pause-button click re-enters onClick as the start button; any other click while
        // playing restarts the hide countdown.
        if (v == pauseButton) onClick(startButton);
        else if (playState == 3) cancelAutoHide();
    }

    /** On the surface a sideways drag seeks, an up-down drag sets the volume. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The seek bar shares this listener but gets false here, so it still handles its own
        // touches.
        if (v.getId() != R.id.surface_container) return false;
        float dx = event.getX() - downX, dy = event.getY() - downY;
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int action = event.getAction(), music = AudioManager.STREAM_MUSIC, max = audio.getStreamMaxVolume(music);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downPosition = getCurrentPositionWhenPlaying();
            downVolume = audio.getStreamVolume(music);
            // A new touch starts out undecided.
            seekBarDragging = gestureActive = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The kind of drag is decided once, at the first move past 80 px, and kept until the
            // next down. A sideways drag wins over a vertical one, and seeking also needs
            // started() to be true.
            if (!seekBarDragging && !gestureActive) {
                seekBarDragging = Math.abs(dx) > 80 && started();
                gestureActive = !seekBarDragging && Math.abs(dy) > 80;
            }
            if (seekBarDragging) {
                // Moves the target by the drag's share of the width and clamps it to the duration.
                // Example: width 1000, duration 600000 and a 250 px drag from 60000 give 60000 +
                // 150000 = 210000.
                touchProgress = Math.max(0, Math.min(getDuration(), downPosition + (long) (dx * getDuration() / getWidth())));
                progressPanel.setText(PlayerUtils.formatTime(touchProgress));
                progressPanel.setVisibility(VISIBLE);
            } else if (gestureActive) {
                // Dragging up gives a negative dy and so raises the volume. Example: max 15,
                // height 600 and dy -200 add 5 steps, clamped to 0..max; flag 0 shows no system
                // volume UI.
                audio.setStreamVolume(music, Math.max(0, Math.min(max, downVolume - (int) (dy * max / getHeight()))), 0);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Only the release seeks; moves just preview the time in progressPanel.
            if (seekBarDragging) MediaManager.seekTo(touchProgress);
            progressPanel.setVisibility(GONE);
        }
        // Surface touches are always consumed, so the whole gesture reaches here.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // The surface is kept even when another player owns the media, so onStartPlayback can hand
        // it over later; only the current player attaches it now.
        surface = new Surface(st);
        if (PlayerHolder.current == this) MediaManager.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Returning true lets the SurfaceTexture be released when the view goes.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps ticker updates off the thumb and stops the controls hiding while dragging.
        userSeeking = true;
        pauseAutoHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
        // Converts the percent back to ms, and does nothing when not started. Example: duration
        // 200000 at 40 seeks to 80000.
        if (started()) MediaManager.seekTo(getDuration() * seekBar.getProgress() / 100);
        cancelAutoHide();
    }
}

/*
 * A player view on top of BasePlayer that adds a bottom slide-up panel for resolution, episode,
 * share and cast-device choices, a fullscreen screen lock, a network-speed label, fullscreen
 * switching driven by device tilt, and remote playback through CastManager. init binds the views
 * and starts the speed timer and orientation listener, and clicks go through onClick to the panel
 * builders, which rebuild selectPanel's content and animate it in. Choices are reported outward
 * through the static ActionListener and ShareListener, or applied directly by switching URLs or
 * starting a cast. The static fields are shared by every instance, and many calls act on
 * PlayerHolder.getCurrentPlayer() rather than on this view. A network receiver saves the playback
 * position under lastPlayUrl when the connection drops and reloads playback when it returns. The
 * owner must call stopSpeedTimer, stopOrientationListener and unregisterNetworkReceiver to undo
 * what init and registerNetworkReceiver start.
 */
package cn.jzvd.custom.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.R;
import cn.jzvd.anim.ViewAnimation;
import cn.jzvd.anim.ViewAnimator;
import cn.jzvd.core.BasePlayer;
import cn.jzvd.core.MediaManager;
import cn.jzvd.core.PlayerHolder;
import cn.jzvd.core.PlayerState;
import cn.jzvd.core.PlayerUtils;
import cn.jzvd.net.NetworkUtils;
import cn.jzvd.upnp.CastManager;
import cn.jzvd.upnp.bean.CastDevice;
import cn.jzvd.upnp.service.control.CastService;
import cn.jzvd.upnp.util.CastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BelraliaJZVideoPlayerStandard extends BasePlayer {
    /**
     * Static, so one listener serves every instance; it receives the like (0), cache (1), episode
     * (3) and parse_error_lay (11) actions from this class.
     */
    public static ActionListener actionListener;
    /**
     * Static share callback, called with 1 for the wx_friend entry and 2 for the wx_circle entry
     * of the share panel.
     */
    public static ShareListener shareListener;
    /**
     * Shared device list; the cast panel shows whatever this list holds at the moment the panel is
     * opened, and a selection indexes straight into it.
     */
    public static List<CastDevice> castDevices = new ArrayList<>();
    /**
     * Set from MediaManager.url in onPrepareStart; the network receiver uses it as the key when
     * saving the position, and resumeAfterNetworkRestore uses it to look up the playback URL.
     */
    public static String lastPlayUrl = "";
    /**
     * Static so the episode panel reopens with the last chosen episode highlighted, even on a
     * different instance.
     */
    public static int episodeIndex = 0;
    /**
     * Read only in init to choose the like icon, so a change takes effect on the next init.
     */
    public static int likedState = 0; //喜欢状态，默认未喜欢

    //全屏布局容器
    public RelativeLayout fullscreenLay;
    //集数按鈕，点击后弹出集数选择面板
    public TextView episodeText;
    //喜欢、缓存、分享操作整体布局
    protected LinearLayout likeCacheShare;
    /**
     * Each of these three buttons routes through onClick; like and cache only report to
     * actionListener, while share opens the share panel.
     */
    public ImageView likeBtn, cacheBtn, shareBtn;
    //选择面板，用于清晰度、选集、分享、投屏等面板
    public RelativeLayout selectPanelLay;
    /**
     * Holds the content of whichever panel is open; every toggle method clears it before inflating
     * its own layout.
     */
    public FrameLayout selectPanel;
    public TextView clarityText;//清晰度按钮
    public ImageView castBtn;
    //空白占位布局
    public View spaceView;
    //surface容器
    public FrameLayout surfaceContainer;
    //锁屏
    public ImageView lockScreen;

    /**
     * Receives the bottom-controls visibility whenever the controls are shown or hidden during
     * playback, so the host can sync its own back button.
     */
    private BackListener backListener;

    private NextListener nextListener;

    /**
     * Two-slot history of ACTION_DOWN times on the surface, oldest first, used to detect a double
     * tap.
     */
    private long[] touchTimestamps = new long[2];
    private OrientationEventListener orientationListener;
    private TimerTask speedTimerTask; //显示网速的定时任务
    private ScheduledExecutorService speedExecutor; //管理定时任务
    private Long lastTotalRxBytes = 0L; //上次统计的接收流量
    /**
     * Zero before the first tick, so the first speed reading is measured against zero baselines
     * and only later readings cover one timer period.
     */
    private Long lastTimeStamp = 0L;


    public BelraliaJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public BelraliaJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    @Override
    public void init(Context context) {
        // Must run first: the view lookups below rely on the layout the superclass inflates.
        super.init(context);
        fullscreenLay = findViewById(R.id.fullscreen_lay);
        episodeText = findViewById(R.id.episode_text);
        likeCacheShare = findViewById(R.id.like_cache_share);
        selectPanelLay = findViewById(R.id.select_panel_lay);
        selectPanel = findViewById(R.id.select_panel);
        clarityText = findViewById(R.id.clarity);
        lockScreen = findViewById(R.id.lock_screen);
        // The lock button keeps its state as the tag string "0" (unlocked) or "1" (locked), and
        // onClick decides which way to toggle by comparing the tag.
        lockScreen.setTag("0");
        spaceView = findViewById(R.id.space_view);
        castBtn = findViewById(R.id.cast_btn);
        likeBtn = findViewById(R.id.like_btn);
        cacheBtn = findViewById(R.id.cache_btn);
        shareBtn = findViewById(R.id.share_btn);
        castBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        cacheBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        surfaceContainer = findViewById(R.id.surface_container);
        // Any nonzero likedState shows the liked image.
        if (likedState == 0) {
            likeBtn.setImageResource(R.drawable.belralia_like_icon);
        } else {
            likeBtn.setImageResource(R.drawable.belralia_liked_img);
        }
        //点击面板外区域时收起面板
        selectPanelLay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The overlay consumes every touch, so taps outside the panel close it and never
                // reach the player beneath.
                if (selectPanelLay.getVisibility() == VISIBLE) {
                    slideOutPanel();
                }
                return true;
            }
        });
        //拦截所有触摸事件
        touchInterceptView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event on this view, so nothing beneath it receives
                // touches.
                return true;
            }
        });
        episodeText.setOnClickListener(this);
        clarityText.setOnClickListener(this);
        fullscreenLay.setOnClickListener(this);
        lockScreen.setOnClickListener(this);
        // Each init starts both; the speed timer guards against double scheduling, but the
        // orientation listener is replaced with a new one each time.
        startSpeedTimer();
        startOrientationListener();
    }

    /**
     * 定时刷新网速显示
     */
    private void startSpeedTimer() {
        // The task and the executor are created lazily and independently; stopSpeedTimer clears
        // both, so a later call here builds fresh ones.
        if (speedTimerTask == null) {
            speedTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on an executor thread, so the label update is posted to the
                    // view's UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            netSpeedText.setText(getNetSpeed());
                        }
                    });

                }
            };
        }
        // 创建一个线程池，核心线程数为2
        if (speedExecutor == null) {
            speedExecutor = Executors.newScheduledThreadPool(2);

            // Scheduling happens only when a new executor was just created, so calling this again
            // while a timer runs does not add a second schedule. First run after 400 ms, then 900
            // ms after each run ends.
            if (speedTimerTask != null) {
                speedExecutor.scheduleWithFixedDelay(speedTimerTask, 400L, 900L, TimeUnit.MILLISECONDS);//延时这么多执行
            }
        }
    }

    private void startOrientationListener() {
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.d("JiaoZiVideoPlayer", "onOrientationChanged: " + orientation);
                // The device reading 0 is excluded, as is -1, so flat or unknown orientations do
                // nothing. Example: 350 falls in the first branch and exits fullscreen unless the
                // lock is on; 90 and 270 enter fullscreen; 180, 45 and 300 match no action.
                if (orientation > 320 || (orientation >= 1 && orientation < 20)) {
                    //手机当前是竖屏
                    if (PlayerState.lockState != 1) {
                        if (PlayerHolder.getCurrentPlayer() != null) {
                            PlayerHolder.getCurrentPlayer().autoExitFullscreen();
                        }
                    }
                } else if (orientation > 70 && orientation < 110) {
                    //手机当前是横屏
                    if (PlayerHolder.getCurrentPlayer() != null) {
                        PlayerHolder.getCurrentPlayer().autoEnterFullscreen();
                    }
                } else if (orientation > 160 && orientation < 200) {
                    //手机当前是反向竖屏
                } else if (orientation > 250 && orientation < 290) {
                    //手机当前是横屏
                    if (PlayerHolder.getCurrentPlayer() != null) {
                        PlayerHolder.getCurrentPlayer().autoEnterFullscreen();
                    }

                }
            }
        };
        // Listens only when the device can report orientation; otherwise it stays disabled and
        // tilting never switches fullscreen.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }


    /**
     * update net speed
     */
    private String getNetSpeed() {
        long nowTotalRxBytes;
        // If per-app counters are unsupported the reading is 0; otherwise the device-wide received
        // total is used, divided by 1024.
        if (TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            nowTotalRxBytes = 0;
        } else {
            nowTotalRxBytes = TrafficStats.getTotalRxBytes() / 1024;
        }
        long nowTimeStamp = System.currentTimeMillis();
        long timeInterval = nowTimeStamp - lastTimeStamp;
        // Guards against division by zero when two calls land in the same millisecond.
        if (timeInterval == 0) {
            return "1 kb/s";
        }
        // Units per second over the interval since the last call. Example: 2048 more units in 1000
        // ms gives 2048, above 1024, so it is shown as 2048/1024 = "2.0 MB/s"; 500 units in 1000
        // ms gives "500 kb/s".
        long speed = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / timeInterval;
        // Baselines are updated only after a real interval, so a zero-interval call leaves them
        // for the next tick.
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;


        if (speed > 1024) {
            DecimalFormat df = new DecimalFormat("######0.0");
            return df.format(bytesToMegabytes(speed)) + " MB/s";
        } else {
            return speed + " kb/s";
        }

    }

    public void showRetryView() {
        // While playState is 3 the retry view is not shown and the control bar stays as it is.
        if (playState != 3) {
            controlBar.setVisibility(GONE);
            retryView.setVisibility(VISIBLE);
        }
    }

    public void hideRetryView() {
        retryView.setVisibility(GONE);
    }

    @Override
    public void showBottomBar() {
        // Acts on the current player held by PlayerHolder, not necessarily this instance, and does
        // nothing if there is none.
        if (PlayerHolder.getCurrentPlayer() != null) {
            PlayerHolder.getCurrentPlayer().controlBar.setVisibility(VISIBLE);
        }
    }

    //停止显示网速的定时任务
    public void stopSpeedTimer() {
        if (speedTimerTask != null) {
            speedTimerTask.cancel();
            speedTimerTask = null;
        }
        // The executor is shut down and dropped so that startSpeedTimer will create and schedule a
        // new one.
        if (speedExecutor != null && !speedExecutor.isShutdown()) {
            speedExecutor.shutdown();
            speedExecutor = null; // 清空引用，以便重新启动定时器
        }
    }

    //停止方向监听
    public void stopOrientationListener() {
        // Requires startOrientationListener to have run, which init does.
        orientationListener.disable();
    }

    /**
     * Divides by 1024; getNetSpeed passes values already divided once, so 1536 becomes 1.5.
     */
    public double bytesToMegabytes(long size) {
        int chunkSize = 1024;
        return size / (double) chunkSize;
    }

    public void showPauseIcon() {
        // Changes the fullscreen icon on the current player and expects one to exist; used when a
        // cast connects or cast playback resumes.
        PlayerHolder.getCurrentPlayer().fullPlayIcon.setImageResource(R.drawable.belralia_full_pause_icon);
    }

    public void showPlayIcon() {
        PlayerHolder.getCurrentPlayer().fullPlayIcon.setImageResource(R.drawable.belralia_full_play_icon);
    }

    //using playbackPosition controls cast progress
    public void castSeekTo(int playbackPosition) {
        // Passes the position unchanged to the cast session.
        CastManager.getInstance().seekTo(playbackPosition);
    }

    public interface NextListener {

    }

    public interface ShareListener {
        void onShare(int platform);
    }

    /**
     * Only stores the listener; NextListener declares no methods.
     */
    public void setPlayNextListener(NextListener listener) {
        nextListener = listener;
    }

    public void setShowBackListener(BackListener listener) {
        backListener = listener;
    }


    @Override
    public void setControlsVisibility(int topVisibility, int bottomVisibility, int startVisibility, int controlBarVisibility, int progressVisibility, int toolbar, int bottomRightVisibility) {
        // The bottom progress strip is always hidden here, whatever the arguments.
        bottomProgress.setVisibility(GONE);

        // Locked fullscreen overrides all arguments: only the lock button stays visible, so the
        // user can unlock.
        if (lockState == 1 && screenState == 2) {
            topControls.setVisibility(GONE);
            bottomControls.setVisibility(GONE);
            startButton.setVisibility(GONE);

            lockScreen.setVisibility(VISIBLE);
            return;
        }

        topControls.setVisibility(topVisibility);
        bottomControls.setVisibility(bottomVisibility);

        // The lock button appears only in fullscreen and follows the start button's visibility
        // there; in other screen states it is left as it was.
        if (screenState == 2) {
            lockScreen.setVisibility(startVisibility);
        }
        startButton.setVisibility(startVisibility);
        controlBar.setVisibility(controlBarVisibility);
        progressPanel.setVisibility(progressVisibility);
        bottomRightView.setVisibility(bottomRightVisibility);

        // Only in playState 3 is the host told the new bottom visibility through backListener.
        if (playState == 3) {
            if (backListener != null) {
                backListener.onBack(bottomVisibility);
            }
        }

    }

    /**
     * 设置播放Url
     *
     * @param url   播放地址
     * @param title 标题
     */
    public void setUpVideo(String url, String title) {
        // Resets the state so the new URL starts from position 0 with the given title stored in
        // playData[0]; playData must already exist.
        this.playState = 2;
        this.startPosition = 0;
        this.playData[0] = title;
        this.clearViews();
        setVideoTitle(title);
        // Release and prepare act on the current player, then MediaManager gets this view's
        // existing urls array plus the single new URL.
        PlayerHolder.getCurrentPlayer().releaseMedia();
        PlayerHolder.getCurrentPlayer().prepareMedia();
        MediaManager.setUrls(urls);
        MediaManager.setUrl(url);
        PlayerHolder.getCurrentPlayer().onPlayComplete();

    }

    /**
     * 播放ui
     */
    @Override
    public void setUpUi(Object[] urls, int defaultIndex, int type, Object... objects) {
        super.setUpUi(urls, defaultIndex, type, objects);

        // objects[0] is taken as the title when present.
        if (objects.length > 0) {
            titleText.setText(objects[0].toString());
        }

        // Fullscreen (screenState 2) shows the large controls. Preconditions: urls[0] must be a
        // LinkedHashMap and objects[1] an ArrayList, or the casts below throw.
        if (screenState == 2) {
            spaceView.setVisibility(VISIBLE);
            fullscreenLay.setVisibility(GONE);
            startButton.setVisibility(VISIBLE);
            bottomBar.setVisibility(VISIBLE);
            pauseButton.setVisibility(INVISIBLE);
            retryHint.setVisibility(GONE);
            likeCacheShare.setVisibility(VISIBLE);

            // With one resolution entry the label is hidden; with more it shows the name at the
            // current urlIndex.
            if (((LinkedHashMap) urls[0]).size() == 1) {
                /*
                 * 只有单个分辨率 （直接隐藏清晰度）
                 */
                durationText.setVisibility(GONE);
            } else {
                durationText.setText(PlayerUtils.getResolutionName(urls, urlIndex));
                durationText.setVisibility(VISIBLE);
            }
            // The episode button appears only when the list holds more than one entry.
            if (((ArrayList) objects[1]).size() == 1) {
                episodeText.setVisibility(GONE);
            } else {
                episodeText.setVisibility(VISIBLE);
            }

            setStartButtonSize((int) getResources().getDimension(R.dimen.belralia_start_button_w_h_fullscreen), (int) getResources().getDimension(R.dimen.jz_start_button_w_h_fullscreen_padding));

        } else if (screenState == 0 || screenState == 1) {
            spaceView.setVisibility(GONE);
            fullscreenLay.setVisibility(VISIBLE);
            enlargeIcon.setImageResource(R.drawable.belralia_enlarge_icon);
            titleText.setVisibility(INVISIBLE);
            startButton.setVisibility(VISIBLE);
            bottomBar.setVisibility(GONE);
            pauseButton.setVisibility(INVISIBLE);
            retryHint.setVisibility(GONE);
            durationText.setVisibility(GONE);
            likeCacheShare.setVisibility(GONE);
            episodeText.setVisibility(GONE);
            setStartButtonSize((int) getResources().getDimension(R.dimen.belralia_start_button_w_h_normal), (int) getResources().getDimension(R.dimen.jz_start_button_w_h_normal_padding));

        } else if (screenState == 3) {
            pauseButton.setVisibility(VISIBLE);

            setControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);

            retryHint.setVisibility(GONE);
            durationText.setVisibility(GONE);
            likeCacheShare.setVisibility(GONE);
            episodeText.setVisibility(GONE);
            durationText.setVisibility(GONE);
        }

        // Runs after every branch, including when screenState matches none of them.
        refreshControls();

    }

    public void setStartButtonSize(int size, int padding) {
        // Only the width is changed; the height stays as the layout set it, and the padding goes
        // on the bottom edge only.
        RelativeLayout.LayoutParams buttonLp = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
        buttonLp.width = size;
        startButton.setPadding(0, 0, 0, padding);
    }

    @Override
    public void onBufferUpdate(int i, int j) {
        super.onBufferUpdate(i, j);

    }
    //注册网络监听
    public NetworkReceiver networkReceiver;

    public void registerNetworkReceiver(Activity activity) {
        // Creates a new receiver on every call and keeps only the newest in the field.
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, filter);
    }

    public void unregisterNetworkReceiver(Activity activity) {

        // Unregisters whatever receiver was registered last, so registerNetworkReceiver must have
        // run on the same activity first.
        activity.unregisterReceiver(networkReceiver);
    }

    /*
     * 网络是否已断开
     */
    boolean networkLost = false;

    /*
     * 定义广播接收器--网络变化时接收信息
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断网络连接状态
            int networkType = NetworkUtils.getNetworkType(context);
            switch (networkType) {
                case -1:
                    // networkLost latches the first -1 report, so the position is saved once per
                    // outage, not on every broadcast. With no current player there is nothing to save.
                    if (!networkLost && PlayerHolder.getCurrentPlayer() != null) {
                        //获取当前的播放位置
                        long currentPosition = PlayerHolder.getCurrentPlayer().getCurrentPositionWhenPlaying();
                        //把当前的播放位置放到存储
                        PlayerUtils.savePlaybackPosition(context, lastPlayUrl, currentPosition);
                        //把网络状态置为true，这样就不会一直检测网络连接了
                        networkLost = true;
                    }
                    break;
                // Clears the latch without reloading, so a later case 1 report will not resume
                // playback.
                case 0:
                    networkLost = false;
                    break;
                // Reloads only if a loss was latched; repeated case 1 broadcasts while connected
                // do nothing.
                case 1:
                    if (networkLost) {
                        networkLost = false;
                        // 恢复到原先断开时的播放状态
                        resumeAfterNetworkRestore();
                    }
                    break;
            }


        }

    }

    @Override
    public void onSeekComplete(int position, int duration) {
        super.onSeekComplete(position, duration);
    }
    @Override
    public int getLayoutId() {
        return R.layout.belralia_player_standard;
    }

    @Override
    public void onStartPlayback() {
        super.onStartPlayback();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        // A completed playback clears any retry view left from an earlier error.
        hideRetryView();
    }

    @Override
    public void onPlayError() {
        super.onPlayError();
        // Shown unless playState is 3, per showRetryView.
        showRetryView();
    }

    @Override
    public void onPlayPaused() {
        super.onPlayPaused();
    }

    @Override
    public void onPlayResumed() {
        super.onPlayResumed();
    }

    public void showControlsAndCover() {
        // Makes only the control bar and start button visible; the other control groups keep their
        // current visibility.
        controlBar.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }


    @Override
    public void hideControlsForPlaying() {
        // The bottom strip is hidden at once, while the other controls are hidden in a posted
        // runnable, only when playState is not 0, 1, 6 or 7.
        bottomProgress.setVisibility(GONE);
        if (playState != 0
                && playState != 1
                && playState != 7
                && playState != 6) {
            post(new Runnable() {
                @Override
                public void run() {

                    if (backListener != null) {
                        // The host is told the controls are gone before the views themselves are
                        // hidden.
                        backListener.onBack(GONE);
                    }
                    bottomControls.setVisibility(INVISIBLE);
                    topControls.setVisibility(INVISIBLE);
                    startButton.setVisibility(GONE);
                    lockScreen.setVisibility(GONE);

                }
            });
        }
    }

    @Override
    public void onPrepareStart() {
        super.onPrepareStart();
        // Records the URL being prepared so that a later network loss can save and restore the
        // position under it.
        lastPlayUrl = MediaManager.url;
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
    }

    @Override
    public void onEnterFullscreen() {
        super.onEnterFullscreen();

    }

    @Override
    public void onExitFullscreen() {
        super.onExitFullscreen();

    }

    /**
     * 根据播放状态切换播放/暂停图标
     */
    @Override
    public void updatePlayIcon() {
        // playState 3 shows the pause glyph, hiding the start button when the fullscreen lock is
        // on. States 6 and 1 show the play glyph with the start button visible. Any other state
        // swaps in the play glyph and leaves the start button as it is. Half or full artwork
        // follows screenState 2.
        if (this.playState == 3) {
            if (screenState == 2) {
                if (lockState == 1) {
                    startButton.setVisibility(GONE);
                } else {
                    startButton.setVisibility(VISIBLE);
                }
                playPauseIcon.setImageResource(R.drawable.belralia_full_pause_icon);
            } else {
                startButton.setVisibility(VISIBLE);
                playPauseIcon.setImageResource(R.drawable.belralia_half_pause_icon);
            }
        } else if (this.playState == 6) {
            startButton.setVisibility(VISIBLE);
            if (screenState != 2) {
                playPauseIcon.setImageResource(R.drawable.belralia_half_play_icon);
            } else {
                playPauseIcon.setImageResource(R.drawable.belralia_full_play_icon);
            }
        } else if (this.playState == 1) {
            startButton.setVisibility(VISIBLE);
            if (screenState != 2) {
                playPauseIcon.setImageResource(R.drawable.belralia_half_play_icon);
            } else {
                playPauseIcon.setImageResource(R.drawable.belralia_full_play_icon);
            }
        } else {
            if (screenState != 2) {
                playPauseIcon.setImageResource(R.drawable.belralia_half_play_icon);
            } else {
                playPauseIcon.setImageResource(R.drawable.belralia_full_play_icon);
            }
        }
    }

    //判断网络及是否提供弹出提示框
    public boolean checkNetworkAndPlay() {

        // Local URLs (starting with "file" or "/"), Wi-Fi, or mobileDataAllowed all allow
        // playback. Example: "/sdcard/a.mp4" passes on mobile data without the dialog, while an
        // http URL on mobile data with the flag off shows the dialog and returns false.
        if (PlayerUtils.getUrl(urls, urlIndex).toString().startsWith("file") || PlayerUtils.getUrl(urls, urlIndex).toString().startsWith("/") || PlayerUtils.isWifi(getContext()) || mobileDataAllowed) {
            return true;
        } else {
            showNetworkDialog();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first, then this class adds its own handling for the
        // same id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.start_half_lay) {
            Log.i("JiaoZiVideoPlayer", "onClick start [" + this.hashCode() + "] ");
            // Stops with a toast when there is no URL list or no URL at the current index.
            if (urls == null || PlayerUtils.getUrl(urls, urlIndex) == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            //开始播放
            if (this.playState == 0) {
                // The same gate as checkNetworkAndPlay: playback starts only for local files,
                // Wi-Fi, or allowed mobile data.
                if (PlayerUtils.getUrl(urls, urlIndex).toString().startsWith("file") || PlayerUtils.getUrl(urls, urlIndex).toString().startsWith("/") || PlayerUtils.isWifi(getContext()) || mobileDataAllowed) {
                    onStartPlayback();
                    setPlayState(0);
                } else {
                    showNetworkDialog();
                }
                //暂停
            } else if (this.playState == 3) {
                Log.d("JiaoZiVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
                setPlayState(3);
                MediaManager.pause();
                onPlayPaused();
                //继续播放
            } else if (this.playState == 5) {
                setPlayState(4);
                MediaManager.resume();
                onPlayResumed();
            } else if (this.playState == 6) {
                setPlayState(2);
                onStartPlayback();
            }

        } else if (id == R.id.fullscreen_lay) {
            Log.i("JiaoZiVideoPlayer", "onClick fullscreen [" + this.hashCode() + "] ");
            // Clicks are ignored in playState 6.
            if (this.playState == 6) {
                return;
            }

            // In fullscreen the button acts as back; otherwise it sets state 7 and enters
            // fullscreen.
            if (this.screenState == 2) {
                backPress();

            } else {
                Log.d("JiaoZiVideoPlayer", "toFullscreenActivity [" + this.hashCode() + "] ");
                setPlayState(7);
                onEnterFullscreen();

            }

        } else if (id == R.id.like_btn) {
            if (actionListener != null) {
                actionListener.onAction(0, -1);
            }

        } else if (id == R.id.cache_btn) {
            if (actionListener != null) {
                actionListener.onAction(1, -1);
            }
        } else if (id == R.id.share_btn) {
            toggleSharePanel();

        } else if (id == R.id.clarity) {
            toggleResolutionPanel();

        } else if (id == R.id.lock_screen) {
            // The tag, not lockState, decides the direction; locking hides the top, bottom and
            // start controls, and unlocking shows them again.
            if (lockScreen.getTag().equals("0")) {
                lockState = 1;
                lockScreen.setTag("1");
                lockScreen.setImageResource(R.drawable.belralia_lock_icon);
                topControls.setVisibility(GONE);
                bottomControls.setVisibility(GONE);
                startButton.setVisibility(GONE);

            } else {
                lockState = 0;
                lockScreen.setTag("0");
                lockScreen.setImageResource(R.drawable.belralia_unlock_icon);
                topControls.setVisibility(VISIBLE);
                bottomControls.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
            }

        } else if (id == R.id.episode_text) {
            toggleEpisodePanel();

        } else if (id == R.id.cast_btn) {
            toggleCastPanel();

        } else if (id == R.id.quit_cast) {
            quitCast();

        } else if (id == R.id.change_cast) {
            toggleCastPanel();

        } else if (id == R.id.back || id == R.id.cast_back) {
            backPress();

        } else if (id == R.id.cast_start_lay) {
            // Play/pause for the cast only works once onConnected has set castState to 1.
            if (castState == 1) {
                toggleCastPlayback();
            }
        } else if (id == R.id.parse_error_lay) {
            // Hides the retry view, then asks the host through action 11 to try again.
            hideRetryView();
            if (actionListener != null) {
                actionListener.onAction(11, -1);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);

        // Converts the bar's 0–100 progress into a position. Example: a duration of 200000 at
        // progress 40 seeks the cast to 80000.
        castSeekTo((int) (getDuration() * seekBar.getProgress() / 100));

    }

    public void updateProgress(long position, long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                // Percent of duration, with a zero duration treated as 1. Example: position 30000
                // of 120000 gives 25. While the user is dragging, the bar is left alone so it does
                // not jump.
                int progress = (int) (100 * position / (duration == 0 ? 1 : duration));
                if (!userSeeking) {
                    PlayerHolder.getCurrentPlayer().progressSeekBar.setProgress(progress);//设置指定的进度。
                }
                Log.d("getPositionInfo2", "progress: " + progress);
                Log.d("getPositionInfo2", "stringForTime: " + PlayerUtils.formatTime(position));
                // A zero position leaves the current-time text unchanged.
                if (position != 0) {
                    PlayerHolder.getCurrentPlayer().currentTimeText.setText(PlayerUtils.formatTime(position));
                }
                PlayerHolder.getCurrentPlayer().totalTimeText.setText(PlayerUtils.formatTime(duration));
            }
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shifts the two-slot history left and records the new press time in the last
                    // slot.
                    System.arraycopy(touchTimestamps, 1, touchTimestamps, 0, touchTimestamps.length - 1);
                    touchTimestamps[touchTimestamps.length - 1] = SystemClock.uptimeMillis();
                    //双击检测
                    if (touchTimestamps[0] >= (SystemClock.uptimeMillis() - 350L)) {
                        touchMode = 1;
                        if (this.playState == 3) {
                            setPlayState(3);
                            MediaManager.pause();
                            onPlayPaused();
                        } else if (this.playState == 5) {
                            setPlayState(4);
                            MediaManager.resume();
                            onPlayResumed();
                        }
                    } else {
                        // A single press marks touchMode 0 so that ACTION_UP shows the controls.
                        touchMode = 0;
                        cancelAutoHide();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP: // 结束事件
                    cancelAutoHide();
                    // After a drag, the bottom strip is synced to touchProgress as a percent of
                    // duration, with a zero duration treated as 1.
                    if (seekBarDragging) {
                        //如果处于seekbar拖动状态
                        int progress = (int) (touchProgress * 100 / (getDuration() == 0 ? 1 : getDuration()));
                        bottomProgress.setProgress(progress);
                    }
                    // A plain tap, with no drag and no gesture, shows the controls only on a
                    // single press; a double tap already toggled playback on ACTION_DOWN.
                    if (!seekBarDragging && !gestureActive) {
                        setPlayState(102);
                        if (touchMode == 0) {
                            showControls();
                            // In fullscreen the top controls are shown again only in playState 1;
                            // outside fullscreen the host is told the controls are now visible.
                            if (screenState == 2) {
                                if (playState == 1) {
                                    topControls.setVisibility(VISIBLE);
                                }
                            } else {
                                if (backListener != null) {
                                    backListener.onBack(VISIBLE);
                                }
                            }
                        }

                    }
                    break;
            }


        } else if (id == R.id.bottom_seek_progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //如果按下事件
                    pauseAutoHide();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    cancelAutoHide();
                    break;
            }
        }
        // Every touch, handled here or not, still goes on to the superclass.
        return super.onTouch(v, event);
    }

    public void toggleResolutionPanel() {
        //切换面板可见性
        selectPanelLay.setVisibility((selectPanelLay.getVisibility() == VISIBLE) ? GONE : VISIBLE);
        List<String> list = new ArrayList<>();
        // One label per entry in the urls[0] map, in map order, so list position i matches
        // urlIndex i.
        for (int i = 0; i < ((LinkedHashMap) urls[0]).size(); i++) {
            //获取分辨率的标签
            list.add(PlayerUtils.getResolutionName(urls, i));
        }
        RatioAdapter ratioAdapter = new RatioAdapter(getContext(), list, urlIndex);

        // 清空之前的内容
        selectPanel.removeAllViews();
        // 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View resolutionView = inflater.inflate(R.layout.belralia_layout_ratio, null);
        // 找到清晰度列表RecyclerView
        RecyclerView resolutionRecyclerView = resolutionView.findViewById(R.id.recycler_view);
        // 设置RecyclerView的LayoutManager
        resolutionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // 设置RecyclerView的Adapter
        resolutionRecyclerView.setAdapter(ratioAdapter);
        // 将自定义布局添加到容器中
        selectPanel.addView(resolutionView);
        // 显示
        slideInPanel();

        ratioAdapter.setSelectListener(new RatioAdapter.RatioSelectListener() {
            @Override
            public void onSelect(int position) {

                // Switches to the chosen resolution, passing the current playback position, then
                // sets the label from urlIndex as changeUrl left it.
                changeUrl(position, getCurrentPositionWhenPlaying());

                clarityText.setText(PlayerUtils.getResolutionName(urls, urlIndex));

                ratioAdapter.setSelected(position);
                //点击选择后消失
                slideOutPanel();
            }
        });

    }

    public void toggleEpisodePanel() {
        //切换面板可见性
        selectPanelLay.setVisibility((selectPanelLay.getVisibility() == VISIBLE) ? GONE : VISIBLE);
        List episodes = (List) playData[1];
        // 清空之前的内容
        selectPanel.removeAllViews();
        // Four columns across a 228 dp width minus 27 dp. Example: at 2 px per dp, (456 - 54) / 4
        // = 100 px, with integer division dropping any remainder.
        int itemViewLayoutWidth = (DisplayUtils.dpToPx(getContext(), 228.0F) - DisplayUtils.dpToPx(getContext(), 27.0F)) / 4;
        EpisodeAdapter episodeAdapter = new EpisodeAdapter(getContext(), episodes, episodeIndex, itemViewLayoutWidth);
        // 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View episodeView = inflater.inflate(R.layout.belralia_layout_episode, null);
        // 找到选集列表RecyclerView
        RecyclerView episodeRecyclerView = episodeView.findViewById(R.id.recycler_view);
        // 设置RecyclerView的LayoutManager为GridLayoutManager，每行4个items
        episodeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // 添加 ItemDecoration 以控制 items 之间的间隔
        episodeRecyclerView.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dpToPx(getContext(), 5.0F), true));
        // 设置RecyclerView的Adapter
        episodeRecyclerView.setAdapter(episodeAdapter);
        // 将自定义布局添加到容器中
        selectPanel.addView(episodeView);
        // 显示
        slideInPanel();

       //选择集数
        episodeAdapter.setSelectListener(new EpisodeAdapter.EpisodeSelectListener() {
            @Override
            public void onSelect(int position) {
                showBottomBar();
                if (actionListener != null) {
                    actionListener.onAction(3, position);
                }
                // The static index is updated so the next panel opens on this episode; the host is
                // told first, through action 3 with the position.
                BelraliaJZVideoPlayerStandard.episodeIndex = position;
                //点击选择后消失
                episodeAdapter.selectedIndex = position;
                episodeAdapter.notifyDataSetChanged();
                slideOutPanel();
            }
        });

    }

    public void toggleSharePanel() {
        //切换面板可见性
        selectPanelLay.setVisibility((selectPanelLay.getVisibility() == VISIBLE) ? GONE : VISIBLE);
        // 清空之前的内容
        selectPanel.removeAllViews();

        // 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View shareView = inflater.inflate(R.layout.belralia_layout_share, null);
        // 找到朋友群和朋友圈
        LinearLayout wxFriend = shareView.findViewById(R.id.wx_friend);
        LinearLayout wxCircle = shareView.findViewById(R.id.wx_circle);

        // Each entry reports its platform number and then closes the panel, even if no
        // shareListener is set.
        wxFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare(1);
                }
                slideOutPanel();
            }
        });

        wxCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare(2);
                }
                slideOutPanel();
            }
        });

        // 将自定义布局添加到容器中
        selectPanel.addView(shareView);
        // 显示
        slideInPanel();
    }

    public void startCasting() {
        // Connects with the URL currently playing; the callback may arrive off the UI thread, so
        // only the state flag is set directly and view work is posted.
        CastManager.getInstance().connect(getCurrentUrl().toString(), getContext(), new CastManager.CastConnectCallback() {
            @Override
            public void onConnected() {
                PlayerState.castState = 1;
                BelraliaJZVideoPlayerStandard.this.post(new Runnable() {
                    @Override
                    public void run() {
                        //连接成功之后进度条重置
                        resetProgress();
                        // After connecting the local progress is reset, the cast's progress
                        // reports drive the seek bar and time labels, and the cast seeks to the
                        // local position so playback continues from the same point.
                        showPauseIcon();
                        CastManager.getInstance().setProgressListener(new CastManager.CastProgressListener() {
                            @Override
                            public void onProgress(long playbackPosition, long duration) {
                                updateProgress(playbackPosition, duration);
                            }
                        });
                        //连接播放成功的时候，Seek到当前播放位置
                        int currentPosition = (int) PlayerHolder.getCurrentPlayer().getCurrentPositionWhenPlaying();
                        CastManager.getInstance().seekTo(currentPosition);
                    }
                });

            }

            @Override
            public void onDisconnected() {

            }
        });
    }

    /*
     *投屏播放模块
     */
    public void toggleCastPlayback() {
        // Status code 2 pauses the cast and shows the play icon; any other code resumes and shows
        // the pause icon.
        if (CastManager.getInstance().castStatus.getCode() == 2) {
            CastManager.getInstance().pause();
            showPlayIcon();
        } else {
            CastManager.getInstance().resume();
            showPauseIcon();
        }
    }

    public void toggleCastPanel() {
        //切换面板可见性
        selectPanelLay.setVisibility((selectPanelLay.getVisibility() == VISIBLE) ? GONE : VISIBLE);
        // 清空之前的内容
        selectPanel.removeAllViews();
        // 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View castView = inflater.inflate(R.layout.belralia_layout_cast_list, null);
        // 找到支持投屏的设备列表RecyclerView
        RecyclerView deviceRecyclerView = castView.findViewById(R.id.recycler_view);
        // 设置RecyclerView的LayoutManager
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // 设置RecyclerView的Adapter
        CastDeviceAdapter castDeviceAdapter = new CastDeviceAdapter(getContext(), castDevices, -1);
        deviceRecyclerView.setAdapter(castDeviceAdapter);
        castDeviceAdapter.notifyDataSetChanged();
        castDeviceAdapter.setSelectListener(new CastDeviceAdapter.CastSelectListener() {
            @Override
            public void onSelect(int position) {
                // The tapped row is highlighted before validation, so an invalid device stays
                // highlighted while the panel stays open.
                castDeviceAdapter.selectedIndex = position;
                castDeviceAdapter.notifyDataSetChanged();
                CastDevice device = castDevices.get(position);
                if(CastUtils.isInvalid(device)){
                    return;
                }
                // The device is selected before its URL is checked, so a device with an invalid
                // URL stays selected without casting starting.
                CastService.getInstance().selectDevice(device);
                // 检查投屏视频播放地址是否有效
                if (CastUtils.isInvalid(device.getUrl())) {
                    return;
                }
                //开始投屏
                startCasting();
                //点击选择后消失
                slideOutPanel();
            }
        });

        // 将自定义布局添加到容器中
        selectPanel.addView(castView);
        // 显示
        slideInPanel();
    }

    /* *
     * 停止投屏播放
     */
    public void stopCasting() {
        CastManager.getInstance().stop();
    }

    /* *
     * 退出投屏并重置播放器状态
     */
    public void quitCast() {
        // castState is cleared before stopping, so the cast play button is ignored from here on,
        // then the player state is reset.
        castState = 0;
        stopCasting();
        resetState();
    }

    public void slideInPanel() {
        // The panel starts 228 dp below its resting place and slides to 0 in 250 ms.
        float targetHeight = DisplayUtils.dpToPx(getContext(), 228.0F);
        ViewAnimator.animate(new View[]{selectPanel}).translateY(targetHeight, 0.0F).setDuration(250L).start();
    }

    public void slideOutPanel() {
        float targetHeight = DisplayUtils.dpToPx(getContext(), 228.0F);
        // The outer overlay is hidden only after the slide-out ends, so the panel stays visible
        // while it animates away.
        ViewAnimator.animate(new View[]{selectPanel}).translateY(0.0F, targetHeight).setDuration(250L).withEndAction(new ViewAnimation.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                selectPanelLay.setVisibility(GONE);
            }
        }).start();
    }

    public void resumeAfterNetworkRestore() {
        // Needs a current player with a non-empty URL array; otherwise a restored connection does
        // nothing.
        if (PlayerHolder.getCurrentPlayer() != null && PlayerHolder.getCurrentPlayer().urls != null && PlayerHolder.getCurrentPlayer().urls.length > 0) {
            PlayerHolder.getCurrentPlayer().releaseMedia();//释放
            PlayerHolder.getCurrentPlayer().prepareMedia();
            MediaManager.setUrls(urls);
            MediaManager.setUrl(PlayerUtils.getUrl(urls, urlIndex));
            // The media URL is first set from the current urlIndex, then replaced by the playback
            // URL looked up for lastPlayUrl, the same key the receiver saved the position under.
            PlayerHolder.getCurrentPlayer().onPlayComplete();
            PlayerHolder.getCurrentPlayer().setPlayState(1);
            MediaManager.setUrl(PlayerUtils.getPlaybackUrl(getContext(), lastPlayUrl));
        }
    }

    //自定义动作监听
    public interface ActionListener {
        /**
         * type holds the action codes listed at actionListener; value carries the episode position
         * for type 3 and -1 for the others.
         */
        void onAction(int type, int value);
    }

    public interface BackListener {
        /**
         * Called with VISIBLE, GONE or the given bottom visibility as the controls are shown or
         * hidden.
         */
        void onBack(int visibility);
    }

}

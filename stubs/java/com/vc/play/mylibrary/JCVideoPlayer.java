/*
 * Stand-in for the video player library's JCVideoPlayer (an outside library that no registry
 * serves): a view that hands playback on to android.widget.VideoView. It keeps the library's
 * static calls: releaseAllVideos() (also under the name v()) stops every player, p() takes a
 * player out of full screen (the Back key's job) and b turns a playing video to full screen when
 * the phone is turned on its side. Screen mode 2 is full screen (the host activity goes landscape
 * without status bar); the other modes play in place.
 */
package com.vc.play.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JCVideoPlayer extends FrameLayout {

    public static boolean autoPlay = false;
    public static boolean isPrepared = false;

    static final int SCREEN_FULL = 2;

    private static final List<WeakReference<JCVideoPlayer>> players = new ArrayList<WeakReference<JCVideoPlayer>>();

    public interface VideoListener {
    }

    public interface OnStartClickListener {
        void onStartClick(int code);

        void onDirectStart();
    }

    public interface IOnClickStarListener {
        void onStartClick(int code);

        void onClose();
    }

    protected final VideoView videoView;
    protected String url;
    private String playingUrl;
    private boolean prepared;
    private boolean fullScreen;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                isPrepared = true;
            }
        });
        players.add(new WeakReference<JCVideoPlayer>(this));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Opens url in the VideoView (once per url) and starts it as soon as it is prepared. */
    public void startVideo() {
        if (url == null || url.length() == 0) {
            return;
        }
        onPlay();
        if (!url.equals(playingUrl)) {
            playingUrl = url;
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.start();
    }

    public void startDirectly() {
        startVideo();
    }

    public void startPlay() {
        startVideo();
    }

    public void prepareVideo() {
        startVideo();
    }

    public void setScreenMode(int mode) {
        boolean full = mode == SCREEN_FULL;
        Activity activity = activity();
        if (full == fullScreen || activity == null) {
            return;
        }
        fullScreen = full;
        if (full) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setPlayMode(int mode) {
        setScreenMode(mode);
    }

    /** Stops playback and leaves full screen; the player can be started again. */
    public void reset() {
        videoView.stopPlayback();
        playingUrl = null;
        if (prepared) {
            prepared = false;
            isPrepared = false;
        }
        setScreenMode(0);
    }

    /** Called when playback starts. */
    protected void onPlay() {
    }

    /** Called for each player by releaseAllVideos, after reset(). */
    protected void onRelease() {
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static List<JCVideoPlayer> livePlayers() {
        List<JCVideoPlayer> live = new ArrayList<JCVideoPlayer>();
        for (Iterator<WeakReference<JCVideoPlayer>> it = players.iterator(); it.hasNext(); ) {
            JCVideoPlayer player = it.next().get();
            if (player == null) {
                it.remove();
            } else {
                live.add(player);
            }
        }
        return live;
    }

    public static void releaseAllVideos() {
        for (JCVideoPlayer player : livePlayers()) {
            player.reset();
            player.onRelease();
        }
    }

    public static void v() {
        releaseAllVideos();
    }

    /** Takes a full-screen player back into place; false when none is full screen. */
    public static boolean p() {
        for (JCVideoPlayer player : livePlayers()) {
            if (player.fullScreen) {
                player.setScreenMode(0);
                return true;
            }
        }
        return false;
    }

    /** Accelerometer listener: on its side a playing video goes full screen, upright it comes back. */
    public static class b implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = Math.abs(event.values[0]);
            float y = Math.abs(event.values[1]);
            for (JCVideoPlayer player : livePlayers()) {
                if (player.videoView.isPlaying()) {
                    if (x > 7 && y < 3) {
                        player.setScreenMode(SCREEN_FULL);
                    } else if (y > 7 && x < 3) {
                        player.setScreenMode(0);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}

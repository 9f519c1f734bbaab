/*
 * Stand-in for the video player library's JCVideoPlayerStandard (an outside library that no
 * registry serves): JCVideoPlayer with a cover picture (thumbImageView) and a start button over
 * the video. A tap on start reports code 0 to the listener given with setIOnClickStarListener,
 * which then hands the player its URL and starts it, or plays the set-up URL when there is no
 * listener. Releasing the players tells an IOnClickStarListener that what it opened is closed.
 */
package com.vc.play.mylibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public ImageView thumbImageView;
    private final ImageView startButton;
    private boolean show = true;
    private OnStartClickListener onStartClickListener;
    private IOnClickStarListener onClickStarListener;
    private boolean startReported;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setContentDescription("play");
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStartClickListener != null) {
                    onStartClickListener.onStartClick(0);
                } else if (onClickStarListener != null) {
                    startReported = true;
                    onClickStarListener.onStartClick(0);
                } else {
                    startVideo();
                }
            }
        });
    }

    public void setUp(String url, int mode, String title) {
        setUrl(url);
        setScreenMode(mode);
    }

    public void setIOnClickStarListener(OnStartClickListener listener) {
        onStartClickListener = listener;
    }

    public void setIOnClickStarListener(IOnClickStarListener listener) {
        onClickStarListener = listener;
    }

    /** Whether the cover and the start button show while the video is not playing. */
    public void setisShow(boolean show) {
        this.show = show;
        showCover(show);
    }

    @Override
    public void reset() {
        super.reset();
        showCover(show);
    }

    @Override
    protected void onPlay() {
        showCover(false);
    }

    @Override
    protected void onRelease() {
        if (startReported) {
            startReported = false;
            onClickStarListener.onClose();
        }
    }

    private void showCover(boolean visible) {
        thumbImageView.setVisibility(visible ? VISIBLE : GONE);
        startButton.setVisibility(visible ? VISIBLE : GONE);
    }
}

/*
 * Shows a list of AppInfo thumbnails in an auto-advancing Gallery and opens the tapped entry.
 * setAdItems or setAdItemsWithMode installs the adapter and listeners, selects the middle item and
 * schedules a repeating Timer task. While runFlag is true, each tick posts a message to
 * scrollHandler, which moves the selection one step through onKeyDown. Touches clear runFlag and
 * lift or cancel sets it again, so ticks during a touch do nothing.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

public class HomeAdGallery extends Gallery implements View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Written on the UI thread and read on the timer thread; when false, ticks are dropped but the
     * timer keeps running.
     */
    private boolean runFlag = false;
    private boolean gameMode = false;
    private int interval;
    private float touchStartY;
    private List<AppInfo> items;
    private Context context;
    private Timer timer;
    /**
     * Bound to the Looper of the thread that constructs the view, so the selection changes run
     * there rather than on the timer thread. It ignores msg.what and decides from the current
     * selection: at the last item it jumps to getCount()/2 and then steps left, otherwise it steps
     * right. With 5 items and item 4 selected, setSelection(2) and then left give 1.
     */
    private Handler scrollHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getSelectedItemPosition() >= getCount() - 1) {
                setSelection(getCount() / 2, true);
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            } else {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        }
    };

    public HomeAdGallery(Context context) {
        super(context);
        this.context = context;
        timer = new Timer();
    }

    public HomeAdGallery(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        timer = new Timer();
    }

    public HomeAdGallery(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        timer = new Timer();
    }

    /**
     * A cancelled Timer cannot take new tasks, so a fresh one replaces it before auto-play
     * restarts. The selection starts in the middle, e.g. 7 items give position 3.
     */
    public void setAdItems(List<AppInfo> items, int interval) {
        this.interval = interval;
        this.items = items;
        setAdapter(new ImageAdapter());
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setSoundEffectsEnabled(false);
        setSelection(getCount() / 2);
        setFocusableInTouchMode(false);
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }
        resumeAutoPlay();
    }

    /**
     * Same setup as setAdItems, plus gameMode, which onItemClick reads; it is set after
     * scheduling, but the first tick comes only after interval ms.
     */
    public void setAdItemsWithMode(List<AppInfo> items, int interval, boolean gameMode) {
        this.interval = interval;
        this.items = items;
        setAdapter(new ImageAdapter());
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setSoundEffectsEnabled(false);
        setSelection(getCount() / 2);
        setFocusableInTouchMode(false);
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }
        resumeAutoPlay();
        this.gameMode = gameMode;
    }

    /**
     * Without calling super there is no momentum scroll: a rightward swipe of more than 50 px
     * selects the previous item, any other fling the next one.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean isPrevious = isSwipeRight(e1, e2);
        onKeyDown(isPrevious ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return false;
    }

    /**
     * Only x is compared: down at 100 and up at 160 is a right swipe, up at 140 is not.
     */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX() + 50;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Each call adds one more task to the same timer, first run after interval ms and then every
     * interval ms.
     */
    public void startAutoScroll() {
        timer.schedule(new TimerTask() {
            public void run() {
                if (runFlag) {
                    Message msg = new Message();
                    if (getSelectedItemPosition() < getCount() - 1) {
                        msg.what = getSelectedItemPosition() + 1;
                    } else {
                        msg.what = 0;
                    }
                    scrollHandler.sendMessage(msg);
                }
            }
        }, interval, interval);
    }

    public void setRunFlag(boolean runFlag) {
        this.runFlag = runFlag;
    }

    /**
     * After stopTimer the field stays null, since setAdItems only replaces a non-null timer.
     */
    public boolean isTimerActive() {
        return timer != null;
    }

    /**
     * Every event clears runFlag and only up or cancel sets it back; returning false lets the
     * Gallery still handle the touch.
     */
    public boolean onTouch(View v, MotionEvent e) {
        setRunFlag(false);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setRunFlag(true);
                break;

        }
        return false;
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (items.size() > 0) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the holder kept under the vqs_view_tag key. Glide shows the
         * gray background as placeholder and on error; a failing load is printed and the view is
         * still returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = View.inflate(context, R.layout.adgallery_image, null);
                view.setLayoutParams(new Gallery.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                holder = new ViewHolder();
                holder.imageView = (ImageView) view;
                view.setTag(R.string.vqs_view_tag, holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag(R.string.vqs_view_tag);
            }
            try {
                // The modulo keeps the index within 0..size-1.
                Glide.with(x.app()).load(items.get(position % items.size()).getThumb())
                        .placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * In gameMode opens MyWebViewActivity with the entry's app id under "gameid" and type "1";
     * otherwise AppNavigator.handleAppClick handles the entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (gameMode) {
            Bundle bundle = new Bundle();
            bundle.putString("gameid", items.get(position % items.size()).getAppID());
            bundle.putString("type", "1");
            AppNavigator.startActivityWithBundle(getContext(), MyWebViewActivity.class, bundle);
        } else {
            AppNavigator.handleAppClick(items.get(position % items.size()), getContext());
        }
    }

    interface OnIndexChangeListener {
        void onIndexChanged(int index);
    }

    class ViewHolder {
        ImageView imageView;
    }

    public void resumeAutoPlay() {
        setRunFlag(true);
        startAutoScroll();
    }

    /**
     * Unlike resumeAutoPlay it schedules nothing, so it acts only while a task is already
     * scheduled.
     */
    public void enableAutoScroll() {
        setRunFlag(true);
    }

    /**
     * Cancelling drops every scheduled task; the null check makes repeat calls do nothing.
     */
    public void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void pauseAutoScroll() {
        setRunFlag(false);
    }

}

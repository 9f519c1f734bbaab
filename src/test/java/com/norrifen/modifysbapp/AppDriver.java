package com.norrifen.modifysbapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Picture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrifen.modifysbapp.mobilephoneclears.CachePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Android's part, as Robolectric plays it: starts the activities and services the app asks for,
 * finishes them, hands results back, runs the main looper and its clock while the app's network
 * callbacks arrive, and lets a person (or a test) look at the screen and act on it.
 */
public class AppDriver {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /** The media player playing each video view's video, as VideoView keeps one. */
    private final Map<VideoView, MediaPlayer> players = new WeakHashMap<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final StringBuilder log = new StringBuilder();
    /** The activity that last asked another app for a result, and what it asked. */
    private Activity askedOutside;
    private Intent outsideRequest;
    /** Toasts shown so far (a toast shown again with the same text counts again). */
    private int toastsShown;

    public AppDriver() {
        TestSupport.useThisTestsApp();
        // the user has allowed the app's VPN once (the system's consent dialog is not played)
        ShadowVpnService.setPrepareResult(null);
        // a device with room: 4 GB free on the data and the external storage
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        // the decoder's part: any video prepares in half a second and plays 10 seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 500));
        TestSupport.newProcess();
        // Robolectric's native graphics looks up its java.nio and FileDescriptor classes once, on the
        // first thread that needs them, through a JNIEnv kept in a global that any other thread
        // overwrites meanwhile: two image threads decoding at once could make it abort ("JniConstants:
        // Class not found"). The main thread has them looked up before the app's image threads start.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(pixel.getByteCount()));
    }

    /** Starts the launcher activity, as Android does when the app is opened. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        start(launcher, -1);
        settle(1000);
        return current();
    }

    /** Starts an activity with an intent, as the system does for a shortcut, a push or another app. */
    public Activity start(Intent intent) {
        start(intent, -1);
        settle(1000);
        return current();
    }

    /** The system recreates the screen on top, as after a turn of the phone: its state saved, then restored. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        settle(1000);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** What happened outside the screen since the last call: intents to other apps, toasts. */
    public String takeLog() {
        String s = log.toString();
        log.setLength(0);
        return s;
    }

    /** Runs the main looper for about the given virtual time, giving background work real time too. */
    public void settle(long millis) {
        long steps = Math.max(1, millis / 100);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrames();
            handOn();
            sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
        handOn();
    }

    /** The display's part: each window is drawn, which moves what animates as it draws (a pager's scroll). */
    private void drawFrames() {
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Picture frame = new Picture();
                root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
                frame.endRecording();
            }
        }
    }

    /** Settles until the condition holds or about 15 s of real time have passed; says whether it holds. */
    public boolean settleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    private void start(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        if (REQUEST_PERMISSIONS.equals(intent.getAction()) && current() != null) {
            // Android asks the user; this user grants every permission asked for
            String[] names = intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            log.append("[permissions granted] ").append(String.join(", ", names)).append('\n');
            current().onRequestPermissionsResult(requestCode, names, new int[names.length]);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName()) && !isOwnClass(component.getClassName())) {
            log.append("[outside] ").append(intent).append(extrasOf(intent)).append('\n');
            if (requestCode >= 0) {
                askedOutside = current();
                outsideRequest = intent;
            }
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            log.append("[no such activity] ").append(component.getClassName()).append('\n');
            return;
        }
        Activity top = current();
        if (top != null) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Intent launched = new Intent(intent).setComponent(component);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launched);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
    }

    private boolean isOwnClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String extrasOf(Intent intent) {
        // a chooser's own intent (what is shared) is shown with its extras too
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return (intent.getData() == null ? "" : " " + intent.getDataString())
                + (intent.getExtras() == null ? "" : " " + intent.getExtras()) + (inner == null ? "" : " " + extrasOf(inner));
    }

    /** Hands on what the app asked of the system: new activities and services, finished activities. */
    private void handOn() {
        Application app = RuntimeEnvironment.getApplication();
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = false;
            Intent service = shadowOf(app).getNextStartedService();
            while (service != null) {
                startService(service);
                service = shadowOf(app).getNextStartedService();
            }
            Activity top = current();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                int requestCode = -1;
                if (top != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
                    if (forResult != null && forResult.intent.filterEquals(next)) {
                        requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
                    }
                }
                start(next, requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
            loadPages();
            playVideos();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && ShadowToast.getLatestToast() != null && ShadowToast.shownToastCount() > toastsShown) {
                log.append("[toast] ").append(toast).append('\n');
            }
            toastsShown = ShadowToast.shownToastCount();
            if (!changed) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A WebView's part: each URL a WebView was told to load since the last look is fetched (pages
     * of this machine only) and its client hears that the page finished, or failed to load.
     */
    private void loadPages() {
        List<WebView> views = new ArrayList<>();
        for (View root : windows()) {
            collect(root, WebView.class, views);
        }
        for (WebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url == null || url.equals(pages.get(view)) || url.startsWith("javascript:")) {
                continue;
            }
            pages.put(view, url);
            WebViewClient client = shadowOf(view).getWebViewClient() == null ? new WebViewClient() : shadowOf(view).getWebViewClient();
            client.onPageStarted(view, url, null);
            try {
                java.net.URL address = new java.net.URL(url);
                if (!"127.0.0.1".equals(address.getHost()) && !"localhost".equals(address.getHost())) {
                    throw new IOException("no network here but this machine");
                }
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) address.openConnection();
                log.append("[page] ").append(connection.getResponseCode()).append(' ').append(url).append('\n');
                connection.disconnect();
            } catch (IOException e) {
                log.append("[page failed] ").append(url).append('\n');
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
            }
            client.onPageFinished(view, url);
        }
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * A VideoView's part (Robolectric's VideoView plays nothing): a video view started on an
     * address gets a media player for it, which prepares and plays on the clock and tells the
     * view's listeners, then starts, as VideoView does; paused, stopped and started again with it.
     */
    private void playVideos() {
        List<VideoView> views = new ArrayList<>();
        for (View root : windows()) {
            collect(root, VideoView.class, views);
        }
        for (VideoView view : views) {
            ShadowVideoView video = shadowOf(view);
            MediaPlayer player = players.get(view);
            int state = video.getCurrentVideoState();
            if (player == null && state == ShadowVideoView.START && video.getVideoURIString() != null) {
                player = new MediaPlayer();
                players.put(view, player);
                MediaPlayer.OnPreparedListener prepared = video.getOnPreparedListener();
                player.setOnPreparedListener(mp -> {
                    if (prepared != null) {
                        prepared.onPrepared(mp);
                    }
                    mp.start();
                });
                player.setOnCompletionListener(video.getOnCompletionListener());
                try {
                    player.setDataSource(view.getContext(), Uri.parse(video.getVideoURIString()));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                player.prepareAsync();
                log.append("[video] ").append(video.getVideoURIString()).append('\n');
            } else if (player != null && (state == ShadowVideoView.STOP || state == ShadowVideoView.SUSPEND)) {
                player.release();
                players.remove(view);
            } else if (player != null && state == ShadowVideoView.PAUSE && player.isPlaying()) {
                player.pause();
            } else if (player != null && state == ShadowVideoView.START
                    && shadowOf(player).getState() == ShadowMediaPlayer.State.PAUSED) {
                player.start();
            }
        }
    }

    private void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                log.append("[outside service] ").append(intent).append('\n');
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            for (ServiceController<? extends Service> running : services) {
                if (running.get().getClass() == type) {
                    running.withIntent(intent).startCommand(0, services.size());
                    return;
                }
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            services.add(controller);
            log.append("[service] ").append(type.getSimpleName()).append('\n');
            controller.create().startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            log.append("[no such service] ").append(component.getClassName()).append('\n');
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = controller.get();
        boolean wasTop = index == stack.size();
        if (!finished.isDestroyed()) {
            if (wasTop) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                ShadowActivity shadow = shadowOf(finished);
                shadowOf(previous.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            previous.restart().resume().visible();
        }
        if (stack.isEmpty()) {
            log.append("[app left the screen]\n");
        }
    }

    // ---------------------------------------------------------------------------------------
    // The screen

    /**
     * The visible windows, bottom first: the top activity, then its dialogs and pop-ups (the
     * windows of the activities under it are hidden, as on a device).
     */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : all) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && !underTop(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Whether the window is an activity's under the top one, or a dialog of such an activity. */
    private boolean underTop(View root) {
        Context owner = root.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        for (int i = 0; i < stack.size() - 1; i++) {
            Activity below = stack.get(i).get();
            if (root == below.getWindow().getDecorView() || owner == below) {
                return true;
            }
        }
        return false;
    }

    /** The screen as text: activity, then each visible view with its id name and text. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("activity: ").append(top == null ? "(none)" : top.getClass().getName()).append('\n');
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (top == null || root != top.getWindow().getDecorView()) {
                if (i > 0 || top == null) {
                    out.append("-- window --\n");
                }
            }
            describe(root, 0, out);
        }
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()).trim() : "";
        boolean interesting = id != null || !text.isEmpty() || view.isClickable() || view instanceof AdapterView
                || view instanceof RecyclerView;
        int childDepth = depth;
        if (interesting) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName());
            if (id != null) {
                line.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                line.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (view instanceof EditText && ((EditText) view).getHint() != null && text.isEmpty()) {
                line.append(" hint=\"").append(((EditText) view).getHint()).append('"');
            }
            if (view instanceof Checkable) {
                line.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            }
            if (view.isSelected()) {
                line.append(" [selected]");
            }
            if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                line.append(" items=").append(((AdapterView<?>) view).getAdapter().getCount());
            }
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                line.append(" items=").append(((RecyclerView) view).getAdapter().getItemCount());
            }
            if (view.isClickable()) {
                line.append(" (tap)");
            }
            out.append(line).append('\n');
            childDepth = depth + 1;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), childDepth, out);
            }
        }
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The visible view with this id name or this text, top window first; null when none. */
    public View find(String idOrText) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText, true);
            if (found == null) {
                found = find(roots.get(i), idOrText, false);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String idOrText, boolean byId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byId ? idOrText.equals(idName(view))
                : view instanceof TextView && idOrText.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list whose row holds the view with this id name or text. */
    public AbsListView listOf(String idOrText) {
        View view = find(idOrText);
        while (!(view instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return (AbsListView) view;
    }

    /** Taps the view (or the nearest clickable parent of a text), then lets the app react. */
    public boolean tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            return false;
        }
        touchMode(view);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle(1000);
                return true;
            }
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        settle(1000);
        return true;
    }

    /** Picks item `position` of the list with this id name (a ListView, GridView or RecyclerView). */
    public boolean pick(String listId, int position) {
        View view = find(listId);
        if (view != null) {
            touchMode(view);
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (position >= list.getCount()) {
                return false;
            }
            list.setSelection(position);
            settle(200);
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(position);
            settle(200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return false;
            }
            holder.itemView.performClick();
        } else {
            return false;
        }
        settle(1000);
        return true;
    }

    /**
     * Drags a finger over the view with this id name through the given points (x, y pairs in the
     * view's own pixels): down at the first, moving through the rest, up at the last.
     */
    public boolean drag(String idOrText, float... xy) {
        View view = find(idOrText);
        if (view == null || xy.length < 4) {
            return false;
        }
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(i, xy.length - 2);
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, xy[at], xy[at + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            settle(100);
        }
        settle(1000);
        return true;
    }

    /** Scrolls the list with this id name, row by row, until a view with this text shows; says whether it does. */
    public boolean scrollTo(String listId, String text) {
        View view = find(listId);
        if (!(view instanceof AdapterView)) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        for (int i = 0; i < list.getCount() && find(text) == null; i++) {
            list.setSelection(i);
            settle(100);
        }
        return find(text) != null;
    }

    /** Swipes the list with this id name to its end, as a person does to see more of it. */
    public boolean scroll(String listId) {
        View view = find(listId);
        if (!(view instanceof AbsListView)) {
            return false;
        }
        AbsListView list = (AbsListView) view;
        touchMode(list);
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            settle(100);
        }
        settle(1000);
        return true;
    }

    /** A touch puts the window in touch mode (no selected row, no focus ring), as on a device. */
    private static void touchMode(View view) {
        if (view.getRootView().getParent() != null) {
            ReflectionHelpers.callInstanceMethod(view.getRootView().getParent(), "ensureTouchMode",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
    }

    /**
     * Hands the answer of the other app (a picker, a camera) to the activity that asked it for one;
     * false when none waits for one.
     */
    public boolean answer(int resultCode, Intent data) {
        if (askedOutside == null) {
            return false;
        }
        shadowOf(askedOutside).receiveResult(outsideRequest, resultCode, data);
        askedOutside = null;
        settle(1000);
        return true;
    }

    /** Puts a picture in the device's media store, where picture pickers look (newest first). */
    public void addPicture(File picture) {
        if (images.isEmpty()) {
            ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new MediaStoreRows());
        }
        images.add(picture.getAbsolutePath());
    }

    /** The address of a picture in the media store, as a picker answers it. */
    public static android.net.Uri pictureUri(int index) {
        return android.net.Uri.parse("content://" + android.provider.MediaStore.AUTHORITY + "/external/images/media/" + (index + 1));
    }

    /** The media store address of the picture put at this path of shared storage, or null. */
    public android.net.Uri pictureUri(String path) {
        int index = images.indexOf(new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath());
        return index < 0 ? null : pictureUri(index);
    }

    /** Types text into the field with this id name (or hint/text). */
    public boolean type(String idOrText, String text) {
        View view = find(idOrText);
        if (!(view instanceof EditText)) {
            return false;
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        // the cursor stays after what was typed
        ((EditText) view).setSelection(((EditText) view).length());
        settle(300);
        return true;
    }

    /** The Back key, as the system delivers it. */
    public void back() {
        Activity top = current();
        if (top == null) {
            return;
        }
        List<View> roots = windows();
        View focus = top.getWindow().getDecorView();
        for (View root : roots) {
            // keys go to the topmost window that takes focus
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focus = root;
            }
        }
        final View window = focus;
        if (!endsProcess(() -> {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        })) {
            settle(500);
        }
    }

    /** Runs what the app does; where it ends its process (System.exit), Android removes all its screens. Says whether it did. */
    private boolean endsProcess(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            return false;
        } catch (ProcessEnded e) {
            stack.clear();
            requestCodes.clear();
            log.append("[app process ended]\n");
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * A page's script calls the app: the @JavascriptInterface method of the object the app
     * registered under this name (addJavascriptInterface) on a WebView on screen, with text
     * arguments, on the thread Android's WebView calls bridges on (JavaBridge, a thread with its own
     * looper, not the main one); the script waits for the call, then the app runs. A method that
     * throws is a script error, as in a WebView. Says whether there was such an object and method.
     */
    public boolean js(String name, String method, String... args) {
        Object bridge = null;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && bridge == null; i--) {
            List<WebView> views = new ArrayList<>();
            collect(roots.get(i), WebView.class, views);
            for (int v = 0; v < views.size() && bridge == null; v++) {
                bridge = shadowOf(views.get(v)).getJavascriptInterface(name);
            }
        }
        java.lang.reflect.Method call = null;
        for (java.lang.reflect.Method m : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)
                    && m.getParameterCount() == args.length && java.util.Arrays.stream(m.getParameterTypes()).allMatch(String.class::equals)) {
                call = m;
            }
        }
        if (call == null) {
            return false;
        }
        if (javaBridge == null) {
            javaBridge = new android.os.HandlerThread("JavaBridge");
            javaBridge.start();
        }
        final Object target = bridge;
        final java.lang.reflect.Method bridgeMethod = call;
        final Throwable[] failed = new Throwable[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        if (!endsProcess(() -> {
            new android.os.Handler(javaBridge.getLooper()).post(() -> {
                try {
                    bridgeMethod.setAccessible(true);
                    bridgeMethod.invoke(target, (Object[]) args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    failed[0] = e.getCause();
                } catch (Throwable e) {
                    failed[0] = e;
                }
                done.countDown();
            });
            try {
                done.await(15, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failed[0] instanceof ProcessEnded) {
                throw (ProcessEnded) failed[0];
            } else if (failed[0] != null) {
                log.append("[script error] Java exception was raised during method invocation: ").append(failed[0]).append('\n');
            }
        })) {
            settle(1000);
        }
        return true;
    }

    /** The WebViews' JavaBridge thread, started with the first call from a page. */
    private android.os.HandlerThread javaBridge;

    /** Saves a picture of the screen (the top activity with its dialogs) as PNG. */
    public void screenshot(String path) throws IOException {
        Activity top = current();
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View root : windows()) {
            if (root == decor) {
                continue;
            }
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The device: what is on it before the app looks (packages, files, pictures)

    /** Installs a package as another store would (a user app of `size` bytes); the system says so. */
    public void installPackage(String pkg, String label, long size) {
        installPackage(pkg, label, size, "1.0");
    }

    /** Installs at this versionName, the foreground screen covered meanwhile as by the installer. */
    public void installPackage(String pkg, String label, long size, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = size;
        ActivityController<? extends Activity> top = cover();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        // its launcher activity, which opens it from the home screen
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        uncover(top);
    }

    /** Removes a package, as the system does once its uninstall dialog is confirmed. */
    public void removePackage(String pkg) {
        ActivityController<? extends Activity> top = cover();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(pkg, pkg + ".MainActivity"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        uncover(top);
    }

    /** The system's screen (installer, uninstall dialog) comes over the foreground activity: it pauses. */
    private ActivityController<? extends Activity> cover() {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            top.pause();
        }
        return top;
    }

    /** The user comes back from the system's screen: the activity under it resumes. */
    private void uncover(ActivityController<? extends Activity> top) {
        if (top != null && stack.contains(top)) {
            top.resume();
            settle(300);
        }
    }

    private void packageBroadcast(String action, String pkg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        settle(300);
    }

    /** A file of `bytes` bytes at this path of the device's shared storage. */
    public File putFile(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** A picture at this path of the device's shared storage, which the media store then lists. */
    public File putImage(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40 + images.size() * 50 % 200, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addPicture(file);
        return file;
    }

    private final List<String> images = new ArrayList<>();

    /** The cleaner's device-root folders as the app names them (kept from before the first move). */
    private static String[] deviceRootFolders;

    /**
     * Where the cache cleaner looks, as on a device: its folders of the device's root (/tmp,
     * /data/anr, ...) would be the host's own here, so they move into an empty folder of the
     * sandbox; the shared storage gets the name a device gives it (Robolectric's "external-cache"
     * would read as a cache folder): the same folder, linked.
     */
    public static void cleanerFoldersAsOnADevice() throws IOException {
        if (deviceRootFolders == null) {
            deviceRootFolders = new String[]{CachePaths.systemLogDir, CachePaths.systemTmpDir, CachePaths.anrDir,
                    CachePaths.logsDir, CachePaths.tmpDir, CachePaths.devLogDir};
        }
        Path root = RuntimeEnvironment.getTempDirectory().create("device-root");
        Path storage = Files.createDirectories(root.resolve("storage/emulated")).resolve("0");
        Files.createSymbolicLink(storage, Environment.getExternalStorageDirectory().toPath());
        CachePaths.externalRoot = storage.toString();
        CachePaths.externalDataDir = CachePaths.externalRoot + CachePaths.androidDataPath;
        CachePaths.externalObbDir = CachePaths.externalRoot + CachePaths.androidObbPath;
        CachePaths.vqsAudioDir = CachePaths.externalRoot + "/VQS/Audio/";
        String[] moved = new String[deviceRootFolders.length];
        for (int i = 0; i < moved.length; i++) {
            moved[i] = root + deviceRootFolders[i];
        }
        CachePaths.systemLogDir = moved[0];
        CachePaths.systemTmpDir = moved[1];
        CachePaths.anrDir = moved[2];
        CachePaths.logsDir = moved[3];
        CachePaths.tmpDir = moved[4];
        CachePaths.devLogDir = moved[5];
    }

    /** The media store's image rows (_id, _data, date_modified), newest first; one row for an address that ends in its id. */
    private class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{"_id", "_data", "date_modified"};
            MatrixCursor rows = new MatrixCursor(columns);
            String id = uri.getLastPathSegment();
            for (int i = images.size() - 1; i >= 0; i--) {
                if (id.matches("\\d+") && Integer.parseInt(id) != i + 1) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = columns[c].equals("_data") ? images.get(i) : (Object) (i + 1);
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Thrown where the app ends its process. */
    private static class ProcessEnded extends SecurityException {
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

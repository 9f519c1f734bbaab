/*
 * Scans device storage for clearable data and reports it to a Handler as four separate results:
 * per-app cache folders merged with system and thumbnail caches (code 1), log files and folders
 * (code 2), APK archives (code 3), and package folders under the data and obb paths of each
 * storage root (code 4). The constructor creates four fixed pools and starts every scan at once.
 * Directory walks submit one task per subdirectory to a scan-specific pool, then poll until that
 * pool's scheduled and completed task counts match before shutting it down. Progress is sent as
 * code -1 with a path and -2 with a byte count, and every walk stops early once isRunning() turns
 * true after cancel().
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.appuninstalls.AppInfo;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.IconLoader;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Results are CacheEntity objects holding a title, icon, byte size, checked flag and the paths
 * each one covers.
 */
public class CacheScanner {
    /**
     * Static cached pool shared by every instance; the Thread subclasses below are passed to it as
     * Runnables, so only their run() bodies execute, on the pool's own threads.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    private Handler handler;
    /**
     * Starts true and only cancel() sets it false; it is read and written under the
     * CacheScanner.class lock, which is one lock for all instances.
     */
    private boolean running;
    private Context context;
    /**
     * Secondary storage root, or null when StorageUtils finds none; each use either checks for
     * null or passes it to collectApkFiles, whose task returns on a null root.
     */
    private File secondaryDir;
    /**
     * Absolute paths that searchMatchingFiles, searchLogFiles and searchMatchingFilesNow refuse to
     * enter; they are compared as exact strings, so an entry must be spelled exactly as the
     * child's getAbsolutePath() to prune it.
     */
    private List<String> excludedNames;
    /**
     * Each walk kind has its own pool (cache search, log search, APK walk, fixed-directory walk)
     * so a scan's wait for "all tasks finished" counts only its own tasks and scans running
     * concurrently do not hold each other up.
     */
    private ThreadPoolExecutor cachePool;
    private ThreadPoolExecutor logPool;
    private ThreadPoolExecutor filePool;
    private ThreadPoolExecutor dirPool;

    int count = 0;

    /**
     * Returns true once cancel() has run and false while scanning may continue; every traversal
     * treats true as the signal to stop.
     */
    public boolean isRunning() {
        synchronized (CacheScanner.class) {
            return !running;
        }
    }

    /**
     * Only flips the flag; tasks already queued still run but return at their first isRunning()
     * check, so pools drain quickly and each scan still posts its message with what it had found.
     */
    public void cancel() {
        synchronized (CacheScanner.class) {
            running = false;
        }
    }

    /**
     * Scanning starts inside the constructor, so the Handler must be ready for messages before
     * construction finishes; each of the four pools is fixed at 10 threads.
     */
    public CacheScanner(Handler handler, Context context,
                        List<CacheClearGroup> result) {
        this.running = true;
        this.cachePool = (ThreadPoolExecutor) (Executors.newFixedThreadPool(10));
        this.logPool = (ThreadPoolExecutor) (Executors.newFixedThreadPool(10));
        this.filePool = (ThreadPoolExecutor) (Executors.newFixedThreadPool(10));
        this.dirPool = (ThreadPoolExecutor) (Executors.newFixedThreadPool(10));
        this.handler = handler;
        this.context = context;
        // The androidPath folder on the primary root, and on the secondary root when present, is
        // pruned from the name-pattern searches.
        this.excludedNames = new ArrayList<String>();
        excludedNames.add(CachePaths.externalRoot + CachePaths.androidPath);
        this.secondaryDir = StorageUtils.getSecondaryStorageDir();
        if (secondaryDir != null)
            excludedNames.add(secondaryDir.getAbsolutePath()
                    + CachePaths.androidPath);
        // Each of the four calls only submits or starts its own work and returns, so all scans run
        // concurrently and the order in which codes 1 to 4 arrive is not fixed.
        Thread scanThread = new Thread() {
            public void run() {
                scanPackageCaches();
                scanLogs();
                scanLargeFiles();
                scanApks();
            }
        };
        executor.execute(scanThread);
    }

    /**
     * 扫描package cache
     */
    public void scanPackageCaches() {
        // App caches are gathered synchronously in this task first, and the finished list is then
        // handed to scanCacheDirs, which adds the system and image entries and posts the combined
        // result.
        Thread scanThread = new Thread() {
            public void run() {
                try {
                    List<CacheEntity> appCaches = new ArrayList<CacheEntity>();
                    collectPackageCaches(appCaches);
                    scanCacheDirs(appCaches);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        executor.execute(scanThread);
    }

    private void collectPackageCaches(List<CacheEntity> appCaches) {
        List<AppInfo> packageInfos = PackageUtil
                .getInstalledAppInfos(VqsApp.getAppContext());
        if (!ValidationUtils.isEmptyValue(packageInfos)) {
            for (int index = 0, size = packageInfos.size(); index < size; index++) {
                try {
                    // A cancel stops collection at the next app, but scanCacheDirs still runs with
                    // the entries gathered so far.
                    if (isRunning()) return;

                    AppInfo packageInfo = packageInfos.get(index);
                    // Packages whose name contains "com.tencent" are skipped entirely and never
                    // get a cache entry.
                    if(!packageInfo.getPackageName().contains("com.tencent"))
                    {
                        String primaryCacheDir = CachePaths.externalDataDir + packageInfo.getPackageName() + "/cache";
                        // The secondary cache path is the same package/cache layout under the
                        // secondary root's androidDataPath, or null when there is no secondary
                        // storage.
                        String secondaryCacheDir = (secondaryDir == null) ? null : new File(secondaryDir
                                .getAbsolutePath() + CachePaths.androidDataPath, packageInfo.getPackageName() + "/cache").getAbsolutePath();
                        addPackageCache(appCaches,
                                packageInfo.getApkPath(),
                                packageInfo.getAppName(), primaryCacheDir,
                                secondaryCacheDir);
                    }


                } catch (Exception e) {
                    // A failure for one app is printed and the loop goes on to the next.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sums both cache folders first and creates an entry only when the total is positive; for
     * example 0 bytes in the primary folder and 4096 in the secondary yields one entry of 4096
     * bytes.
     */
    private void addPackageCache(List<CacheEntity> appCaches,
                                 String sourcePath, String label, String primaryCacheDir,
                                 String secondaryCacheDir) throws Exception {
        long size = FileUtils.getDirSize(primaryCacheDir);
        if (secondaryCacheDir != null)
            size += FileUtils.getDirSize(secondaryCacheDir);

        if (size > 0) {
            CacheEntity entity = new CacheEntity();
            entity.setTitle(label);
            // The icon comes from the app's APK, falling back to the default item icon when that
            // load gives an empty value.
            Drawable icon = IconLoader.loadIcon(sourcePath);
            entity
                    .setIcon(ValidationUtils.isEmptyValue(icon) ? IconLoader
                            .loadIcon(context, R.drawable.def_app_item_icon)
                            : icon);
            entity.setSize(size);
            entity.setChecked(true);
            List<String> paths = new ArrayList<String>();
            // The path list is filled on this thread with every non-empty file under both folders,
            // each one also reported to the handler as -1 and -2.
            collectFilesNow(paths, primaryCacheDir, handler);
            collectFilesNow(paths, secondaryCacheDir, handler);
            entity.setPaths(paths);
            appCaches.add(entity);
        }
    }

    /**
     * 扫描cache dir
     */
    public void scanCacheDirs(final List<CacheEntity> appCaches) {
        Thread scanThread = new Thread() {
            public void run() {
                // The system list is synchronized because cachePool tasks add to it concurrently
                // with this thread; the image list is written only here.
                List<String> systemCaches = Collections.synchronizedList(new ArrayList<String>());
                List<String> imageCaches = new ArrayList<String>();
                try {
                    // The primary root is searched on cachePool, while the secondary root below is
                    // searched synchronously on this thread, so both run at the same time.
                    searchMatchingFiles(systemCaches, CachePaths.externalRoot,
                            "cache|tmp", handler, excludedNames);

                    collectFilesNow(imageCaches, CachePaths.externalRoot
                            + CachePaths.thumbnailsDir, handler);

                    if (secondaryDir != null && secondaryDir.exists()) {
                        searchMatchingFilesNow(systemCaches, secondaryDir
                                        .getAbsolutePath(),
                                "cache|tmp", handler,
                                excludedNames);

                        collectFilesNow(imageCaches,
                                secondaryDir.getAbsolutePath()
                                        + CachePaths.thumbnailsDir, handler);
                    }

                    // The temp, ANR and tmp folders add their individual files rather than whole
                    // folders, again concurrently with the cachePool walk.
                    collectFilesNow(systemCaches, CachePaths.systemTmpDir,
                            handler);

                    collectFilesNow(systemCaches, CachePaths.anrDir, handler);

                    collectFilesNow(systemCaches, CachePaths.tmpDir, handler);

                    // Each task submits its children before it completes, so the scheduled count
                    // stays ahead of the completed count until the whole tree is done; the check
                    // runs once per second.
                    while (cachePool.getTaskCount() != cachePool
                            .getCompletedTaskCount())
                        Thread.sleep(1000);
                    // After shutdown the pool rejects new work, so this scan can run only once per
                    // instance.
                    cachePool.shutdown();
                    cachePool.awaitTermination(60, TimeUnit.SECONDS);
                    long systemCacheSize;
                    // The system entry is added only when something was found, and always at the
                    // front of the list.
                    if (systemCaches.size() > 0) {
                        systemCacheSize = FileUtils.getTotalSize(systemCaches);
                        appCaches.add(0, new CacheEntity("系统缓存", context
                                .getResources().getDrawable(
                                        R.drawable.phone_clear_file_path_icon),
                                true, systemCacheSize, systemCaches));
                    }

                    // 图片缓存
                    long imageCacheSize;
                    if (imageCaches.size() > 0) {
                        imageCacheSize = FileUtils.getTotalSize(imageCaches);
                        // Math.min keeps the index valid: with an empty list the image entry goes
                        // to 0, otherwise to 1. For example, three app entries plus the system
                        // entry give system, images, then the three apps; with no system entry it
                        // lands after the first app.
                        appCaches.add(Math.min(1, appCaches.size()), new CacheEntity("图片缓存", context
                                .getResources().getDrawable(
                                        R.drawable.phone_clear_image_cache_icon),
                                true, imageCacheSize, imageCaches));
                    }
                    // Code 1 carries the list and the sum of all entries, checked or not; an
                    // exception earlier in the block skips this message.
                    HandlerUtils.sendMessage(handler, 1, new Object[]{
                            appCaches, totalSize(appCaches)});

                } catch (Exception e) {

                }
                // The subclass was built without a target Runnable, so this call does nothing.
                super.run();
            }
        };
        executor.execute(scanThread);
    }

    /**
     * 扫描log
     */
    public void scanLogs() {
        Thread scanThread = new Thread() {
            public void run() {
                List<CacheEntity> entities = null;
                try {
                    entities = new ArrayList<CacheEntity>();
                    // Synchronized because both logPool and dirPool tasks append to this list.
                    List<String> logCaches = Collections.synchronizedList(new ArrayList<String>());
                    // Name search on both roots runs first, and logPool must drain before the
                    // fixed folders are walked on dirPool.
                    searchLogFiles(logCaches, CachePaths.externalRoot,
                            "log", handler, excludedNames);

                    if (secondaryDir != null && secondaryDir.exists()) {
                        searchLogFiles(logCaches,
                                secondaryDir.getAbsolutePath(),
                                "log", handler, excludedNames);

                    }

                    while (logPool.getTaskCount() != logPool
                            .getCompletedTaskCount())
                        Thread.sleep(1000);
                    logPool.shutdown();
                    logPool.awaitTermination(60, TimeUnit.SECONDS);


                    // These folders contribute their individual non-empty files, while the name
                    // search above contributes whole matching files or folders.
                    collectFiles(logCaches, CachePaths.systemLogDir, handler);
                    collectFiles(logCaches, CachePaths.devLogDir, handler);
                    collectFiles(logCaches, CachePaths.logsDir, handler);

                    // dirPool must also drain before logCaches is read; otherwise entries could
                    // still be arriving while it is iterated.
                    while (dirPool.getTaskCount() != dirPool
                            .getCompletedTaskCount())
                        Thread.sleep(1000);
                    dirPool.shutdown();
                    dirPool.awaitTermination(60, TimeUnit.SECONDS);

                    // Each collected path that still exists becomes one entry, so a matched folder
                    // is one entry sized by its full content and a fixed-folder file is an entry
                    // of its own.
                    if (logCaches.size() > 0) {
                        for (int i = 0, len = logCaches.size(); i < len; i++) {
                            File logCache = new File(logCaches.get(i));
                            if (logCache != null && logCache.exists()) {
                                // Each log path becomes its own entry, sized by its content.
                                CacheEntity entity = new CacheEntity(logCache
                                        .getName(),
                                        context.getResources().getDrawable(
                                                R.drawable.clean_icon_log_file),
                                        true, FileUtils.getDirSize(logCache.getAbsolutePath()), null);
                                entity.addPath(logCache.getAbsolutePath());
                                entities.add(entity);
                            }
                        }
                    }


                } catch (Exception e) {

                } finally {
                    // The finally block guarantees code 2 is sent, even after an exception, with
                    // whatever entries were built by then.
                    HandlerUtils.sendMessage(handler, 2, new Object[]{
                            entities, totalSize(entities)});
                }

            }
        };
        executor.execute(scanThread);
    }

    /**
     * 扫描apk文件
     */
    public void scanApks() {
        Thread scanThread = new Thread() {
            public void run() {
                List<CacheEntity> entities = null;
                long size = 0;
                try {
                    // Synchronized because filePool tasks add to it concurrently.
                    List<File> files = Collections.synchronizedList(new ArrayList<File>());

                    collectApkFiles(files, new File(CachePaths.externalRoot));

                    // When there is no secondary storage the task submitted here returns at once.
                    collectApkFiles(files, secondaryDir);

                    while (filePool.getTaskCount() != filePool
                            .getCompletedTaskCount())
                        Thread.sleep(1000);
                    filePool.shutdown();
                    filePool.awaitTermination(60, TimeUnit.SECONDS);

                    // Parsing happens only when files were found, so entities stays null when
                    // there are no APKs.
                    if (files != null && files.size() > 0) {
                        entities = parseApks(context, files);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only checked entries count, meaning APKs whose package is installed; this
                    // differs from totalSize used by the other scans, which sums every entry.
                    if (entities != null && entities.size() > 0)
                        for (int i = 0, bound = entities.size(); i < bound; i++) {
                            CacheEntity entity = entities.get(i);
                            if (entity.isChecked())
                                size += entity.getSize();
                        }
                    // Code 3 is always sent, with a null list and 0 when nothing was found or an
                    // exception stopped the scan first.
                    HandlerUtils.sendMessage(handler, 3, new Object[]{
                            entities, size});
                }
            }
        };
        executor.execute(scanThread);
    }

    /**
     * Builds one entry per archive the PackageManager can read, sized by file length; files it
     * cannot parse give no entry.
     */
    public List<CacheEntity> parseApks(Context context, List<File> files) {
        List<CacheEntity> entities = null;
        try {
            PackageManager pm = context.getPackageManager();
            entities = new ArrayList<CacheEntity>();
            for (int i = 0, bound = files.size(); i < bound; i++) {
                try {
                    File apk = files.get(i);
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(
                            apk.getAbsolutePath(),
                            PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        // Pointing both source paths at the archive lets loadLabel and loadIcon
                        // read the archive's own resources even though the package may not be
                        // installed.
                        packageInfo.applicationInfo.sourceDir = apk
                                .getAbsolutePath();
                        packageInfo.applicationInfo.publicSourceDir = apk
                                .getAbsolutePath();

                        CacheEntity entity = new CacheEntity();
                        entity.setSize(apk.length());
                        // An APK is preselected only when a package with the same name is already
                        // installed.
                        if (PackageUtil.findInstalledPackage(pm,
                                packageInfo.packageName) != null)
                            entity.setChecked(true);
                        else
                            entity.setChecked(false);

                        entity.setTitle(packageInfo.applicationInfo.loadLabel(
                                pm).toString());
                        entity.setIcon(packageInfo.applicationInfo.loadIcon(pm)
                                .getCurrent());
                        entity.addPath(apk.getAbsolutePath());
                        entities.add(entity);
                        // 上报结果
                        HandlerUtils.sendMessage(handler, -1,
                                apk.getAbsolutePath());
                        HandlerUtils.sendMessage(handler, -2, apk.length());
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns an empty list when no archive parses; null only when an exception occurs before
        // the list is created.
        return entities;
    }

    /**
     * 扫描数据文件夹
     */
    public void scanLargeFiles() {
        // Runs on a freshly started thread rather than the shared executor, and sizes each folder
        // synchronously without a pool.
        new Thread() {
            public void run() {
                List<CacheEntity> entities = null;
                try {
                    entities = new ArrayList<CacheEntity>();
                    List<File> files = collectStorageFiles();
                    if (files != null && files.size() > 0) {
                        File dir = null;
                        for (int i = 0, bound = files.size(); i < bound; i++) {
                            dir = files.get(i);
                            if (dir != null) {
                                long dirSize = FileUtils.getDirSize(dir
                                        .getAbsolutePath());
                                // Folders whose content totals zero bytes are dropped; each
                                // remaining folder is one checked entry named after the directory.
                                if (dirSize > 0) {
                                    CacheEntity entity = new CacheEntity(dir
                                            .getName(),
                                            context.getResources().getDrawable(
                                                    R.drawable.phone_clear_file_path_icon),
                                            true, dirSize, null);
                                    entity.addPath(dir.getAbsolutePath());
                                    entities.add(entity);
                                }

                            }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    // Code 4 is always sent, with the sum of all entries built so far.
                    HandlerUtils.sendMessage(handler, 4, new Object[]{
                            entities, totalSize(entities)});
                }
            }
        }.start();
    }

    /**
     * Merges the candidate folders from the primary external storage root and, when present, the
     * secondary root; a null or empty result from findCacheFiles is skipped.
     */
    public List<File> collectStorageFiles() {
        List<File> files = null;
        try {
            files = new ArrayList<File>();
            List<File> rootFiles = findCacheFiles(Environment
                    .getExternalStorageDirectory().getAbsolutePath(), context);
            if (rootFiles != null && rootFiles.size() > 0)
                files.addAll(rootFiles);

            if (StorageUtils.getSecondaryStorageDir() != null) {
                List<File> exFiles = findCacheFiles(StorageUtils
                        .getSecondaryStorageDir().getAbsolutePath(), context);
                if (exFiles != null && exFiles.size() > 0)
                    files.addAll(exFiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    public List<File> findCacheFiles(String path, Context context) {
        List<File> files = null;
        try {
            files = new LinkedList<File>();
            // This local list shadows the field and is matched against bare folder names, not full
            // paths.
            List<String> excludedNames = PackageUtil
                    .getExcludedNames(context);
            // The data and obb listings have separate try blocks, so a failure listing one does
            // not prevent the other.
            try {

                File[] primaryDirs = new File(path
                        + CachePaths.androidDataPath).listFiles();
                if (primaryDirs != null) {
                    for (int i = 0, bound = primaryDirs.length; i < bound; i++) {
                        if (!excludedNames.contains(primaryDirs[i].getName())) {
                            files.add(primaryDirs[i]);
                            // Each kept folder is sized and reported here, and it is sized again
                            // later in scanLargeFiles.
                            reportFileSize(primaryDirs[i].getAbsolutePath(),
                                    handler);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File[] secondaryDirs = new File(path
                        + CachePaths.androidObbPath).listFiles();
                if (secondaryDirs != null) {
                    for (int i = 0, bound = secondaryDirs.length; i < bound; i++) {
                        if (!excludedNames.contains(secondaryDirs[i].getName())) {
                            files.add(secondaryDirs[i]);
                            reportFileSize(secondaryDirs[i].getAbsolutePath(),
                                    handler);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Returns null on an outer failure, which collectStorageFiles treats as no folders.
            files = null;
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Walks a tree by submitting one dirPool task per entry, so the paths list must be safe for
     * concurrent adds and the caller must wait for dirPool to drain.
     */
    private void collectFiles(final List<String> paths, final String path,
                              final Handler handler) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    if (isRunning()) return;

                    if (ValidationUtils.isEmptyValue(path)) return;

                    File file = new File(path);
                    if (file == null || !file.exists()) return;

                    // Zero-length files are skipped, and directories themselves are never added,
                    // only the files inside them.
                    if (file.isFile() && file.length() > 0) {
                        if (paths != null)
                            paths.add(file.getAbsolutePath());
                        if (handler != null) {
                            HandlerUtils.sendMessage(handler, -1, file
                                    .getAbsolutePath());
                            HandlerUtils.sendMessage(handler, -2, file
                                    .length());
                        }
                    } else if (file.isDirectory()) {
                        try {
                            File[] children = file.listFiles();
                            if (children != null && children.length > 0) {
                                for (int index = 0, bound = children.length; index < bound; index++) {
                                    if (isRunning())
                                        break;
                                    // Each child becomes a new queued task rather than a direct
                                    // recursive call, which is why completion is detected through
                                    // the pool's task counts.
                                    collectFiles(paths,
                                            children[index]
                                                    .getAbsolutePath(),
                                            handler);
                                }
                            }
                        } catch (Throwable e) {
                            // 忽略遍历异常
                        }

                    }
                } finally {
                    super.run();
                }
            }
        };
        dirPool.execute(thread);

    }

    /**
     * The same rules as collectFiles, but it recurses directly on the caller's thread, so the
     * results are complete when it returns.
     */
    private void collectFilesNow(List<String> paths, String path,
                                 Handler handler) {

        if (isRunning()) return;

        if (ValidationUtils.isEmptyValue(path)) return;

        File file = new File(path);
        if (file == null || !file.exists()) return;

        if (file.isFile() && file.length() > 0) {
            if (paths != null)
                paths.add(file.getAbsolutePath());
            if (handler != null) {
                HandlerUtils.sendMessage(handler, -1, file
                        .getAbsolutePath());
                HandlerUtils.sendMessage(handler, -2, file.length());
            }
        } else if (file.isDirectory()) {
            // A listing error quietly ends the walk of that directory only.
            try {
                File[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    for (int index = 0, bound = children.length; index < bound; index++) {
                        if (isRunning())
                            break;
                        collectFilesNow(paths,
                                children[index].getAbsolutePath(),
                                handler);
                    }
                }
            } catch (Throwable e) {
                // 忽略遍历异常
            }
        }

    }

    /**
     * 根据文件名匹配获取缓存信息
     */
    private void searchMatchingFiles(final List<String> paths,
                                     final String path, final String pattern, final Handler handler,
                                     final List<String> excludedPaths) {
        // One cachePool task per visited entry; the paths list must be safe for concurrent adds.
        Thread thread = new Thread() {
            public void run() {

                try {

                    if (isRunning()) return;

                    if (ValidationUtils.isEmptyValue(path)) return;

                    // The exclusion check comes before the existence check and prunes the whole
                    // subtree below an excluded path.
                    if (excludedPaths.contains(path)) return;

                    File file = new File(path);
                    if (file == null || !file.exists()) return;

                    String filename = file.getName();
                    filename = filename.toLowerCase();
                    // The pattern is compiled on each visit and find() matches anywhere in the
                    // lowercased name; for example "ImageCache" becomes "imagecache", which
                    // contains "cache", so the whole folder is taken with its total size and not
                    // entered.
                    Matcher matcher = Pattern.compile(pattern).matcher(filename);
                    if (matcher.find()) {
                        long dirSize = FileUtils.getDirSize(file
                                .getAbsolutePath());
                        // A matching entry of zero bytes is dropped and, because of the else
                        // branch, not descended into either.
                        if (dirSize > 0) {
                            paths.add(file.getAbsolutePath());
                            if (handler != null) {
                                HandlerUtils.sendMessage(handler, -1, file
                                        .getAbsolutePath());
                                HandlerUtils.sendMessage(handler, -2, dirSize);
                            }
                        }
                    } else if (file.isDirectory()) {
                        try {
                            File[] children = file.listFiles();
                            if (children != null && children.length > 0) {
                                for (int index = 0, bound = children.length; index < bound; index++) {
                                    if (isRunning())
                                        break;
                                    searchMatchingFiles(paths,
                                            children[index].getAbsolutePath(),
                                            pattern, handler, excludedPaths);
                                }
                            }
                        } catch (Throwable e) {
                            // 忽略遍历异常
                        }

                    }
                } finally {
                    super.run();
                }
            }
        };
        cachePool.execute(thread);

    }

    /**
     * 根据文件名匹配查询log文件
     */
    private void searchLogFiles(final List<String> paths, final String path,
                                final String pattern, final Handler handler,
                                final List<String> excludedPaths) {
        // Identical logic to searchMatchingFiles, but on logPool, so scanLogs can wait for its own
        // search independently of the cache search.
        Thread thread = new Thread() {
            public void run() {

                try {

                    if (isRunning()) return;

                    if (ValidationUtils.isEmptyValue(path)) return;

                    if (excludedPaths.contains(path)) return;

                    File file = new File(path);
                    if (file == null || !file.exists()) return;

                    String filename = file.getName();
                    filename = filename.toLowerCase();
                    // With the pattern "log", names such as "Logs" or "catalog" also match, and
                    // the whole file or folder is taken.
                    Matcher matcher = Pattern.compile(pattern).matcher(filename);
                    if (matcher.find()) {
                        long dirSize = FileUtils.getDirSize(file
                                .getAbsolutePath());
                        if (dirSize > 0) {
                            paths.add(file.getAbsolutePath());
                            if (handler != null) {
                                HandlerUtils.sendMessage(handler, -1, file
                                        .getAbsolutePath());
                                HandlerUtils.sendMessage(handler, -2, dirSize);
                            }
                        }
                    } else if (file.isDirectory()) {
                        try {
                            File[] children = file.listFiles();
                            if (children != null && children.length > 0) {
                                for (int index = 0, bound = children.length; index < bound; index++) {
                                    if (isRunning())
                                        break;
                                    searchLogFiles(paths, children[index]
                                                    .getAbsolutePath(), pattern, handler,
                                            excludedPaths);
                                }
                            }
                        } catch (Throwable e) {
                            // 忽略遍历异常
                        }
                    }
                } finally {
                    super.run();
                }
            }
        };
        logPool.execute(thread);

    }

    /**
     * Synchronous form of the name search on the caller's thread; scanCacheDirs uses it for the
     * secondary root, so those matches are in place as soon as the call returns.
     */
    private void searchMatchingFilesNow(List<String> paths, String path,
                                        String pattern, Handler handler, List<String> excludedPaths) {


        if (isRunning()) return;

        if (ValidationUtils.isEmptyValue(path)) return;

        if (excludedPaths.contains(path)) return;

        File file = new File(path);
        if (file == null || !file.exists()) return;

        String filename = file.getName();
        filename = filename.toLowerCase();
        Matcher matcher = Pattern.compile(pattern).matcher(filename);
        if (matcher.find()) {
            long dirSize = FileUtils.getDirSize(file.getAbsolutePath());
            if (dirSize > 0) {
                paths.add(file.getAbsolutePath());
                if (handler != null) {
                    HandlerUtils.sendMessage(handler, -1,
                            file.getAbsolutePath());
                    HandlerUtils.sendMessage(handler, -2, dirSize);
                }
            }
        } else if (file.isDirectory()) {
            try {
                File[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    for (int index = 0, bound = children.length; index < bound; index++) {
                        if (isRunning())
                            break;
                        searchMatchingFilesNow(paths, children[index]
                                        .getAbsolutePath(), pattern, handler,
                                excludedPaths);
                    }
                }
            } catch (Throwable e) {
                // 忽略遍历异常
            }
        }


    }

    /**
     * Sums every entry regardless of its checked flag; a null list or null entries add nothing, so
     * sizes of 100 and 250 give 350.
     */
    public long totalSize(List<CacheEntity> caches) {
        long totalSize = 0;
        CacheEntity cache;
        if (caches != null)
            for (int index = 0, size = caches.size(); index < size; index++) {
                cache = caches.get(index);
                if (cache != null) {
                    totalSize += cache.getSize();
                }
            }
        return totalSize;
    }

    /**
     * Sends nothing when there is no handler or the folder is empty; a sizing error is printed and
     * not rethrown.
     */
    private void reportFileSize(String file, Handler handler) {
        if (handler != null) {
            try {
                long size = FileUtils.getDirSize(file);
                if (size > 0) {
                    HandlerUtils.sendMessage(handler, -1, file);
                    HandlerUtils.sendMessage(handler, -2, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One filePool task per directory; a task returns immediately when the root or the list is
     * null.
     */
    private void collectApkFiles(final List<File> apks, final File root) {
        Thread thread = new Thread() {
            public void run() {
                try {

                    if (root == null || apks == null) return;

                    if (root.isDirectory()) {
                        File[] children = root.listFiles();
                        if (children != null && children.length > 0) {
                            for (int index = 0, bound = children.length; index < bound; index++) {
                                if (isRunning())
                                    break;
                                try {
                                    // Subdirectories are queued as new tasks, while plain files
                                    // are kept only when FileUtils.isApkFile accepts the name.
                                    if (children[index].isDirectory())
                                        collectApkFiles(apks, children[index]);
                                    else {
                                        if (FileUtils.isApkFile(children[index]
                                                .getName()))
                                            apks.add(children[index]);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        // A root that is itself a file is tested directly.
                        if (FileUtils.isApkFile(root.getName()))
                            apks.add(root);
                    }

                } catch (Throwable e) {
                }
            }
        };
        filePool.execute(thread);

    }

    /**
     * Opens the system screen for one package and uses no scanner state.
     */
    public void openAppSettings(Context context, String packageName) {
        final Intent intent = new Intent();
        // From API level 9 the standard details action with a package: URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            // Older releases launch the settings activity explicitly; the extra key is "pkg" on
            // API level 8 and the longer key otherwise.
            final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }
}

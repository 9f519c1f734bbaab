/*
 * Static file-system helpers with no shared state: existence and size checks, several deletion
 * routines, directory traversals and name-string cleanup. deletePath, deleteFiles, deleteContents
 * and the fallback in forceDelete all route through deleteRecursive, getTotalSize sums getDirSize
 * over a list, and getStorageDirs runs collectEmptyDirs over the primary external storage, the
 * data directory and any secondary storage. searchFiles and collectFiles walk a tree and report
 * progress to an optional Handler through HandlerUtils. createEntryFile builds destination files
 * for archive entry names and rejects any that resolve outside the destination through
 * checkInsideDir.
 */
package com.norrifen.modifysbapp.util;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.norrifen.modifysbapp.mobilephoneclears.CachePaths;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FileUtils {

    /**
     * Returns true only when the file exists and its length equals a nonzero filesize; any
     * existing file that fails the check is deleted. Example: filesize 1024 with a 1000-byte file
     * on disk deletes it and returns false, and filesize 0 deletes any existing file.
     */
    public static boolean fileExistsIn(String path, long filesize) {
        if (!ValidationUtils.isEmptyValue(path)) {
            File file = new File(path);
            if(file.exists()) {
                if (filesize==0 || file.length() != filesize){
                    file.delete();
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False if either part is empty; otherwise the name is resolved inside the directory and its
     * existence is checked.
     */
    public static boolean fileExistsIn(String file_path, String file_name) {
        if (!ValidationUtils.isEmptyValue(file_path) && !ValidationUtils.isEmptyValue(file_name)) {
            File file = new File(file_path, file_name);
            return file.exists();
        } else {
            return false;
        }
    }

    public static boolean fileExists(String path) {
        if (ValidationUtils.isEmptyValue(path)) {
            return false;
        } else {
            File file = new File(path);
            return file.exists();
        }
    }

    /**
     * Directories go through deleteRecursive because File.delete fails on a non-empty directory;
     * plain files are removed directly, and missing or empty paths do nothing.
     */
    public static void deletePath(String path) {
        if(!ValidationUtils.isEmptyValue(path)) {
            File file = new File(path);
            if(file.exists()) {
                if(file.isDirectory()) {
                    deleteRecursive(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * At most one candidate is removed: pkgName.apk if it is an existing regular file, otherwise
     * pkgName.vqs under the same test.
     */
    public static void deletePackageFile(String path, String pkgName) {
        if (ValidationUtils.isEmptyValue(path) || ValidationUtils.isEmptyValue(pkgName))
            return;

        File downloadFile = new File(path, pkgName + ".apk");
        if(downloadFile.exists() && downloadFile.isFile()) {
            downloadFile.delete();
        } else {
            downloadFile = new File(path, pkgName + ".vqs");
            if(downloadFile.exists() && downloadFile.isFile()) {
                downloadFile.delete();
            }
        }
    }

    /**
     * Deletes the tree bottom-up: each child directory is emptied by recursion before its parent
     * is deleted, since File.delete refuses non-empty directories. A failure on one child is
     * logged and the loop moves on, so the rest of the tree is still removed while any directory
     * still holding entries stays in place.
     */
    public static void deleteRecursive(String folderPath) {
        try {
            if (!ValidationUtils.isEmptyValue(folderPath)) {
                File file = new File(folderPath);
                if (file != null) {
                    if (file.isFile()) {
                        file.getAbsoluteFile().delete();
                    } else {
                        File filelist[] = file.listFiles();
                        // listFiles returns null when the path is not a readable directory; such a
                        // path with zero length is deleted outright.
                        if (filelist == null && file.length() <= 0) {
                            file.getAbsoluteFile().delete();
                            return;
                        }
                        int len = filelist.length;
                        int i = 0;
                        while (i < len) {
                            try {
                                if (filelist[i].isDirectory())
                                    deleteRecursive(filelist[i].getAbsolutePath());
                                else
                                    filelist[i].getAbsoluteFile().delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                        // Deleted last, after its children, so it is empty by then only if every
                        // child delete succeeded.
                        if (file.exists()) {
                            file.getAbsoluteFile().delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as deleteRecursive, but the folder itself is not deleted after its children are
     * removed. A path naming a plain file is still deleted.
     */
    public static void deleteContents(String folderPath) {
        try {
            if (!ValidationUtils.isEmptyValue(folderPath)) {
                File file = new File(folderPath);
                if (file != null) {
                    if (file.isFile()) {
                        file.getAbsoluteFile().delete();
                    } else {
                        File filelist[] = file.listFiles();
                        if (filelist == null && file.length() <= 0) {
                            file.getAbsoluteFile().delete();
                            return;
                        }
                        int len = filelist.length;
                        int i = 0;
                        while (i < len) {
                            try {
                                if (filelist[i].isDirectory())
                                    deleteRecursive(filelist[i].getAbsolutePath());
                                else
                                    filelist[i].getAbsoluteFile().delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recursively sum the sizes of all files under a path
    public static long getDirSize(String folderPath) {
        // A plain file yields its own length; a directory yields the sum over the files beneath
        // it, with directory entries adding nothing. Missing, empty or unreadable directories give
        // 0, and an exception keeps the partial sum. Example: a folder with a 100-byte file and a
        // subfolder holding a 50-byte file returns 150.
        long size = 0;
        try {
            if (!ValidationUtils.isEmptyValue(folderPath)) {
                File file = new File(folderPath);
                if (file != null && file.exists()){
                    if (file.isFile()) {
                        size = file.length();
                    } else {
                        File filelist[] = file.listFiles();
                        if (filelist == null || filelist.length == 0)
                            return size;

                        int len = filelist.length;
                        int j = 0;
                        while (j < len) {
                            if (filelist[j].isDirectory())
                                size += getDirSize(filelist[j].getAbsolutePath());
                            else
                                size += filelist[j].length();
                            j++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * A null list does nothing; each entry, file or directory, goes through deleteRecursive.
     */
    public static void deleteFiles(List<File> fileList) {
        if (fileList != null) {
            int size = fileList.size();
            for( int i = 0; i < size; i++) {
                File file = fileList.get(i);
                deleteRecursive(file.getAbsolutePath());
            }
        }
    }

    /**
     * An exception on one path is logged and that path adds nothing; a null list gives 0.
     */
    public static long getTotalSize(List<String> fileList) {
        long size = 0;
        if (fileList != null) {
            int len = fileList.size();
            for( int i = 0; i < len; i++ ){
                try {
                    String path = fileList.get(i);
                    size += getDirSize(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * The result holds the empty directories found under the three roots; an exception stops the
     * scan but the list collected so far is returned.
     */
    public static List<File> getStorageDirs() {
        List<File> dirs = new ArrayList<File>();

        try {
            //Sdcard storage
            File sdcardDir = Environment.getExternalStorageDirectory();
            collectEmptyDirs(sdcardDir, dirs);

            //data
            File dataDir = Environment.getDataDirectory();
            collectEmptyDirs(dataDir, dirs);

            //externalSdcard
            File secondaryDir = StorageUtils.getSecondaryStorageDir();
            if (secondaryDir != null) {
                collectEmptyDirs(secondaryDir, dirs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirs;
    }

    /**
     * Runs rm -rf on the absolute path through RootChecker.execCommand with /system/bin as the
     * second argument; only if that call throws does it fall back to deleteRecursive.
     */
    public static void forceDelete(File dir) {
        String cmd = null;
        try {
            if(dir.isDirectory()) {
                cmd = dir.getAbsolutePath();
            } else {
                cmd = dir.getAbsolutePath();
            }
            RootChecker.execCommand(new String[]{"/system/bin/rm", "-rf", cmd},"/system/bin");
        } catch (Exception e) {
            deleteRecursive(dir.getAbsolutePath());
            e.printStackTrace();
        }
    }

    // Recursively traverse directory to collect all empty directories
    public static void collectEmptyDirs(File dir, List<File> dirs) {
        // Null or a plain file ends the recursion.
        if(dir==null || dir.isFile()) return;

        //Skip the download directory
        if((CachePaths.externalRoot + "/VQS/DOWN/").equalsIgnoreCase(dir.getAbsolutePath())){
            return;
        }
        // Any path containing the Android data or obb path from CachePaths is skipped together
        // with its whole subtree.
        if(dir.getAbsolutePath().contains(CachePaths.androidDataPath) || dir.getAbsolutePath().contains(CachePaths.androidObbPath))
            return;

        try {
            File[] files = dir.listFiles();
            if(files != null){
                int len = files.length;
                // Only directories with zero entries are added; a directory holding only empty
                // subdirectories is not added itself, though those children are. Example: a/b with
                // b empty adds b only.
                if( len == 0 ) {
                    dirs.add(dir);
                }
                for( int i=0; i<len; i++) {
                    try{
                        if(files[i].isDirectory())
                            collectEmptyDirs(files[i], dirs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Splits the entry name on "/", re-decodes each segment by taking its ISO-8859-1 bytes and
     * reading them as GB2312, and builds the path under desPath. For a nested name the parent
     * directories are created and the returned File is the last segment inside them; the file
     * itself is not created. Example: desPath /x with entry a/b.txt creates /x/a and returns
     * /x/a/b.txt.
     */
    public static File createEntryFile(final String desPath, final String entryName) {
        File retFile = null;
        String[] dirNames = entryName.split("/");
        File theDirFile = new File(desPath);
        if (dirNames != null && dirNames.length > 1) {
            for (int i = 0; i < dirNames.length-1; i++) {
                String subName = dirNames[i];
                try {
                    subName = new String(subName.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                theDirFile = new File(theDirFile, subName);
            }
            retFile = theDirFile;
            Log.d("upZipFile", "1ret = " + retFile);
            // Checked before mkdirs, so an entry whose directory segments climb out through .. is
            // rejected before any directory outside desPath is created.
            checkInsideDir(new File(desPath), retFile);
            if (!retFile.exists())
                retFile.mkdirs();

            String subName = dirNames[dirNames.length-1];
            try {
                subName = new String(subName.getBytes("8859_1"), "GB2312");
                Log.d("upZipFile", "substr = " + subName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            retFile = new File(theDirFile, subName);
            Log.d("upZipFile", "2ret = " + retFile);
            // The final name gets its own check, since the last segment can also point outside the
            // destination.
            checkInsideDir(new File(desPath), retFile);
        } else {
            retFile = theDirFile;
        }

        return retFile;
    }

    /**
     * Compares canonical paths so that .. segments and symbolic links are resolved first; the
     * target passes if it equals the base or starts with the base plus a separator. The separator
     * in the prefix keeps /data/out from accepting /data/outside. Any failure, including an
     * IOException during canonicalisation, surfaces as IllegalArgumentException.
     */
    private static void checkInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                throw new IllegalArgumentException("Entry is outside of the target dir: " + target);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * get file extension name
     * @param fileName filename
     * @return file extension name
     */
    public static String getExtension(String fileName) {
        // Returns the text from the last dot, dot included, e.g. ".txt" for "a.txt". A name with
        // no dot, whose last dot is at index 0 such as ".profile", or ending in a dot returns a
        // single space.
        int extenseIndex = fileName.lastIndexOf(".");

        int length = fileName.length();
        if (extenseIndex > 0) {
            if ((extenseIndex + 1) == length) {
                return " ";
            }
            String extension = fileName.substring(extenseIndex, fileName.length());
            return extension;
        }

        return " ";
    }

    /***
     * Get file suffix
     *
     * @param fileName
     *            File name
     * @return The file's suffix
     */
    public static String getSuffix(String fileName) {
        // Like getExtension but without the dot: for "a.txt" the last dot at index 1 shifts to 2
        // and "txt" is returned. With no dot, -1 becomes 0 and fails the check, giving a single
        // space; a trailing dot also gives a space, while ".profile" gives "profile".
        int extenseIndex = fileName.lastIndexOf(".");
        extenseIndex = extenseIndex + 1;

        int length = fileName.length();
        if (extenseIndex > 0) {
            if (extenseIndex == length) {
                return " ";
            }
            String extension = fileName.substring(extenseIndex, fileName.length());
            return extension;
        }

        return " ";
    }

    /**
     * data_suffix is appended straight to each storage root, so it needs its own leading
     * separator. Only existing, non-empty directories are returned, the secondary root is checked
     * only when StorageUtils returns one, and exceptions are swallowed, returning the list built
     * so far.
     */
    public static List<File> findDirsNamed(String data_suffix) {
        List<File> results = null;
        try {
            results = new ArrayList<File>();

            File dataDir1 = new File(CachePaths.externalRoot + data_suffix);
            if (dataDir1.exists() && dataDir1.isDirectory() && dataDir1.listFiles() != null && dataDir1.listFiles().length > 0) {
                results.add(dataDir1);
            }

            if (StorageUtils.getSecondaryStorageDir() != null) {
                File dataDir2 = new File(StorageUtils.getSecondaryStorageDir() + data_suffix);
                if (dataDir2.exists() && dataDir2.isDirectory() && dataDir2.listFiles() != null && dataDir2.listFiles().length > 0) {
                    results.add(dataDir2);
                }
            }

        } catch (Exception e) {
        }

        return results;
    }

    /**
     * Adds to apkFiles every file whose name does not end in vqs, recursing into subdirectories; a
     * plain file passed directly is tested the same way. Null arguments and all exceptions are
     * ignored.
     */
    public static void collectVqsFiles(List<File> apkFiles, File file) {
        if(file == null || apkFiles == null) return;

        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null && files.length > 0){
                    int len = files.length;
                    for (int i=0; i<len; i++) {
                        try {
                            if(files[i].isDirectory()) {
                                collectVqsFiles(apkFiles, files[i]);
                            } else if (isNotVqsFile(files[i].getName())){
                                apkFiles.add(files[i]);
                            }
                        } catch (Exception e) {}
                    }
                }
            } else if (isNotVqsFile(file.getName())) {
                apkFiles.add(file);
            }
        }catch (Throwable t){}
    }

    /**
     * True for an empty name or one not ending in the letters vqs; no dot is required, so a name
     * like "xvqs" also returns false.
     */
    public static boolean isNotVqsFile(String f) {
        if(ValidationUtils.isEmptyValue(f))
            return true;

        if(!f.endsWith("vqs")) {
            return true;
        }
        return false;
    }

    /**
     * Same suffix test for apk, but an empty name returns false.
     */
    public static boolean isApkFile(String f) {
        if(ValidationUtils.isEmptyValue(f))
            return false;

        if(f.endsWith("apk")) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param results
     * @param path
     * @param strPat 忽略大小写
     * @param handler
     * @param filterPath
     */
    public static void searchFiles(List<String> results, String path, String strPat, Handler handler,
                                   List<String> filterPath) {

        // filterPath must be non-null and is matched by exact path string, so an excluded path is
        // skipped with its whole subtree. The file name is lowercased before matching, so strPat
        // written in lower case matches regardless of case.
        if(ValidationUtils.isEmptyValue(path) || filterPath.contains(path)) return;

        File file = new File(path);
        if(file==null || !file.exists()) return;

        String name = file.getName();
        name = name.toLowerCase();
        // strPat is compiled once per visited entry, and find accepts a match anywhere in the
        // name.
        Matcher matcher = Pattern.compile(strPat).matcher(name);

        // Every visited entry is sent with code -1 and its absolute path before it is tested.
        if(handler!=null) HandlerUtils.sendMessage(handler, -1, file.getAbsolutePath());

        // A matching entry is added and sent with code -2 and its length; a matching directory is
        // not descended into, so nothing beneath it is searched.
        if (matcher.find()) {
            results.add(file.getAbsolutePath());
            if(handler!=null) HandlerUtils.sendMessage(handler, -2, file.length());
        } else if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                if(files != null && files.length > 0) {
                    for( File f : files ) {
                        searchFiles(results, f.getAbsolutePath(), strPat, handler, filterPath);
                    }
                }
            }catch (Throwable t){}
        }
    }

    /**
     * Adds every regular file under path, depth first, and for each one the handler receives code
     * -1 with the path and code -2 with the length. Unreadable directories and exceptions while
     * listing are ignored.
     */
    public static void collectFiles(List<String> results, String path, Handler handler) {

        if(ValidationUtils.isEmptyValue(path)) return;

        File file = new File(path);
        if(file==null || !file.exists()) return;

        if (file.isFile()) {
            results.add(file.getAbsolutePath());
            if(handler!=null){
                HandlerUtils.sendMessage(handler, -1, file.getAbsolutePath());
                HandlerUtils.sendMessage(handler, -2, file.length());
            }
        } else if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                if(files != null && files.length > 0) {
                    for( File f : files ) {
                        collectFiles(results, f.getAbsolutePath(), handler);
                    }
                }
            }catch (Throwable t){}
        }
    }

    /**
     * Only direct children of path whose name contains sub are deleted; nothing recurses, and
     * File.delete leaves non-empty directories in place. A missing or unreadable path lists as
     * null and does nothing.
     */
    public static void deleteMatching(String path, String sub) {
        if(ValidationUtils.isEmptyValue(sub)) return;

        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null){
            for( File f : files){
                if(f.getName().contains(sub)){
                    f.delete();
                }
            }
        }
    }

    public static void deleteFile(String file){
        new File(file).delete();
    }

    /**
     * Creates any missing parent directories of file so it can then be written.
     */
    public static void ensureParentDir(File file) {
        if(file==null) return;

        if (false == file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * Each character in the class is replaced with an underscore, and outer whitespace is trimmed
     * afterwards.
     */
    public static String sanitizeName(String name) {
        Pattern pattern = Pattern
                .compile("[\\[\\]【】{}『』:;……（）“\\\"；!@#\\$%\\^\\&\\*\\(\\)\\?\\？\\=\\-]");
        Matcher matcher = pattern.matcher(name);
        return matcher.replaceAll("_").trim();
    }

    /**
     * Characters in the class are removed rather than replaced, then the result is trimmed.
     */
    public static String stripSymbols(String name) throws PatternSyntaxException {
        Pattern pattern = Pattern
                .compile("[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        Matcher m = pattern.matcher(name);
        return m.replaceAll("").trim();
    }
}

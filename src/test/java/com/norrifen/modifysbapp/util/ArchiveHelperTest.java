package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArchiveHelperTest {

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** The entries start with the package, so unzipping into the save path (restore) puts them back. */
    @Test
    public void backupZipsTheSaveFolderUnderItsPackage() throws Exception {
        PrefsUtils.init(RuntimeEnvironment.getApplication());
        PrefsUtils.putString2("Archivepath", "/Android/data");
        File root = Environment.getExternalStorageDirectory();
        File saves = new File(root, "Android/data/com.game.x");
        File save = new File(saves, "slot1/save.dat");
        write(save, "level 7");

        assertTrue(ArchiveHelper.backup("com.game.x", "42"));
        File zip = new File(root, "VQS/gamecache/42/Mine.zip");
        assertTrue(zip.isFile());

        try (ZipFile archive = new ZipFile(zip)) {
            ZipEntry entry = archive.getEntry("com.game.x/slot1/save.dat");
            byte[] data = new byte[7];
            new DataInputStream(archive.getInputStream(entry)).readFully(data);
            assertEquals("level 7", new String(data, "UTF-8"));
        }
    }

    @Test
    public void noSaveFolderWritesNoBackup() {
        PrefsUtils.init(RuntimeEnvironment.getApplication());
        assertFalse(ArchiveHelper.backup("com.game.none", "43"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VQS/gamecache/43/Mine.zip").exists());
    }
}

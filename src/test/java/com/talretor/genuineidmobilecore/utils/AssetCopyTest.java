/*
 * Checks how the talretor asset folders are copied into the app's files dir. Setting up
 * MRZCaptureActivity must overwrite an existing testdata/data.txt, and must not copy the other and
 * fonts folders. GenuineIDHelper.configureResources must keep a file that already exists and copy
 * one that is missing. When every asset read fails, it must leave the folder in place but remove
 * the half-written file.
 */
package com.talretor.genuineidmobilecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import zalvofen.genuineidmrz.Controller.MRZCaptureActivity;

/** The talretor asset folders copied into the files dir: by the capture screen, and by the helper. */
@RunWith(RobolectricTestRunner.class)
public class AssetCopyTest {

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        // The folder is created first, so the file can be written before any copy has made it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void captureScreenOverwritesAndHelperKeepsExistingFiles() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // get() only constructs the activity without running its lifecycle, which gives a files
        // dir before anything is copied.
        Activity activity = Robolectric.buildActivity(MRZCaptureActivity.class).get();
        File copy = new File(activity.getFilesDir(), "testdata/data.txt");
        write(copy, "old");

        // setup() runs a second instance through create, start and resume, and that is where the
        // capture screen copies the assets.
        Robolectric.buildActivity(MRZCaptureActivity.class).setup();
        assertEquals("talretor test data\n", read(copy));
        assertFalse(new File(activity.getFilesDir(), "other").exists());
        assertFalse(new File(activity.getFilesDir(), "fonts").exists());

        write(copy, "old");
        // The helper leaves the existing file alone, so the content stays "old".
        GenuineIDHelper.configureResources(activity);
        assertEquals("old", read(copy));

        // Once the file is deleted, the helper copies it again.
        copy.delete();
        GenuineIDHelper.configureResources(activity);
        assertEquals("talretor test data\n", read(copy));
    }

    @Test
    @Config(shadows = ShadowFailingAssetRead.class)
    public void helperRemovesACopyThatFailedMidway() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(MRZCaptureActivity.class).get();

        // With ShadowFailingAssetRead every read throws, so the copy fails after the folder and
        // file were created.
        GenuineIDHelper.configureResources(activity);
        assertTrue(new File(activity.getFilesDir(), "testdata").isDirectory());
        assertFalse(new File(activity.getFilesDir(), "testdata/data.txt").exists());
    }
}

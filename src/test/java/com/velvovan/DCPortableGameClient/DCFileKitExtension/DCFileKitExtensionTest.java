/*
 * Robolectric tests for saving a raw image into the public Pictures album and for the download
 * data path. Before each test, recorded native calls are cleared, external storage is set to
 * mounted and the game activity is launched. The save tests follow the permission flow: the call
 * first requests WRITE_EXTERNAL_STORAGE, and the activity's permission result either writes one
 * PNG or reports a failure text. Outcomes are read from the native callbacks NativeCalls recorded
 * and from the files on disk.
 */
package com.velvovan.DCPortableGameClient.DCFileKitExtension;

import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.velvovan.DCPortableGameClient.DCFileUtils.DCFileUtils;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.NativeCalls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DCFileKitExtensionTest {

    /**
     * The same one-element array serves as the expected request, the grant and the result's
     * permission list.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DCPortableGameClient activity;

    @Before
    public void setUp() {
        // Clearing first means later assertions see only this test's native calls.
        NativeCalls.clear();
        // The default state. unmountedStorageFailsTheSave overrides it after launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = launch().get();
    }

    @Test
    public void savesThePhotoToTheAppAlbumOnceWritingIsGranted() {
        // A 2×2 image needs 16 bytes here, i.e. 4 bytes per pixel. Without the permission, the
        // call only asks for it under FILEKIT_EXT_PERMISSION_REQUEST_CODE.
        DCFileKitExtension.saveImageToPhotoAlbum(2, 2, new byte[16]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(DCFileKitExtension.FILEKIT_EXT_PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));

        // The shadow application grants the permission as well as receiving a GRANTED result, so a
        // check made during the save matches the result.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(request.requestCode, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});

        // Exactly one native call is recorded: the success callback, and no failure.
        assertEquals(Collections.singletonList("nativeOnFileKitImageSaved"), NativeCalls.names());
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DC Portable Game Client");
        File[] photos = album.listFiles();
        // One file in the album, with a .png name, that decodes back to the 2×2 size given.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(2, saved.getWidth());
        assertEquals(2, saved.getHeight());
    }

    @Test
    public void deniedPermissionFailsTheSave() {
        DCFileKitExtension.saveImageToPhotoAlbum(2, 2, new byte[16]);
        // No grant step here. The DENIED result alone must fail the save, and the message names
        // the permission.
        activity.onRequestPermissionsResult(DCFileKitExtension.FILEKIT_EXT_PERMISSION_REQUEST_CODE, WRITE, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(Collections.singletonList("Permission Denied android.permission.WRITE_EXTERNAL_STORAGE"), NativeCalls.last("nativeOnFileKitImageSaveFailed"));
    }

    @Test
    public void unmountedStorageFailsTheSave() {
        // With the permission already granted, the save skips the request and goes straight to the
        // storage check. MEDIA_REMOVED then gives "Device Not Found(SD Card)".
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DCFileKitExtension.saveImageToPhotoAlbum(2, 2, new byte[16]);

        assertEquals(Collections.singletonList("Device Not Found(SD Card)"), NativeCalls.last("nativeOnFileKitImageSaveFailed"));
    }

    @Test
    public void downloadPathIsTheExternalFilesFolderAndFilesAreFoundThere() throws Exception {
        // The path must be the app's external files folder, and that folder must exist.
        String path = DCFileUtils.DownloadDataPathFromRelativePath();
        assertEquals(activity.getExternalFilesDir(null).getPath(), path);
        assertTrue(new File(path).isDirectory());

        File data = new File(path, "level1.dat");
        // An empty file is enough for the existence check. A sibling that was never written must
        // report false.
        new FileOutputStream(data).close();
        assertTrue(DCFileUtils.checkIfFileExistsInDevice(data.getPath()));
        assertFalse(DCFileUtils.checkIfFileExistsInDevice(new File(path, "level2.dat").getPath()));
    }
}

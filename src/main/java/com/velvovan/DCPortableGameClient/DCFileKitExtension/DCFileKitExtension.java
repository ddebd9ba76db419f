/*
 * Saves raw ARGB pixel data from native code as a PNG in a public Pictures subfolder and reports
 * the outcome through the two native callbacks. setActivityRef must run first: it stores the
 * context and picks a folder named after the app label. saveImageToPhotoAlbum builds the bitmap
 * and parks it in cachedBitmap, which carries it across the asynchronous storage permission
 * request. The host activity must forward permission results to onRequestPermissionsResult, which
 * either fails or continues to the save step. The save step picks an unused file name, writes the
 * PNG and asks the media scanner to index it.
 */
package com.velvovan.DCPortableGameClient.DCFileKitExtension;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class DCFileKitExtension {
    protected static WeakReference<Context> ctx = null;
    protected static Bitmap cachedBitmap = null;
    /**
     * Default folder "Image" under public Pictures, used until setActivityRef finds a non-empty
     * app label.
     */
    protected static File mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"Image");
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other code are ignored there.
     */
    public static final int FILEKIT_EXT_PERMISSION_REQUEST_CODE = 20160804;

    public static void setActivityRef(Context activityRef) {
        ctx = new WeakReference<>(activityRef);
        // Reads the label through its resource id; an empty label keeps the previous folder.
        String appLabel = activityRef.getString(activityRef.getApplicationInfo().labelRes);
        if (appLabel.length() > 0) {
            mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appLabel);
        }
    }

    public static void onRequestPermissionsResult(int nRequestCode, String[] permissions, int[] grantResults) {
        if (nRequestCode == FILEKIT_EXT_PERMISSION_REQUEST_CODE) {
            // A single denied permission fails the whole save, drops the cached bitmap and names
            // that permission; only when every result is granted does the save go on.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    cachedBitmap = null;
                    nativeOnFileKitImageSaveFailed("Permission Denied " + permissions[i]);
                    return;
                }
            }
            _saveImageToPhotoAlbum();
        }
    }

    public static void saveImageToPhotoAlbum(int nWidth, int nHeight, byte[] imageData) {
        // ARGB_8888 takes 4 bytes per pixel, so imageData needs at least nWidth*nHeight*4 bytes
        // (100x50 needs 20000) or copyPixelsFromBuffer throws.
        cachedBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        cachedBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));

        /* Check Permission */
        ArrayList<String> request = new ArrayList<>();
        // When permission is missing the request is asynchronous and the bitmap waits in
        // cachedBitmap; ctx must hold an Activity because of the cast below.
        if (ContextCompat.checkSelfPermission(ctx.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            request.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions((Activity)ctx.get(), request.toArray(new String[0]), FILEKIT_EXT_PERMISSION_REQUEST_CODE);
        } else {
            _saveImageToPhotoAlbum();
        }
    }

    /**
     * Checks run in order (bitmap, mounted storage, folder present or created); the first one that
     * fails reports its reason and nothing is written.
     */
    protected static void _saveImageToPhotoAlbum() {
        if (cachedBitmap == null) {
            nativeOnFileKitImageSaveFailed("ImageData Not Found");
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            nativeOnFileKitImageSaveFailed("Device Not Found(SD Card)");
        } else if ( !mediaDir.exists( ) && !mediaDir.mkdirs( )) {
            nativeOnFileKitImageSaveFailed("Cannot Create Directory");
        } else {
            Date todayDate = new Date();
            // Date.toString gives names like "Mon Aug 04 10:15:30 GMT 2016.png"; a later save
            // within the same second gets a numbered name, so the earlier image is kept.
            String sBaseName = mediaDir.getPath() + File.separator + todayDate.toString();
            String fname = sBaseName + ".png";
            File file = new File (fname);
            // If "X.png" and "X (2).png" already exist, the loop stops at n=3 and writes "X
            // (3).png".
            for (int n = 2; file.exists(); ++n) {
                fname = sBaseName + " (" + n + ").png";
                file = new File (fname);
            }

            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value has no effect; a false return becomes an
                // IOException so it reports "copy failed".
                if (!cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                    throw new IOException("PNG compression failed");
                }

                // Runs only after a successful write so gallery apps can see the new file; the
                // success callback follows.
                MediaScannerConnection.scanFile(ctx.get(), new String[]{fname}, null, null);
                nativeOnFileKitImageSaved();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                nativeOnFileKitImageSaveFailed("File not found");
            } catch (IOException e) {
                e.printStackTrace();
                nativeOnFileKitImageSaveFailed("copy failed");
            } finally {
                // Closing in finally releases the stream on both paths; a close error is only
                // logged because the outcome was already reported.
                try {
                    if (outStream != null) {
                        outStream.close( );
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Implemented in Native Code
    protected static native void nativeOnFileKitImageSaved();
    protected static native void nativeOnFileKitImageSaveFailed(String sReason);
}

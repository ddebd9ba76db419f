package com.velvovan.DCPortableGameClient.DCFileUtils;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Resolves the app's external files directory for downloaded data; init must be called first.
 */
public class DCFileUtils {

    private static WeakReference<Activity> _activityRef = null;

    /**
     * Initialize this class. you can pass null to release the weak reference of the activity.
     * @param activity The activity reference.
     */
    public static void init(Activity activity) {
        // Passing null drops the reference, after which path lookups log an error and return an
        // empty string.
        if (activity == null ) {
            _activityRef = null;
        } else {
            _activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * To get the file path that against to the relative path for all the download file on Android platform.
     * @return the file path that against to the relative path for all the downloaded file.
     */
    public static String DownloadDataPathFromRelativePath() {
        // An empty string is returned whenever the path cannot be resolved, so callers must treat
        // "" as failure.
        String sDownloadDataPath = "";
        if (_activityRef == null) {
            Log.e("DCFileUtils","DCFileUtils is not initialized yet");
        } else {
            File rootPath = _activityRef.get().getExternalFilesDir(null);
            if (rootPath != null) {
                // The directory is created on each call so that callers can write into it straight
                // away.
                rootPath.mkdirs();
                sDownloadDataPath = rootPath.getPath();
            } else {
                Log.e("DCFileUtils","External Path is not available");
            }
        }
        return sDownloadDataPath;
    }

    /**
     * To check if the downloaded file is exists in the device.
     * @param file the file path that against to the relative path for checking.
     * @return return false if the file is not exists or the exception occurs.
     */
    public static boolean checkIfFileExistsInDevice(String file) {
        // Any exception from building or testing the path is swallowed and reported as "not
        // found".
        boolean bIsFileExists = false;
        try {
            File testFile = new File(file);
            bIsFileExists = testFile.exists();
        } catch (Exception e) { }
        return bIsFileExists;
    }
}

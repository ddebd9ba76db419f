/*
 * Turns raw device rotation angles from OrientationEventListener into one of four ActivityInfo
 * screen orientations and passes each to a single listener. Setting a listener enables sensor
 * events and setting null disables them. No events flow until setListener gets a non-null
 * listener.
 */
package com.velvovan.DCPortableGameClient.Orientation;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationManager extends OrientationEventListener {

    private IOrientationChangeListener mListener = null;

    public OrientationManager(Context context) {
        super(context);
    }

    public void setListener(IOrientationChangeListener listener) {
        mListener = listener;

        if (mListener != null) {
            enable();
        } else {
            disable();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN (-1) arrives when the device lies flat; such events are dropped.
        if (orientation != ORIENTATION_UNKNOWN) {
            // map the device angle to the nearest screen orientation
            if (mListener != null) {
                // 270 maps to LANDSCAPE, 180 to REVERSE_PORTRAIT, 90 to REVERSE_LANDSCAPE, and 10
                // or 350 to PORTRAIT. Boundaries: 315 gives PORTRAIT and 225 gives
                // REVERSE_PORTRAIT. The listener is called on every event, even when the result is
                // unchanged.
                if (orientation > 225 && orientation < 315) {
                    mListener.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation > 135 && orientation <= 225) {
                    mListener.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (orientation > 45 && orientation <= 135) {
                    mListener.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (orientation >= 315 || orientation <= 45) {
                    mListener.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }
}

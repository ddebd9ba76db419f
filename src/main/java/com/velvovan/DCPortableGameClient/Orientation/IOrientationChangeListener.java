/*
 * Callback that receives a screen orientation as an ActivityInfo constant.
 */
package com.velvovan.DCPortableGameClient.Orientation;

public interface IOrientationChangeListener {
    public void onOrientationChanged(int orientation);
}

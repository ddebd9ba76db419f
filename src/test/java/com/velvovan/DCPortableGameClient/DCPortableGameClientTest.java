/*
 * Robolectric tests for the main game activity. They cover its view nesting, how lifecycle calls
 * reach the optional modules (checked through log lines), the static alert-dialog entry point,
 * accelerometer-driven landscape orientation under the auto-rotate setting, and immersive mode
 * when the GL view gains focus. Native calls are recorded by NativeCalls and cleared before each
 * test. idle() runs the main looper after any step whose work is posted there, such as the alert
 * handler or the settings observer. Sensor readings are injected through the shadow SensorManager
 * with the tilt helper.
 */
package com.velvovan.DCPortableGameClient;

import static com.velvovan.DCPortableGameClient.GameClient.idle;
import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static com.velvovan.DCPortableGameClient.GameClient.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DCPortableGameClientTest {

    @Before
    public void setUp() {
        // Recorded native calls persist between tests unless cleared here.
        NativeCalls.clear();
    }

    @Test
    public void startWrapsTheEngineFrameAndPassesTheLifecycleToThePresentModules() {
        ActivityController<DCPortableGameClient> controller = launch();
        DCPortableGameClient activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Content holds mRelativeLayout, and the GL view's parent is the layout's first child, so
        // the GL view sits one container deeper.
        assertSame(activity.mRelativeLayout, content.getChildAt(0));
        assertSame(activity.getGLSurfaceView().getParent(), activity.mRelativeLayout.getChildAt(0));

        // Runs the full lifecycle, including a restart, before reading the log. "Camera Module is
        // Off (ClassNotFound)" shows that an absent module is logged, not thrown.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        List<String> log = log("DCPortableGameClient");
        for (String line : Arrays.asList("FileKit Extension Module is Ready", "GooglePlay is Ready", "Facebook is Ready",
                "Galnofen is Ready", "Camera Module is Off (ClassNotFound)", "Google Play Module is Started",
                "Galnofen Module is Resumed", "Galnofen Module is Paused", "Google Play Module is Stopped",
                "Galnofen Module is Restarted", "Galnofen Module is destroyed")) {
            // Passing the line as the message makes a failure name the missing line.
            assertTrue(line, log.contains(line));
        }
    }

    @Test
    public void alertDialogShowsTheGivenButtonsAndReportsThePressedOne() {
        launch();
        // The dialog is posted to the main-looper handler, hence idle(). The empty neutral label
        // must leave that button hidden.
        DCPortableGameClient.showDCAlertDialog(7, "Save", "Keep progress?", "Yes", "No", "");
        idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Save", shadowOf(dialog).getTitle().toString());
        assertEquals("Keep progress?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // AlertDialog still has a neutral button view, but it is GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Negative maps to index 1, reported with alert id 7.
        assertEquals(Arrays.asList(7, 1), NativeCalls.last("nativeOnAlertDialogButtonClicked"));
    }

    @Test
    public void alertDialogBeforeAnyActivityOnlyLogs() {
        // Nulling the static handler recreates the state before any activity exists. The call must
        // log "DCAlertDialogHandler is not ready" and show nothing.
        ReflectionHelpers.setStaticField(DCPortableGameClient.class, "mDCAlertDialogHandler", null);
        DCPortableGameClient.showDCAlertDialog(1, "T", "M", "OK", "", "");
        idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(log("DCPortableGameClient").contains("DCAlertDialogHandler is not ready"));
    }

    @Test
    public void orientationFollowsTheSensorAndTheAutoRotateSetting() {
        // The accelerometer and auto-rotate are set before launch so the activity finds them when
        // it is created.
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        DCPortableGameClient activity = launch().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // A reading of -9.8 on x is 90 degrees, +9.8 on x is 270, +9.8 on y is 0 (portrait).
        tilt(sensors, accelerometer, -9.8f, 0f);
        // Per the angles above, 90 degrees selects REVERSE_LANDSCAPE and 270 selects LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        tilt(sensors, accelerometer, 9.8f, 0f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        tilt(sensors, accelerometer, -9.8f, 0f);
        // A portrait reading (0 degrees) leaves the last landscape choice, here REVERSE_LANDSCAPE,
        // in place.
        tilt(sensors, accelerometer, 0f, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        // notifyChange, followed by idle(), delivers the setting change to the activity's
        // observer.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        idle();
        // With auto-rotate off, orientation is pinned to LANDSCAPE, and a later tilt changes
        // nothing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        tilt(sensors, accelerometer, -9.8f, 0f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        idle();
        // Turning auto-rotate back on restores SENSOR_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void glViewGainingFocusHidesTheVirtualButtons() {
        DCPortableGameClient activity = launch().get();
        // Another view takes focus first so the GL view's request is a real focus change. The
        // decor flags are then reset to 0, so any flag found later comes from that focus gain.
        View other = new View(activity);
        other.setFocusableInTouchMode(true);
        activity.mRelativeLayout.addView(other);
        other.requestFocus();
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);

        activity.getGLSurfaceView().requestFocus();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The mask checks just these two flags, so other flags may also be set.
        assertEquals(flags, decor.getSystemUiVisibility() & flags);
    }

    /**
     * Sends one accelerometer event with x and y as given and z at 0. The fixed timestamp does not
     * affect the outcome.
     */
    private static void tilt(SensorManager sensors, Sensor accelerometer, float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0f}).setTimestamp(1L).build());
    }
}

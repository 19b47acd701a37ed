/*
 * Drives MainActivity end to end on Robolectric against a StandInChair. The tests cover the
 * permission request, scan and connect, discovery, the options the recline screen shows, the bytes
 * sent for taps and touches, images redrawn from chair notifications, the heat level kept across
 * recreation, and button sizes on a fixed screen. Where a chair is used it is built before the
 * activity, because its constructor registers the scan result and the connection answer that the
 * activity's scan finds. Most tests go through launch, which grants permissions first so onCreate
 * scans at once, then idles the main looper so the posted connection and the runOnUiThread hops
 * run before any assertion.
 */
package com.selrolio.chaircontrol;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import com.selrolio.chaircontrol.ui.MainActivity;
import com.selrolio.chaircontrol.ui.fragment.HeatFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Android 12 pair that MainActivity requests; the equality assert in the first test holds
     * only when the run's SDK level is S or higher.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Flags for all six options, in StandInChair.OPTION_CHARS order.
     */
    private static final boolean[] ALL = {true, true, true, true, true, true};

    /**
     * Kept by launch so that tests can recreate the activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The caller must already have built the chair, since its constructor registers what the
     * activity's scan finds.
     */
    private Activity launch(StandInChair chair) {
        // Granting before setup means onCreate finds no missing permission and starts the scan
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the queued main-looper tasks: the chair's posted connection answer and the
        // activity's runOnUiThread hops after discovery.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Robolectric records the resource a drawable was loaded from, so images are compared by
     * drawable resource id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void touch(View view, int action) {
        // Dispatches a touch at (0, 0) with zero times, which reaches the button's touch handling
        // as a press would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static void assertHeat(Activity activity, int pressed) {
        int[] buttons = {R.id.button_heat_power, R.id.button_heat_low, R.id.button_heat_medium,
                R.id.button_heat_high};
        // Only the pressed button may show button_pressed; passing an id outside the four requires
        // all of them to be normal.
        for (int id : buttons) {
            assertEquals(id == pressed ? R.drawable.button_pressed : R.drawable.button_normal,
                    resId(activity.findViewById(id).getBackground()));
        }
    }

    @Test
    public void asksForPermissionsThenScansAndConnectsToTheChair() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.button_heat_power));
        assertNotNull(activity.findViewById(R.id.stub_motor_recline));
        // Without a grant, onCreate requests permissions instead of scanning, so no connection
        // exists yet.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(chair.gatt());

        // Robolectric's grant does not call onRequestPermissionsResult, so the result is delivered
        // by hand below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        // The recline stub becomes visible only after discovery has reached ReclineFragment.
        assertTrue(shadowOf(chair.gatt()).isConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stub_motor_recline).getVisibility());
    }

    @Test
    public void passesOverADeviceWithAnotherName() {
        // This name differs from the one that connects in the first test, so the scan callback
        // ignores the device: no GATT opens, and the recline stub stays hidden.
        StandInChair chair = new StandInChair("Sofa", ALL);
        Activity activity = launch(chair);
        assertNull(chair.gatt());
        assertEquals(View.GONE, activity.findViewById(R.id.stub_motor_recline).getVisibility());
    }

    @Test
    public void reclineScreenShowsOnlyWhatTheChairHas() {
        // Only recline, head rest and double memory are flagged. The lumbar motor stub is
        // therefore hidden and its missing view shown, home is hidden, and the two-position memory
        // views show instead of the single set/go pair.
        Activity activity = launch(new StandInChair("Recliner", true, false, true, false, false, true));
        int[] shown = {R.id.stub_motor_recline, R.id.missing_motor_lumbar, R.id.stub_motor_headrest,
                R.id.memory, R.id.stub_memory_one, R.id.stub_memory_two};
        int[] hidden = {R.id.stub_motor_lumbar, R.id.stub_home_button, R.id.stub_memory_set,
                R.id.stub_memory_go};
        for (int id : shown) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void heatButtonsHighlightAndSendTheLevel() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        Activity activity = launch(chair);
        // Each pair is a button and the byte it must send: high 3, medium 2, low 1, power 0. Power
        // comes twice to check that a repeat still sends 0 and stays highlighted.
        int[][] taps = {{R.id.button_heat_high, 3}, {R.id.button_heat_medium, 2},
                {R.id.button_heat_low, 1}, {R.id.button_heat_power, 0}, {R.id.button_heat_power, 0}};
        for (int[] tap : taps) {
            activity.findViewById(tap[0]).performClick();
            assertHeat(activity, tap[0]);
            // written() is the last write on the connection, and value() is what HEAT_CHAR then
            // holds; both must be the same one byte.
            assertArrayEquals(new byte[]{(byte) tap[1]}, chair.written());
            assertArrayEquals(new byte[]{(byte) tap[1]}, chair.value("HEAT_CHAR"));
        }
    }

    @Test
    public void heatLevelFromTheChairRedrawsTheButtons() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        Activity activity = launch(chair);
        // Each pair is a notified code and the button it highlights: 0x40 high, 0x43 medium, 0x46
        // low, 0x49 power.
        int[][] codes = {{0x40, R.id.button_heat_high}, {0x43, R.id.button_heat_medium},
                {0x46, R.id.button_heat_low}, {0x49, R.id.button_heat_power}};
        for (int[] code : codes) {
            chair.notify("HEAT_CHAR", code[0]);
            assertHeat(activity, code[1]);
        }
        // Notifications are only drawn on screen and are never echoed back as writes.
        assertNull(chair.written());
    }

    @Test
    public void statusCodesNoCaseKnowsChangeNothing() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        Activity activity = launch(chair);
        chair.notify("HEAT_CHAR", 0x43);
        // 0x41 follows 0x43, and the medium highlight set by 0x43 must survive it.
        chair.notify("HEAT_CHAR", 0x41);
        assertHeat(activity, R.id.button_heat_medium);
        chair.notify("RECLINE_HOME_CHAR", 0x20);
        // After 0x20 and then 0x2A on home, the home image must still be home_button_on, even
        // though 0x2A switches the lumbar images off in chairStatusSwitchesTheReclineImages.
        chair.notify("RECLINE_HOME_CHAR", 0x2A);
        ImageButton home = activity.findViewById(R.id.button_home_power);
        assertEquals(R.drawable.home_button_on, resId(home.getDrawable()));
    }

    @Test
    public void heatLevelIsKeptWhenTheScreenIsCreatedAgain() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        launch(chair).findViewById(R.id.button_heat_medium).performClick();
        // Saved at the first detach, read back, and saved again untouched at the second.
        controller.recreate();
        // Each recreate destroys the activity, which closes its GATT, and the new activity scans
        // the same registered device and reconnects; the idle below lets that connection finish
        // before the power click writes on it.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // A single child shows the fragment was restored and not added a second time by onCreate.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.heat_container)).getChildCount());
        // 2 is the byte that medium sends, as in heatButtonsHighlightAndSendTheLevel.
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("HeatPrefs", Context.MODE_PRIVATE).getInt("HeatLevel", 0));
        // Power turns heat off, even before any tap after the level was read back.
        controller.get().findViewById(R.id.button_heat_power).performClick();
        assertArrayEquals(new byte[]{0}, chair.value("HEAT_CHAR"));
        assertHeat(controller.get(), R.id.button_heat_power);
    }

    @Test
    public void aDetachedHeatScreenGetsNoChairMessages() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        Activity activity = launch(chair);
        HeatFragment heat = (HeatFragment) activity.getFragmentManager()
                .findFragmentById(R.id.heat_container);
        // commitNow detaches the fragment at once, so MainActivity's heat reference is cleared
        // before the notification arrives.
        activity.getFragmentManager().beginTransaction().remove(heat).commitNow();
        // The test passes if no exception is thrown: the heat code is dropped while no
        // HeatFragment is attached.
        chair.notify("HEAT_CHAR", 0x40);
    }

    @Test
    public void motorAndMemoryButtonsSwitchImagesAndSendTheirCodes() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        Activity activity = launch(chair);
        // Columns are button id, image while held, image after release, characteristic, byte sent
        // on down, and byte sent on up. For example, recline close sends 1 on down and 2 on up,
        // home sends 0 then 1, and the second memory go sends 3 then 4.
        Object[][] presses = {
                {R.id.recline_close_button, R.drawable.recline_close_on, R.drawable.recline_close_off, "POWER_RECLINE_CHAR", 1, 2},
                {R.id.lumbar_open_button, R.drawable.lumbar_open_on, R.drawable.lumbar_open_off, "LUMBAR_CHAR", 0, 2},
                {R.id.head_rest_close_button, R.drawable.headrest_close_on, R.drawable.headrest_close_off, "HEAD_REST_CHAR", 1, 2},
                {R.id.button_home_power, R.drawable.home_button_on, R.drawable.home_button_off, "RECLINE_HOME_CHAR", 0, 1},
                {R.id.memory_two_go_button, R.drawable.rcl_on_right, R.drawable.rcl_off_right, "RECLINE_MULTIPLE_MEMORY_CHAR", 3, 4}};
        for (Object[] press : presses) {
            ImageButton button = activity.findViewById((int) press[0]);
            touch(button, MotionEvent.ACTION_DOWN);
            assertEquals(press[1], resId(button.getDrawable()));
            // value() shows the byte reached the named characteristic, not merely that some write
            // happened.
            assertArrayEquals(new byte[]{(byte) (int) press[4]}, chair.value((String) press[3]));
            touch(button, MotionEvent.ACTION_UP);
            assertEquals(press[2], resId(button.getDrawable()));
            assertArrayEquals(new byte[]{(byte) (int) press[5]}, chair.value((String) press[3]));
        }
        // Single memory buttons send on the double-memory characteristic when the chair has it.
        touch(activity.findViewById(R.id.memory_go_button), MotionEvent.ACTION_DOWN);
        assertArrayEquals(new byte[]{1}, chair.value("RECLINE_MULTIPLE_MEMORY_CHAR"));
        // Null means nothing ever reached the single-memory characteristic.
        assertNull(chair.value("RECLINE_SINGLE_MEMORY_CHAR"));
    }

    @Test
    public void memoryGoesToTheSingleMemoryWithoutDoubleMemory() {
        // Only single memory (index 4) is flagged, so the shared memory tag keeps the
        // single-memory characteristic and memory set sends 0 on it.
        StandInChair chair = new StandInChair("Recliner", false, false, false, false, true, false);
        Activity activity = launch(chair);
        touch(activity.findViewById(R.id.memory_set_button), MotionEvent.ACTION_DOWN);
        assertArrayEquals(new byte[]{0}, chair.value("RECLINE_SINGLE_MEMORY_CHAR"));
    }

    @Test
    public void nothingIsSentWithoutConnectionOrCharacteristic() {
        StandInChair chair = new StandInChair("Recliner", false, false, false, false, false, false);
        // No permissions are granted, so this activity never scans: the heat click finds no
        // characteristic and nothing reaches HEAT_CHAR.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button_heat_high).performClick();
        assertNull(chair.value("HEAT_CHAR"));

        activity = launch(chair);
        ((MainActivity) activity).onFragmentMessage("ReclineFragmentRecline", 0);
        assertNull(chair.written());
    }

    @Test
    public void chairStatusSwitchesTheReclineImages() {
        StandInChair chair = new StandInChair("Recliner", ALL);
        Activity activity = launch(chair);
        ImageButton open = activity.findViewById(R.id.lumbar_open_button);
        ImageButton close = activity.findViewById(R.id.lumbar_close_button);
        // 0x20 and then 0x25 must leave both lumbar images on, and 0x2A turns both off.
        chair.notify("LUMBAR_CHAR", 0x20);
        chair.notify("LUMBAR_CHAR", 0x25);
        assertEquals(R.drawable.lumbar_open_on, resId(open.getDrawable()));
        assertEquals(R.drawable.lumbar_close_on, resId(close.getDrawable()));
        chair.notify("LUMBAR_CHAR", 0x2A);
        assertEquals(R.drawable.lumbar_open_off, resId(open.getDrawable()));
        assertEquals(R.drawable.lumbar_close_off, resId(close.getDrawable()));

        // Notifications on the two memory characteristics are told apart by UUID: 0x2F on double
        // memory lights the second go image, and 0x25 on single memory presses memory_go.
        chair.notify("RECLINE_MULTIPLE_MEMORY_CHAR", 0x2F);
        ImageButton twoGo = activity.findViewById(R.id.memory_two_go_button);
        assertEquals(R.drawable.rcl_on_right, resId(twoGo.getDrawable()));
        chair.notify("RECLINE_SINGLE_MEMORY_CHAR", 0x25);
        assertEquals(R.drawable.button_pressed,
                resId(activity.findViewById(R.id.memory_go_button).getBackground()));
    }

    @Test
    public void heatScreenNeedsAListenerHost() {
        // A plain Activity does not implement OnFragmentInteractionListener, so attaching
        // HeatFragment to it must fail with a RuntimeException.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(RuntimeException.class, () -> host.getFragmentManager().beginTransaction()
                .add(new HeatFragment(), "heat").commitNow());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void buttonsAreSizedFromTheScreen() {
        Activity activity = launch(new StandInChair("Recliner", ALL));
        View high = activity.findViewById(R.id.button_heat_high);
        assertEquals(300, high.getMinimumWidth());
        assertEquals(200, high.getMinimumHeight());
        assertEquals(45f, ((TextView) activity.findViewById(R.id.button_recline_text)).getTextSize(), 0f);
        assertEquals(252, activity.findViewById(R.id.recline_open_button).getLayoutParams().width);
        assertEquals(308, activity.findViewById(R.id.button_home_power).getLayoutParams().width);
        assertEquals(196, activity.findViewById(R.id.memory_one_go_button).getLayoutParams().width);
    }
}

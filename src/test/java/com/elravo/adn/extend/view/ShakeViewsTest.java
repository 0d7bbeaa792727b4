/*
 * Drives the views that ViewFactory builds for shake and rotation by sending fake accelerometer
 * and gyroscope samples through Robolectric's shadow SensorManager. Each test first registers both
 * sensors and then attaches a view with show(). It feeds samples through accelerate() or turn()
 * and reads each ShakeParams that the callback pushes into the shakes queue. Accelerometer samples
 * are spaced by advancing the main looper 100 ms after each one. Gyroscope samples carry explicit
 * timestamps from gyroTime, which only grows across views within a test. The queue is never
 * cleared, so counts add up across the views shown in one test.
 */
package com.elravo.adn.extend.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.extend.constant.ExtendConstants.ShakeRotationType;
import com.elravo.adn.extend.view.rotaion.ShakeRotationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

/** Shakes and turns sent through the sensor manager to the views ViewFactory builds. */
@RunWith(RobolectricTestRunner.class)
public class ShakeViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Shadow sensors exist only once addSensors() registers them with the manager, and each test
     * does that before showing any view.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    /**
     * Filled by onShake, so a test can count the shakes that fired and poll their measured values
     * in order.
     */
    private final LinkedBlockingQueue<ShakeParams> shakes = new LinkedBlockingQueue<>();
    /**
     * Gyroscope timestamp in nanoseconds, carried across turn() calls and views so samples stay in
     * order; only the rotation test sets it directly.
     */
    private long gyroTime;

    /**
     * Only onShake records anything; the other callbacks are empty because no test here checks
     * them.
     */
    private final InteractiveCallback callback = new InteractiveCallback() {
        @Override public String getInteractTipText() { return ""; }
        @Override public void onShake(ShakeParams params) { shakes.add(params); }
        @Override public void onSlideUnlock() { }
        @Override public void onMultipleBtnClick(String action, int index) { }
    };

    /**
     * setContentView replaces and detaches any earlier view, and idle(0) runs whatever was posted
     * on attach before samples arrive.
     */
    private void show(View view) {
        activity.setContentView(view);
        idle(0);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One accelerometer sample, then 100 ms pass. */
    private void accelerate(float x, float y, float z) {
        // The event has no timestamp set, so the 100 ms idle that follows is what spaces samples
        // apart on the looper's clock.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        idle(100);
    }

    /** Gyroscope samples 100 ms apart, each turning the phone by degreesPerStep on one axis. */
    private void turn(int axis, float degreesPerStep, int steps) {
        for (int i = 0; i < steps; i++) {
            float[] rates = new float[3];
            // Converts degrees per step into a rate in rad/s over a 0.1 s step; for example, 40°
            // gives 0.698 rad / 0.1 s = 6.98 rad/s, which integrates back to 40° over 100 ms.
            rates[axis] = (float) Math.toRadians(degreesPerStep) / 0.1f;
            // Advanced before sending, so the first sample of a call lands 100 ms after the
            // previous one.
            gyroTime += 100_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(rates).setTimestamp(gyroTime).build());
        }
    }

    private void addSensors() {
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
    }

    @Test
    public void aStrongShakeHeldForTheSetTimeFiresWithTheMaxima() {
        addSensors();
        // 15 m/s² for 1 s, with at most 0.4 s below it
        show(ViewFactory.createShakeView(activity, callback, "15,0,1,0.4", false));
        // Twelve still samples take 1.2 s, longer than the 1 s window, showing that steady gravity
        // alone never fires.
        for (int i = 0; i < 12; i++) {
            accelerate(3, 9.8f, 1); // about 10.4 m/s²: the phone held still
        }
        assertTrue(shakes.isEmpty());
        for (int i = 0; i < 12; i++) {
            // Magnitudes run from √(144+100+25) ≈ 16.4 to √(144+100+49) ≈ 17.1 m/s², all above 15,
            // over 1.2 s with no gap.
            accelerate(i % 2 == 0 ? 12 : -12, 10, 5 + i % 3);
        }
        assertEquals(1, shakes.size());
        ShakeParams shake = shakes.poll();
        // The maxima are 12 on x even though half the samples are −12, 10 on y, and 7 on z from 5
        // + i % 3.
        assertEquals(12f, shake.shackMaxAccX, 0f);
        assertEquals(10f, shake.shackMaxAccY, 0f);
        assertEquals(7f, shake.shackMaxAccZ, 0f);
    }

    @Test
    public void aShakeThatStopsWithinTheWindowDoesNotFire() {
        addSensors();
        show(ViewFactory.createShakeView(activity, callback, "15,0,1,0.4", false));
        // √(144+81+25) ≈ 15.8 m/s², just over the threshold.
        accelerate(12, 9, 5);
        // Six still samples make 0.6 s below the threshold, more than the 0.4 s allowed, so the
        // first strong sample no longer counts.
        for (int i = 0; i < 6; i++) {
            accelerate(3, 9.8f, 1);
        }
        accelerate(12, 9, 5);
        // A full second with no samples, so nothing later can complete the window.
        idle(1000);
        assertTrue(shakes.isEmpty());

        // Without a set time one strong sample is enough.
        show(ViewFactory.createShakeView(activity, callback, "15", false));
        accelerate(12, 9, 5);
        assertEquals(1, shakes.size());
    }

    @Test
    public void aTurnPastTheAngleFiresWithoutAnAccelerationThreshold() {
        addSensors();
        // 10 m/s² is no acceleration threshold: the angle alone decides.
        show(ViewFactory.createShakeView(activity, callback, "10,30", false));
        // Two zero-rate samples give the view a starting timestamp before the 40° step.
        turn(0, 0, 2);
        turn(0, 40, 1);
        idle(0);
        assertEquals(1, shakes.size());

        // The gyroscope's clock after about 13 days of uptime, past what a float holds to the millisecond.
        gyroTime = (1L << 50) - 100_000_000L;
        show(ViewFactory.createShakeView(activity, callback, "0,30", false));
        turn(0, 0, 2);
        turn(0, 40, 1);
        idle(0);
        // The queue was not drained, so a second entry means the second view fired.
        assertEquals(2, shakes.size());
    }

    @Test
    public void fallTurnAndTwistFireOnTheirAxisOncePastTheTurnAngle() throws Exception {
        addSensors();
        for (ShakeRotationType type : new ShakeRotationType[]{ShakeRotationType.SHAKE_ROTATION_FALL,
                ShakeRotationType.SHAKE_ROTATION_TURN, ShakeRotationType.SHAKE_ROTATION_TWIST}) {
            ShakeRotationView.ShakeRotationParams params = new ShakeRotationView.ShakeRotationParams();
            params.shakeType = type;
            params.turnAngle = 35;
            show(ViewFactory.createRotationView(activity, callback, params, false));
            // The test uses each type's ordinal as its gyroscope axis index and expects the turn
            // on that same axis.
            int axis = type.ordinal();
            turn(axis, 5, 6); // 25 degrees past the first sample: not enough
            idle(100);
            // Because the queue must still be empty here for the next type, each earlier view
            // fired only once.
            assertTrue(type.name(), shakes.isEmpty());
            // The first 20° step brings the total to 45° past the first sample, above the 35°
            // angle.
            turn(axis, 20, 3);
            idle(0);
            ShakeParams shake = shakes.poll();
            assertNotNull(type.name(), shake);
            float[] turns = {shake.turnX, shake.turnY, shake.turnZ};
            for (int i = 0; i < 3; i++) {
                if (i == axis) {
                    // Only the driven axis reports a turn, and it is above the configured angle;
                    // the other two stay at exactly zero.
                    assertTrue(type.name() + " " + turns[i], turns[i] > 35);
                } else {
                    assertEquals(0f, turns[i], 0f);
                }
            }
            assertTrue(shake.turnTime >= 0);
        }
    }

    @Test
    public void aShakeOrTurnHiddenRightAfterItFiresReportsWhatItMeasured() {
        addSensors();
        View shake = ViewFactory.createShakeView(activity, callback, "15", false);
        show(shake);
        // No looper idle runs between the sample and hiding the view, so the shake is delivered
        // only after the view is GONE.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{12, 9, 5}).build());
        shake.setVisibility(View.GONE);
        idle(0);
        assertEquals(12f, shakes.poll().shackMaxAccX, 0f);

        ShakeRotationView.ShakeRotationParams params = new ShakeRotationView.ShakeRotationParams();
        params.shakeType = ShakeRotationType.SHAKE_ROTATION_TWIST;
        params.turnAngle = 35;
        View view = ViewFactory.createRotationView(activity, callback, params, false);
        show(view);
        turn(2, 20, 5); // fires on the last sample, 40 degrees past the first
        view.setVisibility(View.GONE);
        idle(0);
        // The tolerance of 1° absorbs float error in integrating the gyroscope rates.
        assertEquals(60f, shakes.poll().turnZ, 1f);
    }
}

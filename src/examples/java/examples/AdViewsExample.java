/*
 * Builds the interactive splash views with ViewFactory in one activity and drives them with
 * simulated input. The shake view gets twelve accelerometer events, one per 100 ms of looper time.
 * The vertical slide-unlock view gets a down, move and up swipe dispatched through the decor view.
 * A default banner is then created and its tag printed. A single InteractiveCallback serves both
 * interactive views, printing onShake's peak accelerations and onSlideUnlock.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.extend.constant.ExtendConstants;
import com.elravo.adn.extend.view.ViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Builds the interactive splash views with ViewFactory, shakes the phone, swipes up, and prints the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsExample {

    @Test
    public void shakeAndSlide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InteractiveCallback callback = new InteractiveCallback() {
            @Override public String getInteractTipText() { return ""; }
            @Override public void onShake(ShakeParams p) {
                System.out.println("onShake: max acceleration x=" + p.shackMaxAccX + " y=" + p.shackMaxAccY + " z=" + p.shackMaxAccZ);
            }
            @Override public void onSlideUnlock() { System.out.println("onSlideUnlock"); }
            @Override public void onMultipleBtnClick(String action, int index) { }
        };

        // The device's accelerometer and gyroscope, then a shake of about 16 m/s² for 1.2 s.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added before the shake view is built, so any sensor lookup the view
        // makes while being built or attached finds them.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // The config string passed here is the one the printout below describes.
        View shake = ViewFactory.createShakeView(activity, callback, "15,0,1,0.4", false);
        activity.setContentView(shake);
        System.out.println("shown: " + shake.getClass().getSimpleName() + " (threshold 15 m/s² held 1 s)");
        // Twelve events alternate x between 12 and -12 with y 10 and z 5, a magnitude of
        // sqrt(144+100+25) ≈ 16.4 m/s². That is above 15 and spread over 12 × 100 ms = 1.2 s of
        // looper time. Events reach listeners at once, and idleFor moves the clock so time-based
        // checks see the time pass.
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? 12f : -12f, 10f, 5f}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // A swipe-up view; the finger moves 150dp up from inside its slide area.
        ExtendBaseCreateParams params = new ExtendBaseCreateParams();
        params.context = activity;
        params.callback = callback;
        params.slideUnlockType = ExtendConstants.ShakeRotationType.SLIDE_UNLOCK_VERTICAL.value;
        View slide = ViewFactory.createSlideUnlockView(params);
        activity.setContentView(slide);
        // Runs layout so the slide view has a width and height to place the touch points.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("shown: " + slide.getClass().getSimpleName() + " (swipe up 50dp)");
        float dp = activity.getResources().getDisplayMetrics().density;
        float x = slide.getWidth() / 2f;
        // The swipe starts 40dp above the bottom, moves to 75dp higher and lifts at 150dp higher.
        // With density 2 and height 1600, that is 1520, 1370 and 1220, with event times 10 ms
        // apart.
        float y = slide.getHeight() - 40 * dp;
        long down = SystemClock.uptimeMillis();
        // Events go through the decor view, so normal dispatch decides which child receives them,
        // as with a real touch.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y - 75 * dp, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, y - 150 * dp, 0));

        // The second argument is null; the printout shows the tag the factory puts on the banner.
        View banner = ViewFactory.createDefaultBanner(activity, null);
        System.out.println("default banner tag: " + banner.getTag());
    }
}

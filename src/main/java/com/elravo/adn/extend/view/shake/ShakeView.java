/*
 * Shows a shake-to-open prompt (a circle, a phone icon that wobbles on a repeating animation, and
 * two text lines) and watches the accelerometer and gyroscope to decide when the user has shaken
 * the device. show() parses a comma-separated config into acceleration, angle, window and
 * action-time thresholds, and those values pick the detection path: acceleration alone,
 * acceleration plus rotation, rotation alone, or a timed window checked later by delayedCheckTask.
 * The sensor callbacks, evaluateTrigger and the delayed task share the triggered, timing, angle
 * and below-threshold fields, which reset() clears on detach or when the view is hidden. A
 * detected shake sets stopped and posts InteractiveCallback.onShake with the peak acceleration
 * components.
 */
package com.elravo.adn.extend.view.shake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.ValueParser;

public class ShakeView extends View implements SensorEventListener, ShakeAd{
    private static final float NANO_TO_SEC = 1.0f / 1000000000.0f; // 纳秒转换为秒的常量

    private InteractiveCallback callback;//回调

    private Bitmap circleBitmap;
    private Rect circleRect;
    private int circleSize;

    private Bitmap phoneBitmap;
    private Rect phoneRect;
    private Rect phoneDrawRect;
    private int[] iconSizes;
    private float rotationAngle;

    private Rect titleRect;
    private float titleHeight;

    private Rect subtitleRect;
    private float subtitleHeight;

    private String titleText;
    private int titleColor;
    private float titleTextSize;

    private String subtitleText;
    private int subtitleColor;
    private float subtitleTextSize;

    private Paint paint;
    private int viewHeight;

    private ValueAnimator shakeAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;
    private final static long ANIM_START_DELAY = 166L;
    private final static long ANIM_DURATION = 666L;

    private SensorManager sensorManager;
    private long lastSensorTime;
    private float acceleration;
    /**
     * Acceleration thresholds at or below this value count as unset; the accelerometer reading
     * includes gravity, so a still device already reads about 9.8 in magnitude.
     */
    private final float minThreshold = 10.0f;
    /**
     * Replaces the acceleration threshold when the angle threshold is 0 or a window is configured
     * and the given threshold is not above minThreshold.
     */
    private final float defaultThreshold = 13.0f;
    private float accelThreshold;
    private float angleThreshold;
    private long lastGyroTimestamp;
    /**
     * Window length in milliseconds, converted from seconds in show(); above 0 it selects the
     * timed checks.
     */
    private long stillDurationMs;
    /**
     * Limit in milliseconds for time spent below the acceleration threshold inside a window;
     * show() sets 400 when a window is configured without it.
     */
    private long actionDurationMs;
    private long belowThresholdTime;
    private long maxBelowTime;

    public float maxAccX, maxAccY, maxAccZ;//埋点
    public final float[] defaultParams = new float[]{minThreshold, 0, 0, 0};//默认参数，表示摇一摇开启的加速度阈值，角度阈值，持续时间阈值，操作时间阈值
    /**
     * Set once a strong sample has been handled, so evaluateTrigger runs at most once until this
     * is cleared.
     */
    private boolean triggered = false;
    /**
     * While true every sensor event is ignored.
     */
    private boolean stopped = false;
    /**
     * True while a window is open and delayedCheckTask is pending.
     */
    private boolean timing = false;
    private float[] referenceAngles = null;//基准角度
    private float[] windowAngles = null;//某个时间段内基准角度（对于开启了时间判断或者时间判断+开启了角度判断，初始为空）
    private float[] currentAngles = new float[3];//当前的角度
    private float[] integratedAngles = new float[3];//从设备传过来的角速度积分算出来的角度

    public ShakeView(Context context) {
        super(context);
        initialize(context);
    }

    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);//获取系统服务
        // Sensors are registered here and again on each attach; detach and release unregister
        // them.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);

        phoneBitmap = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(getContext(), "noah_shape_shake_phone"));
        circleBitmap = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(getContext(), "noah_splash_shake_circle"));
        circleSize = DisplayUtil.dip2px(context, 110);
        viewHeight = DisplayUtil.dip2px(context, 180);
        iconSizes = new int[]{DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 44)};
        titleTextSize = DisplayUtil.dip2px(context, 16);
        subtitleTextSize = DisplayUtil.dip2px(context, 16);
        titleHeight = DisplayUtil.dip2px(context, 22);
        subtitleHeight = DisplayUtil.dip2px(context, 17);

        paint = new Paint();
        phoneRect = new Rect();
        phoneDrawRect = new Rect();
        circleRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        titleText = "摇摇手机 开启惊喜";
        subtitleText = "互动跳转详情页面或第三方应用";
        titleColor = Color.parseColor("#ffffff");
        subtitleColor = Color.parseColor("#b2ffffff");

        // Keyframe rotations in degrees for the phone icon: 0, +20, -30, +20, -10 and back to 0
        // across the 666 ms duration.
        shakeAnimator = ValueAnimator.ofFloat(0, 20, -30, 20, -10, 0);
        shakeAnimator.setDuration(ANIM_DURATION);//动画总时长
        shakeAnimator.setStartDelay(ANIM_START_DELAY);//延迟对应帧数为10帧时长，总时长为40帧 60fps 刷新一下
        // Repeat count 4 gives five passes; the start delay applies only before the first.
        shakeAnimator.setRepeatCount(4);
        shakeAnimator.setRepeatMode(ValueAnimator.RESTART);
        animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the rotation in degrees that onDraw applies around the
                // icon centre; postInvalidate schedules a redraw for each frame.
                rotationAngle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        };
        shakeAnimator.addUpdateListener(animatorUpdateListener);

        setBackground(ResUtil.getDrawable(context, "noah_hc_splash_shake_layout_bg"));//设置背景图
    }

    /**
     * Reads up to four comma-separated numbers in order: acceleration threshold, angle threshold
     * in degrees, window length in seconds and action time in seconds. Each value is written
     * straight into the shared defaultParams array, so a value set by one call stays for later
     * calls that omit it; negative values are skipped and fields beyond the fourth are ignored.
     * Example: from {10,0,0,0}, "15,-1,2" gives {15,0,2,0}.
     */
    public float[] parseParams(String config) {
        float[] defaultParams = this.defaultParams;
        if (StringUtil.isNotEmpty(config)) {
            String[] strings = config.split(",");
            int length = Math.min(strings.length, defaultParams.length);
            for (int i = 0; i < length; i++) {
                float value = ValueParser.parseFloat(strings[i], 0f);
                if (value >= 0) {
                    defaultParams[i] = value;//按照获取到的参数进行设置
                }
            }
        }
        return defaultParams;
    }

    @Override
    public void show(InteractiveCallback callback, String param, boolean isCompensation) {
        ShakeUtils.log("ad show");
        ShakeUtils.log("原始参数:" + param);
        this.callback = callback;
        float[] params = parseParams(param);
        // parseParams returns the four-element defaultParams array, so this branch always copies;
        // seconds become milliseconds, e.g. 2.5 becomes 2500.
        if (params.length == 4) {
            accelThreshold = params[0];
            angleThreshold = params[1];
            stillDurationMs = (long) (params[2] * 1000);
            actionDurationMs = (long) (params[3] * 1000);
        }
        if (angleThreshold < 0) {
            angleThreshold = 0;
        }
        // Example: "0,30,0,0" keeps accelThreshold 0 and runs the rotation-only check in
        // onSensorChanged, while "0,0,0,0" raises it to 13 and runs acceleration only.
        if (angleThreshold == 0f || stillDurationMs > 0) {//对于加速度或者加速度+时间判断
            if (accelThreshold <= minThreshold) {
                accelThreshold = defaultThreshold;
            }
        }
        // A window with no action time gets 400 ms, so delayedCheckTask compares against 400
        // rather than taking its zero branch.
        if (stillDurationMs > 0 && actionDurationMs <= 0) {//对于加速度+时间判断
            actionDurationMs = 400;
        }
        // 如果有运营自定义文案就优先用运营的
        if (this.callback != null && StringUtil.isNotEmpty(this.callback.getInteractTipText())) {
            titleText = this.callback.getInteractTipText();
        }
        ShakeUtils.log("加速度:" + accelThreshold);
        ShakeUtils.log("转动角度:" + angleThreshold);
        ShakeUtils.log("持续停止时间:" + stillDurationMs);
        ShakeUtils.log("持续停止时间(检测动作是否持续):" + actionDurationMs);
        // onMeasure applies viewHeight as the measured height, so this choice sets the view's
        // height.
        if (isCompensation) {
            viewHeight = DisplayUtil.dip2px(getContext(), 218);
        } else {
            viewHeight = DisplayUtil.dip2px(getContext(), 184);
        }
        setMeasuredDimension(getMeasuredWidth(), viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bitmaps are null after release(), so drawing skips them.
        if (circleBitmap != null) {
            canvas.drawBitmap(circleBitmap, null, circleRect, paint);
        }

        if (phoneBitmap != null) {
            canvas.save();
            // Moving the origin to the icon centre makes the rotation pivot there, which is why
            // phoneDrawRect is centred on the origin; save/restore keeps the transform off the
            // text.
            canvas.translate(phoneRect.centerX(), phoneRect.centerY());
            canvas.rotate(rotationAngle);
            canvas.drawBitmap(phoneBitmap, null, phoneDrawRect, paint);
            canvas.restore();
        }

        paint.setTextAlign(Paint.Align.CENTER);
        drawText(canvas, paint, titleText, titleRect, titleTextSize, titleColor, true);
        drawText(canvas, paint, subtitleText, subtitleRect, subtitleTextSize, subtitleColor, false);
    }

    private void drawText(Canvas canvas, Paint paint, String text, Rect rect, float textSize, int textColor, boolean bold) {
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text box vertically: baseline = centre + (bottom - top)/2 - bottom. With top
        // -20 and bottom 5 the baseline is centre + 7.5, so the box spans centre - 12.5 to centre
        // + 12.5.
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textOffsetY = fontHeight / 2 - fontMetrics.bottom;
        float textBaseY = rect.centerY() + textOffsetY;//居中偏移
        canvas.drawText(text, rect.centerX(), textBaseY, paint);
    }

    private void startAnimation() {
        if (shakeAnimator != null) {
            shakeAnimator.start();
        }
    }

    private void dispatchShake() {
        // Setting stopped first makes onSensorChanged drop later samples, so one detection yields
        // one callback until a visibility change clears the flag.
        stopped = true;
        if (callback != null) {
            // The maxima are read when the shake is detected, before a hide or detach can reset
            // them.
            final ShakeParams shakeParams = new ShakeParams();
            shakeParams.shackMaxAccX = maxAccX;
            shakeParams.shackMaxAccY = maxAccY;
            shakeParams.shackMaxAccZ = maxAccZ;
            // The callback runs through ThreadUtil with the captured values, not inside the sensor
            // callback.
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    callback.onShake(shakeParams);
                }
            });

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lays out from a 10 dp top margin: the 110 dp circle centred horizontally, the 30x44 dp
        // icon centred in the circle, the 22 dp title 7 dp below the circle and the 17 dp subtitle
        // 3 dp below the title, both spanning the padded width. Example: circle 10 to 120 dp,
        // title 127 to 149 dp, subtitle 152 to 169 dp.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int top = DisplayUtil.dip2px(getContext(), 10);//布局上边间隔10dp

        //设置圆形背景布局
        circleRect.set(width / 2 - circleSize / 2, top, width / 2 + circleSize / 2, top + circleSize);
        //设置手机图标布局，以圆心为基准
        int phoneTop = top + (circleSize / 2 - iconSizes[1] / 2);
        phoneRect.set(width / 2 - iconSizes[0] / 2, phoneTop, width / 2 + iconSizes[0] / 2, phoneTop + iconSizes[1]);
        phoneDrawRect.set(-iconSizes[0] / 2, -iconSizes[1] / 2, iconSizes[0] / 2, iconSizes[1] / 2);
        //设置标题布局
        int titleTop = top + circleSize + DisplayUtil.dip2px(getContext(), 7);
        titleRect.set(getPaddingLeft(), titleTop, width - getPaddingRight(), titleTop + (int) titleHeight);
        //设置副标题布局
        int subTitleTop = (int) (titleTop + titleHeight + DisplayUtil.dip2px(getContext(), 3));
        subtitleRect.set(getPaddingLeft(), subTitleTop, width - getPaddingRight(), subTitleTop + (int) subtitleHeight);

        // The parent's height is replaced by viewHeight from initialize or show().
        setMeasuredDimension(width, viewHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新挂载时重新注册 detach 时注销的传感器
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        }
        // Each attach restarts the wobble, beginning with its start delay.
        startAnimation();
    }

    // Detach stops the sensors and the animation and clears the detection state; attach starts
    // them again. release() drops them for good.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
        reset();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hidden, or inside a hidden ancestor, stops detection and clears state; becoming visible
        // again sets stopped to false and resumes detection, including after a shake has been
        // dispatched.
        stopped = !isShown() || getVisibility() != View.VISIBLE;
        if (stopped) {
            reset();
        }
    }

    //重置所有
    private void reset() {
        // Clearing referenceAngles and windowAngles makes the next gyroscope sample take the
        // current integrated angles as both baselines; integratedAngles itself keeps its sum. With
        // lastGyroTimestamp at 0 the next gyroscope event only records its time, and removing
        // delayedCheckTask drops any open window.
        currentAngles = new float[3];
        referenceAngles = null;
        windowAngles = null;
        lastGyroTimestamp = 0L;
        maxAccX = 0f;
        maxAccY = 0f;
        maxAccZ = 0f;
        lastSensorTime = 0;
        triggered = false;
        belowThresholdTime = 0;
        maxBelowTime = 0;
        timing = false;
        ThreadUtil.remove(delayedCheckTask);
    }

    //移除所有
    public void release() {
        // Nulling the sensor manager and animator means later attaches neither register sensors
        // nor animate.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            if (animatorUpdateListener != null) {
                shakeAnimator.removeUpdateListener(animatorUpdateListener);
            }
            shakeAnimator = null;
        }

        if (phoneBitmap != null) {
            phoneBitmap = null;
        }

        if (circleBitmap != null) {
            circleBitmap = null;
        }
        ThreadUtil.remove(delayedCheckTask);
    }

    //回调方法，sensor变化时传递数据
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (stopped) {
            return;
        }
        Sensor sensor = event.sensor;//传感器感应器类型
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {//加速度
            // Gap in ms since the previous accelerometer sample; right after reset lastSensorTime
            // is 0, so the first gap equals the whole uptime, which counts only if a window is
            // already open.
            long sinceLastSample = SystemClock.uptimeMillis() - lastSensorTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            //埋点
            if (x > maxAccX) {
                maxAccX = x;
            }
            if (y > maxAccY) {
                maxAccY = y;
            }
            if (z > maxAccZ) {
                maxAccZ = z;
            }

            acceleration = (float) Math.sqrt(x * x + y * y + z * z);

            // Thresholds at or below minThreshold disable this test, leaving rotation-only mode to
            // the gyroscope branch.
            boolean aboveThreshold = accelThreshold > minThreshold && acceleration >= accelThreshold;
            if (aboveThreshold && !triggered) {
                evaluateTrigger();
            }

            //在时间段内都需要判断持续时间
            if (timing) {
                if (!aboveThreshold) {//低于加速度阈值
                    belowThresholdTime += sinceLastSample;//时间的总数
                }
                maxBelowTime = Math.max(belowThresholdTime, maxBelowTime);//取最大的持续时间大小
                ShakeUtils.log("操作时间, mTotalBelowTime:" + belowThresholdTime + " 低于加速度阈值的持续时间:" + maxBelowTime + " 瞬时加速度:" + acceleration);
            }
            lastSensorTime = SystemClock.uptimeMillis();
        } else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {//陀螺仪变化角度
            // The first gyroscope event after reset only stores its timestamp; later ones add
            // angular velocity in rad/s times the gap in seconds to integratedAngles.
            if (lastGyroTimestamp != 0f) {
                float dt = (event.timestamp - lastGyroTimestamp) * NANO_TO_SEC;
                integratedAngles[0] += event.values[0] * dt;
                integratedAngles[1] += event.values[1] * dt;
                integratedAngles[2] += event.values[2] * dt;
                float xDegree = (float) Math.toDegrees(integratedAngles[0]);
                float yDegree = (float) Math.toDegrees(integratedAngles[1]);
                float zDegree = (float) Math.toDegrees(integratedAngles[2]);
                if (referenceAngles == null) {//设置基准角度，第一次设置，第二次不会走入这里
                    referenceAngles = new float[]{xDegree, yDegree, zDegree};
                }
                if (windowAngles == null) {//设置基准角度
                    windowAngles = new float[]{xDegree, yDegree, zDegree};
                }
                currentAngles[0] = xDegree;
                currentAngles[1] = yDegree;
                currentAngles[2] = zDegree;
                // 只判断角度
                if (accelThreshold <= minThreshold && stillDurationMs <= 0) {
                    float maxDiff = ShakeUtils.angleDiff(referenceAngles, currentAngles);//基准角度和现在的角度差
                    if (maxDiff > angleThreshold) {
                        ShakeUtils.log("通过判断[角度]触发摇一摇,当前最大角度:" + maxDiff);
                        dispatchShake();
                    } else {
                        ShakeUtils.log("通过判断[角度] 不能触发摇一摇，角度不够,当前最大角度:" + maxDiff);
                    }
                }
            }
            lastGyroTimestamp = event.timestamp;//存储上一次记录的时间戳，进行差值
        }
    }

    /**
     * 已经达到加速度的阈值，现在根据哪些条件会触发摇一摇
     */
    private void evaluateTrigger() {
        // triggered stays true until delayedCheckTask finishes or reset() runs, so one strong
        // sample opens at most one window; the acceleration-plus-angle branch clears it on failure
        // so the next strong sample checks again.
        triggered = true;
        if (angleThreshold == 0 && stillDurationMs == 0) {//加速度阈值（摇晃的强度）
            ShakeUtils.log("通过判断[加速度]触发摇一摇,当前加速度:" + acceleration);
            dispatchShake();
        } else if (angleThreshold == 0) {//加速度阈值和持续时间判断 毫秒
            // Both timed branches open a window: counters are zeroed and windowAngles is nulled so
            // the next gyroscope sample becomes the window baseline, and delayedCheckTask runs
            // after stillDurationMs, e.g. two seconds after the first strong sample for 2000.
            belowThresholdTime = 0;
            maxBelowTime = 0;
            timing = true;
            windowAngles = null;
            ShakeUtils.log(stillDurationMs + " 秒后执行[加速度+操作时间]判断");
            ThreadUtil.postDelayed(2, delayedCheckTask, stillDurationMs);
        } else if (stillDurationMs == 0) {//加速度阈值和角度阈值
            // Compares against referenceAngles, the baseline since the last reset, not a window
            // baseline.
            float maxDiff = ShakeUtils.angleDiff(referenceAngles, currentAngles);//当前角度和基准角度的差的最大角度
            if (maxDiff > angleThreshold) {
                ShakeUtils.log("通过判断[加速度+角度]触发摇一摇,当前最大角度:" + maxDiff + " 当前加速度:" + acceleration);
                dispatchShake();
            } else {
                ShakeUtils.log("通过判断[加速度+角度] 不能触发摇一摇，角度不够,当前最大角度:" + maxDiff + " 当前加速度:" + acceleration);
                triggered = false;
            }
        } else {//加速度阈值和角度阈值以及操作时间判断
            belowThresholdTime = 0;
            maxBelowTime = 0;
            timing = true;
            windowAngles = null;
            ShakeUtils.log(stillDurationMs + " 秒后执行[加速度+角度+操作时间判断");
            ThreadUtil.postDelayed(2, delayedCheckTask, stillDurationMs);
        }
    }

    private final Runnable delayedCheckTask = new Runnable() {
        @Override
        public void run() {
            // The angle test uses windowAngles, the baseline taken at the first gyroscope sample
            // inside the window.
            boolean angleSatisfied = angleThreshold == 0 || ShakeUtils.angleDiff(windowAngles, currentAngles) > angleThreshold;//角度差大于基准角度差，角度差是当前角度与每隔某个时间判断集合的基准角度差
            if (angleThreshold != 0) {
                ShakeUtils.log("判断角度，最大角度差:" + ShakeUtils.angleDiff(windowAngles, currentAngles) + " 阈值:" + angleThreshold);
            }

            // Example with actionDurationMs 400: 180 ms below the threshold passes, 500 ms fails;
            // with 0, any below-threshold sample fails.
            boolean timeSatisfied = actionDurationMs == 0 ? belowThresholdTime == 0 : maxBelowTime < actionDurationMs;
            ShakeUtils.log("执行操作时间判断 " + ",加速度:" + acceleration + " 加速度是否符合要求:" + timeSatisfied + "角度是否符合要求:" + angleSatisfied);

            if (angleSatisfied && timeSatisfied) {
                ShakeUtils.log("通过判断[加速度+操作时间" + (angleThreshold != 0 ? "+角度" : "") + "]触发摇一摇");
                dispatchShake();
            }

            // Closing the window and clearing triggered lets the next strong sample open a fresh
            // one; after a dispatch, stopped already blocks further samples.
            timing = false;//关闭结束
            windowAngles = null;//重新回到最初状态
            triggered = false;
            belowThresholdTime = 0;
            maxBelowTime = 0;
        }
    };

    /**
     * Accuracy changes are ignored; detection uses only the values delivered to onSensorChanged.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

/*
 * Draws a shake-to-interact prompt: a circle, a phone icon rocked by a ValueAnimator, guide arrows
 * that fill in as the device turns, and a title and subtitle. In onSensorChanged, gyroscope rates
 * are integrated into accumulatedAngles and copied in degrees into currentAngles. getNowAngle
 * takes the change since initialAngles on the axis chosen by shakeType; once its magnitude passes
 * turnAngle, the view pauses and notifyShake sends the angles and the duration to the callback.
 * Sensor events are ignored until show() supplies params. onMeasure sets the rects that onDraw and
 * onTouchEvent read, and shakeProgress carries each sensor update into the arrow drawing.
 */
package com.elravo.adn.extend.view.rotaion;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.extend.constant.ExtendConstants;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.Arrays;

public class ShakeRotationView extends View implements SensorEventListener {

    /**
     * shakeType picks the axis that is both animated and measured. turnAngle is the trigger
     * threshold in degrees; show() sets it to 35 when it is not positive.
     */
    public static class ShakeRotationParams extends ExtendBaseCreateParams {
        public ExtendConstants.ShakeRotationType shakeType;
        public int turnAngle;
        public boolean withButton;
    }

    public static final String TAG = "SplashRotationView";
    /**
     * SensorEvent timestamps are in nanoseconds; this factor turns their differences into seconds.
     */
    private static final float NS_TO_SEC = 1.0f / 1000000000;
    /**
     * 单个动画的持续时间
     */
    private static final long ANIM_DURATION = 2000;
    /**
     * 动画开始前的延迟时间
     */
    private static final long ANIM_START_DELAY = 166L;

    private String tipText; // 摇一摇 开启惊喜
    private String subTipText; // 互动跳转详情页或三方应用
    private float titleTextSize; // 主文案字号
    private float subTextSize; // 副文案字号
    private float titleHeight; // 主文案高度
    private float subHeight; // 副文案高度
    private int textColor; // 主文案颜色
    private int subTextColor; // 副文案颜色

    /**
     * The subtitle's inset from each screen edge. It is computed in the first onDraw and used to
     * limit touches; 0 means it is not yet known.
     */
    private float textOffset = 0f;

    public float offsetX;
    public float offsetY;
    public float offsetZ;
    public float scale;
    private Bitmap shakeIcon; // 手机图标
    private Bitmap circleBitmap;  // 圆形背景图标
    private int circleSize; // 圆形背景图标尺寸
    private Paint paint; // 画笔
    private Rect circleRect;
    private Rect iconRect;
    private Rect titleRect;
    private Rect subRect;
    private int viewHeight;
    private ShakeRotationParams params;
    private InteractiveCallback callback;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener animatorListener;

    private Camera camera;
    private Matrix matrix;
    private int[] iconSize;// 手机图标宽高
    private Path leftPath, rightPath; // 左右浮窗path

    private float animAngle;// 手机图标动画的旋转角度

    private SensorManager sensorManager;
    private boolean paused = false;

    /**
     * 自View渲染开始，旋转传感器的初始角度
     */
    private float[] initialAngles = null;
    /**
     * 当前传感器上报的角度,单位:度
     */
    private float[] currentAngles = new float[3];

    /**
     * Timestamp of the previous gyroscope event. 0 means no event has been seen since the last
     * reset, so the next event only records its time.
     */
    private long lastTimestamp;

    // 积累的角度值, 弧度值
    private final float[] accumulatedAngles = new float[3];
    // 浮框:摇一摇素材缩放比
    private float[] iconScale; // 缩放比
    /**
     * Compared against angles in degrees, not radians.
     */
    private static final long MIN_SHAKE_DETECT_DELTA = 5; //5度

    /**
     * 当前摇手机的时间戳
     */
    private long shakeStartTime;

    /**
     * 本次摇一摇的总时长
     */
    private long shakeDuration;
    /**
     * 当前摇的进度，绘制旋转图标用
     */
    private float shakeProgress;

    private final PathMeasure leftMeasure = new PathMeasure();
    private final PathMeasure rightMeasure = new PathMeasure();
    private final Path leftSegment = new Path();
    private final Path rightSegment = new Path();
    private final RectF arcRect = new RectF();

    public ShakeRotationView(Context context) {
        super(context);
        init(context);
    }

    public ShakeRotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShakeRotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Loads the bitmaps and sizes once. If the phone bitmap fails to decode, iconScale stays null
     * and onDraw skips the icon.
     */
    private void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope listener starts here, but onSensorChanged drops every event until show()
        // sets params.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        shakeIcon = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(getContext(), "noah_shape_shake_phone"));
        circleBitmap = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(getContext(), "noah_splash_shake_circle"));
        circleSize = DisplayUtil.dip2px(context, 110f);
        viewHeight = DisplayUtil.dip2px(context, 180f);
        iconSize = new int[]{DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 44)};
        if (shakeIcon != null) {
            // Factors that map the bitmap's own size onto 30x44 dp. onDraw applies them after the
            // camera rotation.
            iconScale = new float[]{
                    (float) iconSize[0] / shakeIcon.getWidth(),
                    (float) iconSize[1] / shakeIcon.getHeight()
            };
        }

        titleTextSize = DisplayUtil.dip2px(context, 16);
        subTextSize = DisplayUtil.dip2px(context, 16);
        titleHeight = DisplayUtil.dip2px(context, 22);
        subHeight = DisplayUtil.dip2px(context, 17);
        paint = new Paint();
        iconRect = new Rect();
        camera = new Camera();
        matrix = new Matrix();
        leftPath = new Path();
        rightPath = new Path();
        circleRect = new Rect();
        titleRect = new Rect();
        subRect = new Rect();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        tipText = "摇摇手机 开启惊喜"; //主文案
        subTipText = "互动跳转详情页或三方应用"; //副文案
        textColor = Color.parseColor("#ffffff");
        subTextColor = Color.parseColor("#b2ffffff");

        // Keyframes 0, 45, 0, -45, 0 spread over 2000 ms, so each swing takes about 500 ms. Each
        // value goes to animAngle, which the next draw uses as the icon's rotation.
        animator = ValueAnimator.ofFloat(0, 45, 0, -45, 0);
        animator.setDuration(ANIM_DURATION);
        animator.setStartDelay(ANIM_START_DELAY);
        // 动画共播放3次
        animator.setRepeatCount(2);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animAngle = (float) animation.getAnimatedValue();
            }
        };
        animator.addUpdateListener(animatorListener);

        setBackgroundResource(ResUtil.getDrawableId(context, "noah_hc_splash_shake_layout_bg"));
    }

    /**
     * Returns early on missing params or a type other than the three handled; the view then keeps
     * no params, so sensor events stay ignored. hasApkTypeButton only changes the height.
     */
    public void show(InteractiveCallback callback, ShakeRotationParams params, boolean hasApkTypeButton) {
        logDebug("ad show");
        if ((params == null || params.shakeType == null)) {
            logDebug("数据异常！");
            return;
        }
        if (params.shakeType != ExtendConstants.ShakeRotationType.SHAKE_ROTATION_FALL
                && params.shakeType != ExtendConstants.ShakeRotationType.SHAKE_ROTATION_TURN
                && params.shakeType != ExtendConstants.ShakeRotationType.SHAKE_ROTATION_TWIST) {
            logDebug("类型异常！");
            return;
        }
        this.callback = callback;
        this.params = params;
        logDebug("旋转类型:" + this.params.shakeType);
        logDebug("转动角度:" + this.params.turnAngle);
        // A threshold of 0 would fire on any movement and make the shakeProgress division
        // meaningless, so any non-positive value becomes 35 degrees.
        if (this.params.turnAngle <= 0) {
            this.params.turnAngle = 35;
        }

        // 有文字按钮时使用更高的高度
        if (hasApkTypeButton) {
            viewHeight = DisplayUtil.dip2px(getContext(), 218f);
        } else {
            viewHeight = DisplayUtil.dip2px(getContext(), 184f);
        }

        // Each handled type replaces tipText outright, so calling show() again does not stack the
        // suffixes appended below.
        switch (this.params.shakeType) {
            case SHAKE_ROTATION_FALL: // 前后倾斜手机
                tipText = "前后倾斜手机";
                break;

            case SHAKE_ROTATION_TURN: // 左右扭转手机
                tipText = "左右扭转手机";
                break;
            case SHAKE_ROTATION_TWIST: // 左右摆动手机
                tipText = "左右摆动手机";
                break;
            default:
                break;
        }

        if (this.params.withButton) { // 是否带按钮
            tipText += "或点击按钮";
        }

        // The callback's extra tip text is appended last, after the button hint.
        if (callback != null && StringUtil.isNotEmpty(callback.getInteractTipText())) {
            tipText += callback.getInteractTipText();
        }
        // 更新测量高度
        setMeasuredDimension(getMeasuredWidth(), viewHeight);
    }

    /**
     * Draw order is the circle, the rotated icon, the grey arrow paths with their white filled
     * parts, then the text. The paint is shared, so each step sets the style and colour it needs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleBitmap != null) {
            canvas.drawBitmap(circleBitmap, null, circleRect, paint);
        }

        // 绘制手机图标
        if (params != null && shakeIcon != null && iconScale != null) {
            // The canvas save and restore stop the icon's matrix from affecting anything drawn
            // later.
            canvas.save();
            matrix.reset();
            camera.save();
            // The camera rotates by animAngle to give a 3D tilt: about X for FALL, Y for TURN and
            // Z for TWIST.
            switch (params.shakeType) {
                case SHAKE_ROTATION_FALL: // 向前翻转
                    camera.rotateX(animAngle);
                    break;
                case SHAKE_ROTATION_TURN: // 翻转
                    camera.rotateY(animAngle);
                    break;
                case SHAKE_ROTATION_TWIST: // 轴心旋转
                    camera.rotateZ(animAngle);
                    break;
            }
            camera.getMatrix(matrix);
            camera.restore();
            float dx = shakeIcon.getWidth() / 2f;
            float dy = shakeIcon.getHeight() / 2f;
            float centerX = iconRect.centerX();
            float centerY = iconRect.centerY();
            // Effective order: centre the bitmap on the origin, apply the camera rotation, scale
            // to icon size, then move to iconRect's centre. Without the pre-translate, the icon
            // would swing around its top-left corner.
            matrix.preTranslate(-dx, -dy);
            matrix.postScale(iconScale[0], iconScale[1]);
            matrix.postTranslate(centerX, centerY);
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(shakeIcon, matrix, paint);
            canvas.restore();
        }


        // 1. 绘制背景Path
        if (params != null && params.shakeType != null) {

            // FALL draws vertical arrows to the left and right of the icon, and TURN draws
            // horizontal arrows above and below it. Each is a 20dp line set 30dp from the centre,
            // with a hook a quarter of that length.
            int centerX = iconRect.centerX();
            int centerY = iconRect.centerY();
            float size = DisplayUtil.dip2px(getContext(), 20);
            float iconWidth = DisplayUtil.dip2px(getContext(), 30);
            leftPath.reset();
            rightPath.reset();
            float nowAngle = getNowAngle();
            switch (params.shakeType) {
                case SHAKE_ROTATION_FALL:// 前后翻转
                    leftPath.moveTo(centerX - iconWidth, centerY + size / 2f);
                    leftPath.lineTo(centerX - iconWidth, centerY - size / 2f);
                    leftPath.lineTo(centerX - iconWidth - size / 4f, centerY - size / 4f);
                    rightPath.moveTo(centerX + iconWidth, centerY - size / 2f);
                    rightPath.lineTo(centerX + iconWidth, centerY + size / 2f);
                    rightPath.lineTo(centerX + iconWidth + size / 4f, centerY + size / 4f);
                    break;
                case SHAKE_ROTATION_TURN:// 左右扭转
                    leftPath.moveTo(centerX + size / 2f, centerY - iconWidth);
                    leftPath.lineTo(centerX - size / 2f, centerY - iconWidth);
                    leftPath.lineTo(centerX - size / 2f + size / 4f, centerY - iconWidth - size / 4f);
                    rightPath.moveTo(centerX - size / 2f, centerY + iconWidth);
                    rightPath.lineTo(centerX + size / 2f, centerY + iconWidth);
                    rightPath.lineTo(centerX + size / 2f - size / 4f, centerY + iconWidth + size / 4f);
                    break;
                case SHAKE_ROTATION_TWIST: // 左右摆动
                    // 要画弧度，从正上方开始画，这样看着对称
                    float radius = DisplayUtil.dip2px(getContext(), 32);
                    // Both arcs start at the top of arcRect, the 32dp-radius circle set in
                    // onMeasure, and run 45 degrees in opposite directions before ending in a
                    // short tick.
                    rightPath.moveTo(centerX, centerY - radius);
                    rightPath.arcTo(arcRect, -90, -45);
                    rightPath.rLineTo(-DisplayUtil.dip2px(getContext(), 2), -DisplayUtil.dip2px(getContext(), 3));
                    leftPath.moveTo(centerX, centerY - radius);
                    leftPath.arcTo(arcRect, -90, 45);
                    leftPath.rLineTo(DisplayUtil.dip2px(getContext(), 2), -DisplayUtil.dip2px(getContext(), 3));
                    break;
                default:
                    break;
            }
            drawStrokePath(canvas, leftPath);
            drawStrokePath(canvas, rightPath);

            // Measuring the paths lets getSegment copy just their leading part; forceClosed false
            // measures the open length.
            leftMeasure.setPath(leftPath, false);
            rightMeasure.setPath(rightPath, false);
            // 重置 segment，避免累积
            leftSegment.reset();
            rightSegment.reset();

            // The white part is the first shakeProgress fraction of each arrow. Example: turnAngle
            // 35 and nowAngle -17.5 give 0.5, so half of the left arrow turns white. TWIST fills
            // both sides by magnitude.
            if (params.shakeType == ExtendConstants.ShakeRotationType.SHAKE_ROTATION_TWIST) { // 左右摆动 左右都要画
                leftMeasure.getSegment(0, leftMeasure.getLength() * Math.abs(shakeProgress), leftSegment, true);
                drawWhitePath(canvas, leftSegment);

                rightMeasure.getSegment(0, rightMeasure.getLength() * Math.abs(shakeProgress), rightSegment, true);
                drawWhitePath(canvas, rightSegment);
            } else if (nowAngle < 0) { // 角度为负，只画左边
                leftMeasure.getSegment(0, leftMeasure.getLength() * shakeProgress, leftSegment, true);
                drawWhitePath(canvas, leftSegment);
            } else if (nowAngle > 0) {
                rightMeasure.getSegment(0, rightMeasure.getLength() * shakeProgress, rightSegment, true);
                drawWhitePath(canvas, rightSegment);
            }
        }

        // 绘制文本

        paint.setStyle(Paint.Style.FILL);
        // FILL is restored here because the arrow drawing left the paint in STROKE.
        paint.setTextAlign(Paint.Align.CENTER);

        drawCenteredText(canvas, paint, tipText, titleRect, titleTextSize, textColor, true);
        drawCenteredText(canvas, paint, subTipText, subRect, subTextSize, subTextColor, false);

        // Measured just after the subtitle was drawn, so the paint still holds the subtitle size.
        // Example: a screen width of 1080 and a text width of 600 give 240.
        if (textOffset == 0) {
            textOffset = (DisplayUtil.getScreenWidth(getContext()) - paint.measureText(subTipText)) / 2f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 手指落在图标和文案范围外时，不处理事件
        if (textOffset > 0 && subRect != null) {
            float x = event.getX();
            float y = event.getY();
            // Touches outside the subtitle's horizontal span, above the circle or below the
            // subtitle are not consumed. Before the first draw, textOffset is 0 and every touch is
            // passed on.
            if (x < textOffset || x > DisplayUtil.getScreenWidth(getContext()) - textOffset || y < circleRect.top || y > subRect.bottom) {
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    private void drawWhitePath(Canvas canvas, Path path) {
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    /**
     * Leaves the paint in STROKE with round caps and a 3dp width; drawWhitePath reuses these
     * settings for the white segments.
     */
    private void drawStrokePath(Canvas canvas, Path path) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor("#88ffffff"));
        paint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 3));
        canvas.drawPath(path, paint);
    }

    /**
     * 计算当前的旋转角度
     *
     * @return 角度
     */
    private float getNowAngle() {
        // Returns the change since initialAngles on the type's axis, or 0 without params or before
        // the first integrated sample. The current value is cut to an int before subtracting:
        // current 40.6 and initial 0.8 give 39.2.
        float angle = 0;
        if (initialAngles == null || params == null) {
            return angle;
        }
        switch (params.shakeType) {
            case SHAKE_ROTATION_FALL: // 向前翻转
                angle = (int) currentAngles[0] - initialAngles[0];
                break;
            case SHAKE_ROTATION_TURN: // 左右扭转
                angle = (int) currentAngles[1] - initialAngles[1];
                break;
            case SHAKE_ROTATION_TWIST: // 左右摆动
                angle = (int) currentAngles[2] - initialAngles[2];
                break;
            default:
                break;
        }
        return angle;
    }

    private void drawCenteredText(Canvas canvas, Paint paint, String text, Rect rect, float size, int color, boolean isBold) {
        if (isBold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setTextSize(size);
        paint.setColor(color);

        // 计算文本绘制坐标
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Puts the middle of the font's top-to-bottom box on the rect's centre. Example: top -20
        // and bottom 5 give 7.5, so the baseline sits 7.5 px below the centre.
        float baselineOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(text, rect.centerX(), rect.centerY() + baselineOffset, paint);
    }

    private void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Only reached after a trigger. A trigger needs a non-zero getNowAngle, which needs
     * initialAngles, so initialAngles is set by then.
     */
    private void notifyShake() {
        if (callback != null) {
            // The angles and duration are read when the shake fires, before a reset can clear
            // them; the callback is posted to the UI thread.
            final ShakeParams results = new ShakeParams();
            // Each turn value is in degrees, computed as in getNowAngle with the current angle
            // truncated.
            results.turnX = (int) currentAngles[0] - initialAngles[0];
            results.turnY = (int) currentAngles[1] - initialAngles[1];
            results.turnZ = (int) currentAngles[2] - initialAngles[2];
            results.turnTime = shakeDuration;
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    callback.onShake(results);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 在布局完成后设置矩形的位置和大小
        int width = getMeasuredWidth();
        // The circle is 110dp wide, centred horizontally and 10dp from the top; the icon is
        // centred inside it.
        int marginTop = DisplayUtil.dip2px(getContext(), 10);
        circleRect.set(width / 2 - circleSize / 2, marginTop, width / 2 + circleSize / 2, marginTop + circleSize);

        int y = marginTop + circleSize / 2 - iconSize[1] / 2;
        iconRect.set(width / 2 - iconSize[0] / 2, y, width / 2 + iconSize[0] / 2, y + iconSize[1]);

        // 计算主副文案位置
        int titleMargin = DisplayUtil.dip2px(getContext(), 7);
        // The title starts 7dp below the circle and the subtitle 3dp below the title; both span
        // the padded width.
        int offsetTop = marginTop + circleSize + titleMargin;
        titleRect.set(getPaddingLeft(), offsetTop, width - getPaddingRight(), offsetTop + (int) titleHeight);
        offsetTop = (int) (offsetTop + titleHeight + DisplayUtil.dip2px(getContext(), 3)); //副标题和主标题间的距离是3
        subRect.set(getPaddingLeft(), offsetTop, width - getPaddingRight(), offsetTop + (int) subHeight);

        // Keeps the measured width; the height always comes from viewHeight.
        setMeasuredDimension(width, viewHeight);

        // arcRect is the 64dp square around the icon's centre that the TWIST arcs are drawn on.
        int centerX = iconRect.centerX();
        int centerY = iconRect.centerY();
        float radius = DisplayUtil.dip2px(getContext(), 32);
        arcRect.left = centerX - radius;
        arcRect.top = centerY - radius;
        arcRect.right = centerX + radius;
        arcRect.bottom = centerY + radius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新挂载时重新注册 detach 时注销的传感器
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
        }
        // Each attach restarts the icon's three plays after the 166 ms delay.
        startAnimation();
    }

    // Detach stops the sensor and the animation and clears the angle state; attach starts them
    // again. release() drops them for good.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (animator != null) {
            animator.cancel();
        }
        resetSensorState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming hidden or not shown pauses the view and clears the angles. Becoming visible
        // unpauses it, which also re-arms detection after a trigger set paused.
        paused = !isShown() || getVisibility() != VISIBLE;
        if (paused) {
            resetSensorState();
        }
    }

    /**
     * 重置状态, 每次重新显示需要把记录的状态置为默认值，使摇一摇重新生效
     */
    private void resetSensorState() {
        // accumulatedAngles starts again from zero, so the 5 degree start check measures from here.
        Arrays.fill(accumulatedAngles, 0f);
        // With initialAngles null, the next integrated sample becomes the new reference; with
        // lastTimestamp 0, the next event only records its time.
        currentAngles = new float[3];
        initialAngles = null;
        lastTimestamp = 0L;
        shakeStartTime = 0L;
        shakeProgress = 0f;
    }

    /**
     * Drops the sensor, the animation and the bitmaps for good; detach only stops the sensor and
     * the animation. The bitmaps are only dereferenced, not recycled.
     */
    public void release() {
        // 传感器
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        // 动画
        if (animator != null) {
            animator.cancel();
            if (animatorListener != null) {
                animator.removeUpdateListener(animatorListener);
            }
            animator = null;
        }

        // 释放图标
        if (shakeIcon != null) {
            shakeIcon = null;
        }

        if (circleBitmap != null) {
            circleBitmap = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // paused is set by a trigger or by hiding, so no events are handled until visibility
        // changes again.
        if (paused || params == null || event == null || event.sensor == null) {
            return;
        }
        int sensorType = event.sensor.getType();
        if (sensorType == Sensor.TYPE_GYROSCOPE) {
            // nowAngle is read before this event updates currentAngles, so the trigger check and
            // shakeProgress both use the previous sample's angle.
            float nowAngle = getNowAngle();
            // The first event after a reset has no interval and only stores its timestamp.
            // Example: events 20,000,000 ns apart give a dT of 0.02 s, and a rate of 2 rad/s then
            // adds 0.04 rad.
            if (lastTimestamp != 0) {
                // 计算时间差 dT
                float dT = (event.timestamp - lastTimestamp) * NS_TO_SEC;
                // 用积分计算角度（单位：弧度）
                accumulatedAngles[0] += event.values[0] * dT; // 绕X轴旋转角度
                accumulatedAngles[1] += event.values[1] * dT; // 绕Y轴旋转角度
                accumulatedAngles[2] += event.values[2] * dT; // 绕Z轴旋转角度

                float angleX = (float) Math.toDegrees(accumulatedAngles[0]);
                float angleY = (float) Math.toDegrees(accumulatedAngles[1]);
                float angleZ = (float) Math.toDegrees(accumulatedAngles[2]);

                // shakeStartTime is set once, when any axis has moved more than 5 degrees since
                // the reset. The shake duration is measured from this point.
                if (shakeStartTime == 0 && (Math.abs(angleX) > MIN_SHAKE_DETECT_DELTA
                        || Math.abs(angleY) > MIN_SHAKE_DETECT_DELTA
                        || Math.abs(angleZ) > MIN_SHAKE_DETECT_DELTA)) { // 记录开始摇动的时间戳
                    shakeStartTime = System.currentTimeMillis();
                }
                // The first integrated sample becomes the reference, so angles are measured from
                // where the device stood after one step rather than from zero.
                if (initialAngles == null) {
                    initialAngles = new float[]{angleX, angleY, angleZ};
                }
                currentAngles[0] = angleX;
                currentAngles[1] = angleY;
                currentAngles[2] = angleZ;

                // The magnitude must strictly exceed turnAngle. Setting paused before notifying
                // stops later events from firing the callback again.
                if (Math.abs(nowAngle) > params.turnAngle) { // 触发抖动
                    paused = true;
                    logDebug("通过判断[角度]触发摇一摇,当前最大角度:" + nowAngle);
                    shakeDuration = System.currentTimeMillis() - shakeStartTime; // 摇一摇总时长
                    notifyShake();
                }
            }
            lastTimestamp = event.timestamp;
            // The ratio can pass 1 just before a trigger; getSegment then clamps to the whole
            // arrow. Each gyroscope event requests a redraw.
            shakeProgress = Math.abs(nowAngle / params.turnAngle);
            invalidate();
        }
    }

    /**
     * Empty messages are dropped before logging.
     */
    public static void logDebug(String msg) {
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        RunLog.d(TAG, msg);
    }
}

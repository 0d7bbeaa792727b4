/*
 * Adds an elastic edge bounce to a horizontal scroll view by translating the whole view along X.
 * Move and release events go to one of three handlers that form a cycle. The intercept handler
 * waits for a horizontal drag that starts at an enabled edge. The drag handler then moves the view
 * with damping and tracks velocity. The release animator springs the view back to the translation
 * saved when the drag began, then hands back to interception. The shared ScrollState carries the
 * pointer, baseline and direction through that cycle, and the velocity field carries the last drag
 * speed into the release. Every event still reaches the superclass.
 */
package com.elravo.adn.huichuan.view.scrollable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;

/**
 * @brief 内容可横向滑动，并当其滑动至两边界时，提供弹性回弹效果的滑动 View
 */
public class BounceScrollView extends BaseScrollView {

    /**
     * 回弹比率默认为2，即手指每滑动 2 像素，实际只滑动 1 像素。
     */
    private static final float DEFAULT_DAMPING = 2f;

    /**
     * 由于回弹比率默认为2，因此，对实际的滑动距离进行修正
     */
    private static final float UNIT_DAMPING = DEFAULT_DAMPING / 2;

    /**
     * 由于回弹比率默认为2，因此，对实际的滑动距离进行修正
     */
    private static final float NEGATIVE_DAMPING = -DEFAULT_DAMPING;

    /**
     * 最大滑动时长，单位：毫秒
     */
    private static final int MAX_FLING_DURATION = 800;

    /**
     * 最小滑动时长，单位：毫秒
     */
    private static final int MIN_FLING_DURATION = 200;

    private static final int INVALID_POINTER = -1;

    /**
     * 手势处理，根据情况，会在二者间切换
     *
     * @see com.elravo.adn.huichuan.view.scrollable.BounceScrollView.DragHandler
     * @see com.elravo.adn.huichuan.view.scrollable.BounceScrollView.InterceptHandler
     */
    private TouchHandler currentHandler;
    /**
     * 拦截模式的手势处理逻辑，当是横向移动，且处于某一边界时，即拦截该手势，通过该模式处理逻辑，启动 `DragHandler处理逻辑。否则，返回给 ScrollView
     */
    private InterceptHandler interceptHandler;

    /**
     * 拖拽模式的手势处理逻辑，透传经过特定比例缩小的手势移动轨迹给视图，实现超出边界部分可被拖拽滑动。
     * 该模式下，回弹结束后会自动启动 `InterceptHandler` 逻辑
     */
    private DragHandler dragHandler;

    /**
     * 松手复位的动画逻辑
     */
    private ReleaseAnimator releaseAnimator;

    /**
     * 滑动速度，单位：像素/毫秒
     */
    private float velocity;

    private ScrollListener scrollListener;

    /**
     * 最多能超过滑动多少距离，单位是像素（px）
     */
    private int maxOverScrollDistance;

    /**
     * 当前的手势状态
     */
    private final ScrollState scrollState = new ScrollState();

    /**
     * Always this view, typed as HorizontalScrollView, so BaseScrollView is a HorizontalScrollView
     * subclass.
     */
    private final HorizontalScrollView scrollView;

    /**
     * 是否滑动至最开始位置能否回弹效果
     */
    private boolean startOverScrollEnable = true;
    /**
     * 是否滑动至最末端能否回弹效果
     */
    private boolean endOverScrollEnable = true;

    /**
     * 滑动释放松开时，禁止进行回弹动画播放
     */
    private boolean blockBounceBackAnim = false;

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollView = this;
        initHandlers();
    }

    /**
     * 是否启动回弹
     *
     * @param enable true: 启动回弹于左 / 上边界；false: 禁止回弹
     */
    public void setStartOverScrollEnable(boolean enable) {
        startOverScrollEnable = enable;
    }

    /**
     * 是否启动回弹
     *
     * @param enable true: 启动回弹于右 / 下边界；false: 禁止回弹
     */
    public void setEndOverScrollEnable(boolean enable) {
        endOverScrollEnable = enable;
    }

    /**
     * 设置回弹最大距离
     *
     * @param distance 像素
     */
    public void setMaxOverScrollDistance(int distance) {
        maxOverScrollDistance = distance;
    }

    /**
     * 将移动、抬起和取消事件交给当前的手势处理逻辑，之后仍交由父类 ScrollView 处理。
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Handler results are ignored and ACTION_DOWN is not routed, so the handlers work only
        // from the historical samples inside each move event; extra-finger down and up events
        // match none of these cases.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentHandler.handleTouch(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                currentHandler.handleCancel(ev);
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseTouch();
    }

    public void releaseTouch() {
    }

    /**
     * Sets OVER_SCROLL_NEVER to turn off the built-in edge glow, leaving the translation bounce as
     * the only edge feedback.
     */
    public void enableOverScroll() {
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private void initHandlers() {

        releaseAnimator = new ReleaseAnimator();

        dragHandler = new DragHandler();

        interceptHandler = new InterceptHandler();
        // 默认先尝试拦截，失败再切从拖拽
        currentHandler = interceptHandler;

        enableOverScroll();
    }

    /**
     * currentHandler is updated before onHandlerSwitch runs, so the next event already goes to the
     * new handler. Only ReleaseAnimator does any work in onHandlerSwitch.
     */
    private void setHandler(TouchHandler handler) {
        TouchHandler previous = currentHandler;
        currentHandler = handler;
        currentHandler.onHandlerSwitch(previous);
    }


    /**
     * Always records the X translation property, the current translationX and the view width; the
     * fling duration divides by that width.
     */
    private void recordTranslationState(View view, TranslationSnapshot snap) {
        snap.translationProperty = View.TRANSLATION_X;
        snap.startTranslation = view.getTranslationX();
        snap.viewWidth = view.getWidth();
    }

    /**
     * 准备拖拽
     *
     * @return 是否为横向移动
     */
    private boolean prepareDrag(View view, MoveState state, MotionEvent ev) {
        // Needs at least one historical sample and compares the first pointer's current position
        // with the oldest sample (index 0). Ties count as horizontal: with deltaX 0 and deltaY 0
        // it returns true and sets positiveDirection to false. startTranslation is the view's
        // current translationX, not the gesture start.
        if (ev.getHistorySize() == 0) {
            return false;
        }
        final float deltaY = ev.getY(0) - ev.getHistoricalY(0, 0);
        final float deltaX = ev.getX(0) - ev.getHistoricalX(0, 0);
        if (Math.abs(deltaX) < Math.abs(deltaY)) {
            return false;
        }

        state.startTranslation = view.getTranslationX();
        state.deltaX = deltaX;
        state.positiveDirection = state.deltaX > 0;
        return true;
    }

    /**
     * 是否允许回弹
     */
    private boolean canOverScrollStart(View scrollView) {
        // True only while that edge is enabled and the view can no longer scroll toward negative
        // X, that is, at the left content edge.
        return startOverScrollEnable && !scrollView.canScrollHorizontally(-1);
    }

    /**
     * 是否允许回弹
     */
    private boolean canOverScrollEnd(View scrollView) {
        return endOverScrollEnable && !scrollView.canScrollHorizontally(1);
    }

    private void translateView(View view, float translation) {
        view.setTranslationX(translation);
    }

    /**
     * 进行View的滑动。同时，调整触摸事件的坐标偏移量，使之后交给父容器处理时坐标保持一致。
     *
     * @param view    将被滑动的View
     * @param offsetX 滑动的偏移量
     * @param ev      当前滑动的触摸事件 MotionEvent
     */
    private void translateViewWithEvent(View view, float offsetX, MotionEvent ev) {
        // After the offset, the first pointer's x equals offsetX, and the altered event then goes
        // on to super.onTouchEvent.
        view.setTranslationX(offsetX);

        // 修正第一个指的事件位置偏移量
        ev.offsetLocation(offsetX - ev.getX(0), 0);
    }

    public void setBlockBounceBackAnim(boolean blockBounceBackAnim) {
        this.blockBounceBackAnim = blockBounceBackAnim;
    }

    /**
     * Clears the block and reruns the current handler's switch hook. If the release animator is
     * current, for example because the bounce was blocked on release, this starts the pending
     * bounce-back, and its end returns control to interception. For the other two handlers the
     * hook does nothing.
     */
    public void resetHandler() {
        blockBounceBackAnim = false;
        if (currentHandler != null) {
            currentHandler.onHandlerSwitch(null);
        }
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
        }

    }

    public void setOnScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * onOverScroll and onTouchReleased receive the absolute translation in pixels, so the bounce
     * direction is not reported.
     */
    public interface ScrollListener {

        void onScrollPositionChanged(int l, int t, int oldl, int oldt);

        void onOverScroll(float deltaX);

        void onTouchReleased(boolean bCancel, float deltaX);

        void onReleaseAnimationEnd();
    }

    /**
     * 记录手势当前动作的状态
     */
    protected static class MoveState {

        /**
         * 当前 View 所在的位置
         */
        float startTranslation;

        float deltaX;

        /**
         * 方向：true向右滑，false：向左滑
         */
        boolean positiveDirection;
    }

    /**
     * 当前手势滑动时状态。用于记录当前手势的方向与滑动的当前偏移。且记录了当前手势的 PointId，保证接下来同一指的的持续不断移动。
     */
    protected static class ScrollState {
        /**
         * Id of the first pointer when interception began; a drag move whose first pointer has
         * another id ends the drag.
         */
        int pointerId;

        /**
         * 当前 View 所在的位置
         */
        float translation;

        /**
         * 方向：true向右滑，false：向左滑
         */
        boolean positiveDirection;
    }

    protected static class TranslationSnapshot {
        Property<View, Float> translationProperty;
        float startTranslation;
        float viewWidth;
    }

    /**
     * 段 View 手势滑动处理逻辑
     */
    protected interface TouchHandler {
        /**
         * 切换成本手势处理逻辑时调用
         *
         * @param previous 前一个手势
         */
        void onHandlerSwitch(TouchHandler previous);

        /**
         * 处理触摸动作
         *
         * @return true: 已被处理；false: 未被处理。
         */
        boolean handleTouch(MotionEvent ev);

        /**
         * 处理手势离开
         */
        boolean handleCancel(MotionEvent ev);
    }

    /**
     * 释放手势后，回弹动画
     * 回弹动画结束后，切换回拦截逻辑
     */
    class ReleaseAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, TouchHandler {

        /**
         * 当前还未到达 View 边界时，手指松开，减速动画的除数
         */
        private final float DECELERATION_DIVISOR = NEGATIVE_DAMPING;

        /**
         * Equals -4. Together with DECELERATION_DIVISOR of -2, these turn a velocity v in px/ms
         * into a deceleration time of v / 2 ms and a fling distance of v² / 4 px.
         */
        private final float FLING_DIVISOR = NEGATIVE_DAMPING * DEFAULT_DAMPING;

        private final Interpolator interpolator = new DecelerateInterpolator();
        /**
         * 需播放回弹动画的对象
         */
        final View targetView;
        /**
         * 记录当前动画涉及的View属性
         */
        private final TranslationSnapshot translationSnapshot;

        public ReleaseAnimator() {
            targetView = scrollView;
            translationSnapshot = new TranslationSnapshot();
        }

        @Override
        public void onHandlerSwitch(TouchHandler previous) {
            // 开始播放回弹动画
            if (!blockBounceBackAnim) {
                // While blockBounceBackAnim is set, no animator starts, so this handler stays
                // current. Because its touch methods do nothing, touches never return to
                // interception until resetHandler runs.
                Animator animator = buildReleaseAnimator();
                animator.addListener(this);
                animator.start();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Android calls this after cancellation as well as after normal completion, so a cancelled
         * bounce still returns control to interception.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            // 回弹结束
            setHandler(interceptHandler);

            if (scrollListener != null) {
                scrollListener.onReleaseAnimationEnd();
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        private Animator buildReleaseAnimator() {
            recordTranslationState(targetView, translationSnapshot);

            Animator animator;
            // velocity is the last value set by a drag move and is not cleared between gestures.
            // Example: a drag started rightwards (positiveDirection true) and released with v =
            // -0.5 px/ms takes the direct branch, while v = 0.5 takes the fling branch.
            if (velocity == 0
                    || (velocity < 0 && scrollState.positiveDirection)
                    || (velocity > 0 && !scrollState.positiveDirection)) {
                // 速度为0，或速度方向与回弹方向相反时，直接回弹
                animator = createFlingAnimator(translationSnapshot.startTranslation);
            } else {
                // 减速动画时长：(终速度 - 初速度) / 除数，终速度按0计算
                float decelDuration = (0 - velocity) / DECELERATION_DIVISOR;
                // This branch is reached with a negative velocity only when positiveDirection is
                // false; that gives a negative duration, so it is floored to zero.
                if (decelDuration < 0) {
                    decelDuration = 0;
                }

                // 减速过程的滑动距离，即减速动画的结束偏移量
                float flingDeltaX = -1 * velocity * velocity / FLING_DIVISOR;
                // flingDeltaX is v² / 4, never negative in either direction. Example: v = 20 px/ms
                // gives a 10 ms slide of 100 px from the current translation before the spring
                // back.
                final float endTranslationX = translationSnapshot.startTranslation + flingDeltaX;
                // 先减速滑动，再回弹
                ObjectAnimator horizontalAnimator = this.createTranslationAnimator(targetView, (int) decelDuration, endTranslationX);
                ObjectAnimator flingAnimator = this.createFlingAnimator(endTranslationX);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(horizontalAnimator, flingAnimator);
                animator = animatorSet;
            }
            return animator;
        }

        private ObjectAnimator createTranslationAnimator(View view, int duration, float translationValue) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(view, translationSnapshot.translationProperty, translationValue);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            return animator;
        }

        /**
         * The argument only sets the duration; the target is always scrollState.translation, the
         * baseline saved at interception. Duration is |argument| / view width × 800 ms, at least
         * 200 ms: for a 1000 px wide view, 500 gives 400 ms and 100 gives 80, raised to 200.
         */
        private ObjectAnimator createFlingAnimator(float deltaTranslation) {
            // 约按边界距离，配出时长
            float duration = Math.abs(deltaTranslation) / translationSnapshot.viewWidth * MAX_FLING_DURATION;
            final ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, translationSnapshot.translationProperty, scrollState.translation);
            animator.setDuration(Math.max((int) duration, MIN_FLING_DURATION));
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);

            return animator;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Reports each frame's absolute translation, so listeners follow the bounce while it
            // animates.
            if (scrollListener != null) {
                scrollListener.onOverScroll(Math.abs(targetView.getTranslationX()));
            }
        }

        @Override
        public boolean handleTouch(MotionEvent ev) {
            // 动画播放结束，状态转换前，无效了
            return true;
        }

        @Override
        public boolean handleCancel(MotionEvent ev) {
            // 回弹结束，状态转换前，无效了
            return true;
        }

    }

    /**
     * 拖拽逻辑
     */
    class DragHandler implements TouchHandler {

        private final MoveState moveState = new MoveState();

        /**
         * 滑动方向与设置的方向值相同时，手指每滑动2像素，实际只滑动1像素。
         */
        private final float sameDirectionDivisor = DEFAULT_DAMPING;

        /**
         * 滑动方向与设置的方向值不同时，手指拖动多少，实际移动多少。
         */
        private final float oppositeDirectionDivisor = UNIT_DAMPING;

        public DragHandler() {
        }

        @Override
        public boolean handleTouch(MotionEvent ev) {
            ScrollState scrollState = BounceScrollView.this.scrollState;
            // The first pointer has changed, for example when the original finger lifts while
            // another stays down, so the drag ends and the view bounces back.
            if (scrollState.pointerId != ev.getPointerId(0)) {
                // 多指下，判断是否为第一个指
                setHandler(releaseAnimator);
                return true;
            }

            final HorizontalScrollView scrollView = BounceScrollView.this.scrollView;
            if (!prepareDrag(scrollView, moveState, ev)) {
                return false;
            }

            final float deltaX = moveState.deltaX;
            // A move in the drag's starting direction is halved, and a move back is applied in
            // full. Example: at translation 20 with max 100, a +10 px move on a rightward drag
            // gives 25, and a -10 px move gives 10.
            float moveDelta = deltaX / ((moveState.positiveDirection == scrollState.positiveDirection) ? this.sameDirectionDivisor : this.oppositeDirectionDivisor);
            float newTranslation = moveState.startTranslation + moveDelta;

            // With the default maxOverScrollDistance of 0, both branches pin the translation to 0,
            // so no bounce shows until a positive limit is set.
            if (newTranslation >= maxOverScrollDistance) {
                newTranslation = maxOverScrollDistance;
            } else if (newTranslation <= -maxOverScrollDistance) {
                newTranslation = -maxOverScrollDistance;
            }

            // 反向拖回至开始位置时，直接复位并切换回拦截逻辑
            if ((scrollState.positiveDirection && !moveState.positiveDirection && newTranslation <= scrollState.translation)
                    || (!scrollState.positiveDirection && moveState.positiveDirection && newTranslation >= scrollState.translation)) {

                translateViewWithEvent(scrollView, scrollState.translation, ev);

                setHandler(interceptHandler);

                return true;
            }

            // Uses the same oldest sample as deltaX, so velocity is in damped pixels per
            // millisecond; a zero time gap keeps the previous value.
            final long deltaTime = ev.getEventTime() - ev.getHistoricalEventTime(0);
            if (deltaTime > 0) {
                velocity = moveDelta / deltaTime;
            }

            translateView(scrollView, newTranslation);

            if (scrollListener != null) {
                scrollListener.onOverScroll(Math.abs(newTranslation));
            }

            return true;
        }

        @Override
        public boolean handleCancel(MotionEvent ev) {
            // The switch runs first, so the bounce has already started from the current
            // translation when the listener is told; ACTION_CANCEL is reported as true and
            // ACTION_UP as false.
            setHandler(releaseAnimator);
            if (scrollListener != null) {
                scrollListener.onTouchReleased(ev.getAction() == MotionEvent.ACTION_CANCEL, Math.abs(getTranslationX()));
            }
            return false;
        }

        @Override
        public void onHandlerSwitch(TouchHandler previous) {
        }

    }

    /**
     * 拦截逻辑
     */
    class InterceptHandler implements TouchHandler {

        private final MoveState moveState = new MoveState();

        public InterceptHandler() {
        }

        /**
         * Hands over only at an enabled left edge with a rightward move, or at an enabled right
         * edge with a leftward move. It saves the first pointer, the current translation and the
         * direction as the drag baseline. It then lets the drag handler process this same event,
         * so the first move is not lost.
         */
        @Override
        public boolean handleTouch(MotionEvent ev) {
            if (!prepareDrag(scrollView, moveState, ev)) {
                return false;
            }
            // 仅在已处于左边界且向右拖拽，或已处于右边界且向左拖拽时拦截
            if (!(canOverScrollStart(scrollView) && moveState.positiveDirection)
                    && !(canOverScrollEnd(scrollView) && !moveState.positiveDirection)) {
                return false;
            }
            // 切换至拖拽模式，记录当前手势状态
            scrollState.pointerId = ev.getPointerId(0);
            scrollState.translation = moveState.startTranslation;
            scrollState.positiveDirection = moveState.positiveDirection;
            setHandler(dragHandler);
            return dragHandler.handleTouch(ev);
        }

        @Override
        public boolean handleCancel(MotionEvent ev) {
            // 当拦截处理时，交由父窗处理，而这之前没有其它状态调整，不需要任何处理。
            return false;
        }

        @Override
        public void onHandlerSwitch(TouchHandler previous) {
        }

    }

}

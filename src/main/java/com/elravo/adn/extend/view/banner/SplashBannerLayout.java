/*
 * Renders a configurable splash banner from an AdBannerStrategy. It uses one ConstraintLayout
 * container, optionally with a rounded, stroked background, that holds icons, up to two lines of
 * text and an optional border animation on alpha, color or size. bind builds it in a fixed order:
 * the container, then the icons, whose left and right insets become the text block's margins, then
 * the texts, whose measured width drives the side margins and the scale animation's end width.
 * Clicks go to the container, and a TouchDelegate posted on the parent widens its hit area by the
 * border's click extensions. Detaching cancels the animator and empties the container; attaching
 * again rebuilds both from the stored strategy and text.
 */
package com.elravo.adn.extend.view.banner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.view.ViewFactory;
import com.elravo.adn.extend.strategy.AdBannerStrategy;
import com.elravo.adn.extend.utils.ColorUtils;
import com.elravo.adn.extend.utils.LogUtils;
import com.elravo.adn.extend.view.widget.ImageWidgetView;
import com.elravo.adn.extend.view.widget.FallbackImageView;
import com.elravo.sdk.util.ValueParser;

import java.util.List;

public class SplashBannerLayout extends FrameLayout implements BannerRenderer {
    private static final String TAG = "SplashBannerLayout";
    private static final int WHITE_COLOR = 0xffffffff;
    private static final int BLACK_COLOR = 0xff000000;
    private static final int DEFAULT_BG_COLOR = 0xffffffff;
    private static final int DEFAULT_STROKE_COLOR = 0xffffffff;
    //动画相关
    private ValueAnimator borderAnimator;
    /**
     * Start and end values for whichever animation style is configured, read by the update
     * listener on every frame.
     */
    private float fromAlpha;
    private float toAlpha;
    private int fromColor;
    private int toColor;
    private AdBannerStrategy strategy;
    private FrameLayout.LayoutParams containerParams;
    /**
     * Scale end points in dp, parsed from width*height strings and converted to pixels on each
     * frame.
     */
    private int fromWidth, toWidth;
    private int fromHeight, toHeight;
    /**
     * Tallest icon height in pixels, compared with totalHeight in bind to add vertical padding.
     */
    private int iconHeight;
    // 起始布局id
    private int CONTAINER_ID = 1000;
    /**
     * The container gets the fixed CONTAINER_ID, and icon and text constraints point at that id.
     */
    private ConstraintLayout container;
    private ValueAnimator.AnimatorUpdateListener animatorListener;
    /**
     * Widest footprint in pixels (margins plus width) of the left-pinned and right-pinned icons;
     * the text block uses these as its margins.
     */
    private int leftInset = 0;
    private int rightInset = 0;
    private LinearLayout contentLayout;
    private int containerHeight;
    /**
     * totalHeight stays 0 when the strategy has no border, because only initContainer sets it.
     */
    private int totalHeight;
    // margin
    private float marginLeft;
    private float marginRight;
    // 点击
    private Rect touchRect;
    /**
     * Click extensions from the border, clamped to at least 0 and added as pixels around the
     * container's bounds.
     */
    private int touchExtendVertical;
    private int touchExtendHorizontal;
    private View parentView;
    /**
     * Widest text line in pixels plus the text block's side padding; it stays 0 until addContents
     * runs.
     */
    private float contentWidth = 0;
    private Runnable touchDelegateTask;
    // 节流控制
    private long lastUpdateTime = 0;
    /**
     * updateTouchDelegate skips calls within this many milliseconds of lastUpdateTime; the last
     * frame of the scale animation resets lastUpdateTime to 0 to force one update.
     */
    private long updateIntervalMs = 100; // 更新节流间隔，默认100ms
    private String defaultText;

    public SplashBannerLayout(Context context) {
        super(context);
        initView();
    }

    public SplashBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SplashBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void bind(AdBannerStrategy adBannerStrategy, Object originAd, String defaultText) {
        // bind may be called again. Old views, the old animator and the size state are reset.
        this.removeAllViews();
        if (borderAnimator != null) {
            borderAnimator.cancel();
            borderAnimator = null;
        }
        iconHeight = 0;
        strategy = adBannerStrategy;
        this.defaultText = defaultText;
        totalHeight = 0;
        leftInset = 0;
        rightInset = 0;
        contentWidth = 0;

        // The order matters. addIcons fills leftInset and rightInset before addContents reads them
        // as margins, and both applyBorderMargins and the scale setup read the contentWidth that
        // addContents computes.
        initContainer(originAd);
        addIcons();
        addContents(defaultText);
        applyBorderMargins();
        startBorderAnimation();
        // When the view is not yet attached, onAttachedToWindow starts the animator instead.
        if (borderAnimator != null && isAttachedToWindow()) {
            borderAnimator.start();
        }
        // Icons taller than the container get equal room above and below: 140 px icons in a 112 px
        // container give 14 px of padding on each side.
        if (iconHeight > totalHeight) {
            int vPadding = (iconHeight - totalHeight) / 2;
            setPadding(0, vPadding, 0, vPadding);
        }
    }


    // 边框左右间距适配
    private void applyBorderMargins() {
        // Runs only when a border exists; it shrinks the configured side spaces so they fit beside
        // the text and icons on the screen.
        AdBannerStrategy.Border border = strategy.border;
        if (null == border || null == container) {
            return;
        }

        int screenWidth = DisplayUtil.getScreenWidth(getContext());
        if (screenWidth <= 0) {
            return;
        }

        // 父容器可用宽度（扣除文字及icon占用的区域）
        int availableWidth = (int) (screenWidth - contentWidth - (leftInset) - (rightInset));

        // Border spaces scale with screen width over 375: a leftSpace of 16 on a 1080 px screen
        // gives 16 * 1080 / 375 = 46 px after truncation.
        float tempLeftSpace = border.leftSpace;
        int leftSpace = 0;
        if (tempLeftSpace > 0) {
            leftSpace = (int) (tempLeftSpace * screenWidth / 375);
        }

        float tempRightSpace = border.rightSpace;
        int rightSpace = 0;
        if (tempRightSpace > 0) {
            rightSpace = (int) (screenWidth * tempRightSpace / 375);
        }

        //是否展示不下
        int expectBorderWidth = leftSpace + rightSpace;
        // When the spaces don't fit, each side loses half the overflow: 46 + 46 against 60 px
        // available leaves 30 and 30. With no room at all, both margins are 0.
        if (availableWidth > 0) {
            if (expectBorderWidth > availableWidth) {
                // 双侧等比压缩
                int overlap = (expectBorderWidth - availableWidth);
                int perSideReduce = overlap / 2;
                leftSpace = leftSpace - perSideReduce;
                rightSpace = rightSpace - perSideReduce;
            }
        } else {
            leftSpace = 0;
            rightSpace = 0;
        }

        marginLeft = leftSpace;
        marginRight = rightSpace;

        // 应用margins
        containerParams = (LayoutParams) container.getLayoutParams();
        // A scale animation later clears these margins and centers the container instead.
        containerParams.leftMargin = (int) marginLeft;
        containerParams.rightMargin = (int) marginRight;
        container.setLayoutParams(containerParams);
    }

    /**
     * 添加图片
     */
    private void addIcons() {
        List<AdBannerStrategy.Icon> icons = strategy.icons;
        if (null == icons || icons.size() == 0 || null == container) {
            return;
        }

        for (AdBannerStrategy.Icon icon : icons) {
            // Each icon is at least 20dp in each dimension, so a configured 12 by 30 becomes 20 by
            // 30 dp.
            final int curIconWidth = DisplayUtil.dip2px(getContext(), Math.max(icon.width, 20));
            final int curIconHeight = DisplayUtil.dip2px(getContext(), Math.max(icon.height, 20));
            iconHeight = Math.max(iconHeight, curIconHeight);

            //参数
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(curIconWidth, curIconHeight);
            int leftSpace = DisplayUtil.dip2px(getContext(), icon.leftSpace > 0 ? (int) icon.leftSpace : 0);
            int rightSpace = DisplayUtil.dip2px(getContext(), icon.rightSpace > 0 ? (int) icon.rightSpace : 0);
            int curLeftInset = 0;
            int curRightInset = 0;
            // posStyle 0 pins the icon left and 2 pins it right, and each records how far the text
            // must stay clear. posStyle 1 centers the icon and reserves no space. Any other value
            // leaves the icon without a horizontal constraint.
            switch (icon.posStyle) {
                case 0:
                    params.leftToLeft = container.getId();
                    curLeftInset = leftSpace + rightSpace + curIconWidth;
                    break;
                case 1:
                    // 水平居中
                    params.leftToLeft = container.getId();
                    params.rightToRight = container.getId();
                    break;
                case 2:
                    params.rightToRight = container.getId();
                    curRightInset = leftSpace + rightSpace + curIconWidth;
                    break;
                default:
                    break;
            }
            params.topToTop = container.getId();
            params.bottomToBottom = container.getId();
            params.leftMargin = leftSpace;
            params.rightMargin = rightSpace;
            // Icons on the same side do not add up; the widest footprint wins.
            leftInset = Math.max(leftInset, curLeftInset);
            rightInset = Math.max(rightInset, curRightInset);

            // 加载图片
            String imageUrl = icon.imageUrl;
            // From Lollipop on, ImageWidgetView is used and imageStyle 0 or 1 picks the second
            // load argument; older versions get FallbackImageView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImageWidgetView iconView = new ImageWidgetView(getContext());
                int imageStyle = icon.imageStyle;
                switch (imageStyle) {
                    case 0:
                        iconView.load(imageUrl, false);
                        container.addView(iconView, params);
                        break;
                    case 1:
                        iconView.load(imageUrl, true);
                        container.addView(iconView, params);
                        break;
                    default:
                        return;
                }
            } else {
                FallbackImageView iconView = new FallbackImageView(getContext());
                iconView.load(imageUrl);
                container.addView(iconView, params);
            }
        }
    }

    /**
     * 添加文本内容
     */
    private void addContents(String defaultText) {
        List<AdBannerStrategy.Content> contents = strategy.contents;
        if (null == contents || contents.size() == 0 || null == container) {
            return;
        }

        // A vertical text block that spans the container between the icon insets and is centered
        // vertically.
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        ConstraintLayout.LayoutParams contentLayoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        AdBannerStrategy.Content contentFirst = contents.get(0);
        // 创建
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,  // LinearLayout内宽度填满
                LayoutParams.WRAP_CONTENT            // 高度自适应
        );
        // A non-empty defaultText from bind replaces the first entry's title.
        String realDefaultText = TextUtils.isEmpty(defaultText) ? contentFirst.title : defaultText;
        TextView primaryTextView = ViewFactory.createTextView(
                getContext(),
                contentFirst.font,
                ColorUtils.parseColor(contentFirst.color, BLACK_COLOR),
                realDefaultText,
                contentFirst.textAlignment
        );
        contentLayout.addView(primaryTextView, textParams);
        primaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // 标题文字宽度
        contentWidth = measureTextWidth(primaryTextView);

        // 有副标题，最多两行文本
        if (contents.size() == 2) {
            // This second line is added only when the list has exactly two entries; any other
            // count shows the first line alone.
            AdBannerStrategy.Content contentSecond = contents.get(1);

            LinearLayout.LayoutParams textParamsSecond = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,  // LinearLayout内宽度填满
                    LayoutParams.WRAP_CONTENT            // 高度自适应
            );
            TextView secondaryTextView = ViewFactory.createTextView(
                    getContext(),
                    contentSecond.font,
                    ColorUtils.parseColor(contentSecond.color, BLACK_COLOR),
                    contentSecond.title,
                    contentSecond.textAlignment
            );
            // The entry with the larger textAlignment is bold and the other is normal; equal
            // values make both bold.
            contentLayout.addView(secondaryTextView, textParamsSecond);

            // 设置首选字体
            if (contentFirst.textAlignment > contentSecond.textAlignment) {
                primaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                secondaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else if (contentFirst.textAlignment < contentSecond.textAlignment) {
                primaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                secondaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                primaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                secondaryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            // 标题文字宽度
            contentWidth = Math.max(contentWidth, measureTextWidth(secondaryTextView));
        }

        // 设置内边距
        int padLeft = DisplayUtil.dip2px(getContext(), contentFirst.leftSpace > 0 ? contentFirst.leftSpace : 20);
        int padRight = DisplayUtil.dip2px(getContext(), contentFirst.rightSpace > 0 ? contentFirst.rightSpace : 20);
        // The padding comes from the first entry, 20dp per side when unset, and is added to
        // contentWidth: a 250 px widest line at density 3 becomes 250 + 60 + 60 = 370 px.
        contentLayout.setPadding(padLeft, 0, padRight, 0);
        contentWidth += padLeft + padRight;
        contentLayoutParams.leftToLeft = container.getId();
        contentLayoutParams.rightToRight = container.getId();
        contentLayoutParams.topToTop = container.getId();
        contentLayoutParams.bottomToBottom = container.getId();

        contentLayoutParams.leftMargin = leftInset;
        contentLayoutParams.rightMargin = rightInset;

        container.addView(contentLayout, contentLayoutParams);
    }

    /**
     * 获取文本宽度
     */
    private float measureTextWidth(TextView textView) {
        if (textView == null || textView.getText() == null || textView.getPaint() == null) {
            return 0;
        }

        // 获取文本内容
        String text = textView.getText().toString();

        // 获取画笔并测量宽度
        Paint paint = textView.getPaint();
        // Measures the whole text with the view's paint, regardless of any ellipsis shown, and
        // adds 1 px; null text or a null paint yields 0.
        float width = paint.measureText(text);

        return width + 1;
    }

    /**
     * 开始边框动画
     */
    private void startBorderAnimation() {
        AdBannerStrategy.Border border = strategy.border;
        if ((null == container) || null == border) {
            return;
        }

        // Only a border with a non-empty animation style animates; otherwise borderAnimator stays
        // null.
        if ((null == border.animation || TextUtils.isEmpty(border.animation.style))) {
            return;
        }

        // isRepeat 为 0 时无限循环
        boolean repeatForever = border.animation.isRepeat == 0;
        // 动画时长
        AdBannerStrategy.Animation animation = border.animation;

        borderAnimator = ValueAnimator.ofFloat(0f, 1f);
        // time is in seconds, so 1.5 gives 1500 ms.
        borderAnimator.setDuration((long) (animation.time * 1000));
        // isRepeat 0 plays forward and back without end; any other value plays the animation once.
        if (repeatForever) {
            // 无限循环
            borderAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // 模式：先正向后反向
            borderAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }

        containerParams = (LayoutParams) container.getLayoutParams();
        // initContainer always sets a GradientDrawable background when a border exists, and this
        // method returns early without a border.
        GradientDrawable borderDrawable = (GradientDrawable) container.getBackground();

        // 初始化动画参数
        switch (border.animation.style) {
            case "alpha":
                // A missing or non-numeric value is 1, fully opaque.
                fromAlpha = ValueParser.parseFloat(animation.propFrom, 1f);
                toAlpha = ValueParser.parseFloat(animation.propTo, 1f);
                break;

            case "color":
                fromColor = ColorUtils.parseColor(animation.propFrom, WHITE_COLOR);
                toColor = ColorUtils.parseColor(animation.propTo, WHITE_COLOR);
                break;

            case "scale":
                // 宽高尺寸
                if (animation.propFrom != null && animation.propFrom.split("\\*").length >= 2) {
                    // Sizes are written as width*height in dp, for example 100*40; a value without
                    // two parts leaves the earlier numbers in the fields.
                    fromWidth = ValueParser.parseInt(animation.propFrom.split("\\*")[0], 0);
                    fromHeight = ValueParser.parseInt(animation.propFrom.split("\\*")[1], 0);
                }
                if (animation.propTo != null && animation.propTo.split("\\*").length >= 2) {
                    toWidth = ValueParser.parseInt(animation.propTo.split("\\*")[0], 0);
                    toHeight = ValueParser.parseInt(animation.propTo.split("\\*")[1], 0);
                }
                // Converts the text and icon footprint back to dp and adds 1: 300 px at density 3
                // is 100 dp, so textWidth is 101.
                int textWidth = DisplayUtil.toDp(getContext(), contentWidth + leftInset + rightInset) + 1;
                // With textWidth 101, a configured toWidth of 80 is raised to 101.
                if (toWidth < textWidth) {
                    // 缩放终点宽度需容纳文字内容，传入尺寸不足时增大toWidth
                    toWidth = textWidth;
                }

                // 初始尺寸
                containerParams.width = DisplayUtil.dip2px(getContext(), fromWidth);
                containerParams.height = DisplayUtil.dip2px(getContext(), fromHeight);
                // The container starts at the from size, centered, and the margins from
                // applyBorderMargins are cleared, so the animation alone sets its width.
                containerParams.gravity = Gravity.CENTER;
                containerParams.leftMargin = 0;
                containerParams.rightMargin = 0;
                container.setLayoutParams(containerParams);
                break;
        }

        // 设置更新监听器
        animatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to 1, and back to 0 on reversed repeats; each style
                // interpolates linearly between its from and to values.
                float fraction = (float) animation.getAnimatedValue();

                switch (border.animation.style) {
                    case "alpha":
                        float curAlpha = fromAlpha + (toAlpha - fromAlpha) * fraction;
                        container.setAlpha(curAlpha);
                        break;

                    case "color":
                        if (borderDrawable != null) {
                            //  直接修改背景drawable的颜色
                            int curFrameColor = ColorUtils.interpolate(fromColor, toColor, fraction);
                            borderDrawable.setColor(curFrameColor);
                            container.setBackground(borderDrawable);
                        }
                        break;

                    case "scale":
                        // Halfway through, a scale from 100*40 to 200*60 gives 150*50 dp.
                        int curWidth = (int) (fromWidth + (toWidth - fromWidth) * fraction);
                        int curHeight = (int) (fromHeight + (toHeight - fromHeight) * fraction);

                        containerParams.width = DisplayUtil.dip2px(getContext(), curWidth);
                        containerParams.height = DisplayUtil.dip2px(getContext(), curHeight);
                        container.setLayoutParams(containerParams);

                        // 尺寸变化后更新点击区域，最后一帧不节流
                        if (animation.getAnimatedFraction() == 1f) {
                            lastUpdateTime = 0;
                        }
                        updateTouchDelegate();
                        break;
                }
            }
        };

        borderAnimator.addUpdateListener(animatorListener);
        // The animator is only configured here. It starts one second after onAttachedToWindow, or
        // after bind when the view is already attached.
        borderAnimator.setStartDelay(1000);
    }

    /**
     * 初始化容器
     */
    private void initContainer(Object originAd) {
        // The container fills the width; its height wraps its content unless a border sets one.
        containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 包含图片和文本的容器
        container = new ConstraintLayout(getContext());
        container.setId(CONTAINER_ID);
        container.setClipChildren(false);
        container.setClipToPadding(false);
        // The ad object is stored on the container as its tag.
        if (originAd != null) {
            container.setTag(originAd);
        }
        AdBannerStrategy.Border border = strategy.border;
        if (null == border) {
            addView(this.container, containerParams);
            return;
        }

        GradientDrawable drawable = new GradientDrawable();
        // 背景色
        if (!TextUtils.isEmpty(border.bgColor)) {
            int bgColor = ColorUtils.parseColor(border.bgColor, DEFAULT_BG_COLOR);
            drawable.setColor(bgColor);
        }

        // 圆角
        if (border.cornerRadius > 0) {
            float corner = DisplayUtil.dip2px(getContext(), (int) border.cornerRadius);
            drawable.setCornerRadius(corner);
        }

        // 描边色
        if (!TextUtils.isEmpty(border.sideColor)) {
            int sideColor = ColorUtils.parseColor(border.sideColor, DEFAULT_STROKE_COLOR);

            // 描边宽度1dp
            int sideWidthPx = DisplayUtil.dip2px(getContext(), 1);

            drawable.setStroke(sideWidthPx, sideColor);
        }

        // 设置容器背景
        container.setBackground(drawable);

        // Negative click extensions become 0.
        touchExtendVertical = Math.max(border.clickHeightExtend, 0);
        touchExtendHorizontal = Math.max(border.clickWidthExtend, 0);

        // 设置高度
        if (border.height <= 0) {
            // A missing height becomes 56dp and is written back into the strategy's border object.
            border.height = 56;
        }
        containerHeight = DisplayUtil.dip2px(getContext(), border.height);

        totalHeight = Math.max(0, containerHeight);
        containerParams.height = containerHeight;
        container.setLayoutParams(containerParams);

        addView(this.container, containerParams);
    }


    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the container, the same view the TouchDelegate targets; before bind
        // has built a container, the layout itself takes it.
        if (container != null) {
            container.setOnClickListener(listener);
        } else {
            super.setOnClickListener(listener);
        }
    }

    /**
     * View 添加点击区域，点击区域对应到布局就是容器（背景）
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.debug("onAttachedToWindow");
        // 重新挂载时恢复 onDetachedFromWindow 移除的子View和动画
        if (strategy != null && container.getChildCount() == 0) {
            // Rebuilds the children that onDetachedFromWindow removed. addIcons only raises the
            // insets, so they keep their bind values, and addContents recomputes contentWidth.
            addIcons();
            addContents(defaultText);
        }
        // The animator was cancelled and dropped on detach, so a new one is built here, with its
        // one-second start delay.
        if (strategy != null && borderAnimator == null) {
            startBorderAnimation();
        }
        if (borderAnimator != null) {
            borderAnimator.start();
            LogUtils.debug("mBorderAnimator start" );
        }

        // 更新触摸区域
        updateTouchDelegate();
    }

    private void updateTouchDelegate() {
        // 节流控制：避免频繁更新
        long currentTime = System.currentTimeMillis();
        // Calls within 100 ms of the last accepted one are dropped, so during a scale animation
        // the hit area follows the container at most about ten times per second.
        if (currentTime - lastUpdateTime < updateIntervalMs) {
            return; // 在节流间隔内，跳过本次更新
        }
        lastUpdateTime = currentTime;

        parentView = (View) this.getParent();
        if (parentView == null || container == null) {
            return;
        }

        // The rectangle is computed in a task posted to the parent, which runs after the parent's
        // pending layout, when child positions are current.
        touchDelegateTask = new Runnable() {
            @Override
            public void run() {
                // 设置触摸区域
                touchRect = new Rect();
                SplashBannerLayout.this.getHitRect(touchRect);
                // Left and right are in the parent's coordinates: the container's position plus
                // this layout's left in its parent.
                touchRect.left = container.getLeft() + SplashBannerLayout.this.getLeft() - touchExtendHorizontal;
                touchRect.right = container.getRight() + SplashBannerLayout.this.getLeft() + touchExtendHorizontal;
                touchRect.top = container.getTop() + SplashBannerLayout.this.getTop() - touchExtendVertical;
                touchRect.bottom = container.getBottom() + SplashBannerLayout.this.getTop() + touchExtendVertical;

                LogUtils.debug("add 区域 Rect " + touchRect.toString());
                // The rectangle is also stored as this layout's tag.
                setTag(touchRect);

                // 父容器设置
                TouchDelegate touchDelegate = new TouchDelegate(touchRect, container);
                // A parent holds a single TouchDelegate, so each run replaces the previous one.
                parentView.setTouchDelegate(touchDelegate);
            }
        };
        // 延迟执行：等待父容器布局完成
        parentView.post(touchDelegateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.debug("onDetachedFromWindow");

        // 停止动画
        if (borderAnimator != null) {
            borderAnimator.cancel();
            borderAnimator = null;
            LogUtils.debug("mBorderAnimator cancel" );
        }

        // 移除所有子View
        if (container != null) {
            container.removeAllViews();
        }

        // 移除TouchDelegate
        if (touchDelegateTask != null && parentView != null) {
            // A pending rectangle task is removed so it does not run after detaching, and the
            // parent reference is cleared.
            parentView.removeCallbacks(touchDelegateTask);
            parentView = null;
        }

        // 移除监听
        if (borderAnimator != null && animatorListener != null) {
            borderAnimator.removeUpdateListener(animatorListener);
        }
    }
}

/*
 * Adds a swipe-left gesture to an ad view. The FrameLayout from getTouchScrollView routes its
 * touch events and scroll computation back into this service, which shifts the content left as the
 * finger moves and returns it on release. A Scroller with zero-duration steps drives the offset.
 * computeScroll clamps the offset at zero and shows the tip view from getTouchServiceView only
 * while the content is shifted. Touch state lives in lastTouchX and scrollLimitX, so one instance
 * follows one gesture at a time.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.util.DisplayUtil;
import com.elravo.sdk.util.VibrateUtil;

/**
 * 一个依赖于 TouchScroll 的自定义样式
 */
public class TouchScrollService implements ISdkViewTouchService {
  private int lastTouchX;
  private final Scroller scroller;
  private boolean scrollEnabled;
  private boolean vibrateEnabled;
  private int swipeOffsetPx;
  private TextView tipView;
  private int scrollLimitX;

  /**
   * 构造函数
   *
   * @param context 上下文
   */
  public TouchScrollService(Context context, boolean scrollEnabled, boolean vibrateEnabled) {
    scroller = new Scroller(context);
    this.scrollEnabled = scrollEnabled;
    this.vibrateEnabled = vibrateEnabled;
    // Leftward drags shorter than this distance from the touch-down point do not move the content.
    this.swipeOffsetPx = DisplayUtil.dpToPx(context, 60);
  }

  @Override
  public void computeScroll(View targetView) {
    if (scroller.computeScrollOffset()) {
      // Scroll X is clamped at zero, so the content can shift left but never right of its resting
      // position.
      targetView.scrollTo(Math.max(scroller.getCurrX(), 0), 0);
      targetView.postInvalidate();
      if (tipView != null) {
        tipView.setVisibility(scroller.getCurrX() <= 0 ? View.GONE : View.VISIBLE);
      }
    }
  }

  @Override
  public ViewGroup getTouchScrollView(Context context) {
    if (!scrollEnabled) {
      return null;
    }
    // The subclass forwards computeScroll and every touch event to this service before normal
    // dispatch, so child views still receive their touches.
    FrameLayout layout = new FrameLayout(context) {
      @Override
      public void computeScroll() {
        TouchScrollService.this.computeScroll(this);
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchScrollService.this.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
      }
    };
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    return layout;
  }

  @Override
  public void dispatchTouchEvent(View targetRootView, MotionEvent event) {
    int curX = (int) event.getX();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        // For example, a touch-down at x=500 with an offset of 120px sets the limit to 380.
        scrollLimitX = curX - swipeOffsetPx;
        lastTouchX = curX;
        return;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // With zero duration, this scrolls by minus the current offset, so the next computeScroll
        // puts the content back at 0.
        scroller.startScroll(targetRootView.getScrollX(), 0, -targetRootView.getScrollX(), 0, 0);
        targetRootView.postInvalidate();
        return;

      case MotionEvent.ACTION_MOVE:
        // A positive dx means the finger moved left. Continuing the example, moving from 390 to
        // 370 gives dx=20 and scrolls only because 370 is below 380. Moves that stay above the
        // limit are ignored but still update lastTouchX.
        int dx = lastTouchX - curX;
        if (dx > 0) {
          if (curX < scrollLimitX) {
            scroller.startScroll(targetRootView.getScrollX(), 0, dx, 0, 0);
            targetRootView.postInvalidate();
          }
        } else {
          // Rightward moves always scroll back, and the clamp in computeScroll keeps the offset
          // from going below zero.
          scroller.startScroll(targetRootView.getScrollX(), 0, dx, 0, 0);
          targetRootView.postInvalidate();
        }
        lastTouchX = curX;
        return;

      default:
        return;
    }
  }

  @Override
  public TextView getTouchServiceView(Context context) {

    // The tip view is created once and reused on later calls.
    if (tipView != null) {
      return tipView;
    }

    tipView = new TextView(context);
    tipView.setText("松手查看详情<<");
    tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    tipView.setGravity(Gravity.CENTER);
    tipView.setSingleLine(false);
    int dpToPx = DisplayUtil.dpToPx(context, 1);
    tipView.setPadding(dpToPx, 0, dpToPx, 0);
    // This call must come after tipView is assigned, because changeTheme does nothing while
    // tipView is null.
    changeTheme(false);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
      DisplayUtil.dpToPx(context, 28),
      FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    tipView.setLayoutParams(layoutParams);

    // The tip stays hidden until computeScroll sees a positive scroll offset.
    tipView.setVisibility(View.GONE);
    return tipView;
  }

  @Override
  public void changeTheme(boolean dark) {
    if (tipView != null) {
      if (dark) {
        tipView.setTextColor(Color.parseColor("#33FFFFFF"));
      } else {
        tipView.setTextColor(Color.parseColor("#59222222"));
      }
    }
  }

  @Override
  public void vibrate(Context context, int scene) {
    if (!vibrateEnabled) {
      return;
    }
    // Vibrates only for scene 2, and only when vibration was enabled in the constructor.
    if (scene == 2) {
      VibrateUtil.vibrate(context, 300);
    }
  }
}

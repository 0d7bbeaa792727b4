package com.elravo.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Touch behaviour of an ad view: swipe scrolling, its tip and touch feedback.
 */
public interface ISdkViewTouchService {

    void computeScroll(View targetView);

    ViewGroup getTouchScrollView(Context context);

    void dispatchTouchEvent(View targetRootView, MotionEvent event);

    TextView getTouchServiceView(Context context);

    void changeTheme(boolean dark);

    void vibrate(Context context, int scene);
}

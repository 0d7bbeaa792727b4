package com.elravo.adn.huichuan.view.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view the huichuan carousels build on.
 */
public class BaseScrollView extends HorizontalScrollView {

    public BaseScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        // There is only the three-argument constructor, so XML inflation, which needs (Context,
        // AttributeSet), cannot create this view.
        super(context, attrs, defStyleAttr);
    }
}

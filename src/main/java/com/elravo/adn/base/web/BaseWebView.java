package com.elravo.adn.base.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's WebView: JavaScript and DOM storage on. Vertical scrolling is off until
 * setYScrollAble(true).
 */
public class BaseWebView extends WebView {

    private boolean yScrollAble;

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);
    }

    public void setYScrollAble(boolean yScrollAble) {
        this.yScrollAble = yScrollAble;
        setVerticalScrollBarEnabled(yScrollAble);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, yScrollAble ? y : 0);
    }
}

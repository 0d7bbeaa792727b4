/*
 * Builds a splash panel of up to three buttons from a ButtonParams bundle. The constructor
 * inflates the layout into this frame, pads the container, fills in the description, hides all
 * three button slots and then checks the data. With valid data, the first btnCount slots are shown
 * with their texts, and each gets a listener that reports its action string and slot index to the
 * callback. With invalid data, a banner view is appended to the container instead, the description
 * is hidden, and taps report the first action at index 0. All setup happens once in the
 * constructor.
 */
package com.elravo.adn.extend.view.multiplebtn;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.SdkAdverConfigManager;
import com.elravo.sdk.util.ResUtil;

public class SplashMultipleBtnView extends FrameLayout {
    /**
     * A plain holder filled in by the caller. btnTexts and btnActions are read in parallel, so
     * slot i shows btnTexts[i] and reports btnActions[i].
     */
    public static class ButtonParams {
        public Context context;
        public InteractiveCallback callback;
        public int btnCount; // 按钮数量
        public String[] btnTexts; // 按钮显示文本
        public String[] btnActions; // 按钮点击回传值
        public String descText; // splash全局描述文本
        public String subText; // 副标题文本
        /**
         * When true, the larger spacing is used: 48dp instead of 14dp bottom padding, and in the
         * banner fallback a 60dp instead of 30dp bottom margin.
         */
        public boolean bottomSpaced;
    }

    private LinearLayout container;
    private TextView descView;
    private View[] buttons;
    private ButtonParams params;

    /**
     * params and its context must be non-null. All views are built here, so later changes to
     * btnCount, btnTexts or descText have no effect.
     */
    public SplashMultipleBtnView(ButtonParams params) {
        super(params.context);
        this.params = params;
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the views looked up below are children of this
        // frame. The layout and view ids are resolved by name at runtime.
        LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "noah_adn_splash_multiple_btn_layout"), this, true);

        // Two buttons get less top padding: 18dp against 26dp for any other count.
        int paddingTop = DisplayUtil.dip2px(params.context, params.btnCount == 2 ? 18f : 26f);
        int paddingBottom = DisplayUtil.dip2px(params.context, params.bottomSpaced ? 48f : 14f);

        container = findViewById(ResUtil.getViewId(getContext(), "noah_llContainer"));
        container.setPadding(0, paddingTop, 0, paddingBottom);

        descView = findViewById(ResUtil.getViewId(getContext(), "noah_tvDesc"));

        // Every slot holds its own TextView with the same id, so each text view is looked up
        // inside its slot rather than from this frame.
        LinearLayout btnItem1 = findViewById(ResUtil.getViewId(getContext(), "noah_btnItem1"));
        TextView tvShow1 = btnItem1.findViewById(ResUtil.getViewId(getContext(), "noah_tvShow"));

        LinearLayout btnItem2 = findViewById(ResUtil.getViewId(getContext(), "noah_btnItem2"));
        TextView tvShow2 = btnItem2.findViewById(ResUtil.getViewId(getContext(), "noah_tvShow"));

        LinearLayout btnItem3 = findViewById(ResUtil.getViewId(getContext(), "noah_btnItem3"));
        TextView tvShow3 = btnItem3.findViewById(ResUtil.getViewId(getContext(), "noah_tvShow"));

        // Only three slots exist; validation sends a btnCount above 3 to the fallback banner.
        buttons = new View[]{btnItem1, btnItem2, btnItem3};
        TextView[] textViews = {tvShow1, tvShow2, tvShow3};

        // An empty descText keeps whatever text the layout gives the description view.
        String desc = params.descText;
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }

        // Hiding all slots first means only the first btnCount are shown again below; with
        // btnCount 2, the third slot stays gone.
        hideButtons();

        // 参数错误  显示默认banner,并且不显示副标题
        if (isButtonDataInvalid()) {
            Log.d("splashCore", "多按钮样式 协议失败，返回默认banner");
            showBannerFallback();
            return;
        }

        // The check above has ensured that both arrays hold at least btnCount non-empty entries. A
        // btnCount of 0 with non-empty arrays passes that check and leaves every slot hidden.
        for (int i = 0; i < params.btnCount; i++) {
            buttons[i].setVisibility(VISIBLE);
            String text = params.btnTexts[i];
            if (!TextUtils.isEmpty(text)) {
                textViews[i].setText(text);
            }
            String action = params.btnActions[i];
            // A listener is only attached when a callback exists at construction; a callback set
            // later never receives clicks from these slots.
            if (!TextUtils.isEmpty(action) && params.callback != null) {
                // i is copied to a final local so each listener reports its own slot, e.g. the
                // second slot reports 1.
                final int index = i;
                buttons[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        params.callback.onMultipleBtnClick(action, index);
                    }
                });
            }
        }
    }

    private void showBannerFallback() {
        // The banner comes from the shared config manager and is appended to the container after
        // the inflated children.
        View view = SdkAdverConfigManager.getInstance().getBannerContainerStrategy(params.context, false, null, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = params.bottomSpaced ? DisplayUtil.dip2px(params.context, 60f) : DisplayUtil.dip2px(params.context, 30f);
        container.addView(view, layoutParams);
        descView.setVisibility(GONE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports slot 0 with the first action, or an empty string when btnActions is null
                // or empty. The callback and the actions are read at tap time.
                String action = params.btnActions == null || params.btnActions.length <= 0 ? "" : params.btnActions[0];
                if (params.callback != null) {
                    params.callback.onMultipleBtnClick(action, 0);
                }
            }
        });
    }

    /**
     * Invalid when btnCount is above the three slots, either array is null or empty, shorter than
     * btnCount, or holds an empty text or action within the first btnCount entries.
     */
    private boolean isButtonDataInvalid() {
        // Example: btnCount 2 with texts {"Go"} and two actions is invalid because the texts
        // length 1 is less than 2. A btnCount of 4 is rejected by the first condition.
        if (params.btnCount > buttons.length
                || params.btnTexts == null
                || params.btnActions == null
                || params.btnTexts.length == 0
                || params.btnActions.length == 0
                || params.btnActions.length < params.btnCount
                || params.btnTexts.length < params.btnCount) {
            return true;
        }
        //只要有一个的button是空的，则数据错误
        for (int i = 0; i < params.btnCount; i++) {
            String btnText = params.btnTexts[i];
            String action = params.btnActions[i];

            if (TextUtils.isEmpty(btnText) || TextUtils.isEmpty(action)) {
                return true;
            }
        }
        return false;
    }

    private void hideButtons() {
        for (View button : buttons) {
            button.setVisibility(GONE);
        }
    }
}

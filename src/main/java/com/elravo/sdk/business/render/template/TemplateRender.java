/*
 * Builds a template-based native ad view and sizes it for the device. The constructor first runs
 * initTemplate, which takes the template id, view and style from the container, passes the view
 * and a TemplateDelegate to RenderHelper.applyTemplateStyle, and optionally wraps the view in a
 * transparent FrameLayout. It then runs layoutTemplate, which resizes the media container and the
 * template view. TemplateDelegate fills each child by numeric view id from the ad assets, the live
 * info and the download info, records the icon, media and extra containers in the render's fields,
 * and registers views for clicks. bindView later attaches the prepared template to a host layout
 * through RenderHelper.
 */
package com.elravo.sdk.business.render.template;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.api.AdRenderParam;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.ISdkBridge;
import com.elravo.api.RequestInfo;
import com.elravo.api.bean.TemplateExpand;
import com.elravo.api.bean.TemplateParameter;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.api.delegate.ISdkTemplateContainer;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.common.LiveInfo;
import com.elravo.sdk.business.render.BaseRender;
import com.elravo.sdk.business.render.RenderCache;
import com.elravo.sdk.business.render.RenderHelper;
import com.elravo.sdk.business.render.SdkRenderUtil;
import com.elravo.sdk.business.render.delegate.RenderDelegate;

public class TemplateRender extends BaseRender {

    /**
     * Kept for the view-id lookups in bindView and for the web pages opened by openLink.
     */
    private ISdkBridge sdkBridge;
    /**
     * Taken from the container in initTemplate. The delegate's getTemplateId returns this style's
     * id, while the branching in this class reads the templateId field.
     */
    private TemplateStyleBean templateStyle;
    /**
     * Source name shown by view ids 610 and 625 when the assets carry no Chinese ad name.
     */
    private static final String fallbackName = "汇川";
    /**
     * Config key looked up per slot through the bridge; the result is appended to titles only for
     * templates 1 and 5.
     */
    private final String titleSuffixKey = "template_title_sufixx";

    /**
     * Adapter between one ad's assets and the template views: fillView maps each numeric view id
     * to the asset it shows, and the getters pass asset and request flags through.
     */
    protected class TemplateDelegate implements RenderDelegate {
        /**
         * Follower and watch counts strictly above this are shown in whole units of ten thousand
         * with a "W" suffix.
         */
        private final int unitThreshold = 10000;
        private INativeAssets assets;
        private ISdkBridge bridge;
        private LiveInfo liveInfo;
        private String assetId;
        private DownloadApkInfo apkInfo;
        private boolean needRegistView;
        private boolean rootViewClickable;

        /**
         * needRegistView and rootViewClickable are copied as booleans from the request info once,
         * so later changes to that request info do not reach this delegate.
         */
        public TemplateDelegate(INativeAssets assets, ISdkBridge bridge, DownloadApkInfo apkInfo) {
            this.assets = assets;
            this.bridge = bridge;
            // Used as the RenderCache key for the interaction figures built under view id 614.
            assetId = assets.getAssetId();
            this.apkInfo = apkInfo;
            needRegistView = bridge.getRequestInfo().needRegistView;
            liveInfo = assets.getLiveInfo();
            rootViewClickable = bridge.getRequestInfo().enableRootViewClickable;
        }

        /**
         * Same test as isAppTemplate; it picks the shorter label prefixes for the download info
         * views.
         */
        private boolean isSpecialLayout() {
            return isAppTemplate();
        }

        @Override
        public int getAdnId() {
            return assets.getAdnId();
        }

        @Override
        public int getCreateType() {
            return assets.getCreateType();
        }

        @Override
        public boolean isSlideTouchOpen() {
            return assets.openSdkSlideTouch();
        }

        @Override
        public Image getBusinessWidget() {
            return assets.getBusinessWidget();
        }

        @Override
        public boolean isIconEmpty() {
            return assets.getIcon() == null ||
                    SdkRenderUtil.isEmpty(assets.getIcon().getUrl());
        }

        @Override
        public boolean isAppTemplate() {
            // True only for template 3 with download info present; for example, template 3 without
            // apkInfo gives false.
            return templateId == 3 && apkInfo != null;
        }

        @Override
        public void fillView(int viewId, View view, TemplateParameter param) {
            // Each id casts the view to the type it expects (TextView or ViewGroup), so a layout
            // that puts another view type under that id throws ClassCastException. Ids without a
            // case, and the empty cases, change nothing, but the view is still registered below.
            switch (viewId) {
                case 600:
                    TextView text_action = (TextView) view;
                    text_action.setText(assets.getCallToAction());
                    break;
                case 601:
                    // Only recorded here; the icon itself is not loaded in this method.
                    iconContainer = (ViewGroup) view;
                    break;
                case 602:
                    TextView tv_title = (TextView) view;
                    String suffixDesc = null;
                    // Live templates show the author nickname instead of the ad title. With no
                    // live info the title text is left as the layout had it.
                    if (SdkRenderUtil.isLiveTemplate(templateId)) {
                        LiveInfo info = liveInfo;
                        if (info == null) {
                            break;
                        } else {
                            tv_title.setText(info.getAuthorNickName());
                            break;
                        }
                    }
                    // An empty title leaves the view's existing text unchanged.
                    if (SdkRenderUtil.isNotEmpty(assets.getTitle())) {
                        if (templateId == 1 || templateId == 5) {
                            // The literal is passed as the third argument to the config lookup,
                            // and whatever string comes back is appended directly after the title.
                            suffixDesc = bridge.getSdkConfigFromBridge(assets.getSlotKey(), titleSuffixKey, " 赞助正版章节");
                            tv_title.setText(assets.getTitle() + suffixDesc);
                        } else {
                            tv_title.setText(assets.getTitle());
                        }
                    }
                    break;
                case 603:
                    TextView tv_desc = (TextView) view;
                    String desc = assets.getDescription();
                    // Only template 6 falls back to the title when the description is empty; other
                    // templates set the empty or null description as it is.
                    if (SdkRenderUtil.isEmpty(desc) && templateId == 6){
                        desc = assets.getTitle();
                    }
                    tv_desc.setText(desc);
                    break;
                case 604:
                    // Recorded for layoutTemplate, which resizes this container for templates 1, 9
                    // and 10.
                    mediaContainer = (ViewGroup) view;
                    break;
                case 605:
                    break;
                case 606:
                    break;
                case 607:
                    break;
                case 608:
                    break;
                case 609:
                    // the extra container is not registered as a click view
                    extraContainer = view;
                    return;
                case 611:
                    break;
                case 612:
                    LiveInfo liveInfo = this.liveInfo;
                    // Without live info the text is left alone, but the view is still registered
                    // for clicks below.
                    if (liveInfo == null) break;
                    TextView tv_sub = (TextView) view;
                    int follower = liveInfo.getFollowerCount();
                    String followStr = String.valueOf(follower);
                    // Integer division truncates: 25000 gives "2W", 19999 gives "1W", and exactly
                    // 10000 stays "10000" because the test is strictly greater.
                    if (follower > unitThreshold) {
                        followStr = follower / 10000 + "W";
                    }
                    String watchStr;
                    int watchout = this.liveInfo.getWatchCount();
                    String watchoutStr = String.valueOf(watchout);
                    if (watchout > unitThreshold) {
                        watchoutStr = watchout / 10000 + "W";
                    }
                    // Some templates show only the watch count; the rest show the follower count
                    // and the watch count together in one string.
                    if (SdkRenderUtil.isOnlyShowWatchOut(templateId)) {
                        watchStr = String.format("%s人正在观看", watchoutStr);
                    } else {
                        watchStr = String.format("粉丝%s·观看%s", followStr, watchoutStr);
                    }
                    SpannableString ss = new SpannableString(watchStr);
                    // The colour span covers the first watchoutStr.length() characters of the
                    // text; for a watch count of "3W" that is the first two characters.
                    if (SdkRenderUtil.isSpanWatchOutColor(templateId)){
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ed6d46"));
                        ss.setSpan(span, 0, watchoutStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_sub.setText(ss);
                    break;
                case 613:
                    LiveInfo info = this.liveInfo;
                    // The coupon block is shown only when live info exists and reports a coupon;
                    // otherwise it is removed from layout with GONE.
                    if (info != null && info.isHasCoupon()) {
                        view.setVisibility(View.VISIBLE);
                        // The price and validity TextViews are found by resource name through the
                        // bridge, not through fixed R ids.
                        TextView tv_price = view.findViewById(bridge.getViewId(view.getContext(), "noah_tv_stencil_native_voucher_price"));
                        tv_price.setText(this.liveInfo.getCouponContent());
                        String date = String.format("有效期：%s~%s", this.liveInfo.getStartTime(), this.liveInfo.getExpireTime());
                        TextView tv_date = view.findViewById(bridge.getViewId(view.getContext(), "noah_tv_stencil_native_voucher_time"));
                        tv_date.setText(date);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    break;
                case 614:
                    TextView tv_interact = (TextView) view;
                    // Without expand data there are no text templates, so the view is hidden.
                    if (param == null || param.getExpand() == null) {
                        tv_interact.setVisibility(View.GONE);
                        break;
                    }
                    TemplateExpand expandData = param.getExpand();


                    String interactText = null;
                    AdInteractData adInteractDatas = (AdInteractData) RenderCache.getInstance().get(assetId);

                    // The first render of an asset builds the figures from the expand data and
                    // caches them under assetId; later renders of the same asset reuse the cached
                    // object, so the numbers stay the same across rebinds.
                    if (adInteractDatas == null){
                        adInteractDatas = new AdInteractData(expandData);
                        RenderCache.getInstance().put(assetId, adInteractDatas);
                    }

                    // App ads fill the download template's star-rate, download-count and
                    // reader-count placeholders; all other ads fill only the click-count
                    // placeholder of the no-download template. Each ${...} placeholder is replaced
                    // with the matching cached string.
                    if (assets.isAppAd()) {
                        String template = expandData.getAdInterDownload();
                        if (SdkRenderUtil.isNotEmpty(template)) {
                            interactText = template.replace("${star_rate}", adInteractDatas.starRate)
                                    .replace("${download_count}", adInteractDatas.downloadCount)
                                    .replace("${reader_count}", adInteractDatas.readerCount);
                        }
                    } else {
                        String template = expandData.getAdInterNoDownload();
                        if (SdkRenderUtil.isNotEmpty(template)) {
                            interactText = template.replace("${click_count}", adInteractDatas.clickCount);
                        }
                    }
                    // The view is hidden when no template text was configured or the result is
                    // empty.
                    if (SdkRenderUtil.isNotEmpty(interactText)) {
                        tv_interact.setText(interactText);
                    } else {
                        tv_interact.setVisibility(View.GONE);
                    }
                    break;
                case 615:
                    break;
                case 616:
                    break;
                case 617:
                    break;
                case 618:
                    break;
                case 619:
                    break;
                case 620:
                    // Without download info each download-detail view is made INVISIBLE, which
                    // keeps its space in the layout, unlike GONE.
                    if (apkInfo != null) {
                        TextView tv_version = (TextView) view;
                        // Inside this branch apkInfo is non-null, so isSpecialLayout reduces to
                        // templateId == 3, which gets the shorter prefix.
                        String versionPrefix = isSpecialLayout() ? "版本" : "版本号：V";
                        tv_version.setText(versionPrefix + apkInfo.versionName);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 621:
                    if (apkInfo != null) {
                        TextView tv_sercert = (TextView) view;
                        // The click opens the privacy agreement URL in the bridge's web page with
                        // no inline HTML.
                        tv_sercert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLink(v.getContext(), "隐私协议", apkInfo.privacyAgreementUrl, null);
                            }
                        });
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 622:
                    if (apkInfo != null) {
                        TextView tv_permission = (TextView) view;
                        tv_permission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String htmlString = null;

                                // Inline HTML is built only when there is no permission URL and at
                                // least one permission description; otherwise htmlString stays
                                // null and only the URL is passed on.
                                if (SdkRenderUtil.isEmpty(apkInfo.permissionUrl) &&
                                        apkInfo.permissionDescriptions != null && apkInfo.permissionDescriptions.size() > 0) {
                                    int index = 0;
                                    StringBuffer buffer = new StringBuffer();
                                    // Descriptions are numbered from 1, so ["a", "b"] becomes
                                    // "<p>1.a</p><p>2.b</p>".
                                    for (String desc : apkInfo.permissionDescriptions) {
                                        buffer.append("<p>");
                                        buffer.append(++index);
                                        buffer.append(".");
                                        buffer.append(desc);
                                        buffer.append("</p>");
                                    }

                                    // Wraps the paragraphs in a full page that declares UTF-8 and
                                    // sets black 34px body text.
                                    StringBuffer webHead =
                                            new StringBuffer()
                                                    .append(
                                                            "<html><head><meta http-equiv='content-type' content='text/html; charset=utf-8'>")
                                                    .append(
                                                            "<meta charset='utf-8' "
                                                                    + " content='1'></head><body style='color: black;font-size:34px;'><p></p>")
                                                    .append(buffer)
                                                    .append("</body></html>");

                                    htmlString = webHead.toString();
                                }

                                // Both the URL and the HTML are passed; when the HTML was built,
                                // the URL is empty.
                                openLink(v.getContext(), "权限协议", apkInfo.permissionUrl, htmlString);
                            }
                        });
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 623:
                    if (apkInfo != null) {
                        TextView tv_developer = (TextView) view;
                        // App templates show the bare author name; other templates add a label
                        // prefix.
                        String developerPrefix = isSpecialLayout() ? "" : "开发者信息：";
                        tv_developer.setText(developerPrefix + apkInfo.authorName);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 624:
                    if (apkInfo != null) {
                        TextView tv_softname = (TextView) view;
                        String softnamePrefix = isSpecialLayout() ? "" : "软件名称：";
                        tv_softname.setText(softnamePrefix + apkInfo.appName);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 626:
                    if (apkInfo != null) {
                        TextView tv_function = (TextView) view;
                        tv_function.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLink(v.getContext(), "产品功能", apkInfo.functionDescUrl, null);
                            }
                        });
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 610:
                case 625:
                    // ad source label
                    String invokeSDKTitle;
                    TextView tv_invoke = (TextView) view;
                    if (SdkRenderUtil.isNotEmpty(assets.getAdChineseName())) {
                        invokeSDKTitle = assets.getAdChineseName();
                    } else {
                        invokeSDKTitle = fallbackName;
                    }
                    // Short-source templates append a suffix to the name; the others put a
                    // "source" label before it.
                    if (SdkRenderUtil.isShortSource(templateId)) {
                        tv_invoke.setText(invokeSDKTitle + "广告");
                    } else {
                        tv_invoke.setText("广告来源: " + invokeSDKTitle);
                    }
                    break;
                default:
                    break;
            }
            // When the root view is clickable, the individual child views are not registered. Id
            // 609 never reaches this point because it returns early.
            if (!rootViewClickable) {
                registerClickView(view);
            }

        }

        @Override
        public String getSlotKey() {
            return assets.getSlotKey();
        }

        @Override
        public ISdkBridge getBridge() {
            return bridge;
        }

        @Override
        public boolean isNeedRegistView() {
            return needRegistView;
        }


        @Override
        public int getTemplateId() {
            // Reads the id from the style bean, not from the templateId field set in initTemplate.
            return templateStyle.getTemplateId();
        }

        @Override
        public void setCoverAnimStyle(int coverAnimStyle) {
            assets.setCoverAnimStyle(coverAnimStyle);
        }

        @Override
        public void setCtaAnimStyle(int ctaAnimStyle) {
            assets.setCtaAnimStyle(ctaAnimStyle);
        }
    }

    public TemplateRender(Context context, INativeAssets assets, DownloadApkInfo apkInfo, ISdkTemplateContainer iSdkTemplate, AdRenderParam renderParam, ISdkBridge sdkBridge) {
        this.sdkBridge = sdkBridge;
        initTemplate(context, sdkBridge.getRequestInfo(), iSdkTemplate, new TemplateDelegate(assets, sdkBridge, apkInfo));
        layoutTemplate(context, assets, renderParam, sdkBridge.getRequestInfo());
    }

    @Override
    public View getRootView() {
        // When margin wrapping is active, the FrameLayout wrapper is the view to add to the host;
        // otherwise it is the template view itself.
        if (wrapperView != null) {
            return wrapperView;
        }
        return templateView;
    }

    protected void initTemplate(Context context, RequestInfo requestInfo, ISdkTemplateContainer iSdkTemplate, RenderDelegate delegate) {
        // templateId is assigned before anything else because shouldWrapMargin below and the
        // delegate's checks read it.
        templateId = iSdkTemplate.getTemplateId();
        templateView = iSdkTemplate.getTemplateView(context);
        templateStyle = iSdkTemplate.getTemplateStyleBean();
        applyStyle(templateStyle, delegate);
        // The wrapper fills the parent's width with wrapped height and holds the template centred,
        // so the margins set in layoutTemplate show as transparent space around it.
        if (shouldWrapMargin(requestInfo)) {
            wrapperView = new FrameLayout(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            wrapperView.setLayoutParams(lp);
            wrapperView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl_lp.gravity = Gravity.CENTER;
            wrapperView.addView(templateView, fl_lp);
            // Only the outer view is registered here: the wrapper when one exists, otherwise the
            // template view.
            registerClickView(wrapperView);
        } else {
            registerClickView(templateView);
        }
    }


    private boolean shouldWrapMargin(RequestInfo requestInfo) {
        // Wrapping needs both the request flag and one of templates 1, 9 or 10.
        return requestInfo.enableMarginWrapper && (templateId == 1 || templateId == 9 || templateId == 10);
    }

    /**
     * 模板样式
     *
     * @param style    样式bean
     * @param delegate View挂载
     */
    protected void applyStyle(TemplateStyleBean style, RenderDelegate delegate) {
        // Hands the template view and the delegate to RenderHelper so the style is applied to the
        // template's views.
        RenderHelper.applyTemplateStyle(style, templateView, delegate);
    }

    protected void layoutTemplate(Context context, INativeAssets nativeAssets, AdRenderParam renderParam, RequestInfo requestInfo) {
        // mediaContainer is dereferenced here for templates 1, 9 and 10. In this file it is
        // assigned only by fillView for view id 604, so this step relies on that id having been
        // filled during initTemplate.
        if (templateId == 1 ||
                templateId == 9 ||
                templateId == 10) {
            int creative = nativeAssets.getCreateType();
            ViewGroup.LayoutParams container_lp = mediaContainer.getLayoutParams();
            // Creative types 5, 9, 13 and 14 take renderParam.verticalAdMediaHeight in dp when it
            // is positive; otherwise the container keeps the height it already has.
            if (5 == creative ||
                    9 == creative ||
                    13 == creative ||
                    14 == creative) {
                if (renderParam != null && renderParam.verticalAdMediaHeight > 0) {
                    container_lp.height = RenderHelper.dp2px(context, renderParam.verticalAdMediaHeight);
                }
            } else {
                // The usable width is the device width minus 12 dp on each side. For example, 1080
                // px minus 2 × 36 px gives 1008, and 1008 / 1.777 sets the height to 567.
                float deviceWidth = (float) SdkRenderUtil.getDeviceWidth(context) - RenderHelper.dp2px(context, 12) * 2;
                container_lp.height = (int) (deviceWidth / 1.777F);
                // Creative type 3 keeps that height. Other types use the cover's scale as the
                // divisor when it exceeds 1.2; for example, a scale of 2.0 with a width of 1008
                // gives a height of 504.
                if (creative != 3) {
                    Image image = nativeAssets.getCover();
                    if (image != null) {
                        double original_ratio = image.calucuteScale();
                        if (original_ratio > 1.2) {
                            container_lp.height = (int) (deviceWidth / original_ratio);
                        }
                    }
                }
            }
            mediaContainer.setLayoutParams(container_lp);
        }
        // Starts with wrapped width and height; only templates 1, 9 and 10, template 5 and TV
        // templates override the size, and every template is centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (templateId == 1 ||
                templateId == 9 ||
                templateId == 10) {
            lp.leftMargin = RenderHelper.dp2px(context, 12);
            lp.rightMargin = lp.leftMargin;
            // Top and bottom margins are added only when the view sits inside the wrapper, giving
            // equal spacing on all four sides.
            if (shouldWrapMargin(requestInfo)) {
                lp.topMargin = lp.leftMargin;
                lp.bottomMargin = lp.leftMargin;
            }
            // The width is the device width minus both side margins, the same width used above for
            // the media height.
            lp.width = SdkRenderUtil.getDeviceWidth(context) - lp.leftMargin * 2;
        } else if (templateId == 5) {
            float density = SdkRenderUtil.getDeviceDpi(context);
            // Devices whose getDeviceDpi value is above 2.25 get a 38 dp side margin; all others
            // get 76 dp.
            lp.leftMargin = RenderHelper.dp2px(context, density > 2.25 ? 38 : 76);
            lp.rightMargin = lp.leftMargin;
            int width = SdkRenderUtil.getDeviceWidth(context);
            // The height is the remaining width times 1.777. For example, if dp2px returns 114 px
            // on a 1080 px screen, the width is 852 and the height is 1514.
            lp.height = (int) ((width - lp.leftMargin * 2.0F) * 1.777F);
            lp.width = width - lp.leftMargin * 2;
        } else if (SdkRenderUtil.isTvTemplate(templateId)) {
            lp.leftMargin = RenderHelper.dp2px(context, 12);
            lp.rightMargin = lp.leftMargin;
            lp.width = SdkRenderUtil.getTvTemplateWidth(context);
            lp.height = SdkRenderUtil.getTvTemplateHeight(context);
        }
        lp.gravity = Gravity.CENTER;
        templateView.setLayoutParams(lp);
    }

    protected void openLink(Context context, String title, String url, String htmlString) {
        // The privacy, permission and function click handlers all go through here; the bridge gets
        // either a URL or inline HTML for the page.
        sdkBridge.openWebPage(context, title, url, htmlString);
    }

    @Override
    public void bindView(boolean fromNoahCreate, String startKey, View contentView, int loc) {
        // Looks up the root id by resource name through the bridge and falls back to the content
        // view itself when no such child exists.
        View targetView = contentView.findViewById(
                sdkBridge.getViewId(contentView.getContext(), "noah_native_layout_root_view"));
        if (targetView == null) targetView = contentView;
        // Views created by the SDK are bound with the start key and location; existing views are
        // bound with the style and bridge only.
        if (fromNoahCreate) {
            RenderHelper.bindCreatedView(startKey, templateId, templateStyle, sdkBridge, targetView, loc);
        } else {
            RenderHelper.bindExistingView(templateStyle, targetView, sdkBridge);
        }
    }
}

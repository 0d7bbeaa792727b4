/*
 * Checks the template rendering layer: NativeAdTemplate's own layout, TemplateRender filling a
 * host template's tagged views, template-type sizing, the per-slot animation rotation counter, and
 * how an adapter obtains a template through the render bridge. The bridge defined here resolves
 * resources through ResUtil, returns default config values and records web-page requests in pages,
 * while the assets write the chosen animation styles into anim; tests read those fields after a
 * render. render wraps a view, a style and optional app info in a container and builds a
 * TemplateRender, whose construction alone is expected to fill the view.
 */
package com.elravo.sdk.business.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.INativeInternalImageContainer;
import com.elravo.api.ISdkBridge;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.adn.standin.StandInAdnAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.api.RequestInfo;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.api.delegate.ISdkTemplateContainer;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.common.LiveInfo;
import com.elravo.sdk.business.render.container.RotationCounter;
import com.elravo.sdk.business.render.delegate.TemplateType;
import com.elravo.sdk.business.render.template.NativeAdTemplate;
import com.elravo.sdk.business.render.template.TemplateRender;
import com.elravo.sdk.util.ResUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TemplateRenderTest {

    /**
     * Robolectric's application, used for every view built here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final RequestInfo requestInfo = new RequestInfo();
    /**
     * Each openWebPage call as "title|url|html", in call order.
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * Index 0 receives the CTA animation style and index 1 the cover style, as the assets are told
     * them.
     */
    private final int[] anim = {0, 0};
    /**
     * Returned by the bridge only for ad type 3; only the adapter test sets it.
     */
    private JSONObject matched;

    /** The host's bridge: its resources by name, config defaults, web pages recorded. */
    private final ISdkBridge bridge = new ISdkBridge() {
        public LayoutInflater openLayoutInflater(Context c) { return LayoutInflater.from(c); }
        public int getLayoutId(Context c, String name) { return ResUtil.getLayoutId(c, name); }
        public int getViewId(Context c, String name) { return ResUtil.getViewId(c, name); }
        public RequestInfo getRequestInfo() { return requestInfo; }
        public String getSlotKey() { return "slot"; }
        // Always returns the caller's default, so every config lookup falls back.
        public String getSdkConfigFromBridge(String slot, String key, String def) { return def; }
        public void openWebPage(Context c, String title, String url, String html) { pages.add(title + "|" + url + "|" + html); }
        public JSONObject findMatchTemplate(int adType) { return adType == 3 ? matched : null; }
        public INativeInternalImageContainer createInternalImageContainer(Context c, List<Image> images, int type, int style) { return null; }
    };

    /**
     * Without an icon URL both icon and cover are null; with one, the cover URL gets "?cover"
     * appended, so the two images are two distinct requests.
     */
    private INativeAssets assets(String slot, String iconUrl) {
        return new INativeAssets() {
            public String getAssetId() { return "a1"; }
            public String getSlotKey() { return slot; }
            public int getAdnId() { return 1; }
            public int getCreateType() { return 1; }
            public String getTitle() { return "Title"; }
            public String getDescription() { return "Desc"; }
            public String getCallToAction() { return "Open"; }
            public String getAdChineseName() { return "Src"; }
            public Image getIcon() { return iconUrl == null ? null : new Image(iconUrl, 32, 32); }
            public Image getCover() { return iconUrl == null ? null : new Image(iconUrl + "?cover", 64, 32); }
            public Image getBusinessWidget() { return null; }
            public LiveInfo getLiveInfo() { return null; }
            public boolean isAppAd() { return true; }
            public boolean openSdkSlideTouch() { return false; }
            public void setCoverAnimStyle(int style) { anim[1] = style; }
            public void setCtaAnimStyle(int style) { anim[0] = style; }
        };
    }

    private TemplateRender render(int templateId, View view, TemplateStyleBean style, DownloadApkInfo apk, String slot) {
        ISdkTemplateContainer container = new ISdkTemplateContainer() {
            public int getTemplateId() { return templateId; }
            public View getTemplateView(Context c) { return view; }
            public TemplateStyleBean getTemplateStyleBean() { return style; }
        };
        // Assets are built with no icon URL, so these renders load no images; the fifth argument
        // is passed as null.
        return new TemplateRender(ctx, assets(slot, null), apk, container, null, bridge);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void nativeTemplateShowsTheAdAndLoadsItsImagesThroughGlide() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A PNG from the project's resources, served for every request so image loads succeed.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/noah_shape_shake_phone.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            NativeAdTemplate template = new NativeAdTemplate(ctx, bridge, 1);
            template.bindAssets(assets("slot", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png"), null);
            assertEquals("Title", text(template.getTitleView()));
            assertEquals("Desc", text(template.getDescriptionView()));
            assertEquals("Open", text(template.getCtaView()));
            assertEquals("Src", text(template.getSourceView()));
            // The CTA view carries tag 600, the tag the tagged-view test finds it by.
            assertEquals(600, template.getCtaView().getTag());
            // Glide loads once the views are laid out, i.e. shown.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(template.getRootView());
            // The icon view is a container whose first child is the image.
            ImageView icon = (ImageView) template.getIconView().getChildAt(0);
            ImageView cover = template.getImageView();
            // Polls up to 750 times with a 20 ms sleep and a main-looper idle, about 15 s, until
            // both drawables arrive.
            for (int i = 0; i < 750 && (icon.getDrawable() == null || cover.getDrawable() == null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(icon.getDrawable());
            assertNotNull(cover.getDrawable());
            // One request per image: the icon URL and its "?cover" variant.
            assertEquals(2, hits.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void templateFillsTheTaggedViewsAndTheAppDetailsOnlyWithApkInfo() {
        // The native layout's views, tagged 600-604 and 609 by NativeAdTemplate, as a host template 1.
        View nativeView = new NativeAdTemplate(ctx, bridge, 1).getRootView();
        // Template 1 appends a fixed suffix to the title, which the assert spells out.
        TemplateRender render = render(1, nativeView, new TemplateStyleBean(1), null, "slot");
        assertEquals("Title 赞助正版章节", text(nativeView.findViewWithTag(602)));
        assertEquals("Desc", text(nativeView.findViewWithTag(603)));
        assertEquals("Open", text(nativeView.findViewWithTag(600)));
        // The view tagged 604 serves as the media view.
        assertSame(nativeView.findViewWithTag(604), render.getMediaView());
        // Tag 609 is left out of the clickable views while the CTA, 600, is in them.
        assertFalse(render.getClickableViews().contains(nativeView.findViewWithTag(609)));
        assertTrue(render.getClickableViews().contains(nativeView.findViewWithTag(600)));

        DownloadApkInfo apk = new DownloadApkInfo();
        apk.appName = "App";
        apk.versionName = "1.2";
        apk.authorName = "Dev";
        apk.privacyAgreementUrl = "http://privacy";
        apk.permissionDescriptions = Arrays.asList("read", "write");
        // Tags here are strings, unlike the integer tags NativeAdTemplate sets, so lookups below
        // use String ids.
        View app = views(610, 620, 621, 622, 623, 624, 626);
        render(3, app, new TemplateStyleBean(3), apk, "slot");
        // With app info, 610 shows the source name with a suffix, 620 the version after a prefix,
        // 623 the author and 624 the app name.
        assertEquals("Src广告", text(app.findViewWithTag("610")));
        assertEquals("版本1.2", text(app.findViewWithTag("620")));
        assertEquals("Dev", text(app.findViewWithTag("623")));
        assertEquals("App", text(app.findViewWithTag("624")));
        // 621 opens the privacy page with its URL and no HTML; 622 opens the permissions page with
        // HTML that numbers each permission from 1.
        app.findViewWithTag("621").performClick();
        app.findViewWithTag("622").performClick();
        assertEquals("隐私协议|http://privacy|null", pages.get(0));
        assertTrue(pages.get(1).startsWith("权限协议|null|") && pages.get(1).contains("<p>1.read</p><p>2.write</p>"));

        View noApk = views(610, 620, 621, 622, 623, 624, 626);
        // Without app info 610 shows a prefix before the source, and the app-detail views must be
        // absent or INVISIBLE; 625 is never created, hence the null case.
        render(1, noApk, new TemplateStyleBean(1), null, "slot");
        assertEquals("广告来源: Src", text(noApk.findViewWithTag("610")));
        for (int id = 620; id <= 626; id++) {
            View v = noApk.findViewWithTag(String.valueOf(id));
            assertTrue(v == null || v.getVisibility() == View.INVISIBLE);
        }
    }

    /** A host template: TextViews tagged with these view ids, as XML tags are, and a media container. */
    private View views(int... ids) {
        // The media container is always the first child, tagged "604" and sized 10 by 10.
        LinearLayout root = new LinearLayout(ctx);
        root.addView(new FrameLayout(ctx), new LinearLayout.LayoutParams(10, 10));
        root.getChildAt(0).setTag("604");
        for (int id : ids) {
            TextView tv = new TextView(ctx);
            tv.setTag(String.valueOf(id));
            root.addView(tv);
        }
        return root;
    }

    @Test
    public void templateTypeNamesTheIdsAndUnknownTemplatesKeepTheirSize() {
        for (TemplateType type : TemplateType.values()) {
            // fromValue must invert getValue for every type.
            assertSame(type, TemplateType.fromValue(type.getValue()));
        }
        // toString is the value, a colon and the name text; 2 belongs to no type, so fromValue
        // gives null.
        assertEquals("9:上图下文直播", TemplateType.LIVE.toString());
        assertNull(TemplateType.fromValue(2));

        int screen = ctx.getResources().getDisplayMetrics().widthPixels;
        // For example, a 320 px screen at density 1 gives a margin of 12, a root 296 px wide and a
        // media height of (int) (296 / 1.777) = 166.
        int margin = RenderHelper.dp2px(ctx, 12);
        View above = views(602);
        render(TemplateType.ABOVE_PICTURE_BELOW.getValue(), above, new TemplateStyleBean(1), null, "slot");
        assertEquals(screen - 2 * margin, above.getLayoutParams().width);
        assertEquals((int) ((screen - 2 * margin) / 1.777F), above.findViewWithTag("604").getLayoutParams().height);

        View unknown = views(602);
        // The unknown type 7 gets wrap-content width and centred gravity instead of a computed
        // size.
        render(7, unknown, new TemplateStyleBean(7), null, "slot");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) unknown.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.width);
        assertEquals(Gravity.CENTER, lp.gravity);
    }

    @Test
    public void rotationCounterCyclesPerSlotAndTypeAndResets() {
        TemplateStyleBean style = new TemplateStyleBean(1);
        style.rotationEnabled = true;
        // Two CTA styles and one cover style under slot "rot": three renders should cycle 2, 5, 2
        // for the CTA while the cover stays 7.
        style.ctaAnimStyles = new int[]{2, 5};
        style.coverAnimStyles = new int[]{7};
        int[] seen = new int[3];
        for (int i = 0; i < 3; i++) {
            render(1, views(602), style, null, "rot");
            seen[i] = anim[0];
            assertEquals(7, anim[1]);
        }
        assertEquals("[2, 5, 2]", Arrays.toString(seen));

        // With rotation off the CTA style is -1, and an empty style array also gives index -1.
        style.rotationEnabled = false;
        render(1, views(602), style, null, "rot");
        assertEquals(-1, anim[0]);
        assertEquals(-1, RotationCounter.nextCtaIndex("other", true, new int[0]));

        // Under key "shrink", {1,2,3} yields 1 then 2; switching the same key to {9,8} then yields
        // 9, 8, 9.
        assertEquals(1, RotationCounter.nextCoverIndex("shrink", true, new int[]{1, 2, 3}));
        assertEquals(2, RotationCounter.nextCoverIndex("shrink", true, new int[]{1, 2, 3}));
        assertEquals(9, RotationCounter.nextCoverIndex("shrink", true, new int[]{9, 8}));
        assertEquals(8, RotationCounter.nextCoverIndex("shrink", true, new int[]{9, 8}));
        assertEquals(9, RotationCounter.nextCoverIndex("shrink", true, new int[]{9, 8}));
    }

    /** The adapter side of the render bridge: its template is taken only for a slot with render_type 1. */
    @Test
    public void anAdapterTakesTheBridgeTemplateOnlyWhenTheSlotEnablesTemplates() throws Exception {
        // Fresh SDK so the engine's config store can take the two slots.
        RemoteNoahSdk.init(new SdkConfig(ctx, "app1", null));
        AdEngine engine = RemoteEngine.getInstance();
        matched = new JSONObject().put("template_id", 3);
        for (int renderType = 0; renderType < 2; renderType++) {
            String slot = "tpl" + renderType;
            // render_type is 0 on the first pass and 1 on the second.
            engine.getConfig().putJson(slot, new JSONObject("{\"slot_configs\":[{\"slot_key\":\"" + slot
                    + "\",\"ad_type\":1,\"render_type\":" + renderType + "}]}"));
            AdRequest request = new AdRequest(engine, "app1", slot, requestInfo);
            request.setRenderBridge(bridge);
            JSONObject found = new StandInAdnAdapter(new AdnConfig(new JSONObject("{\"adn_id\":2}")), request) {
                // Anonymous subclass that hands getTemplate out to the test.
                JSONObject template(int adType) { return getTemplate(adType); }
            }.template(3);
            // The bridge's template comes back only for the render_type 1 slot; the render_type 0
            // slot gets null.
            assertSame(renderType == 1 ? matched : null, found);
        }
    }
}

package com.elravo.adn.huichuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.constant.AdMaterialType;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.scrollable.BounceScrollView;
import com.elravo.adn.huichuan.view.ui.download.DownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reward prompts, the download sheet, the bouncing scroller and the material types. */
@RunWith(RobolectricTestRunner.class)
public class HuichuanViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private final RewardVideoDialog.RewardVideoCloseListener listener = new RewardVideoDialog.RewardVideoCloseListener() {
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onContinueVideo() { events.add("continue"); }
    };

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View find(Dialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) find(dialog, name)).getText().toString();
    }

    @Test
    public void rewardPromptsReportCloseAsCancelAndEverythingElseAsContinue() {
        RewardVideoDialog.showCloseDialog(activity, 5, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("观看5秒后可获得奖励，确定关闭吗？", text(dialog, "noah_continue_message"));
        find(dialog, "noah_dialog_rewardvideo_btn_close").performClick();
        assertFalse(dialog.isShowing());

        RewardVideoDialog.showContinueDialog(activity, 3, listener);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("再看3秒即可获得奖励", text(dialog, "noah_continue_message"));
        find(dialog, "noah_dialog_rewardvideo_btn_cancel").performClick();
        assertFalse(dialog.isShowing());

        RewardVideoDialog.showContinueDialog(activity, 0, listener);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("已获得奖励", text(dialog, "noah_continue_message"));
        find(dialog, "noah_dialog_rewardvideo_close_main").performClick(); // on the panel: nothing
        dialog.cancel(); // back key
        idle(0);
        assertEquals(Arrays.asList("cancel", "continue", "continue"), events);
    }

    @Test
    public void theDownloadSheetShowsTheAppAndOpensItsLinks() {
        AdData ad = new AdData();
        ad.appInfo = new AdData.AppInfo();
        ad.appInfo.appName = "Demo App";
        ad.appInfo.versionName = "2.1.0";
        ad.appInfo.policyUrl = "https://app.example/policy";
        ad.appInfo.permissionUrl = "https://app.example/permissions";
        DownloadDialog.showDownloadDialog(activity, ad, () -> events.add("download"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Demo App", text(dialog, "tvDownloadDialogAppName"));
        assertEquals("2.1.0", text(dialog, "tvDownloadDialogVersion"));

        find(dialog, "noah_tvDownloadDialogPolicy").performClick();
        find(dialog, "noah_tvDownloadDialogPermission").performClick();
        find(dialog, "noah_tvDownloadDialogFunctionDesc").performClick();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            opened.add(shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertEquals(Arrays.asList("https://docs.example/function/desc.html", // the last first
                "https://app.example/permissions", "https://app.example/policy"), opened);
        assertTrue(events.isEmpty());
        find(dialog, "noah_tvDownloadDialogDownload").performClick();
        assertEquals(Arrays.asList("download"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theScrollerFollowsADragPastItsEdgeAndBouncesBack() {
        BounceScrollView scroller = new BounceScrollView(activity);
        scroller.setMaxOverScrollDistance(100);
        scroller.addView(new View(activity), new FrameLayout.LayoutParams(2000, 100));
        List<Float> overScroll = new ArrayList<>();
        scroller.setOnScrollViewListener(new BounceScrollView.ScrollListener() {
            @Override public void onScrollPositionChanged(int l, int t, int oldl, int oldt) { }
            @Override public void onOverScroll(float deltaX) { overScroll.add(deltaX); }
            @Override public void onTouchReleased(boolean cancel, float deltaX) { events.add("released " + deltaX); }
            @Override public void onReleaseAnimationEnd() { events.add("back"); }
        });
        activity.setContentView(scroller);
        idle(0);

        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0);
        scroller.dispatchTouchEvent(event);
        event = MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 60, 50, 0);
        event.addBatch(down + 20, 100, 50, 1, 1, 0); // 40 px right at the left edge: 20 px after damping
        scroller.dispatchTouchEvent(event);
        assertEquals(20f, scroller.getTranslationX(), 0f);
        event.addBatch(down + 30, 500, 50, 1, 1, 0); // far past the limit
        scroller.dispatchTouchEvent(event);
        assertEquals(100f, scroller.getTranslationX(), 0f);
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 500, 50, 0));
        idle(1000);
        assertEquals(0f, scroller.getTranslationX(), 0f);
        assertEquals(Arrays.asList("released 100.0", "back"), events);
        assertEquals(100f, overScroll.get(1), 0f);
    }

    @Test
    public void materialTypesMapAsTheirCodeSays() {
        assertEquals(9, AdMaterialType.getMaterialGradeForPolicy(AdMaterialType.portraitVideoOpen, true));
        assertEquals(5, AdMaterialType.getMaterialGrade(AdMaterialType.portraitVideoOpen));
        assertEquals(1, AdMaterialType.getMaterialGradeForPolicy(AdMaterialType.preciseBrandCode, true));
        assertEquals(9, AdMaterialType.getMaterialGrade(AdMaterialType.preciseTripleBrandCode));
        assertEquals(-1, AdMaterialType.getMaterialGrade(AdMaterialType.typeCode85));
        assertEquals(0.5625, AdMaterialType.getAspectRatio(AdMaterialType.getMaterialGrade("95")), 0);
        assertEquals(1.5, AdMaterialType.getAspectRatio(3), 0);
        assertEquals(4, AdMaterialType.getDisplayGrade("65"));
        assertEquals(1, AdMaterialType.getDisplayGrade("77"));
        assertTrue(AdMaterialType.isKnownType("6073") && !AdMaterialType.isKnownType("6007"));
        assertTrue(AdMaterialType.isVideoMaterial("74") && AdMaterialType.isLandscapeVideo("74") && !AdMaterialType.isPortraitVideo("74"));
        assertFalse(AdMaterialType.isBigImage(AdMaterialType.infoFlowBigBrand));
        assertEquals("竖版图片打开", AdMaterialType.getTypeDescription("99"));
        assertEquals("", AdMaterialType.getTypeDescription(null));
    }
}

/*
 * Drives several ad UI pieces built by the ad SDK inside one Robolectric activity and prints what
 * each listener reports. Touches, clicks and main-looper idling stand in for the user, and views
 * are found by resource name. The order is: landing page, multiple-button splash, a banner styled
 * by a strategy set on the SdkAdverConfigManager singleton and then cleared, the reward close
 * prompt, the download sheet, and finally a material-type lookup. Each dialog is fetched with
 * ShadowDialog.getLatestDialog right after its show call, so it must be read before anything else
 * opens a dialog.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.SdkAdverConfigManager;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.extend.strategy.AdBannerStrategy;
import com.elravo.adn.extend.view.ViewFactory;
import com.elravo.adn.extend.view.multiplebtn.SplashMultipleBtnView;
import com.elravo.adn.extend.view.slidelp.SlideLpView;
import com.elravo.adn.huichuan.constant.AdMaterialType;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.ui.download.DownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Swipes up a landing page, taps a multiple-button splash and a server-styled banner, answers a
 * reward prompt and a download sheet, and prints what each reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPagesExample {

    /**
     * setup() drives the activity through creation to resume, so setContentView and the dialogs
     * below have a live window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Robolectric's main looper is paused. idleFor moves its clock forward by ms and runs every
     * task due in that span, while idle(0) runs only tasks that are already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View find(View root, String name) {
        // Ids are resolved by name in the activity's package at run time, so no generated R class
        // is referenced.
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void adPages() {
        // Landing page: the finger moves 150dp up from the bottom and lets go; then the arrow closes it.
        SlideLpView.SlideLpParams lp = new SlideLpView.SlideLpParams();
        lp.context = activity;
        lp.url = "https://ad.example/landing";
        lp.slideListener = new SlideLpView.SlideLpListener() {
            @Override public void onSlideProgress(float progress) { }
            @Override public void onSlideExit(boolean isLoaded, long loadTime, long showTime) {
                System.out.println("landing page closed: loaded=" + isLoaded + " loadTime=" + loadTime + "ms");
            }
        };
        View page = ViewFactory.createSlideLpView(lp);
        activity.setContentView(page);
        // Runs the pending layout pass; without it page.getHeight() would still be 0 and the swipe
        // would start off-screen.
        idle(0);
        float dp = activity.getResources().getDisplayMetrics().density;
        // The swipe starts 5dp above the bottom edge and y drops 75dp after each event. With
        // density 1 and height 800, DOWN is at 795, MOVE at 720 and UP at 645, all at x 100.
        float y = page.getHeight() - 5 * dp;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
            y -= 75 * dp;
        }
        // Gives the page one second of looper time to react to the swipe before its web view
        // container is read.
        idle(1000);
        // The web view is taken as the first child of the container.
        WebView web = (WebView) ((ViewGroup) find(page, "noah_webviewContainer")).getChildAt(0);
        System.out.println("landing page open, loading " + shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: the page says it has finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, lp.url);
        find(page, "noah_splash_lp_top_arrow").performClick();
        // Lets the close run its course, so onSlideExit prints before the next section starts.
        idle(1000);

        // Three buttons; the second is tapped.
        SplashMultipleBtnView.ButtonParams buttons = new SplashMultipleBtnView.ButtonParams();
        buttons.context = activity;
        buttons.btnCount = 3;
        buttons.btnTexts = new String[]{"Install", "Details", "Coupon"};
        buttons.btnActions = new String[]{"install", "details", "coupon"};
        buttons.callback = new InteractiveCallback() {
            @Override public String getInteractTipText() { return ""; }
            @Override public void onShake(ShakeParams params) { }
            @Override public void onSlideUnlock() { }
            @Override public void onMultipleBtnClick(String action, int index) {
                System.out.println("button tapped: action=" + action + " index=" + index);
            }
        };
        // The view is built and clicked without being attached. The printed index shows how the
        // view numbers the button whose id ends in 2.
        find(ViewFactory.createMultipleBtnView(buttons), "noah_btnItem2").performClick();

        // The banner the server's style asks for: a dark pill with one line of yellow text.
        AdBannerStrategy strategy = new AdBannerStrategy();
        strategy.border = new AdBannerStrategy.Border();
        strategy.border.bgColor = "#FF202020";
        AdBannerStrategy.Content text = new AdBannerStrategy.Content();
        text.title = "Open the app";
        text.color = "#FFFFFF00";
        strategy.contents = Arrays.asList(text);
        // The strategy must be set on the singleton before the banner is built; it is cleared
        // below so later code in the same process does not get this style.
        SdkAdverConfigManager.getInstance().setBannerStrategy(strategy);
        View banner = SdkAdverConfigManager.getInstance().getBannerContainerStrategy(activity, false, "ad-1", null);
        banner.setOnClickListener(v -> System.out.println("banner clicked, ad " + v.getTag()));
        // Reaches the text through three nested first children. Any change to the banner's view
        // nesting breaks these casts.
        TextView line = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(0)).getChildAt(0);
        System.out.println("banner: " + banner.getClass().getSimpleName() + " \"" + line.getText() + "\"");
        ((ViewGroup) banner).getChildAt(0).performClick();
        SdkAdverConfigManager.getInstance().setBannerStrategy(null);

        // The reward prompt with 5 seconds to go, closed.
        RewardVideoDialog.showCloseDialog(activity, 5, new RewardVideoDialog.RewardVideoCloseListener() {
            @Override public void onCancel() { System.out.println("reward prompt: onCancel"); }
            @Override public void onContinueVideo() { System.out.println("reward prompt: onContinueVideo"); }
        });
        // getLatestDialog returns the most recently shown dialog, which here is the prompt just
        // opened.
        Dialog prompt = ShadowDialog.getLatestDialog();
        System.out.println("reward prompt says: " + ((TextView) find(prompt.getWindow().getDecorView(), "noah_continue_message")).getText());
        // Whichever listener method the close button triggers prints its name.
        find(prompt.getWindow().getDecorView(), "noah_dialog_rewardvideo_btn_close").performClick();

        // The download sheet: its privacy link, then the download button.
        AdData ad = new AdData();
        // The sheet reads the app name and policy URL from appInfo; the name is printed back from
        // the sheet's view.
        ad.appInfo = new AdData.AppInfo();
        ad.appInfo.appName = "Demo App";
        ad.appInfo.policyUrl = "https://app.example/policy";
        DownloadDialog.showDownloadDialog(activity, ad, () -> System.out.println("download sheet: onDownload"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("download sheet shows: " + ((TextView) find(sheet, "tvDownloadDialogAppName")).getText());
        find(sheet, "noah_tvDownloadDialogPolicy").performClick();
        // getNextStartedActivity takes the intent the policy click started off Robolectric's
        // queue, and its data string is the URL that was opened.
        System.out.println("privacy link opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
        find(sheet, "noah_tvDownloadDialogDownload").performClick();

        // The same string code "71" is passed to both lookups.
        System.out.println("material type 71: " + AdMaterialType.getTypeDescription("71")
                + ", grade " + AdMaterialType.getMaterialGrade("71"));
    }

}

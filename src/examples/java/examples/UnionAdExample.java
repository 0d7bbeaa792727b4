package examples;

import android.view.View;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/**
 * Loads a draw video ad and a splash ad through the union SDK's waterfalls and prints which network
 * filled them, and the title and button of the draw ad's view. The stand-in networks fail a unit id
 * that names "fail".
 */
@RunWith(RobolectricTestRunner.class)
public class UnionAdExample {

    @Test
    public void loadThroughTheWaterfalls() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), Map.of("tt", "5001", "gdt", "1101", "ks", "9001"));
        AdTool.getAdTool().getAdxManager().setAdSetting("{\"data\": {\"as\": ["
                + "{\"id\": \"draw\", \"wf\": {\"so\": [{\"id\": \"tt\", \"si\": \"tt-draw-fail\"}, {\"id\": \"gdt\", \"si\": \"gdt-draw\"}]}},"
                + "{\"id\": \"splash\", \"wf\": {\"so\": [{\"id\": \"gdt\", \"si\": \"gdt-splash-fail\", \"pos\": 1, \"cpm\": \"12\"},"
                + " {\"id\": \"ks\", \"si\": \"ks-splash\", \"pos\": 2, \"vt\": 1800000, \"cpm\": \"7.5\"}]}}]}}");

        UnionAdSlot draw = new UnionAdSlot();
        draw.setSlotId("draw");
        draw.setScene(2);
        AdManager.getInstance().loadDrawVideoAd(draw, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                UnionDrawVideoAd ad = ads.get(0);
                System.out.println("draw video ad filled by " + ad.getSource() + " (unit " + draw.getUnitId() + ")");
                ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                    @Override public void onAdShow(View view, int type) { }
                    @Override public void onAdClick(View view, int type) { }
                    @Override public void onRenderFail(View view, String msg, int code) { }
                    @Override public void onRenderSuccess(View view, float width, float height) {
                        System.out.println("draw video ad view: title \"" + ((TextView) view.findViewById(R.id.ad_title)).getText()
                                + "\", button \"" + ((TextView) view.findViewById(R.id.ad_action)).getText() + "\"");
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println("draw video ad failed: " + code + " " + msg);
            }
        });

        UnionAdSlot splash = new UnionAdSlot();
        splash.setSlotId("splash");
        AdManager.getInstance().loadSplashAd(splash, new UnionSplashAd.UnionSplashAdListener() {
            @Override
            public void onLoad(UnionSplashAd ad) {
                System.out.println("splash ad filled by " + ad.getSource() + " (unit " + splash.getUnitId()
                        + ", waterfall position " + splash.getWf_sort() + ", cpm " + splash.getCpm() + ")");
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println("splash ad failed: " + code + " " + msg);
            }
        }, 3000);
        ShadowLooper.idleMainLooper();
    }
}

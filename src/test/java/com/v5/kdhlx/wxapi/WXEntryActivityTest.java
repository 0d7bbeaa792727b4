/*
 * Starts WXEntryActivity with intents shaped like the answers WeChat sends, and checks its
 * effects. A login code is broadcast locally as "wx_login", which the receiver registered in
 * listen() collects. Events are appended to the tracker's box_tracker_events file, a toast is
 * shown, and the activity finishes. Intents that lack WeChat's token or carry a wrong checksum
 * must produce neither a broadcast nor a status event. The last test reads the manifest entries of
 * four package variants.
 */
package com.v5.kdhlx.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("wx_login"));
    }

    /** The intent WeChat sends with an answer: its bundle, WeChat's token and the SDK's checksum. */
    private Intent fromWeChat(Bundle answer) {
        // The content, SDK version and package are also hashed into the checksum, so these extras
        // and the checksum must be built from the same values.
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(context, WXEntryActivity.class).putExtras(answer)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, sdk)
                .putExtra(ConstantsAPI.APP_PACKAGE, pkg)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
    }

    private static Bundle login(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "CODE";
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle that the intent then carries as
        // extras.
        resp.toBundle(bundle);
        return bundle;
    }

    private ActivityController<WXEntryActivity> start(Intent intent) {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // delivers the posted local broadcasts.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The params of the last recorded event of that name, read from the tracker's file. */
    private JSONObject event(String name) throws Exception {
        JSONObject found = null;
        File file = new File(context.getFilesDir(), "box_tracker_events");
        // Each line is an event name, a tab, then JSON params; a limit of 2 keeps any tab inside
        // the JSON, and a later line with the same name replaces an earlier match.
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
            String[] parts = line.split("\t", 2);
            if (parts[0].equals(name)) found = new JSONObject(parts[1]);
        }
        return found;
    }

    @Test
    public void loginSuccessBroadcastsTheCodeAndRecordsTheStatus() throws Exception {
        // mWXFrom is static and shows up as the mWXFrom param of the status event.
        Constants.mWXFrom = "task";
        WXEntryActivity activity = start(fromWeChat(login(BaseResp.ErrCode.ERR_OK))).get();
        assertEquals(1, broadcasts.size());
        assertEquals("CODE", broadcasts.get(0).getStringExtra("code"));
        assertTrue(activity.isFinishing());
        assertNotNull(event("wx_login_page"));
        JSONObject status = event("wx_login_status");
        assertEquals("0", status.getString("errCode"));
        assertEquals("task", status.getString("mWXFrom"));
        assertTrue(status.isNull("errStr"));
        // The type recorded is the response's command type, which for SendAuth.Resp is
        // ConstantsAPI.COMMAND_SENDAUTH, 1.
        assertEquals("1", status.getString("type"));
    }

    @Test
    public void shareSuccessShowsTheToastAndFinishes() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        WXEntryActivity activity = start(fromWeChat(bundle)).get();
        // The share response keeps its default fields, so errCode 0 counts as success.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelSendsNoBroadcastAndFinishes() {
        WXEntryActivity activity = start(fromWeChat(login(BaseResp.ErrCode.ERR_USER_CANCEL))).get();
        assertTrue(broadcasts.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestFromWeChatIsRecorded() throws Exception {
        LaunchFromWX.Req req = new LaunchFromWX.Req();
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        assertTrue(start(fromWeChat(bundle)).get().isFinishing());
        assertNotNull(event("wx_login_on_req"));
    }

    @Test
    public void onDestroyClearsTheSource() {
        Constants.mWXFrom = "task";
        start(fromWeChat(login(BaseResp.ErrCode.ERR_OK))).destroy();
        // Destroying the activity resets the static source to an empty string.
        assertEquals("", Constants.mWXFrom);
    }

    @Test
    public void anIntentNotFromWeChatOrWithAWrongChecksumIsIgnored() throws Exception {
        Intent noToken = fromWeChat(login(BaseResp.ErrCode.ERR_OK));
        noToken.removeExtra(ConstantsAPI.Token.WX_TOKEN_KEY);
        Intent badSum = fromWeChat(login(BaseResp.ErrCode.ERR_OK))
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a("forged", 1, "com.tencent.mm"));
        start(noToken);
        start(badSum);
        assertTrue(broadcasts.isEmpty());
        // Neither intent reached the response handling, so no status event was written.
        assertNull(event("wx_login_status"));
    }

    @Test
    public void allFourActivitiesAreExportedWithStandardLaunchMode() throws Exception {
        for (String app : new String[] {"mhhz", "lchys", "newsk", "kdhlx"}) {
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(context, "com.v5." + app + ".wxapi.WXEntryActivity"), 0);
            assertTrue(app, info.exported);
            // Each variant's activity must be exported, so WeChat can start it, and must use the
            // standard launch mode, LAUNCH_MULTIPLE.
            assertEquals(app, ActivityInfo.LAUNCH_MULTIPLE, info.launchMode);
        }
    }
}

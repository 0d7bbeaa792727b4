/*
 * Receives the intent WeChat returns after a login or share and passes it to the WeChat SDK. The
 * result becomes tracking events plus either a toast or a local broadcast. Every callback path
 * ends by finishing the page. Constants.mWXFrom is shared static state that onResp reports and
 * onDestroy resets.
 */
package com.v5.lchys.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afuy.dvpk.R;
import com.appbox.baseutils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.WxUtils;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("WXTest", ">>>> WXEntryActivity = ");
        // This must come before setContentView, since Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_entry_activity);
        MultiProcessBoxTracker.onEvent("wx_login_page", null);
        if (!new WxUtils(WXEntryActivity.this).getApi().handleIntent(this.getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                MultiProcessBoxTracker.onEvent("wx_login_on_req", null);
                WXEntryActivity.this.finish();
            }

            @Override
            public void onResp(BaseResp baseResp) {
                LogUtils.log("WXTest", "baseResp code = " + baseResp.errCode);
                LogUtils.log("WXTest", "baseResp errStr = " + baseResp.errStr);
                LogUtils.log("WXTest", "baseResp type = " + baseResp.getType());
                // Values go in as strings, so an errCode of -2 is sent as "-2". errStr is stored
                // even when it is null.
                HashMap<String, String> params = new HashMap<>();
                params.put("errCode", baseResp.errCode + "");
                params.put("mWXFrom", Constants.mWXFrom);
                params.put("errStr", baseResp.errStr);
                params.put("type", baseResp.getType() + "");
                MultiProcessBoxTracker.onEvent("wx_login_status", params);
                // Any code other than success, such as a cancel, just closes the page after the
                // status event.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // A successful message send counts as a share. Every other successful type is
                    // handled as a login reply.
                    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//微信回调的类型
                        WXEntryActivity.this.finish();
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only login responses may reach this branch, since the cast to
                        // SendAuth.Resp holds for no other type.
                        String code = ((SendAuth.Resp) baseResp).code;
                        LogUtils.log("WXTest", ">>>> code received = " + (code != null));
                        // The code travels as extra "code" on an in-process "wx_login" broadcast,
                        // for a receiver registered on that action.
                        android.content.Intent intent = new android.content.Intent("wx_login");
                        intent.putExtra("code", code);
                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                        WXEntryActivity.this.finish();
                    }
                } else {
                    WXEntryActivity.this.finish();
                }
            }
        })) {
            // An intent the SDK does not handle gets no callback, so the page finishes here
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the shared tag keeps the next status event from reporting this page's value.
        Constants.mWXFrom = "";
    }
}

/*
 * Acts on an exception only while the host reports a splash screen as showing. It then refreshes
 * the remote config and deletes the cache files the host's exception-handler callback names. The
 * callback is looked up once from the SDK config. If none is set, a stub is used that never
 * reports a splash and lists no files, so the policy never matches.
 */
package com.elravo.sdk.business.exception;

import com.elravo.api.delegate.IExceptionHandlerCallback;
import com.elravo.logger.excptionpolicy.ExceptionPolicy;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearConfigurePolicy extends ExceptionPolicy {

    private static final String TAG = "nh-exception-handler-policy-clear";

    private IExceptionHandlerCallback callback;

    @Override
    protected boolean isMatch(Thread thread, Throwable ex) {
        return getCallback().isSplashShowing();
    }

    @Override
    protected boolean handle(Thread thread, Throwable ex) {
        RunLog.i(TAG, "clear all mediation configures");
        RemoteEngine.getInstance().getConfig().refresh();

        List<String> fileNames = getCallback().tobeClearedCaches();
        // Names are taken relative to the app's data directory; a file that does not exist is
        // logged as a failure just like one that could not be deleted.
        if (fileNames != null) {
            String dataDir = AdEngine.getAppContext().getApplicationInfo().dataDir;
            for (String fileName : fileNames) {
                File file = new File(dataDir, fileName);
                if (file.exists() && FileUtil.delete(file)) {
                    RunLog.i(TAG, "Clear splash cache suc: %s", fileName);
                } else {
                    RunLog.e(TAG, "Clear splash cache fai: %s", fileName);
                }
            }
        }

        // Returns false whatever the deletions did.
        return false;
    }

    private IExceptionHandlerCallback getCallback() {
        // The result is kept after the first call, so a callback set in the SDK config later is
        // not picked up.
        if (callback == null) {
            callback = RemoteEngine.getInstance().getSdkConfig().getExceptionHandlerCallback();
            if (callback == null) {
                callback = new IExceptionHandlerCallback() {
                    @Override
                    public List<String> tobeClearedCaches() {
                        return new ArrayList<>();
                    }

                    @Override
                    public boolean isSplashShowing() {
                        return false;
                    }
                };
            }
        }

        return callback;
    }

    @Override
    public String getName() {
        return "ClearConfigurePolicy";
    }
}

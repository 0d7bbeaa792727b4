/*
 * Decides whether a thrown exception is on a remotely configured whitelist and, if so, only
 * reports it through NHLogger. isMatch re-reads the whitelist JSON from the global config on every
 * call and tries each entry in order, stopping at the first that matches. An entry either pins
 * class and method names to exact frame indexes of the root cause's stack, or looks for its frames
 * in order within the first max_index frames of the exception's own stack. Errors while reading or
 * matching are swallowed.
 */
package com.elravo.sdk.business.exception;

import android.text.TextUtils;
import android.util.SparseArray;

import com.elravo.logger.NHLogger;
import com.elravo.logger.excptionpolicy.ExceptionPolicy;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.service.RemoteEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白名单策略，白名单来自远程配置
 */
public class WhitelistPolicy extends ExceptionPolicy {
    private static final String TAG = "nh-exception-handler-policy-white";

    @Override
    protected boolean isMatch(Thread thread, Throwable ex) {
        boolean needSkip = false;
        // needSkip is overwritten per entry and the loop stops at the first match, so a throw from
        // parsing or a later entry leaves it false when the finally block returns it.
        try {
            List<WhitelistEntry> whitelist = loadWhitelist();
            for (WhitelistEntry entry : whitelist) {
                switch (entry.mode) {
                    case WhitelistEntry.MODE_STACK_EQUALS:
                        needSkip = matchStackExact(entry, ex);
                        break;
                    case WhitelistEntry.MODE_STACK_CONTAINS:
                        needSkip = matchStackContains(entry, ex);
                        break;
                    // Entries with an unknown mode, or none (parsed as -1), never match.
                    default:
                        break;
                }

                if (needSkip) {
                    break;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            return needSkip;
        }
    }

    @Override
    protected boolean handle(Thread thread, Throwable ex) {
        NHLogger.sendException(ex);
        return true;
    }

    // 栈元素等值匹配
    // 按白名单给出的帧下标，逐个比较根因堆栈中对应位置的类名与方法名，全部相同才算匹配。
    private boolean matchStackExact(WhitelistEntry entry, Throwable ex) {
        if (entry == null || ex == null) {
            return false;
        }

        // -1 marks an entry without an elements array, which the next check rejects.
        int elementCount = entry.elements == null ? -1 : entry.elements.size();
        Throwable err = getRootCause(ex);
        // The length check compares against the largest frame index (the SparseArray keeps its
        // keys in order), so an entry whose frame_index lies beyond the trace does not match.
        if (elementCount <= 0 || err.getStackTrace() == null || err.getStackTrace().length <= entry.elements.keyAt(elementCount - 1)) {
            return false;
        }

        // Example: elements {0: Foo.run, 2: Bar.call} against a 3-frame trace compare frame 0 and
        // frame 2 only; frame 1 may be anything.
        for (int i = 0; i < elementCount; i++) {
            int frameIndex = entry.elements.keyAt(i);
            if (!frameMatches(entry.elements.valueAt(i), err.getStackTrace()[frameIndex])) {
                return false;
            }
        }

        RunLog.i(TAG, "stack equals matched, exception will be skip");
        return true;
    }

    // 栈内调用顺序匹配
    // 在异常堆栈的前 maxIndex 帧内按顺序查找白名单栈元素，每次命中后从下一帧继续查找，只要有元素命中即视为匹配。
    private boolean matchStackContains(WhitelistEntry entry, Throwable ex) {
        if (entry == null || ex == null) {
            return false;
        }

        // Unlike the exact mode, this checks the exception's own trace, not its root cause.
        int elementCount = entry.elements == null ? -1 : entry.elements.size();
        // The trace needs at least as many frames as there are elements, even though the search
        // below is also capped by maxIndex.
        if (elementCount <= 0 || ex.getStackTrace() == null || ex.getStackTrace().length < elementCount) {
            return false;
        }

        boolean matched = false;
        int currentFrameIndex = 0;
        for (int i = 0; i < elementCount; i++) {
            // Elements are taken in frame_index order; the index itself is not used here, only the
            // order.
            StackTraceElement element = entry.elements.valueAt(i);

            // 顺序逼近
            StackTraceElement[] errorStacks = ex.getStackTrace();
            // A missing max_index parses as -1, so the loop never runs and the entry cannot match.
            // Example: max_index 10 on a 30-frame trace searches frames 0 to 9.
            for (int j = currentFrameIndex; j < Math.min(errorStacks.length, entry.maxIndex); j++) {
                // 判断是否相同
                if (frameMatches(element, errorStacks[j])) {
                    matched = true;
                    // Later elements search only after the last hit, so they must sit deeper in
                    // the stack; when an element is not found the start stays put for the next
                    // one.
                    currentFrameIndex = j + 1;
                    break;
                }
            }
        }

        RunLog.i(TAG, "stack contains matched, exception will be skip");
        return matched;
    }

    private Throwable getRootCause(Throwable ex) {
        Throwable cause = ex.getCause();
        // Follows the cause chain to its end; a throwable that is its own cause ends the walk.
        return cause == null || cause == ex ? ex : getRootCause(cause);
    }

    private boolean frameMatches(StackTraceElement expect, StackTraceElement err) {
        if (expect == null || err == null) {
            return false;
        }

        // Only class and method names are compared; file name and line number are ignored, and
        // loadWhitelist builds elements with no file and line -1.
        return TextUtils.equals(expect.getClassName(), err.getClassName())
                && TextUtils.equals(expect.getMethodName(), err.getMethodName());
    }

    private List<WhitelistEntry> loadWhitelist() throws JSONException {
        List<WhitelistEntry> entries = new ArrayList<>();

        String rawWhilelist =
                RemoteEngine.getInstance().getConfig().getGlobalString("nhlog_excep_whitelist", "[]");
        // Invalid JSON throws here, and isMatch then returns false.
        JSONArray array = new JSONArray(rawWhilelist);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }

            WhitelistEntry entry = new WhitelistEntry();
            entry.mode = obj.optInt("mode", -1);
            entry.maxIndex = obj.optInt("max_index", -1);

            JSONArray eles = obj.optJSONArray("elements");
            if (eles != null) {
                int size = eles.length();
                entry.elements = new SparseArray<>(size);
                for (int j = 0; j < size; j++) {
                    JSONObject ele = eles.optJSONObject(j);
                    if (ele == null) {
                        continue;
                    }

                    String cls = ele.optString("clz_name");
                    String method = ele.optString("method_name");
                    // A missing frame_index becomes 0, and two elements with the same index keep
                    // only the later one.
                    int index = ele.optInt("frame_index");
                    StackTraceElement element = new StackTraceElement(cls, method, null, -1);
                    entry.elements.put(index, element);
                }
            }
            entries.add(entry);
        }

        return entries;
    }

    @Override
    public String getName() {
        return "WhitelistPolicy";
    }

    /**
     * One parsed rule; the SparseArray keeps elements sorted by frame index, which both match
     * modes rely on.
     */
    private static class WhitelistEntry {

        private int mode;

        private SparseArray<StackTraceElement> elements;

        private int maxIndex;

        public static final int MODE_STACK_EQUALS = 0;

        public static final int MODE_STACK_CONTAINS = 1;
    }

}

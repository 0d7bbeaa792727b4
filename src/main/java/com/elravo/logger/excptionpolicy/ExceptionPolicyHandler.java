/*
 * install puts this handler in front of whatever default uncaught exception handler already
 * exists. On a crash, it asks each policy in install order whether the crash matches and whether
 * it can handle it. The first policy that does ends the crash there; if none does, the crash goes
 * on to the handler that was there before.
 */
package com.elravo.logger.excptionpolicy;

import com.elravo.logger.util.RunLog;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's uncaught exception handler: runs its policies in order before the default handler.
 */
public class ExceptionPolicyHandler implements Thread.UncaughtExceptionHandler {

    private final List<ExceptionPolicy> policies;
    private final Thread.UncaughtExceptionHandler next;

    private ExceptionPolicyHandler(Thread.UncaughtExceptionHandler next, List<ExceptionPolicy> policies) {
        this.next = next;
        this.policies = policies;
    }

    /**
     * Puts the policies in front of the current default handler, once.
     */
    public static synchronized void install(ExceptionPolicy... policies) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Nothing is installed when this handler is already the default, so a second install
        // neither wraps it again nor adds its policies.
        if (!(current instanceof ExceptionPolicyHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionPolicyHandler(current, Arrays.asList(policies)));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        for (ExceptionPolicy policy : policies) {
            if (policy.isMatch(thread, ex) && policy.handle(thread, ex)) {
                RunLog.i("nh-exception-handler", "handled by " + policy.getName());
                return;
            }
        }
        // next is null when there was no default handler before install; then a crash that no
        // policy handles just returns here.
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    }
}

package com.elravo.logger.excptionpolicy;

/**
 * One rule of the SDK's crash handler: a crash it matches is handed to it, and a true from handle
 * ends the crash there; false passes it on to the next policy and then the default handler.
 */
public abstract class ExceptionPolicy {

    /**
     * A throw here escapes the handler loop, so later policies and the default handler never run.
     */
    protected abstract boolean isMatch(Thread thread, Throwable ex);

    protected abstract boolean handle(Thread thread, Throwable ex);

    public abstract String getName();
}

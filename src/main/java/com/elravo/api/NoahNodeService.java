package com.elravo.api;

/**
 * Lets the host stop the networks of a running request: the executor registers itself here.
 */
public class NoahNodeService {

    private IServiceObserver observer;

    public interface IServiceObserver {
        void abortNodeImmediately();
    }

    public void registObserver(IServiceObserver observer) {
        this.observer = observer;
    }

    public void abortNodes() {
        // The local copy means a concurrent registObserver(null) cannot null it between the check
        // and the call.
        IServiceObserver observer = this.observer;
        if (observer != null) {
            observer.abortNodeImmediately();
        }
    }
}

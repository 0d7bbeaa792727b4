/*
 * Holds a single, eagerly built BridgeInstance; the private constructor keeps other code from
 * making more.
 */
package com.lannonia.bridge;

public final class BridgeInstance {

    public final static BridgeInstance instance = new BridgeInstance();

    private BridgeInstance() {

    }

}

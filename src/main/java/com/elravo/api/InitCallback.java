/*
 * Told when the SDK has finished initializing successfully.
 */
package com.elravo.api;

public interface InitCallback {

    void onInitSuccess();
}

package com.elravo.sdk;

public final class BuildConfig {

    /**
     * Per-ADN build constants, "key:name:value". "adn:&lt;adn id&gt;:&lt;class&gt;" names the network
     * class a mediation level creates for the id; this build has the stand-in of stubs/ for ids 2,
     * 3, 7 and 8.
     */
    public static final String[] ADN_CONFIG_ENTRIES = {
            "adn:2:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
            "adn:3:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
            "adn:7:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
            "adn:8:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
    };
}

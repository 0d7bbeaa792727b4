package com.elravo.sdk;

public final class BuildConfig {

    /**
     * Per-ADN build constants, "key:name:value". "adn:&lt;adn id&gt;:&lt;class&gt;" names the network
     * class a mediation level creates for the id; ids 2, 3, 7 and 8 have the stand-in network
     * adapter.
     */
    public static final String[] ADN_CONFIG_ENTRIES = {
            "adn:2:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
            "adn:3:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
            "adn:7:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
            "adn:8:com.elravo.sdk.business.adn.standin.StandInAdnAdapter",
    };
}

package com.elravo.apm.model;

/**
 * A timed phase of the SDK; {@link #type} identifies it when the phase ends.
 */
public class CtType {

    public static final CtType fetchAd = new CtType(1);
    public static final CtType fetchHttpSsp = new CtType(2);
    public static final CtType fetchHttpSspRespParse = new CtType(3);
    public static final CtType initConfigModel = new CtType(4);
    public static final CtType initCommonParamsModel = new CtType(5);

    public final int type;

    /**
     * The constructor is private, so these five are the only phases and their types stay unique.
     */
    private CtType(int type) {
        this.type = type;
    }
}

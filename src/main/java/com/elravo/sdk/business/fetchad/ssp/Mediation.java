/*
 * Holds a request, its executor and its levels; a subclass starts the levels and, as their host,
 * turns how they end into the executor's success or no-fill.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.business.fetchad.FetchNodeHost;
import com.elravo.sdk.business.fetchad.IFetchAdExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a slot's levels, in priority order, and tells the executor the outcome.
 */
public abstract class Mediation implements FetchNodeHost {

    protected final AdRequest adRequest;
    protected final IFetchAdExecutor executor;
    protected List<FetchNode> nodes = new ArrayList<>();

    public Mediation(AdRequest adRequest, IFetchAdExecutor executor) {
        this.adRequest = adRequest;
        this.executor = executor;
    }

    /**
     * Keeps the given list itself, not a copy, and returns this for chaining; set it before start,
     * which reads it.
     */
    public Mediation setNodes(List<FetchNode> nodes) {
        this.nodes = nodes;
        return this;
    }

    public abstract void start();
}

/*
 * Holds one stat event as a type, an action and string fields; put adds fields, and the getters
 * and toString read them.
 */
package com.elravo.sdk.common.model;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stat event of a request: its type (e.g. "fetchad"), action and string fields.
 */
public class StatEvent {

    private final String statType;
    private final String action;
    /**
     * Insertion order is kept, so fields print in the order they were first put; putting a key
     * again replaces its value in place.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public StatEvent(String statType, String action, AdRequest request) {
        this.statType = statType;
        this.action = action;
    }

    public void put(String key, Object value) {
        // Each value is stored through String.valueOf, so null becomes "null" and 3 becomes "3".
        fields.put(key, String.valueOf(value));
    }

    public String getStatType() {
        return statType;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return statType + "/" + action + " " + fields;
    }
}

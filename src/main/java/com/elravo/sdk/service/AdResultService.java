/*
 * Writes one log line under the tag "Noah-Result" that lists each served ad's network name and
 * price, in the order given, and how many level winners there were.
 */
package com.elravo.sdk.service;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.AdAdapter;

import java.util.List;

/**
 * Logs the ranking's outcome: the ads served and the levels' winners.
 */
public class AdResultService {

    public static void onAdsSelected(List<AdAdapter> sorted, List<AdAdapter> winners) {
        StringBuilder line = new StringBuilder("served:");
        for (AdAdapter adapter : sorted) {
            line.append(' ').append(adapter.getAdnConfig().getAdnName()).append('=').append(adapter.getPrice());
        }
        // The winners are only counted, never listed. For example, two served ads and three
        // winners give "served: A=p1 B=p2 of 3 level winners".
        RunLog.i("Noah-Result", line + " of " + winners.size() + " level winners");
    }
}

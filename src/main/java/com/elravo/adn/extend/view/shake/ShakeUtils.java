package com.elravo.adn.extend.view.shake;

import com.elravo.logger.util.RunLog;

class ShakeUtils {

    private static final String TAG = "ShakeView";

    static void log(String msg) {
        RunLog.d(TAG, msg);
    }

    /**
     * The largest difference between the two angle triples, in their unit; 0 while either is not
     * set yet.
     */
    static float angleDiff(float[] base, float[] current) {
        // A missing triple means there is no baseline yet, so no rotation counts.
        if (base == null || current == null) {
            return 0f;
        }
        float max = 0f;
        for (int i = 0; i < 3; i++) {
            // base {0,10,0} and current {5,-20,0} give 30; differences are not wrapped at 360.
            max = Math.max(max, Math.abs(base[i] - current[i]));
        }
        return max;
    }
}

/*
 * Holds the interaction type codes that the ad config uses to pick a shake, rotation, twist or
 * slide-unlock interaction; each constant keeps its config code as a string.
 */
package com.elravo.adn.extend.constant;

public class ExtendConstants {

    /**
     * Interaction types; value is the code in the ad config.
     */
    public enum ShakeRotationType {
        SHAKE_ROTATION_FALL("shake_rotation_fall"),
        SHAKE_ROTATION_TURN("shake_rotation_turn"),
        SHAKE_ROTATION_TWIST("shake_rotation_twist"),
        SLIDE_UNLOCK_HORIZONTAL("slide_unlock_horizontal"),
        SLIDE_UNLOCK_VERTICAL("slide_unlock_vertical"),
        SLIDE_UNLOCK_VERTICAL_LP("slide_unlock_vertical_lp");

        public final String value;

        ShakeRotationType(String value) {
            this.value = value;
        }
    }
}

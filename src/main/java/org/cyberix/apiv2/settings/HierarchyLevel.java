/*
 * Four ordered levels numbered 0 to 3, looked up by name in any letter case, with a check that
 * allows moves only toward equal or higher numbers.
 */
package org.cyberix.apiv2.settings;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(enumAsRef = true)
public enum HierarchyLevel {
    C(0),
    PA(1),
    BA(2),
    UA(3);

    private final int level;

    HierarchyLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    // A transition is allowed to the same level or to any level further down the hierarchy
    @Schema(hidden = true)
    public boolean canTransitionTo(HierarchyLevel target) {
        // PA (1) to UA (3) passes since 1 <= 3; BA (2) to C (0) fails.
        return this.level <= target.level;
    }

    @Schema(hidden = true)
    public static HierarchyLevel fromValue(String value) {
        // "ba" becomes BA; an unknown name makes valueOf throw IllegalArgumentException.
        return HierarchyLevel.valueOf(value.toUpperCase());
    }

    @Schema(hidden = true)
    public static List<String> availableTransitions() {
        // Gives every level name in order, whatever the current level.
        return List.of(C.name(), PA.name(), BA.name(), UA.name());
    }
}

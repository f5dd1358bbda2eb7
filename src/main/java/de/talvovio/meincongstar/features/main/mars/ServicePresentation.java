/*
 * Names the service presentation modes; toString gives the string stored per constant, which for
 * MADEIRA is PRE_PAID_MIXER.
 */
package de.talvovio.meincongstar.features.main.mars;

import androidx.annotation.NonNull;

public enum ServicePresentation {

    CLASSIC("CLASSIC"),
    MADEIRA("PRE_PAID_MIXER"),
    POST_PAID_MIXER("POST_PAID_MIXER");

    private final String name;

    ServicePresentation(String name) {
        this.name = name;
    }

    /**
     * Both mixer variants count, so only CLASSIC returns false.
     */
    public boolean isMixer() {
        return this == MADEIRA || this == POST_PAID_MIXER;
    }

    @NonNull
    @Override
    public String toString() {
        return this.name;
    }
}

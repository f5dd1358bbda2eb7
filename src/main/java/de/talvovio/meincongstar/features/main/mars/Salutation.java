/*
 * Pairs each salutation with a display string resource and a numeric id, where MALE is 1 and
 * FEMALE is 2.
 */
package de.talvovio.meincongstar.features.main.mars;

import de.talvovio.penny.R;

public enum Salutation {
    MALE(R.string.salutation_male, 1),
    FEMALE(R.string.salutation_female, 2);

    public final int nameRes;
    public final int id;

    Salutation(int nameRes, int id) {
        this.nameRes = nameRes;
        this.id = id;
    }

    public int getNameRes() {
        return this.nameRes;
    }
}

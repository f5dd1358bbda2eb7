package de.talvovio.meincongstar.core.domain;

/**
 * The state of a contract or a booked option with its backend code. The three active states are
 * the only ones a customer can administer; sortOrder ranks the states for lists (ACTIVE first).
 */
public enum Status {
    ORDERED(0, false, 11),
    ACTIVE(1, true, 1),
    REJECTED(2, false, 17),
    BLOCKED(3, false, 14),
    BLOCK_REQUESTED(4, false, 4),
    DEACTIVATION_REQUESTED(5, false, 6),
    INACTIVE(6, false, 15),
    TERMINATION_PLACED(7, true, 2),
    UNBLOCKING_REQUESTED(8, false, 5),
    TERMINATED(9, false, 18),
    ACTIVATION_REQUESTED(10, false, 13),
    DISPATCHED(11, false, 12),
    CANCELLATION_PLACED(12, true, 3),
    CANCELED(13, false, 16),
    NOT_AVAILABLE(14, false, 19),
    DEFECT(15, false, 20),
    EXPORTED(16, false, 7),
    COMPLETED(17, false, 8),
    CONTRACT_MIGRATED(18, false, 9),
    ABORTED(19, false, 10),
    /**
     * A code the app does not know.
     */
    UNKNOWN(-1, false, 21);

    public final int code;
    public final boolean isAdministrable;
    public final int sortOrder;

    Status(int code, boolean isAdministrable, int sortOrder) {
        this.code = code;
        this.isAdministrable = isAdministrable;
        this.sortOrder = sortOrder;
    }

    public boolean isAdministrable() {
        return isAdministrable;
    }

    public static Status fromCode(int code) {
        for (Status value : values()) {
            if (value.code == code) return value;
        }
        return UNKNOWN;
    }
}

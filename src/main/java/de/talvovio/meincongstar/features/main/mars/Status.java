/*
 * Maps numeric status codes to display data: a name string, an icon, a sort rank, a coarse group
 * and whether the item can be administered. Lookups go through from, which yields null for an
 * unrecognised code, or fromCode, which yields UNKNOWN instead. Each known constant has a distinct
 * code from 0 to 19, so the first match in declaration order is the only match.
 */
package de.talvovio.meincongstar.features.main.mars;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.talvovio.meincongstar.features.options.mars.OptionStatusGroup;
import de.talvovio.meincongstar.shared.util.ResourceUtils;
import de.talvovio.penny.R;

public enum Status {
    ORDERED(0, R.string.ordered, false, R.drawable.option_status_pending_active, 11, OptionStatusGroup.ORDERED),
    ACTIVE(1, R.string.active, true, R.drawable.option_status_active, 1, OptionStatusGroup.ACTIVE),
    REJECTED(2, R.string.rejected, false, R.drawable.option_status_inactive, 17, OptionStatusGroup.INACTIVE),
    BLOCKED(3, R.string.blocked, false, R.drawable.option_status_inactive, 14, OptionStatusGroup.INACTIVE),
    BLOCK_REQUESTED(4, R.string.block_requested, false, R.drawable.option_status_pending_inactive, 4, OptionStatusGroup.INACTIVE),
    DEACTIVATION_REQUESTED(5, R.string.deactivation_requested, false, R.drawable.option_status_pending_inactive, 6, OptionStatusGroup.INACTIVE),
    INACTIVE(6, R.string.inactive, false, R.drawable.option_status_inactive, 15, OptionStatusGroup.INACTIVE),
    TERMINATION_PLACED(7, R.string.termination_placed, true, R.drawable.option_status_pending_inactive, 2, OptionStatusGroup.ACTIVE),
    UNBLOCKING_REQUESTED(8, R.string.unblocking_requested, false, R.drawable.option_status_pending_inactive, 5, OptionStatusGroup.INACTIVE),
    TERMINATED(9, R.string.terminated, false, R.drawable.option_status_inactive, 18, OptionStatusGroup.INACTIVE),
    ACTIVATION_REQUESTED(10, R.string.activation_requested, false, R.drawable.option_status_pending_active, 13, OptionStatusGroup.INACTIVE),
    DISPATCHED(11, R.string.dispatched, false, R.drawable.option_status_pending_active, 12, OptionStatusGroup.INACTIVE),
    CANCELLATION_PLACED(12, R.string.cancellation_placed, true, R.drawable.option_status_pending_inactive, 3, OptionStatusGroup.ACTIVE),
    CANCELED(13, R.string.canceled, false, R.drawable.option_status_inactive, 16, OptionStatusGroup.INACTIVE),
    NOT_AVAILABLE(14, R.string.not_available, false, R.drawable.option_status_inactive, 19, OptionStatusGroup.INACTIVE),
    DEFECT(15, R.string.defect, false, R.drawable.option_status_inactive, 20, OptionStatusGroup.INACTIVE),
    EXPORTED(16, R.string.exported, false, R.drawable.option_status_pending_inactive, 7, OptionStatusGroup.INACTIVE),
    COMPLETED(17, R.string.completed, false, R.drawable.option_status_pending_inactive, 8, OptionStatusGroup.INACTIVE),
    CONTRACT_MIGRATED(18, R.string.contract_migrated, false, R.drawable.option_status_pending_inactive, 9, OptionStatusGroup.INACTIVE),
    ABORTED(19, R.string.aborted, false, R.drawable.option_status_pending_inactive, 10, OptionStatusGroup.INACTIVE),
    /**
     * A code the app does not know; the current app's screens read it through fromCode.
     */
    UNKNOWN(-1, R.string.not_available, false, R.drawable.option_status_inactive, 21, OptionStatusGroup.INACTIVE);

    /**
     * Value matched by from; -1 belongs to UNKNOWN, which from skips, so from(-1) gives null.
     */
    public final int code;
    public final int nameResId;
    public final boolean isAdministrable;
    public final int iconResId;
    /**
     * Ranks run from 1 to 21 with no repeats and are independent of code: ACTIVE 1,
     * TERMINATION_PLACED 2 and CANCELLATION_PLACED 3 put the administrable statuses first, and
     * UNKNOWN is last at 21.
     */
    public final int sortOrder;
    /**
     * The three administrable statuses map to ACTIVE, ORDERED alone maps to ORDERED, and every
     * other constant maps to INACTIVE.
     */
    public final OptionStatusGroup group;

    Status(int code, int nameResId, boolean isAdministrable, int iconResId, int sortOrder, OptionStatusGroup group) {
        this.code = code;
        this.nameResId = nameResId;
        this.isAdministrable = isAdministrable;
        this.iconResId = iconResId;
        this.sortOrder = sortOrder;
        this.group = group;
    }

    @Nullable
    public static Status from(int code) {
        // Linear scan over all constants; the UNKNOWN check stops -1 from matching, so a caller
        // never gets UNKNOWN from this method.
        for (Status value : Status.values()) {
            if (value.code == code && value != UNKNOWN)
                return value;
        }
        return null;
    }

    /**
     * Like from, but an unknown code gives UNKNOWN instead of null.
     */
    @NonNull
    public static Status fromCode(int code) {
        // Example: fromCode(7) gives TERMINATION_PLACED, while fromCode(42) and fromCode(-1) both
        // give UNKNOWN.
        Status status = from(code);
        return status != null ? status : UNKNOWN;
    }

    public boolean isAdministrable() {
        return this.isAdministrable;
    }

    /**
     * Resolves the drawable through ResourceUtils on each call; several statuses share one icon,
     * for example REJECTED and BLOCKED.
     */
    public Drawable icon(Context context) {
        return ResourceUtils.getDrawable(context, this.iconResId);
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the resource id as decimal text, not the localised name or the constant name, so
        // ACTIVE prints the digits of R.string.active.
        return String.valueOf(this.nameResId);
    }
}

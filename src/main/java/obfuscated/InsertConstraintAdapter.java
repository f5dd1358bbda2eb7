/*
 * Supplies the insert statement for one Constraint and binds its id, constraintId, count and range
 * to the four placeholders in that order.
 */
package obfuscated;

import androidx.room.RoomDatabase;

public final class InsertConstraintAdapter extends StatementAdapter {
    @Override
    public final String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL rather than 0; OR IGNORE skips, without error, a
        // row that would break a uniqueness constraint.
        return "INSERT OR IGNORE INTO `constraints` (`id`,`constraintId`,`count`,`range`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void bind(final SqlStatement statement, final Object o) {
        final Constraint constraint = (Constraint) o;

        statement.bindLong(1, constraint.id);

        // A null constraintId is bound as NULL explicitly instead of being passed to bindString.
        if (constraint.constraintId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, constraint.constraintId);
        }

        statement.bindLong(3, constraint.count);
        statement.bindLong(4, constraint.range);
    }

    public InsertConstraintAdapter(RoomDatabase database, int i) {
        super(database, i);
    }
}

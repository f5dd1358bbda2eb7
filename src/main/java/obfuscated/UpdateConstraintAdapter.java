/*
 * Supplies the update that rewrites all four columns of the constraint row selected by its id.
 */
package obfuscated;

import androidx.room.RoomDatabase;

public final class UpdateConstraintAdapter extends StatementAdapter {
    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its changes.
        return "UPDATE OR ABORT `constraints` SET `id` = ?,`constraintId` = ?,`count` = ?,`range` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SqlStatement statement, Object o) {
        Constraint constraint = (Constraint) o;

        statement.bindLong(1, constraint.id);

        if (constraint.constraintId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, constraint.constraintId);
        }

        statement.bindLong(3, constraint.count);
        statement.bindLong(4, constraint.range);
        // The id is bound twice, as the new value at 1 and as the WHERE key at 5, so the row keeps
        // its id; an id that matches no row changes nothing.
        statement.bindLong(5, constraint.id);
    }

    public UpdateConstraintAdapter(RoomDatabase database, int i) {
        super(database, i);
    }
}

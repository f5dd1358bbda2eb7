/*
 * Supplies the statement that deletes one constraint row matched by its integer id, binding
 * Constraint.id as the only parameter.
 */
package obfuscated;

import androidx.room.RoomDatabase;

public final class DeleteConstraintAdapter extends StatementAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `constraints` WHERE `id` = ?";
    }

    @Override
    public final void bind(SqlStatement statement, Object o) {
        statement.bindLong(1, ((Constraint) o).id);
    }

    public DeleteConstraintAdapter(RoomDatabase database, int i) {
        super(database, i);
    }
}

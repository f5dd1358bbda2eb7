/*
 * Supplies the insert statement for one Occurrence, binding its id, parentConstraintId and
 * timeStamp to the three placeholders.
 */
package obfuscated;

import androidx.room.RoomDatabase;

public final class InsertOccurrenceAdapter extends StatementAdapter {
    @Override
    public final String createQuery() {
        // An id of 0 becomes NULL through nullif; OR REPLACE deletes any row the new one conflicts
        // with before inserting it.
        return "INSERT OR REPLACE INTO `occurrences` (`id`,`parentConstraintId`,`timeStamp`) VALUES (nullif(?, 0),?,?)";
    }

    @Override
    public final void bind(SqlStatement statement, Object o) {
        final Occurrence occurrence = (Occurrence) o;

        statement.bindLong(1, occurrence.id);

        if (occurrence.parentConstraintId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, occurrence.parentConstraintId);
        }

        statement.bindLong(3, occurrence.timeStamp);
    }

    public InsertOccurrenceAdapter(RoomDatabase database, int i) {
        super(database, i);
    }
}

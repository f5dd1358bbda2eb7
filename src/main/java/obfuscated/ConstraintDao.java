/*
 * Reads and writes constraint rows and their occurrence rows through a RoomDatabase, with every
 * operation taking a SuspendCallback continuation. Each read method acquires a PooledQuery, binds
 * its argument and hands a Callable to androidx.room.b.b along with a fresh CancellationSignal.
 * That Callable maps each cursor row onto a new Constraint or Occurrence, then closes the cursor
 * and releases the query in finally. Each write method hands androidx.room.b.a a Callable that
 * runs its statement between database.n() and database.r(), calling database.B() only after the
 * statement returns normally.
 */
package obfuscated;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConstraintDao implements ConstraintQueries {
    public final RoomDatabase database;
    /**
     * Built once in the constructor and reused by every insert call; each adapter owns one fixed
     * INSERT statement and binds one entity per call.
     */
    public final InsertConstraintAdapter insertConstraintAdapter;
    public final InsertOccurrenceAdapter insertOccurrenceAdapter;

public ConstraintDao(RoomDatabase database) {
        
        this.database = database;
        this.insertConstraintAdapter = new InsertConstraintAdapter(database, 1);
        this.insertOccurrenceAdapter = new InsertOccurrenceAdapter(database, 1);
        new DeleteConstraintAdapter(database, 0);
        new UpdateConstraintAdapter(database, 0);
    }

    
@Override
    public final Object getConstraintById(String str, SuspendCallback<? super Constraint> continuation) {
        // The leading count matches the number of ? placeholders in the SQL: 1 here for
        // constraintId, 0 in getAllConstraints.
        final PooledQuery query = PooledQuery.acquire(1, "SELECT * FROM constraints WHERE (constraintId = ? )");

        // A null id is bound as SQL NULL, and `constraintId = NULL` is never true in SQL, so a
        // null argument matches no row and the result is null.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }

        // Each call gets its own signal, so cancelling one read does not touch another.
        final CancellationSignal signal = QueryHelper.newCancellationSignal();
        return androidx.room.b.b(database,false,signal,new Callable<Constraint>() {
        @Override
        public final Constraint call() {
            Cursor cursor= QueryHelper.query(database, query, false);

            try {
                // Columns are found by name, so the mapping does not rely on the column order that
                // SELECT * returns.
                int idIndex = CursorColumns.indexOrThrow(cursor, "id");
                int constraintIdIndex = CursorColumns.indexOrThrow(cursor, "constraintId");
                int countIndex = CursorColumns.indexOrThrow(cursor, "count");
                int rangeIndex = CursorColumns.indexOrThrow(cursor, "range");
                Constraint constraint = null;

                // Only the first row is mapped: if several rows share the constraintId the rest
                // are ignored, and with no row the result stays null.
                if (cursor.moveToFirst()) {
                    constraint = new Constraint();
                    constraint.id = cursor.getInt(idIndex);
                    // A NULL column is kept as null instead of being read through getString.
                    constraint.constraintId = cursor.isNull(constraintIdIndex) ? null : cursor.getString(constraintIdIndex);
                    constraint.count = cursor.getInt(countIndex);
                    constraint.range = cursor.getLong(rangeIndex);
                }

                return constraint;
            } finally {
                cursor.close();
                query.release();
            }
        }
        },continuation);

    }

    @Override
    public final Object insertConstraint(final Constraint constraint, SuspendCallback<? super UnitValue> continuation) {
        return androidx.room.b.a(database, new Callable<UnitValue>() {
        @Override
        public final UnitValue call() {
            // B() is reached only if insert returns normally, while r() in finally runs on both
            // paths.
            database.n();

            try {
                // The adapter uses INSERT OR IGNORE, so a row clashing with an existing key is
                // skipped without error and the call still returns UnitValue.INSTANCE.
                insertConstraintAdapter.insert(constraint);
                database.B();
                return UnitValue.INSTANCE;
            } finally {
                database.r();
            }
        }
    },continuation);

    }

    @Override
    public final Object getAllConstraints(SuspendCallback<? super List<Constraint>> continuation) {
        final PooledQuery query = PooledQuery.acquire(0, "SELECT * FROM constraints");
        final CancellationSignal signal = QueryHelper.newCancellationSignal();
        return androidx.room.b.b(database,false,signal,new Callable<List<Constraint>>() {
        @Override
        public final List<Constraint> call() {
           Cursor cursor= QueryHelper.query(database, query, false);

            try {
                int idIndex = CursorColumns.indexOrThrow(cursor, "id");
                int constraintIdIndex = CursorColumns.indexOrThrow(cursor, "constraintId");
                int countIndex = CursorColumns.indexOrThrow(cursor, "count");
                int rangeIndex = CursorColumns.indexOrThrow(cursor, "range");
               // Presized to the row count; an empty table yields an empty list, never null.
               ArrayList arrayList = new ArrayList(cursor.getCount());

                while (cursor.moveToNext()) {
                   Constraint constraint = new Constraint();
                    constraint.id = cursor.getInt(idIndex);
                    constraint.constraintId = cursor.isNull(constraintIdIndex) ? null : cursor.getString(constraintIdIndex);
                    constraint.count = cursor.getInt(countIndex);
                    constraint.range = cursor.getLong(rangeIndex);
                    arrayList.add(constraint);
                }

                return arrayList;
            } finally {
                cursor.close();
                query.release();
            }
        }
        },continuation);
    }

    @Override
    public final Object deleteOccurrences(final Collection<String> ids, SuspendCallback<? super UnitValue> continuation) {
        return androidx.room.b.a(database, new Callable<UnitValue>() {
        @Override
        public final UnitValue call() {
            // The SQL is built per call because the IN list's length depends on ids.
            StringBuilder newBuilder = AppInstallerHelper.newBuilder("DELETE FROM occurrences WHERE (parentConstraintId IN (");
           // The count passed here equals ids.size(), the number of values the loop below binds.
           StringResources.appendPlaceholders(ids.size(), newBuilder);
            newBuilder.append("))");
            String sb = newBuilder.toString();
            // Compiling and binding happen before n(), so only executeUpdateDelete runs between
            // n() and r().
            SqlStatement statement = database.o(sb);
            // Bind indexes are 1-based and follow the collection's iteration order: for ids [a,
            // b], a goes to 1 and b to 2.
            int i = 1;

            for (String str : ids) {
                if (str == null) {
                    statement.bindNull(i);
                } else {
                   statement.bindString(i, str);
                }

                i++;
            }

            database.n();

            try {
                // The number of deleted rows is discarded; deleting ids that have no occurrences
                // still returns UnitValue.INSTANCE.
                statement.executeUpdateDelete();
                database.B();
                return UnitValue.INSTANCE;
            } finally {
                database.r();
            }
        }
    },continuation);
    }

    @Override
    public final Object deleteConstraints(ArrayList list, SuspendCallback continuation) {
        return androidx.room.b.a(database, new GN(this, list),
                continuation);
    }

    @Override
    public final Object getOccurrences(final String str, SuspendCallback<? super List<Occurrence>> continuation) {
        // Rows come back in ascending timeStamp order, so the first element has the smallest
        // timestamp; rows with equal timestamps have no set order.
        final  PooledQuery query = PooledQuery.acquire(1, "SELECT * FROM occurrences WHERE parentConstraintId = ? ORDER BY timeStamp ASC");

        // A null parent id binds NULL, which `=` never matches, so the result is an empty list.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }

        final CancellationSignal signal = QueryHelper.newCancellationSignal();
        return androidx.room.b.b(database,false,signal,new Callable<List<Occurrence>>() {
        @Override
        public final List<Occurrence> call() {
            Cursor cursor = QueryHelper.query(database,query,false);

            try {
                int idIndex = CursorColumns.indexOrThrow(cursor, "id");
                int parentConstraintIdIndex = CursorColumns.indexOrThrow(cursor, "parentConstraintId");
                int timeStampIndex = CursorColumns.indexOrThrow(cursor, "timeStamp");
                ArrayList arrayList = new ArrayList(cursor.getCount());

                while (cursor.moveToNext()) {
                    Occurrence occurrence = new Occurrence();
                    occurrence.id = cursor.getInt(idIndex);
                    occurrence.parentConstraintId = cursor.isNull(parentConstraintIdIndex) ? null : cursor.getString(parentConstraintIdIndex);
                    occurrence.timeStamp = cursor.getLong(timeStampIndex);
                    arrayList.add(occurrence);
                }

                return arrayList;
            } finally {
                cursor.close();
                query.release();
            }
        }
        },continuation);
    }

    @Override
    public final Object insertOccurrence(final Occurrence occurrence, SuspendCallback<? super UnitValue> continuation) {
        return androidx.room.b.a(database, new Callable() {
        @Override
        public final UnitValue call() {
            database.n();

            try {
                // The adapter uses INSERT OR REPLACE, so an occurrence whose key already exists
                // overwrites that row, unlike insertConstraint, which skips it.
                insertOccurrenceAdapter.insert(occurrence);
                database.B();
                return UnitValue.INSTANCE;
            } finally {
                database.r();
            }
        }
    },continuation);

    }
}

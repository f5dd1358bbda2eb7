/*
 * Function object with several roles; kind chooses the behaviour in apply and create, while
 * parseResponse and parse ignore it. For apply, kind 0 returns true and any other kind queries
 * SQLite for transport contexts and maps the rows with CursorMapper(3). For create, kind 0 returns
 * ExecutorsRegistrar.c.get() as a ScheduledExecutorService, and any other kind delegates to
 * FirebaseSessionsRegistrar.e. parseResponse parses the body only for a success status, and parse
 * reads one JSON value from the reader.
 */
package obfuscated;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.urbanairship.json.JsonException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class TransportContextFunctions implements ValueMapper, EventStore.Function, JsonValueReader.Parser, JsonParser, InstanceFactory {
    public final int kind;

    public TransportContextFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        EventEncoding encoding;
        switch (this.kind) {
            case 0:
                Void ignored = (Void) input;
                return Boolean.TRUE;
            default:
                SQLiteDatabase database = (SQLiteDatabase) input;
                encoding = EventStore.DEFAULT_ENCODING;
                // The join keeps only contexts that at least one event row refers to, and distinct
                // removes repeats when a context has several events. The empty array means the
                // query has no bound parameters.
                Cursor rawQuery = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                return (List) EventStore.mapCursor(rawQuery, new CursorMapper(3));
        }
    }

    @Override
    public Object parseResponse(int statusCode, LinkedHashMap headers, String body) throws JsonException {
        int value = ResponseConstants.value;
        // Only a success status reaches JsonResponse.parse, which may throw JsonException on a
        // malformed body. Other statuses return EMPTY without reading the body.
        return HttpStatus.isSuccess(statusCode) ? JsonResponse.parse(body) : JsonResponse.EMPTY;
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        // Reads a single value at the reader's current position and may throw IOException on
        // malformed input.
        return JsonValueReader.readValue(jsonReader);
    }

    @Override
    public Object create(DependencyContainer container) {
        // Kind 0 picks the executor; any other kind delegates to FirebaseSessionsRegistrar.
        switch (this.kind) {
            case 0:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            default:
                return FirebaseSessionsRegistrar.e(container);
        }
    }
}

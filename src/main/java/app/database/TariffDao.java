/*
 * Keeps price tariffs tied to locations in TariffEntity. insertAll upserts a list in one
 * transaction, deleteByLocationId removes the tariffs of one location, and getByLocationId reads
 * one tariff back or nothing. Each method returns a deferred RxJava source that does its work only
 * when subscribed. All of them share the RoomDatabase and the prepared statements built in the
 * constructor.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;


import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TariffDao implements TariffDataAccess {

    private final RoomDatabase database;

    /**
     * Builds the upsert text once and runs it for each entity handed to insertAll.
     */
    private final EntityInsertionAdapter<TariffEntity> insertionAdapter;

    /**
     * Parameterised DELETE; the location id is bound anew on each use, just before the statement
     * executes.
     */
    private final SharedSQLiteStatement deleteByLocationStatement;

    public TariffDao(RoomDatabase _database) {
        this.database = _database;
        this.insertionAdapter = new EntityInsertionAdapter<TariffEntity>(_database) {
            @Override
            public String createQuery() {
                // A row that conflicts on a primary or unique key is replaced rather than
                // rejected.
                return "INSERT OR REPLACE INTO `TariffEntity` (`id`,`cashPrice`,`cardPrice`,`locationId`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TariffEntity value) {
                // All four values are primitives, so binding needs no null handling.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getCashPrice());
                statement.bindLong(3, value.getCardPrice());
                statement.bindLong(4, value.getLocationId());
            }
        };
        // Built but never stored; nothing uses this statement.
        new SharedSQLiteStatement(_database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TariffEntity";
                return _query;
            }
        };
        this.deleteByLocationStatement = new SharedSQLiteStatement(_database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TariffEntity WHERE locationId = ?";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insertAll(final List<TariffEntity> entities) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    // All entities go into one transaction, so a failure on any of them leaves the
                    // table as it was before the call.
                    insertionAdapter.insert(entities);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable deleteByLocationId(final long locationId) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The shared statement is acquired and bound at subscription time. It is released
                // in finally after the transaction ends, whether or not the delete throws.
                final SupportSQLiteStatement stmt = deleteByLocationStatement.acquire();
                stmt.bindLong(1, locationId);
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    // A location with no tariffs changes no rows and the Completable still
                    // completes normally.
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteByLocationStatement.release(stmt);
                }
            }
        });
    }

    @Override
    public Maybe<TariffEntity> getByLocationId(final long locationId) {
        // There is no ORDER BY, so when several tariffs share the location, the one returned is
        // whichever row SQLite yields first.
        final String _sql = "SELECT * FROM TariffEntity WHERE locationId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, locationId);
        // Maybe.fromCallable treats a null return as empty, so a location with no tariff completes
        // the Maybe without a value instead of signalling an error.
        return Maybe.fromCallable(new Callable<TariffEntity>() {
            @Override
            public TariffEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCashPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "cashPrice");
                    final int _cursorIndexOfCardPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "cardPrice");
                    final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
                    final TariffEntity _result;
                    // Only the first row is mapped; any further matching rows are ignored.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final int _tmpCashPrice;
                        _tmpCashPrice = _cursor.getInt(_cursorIndexOfCashPrice);
                        final int _tmpCardPrice;
                        _tmpCardPrice = _cursor.getInt(_cursorIndexOfCardPrice);
                        final long _tmpLocationId;
                        _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
                        _result = new TariffEntity(_tmpId,_tmpCashPrice,_tmpCardPrice,_tmpLocationId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query, with its bound location id, is released only when the callable
                // is garbage-collected, so repeated subscriptions reuse it.
                _statement.release();
            }
        });
    }
}

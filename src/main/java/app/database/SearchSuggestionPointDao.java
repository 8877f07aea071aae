/*
 * Stores recent search suggestion points in the SearchSuggestionPointEntity table and reads them
 * back, with each operation returned as a deferred RxJava source that touches the database only
 * when subscribed. insertAll upserts a whole list inside one transaction. deleteAll wipes the
 * table through a reusable DELETE statement, and getLatest maps the rows with the highest ids back
 * into entities. The constructor builds the insert adapter and the delete statement once, and
 * every later call shares them and the single RoomDatabase passed in.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;


import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchSuggestionPointDao implements SearchSuggestionPointDataAccess {

    /**
     * Shared by every operation here; each write opens and closes its transaction on it.
     */
    private final RoomDatabase database;

    /**
     * Reused by every insertAll call; it binds one entity per row and runs the upsert once for
     * each list element.
     */
    private final EntityInsertionAdapter<SearchSuggestionPointEntity> insertionAdapter;

    /**
     * Holds the table-wide DELETE; acquire hands out a reusable compiled statement, so each use
     * must be paired with release.
     */
    private final SharedSQLiteStatement clearStatement;

    public SearchSuggestionPointDao(RoomDatabase _database) {
        this.database = _database;
        this.insertionAdapter = new EntityInsertionAdapter<SearchSuggestionPointEntity>(_database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that conflicts on a primary or unique key replace the
                // stored one instead of failing the insert.
                return "INSERT OR REPLACE INTO `SearchSuggestionPointEntity` (`id`,`name`,`secondName`,`isStation`,`lat`,`lng`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchSuggestionPointEntity value) {
                statement.bindLong(1, value.getId());
                // Placeholder numbers follow the column order in the INSERT text; a null name is
                // bound as SQL NULL rather than handed to bindString.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getSecondName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getSecondName());
                }
                final Integer _tmp;
                // The nullable Boolean becomes 1, 0 or NULL, so all three states survive the round
                // trip through getLatest.
                if (value.isStation() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.isStation() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp);
                }
                // Coordinates are primitive doubles and are bound without a null branch.
                statement.bindDouble(5, value.getLat());
                statement.bindDouble(6, value.getLng());
            }
        };
        this.clearStatement = new SharedSQLiteStatement(_database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM SearchSuggestionPointEntity";
                return _query;
            }
        };
    }

    /**
     * No extra type converters are required, because every column is mapped by hand in this class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable deleteAll() {
        // Nothing runs until subscription, and each subscription runs the delete again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement stmt = clearStatement.acquire();
                // The statement is acquired before the transaction and released only after it
                // ends, in finally, so it returns for reuse even when the delete throws.
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    // Without this mark endTransaction rolls the delete back; the mark is skipped
                    // when executeUpdateDelete throws.
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    clearStatement.release(stmt);
                }
            }
        });
    }

    @Override
    public Completable insertAll(final List<SearchSuggestionPointEntity> entities) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole list is written in one transaction: if the third of five inserts
                // throws, setTransactionSuccessful is never reached and none of the five rows are
                // kept.
                database.beginTransaction();
                try {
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
    public Single<List<SearchSuggestionPointEntity>> getLatest(final int limit) {
        // Highest ids come first: with ids 1 to 8 stored and a limit of 3 the result is 8, 7, 6. A
        // limit of 0 gives an empty list, and SQLite treats a negative limit as no limit.
        final String _sql = "SELECT * FROM SearchSuggestionPointEntity ORDER BY id DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The limit is bound when getLatest is called, not at subscription, so every subscription
        // to the returned Single reruns the same bound query.
        _statement.bindLong(_argIndex, limit);
        // The callable returns a list in every case, so the Single emits an empty list rather than
        // failing when the table is empty.
        return RxRoom.createSingle(new Callable<List<SearchSuggestionPointEntity>>() {
            @Override
            public List<SearchSuggestionPointEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once per query, and a missing column
                    // throws before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfSecondName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondName");
                    final int _cursorIndexOfIsStation = CursorUtil.getColumnIndexOrThrow(_cursor, "isStation");
                    final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
                    final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
                    final List<SearchSuggestionPointEntity> _result = new ArrayList<SearchSuggestionPointEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchSuggestionPointEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpSecondName;
                        if (_cursor.isNull(_cursorIndexOfSecondName)) {
                            _tmpSecondName = null;
                        } else {
                            _tmpSecondName = _cursor.getString(_cursorIndexOfSecondName);
                        }
                        final Boolean _tmpIsStation;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfIsStation)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfIsStation);
                        }
                        // Any nonzero stored value reads as true, so both 1 and 2 become true,
                        // while NULL stays null.
                        _tmpIsStation = _tmp == null ? null : _tmp != 0;
                        final double _tmpLat;
                        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                        final double _tmpLng;
                        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                        _item = new SearchSuggestionPointEntity(_tmpId,_tmpName,_tmpSecondName,_tmpIsStation,_tmpLat,_tmpLng);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed even when mapping a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back only when this callable is garbage-collected, which
                // keeps it usable for repeated subscriptions.
                _statement.release();
            }
        });
    }
}

/*
 * Persists wallet presets in WalletPresetEntity. Each preset is flattened into one row, with its
 * optional WalletType spread over wt_-prefixed columns and its start time stored as a nullable
 * long timestamp through a DateConverter. insertAll upserts a list in one transaction, deleteAll
 * empties the table, and deleteByLocationId removes presets whose embedded type belongs to one
 * location. getByCategoryIds builds an IN query with one placeholder per requested category and
 * maps the matching rows back. Every method returns a deferred RxJava source that runs only on
 * subscription, and all share the database handle and the statements built once in the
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;



import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorririx.volga.model.WalletType;

    public final class WalletPresetDao implements WalletPresetDataAccess {

        /**
         * Shared handle on which every transaction and query of this DAO runs.
         */
        private final RoomDatabase database;

        private final EntityInsertionAdapter<WalletPresetEntity> insertionAdapter;

        /**
         * Converts the start time in both directions, in the binder and in getByCategoryIds.
         */
        private final DateConverter dateConverter = new DateConverter();

        private final SharedSQLiteStatement deleteAllStatement;

        /**
         * Matches on wt_locationId, the location of the embedded type. Presets stored without a
         * type have NULL there and are never removed by this statement.
         */
        private final SharedSQLiteStatement deleteByLocationStatement;

        public WalletPresetDao(RoomDatabase _database) {
            this.database = _database;
            this.insertionAdapter = new EntityInsertionAdapter<WalletPresetEntity>(_database) {
                @Override
                public String createQuery() {
                    // There are eleven placeholders, and bind fills positions 1 to 11 in this
                    // column order.
                    return "INSERT OR REPLACE INTO `WalletPresetEntity` (`id`,`name`,`amount`,`price`,`estimatePeriod`,`startTime`,`wt_id`,`wt_categoryId`,`wt_name`,`wt_locationId`,`wt_pricePerItem`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, WalletPresetEntity value) {
                    statement.bindLong(1, value.getId());
                    if (value.getName() == null) {
                        statement.bindNull(2);
                    } else {
                        statement.bindString(2, value.getName());
                    }
                    statement.bindLong(3, value.getAmount());
                    // price and estimatePeriod are primitives and always bound as numbers. When
                    // the type is present, only name, startTime and the type's name can be NULL.
                    statement.bindLong(4, value.getPrice());
                    statement.bindLong(5, value.getEstimatePeriod());
                    final Long _tmp;
                    // A null start time becomes SQL NULL rather than being unboxed.
                    _tmp = dateConverter.toTimestamp(value.getStartTime());
                    if (_tmp == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindLong(6, _tmp);
                    }
                    final WalletType _tmpType = value.getType();
                    // A missing type is written as five NULLs, the pattern getByCategoryIds reads
                    // back as a null type. A present type binds numbers to its id, category,
                    // location and price columns.
                    if (_tmpType != null) {
                        statement.bindLong(7, _tmpType.getId());
                        statement.bindLong(8, _tmpType.getCategoryId());
                        if (_tmpType.getName() == null) {
                            statement.bindNull(9);
                        } else {
                            statement.bindString(9, _tmpType.getName());
                        }
                        statement.bindLong(10, _tmpType.getLocationId());
                        statement.bindLong(11, _tmpType.getPricePerItem());
                    } else {
                        statement.bindNull(7);
                        statement.bindNull(8);
                        statement.bindNull(9);
                        statement.bindNull(10);
                        statement.bindNull(11);
                    }
                }
            };
            this.deleteAllStatement = new SharedSQLiteStatement(_database) {
                @Override
                public String createQuery() {
                    final String _query = "DELETE FROM WalletPresetEntity";
                    return _query;
                }
            };
            this.deleteByLocationStatement = new SharedSQLiteStatement(_database) {
                @Override
                public String createQuery() {
                    final String _query = "DELETE FROM WalletPresetEntity WHERE wt_locationId = ?";
                    return _query;
                }
            };
        }

        public static List<Class<?>> getRequiredConverters() {
            return Collections.emptyList();
        }

        @Override
        public Completable deleteAll() {
            return Completable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The statement is acquired, run and released around one transaction, and
                    // finally returns it even when the delete throws. The delete is rolled back
                    // unless setTransactionSuccessful was reached.
                    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return null;
                    } finally {
                        database.endTransaction();
                        deleteAllStatement.release(stmt);
                    }
                }
            });
        }

        @Override
        public Completable insertAll(final List<WalletPresetEntity> entities) {
            return Completable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The whole list commits or none of it does: an exception from any entity
                    // skips setTransactionSuccessful, and endTransaction rolls back.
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
        public Completable deleteByLocationId(final long locationId) {
            return Completable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final SupportSQLiteStatement stmt = deleteByLocationStatement.acquire();
                    // The id is bound before the transaction begins; a location with no presets
                    // deletes nothing and the Completable still completes.
                    stmt.bindLong(1, locationId);
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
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
        public Maybe<List<WalletPresetEntity>> getByCategoryIds(final List<Integer> categoryIds) {
            StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("SELECT * FROM WalletPresetEntity WHERE wt_categoryId IN (");
            // A null list throws here, when getByCategoryIds is called, before any Maybe exists.
            final int _inputSize = categoryIds.size();
            // One placeholder per id: for [3, 7] the text ends in IN (?,?), and the loop below
            // binds 3 at index 1 and 7 at index 2. An empty list yields IN (), which SQLite
            // accepts and which matches no row.
            StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
            _stringBuilder.append(")");
            final String _sql = _stringBuilder.toString();
            final int _argCount = 0 + _inputSize;
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
            int _argIndex = 1;
            for (Integer _item : categoryIds) {
                // A null element is bound as NULL, which an IN comparison never matches, so it
                // adds no rows.
                if (_item == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindLong(_argIndex, _item);
                }
                _argIndex ++;
            }
            // The list is always returned, so the Maybe emits a possibly empty list and never
            // completes without a value.
            return Maybe.fromCallable(new Callable<List<WalletPresetEntity>>() {
                @Override
                public List<WalletPresetEntity> call() throws Exception {
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                        final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                        final int _cursorIndexOfEstimatePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatePeriod");
                        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                        final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_id");
                        final int _cursorIndexOfTypeCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_categoryId");
                        final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_name");
                        final int _cursorIndexOfTypeLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_locationId");
                        final int _cursorIndexOfTypePricePerItem = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_pricePerItem");
                        // Sized to the row count so the list does not need to grow while it fills.
                        final List<WalletPresetEntity> _result = new ArrayList<WalletPresetEntity>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final WalletPresetEntity _item_1;
                            final long _tmpId;
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                            final String _tmpName;
                            if (_cursor.isNull(_cursorIndexOfName)) {
                                _tmpName = null;
                            } else {
                                _tmpName = _cursor.getString(_cursorIndexOfName);
                            }
                            final int _tmpAmount;
                            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
                            final int _tmpPrice;
                            _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                            final long _tmpEstimatePeriod;
                            _tmpEstimatePeriod = _cursor.getLong(_cursorIndexOfEstimatePeriod);
                            final Date _tmpStartTime;
                            final Long _tmp;
                            if (_cursor.isNull(_cursorIndexOfStartTime)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(_cursorIndexOfStartTime);
                            }
                            _tmpStartTime = dateConverter.toDate(_tmp);
                            final WalletType _tmpType;
                            final int _tmpTypeId;
                            // The type's primitive columns are read unconditionally; whether the
                            // type exists is decided below from the NULL checks.
                            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                            final int _tmpTypeCategoryId;
                            _tmpTypeCategoryId = _cursor.getInt(_cursorIndexOfTypeCategoryId);
                            final String _tmpTypeName;
                            if (_cursor.isNull(_cursorIndexOfTypeName)) {
                                _tmpTypeName = null;
                            } else {
                                _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                            }
                            final long _tmpTypeLocationId;
                            _tmpTypeLocationId = _cursor.getLong(_cursorIndexOfTypeLocationId);
                            final int _tmpTypePricePerItem;
                            _tmpTypePricePerItem = _cursor.getInt(_cursorIndexOfTypePricePerItem);
                            // The type is null only when all five wt_ columns are NULL. The query
                            // filters on wt_categoryId with IN, so every row returned here has
                            // that column set and a WalletType is built for each of them.
                            if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTypeCategoryId) && _cursor.isNull(_cursorIndexOfTypeName) && _cursor.isNull(_cursorIndexOfTypeLocationId) && _cursor.isNull(_cursorIndexOfTypePricePerItem)) {
                                _tmpType = null;
                            } else {
                                _tmpType = new WalletType(_tmpTypeId,_tmpTypeCategoryId,_tmpTypeName,_tmpTypeLocationId,_tmpTypePricePerItem);
                            }
                            // Arguments follow the WalletPresetEntity constructor order: id, name,
                            // amount, price, estimate period, start time, type.
                            _item_1 = new WalletPresetEntity(_tmpId,_tmpName,_tmpAmount,_tmpPrice,_tmpEstimatePeriod,_tmpStartTime,_tmpType);
                            _result.add(_item_1);
                        }
                        return _result;
                    } finally {
                        // Closed in finally so the cursor is freed even when mapping a row throws.
                        _cursor.close();
                    }
                }

                @Override
                protected void finalize() {
                    // The pooled query and its bound ids are released only when the callable is
                    // garbage-collected, so re-subscribing reruns the same id list.
                    _statement.release();
                }
            });
        }
    }

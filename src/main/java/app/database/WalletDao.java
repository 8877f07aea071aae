/*
 * Persists wallets in the WalletEntity table and rebuilds them with their nested WalletType and
 * Wallet.Meta values. Each wallet is flattened into one row: the type's fields go into
 * wt_-prefixed columns, the meta fields into meta_-prefixed columns, and the three Date fields
 * into nullable long timestamps through a DateConverter held by the DAO. insertAll upserts a list
 * in one transaction, deleteAll empties the table, and getAll maps every row back, creating each
 * nested object only when its columns hold data. All three return deferred RxJava sources that
 * touch the database only on subscription.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorririx.volga.model.Wallet;
import ru.lorririx.volga.model.WalletType;

public final class WalletDao implements WalletDataAccess {

    /**
     * Single database handle shared by the insert adapter, the delete statement and every query.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<WalletEntity> insertionAdapter;

    /**
     * Used by both the binder and getAll, so stored timestamps and loaded Dates go through the
     * same converter in each direction.
     */
    private final DateConverter dateConverter = new DateConverter();

    /**
     * Reusable table-wide DELETE; each acquire must be matched by a release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public WalletDao(RoomDatabase _database) {
        this.database = _database;
        this.insertionAdapter = new EntityInsertionAdapter<WalletEntity>(_database) {
            @Override
            public String createQuery() {
                // There are fifteen placeholders, one per column, and bind must fill positions 1
                // to 15 in this order. Adding a column means changing this list, the binder and
                // the cursor mapping in getAll together.
                return "INSERT OR REPLACE INTO `WalletEntity` (`id`,`name`,`amount`,`estimateTime`,`startTime`,`time`,`wt_id`,`wt_categoryId`,`wt_name`,`wt_locationId`,`wt_pricePerItem`,`meta_cardPan`,`meta_cardType`,`meta_merchantId`,`meta_gateway`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WalletEntity value) {
                statement.bindLong(1, value.getId());
                // A null name is written as SQL NULL; getAll turns NULL back into a null name.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                // amount is a primitive and is always bound as a number.
                statement.bindLong(3, value.getAmount());
                final Long _tmp;
                // Each Date becomes a Long through the converter, and a null Long is bound as SQL
                // NULL rather than being unboxed, which would throw.
                _tmp = dateConverter.toTimestamp(value.getEstimateTime());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = dateConverter.toTimestamp(value.getStartTime());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_1);
                }
                final Long _tmp_2;
                _tmp_2 = dateConverter.toTimestamp(value.getTime());
                if (_tmp_2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp_2);
                }
                final WalletType _tmpType = value.getType();
                // A missing type writes NULL into all five wt_ columns, which is exactly the
                // pattern getAll reads back as a null type. A present type always binds numbers
                // into its id, category, location and price columns, so it never reads back as
                // null.
                if (_tmpType != null) {
                    statement.bindLong(7, _tmpType.getId());
                    statement.bindLong(8, _tmpType.getCategoryId());
                    if (_tmpType.getName() == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindString(9, _tmpType.getName());
                    }
                    // Location and price per item are primitives and always bound; inside a
                    // present type only the name can be NULL.
                    statement.bindLong(10, _tmpType.getLocationId());
                    statement.bindLong(11, _tmpType.getPricePerItem());
                } else {
                    statement.bindNull(7);
                    statement.bindNull(8);
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                }
                final Wallet.Meta _tmpMeta = value.getMeta();
                // Each null meta field becomes NULL on its own. A Meta whose four fields are all
                // null is stored as four NULLs and comes back from getAll as a null Meta, not an
                // empty one.
                if (_tmpMeta != null) {
                    if (_tmpMeta.getCardPan() == null) {
                        statement.bindNull(12);
                    } else {
                        statement.bindString(12, _tmpMeta.getCardPan());
                    }
                    if (_tmpMeta.getCardType() == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindString(13, _tmpMeta.getCardType());
                    }
                    if (_tmpMeta.getMerchantId() == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindString(14, _tmpMeta.getMerchantId());
                    }
                    if (_tmpMeta.getGateway() == null) {
                        statement.bindNull(15);
                    } else {
                        statement.bindString(15, _tmpMeta.getGateway());
                    }
                } else {
                    statement.bindNull(12);
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(_database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM WalletEntity";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable deleteAll() {
        // Deferred: each subscription runs the delete again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                // The statement is acquired before the transaction and released after it ends, in
                // finally, so it returns for reuse even if the delete throws. Unless
                // setTransactionSuccessful is reached, the delete is rolled back.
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
    public Completable insertAll(final List<WalletEntity> entities) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // One transaction covers the whole list: a failure on any entity rolls back the
                // rows already written in this call.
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
    public Maybe<List<WalletEntity>> getAll() {
        final String _sql = "SELECT * FROM WalletEntity";
        // There are no arguments to bind, and rows come back in whatever order SQLite returns
        // them.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable always returns a list, so the Maybe emits an empty list on an empty table
        // rather than completing without a value.
        return Maybe.fromCallable(new Callable<List<WalletEntity>>() {
            @Override
            public List<WalletEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Every column index is resolved by name up front, and a missing column throws
                    // before any row is mapped.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfEstimateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTime");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_id");
                    final int _cursorIndexOfTypeCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_categoryId");
                    final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_name");
                    final int _cursorIndexOfTypeLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_locationId");
                    final int _cursorIndexOfTypePricePerItem = CursorUtil.getColumnIndexOrThrow(_cursor, "wt_pricePerItem");
                    final int _cursorIndexOfMetaCardPan = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_cardPan");
                    final int _cursorIndexOfMetaCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_cardType");
                    final int _cursorIndexOfMetaMerchantId = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_merchantId");
                    final int _cursorIndexOfMetaGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_gateway");
                    // Sized to the row count so the list does not need to grow while it fills.
                    final List<WalletEntity> _result = new ArrayList<WalletEntity>(_cursor.getCount());
                    // moveToNext starts before the first row, so the loop visits each row once and
                    // does not run at all on an empty table.
                    while (_cursor.moveToNext()) {
                        final WalletEntity _item;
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
                        final Date _tmpEstimateTime;
                        final Long _tmp;
                        // Each timestamp is checked for NULL first, so a missing time reaches the
                        // converter as null instead of being read as a number.
                        if (_cursor.isNull(_cursorIndexOfEstimateTime)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfEstimateTime);
                        }
                        _tmpEstimateTime = dateConverter.toDate(_tmp);
                        final Date _tmpStartTime;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfStartTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfStartTime);
                        }
                        _tmpStartTime = dateConverter.toDate(_tmp_1);
                        final Date _tmpTime;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfTime)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfTime);
                        }
                        _tmpTime = dateConverter.toDate(_tmp_2);
                        // The five type values are all read before deciding whether a type exists.
                        // The primitive reads have no isNull guard, so their values only matter
                        // once at least one wt_ column is set.
                        final WalletType _tmpType;
                        final int _tmpTypeId;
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
                        // The type is null only when all five wt_ columns are NULL. If even one
                        // holds a value, for example only wt_name, a WalletType is built from all
                        // five reads.
                        if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTypeCategoryId) && _cursor.isNull(_cursorIndexOfTypeName) && _cursor.isNull(_cursorIndexOfTypeLocationId) && _cursor.isNull(_cursorIndexOfTypePricePerItem)) {
                            _tmpType = null;
                        } else {
                            _tmpType = new WalletType(_tmpTypeId,_tmpTypeCategoryId,_tmpTypeName,_tmpTypeLocationId,_tmpTypePricePerItem);
                        }
                        final Wallet.Meta _tmpMeta;
                        // Meta is built when any of its four columns holds a value. With only
                        // meta_gateway set, the result is a Meta with null card pan, card type and
                        // merchant id, plus the stored gateway.
                        if (!_cursor.isNull(_cursorIndexOfMetaCardPan) || !_cursor.isNull(_cursorIndexOfMetaCardType) || !_cursor.isNull(_cursorIndexOfMetaMerchantId) || !_cursor.isNull(_cursorIndexOfMetaGateway)) {
                            final String _tmpCardPan;
                            if (_cursor.isNull(_cursorIndexOfMetaCardPan)) {
                                _tmpCardPan = null;
                            } else {
                                _tmpCardPan = _cursor.getString(_cursorIndexOfMetaCardPan);
                            }
                            final String _tmpCardType;
                            if (_cursor.isNull(_cursorIndexOfMetaCardType)) {
                                _tmpCardType = null;
                            } else {
                                _tmpCardType = _cursor.getString(_cursorIndexOfMetaCardType);
                            }
                            final String _tmpMerchantId;
                            if (_cursor.isNull(_cursorIndexOfMetaMerchantId)) {
                                _tmpMerchantId = null;
                            } else {
                                _tmpMerchantId = _cursor.getString(_cursorIndexOfMetaMerchantId);
                            }
                            final String _tmpGateway;
                            if (_cursor.isNull(_cursorIndexOfMetaGateway)) {
                                _tmpGateway = null;
                            } else {
                                _tmpGateway = _cursor.getString(_cursorIndexOfMetaGateway);
                            }
                            _tmpMeta = new Wallet.Meta(_tmpCardPan,_tmpCardType,_tmpMerchantId,_tmpGateway);
                        } else {
                            _tmpMeta = null;
                        }
                        // Argument order must match the WalletEntity constructor: id, name,
                        // amount, the three dates, then type and meta.
                        _item = new WalletEntity(_tmpId,_tmpName,_tmpAmount,_tmpEstimateTime,_tmpStartTime,_tmpTime,_tmpType,_tmpMeta);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released even when a row fails to map.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when the callable is garbage-collected, so the
                // Maybe can be subscribed more than once.
                _statement.release();
            }
        });
    }
}

/*
 * Implements CodesDao on a RoomDatabase. Single-row writes of Code go through insertion, deletion
 * and update adapters built once in the constructor, each inside its own transaction, and clear
 * reuses one shared delete statement. getCodes maps every row of codes straight into Code objects.
 * getInfo reads the matching codes rows and gives each result operator and region lists keyed by
 * the row's operatorId and regionId. Only after the cursor loop does it fill those lists, with
 * batched IN queries, all inside one transaction so the three tables are read against the same
 * state.
 */
package ru.alroro.calldetector.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.alroro.calldetector.db.models.Code;
import ru.alroro.calldetector.db.models.CodeOperatorRegion;
import ru.alroro.calldetector.db.models.Operator;
import ru.alroro.calldetector.db.models.Region;

@SuppressWarnings("unchecked")
public class CodesDao_Impl implements CodesDao {
  /**
   * Database that every adapter, shared statement and query below is bound to.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement reused by every insert call on this instance.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCode;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCode;

  /**
   * Update statement reused by every update call; it rewrites all six columns of the row found by
   * cid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCode;

  /**
   * Shared statement for clear; each acquire must be paired with a release so the statement can be
   * handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * The adapters are created once here and reused for every later call on this instance.
   */
  public CodesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCode = new EntityInsertionAdapter<Code>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a cid of 0 as NULL instead of the literal key 0; OR ABORT makes a
        // constraint clash throw, which the transaction in insert then rolls back.
        return "INSERT OR ABORT INTO `codes`(`cid`,`code`,`intervalFrom`,`intervalTo`,`operatorId`,`regionId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Code value) {
        // Bind positions 1 to 6 must follow the column order in createQuery exactly.
        stmt.bindLong(1, value.getCid());
        stmt.bindLong(2, value.getCode());
        stmt.bindLong(3, value.getIntervalFrom());
        stmt.bindLong(4, value.getIntervalTo());
        stmt.bindLong(5, value.getOperatorId());
        stmt.bindLong(6, value.getRegionId());
      }
    };
    this.__deletionAdapterOfCode = new EntityDeletionOrUpdateAdapter<Code>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by cid only; the other fields of the passed Code play no part.
        return "DELETE FROM `codes` WHERE `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Code value) {
        stmt.bindLong(1, value.getCid());
      }
    };
    this.__updateAdapterOfCode = new EntityDeletionOrUpdateAdapter<Code>(__db) {
      @Override
      public String createQuery() {
        // cid appears twice: the seventh parameter picks the row by the object's own cid, and the
        // first writes that same value back.
        return "UPDATE OR ABORT `codes` SET `cid` = ?,`code` = ?,`intervalFrom` = ?,`intervalTo` = ?,`operatorId` = ?,`regionId` = ? WHERE `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Code value) {
        stmt.bindLong(1, value.getCid());
        stmt.bindLong(2, value.getCode());
        stmt.bindLong(3, value.getIntervalFrom());
        stmt.bindLong(4, value.getIntervalTo());
        stmt.bindLong(5, value.getOperatorId());
        stmt.bindLong(6, value.getRegionId());
        stmt.bindLong(7, value.getCid());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from codes ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Code code) {
    // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction in finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCode.insert(code);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Code code) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCode.handle(code);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Code code) {
    __db.beginTransaction();
    try {
      // Rows are found by cid, so a Code whose cid was changed before this call updates a
      // different row, or none.
      __updateAdapterOfCode.handle(code);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Code> getCodes() {
    final String _sql = "select * from codes";
    // No bind arguments and no transaction here, unlike getInfo, because only one table is read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfIntervalFrom = _cursor.getColumnIndexOrThrow("intervalFrom");
      final int _cursorIndexOfIntervalTo = _cursor.getColumnIndexOrThrow("intervalTo");
      final int _cursorIndexOfOperatorId = _cursor.getColumnIndexOrThrow("operatorId");
      final int _cursorIndexOfRegionId = _cursor.getColumnIndexOrThrow("regionId");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<Code> _result = new ArrayList<Code>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Code _item;
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        final long _tmpIntervalFrom;
        _tmpIntervalFrom = _cursor.getLong(_cursorIndexOfIntervalFrom);
        final long _tmpIntervalTo;
        _tmpIntervalTo = _cursor.getLong(_cursorIndexOfIntervalTo);
        final int _tmpOperatorId;
        _tmpOperatorId = _cursor.getInt(_cursorIndexOfOperatorId);
        final int _tmpRegionId;
        _tmpRegionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item = new Code(_tmpCode,_tmpIntervalFrom,_tmpIntervalTo,_tmpOperatorId,_tmpRegionId);
        final long _tmpCid;
        _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        // cid is not a constructor argument, so it is set afterwards; without this step the row's
        // key would be lost.
        _item.setCid(_tmpCid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released only after the cursor is closed.
      _statement.release();
    }
  }

  /**
   * Returns one CodeOperatorRegion per matching codes row, in cursor order; when nothing matches,
   * the list is empty.
   */
  @Override
  public List<CodeOperatorRegion> getInfo(int code, long intervalFrom, long intervalTo) {
    // One transaction spans the codes query and both relationship fetches, so operators and
    // regions are read against the same state as the codes rows.
    __db.beginTransaction();
    try {
      final String _sql = "select * from codes where code = ? AND intervalFrom <= ? AND intervalTo >= ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      // The arguments bind in the order code, intervalFrom, intervalTo, matching the three
      // placeholders left to right.
      _statement.bindLong(_argIndex, code);
      _argIndex = 2;
      _statement.bindLong(_argIndex, intervalFrom);
      _argIndex = 3;
      _statement.bindLong(_argIndex, intervalTo);
      final Cursor _cursor = __db.query(_statement);
      try {
        // Keyed by operatorId. Every result row with the same operatorId shares one list, so each
        // fetched Operator appears in all of those rows.
        final ArrayMap<Long, ArrayList<Operator>> _collectionOperators = new ArrayMap<Long, ArrayList<Operator>>();
        final ArrayMap<Long, ArrayList<Region>> _collectionRegions = new ArrayMap<Long, ArrayList<Region>>();
        final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
        final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
        final int _cursorIndexOfIntervalFrom = _cursor.getColumnIndexOrThrow("intervalFrom");
        final int _cursorIndexOfIntervalTo = _cursor.getColumnIndexOrThrow("intervalTo");
        final int _cursorIndexOfOperatorId = _cursor.getColumnIndexOrThrow("operatorId");
        final int _cursorIndexOfRegionId = _cursor.getColumnIndexOrThrow("regionId");
        final List<CodeOperatorRegion> _result = new ArrayList<CodeOperatorRegion>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Code _tmpCode;
          // The Code is left null only when all six columns are NULL; any non-null column leads to
          // a Code being built.
          if (! (_cursor.isNull(_cursorIndexOfCid) && _cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfIntervalFrom) && _cursor.isNull(_cursorIndexOfIntervalTo) && _cursor.isNull(_cursorIndexOfOperatorId) && _cursor.isNull(_cursorIndexOfRegionId))) {
            final int _tmpCode_1;
            _tmpCode_1 = _cursor.getInt(_cursorIndexOfCode);
            final long _tmpIntervalFrom_1;
            _tmpIntervalFrom_1 = _cursor.getLong(_cursorIndexOfIntervalFrom);
            final long _tmpIntervalTo_1;
            _tmpIntervalTo_1 = _cursor.getLong(_cursorIndexOfIntervalTo);
            final int _tmpOperatorId_1;
            _tmpOperatorId_1 = _cursor.getInt(_cursorIndexOfOperatorId);
            final int _tmpRegionId_1;
            _tmpRegionId_1 = _cursor.getInt(_cursorIndexOfRegionId);
            _tmpCode = new Code(_tmpCode_1,_tmpIntervalFrom_1,_tmpIntervalTo_1,_tmpOperatorId_1,_tmpRegionId_1);
            final long _tmpCid;
            _tmpCid = _cursor.getLong(_cursorIndexOfCid);
            _tmpCode.setCid(_tmpCid);
          }  else  {
            _tmpCode = null;
          }
          final CodeOperatorRegion _item;
          _item = new CodeOperatorRegion();
          // A NULL operatorId leaves the item's operators unset rather than giving it an empty
          // list.
          if (!_cursor.isNull(_cursorIndexOfOperatorId)) {
            final Long _tmpKey;
            // The key is read as a long, even though Code stores operatorId as an int, so it
            // matches the long oid keys read back in fetchOperatorsRelationship.
            _tmpKey = _cursor.getLong(_cursorIndexOfOperatorId);
            ArrayList<Operator> _tmpOperatorsCollection = _collectionOperators.get(_tmpKey);
            if (_tmpOperatorsCollection == null) {
              _tmpOperatorsCollection = new ArrayList<Operator>();
              _collectionOperators.put(_tmpKey, _tmpOperatorsCollection);
            }
            // The list is still empty at this point. fetchOperatorsRelationship fills it in place
            // after the loop, so the item must keep this exact instance.
            _item.setOperators(_tmpOperatorsCollection);
          }
          if (!_cursor.isNull(_cursorIndexOfRegionId)) {
            final Long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfRegionId);
            ArrayList<Region> _tmpRegionsCollection = _collectionRegions.get(_tmpKey_1);
            if (_tmpRegionsCollection == null) {
              _tmpRegionsCollection = new ArrayList<Region>();
              _collectionRegions.put(_tmpKey_1, _tmpRegionsCollection);
            }
            // Like the operators list, this region list is filled in place after the loop by
            // fetchRegionsRelationship.
            _item.setRegions(_tmpRegionsCollection);
          }
          _item.setCode(_tmpCode);
          _result.add(_item);
        }
        // Both fetches must run before setTransactionSuccessful and the return; without them the
        // items would be handed back with empty lists.
        fetchOperatorsRelationship(_collectionOperators);
        fetchRegionsRelationship(_collectionRegions);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // If anything above throws, setTransactionSuccessful is never reached and the transaction
      // ends without a commit.
      __db.endTransaction();
    }
  }

  /**
   * Fills each list in _map with the operators whose oid equals its key. An empty map returns at
   * once, and a map larger than the bind parameter limit is cut into chunks, each handled by a
   * recursive call.
   */
  private void fetchOperatorsRelationship(ArrayMap<Long, ArrayList<Operator>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split the keys into batches that fit SQLite's bind parameter limit
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Worked case: with keys 2.5 times the limit, the loop sends two full chunks and the
      // half-size remainder goes out after the loop.
      ArrayMap<Long, ArrayList<Operator>> _tmpInnerMap = new ArrayMap<Long, ArrayList<Operator>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchOperatorsRelationship(_tmpInnerMap);
          _tmpIndex = 0;
          // A new chunk is started so the keys already sent are not sent again.
          _tmpInnerMap = new ArrayMap<Long, ArrayList<Operator>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
        }
      }
      if(_tmpIndex > 0) {
        fetchOperatorsRelationship(_tmpInnerMap);
      }
      // The chunks have done all the work, so the single query below must not run as well.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `oid`,`operator` FROM `operators` WHERE `oid` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one placeholder per key, comma-separated, so three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The keys are the only arguments; no other parameters come before them.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : __mapKeySet) {
      // A null key binds NULL, which IN never matches, so its list stays empty.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("oid");
      // Without an oid column the rows cannot be matched to keys, so every list is left empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfOid = _cursor.getColumnIndexOrThrow("oid");
      final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // A row whose oid is not a key in this map is skipped.
          final ArrayList<Operator> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final long _tmpOid;
            _tmpOid = _cursor.getLong(_cursorIndexOfOid);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final Operator _item_1;
            _item_1 = new Operator(_tmpOid,_tmpOperator);
            // The Operator is appended to the shared list, so every result row holding this
            // operatorId sees it.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same steps as fetchOperatorsRelationship, applied to the regions table keyed by rid, including
   * the chunking above the bind parameter limit.
   */
  private void fetchRegionsRelationship(ArrayMap<Long, ArrayList<Region>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split the keys into batches that fit SQLite's bind parameter limit
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<Long, ArrayList<Region>> _tmpInnerMap = new ArrayMap<Long, ArrayList<Region>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchRegionsRelationship(_tmpInnerMap);
          _tmpIndex = 0;
          _tmpInnerMap = new ArrayMap<Long, ArrayList<Region>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
        }
      }
      if(_tmpIndex > 0) {
        fetchRegionsRelationship(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects rid and region for every key in this map, or in this chunk.
    _stringBuilder.append("SELECT `rid`,`region` FROM `regions` WHERE `rid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("rid");
      // Without an rid column every region list is left empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Region> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final long _tmpRid;
            _tmpRid = _cursor.getLong(_cursorIndexOfRid);
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final Region _item_1;
            _item_1 = new Region(_tmpRid,_tmpRegion);
            // Appended to the list shared by every result row with this regionId.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}

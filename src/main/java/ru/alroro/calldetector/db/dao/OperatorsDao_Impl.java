/*
 * Implements OperatorsDao on a RoomDatabase for the operators table, mapping each row's oid and
 * operator columns to an Operator. The constructor builds one reusable helper per write. Insert,
 * delete and update adapters bind an Operator's fields, and a shared statement holds the clear
 * query. Each write method runs inside its own transaction, which commits only if the statement
 * returns without throwing. getOperators reads every row through a pooled query and a cursor, and
 * builds a list from them.
 */
package ru.alroro.calldetector.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.db.models.Operator;

@SuppressWarnings({"unchecked", "deprecation"})
public class OperatorsDao_Impl implements OperatorsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOperator;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOperator;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOperator;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public OperatorsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT means that inserting an oid that is already present throws a constraint
    // exception instead of replacing the row; a null operator name is bound as SQL NULL.
    this.__insertionAdapterOfOperator = new EntityInsertionAdapter<Operator>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `operators`(`oid`,`operator`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Operator value) {
        stmt.bindLong(1, value.getOid());
        if (value.getOperator() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOperator());
        }
      }
    };
    // Rows are matched on oid alone, so the operator text of the passed object plays no part in
    // which row is deleted.
    this.__deletionAdapterOfOperator = new EntityDeletionOrUpdateAdapter<Operator>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `operators` WHERE `oid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Operator value) {
        stmt.bindLong(1, value.getOid());
      }
    };
    // oid is bound twice: slot 1 sets oid to its current value and slot 3 selects the row, so only
    // the name can change; if no row has that oid, nothing is updated.
    this.__updateAdapterOfOperator = new EntityDeletionOrUpdateAdapter<Operator>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `operators` SET `oid` = ?,`operator` = ? WHERE `oid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Operator value) {
        stmt.bindLong(1, value.getOid());
        if (value.getOperator() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOperator());
        }
        stmt.bindLong(3, value.getOid());
      }
    };
    // The clear query has no parameters, so one compiled statement is reused across calls, taken
    // with acquire and handed back with release.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from operators ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Operator operator) {
    // If the adapter throws, setTransactionSuccessful is skipped, and endTransaction then rolls
    // the insert back instead of committing it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOperator.insert(operator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Operator operator) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOperator.handle(operator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Operator operator) {
    __db.beginTransaction();
    try {
      __updateAdapterOfOperator.handle(operator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction begins and is released in the finally block
    // after endTransaction, so it is returned even when executeUpdateDelete throws.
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
  public List<Operator> getOperators() {
    final String _sql = "select * from operators";
    // The query takes 0 bind arguments; the pooled query object and the cursor are both freed in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once by name, and getColumnIndexOrThrow fails at once if the
      // result lacks a column.
      final int _cursorIndexOfOid = _cursor.getColumnIndexOrThrow("oid");
      final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
      // The list is presized to the cursor's row count. An empty table yields an empty list, and a
      // NULL operator column is read back as a null name.
      final List<Operator> _result = new ArrayList<Operator>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Operator _item;
        final long _tmpOid;
        _tmpOid = _cursor.getLong(_cursorIndexOfOid);
        final String _tmpOperator;
        _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
        _item = new Operator(_tmpOid,_tmpOperator);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

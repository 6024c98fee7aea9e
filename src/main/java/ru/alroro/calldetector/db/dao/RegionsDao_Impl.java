/*
 * Implements RegionsDao on a RoomDatabase for the regions table, mapping each row's rid and region
 * columns to a Region. The constructor prepares reusable helpers: insert, delete and update
 * adapters that bind a Region's fields, and a shared statement for clearing the table. Every write
 * method wraps its statement in a transaction that commits only when no exception escapes.
 * getRegions reads all rows through a pooled query and a cursor into a list.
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

import ru.alroro.calldetector.db.models.Region;

@SuppressWarnings({"unchecked", "deprecation"})
public class RegionsDao_Impl implements RegionsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRegion;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRegion;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRegion;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RegionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because of OR ABORT, a duplicate rid makes the insert throw instead of overwriting the row;
    // a null region name becomes SQL NULL.
    this.__insertionAdapterOfRegion = new EntityInsertionAdapter<Region>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `regions`(`rid`,`region`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Region value) {
        stmt.bindLong(1, value.getRid());
        if (value.getRegion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRegion());
        }
      }
    };
    // Only rid is bound, so a Region whose name differs from the stored one still deletes the row
    // that has its rid.
    this.__deletionAdapterOfRegion = new EntityDeletionOrUpdateAdapter<Region>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `regions` WHERE `rid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Region value) {
        stmt.bindLong(1, value.getRid());
      }
    };
    // Slots 1 and 3 both take rid, so the row keeps its key and only region text changes; an
    // unknown rid updates zero rows without error.
    this.__updateAdapterOfRegion = new EntityDeletionOrUpdateAdapter<Region>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `regions` SET `rid` = ?,`region` = ? WHERE `rid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Region value) {
        stmt.bindLong(1, value.getRid());
        if (value.getRegion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRegion());
        }
        stmt.bindLong(3, value.getRid());
      }
    };
    // One compiled statement with no parameters is shared across calls; it must be released after
    // each acquire.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from regions ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Region region) {
    // An exception from the adapter skips setTransactionSuccessful, so endTransaction discards the
    // insert.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRegion.insert(region);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Region region) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRegion.handle(region);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Region region) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRegion.handle(region);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is released in the finally block after the transaction ends, so it goes back
    // to the pool even when the delete fails.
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
  public List<Region> getRegions() {
    final String _sql = "select * from regions";
    // There are no placeholders, hence 0 arguments; the cursor and the pooled query are released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each index is looked up once before the loop; a missing column throws instead of returning
      // -1.
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      // The capacity is the row count. Zero rows give an empty list, and a NULL region column
      // gives a Region with a null name.
      final List<Region> _result = new ArrayList<Region>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Region _item;
        final long _tmpRid;
        _tmpRid = _cursor.getLong(_cursorIndexOfRid);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item = new Region(_tmpRid,_tmpRegion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

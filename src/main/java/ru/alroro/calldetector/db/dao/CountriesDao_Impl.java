/*
 * Runs the countries DAO's clear operation: a reusable delete-all statement against the Room
 * database, executed inside a transaction.
 */
package ru.alroro.calldetector.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * Room-backed CountriesDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class CountriesDao_Impl implements CountriesDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CountriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The shared statement is compiled once and reused; acquire hands it out, and release must
    // give it back before another caller can have it.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from countries";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // If the delete throws, the transaction ends without being marked successful and is rolled
      // back; the statement is released either way.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }
}

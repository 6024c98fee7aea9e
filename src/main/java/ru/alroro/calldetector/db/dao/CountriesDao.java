/*
 * Room DAO whose only operation deletes every row of countries.
 */
package ru.alroro.calldetector.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

@Dao
public interface CountriesDao {
    @Query("delete from countries")
    void clear();
}

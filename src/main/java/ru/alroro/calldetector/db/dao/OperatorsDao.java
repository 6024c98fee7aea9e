/*
 * Room DAO for the operators table: single-row insert, delete and update of Operator, a read of
 * all rows, and clear, which deletes every row.
 */
package ru.alroro.calldetector.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import ru.alroro.calldetector.db.models.Operator;

@Dao
public interface OperatorsDao {
    @Insert
    void insert(Operator operator);

    @Delete
    void delete(Operator operator);

    @Query("select * from operators")
    List<Operator> getOperators();

    @Query("delete from operators ")
    void clear();

    @Update
    void update(Operator operator);
}

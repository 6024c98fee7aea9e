package ru.alroro.calldetector.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import java.util.List;

import ru.alroro.calldetector.db.models.Code;
import ru.alroro.calldetector.db.models.CodeOperatorRegion;

@Dao
public interface CodesDao {
    @Insert
    void insert(Code code);

    @Delete
    void delete(Code code);

    @Update
    void update(Code code);

    @Query("delete from codes ")
    void clear();

    /**
     * Bounds included: a stored 100 to 200 matches a query of 100 to 150 or 120 to 200 but not 99
     * to 150. The transaction keeps the code, operator and region reads consistent.
     */
    @Transaction
    @Query("select * from codes where code = :code AND intervalFrom <= :intervalFrom AND intervalTo >= :intervalTo")
    List<CodeOperatorRegion> getInfo(int code, long intervalFrom, long intervalTo);

    @Query("select * from codes")
    List<Code> getCodes();
}

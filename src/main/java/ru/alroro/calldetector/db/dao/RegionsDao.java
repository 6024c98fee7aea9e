/*
 * Declares the operations on the regions table: list all rows, insert, update or delete one Region
 * matched by rid, and remove every row. RegionsDao_Impl supplies the SQL behind each operation.
 */
package ru.alroro.calldetector.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import ru.alroro.calldetector.db.models.Region;

@Dao
public interface RegionsDao {
    @Query("select * from regions")
    List<Region> getRegions();

    @Insert
    void insert(Region region);

    @Update
    void update(Region region);

    @Delete
    void delete(Region region);

    @Query("delete from regions ")
    void clear();
}

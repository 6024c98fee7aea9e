/*
 * Checks the Room database in memory with main-thread queries allowed. A lookup by code and number
 * interval must return only the matching code with its operator and region. countriesDao().clear()
 * and clearAllTables() must then leave the tables empty.
 */
package ru.alroro.calldetector.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.database.Cursor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alroro.calldetector.db.models.Code;
import ru.alroro.calldetector.db.models.CodeOperatorRegion;
import ru.alroro.calldetector.db.models.Operator;
import ru.alroro.calldetector.db.models.Region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void codeLookupReturnsItsOperatorAndRegionAndClearEmptiesTheTables() {
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        db.operatorsDao().insert(new Operator(1, "MTS"));
        db.operatorsDao().insert(new Operator(2, "Beeline"));
        db.regionsDao().insert(new Region(7, "Moscow"));
        db.codesDao().insert(new Code(916, 1000000, 1999999, 1, 7));
        // Code 903 covers every number but carries a different code, so lookups for 916 must not
        // match it.
        db.codesDao().insert(new Code(903, 0, 9999999, 2, 7));

        // 1500000 lies inside 1000000..1999999, so exactly one row is returned.
        List<CodeOperatorRegion> found = db.codesDao().getInfo(916, 1500000, 1500000);
        assertEquals(1, found.size());
        assertEquals(916, found.get(0).getCode().getCode());
        assertEquals("MTS", found.get(0).getOperators().get(0).getOperator());
        assertEquals("Moscow", found.get(0).getRegions().get(0).getRegion());
        // Both given values must fall within the stored interval, ends included. 999999 is one
        // below the lower end, so the next lookup finds nothing.
        assertEquals(1, db.codesDao().getInfo(916, 1000000, 1999999).size());
        assertTrue(db.codesDao().getInfo(916, 999999, 1500000).isEmpty());

        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // The countries row is written with raw SQL so that clear() has something to remove.
        sql.execSQL("insert into countries (id, nameRu, nameEn, iso, numLength, code) values (?, ?, ?, ?, ?, ?)",
                new Object[]{1, "Россия", "Russia", "RU", 11, 7});
        db.countriesDao().clear();
        Cursor countries = sql.query("select * from countries");
        assertEquals(0, countries.getCount());
        countries.close();
        // Emptiness is checked through the codes, operators and regions DAOs.
        db.clearAllTables();
        assertTrue(db.codesDao().getCodes().isEmpty());
        assertTrue(db.operatorsDao().getOperators().isEmpty());
        assertTrue(db.regionsDao().getRegions().isEmpty());
        db.close();
    }
}

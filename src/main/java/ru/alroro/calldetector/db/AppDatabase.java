/*
 * Declares the Room database of four tables (codes, countries, operators and regions) at schema
 * version 1. It hands out one data-access object per table through abstract getters, which
 * AppDatabase_Impl implements.
 */
package ru.alroro.calldetector.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import ru.alroro.calldetector.db.dao.CodesDao;
import ru.alroro.calldetector.db.dao.CountriesDao;
import ru.alroro.calldetector.db.dao.OperatorsDao;
import ru.alroro.calldetector.db.dao.RegionsDao;
import ru.alroro.calldetector.db.models.Code;
import ru.alroro.calldetector.db.models.Country;
import ru.alroro.calldetector.db.models.Operator;
import ru.alroro.calldetector.db.models.Region;

/**
 * база данных
 */
@Database(entities = {Code.class, Country.class, Operator.class, Region.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract CodesDao codesDao();

    public abstract CountriesDao countriesDao();

    public abstract OperatorsDao operatorsDao();

    public abstract RegionsDao regionsDao();

}

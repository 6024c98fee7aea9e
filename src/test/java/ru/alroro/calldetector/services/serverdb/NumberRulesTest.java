/*
 * Checks FormatNumber's split of a number, DatabaseNumberPhones.getInfo over the seeded code
 * intervals and getCountryNumber over rows inserted by country. It also checks
 * InfoCodes.getCountry under the English and Russian default locales. The last test changes the
 * default locale and relies on tearDown to set it back.
 */
package ru.alroro.calldetector.services.serverdb;

import android.app.Application;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alroro.calldetector.AppHost;
import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.db.enums.TableCountries;
import ru.alroro.calldetector.services.countries.Country;
import ru.alroro.calldetector.services.formatnumber.FormatNumber;
import ru.alroro.calldetector.services.formatnumber.NumberModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the number lookups rest on: how a number is split, the code interval with its
 * bounds, the country prefix and how the countries of one code are joined.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseNumberPhones db = new DatabaseNumberPhones(app);

    @After
    public void tearDown() {
        // Sets US rather than the locale found before the test, so later tests are expected to
        // read English names.
        Locale.setDefault(Locale.US);
    }

    /**
     * One TABLE_COUNTRIES row; length is the full digit count a number needs to match this code.
     */
    private void country(int code, String nameRu, String nameEn, int length) {
        ContentValues values = new ContentValues();
        values.put(TableCountries.KEY_CODE.name(), code);
        values.put(TableCountries.KEY_NAME_RU.name(), nameRu);
        values.put(TableCountries.KEY_NAME_EN.name(), nameEn);
        values.put(TableCountries.KEY_NUM_LENGTH.name(), length);
        db.getWritableDatabase().insert(TableCountries.TABLE_COUNTRIES.name(), null, values);
    }

    private String[] countries(String number) {
        List<String> names = new ArrayList<>();
        for (Country c : db.getCountryNumber(number))
            names.add(c.getNameRu());
        return names.toArray(new String[0]);
    }

    @Test
    public void formatSplitsCountryOperatorAndTheLastSevenDigits() {
        // Punctuation is dropped, the last seven digits are the number, the three before them the
        // operator and the rest the country: 79161234567 gives 7, 916 and 1234567.
        NumberModel ru = new FormatNumber().format("+7 (916) 123-45-67");
        assertArrayEquals(new String[]{"7", "916", "1234567"}, new String[]{ru.getCountry(), ru.getOperator(), ru.getNum()});
        NumberModel ua = new FormatNumber().format("+380501234567");
        assertArrayEquals(new String[]{"380", "050", "1234567"}, new String[]{ua.getCountry(), ua.getOperator(), ua.getNum()});
        // Nine digits leave only two for the operator and none for the country. Fewer than eight
        // digits, as in "12345", all go to the number.
        NumberModel local = new FormatNumber().format("12-345-6789");
        assertArrayEquals(new String[]{"", "12", "3456789"}, new String[]{local.getCountry(), local.getOperator(), local.getNum()});
        NumberModel shortNumber = new FormatNumber().format("12345");
        assertArrayEquals(new String[]{"", "", "12345"}, new String[]{shortNumber.getCountry(), shortNumber.getOperator(), shortNumber.getNum()});
    }

    @Test
    public void codeIntervalIncludesItsBounds() {
        AppHost.seedBase();
        // The seeded 916 interval should match at both ends, 1000000 and 1999999, and at neither
        // 0999999 nor code 917.
        assertEquals("MTS", db.getInfo("+79161000000").getOperator());
        assertEquals("Moscow", db.getInfo("+79161999999").getRegion());
        assertNull(db.getInfo("+79160999999"));
        assertNull(db.getInfo("+79171500000"));
        // Text with no usable digits finds nothing.
        assertNull(db.getInfo("Unknown caller"));
    }

    @Test
    public void countryPrefixRewritesEightToSevenAndTakesTheLongestCode() {
        country(7, "Россия", "Russia", 11);
        country(84, "Вьетнам", "Vietnam", 11);
        country(37, "Тест", "Test", 12);
        country(375, "Беларусь", "Belarus", 12);

        // A leading 8 on an 11-digit number is read as 7, giving Russia.
        assertArrayEquals(new String[]{"Russia"}, countries("8 (916) 123-45-67"));
        // "84912345678" also starts with 8 and has 11 digits, yet the expected match is the
        // two-digit code 84, not Russia.
        assertArrayEquals(new String[]{"Vietnam"}, countries("84912345678"));
        // Both 37 and 375 fit and both need 12 digits; the longer code 375 wins.
        assertArrayEquals(new String[]{"Belarus"}, countries("+375291234567"));
        // Only 10 digits, while code 7 requires 11, so nothing matches.
        assertArrayEquals(new String[]{}, countries("+7916123456"));
        assertArrayEquals(new String[]{}, countries("123456"));
        assertArrayEquals(new String[]{}, countries("Call 12"));
    }

    @Test
    public void countriesOfOneCodeAreJoinedOrPickedByTheBase() {
        AppHost.seedBase();
        // In English the seeded countries of code 7 are joined with "or".
        assertEquals("Kazakhstan or Russia", new InfoCodes(app).getCountry("+79161500000"));
        country(44, "Джерси", "Jersey", 12);
        country(44, "Гернси", "Guernsey", 12);
        country(44, "Великобритания", "United Kingdom", 12);
        // Countries of code 44 are joined with commas in the order they were inserted.
        assertEquals("Jersey, Guernsey, United Kingdom", new InfoCodes(app).getCountry("+441534123456"));

        Locale.setDefault(new Locale("ru"));
        // Under Russian, one country of code 7 is picked per number from the base: 916 gives
        // Россия and 701 gives Казахстан.
        assertEquals("Россия", new InfoCodes(app).getCountry("+79161500000"));
        assertEquals("Казахстан", new InfoCodes(app).getCountry("+77011234567"));
        assertTrue(new InfoCodes(app).getCountry("+441534123456").contains("Великобритания"));
    }
}

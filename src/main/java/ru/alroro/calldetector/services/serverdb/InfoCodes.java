/*
 * Tells where an incoming number comes from, using the local numbers database. getCountry looks up
 * the number's server record and the countries that match it, then joins the country names into
 * one line. size counts the loaded codes and decides which branch getCountry takes. Each call to
 * getInfo or size opens its own DatabaseNumberPhones.
 */
package ru.alroro.calldetector.services.serverdb;

import android.content.Context;
import android.util.Log;

import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.db.DatabaseNumberPhones;
import ru.alroro.calldetector.services.countries.Country;
import ru.alroro.calldetector.services.formatnumber.FormatNumber;

public class InfoCodes {
    private final String TAG = "InfoCodes_tag";
    private Context context;

    public InfoCodes(Context context) {
        this.context = context;
    }


    public ServerdbModel getInfo(String number) {
        DatabaseNumberPhones databaseNumberPhones = new DatabaseNumberPhones(context);

        return databaseNumberPhones.getInfo(number);
    }

    public String getCountry(String incomingNumber) {
        Log.d(TAG, "getCountry: " + incomingNumber);

        DatabaseNumberPhones databaseNumberPhones = new DatabaseNumberPhones(context);
        FormatNumber formatNumber = new FormatNumber();
        ServerdbModel serverdbModel = getInfo(incomingNumber);
        formatNumber.format(incomingNumber);
        List<Country> countries = databaseNumberPhones.getCountryNumber(incomingNumber);
        Log.d(TAG, "getCountry: countries: " + incomingNumber);

        Log.d(TAG, "getCountry: size: " + size());
        StringBuilder countryLine = new StringBuilder();

        // No codes loaded: every matching country is listed, e.g. Россия and Казахстан give
        // "Россия <or> Казахстан", with <or> taken from R.string.or; three or more names are
        // joined by commas.
        if (size() == 0) {
            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);
                if (countryLine.length() != 0)
                    if (countries.size() == 2) {
                        if (i != countries.size())
                            countryLine.append(String.format(" %s ", context.getString(R.string.or)));
                    } else {
                        countryLine.append(", ");
                    }

                countryLine.append(country.getNameRu());
            }

            Log.d(TAG, "getCountry: countryLine: " + countryLine.toString());
            return countryLine.toString();
        }

        // With codes loaded, the server record narrows the list: Казахстан is dropped when the
        // number has a record and Россия when it has none, so only one of these two names remains.
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            Log.d(TAG, "getCountry: countryline = " + countryLine.toString());
            // A skipped country adds no separator either.
            switch (country.getNameRu()) {
                case "Казахстан":
                    if (serverdbModel != null && size() != 0) {
                        continue;
                    }
                    break;
                case "Россия":
                    if (serverdbModel == null && size() != 0) {
                        continue;
                    }
                    break;
            }
            // The " or " joiner depends on the full list having two entries, even after one was
            // skipped; a separator goes in only after a first name.
            if (countryLine.length() != 0)
                if (countries.size() == 2) {
                    if (i != countries.size())
                        countryLine.append(String.format(" %s ", context.getString(R.string.or)));
                } else {
                    countryLine.append(", ");
                }
            countryLine.append(country.getNameRu());
        }
        Log.d(TAG, "getCountry: countryLine: " + countryLine.toString());

        return countryLine.toString();
    }

    /**
     * Counts the rows in the codes table; ServerdbNew also uses this count as the offset for
     * resuming a download.
     */
    public int size() {
        DatabaseNumberPhones databaseCodes = new DatabaseNumberPhones(context);

        return databaseCodes.sizeCodes();
    }
}

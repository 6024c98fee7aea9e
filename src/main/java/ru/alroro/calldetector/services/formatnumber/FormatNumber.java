/*
 * Splits a phone string into country, operator and seven-digit subscriber parts, keeping only its
 * digits; the city part is always empty.
 */
package ru.alroro.calldetector.services.formatnumber;

public class FormatNumber {

    public NumberModel format(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        String country = "";
        String num = "";
        String operator = "";

        // Example: "+7 (912) 345-67-89" gives digits 79123456789, num 3456789, then country 7 and
        // operator 912; fewer than seven digits all go to num.
        if (digits.length() >= 7) {
            num = digits.substring(digits.length() - 7, digits.length());
            country = digits.substring(0, digits.length() - num.length());

            if (country.length() == 0 || country.length() < 3) {
                operator = country;
                country = "";
            } else {
                operator = country.substring(country.length() - 3, country.length());
                country = country.substring(0, country.length() - operator.length());

                // Код оператора, начинающийся с 0, дописывает 0 к коду страны
                if (operator.charAt(0) == '0') {
                    country += "0";
                }
            }
        } else {
            num = digits;
        }

        return new NumberModel(country, operator, "", num);
    }
}

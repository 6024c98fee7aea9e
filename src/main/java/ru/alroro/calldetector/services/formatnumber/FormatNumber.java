package ru.alroro.calldetector.services.formatnumber;

public class FormatNumber {

    public NumberModel format(String np) {
        NumberModel numberModel;
        String num = np.replaceAll("[^0-9]", "");
        String strSo = "";
        String strSum = "";
        String strCity = "";

        if (num.length() >= 7) {
            strSum = num.substring(num.length() - 7, num.length());
            strSo = num.substring(0, num.length() - strSum.length());

            if (strSo.length() == 0 || strSo.length() < 3) {
                strCity = strSo;
                strSo = "";
            } else {
                strCity = strSo.substring(strSo.length() - 3, strSo.length());
                strSo = strSo.substring(0, strSo.length() - strCity.length());

                // Код оператора, начинающийся с 0, дописывает 0 к коду страны
                if (strCity.charAt(0) == '0') {
                    strSo += "0";
                }
            }
        } else {
            strSum = num;
        }

        numberModel = new NumberModel(strSo, strCity, "", strSum);

        return numberModel;
    }
}

package jp.co.solsanex.common.era;

/**
 * A date as entered on the forms: an era code with the year counted in that era, month and day,
 * all kept as the strings given. The era code is the one the era spinners store (A: western year,
 * M: Meiji, T: Taisho, S: Showa, H: Heisei, R: Reiwa).
 *
 * The era index is the number Validator.checkEraDate and Validator.eraToYear take: -1 for a
 * western year, 1 Meiji (from 1868/1/25), 2 Taisho (1912/7/30), 3 Showa (1926/12/25),
 * 4 Heisei (1989/1/8), 5 Reiwa (2019/5/1), and 0 when no era is given.
 */
public class JapaneseEraDate {

    private static final String[] ERA_CODES = {"M", "T", "S", "H", "R"};
    private static final String[] ERA_NAMES = {"明治", "大正", "昭和", "平成", "令和"};

    private String eraCode;
    private String year;
    private String month;
    private String day;

    public JapaneseEraDate(String eraCode, String year, String month, String day) {
        this.eraCode = eraCode;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getEraCode() {
        return eraCode;
    }

    public int getEraIndex() {
        return indexOfEra(eraCode);
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    /**
     * Year (in the era), month and day as numbers, or null when one of them is not a number.
     */
    public int[] toDateArray() {
        try {
            return new int[] {Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Era index of an era code: "A" gives -1, an unknown or empty code gives 0.
     */
    public static int indexOfEra(String eraCode) {
        if ("A".equals(eraCode)) {
            return -1;
        }
        for (int i = 0; i < ERA_CODES.length; i++) {
            if (ERA_CODES[i].equals(eraCode)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Era index of a year written with its era name, such as "昭和50". A year without an era name
     * is a western year and gives -1.
     */
    public static int eraIndexOfName(String yearText) {
        if (yearText != null) {
            for (int i = 0; i < ERA_NAMES.length; i++) {
                if (yearText.startsWith(ERA_NAMES[i])) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * The year with its leading era name removed: "昭和50" gives "50"; other text is returned as
     * it is.
     */
    public static String stripEraName(String yearText) {
        if (yearText != null) {
            for (String name : ERA_NAMES) {
                if (yearText.startsWith(name)) {
                    return yearText.substring(name.length());
                }
            }
        }
        return yearText;
    }
}

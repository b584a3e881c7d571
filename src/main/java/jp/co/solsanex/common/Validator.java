/*
 * Validates strings and dates: era-date range checks, conversion between era and western years,
 * length and character-set checks, e-mail syntax, and rejection of values that repeat one
 * character or are built from a given date's digits. The era methods share one mapping from an era
 * index to a western-year offset and a pair of date bounds. eraToYear supplies the other
 * calendar's year to isValidDateField and isValidDateExcluding, which then test the value with
 * matchesDateCode and matchesDateDigits. Most character checks return true for an empty string, so
 * emptiness is judged separately, for example by checkLength.
 */
package jp.co.solsanex.common;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import jp.co.solsanex.common.era.JapaneseEraDate;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Validator {
    // Returns false when s equals the year string or its last two digits followed by month and day.
    private static boolean matchesDateCode(final String s, final String s2, final String s3, final String s4) {
        // An empty year makes this return false, so when eraToYear yields "" the calling check
        // rejects the value.
        if (TextUtils.isEmpty(s2)) {
            return false;
        }
        if (TextUtils.equals(s, s2)) {
            return false;
        }
        // s2 needs at least two characters or substring throws; Integer.valueOf drops leading
        // zeros, so year "1985", month "04", day "07" gives "8547".
        final String substring = s2.substring(s2.length() - 2, s2.length());
        return !TextUtils.equals(s, new StringBuffer(substring).append(Integer.valueOf(s3)).append(Integer.valueOf(s4)).toString());
    }

    // Returns false when s equals a code built from the year followed by month and/or day.
    private static boolean matchesDateDigits(final String s, final String s2, final String s3, final String s4) {
        if (TextUtils.isEmpty(s2)) {
            return false;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(s2);
        sb.append(Integer.valueOf(s3));
        sb.append(Integer.valueOf(s4));
        // First form: year, month and day joined without leading zeros, read as a number and
        // zero-padded to four digits, so year "7", month "04", day "07" gives "747" and then
        // "0747".
        if (TextUtils.equals(s, String.format(Locale.getDefault(), "%04d", Integer.valueOf(sb.toString())))) {
            return false;
        }
        sb.setLength(0);
        // A one-character year is padded to two, so the same date next yields year plus two-digit
        // month, "0704", and then year plus two-digit day, "0707".
        if (s2.length() == 1) {
            sb.append("0");
        }
        sb.append(s2);
        sb.append(String.format("%02d", Integer.valueOf(s3)));
        if (TextUtils.equals(s, sb.toString())) {
            return false;
        }
        sb.setLength(0);
        if (s2.length() == 1) {
            sb.append("0");
        }
        sb.append(s2);
        sb.append(String.format("%02d", Integer.valueOf(s4)));
        return !TextUtils.equals(s, sb.toString());
    }

    // Returns 1 when the date lies within the era's bounds, 82 otherwise.
    public static int checkEraDate(final int n, final int n2, final int n3, final int n4, final boolean b) {
        // i starts at 82, so an unknown era index or any early exit reports out of range.
        int i = 82;
        try {
            final Calendar calendar = Calendar.getInstance();
            // Field 14 is Calendar.MILLISECOND; with it cleared and the time set to 0:00:00 below,
            // a date equal to a bound, which SimpleDateFormat parses at midnight, compares as
            // equal.
            calendar.set(14, 0);
            // Non-lenient mode makes an impossible date such as February 30 throw
            // IllegalArgumentException when the fields are next resolved, which the catch turns
            // into 82.
            calendar.setLenient(false);
            // Both bounds start at the current time, so a branch that sets no bound leaves that
            // side at now.
            final Calendar instance = Calendar.getInstance();
            final Calendar instance2 = Calendar.getInstance();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            // Era indexes 2, 3, 4 and 5 add 1911, 1925, 1988 and 2018 to the era year; -1 takes n2
            // as a western year of at least 1912. The flag b rejects index 2 outright and, for -1,
            // raises the lower bound from 1912/7/30 to 1926/12/25.
            if (n != -1) {
                if (n != 2) {
                    if (n != 3) {
                        if (n != 4) {
                            if (n != 5) {
                                return 82;
                            }
                            if (n2 >= 1) {
                                calendar.set(n2 + 2018, n3 - 1, n4, 0, 0, 0);
                                instance.setTime(simpleDateFormat.parse("2019/5/1"));
                            }
                        } else if (n2 >= 1) {
                            calendar.set(n2 + 1988, n3 - 1, n4, 0, 0, 0);
                            instance.setTime(simpleDateFormat.parse("1989/1/8"));
                            instance2.setTime(simpleDateFormat.parse("2019/4/30"));
                        }
                    } else if (n2 >= 1 || n2 <= 64) {
                        calendar.set(n2 + 1925, n3 - 1, n4, 0, 0, 0);
                        instance.setTime(simpleDateFormat.parse("1926/12/25"));
                        instance2.setTime(simpleDateFormat.parse("1989/1/7"));
                    }
                } else {
                    if (b) {
                        return 82;
                    }
                    if (n2 >= 1 || n2 <= 15) {
                        calendar.set(n2 + 1911, n3 - 1, n4, 0, 0, 0);
                        instance.setTime(simpleDateFormat.parse("1912/7/30"));
                        instance2.setTime(simpleDateFormat.parse("1926/12/24"));
                    }
                }
            } else if (n2 >= 1912) {
                calendar.set(n2, n3 - 1, n4, 0, 0, 0);
                if (b) {
                    instance.setTime(simpleDateFormat.parse("1926/12/25"));
                } else {
                    instance.setTime(simpleDateFormat.parse("1912/7/30"));
                }
            }
            // The getTime calls force each calendar to recompute its fields, which is where a
            // non-lenient calendar throws on an invalid day.
            i = 1;
            instance.getTime();
            instance2.getTime();
            calendar.getTime();
            // Example: index 4, year 31, month 4, day 30 gives 2019/4/30, which is after 1989/1/8
            // and equal to the upper bound, so the result is 1.
            if (instance.compareTo(calendar) >= 1) {
                i = 82;
            }
            // For index -1 and 5 the upper bound is still the current time, so a future date
            // returns 82 here.
            if (instance2.compareTo(calendar) <= -1) {
                return 82;
            }
            return i;
        }
        catch (ParseException | IllegalArgumentException ex) {
            return 82;
        }
    }

    // Like checkEraDate, but with no upper bound for the current era and western years.
    public static int isEraDateInRange(final int n, final int n2, final int n3, final int n4, final boolean b) {
        int n5 = 82;
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.set(14, 0);
            // Same resolution rules as checkEraDate: lenient off, milliseconds cleared, and the
            // getTime calls below trigger the failure for an impossible date.
            calendar.setLenient(false);
            final Calendar instance = Calendar.getInstance();
            final Calendar instance2 = Calendar.getInstance();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            if (n != -1) {
                if (n != 2) {
                    if (n != 3) {
                        if (n != 4) {
                            if (n != 5) {
                                return 82;
                            }
                            if (n2 >= 1) {
                                calendar.set(n2 + 2018, n3 - 1, n4, 0, 0, 0);
                                instance.setTime(simpleDateFormat.parse("2019/5/1"));
                            }
                        } else if (n2 >= 1) {
                            calendar.set(n2 + 1988, n3 - 1, n4, 0, 0, 0);
                            instance.setTime(simpleDateFormat.parse("1989/1/8"));
                            instance2.setTime(simpleDateFormat.parse("2019/4/30"));
                        }
                    } else if (n2 >= 1 || n2 <= 64) {
                        calendar.set(n2 + 1925, n3 - 1, n4, 0, 0, 0);
                        instance.setTime(simpleDateFormat.parse("1926/12/25"));
                        instance2.setTime(simpleDateFormat.parse("1989/1/7"));
                    }
                } else {
                    if (b) {
                        return 82;
                    }
                    if (n2 >= 1 || n2 <= 15) {
                        calendar.set(n2 + 1911, n3 - 1, n4, 0, 0, 0);
                        instance.setTime(simpleDateFormat.parse("1912/7/30"));
                        instance2.setTime(simpleDateFormat.parse("1926/12/24"));
                    }
                }
            } else if (n2 >= 1912) {
                calendar.set(n2, n3 - 1, n4, 0, 0, 0);
                if (b) {
                    instance.setTime(simpleDateFormat.parse("1926/12/25"));
                }
                else {
                    instance.setTime(simpleDateFormat.parse("1912/7/30"));
                }
            }
            n5 = 1;
            instance.getTime();
            instance2.getTime();
            calendar.getTime();
            // The upper bound applies only to n = 2, 3 and 4. For n = 5 and -1, instance2 still
            // holds the current time and is ignored, so future dates pass.
            if (instance.compareTo(calendar) >= 1 || (n != 5 && n != -1 && instance2.compareTo(calendar) <= -1)) {
                n5 = 82;
            }
            return n5;
        }
        catch (ParseException | IllegalArgumentException ex) {
            return 82;
        }
    }

    // Converts between an era year and a western year; returns "" when the date cannot be parsed.
    public static String eraToYear(final int n, final String s, final String s2, final String s3) {
        final Calendar instance = Calendar.getInstance();
        try {
            instance.set(14, 0);
            // setLenient affects only this calendar; the text is read by SimpleDateFormat, which
            // is lenient by default, so an out-of-range day such as 2/30 rolls into the next month
            // instead of failing.
            instance.setLenient(false);
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            // An index other than -1, 2, 3, 4 or 5 keeps 1911 as the year itself, whatever s
            // holds.
            int n3 = 1911;
             if (n != -1) {
                 if (n != 2) {
                     if (n != 3) {
                         if (n != 4) {
                             if (n == 5) {
                                 // Integer.valueOf throws NumberFormatException on non-numeric s,
                                 // and only ParseException is caught in this method.
                                 n3 = Integer.valueOf(s) + 2018;
                             }
                         } else {
                             n3 = Integer.valueOf(s) + 1988;
                         }
                     } else {
                         n3 = Integer.valueOf(s) + 1925;
                     }
                 } else {
                     n3 = Integer.valueOf(s) + 1911;
                 }
                 // Example: index 4 with "31", "4", "30" parses 2019/4/30 and returns "2019".
                 instance.setTime(simpleDateFormat.parse(String.format(Locale.getDefault(), "%d/%s/%s", n3, s2, s3)));
                 return String.valueOf(instance.get(1));
             }

            // Western to era: the date is compared with each era's last day in turn, and the first
            // bound on or after it picks the offset; 1990/1/1 passes 1989/1/7 and stops at
            // 2019/4/30, giving "2".
            instance.setTime(simpleDateFormat.parse(String.format("%s/%s/%s", s, s2, s3)));
            final Calendar instance2 = Calendar.getInstance();
            instance2.setTime(simpleDateFormat.parse("1926/12/24"));
            if (instance2.compareTo(instance) > -1) {
                // Dates up to 1926/12/24 subtract 1911, including dates before 1912, which yield
                // zero or negative years.
                return String.valueOf(instance.get(1) - 1911);
            }
            instance2.setTime(simpleDateFormat.parse("1989/1/7"));
            if (instance2.compareTo(instance) > -1) {
                return String.valueOf(instance.get(1) - 1925);
            }

            instance2.setTime(simpleDateFormat.parse("2019/4/30"));
            if (instance2.compareTo(instance) > -1) {
                return String.valueOf(instance.get(1) - 1988);
            }
            // The last era is bounded by the current time, so a future western date falls through
            // and returns "".
            instance2.setTimeInMillis(System.currentTimeMillis());
            if (instance2.compareTo(instance) > -1) {
                return String.valueOf(instance.get(1) - 2018);
            }
        }
        catch (ParseException ex) {
            return "";
        }
        return "";
    }

    /**
     * Returns false for empty input and for any whitespace, ideographic space or '|' character,
     * since '|' inside the brackets is a literal member of the class.
     */
    public static boolean hasNoWhitespace(final String s) {
        return !TextUtils.isEmpty(s) && !s.matches(".*[\\s|　].*$");
    }

    /**
     * Null counts as length zero and length is counted in UTF-16 chars; the result is the Z field
     * below n, the V field above n2, and 1 within range.
     */
    public static int checkLength(String s, final int n, final int n2) {
        if (s == null) {
            s = "";
        }
        final int length = s.length();
        if (length < n) {
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z;
        }
        if (length > n2) {
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V;
        }
        return 1;
    }

    /**
     * Anchors a character set so the whole string must consist of one or more of its characters;
     * callers handle the empty string before matching.
     */
    private static String toCharClassPattern(String s) {
        s = "^[" + s + "]+$";
        return s;
    }

    public static boolean isDigits(final String s) {
        return TextUtils.isEmpty(s) || s.matches("^[0-9]+$");
    }

    public static boolean isAlphanumeric(final String s) {
        return TextUtils.isEmpty(s) || s.matches("^[a-zA-Z0-9]+$");
    }

    /**
     * Only ASCII capitals and the ordinary space pass, not lowercase or other whitespace.
     */
    public static boolean isUpperAlphaSpace(final String s) {
        return TextUtils.isEmpty(s) || s.matches("^[A-Z ]+$");
    }

    /**
     * The set covers katakana U+30A0 to U+30F6, full-width Latin letters and digits, the katakana
     * middle dot, the prolonged sound mark, ideographic space and full-width parentheses.
     */
    public static boolean isFullWidthKanaAlnum(final String s) {
        return TextUtils.isEmpty(s) || s.matches(toCharClassPattern("\\u30A0-\\u30F6\\uFF21-\\uFF3A\\uFF41-\\uFF5A\\uFF10-\\uFF19\\u30FB\\u30FC\\u3000\\uFF08\\uFF09"));
    }

    /**
     * Each character must be a full-width letter or a member of the katakana set, so full-width
     * digits fail here though isFullWidthKanaAlnum accepts them; an empty string returns true and
     * null throws.
     */
    public static boolean isFullWidthKanaOrLetters(final String s) {
        for (int i = 0; i < s.length(); ++i) {
            final String value = String.valueOf(s.charAt(i));
            if (!isFullWidthLetters(value) && !isFullWidthKana(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFullWidthKana(final String s) {
        return TextUtils.isEmpty(s) || s.matches(toCharClassPattern("\\u30A0-\\u30F6\\u30FB\\u30FC\\u3000\\uFF08\\uFF09"));
    }

    public static boolean isFullWidthLetters(final String s) {
        return TextUtils.isEmpty(s) || s.matches(toCharClassPattern("\\uFF21-\\uFF3A\\uFF41-\\uFF5A"));
    }

    public static boolean isFullWidth(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }

        final char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            final String value = String.valueOf(charArray[i]);
            // getBytes uses the platform default charset, UTF-8 on Android, where every non-ASCII
            // char takes at least two bytes, so this step rejects ASCII.
            if (value.getBytes().length < 2) {
                return false;
            }
        }

        // Half-width katakana U+FF61 to U+FF9F also takes several bytes in UTF-8, so it is
        // excluded by range here.
        return !s.matches(".*[\\uFF61-\\uFF9F].*");
    }

    public static boolean isShiftJis(final String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        try {
            for (int i = 0; i < s.length(); ++i) {
                final char char1 = s.charAt(i);
                // Each character is encoded alone with errors reported, so a character outside
                // Shift_JIS throws CharacterCodingException and the method returns false.
                final Charset sjis = Charset.forName("sjis");

                final ByteBuffer encode = sjis.newEncoder()
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .encode(CharBuffer.wrap(String.valueOf(char1)));
                final byte[] b = new byte[encode.limit()];
                encode.get(b);
                if (!isValidSjisBytes(b)) {
                    return false;
                }
            }
            return true;
        }
        catch (CharacterCodingException | IndexOutOfBoundsException ex) {
            return false;
        }
    }

    // Accepts printable ASCII and an allowed set of two-byte Shift_JIS codes; half-width katakana is rejected.
    private static boolean isValidSjisBytes(final byte[] array) {
        for (int i = 0; i < array.length; i++) {
            // Each byte becomes its hex text without a leading zero and is compared with hex
            // strings lexicographically, not numerically.
            String str = Integer.toHexString(array[i] & 0xFF);
            // Text from "20" up to but not including "80" passes as a single byte; anything else
            // is treated as the lead byte of a pair.
            if (str.compareToIgnoreCase("20") < 0 || str.compareToIgnoreCase("80") >= 0) {
                if (str.compareToIgnoreCase("a1") >= 0 && str.compareToIgnoreCase("e0") < 0) {
                    return false;
                }
                // ++i consumes the trailing byte so the loop resumes after the pair; if the lead
                // byte is last, the index runs out of bounds.
                str = str.concat(Integer.toHexString(array[++i] & 0xFF));
                // The four-hex-digit pair passes when it lies in one of four ranges or equals one
                // of the listed codes; any other pair fails the whole string.
                if ((str.compareToIgnoreCase("829f") < 0 || str.compareToIgnoreCase("8396") > 0)
                        && (str.compareToIgnoreCase("889f") < 0 || str.compareToIgnoreCase("9872") > 0)
                        && (str.compareToIgnoreCase("989f") < 0 || str.compareToIgnoreCase("eaa4") > 0)
                        && (str.compareTo("824f") < 0 || str.compareTo("829a") > 0) && !str.equals("815b")
                        && !str.equals("8145") && !str.equals("8143") && !str.equals("814c") && !str.equals("814d")
                        && !str.equals("8165") && !str.equals("8166") && !str.equals("818c") && !str.equals("8158")
                        && !str.equals("8140") && !str.equals("8169") && !str.equals("816a") && !str.equals("fa40")
                        && !str.equals("fa41") && !str.equals("fa42") && !str.equals("fa43") && !str.equals("fa44")
                        && !str.equals("8754") && !str.equals("8755") && !str.equals("8756") && !str.equals("8757")
                        && !str.equals("8758") && !str.equals("fa67") && !str.equals("fab1") && !str.equals("faba")
                        && !str.equals("fae5") && !str.equals("fb50") && !str.equals("fb4d") && !str.equals("fb7d")
                        && !str.equals("fb7e") && !str.equals("fbfc")) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isValidEmail(final String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        // The pattern admits exactly one '@', with a local part starting with a letter or digit
        // and a domain ending in a dot followed by letters.
        if (!s.matches("([a-zA-Z0-9][a-zA-Z0-9_.+\\-]*)@(([a-zA-Z0-9][a-zA-Z0-9.\\-]+\\.)+[a-zA-Z]+$)")) {
            return false;
        }
        final String[] split = s.split("@");
        // Since the split yields the local part and the domain, the result rests on the local part
        // being no longer than the g field.
        return split == null || split.length != 2 || split[0].length() <= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g;
    }

    // Rejects values made of one repeated character or derived from the given date.
    public static boolean isValidDateField(final String s, final JapaneseEraDate japaneseEraDate) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        // Example: "1111" is one repeated character and is rejected.
        if (s.replace(s.substring(0, 1), "").isEmpty()) {
            return false;
        }

        // A null date rejects any non-empty value, since the date-derived checks cannot run.
        if(japaneseEraDate == null){
            return false;
        }

        final int eraIndex = japaneseEraDate.getEraIndex();
        final String year = japaneseEraDate.getYear();
        final String month = japaneseEraDate.getMonth();
        final String day = japaneseEraDate.getDay();
        // Month and day must be numeric text, or Integer.valueOf throws; month "01" and day "9"
        // both format to two digits, rejecting "0109".
        if(TextUtils.equals(s, String.format(Locale.getDefault(), "%02d%02d", Integer.valueOf(month), Integer.valueOf(day)))){
            return false;
        }

        // Both calendars are checked. Example with index -1 and 1990/01/09: matchesDateCode
        // rejects "1990" and "9019", and matchesDateDigits with era year "2" rejects "0219",
        // "0201" and "0209".
        if (eraIndex == -1) {
            if (!matchesDateCode(s, year, month, day)) {
                return false;
            }
            if (!matchesDateDigits(s, eraToYear(eraIndex, year, month, day), month, day)) {
                return false;
            }
        }
        else {
            // With an era index, matchesDateDigits works on the era year as given and
            // matchesDateCode on the western year from eraToYear.
            if (!matchesDateDigits(s, year, month, day)) {
                return false;
            }
            if (!matchesDateCode(s, eraToYear(eraIndex, year, month, day), month, day)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as isValidDateField, preceded by an exact-match test against the array, which
     * must be non-null for any non-empty value.
     */
    public static boolean isValidDateExcluding(final String s, final String[] array, JapaneseEraDate japaneseDate) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        final String[] array2 = array;
        for (int length = array2.length, i = 0; i < length; ++i) {
            if (TextUtils.equals(s, array2[i])) {
                return false;
            }
        }
        // As in isValidDateField, a value made of one repeated character fails.
        if (s.replace(s.substring(0, 1), "").isEmpty()) {
            return false;
        }
        if(japaneseDate == null){
            return false;
        }

        final int eraIndex = japaneseDate.getEraIndex();
        final String year = japaneseDate.getYear();
        final String month = japaneseDate.getMonth();
        final String day = japaneseDate.getDay();
        if(TextUtils.equals(s, String.format(Locale.getDefault(), "%02d%02d", Integer.valueOf(month), Integer.valueOf(day)))){
            return false;
        }

        if (eraIndex == -1) {
            if (!matchesDateCode(s, year, month, day)) {
                return false;
            }
            if (!matchesDateDigits(s, eraToYear(eraIndex, year, month, day), month, day)) {
                return false;
            }
        }
        else {
            if (!matchesDateDigits(s, year, month, day)) {
                return false;
            }
            if (!matchesDateCode(s, eraToYear(eraIndex, year, month, day), month, day)) {
                return false;
            }
        }
        return true;
    }
}

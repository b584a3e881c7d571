/*
 * Stateless static checks for form field strings, each returning either a boolean or a message
 * string. The String-returning methods return "" when the input passes and otherwise the message
 * for the first failing rule, built from a string resource and usually prefixed with errorLabel,
 * so callers can test for emptiness and show the text directly. Most rules rest on the int codes
 * from Validator.checkLength, compared against 1, 81 or constants of
 * MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0, and
 * hasFixedLength and isLengthInRange wrap those comparisons. The date checks parse with a
 * non-lenient SimpleDateFormat, so impossible calendar days fail.
 */
package app.form.validation;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import app.account.util.TextAndDeviceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solsanex.common.Validator;
import jp.co.solsanex.common.era.JapaneseEraDate;
import jp.co.solsanex.openaccount.R;

public class InputValidator {

    /**
     * Passes only when hasFixedLength reports exactly 7 characters, and the same 7 is passed into
     * the message format.
     */
    public static String checkFixedLength7(String value, String errorLabel, Context context) {
        if (!hasFixedLength(value, 7)) {
            return errorLabel + context.getString(R.string.my_err_length_fixed1, 7, "（半角）");
        }
        return "";
    }

    /**
     * Rejects the input when either part's checkLength code equals Z, then requires the
     * concatenation to be all digits and exactly 7 characters long. For example, "123" + "4567"
     * passes, while "12" + "4567" is all digits but only 6 long and gets the format message.
     * Per-part codes other than Z are not acted on, so the combined length is what decides.
     */
    public static String validateCombinedInput(String firstPart, String secondPart, String errorLabel, Context context) {
        int firstResult = Validator.checkLength(firstPart, 1, 3);
        int secondResult = Validator.checkLength(secondPart, 1, 4);
        if (firstResult == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z
                || secondResult == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return errorLabel + context.getString(R.string.my_err_input_empty, "（半角）");
        }

        String combined = firstPart + secondPart;
        if (!Validator.isDigits(combined)) {
            return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
        }
        return combined.length() == 7 ? "" : errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
    }

    /**
     * Both flags are computed before either is tested, and any failure gives the same single
     * message, so the caller can't tell a length problem from a non-digit one. The year must be
     * exactly 4 characters, and the month and day 1 to 2 each.
     */
    public static String validateDateParts(String year, String month, String day, String errorLabel, Context context) {
        boolean hasCorrectFormat = hasFixedLength(year, 4)
                && isLengthInRange(month, 1, 2)
                && isLengthInRange(day, 1, 2);

        boolean isHalfWidthDate = Validator.isDigits(year)
                && Validator.isDigits(month)
                && Validator.isDigits(day);

        if (hasCorrectFormat && isHalfWidthDate) {
            return "";
        }

        return errorLabel + context.getString(R.string.my_err_correct, "（半角）");
    }

    /**
     * Expects a non-null string, since replace is called on it directly.
     */
    public static boolean isValidDate(String japaneseDate) {
        // The first year of an era is written as 元年; treat it as year 1
        String normalized = japaneseDate.replace("元年", "１年");

        String[] parts;
        // Any exception from splitDate, or a split into anything other than three parts, yields
        // false rather than a thrown error.
        try {
            parts = TextAndDeviceUtil.splitDate(normalized);
        } catch (Exception e) {
            return false;
        }
        if (parts.length != 3) {
            return false;
        }

        // An eraCode of -1 means no era name was recognised, and the year is then used as written
        // after half-width conversion.
        int eraCode = JapaneseEraDate.eraIndexOfName(parts[0]);
        String year = TextAndDeviceUtil.toHalfWidthDigits(JapaneseEraDate.stripEraName(parts[0]));
        String month = TextAndDeviceUtil.toHalfWidthDigits(parts[1]);
        String day = TextAndDeviceUtil.toHalfWidthDigits(parts[2]);

        if (eraCode != -1) {
            // An empty result from eraToYear counts as a failed conversion; otherwise the
            // Gregorian year replaces the era year before parsing.
            String gregorianYear = Validator.eraToYear(eraCode, year, month, day);
            if (gregorianYear.equals("")) {
                return false;
            }
            year = gregorianYear;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            // Non-lenient parsing makes impossible dates fail: 2023/2/30 throws ParseException and
            // returns false, whereas lenient mode would roll it over to March 2.
            sdf.setLenient(false);
            String dateStr = String.format("%s/%s/%s", year, month, day);
            Date date = sdf.parse(dateStr);
            return date != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Only code 1 counts as success, and any other code from checkLength gives false.
     */
    public static boolean hasFixedLength(String value, int length) {
        return Validator.checkLength(value, length, length) == 1;
    }

    /**
     * Unlike hasFixedLength, this accepts every code except Z and V, so codes other than 1 can
     * still count as in range.
     */
    public static boolean isLengthInRange(String value, int min, int max) {
        int result = Validator.checkLength(value, min, max);
        return result != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z
                && result != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as nothing selected.
     */
    public static String checkSelected(String value, String errorLabel, Context context) {
        if (TextUtils.isEmpty(value)) {
            return errorLabel + context.getString(R.string.my_err_input_select);
        }
        return "";
    }

    /**
     * Uses the same per-part Z checks as validateCombinedInput, but has no total-length
     * requirement and passes an empty suffix to the message, so any all-digit concatenation
     * passes.
     */
    public static String validateCombinedHalfWidth(String firstPart, String secondPart, String errorLabel, Context context) {
        int firstResult = Validator.checkLength(firstPart, 1, 3);
        int secondResult = Validator.checkLength(secondPart, 1, 4);

        if (firstResult == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z
                || secondResult == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return errorLabel + context.getString(R.string.my_err_correct, "");
        }

        String combined = firstPart + secondPart;
        return Validator.isDigits(combined) ? "" : errorLabel + context.getString(R.string.my_err_correct, "");
    }

    /**
     * The order matters. Empty parts are checked first, then digits, then the strict calendar
     * parse, then checkEraDate. Integer.parseInt runs only after the digit check and the parse have
     * passed.
     */
    public static String validateBirthDate(String year, String month, String day, String errorLabel, Context context) {
        int yearResult = Validator.checkLength(year, 4, 4);
        int monthResult = Validator.checkLength(month, 1, 2);
        int dayResult = Validator.checkLength(day, 1, 2);

        // Only code 81 is treated as empty here; other length codes from checkLength fall through
        // to the digit and parse steps.
        if (yearResult == 81 || monthResult == 81 || dayResult == 81) {
            return errorLabel + context.getString(R.string.my_err_input_empty, "（半角）");
        }

        if (!(Validator.isDigits(year) && Validator.isDigits(month) && Validator.isDigits(day))) {
            return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
        }

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            simpleDateFormat.setLenient(false);
            // String.format joins the parts with slashes to match the yyyy/MM/dd pattern, and the
            // non-lenient parse rejects a day such as 1999/4/31.
            Date date = simpleDateFormat.parse(String.format("%s/%s/%s", year, month, day));
            if (date == null) {
                return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
            }
        } catch (ParseException e) {
            return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
        }

        // checkEraDate is called with -1 and false, and only a result of 82 is reported as an
        // error; every other code passes.
        int dateCheckResult = Validator.checkEraDate(-1, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), false);
        return (82 == dateCheckResult) ? errorLabel + context.getString(R.string.my_err_input_format, "（半角）") : "";
    }

    /**
     * The checks run as Z code, then Shift_JIS content, then V code, so a too-long value that also
     * holds non-Shift_JIS characters gets the character message rather than the length one.
     */
    public static String checkSjisMaxLength65(String value, String errorLabel, Context context) {
        int result = Validator.checkLength(value, 1, 65);

        if (result == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return errorLabel + context.getString(R.string.my_err_input_empty, "");
        }

        if (!Validator.isShiftJis(value)) {
            return errorLabel + context.getString(R.string.my_err_input_sjis);
        }

        if (result == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V) {
            return errorLabel + context.getString(R.string.my_err_input_length, 65, "");
        }

        return "";
    }

    /**
     * The checks stop at the first failure, in this order: both inputs non-empty (Z), email format
     * of the first, V code of the first, then exact equality. The second input is never checked
     * for format or length on its own; it only has to equal the first.
     */
    public static String validateConfirmedInput(String firstInput, String secondInput, String errorLabel,
                                                String secondErrorLabel, Context context) {
        int firstLength = Validator.checkLength(firstInput, 1, 256);
        if (firstLength == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return errorLabel + context.getString(R.string.my_err_input_empty, "（半角）");
        }

        int secondLength = Validator.checkLength(secondInput, 1, 256);
        if (secondLength == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return secondErrorLabel + context.getString(R.string.my_err_input_empty, "（半角）");
        }

        if (!Validator.isValidEmail(firstInput)) {
            return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
        }

        if (firstLength == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V) {
            return errorLabel + context.getString(R.string.my_err_input_length, 256, "（半角）");
        }

        if (!firstInput.equals(secondInput)) {
            // The mismatch message takes both labels as format arguments instead of being prefixed
            // by errorLabel.
            return context.getString(R.string.my_err_input_unmatch, errorLabel, secondErrorLabel);
        }

        return "";
    }

    public static String checkFixedLength3(String value, String errorLabel, Context context) {
        if (!hasFixedLength(value, 3)) {
            return errorLabel + context.getString(R.string.my_err_length_fixed1, 3, "（半角）");
        }
        return "";
    }

    /**
     * Any part with code 81 gets the format message here, not the empty-input message used
     * elsewhere.
     */
    public static String validateDigitsLength(String part1, String part2, String part3, String errorLabel, Context context) {
        int lengthResult1 = Validator.checkLength(part1, 1, 5);
        int lengthResult2 = Validator.checkLength(part2, 1, 4);
        int lengthResult3 = Validator.checkLength(part3, 1, 4);

        if (lengthResult1 == 81 || lengthResult2 == 81 || lengthResult3 == 81) {
            return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
        }

        boolean hasHalfWidthDigits = Validator.isDigits(part1)
                && Validator.isDigits(part2)
                && Validator.isDigits(part3);

        if (hasHalfWidthDigits) {
            String combined = part1 + part2 + part3;
            // For example, "03" + "1234" + "5678" has 1 as its third digit, so 10 characters are
            // required and it passes. "090" + "1234" + "5678" has 0 as its third digit and needs
            // 11, which it has.
            String prefix = String.valueOf(combined.charAt(2));

            // The expected total length depends on whether the third digit is 0
            boolean validCombined = prefix.equals("0")
                    ? combined.length() == 11
                    : combined.length() == 10;

            return validCombined ? "" : errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
        }

        return errorLabel + context.getString(R.string.my_err_input_format, "（半角）");
    }

    public static String checkHalfWidthLength2Way(String value, String errorLabel, Context context) {
        // Passes when the value is exactly A or exactly C characters long, judged by checkLength
        // returning 1 for either; A and C are also the two numbers shown in the message.
        int optionA = Validator.checkLength(value,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
        int optionB = Validator.checkLength(value,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C);

        if (optionA == 1 || optionB == 1) {
            return "";
        }

        return errorLabel + context.getString(R.string.my_err_length_2way,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C,
                "半角");
    }

    /**
     * Follows the same sequence as validateFullWidthInput: Z code, full-width characters,
     * Shift_JIS, then V, with R as the upper bound in both the check and the message.
     */
    public static String validateFullWidthText(String value, String errorLabel, Context context) {
        int result = Validator.checkLength(value, 1, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);
        if (result == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return errorLabel + context.getString(R.string.my_err_input_empty, "");
        }

        if (!Validator.isFullWidth(value)) {
            return errorLabel + context.getString(R.string.my_err_input_fullchar);
        }

        if (!Validator.isShiftJis(value)) {
            return errorLabel + context.getString(R.string.my_err_input_sjis);
        }

        if (result == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V) {
            return errorLabel + context.getString(R.string.my_err_input_length,
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R, "");
        }

        return "";
    }

    /**
     * Behaves the same as checkFullWidthRange: any value whose checkLength code is Z or V against
     * the 1 to R bound gets the length message.
     */
    public static String checkFullWidthLength(String value, String errorLabel, Context context) {
        if (!isLengthInRange(value, 1, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R)) {
            return errorLabel + context.getString(R.string.my_err_length,
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R, "（全角）");
        }
        return "";
    }

    /**
     * Any value that isLengthInRange rejects for 1 to R, whether empty or too long, gets the same
     * length message showing R.
     */
    public static String checkFullWidthRange(String value, String errorLabel, Context context) {
        if (!isLengthInRange(value, 1, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R)) {
            return errorLabel + context.getString(R.string.my_err_length,
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R, "（全角）");
        }
        return "";
    }

    public static String validateFullWidthInput(String value, String errorLabel, Context context) {
        // maxLength is read once, so the bound that is checked and the number shown in the
        // overflow message are the same value.
        int maxLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
        int result = Validator.checkLength(value, 1, maxLength);

        if (result == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z) {
            return errorLabel + context.getString(R.string.my_err_input_empty, "");
        }

        if (!Validator.isFullWidth(value)) {
            return errorLabel + context.getString(R.string.my_err_input_fullchar);
        }

        if (!Validator.isShiftJis(value)) {
            return errorLabel + context.getString(R.string.my_err_input_sjis);
        }

        if (result == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V) {
            return errorLabel + context.getString(R.string.my_err_input_length, maxLength, "");
        }

        return "";
    }

    public static String checkFixedLength6(String value, String errorLabel, Context context) {
        // Accepts any length that isLengthInRange allows between 6 and E, not only exactly 6.
        if (!isLengthInRange(value, 6, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E)) {
            return errorLabel + context.getString(R.string.my_err_correct, "（半角）");
        }
        return "";
    }

    public static String checkFixedLength4(String value, String errorLabel, Context context) {
        // Uses the my_err_length_fixed2 message, unlike the length-3 and length-7 checks, which
        // use my_err_length_fixed1.
        if (!hasFixedLength(value, 4)) {
            return errorLabel + context.getString(R.string.my_err_length_fixed2, 4, "（半角）");
        }
        return "";
    }
}

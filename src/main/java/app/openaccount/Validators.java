/*
 * Static checks for form input that each take a field value, an error prefix (errMsg) and an
 * Android Context for message resources. A method returns "" when the value passes, and otherwise
 * usually returns errMsg followed by one localized message. Checks inside a method run in a fixed
 * order, so the first failing rule alone decides the message. Many checks call
 * Validator.checkLength with a minimum and maximum and compare the int it returns with constants Z
 * and V of MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
 * several maxima also come from that class. The class keeps no state, and some methods read other
 * fields from a DocumentSession, so a caller only needs to have those form values stored before
 * calling.
 */
package app.openaccount;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import app.account.form.ApplyFormHelper;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solsanex.common.Validator;
import jp.co.solsanex.common.era.JapaneseEraDate;
import jp.co.solsanex.openaccount.R;

/**
 * Centralized input validation helper methods for forms.
 */
public class Validators {

    /**
     * Walks the numbered country fields mt_country_short_name1 through mt_country_short_nameN,
     * where N is read from the session, and stops at the first blank or repeated name. For
     * example, with a count of 3 and the values "A", "B", "A", the third field is a duplicate, so
     * the result is errMsg plus the duplicate-country message. A count of 0 or less skips the loop
     * and returns "".
     */
    public static String validateCountries(final String errMsg, Context context,
                                    DocumentSession session) {
        String mt = errMsg;
        Map<String, String> mtCountriesMap = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder(mt);
        // Integer.parseInt throws NumberFormatException when the count value is null, empty or not
        // numeric, so the count field must already be set to a number.
        Integer number = Integer.parseInt(session.getFormValue("conf_mt_country_count"));
        // The loop is 1-based and inclusive, which matches the field suffixes 1..N.
        for(int i = 1; i <= number; i++){
            String usageName = "mt_country_short_name"+ i;
            String countryName = session.getFormValue(usageName);
            String errMsgSub = "";
            if (TextUtils.isEmpty(countryName)) {
                errMsgSub = context.getString(R.string.err_select_all_country);
            } else if (mtCountriesMap.containsKey(countryName)) {
                errMsgSub = context.getString(R.string.err_select_dup_country);
            } else {
                // The stored value records which field first used the name, but only key presence
                // is ever tested.
                mtCountriesMap.put(countryName, usageName);
            }

            // Returning on the first message means only one country error is reported, even when
            // several fields are wrong.
            if (!TextUtils.isEmpty(errMsgSub)) {
                return stringBuilder.append(errMsgSub).toString();
            }
        }
        return "";
    }

    /**
     * Returns errMsg alone, with no resource message added, when the value is null or "". A string
     * made only of spaces passes.
     */
    public static String requireNonEmpty(String targetValue, String errMsg) {
        if (targetValue == null || "".equals(targetValue)) {
            return errMsg;
        }
        return "";
    }

    /**
     * The order is: the Z result gives the required message, then the upper-alpha/space check,
     * then the no-whitespace check, then the length limit from constant I. A value that is too
     * long and also has bad characters reports the character error. A value that passes
     * isUpperAlphaSpace can still fail on hasNoWhitespace.
     */
    public static String checkAlphaUpper(final String targetValue, final String errMsg, Context context){
        StringBuilder sb = new StringBuilder(errMsg);
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I;
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            return sb.append(context.getString(R.string.err_req)).toString();
        }else if(!Validator.isUpperAlphaSpace(targetValue)){
            return sb.append(context.getString(R.string.err_en_alpha_large)).toString();
        }else if(!Validator.hasNoWhitespace(targetValue)){
            return sb.append(context.getString(R.string.err_contain_space)).toString();
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            // Concatenating errMsg directly gives the same text as appending to the builder.
            return errMsg + context.getString(R.string.err_length, maxlength);
        }
        return "";
    }

    /**
     * The length is checked against the caller's maxlength, with a minimum of 1. The Shift_JIS
     * character test runs before the length test, so an overlong value with bad characters gets
     * the special-character message.
     */
    public static String checkSpecialChars(final String targetValue, final String errMsg, Context context, int maxlength) {
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        String messageToDisplay;
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isShiftJis(targetValue)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * When isRequired is false, a Z result from checkLength is not reported, and the value goes on
     * to the isDigits check, which then decides the outcome for an empty value. A non-digit value
     * and an overlong value get the same message, formatted with maxlength.
     */
    public static String checkAlnumLength(final String targetValue, final String errMsg, Context context, int maxlength, boolean isRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        String messageToDisplay;
        if(isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst){
            messageToDisplay = context.getString(R.string.err_req);
        }else if(!Validator.isDigits(targetValue)) {
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        }else if(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst){
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        }else{
            return "";
        }

        return sb.append(messageToDisplay).toString();
    }

    /**
     * Checks only the year and month of a birth date in the given era. An era index of 0 returns
     * "" at once. If both year and month are empty, the result is the required message. If only
     * one is empty, the value goes to the digit check. Once the date array is built, the day may
     * be replaced for three specific index/year/month cases before Validator.checkEraDate runs
     * with its last flag set to true.
     */
    public static String checkBirthDate(String nengo, String errMsg, Context context, String nenStr, String tukiStr) {
        int index = JapaneseEraDate.indexOfEra(nengo);
        // 年号が選択されていないので判定しない
        if (index == 0) {
            return "";
        }

        StringBuilder sBuilder = new StringBuilder(errMsg);
        // The day is fixed to "1" so that only the user's year and month vary. The object is built
        // before the inputs are checked, but it is read only in the branch where both inputs are
        // digits.
        JapaneseEraDate inEraDate = new JapaneseEraDate(nengo, nenStr, tukiStr, "1");

        // チェック結果
        String result = "";

        if (TextUtils.isEmpty(nenStr) && TextUtils.isEmpty(tukiStr)) {
            result = context.getString(R.string.err_req);
        } else if(!Validator.isDigits(nenStr) || !Validator.isDigits(tukiStr)) {
            result = context.getString(R.string.err_correct);
        } else {

            // toDateArray must return exactly three ints (year, month, day). Any other shape, or
            // null, ends in the correct-input message.
            int[] ward = inEraDate.toDateArray();
            if (ward != null && ward.length == 3) {

                int year = ward[0];
                int month = ward[1];
                int day = ward[2];

                // For example, with index 3, year 1 and month 12, the day sent to checkEraDate
                // becomes 26 instead of 1. With index 4, year 1 and month 1, it becomes 8. With
                // index -1, year 1926 and month 12, it becomes 26. Every other date keeps day 1.
                if (index == 3 && year == 1 && month == 12) {
                    day = 26;
                } else if (index == 4 && year == 1 && month == 1) {
                    day = 8;
                } else if (index == -1 && year == 1926 && month == 12) {
                    day = 26;
                }

                int eraCheckResult = Validator.checkEraDate(index, year, month, day, true);
                // A result equal to 82 is the only failing value. Any other return from
                // checkEraDate counts as a pass.
                if(82 != eraCheckResult) {
                    return "";
                }
                result = context.getString(R.string.err_correct);
            } else {
                // エラーメッセージ
                result = context.getString(R.string.err_correct);
            }
        }
        sBuilder.append(result);
        return sBuilder.toString();
    }

    /**
     * Requires all three parts, requires each to be digits, validates the date with checkEraDate
     * (last flag false), and then requires an age of at least 18. An era index of 0 skips every
     * check and returns "".
     */
    public static String checkFullDate(String nengo, String errMsg, Context context,
                                String year, String month, String day) {
        int index = JapaneseEraDate.indexOfEra(nengo);
        // 年号が選択されていないので判定しない
        if (index == 0) {
            return "";
        }

        StringBuilder sBuilder = new StringBuilder(errMsg);
        String result;
        JapaneseEraDate inEraDate = new JapaneseEraDate(nengo, year,
                month, day);
        // チェック結果
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day)) {
            result = context.getString(R.string.err_req);
        } else if(!Validator.isDigits(year) || !Validator.isDigits(month) || !Validator.isDigits(day)) {
            result = context.getString(R.string.err_correct);
        } else {

            int[] ward = inEraDate.toDateArray();
            if (ward != null && ward.length == 3) {

                // The date array is validated as given, with no day adjustment, unlike
                // checkBirthDate.
                int eraCheckResult = Validator.checkEraDate(index, ward[0], ward[1], ward[2], false);
                if (82 != eraCheckResult) {
                    // 経過年数をチェックする。
                    int age = ApplyFormHelper.getAgeFromDateInfo(inEraDate);

                    // For example, if getAgeFromDateInfo returns 17, the prefix is cleared and
                    // only the under-18 message is returned. At 18 or more, the method returns "".
                    if(age < 18) {
                        sBuilder.setLength(0);
                        result = context.getString(R.string.err_under_18);
                    } else {
                        return "";
                    }
                } else {
                    // エラーメッセージ
                    result = context.getString(R.string.err_correct);
                }
            } else {
                // エラーメッセージ
                result = context.getString(R.string.err_correct);
            }
        }
        sBuilder.append(result);
        return sBuilder.toString();
    }

    /**
     * Does a linear scan of the catalog items and passes as soon as one item's value equals the
     * given string. An empty list always fails with errMsg plus the select message.
     */
    public static String checkSelectedInList(String da0039, String errMsg, Context context, List<DocumentCatalog.CatalogItem> catalogItemList) {
        for (DocumentCatalog.CatalogItem catItem : catalogItemList) {
            // The item's value is the receiver of equals, so the given string is compared exactly
            // and case-sensitively.
            if (catItem.getValue().equals(da0039)) {
                return "";
            }
        }

        return errMsg + context.getString(R.string.err_select);
    }

    /**
     * Does the same test as checkSelectedInList, but over the values of a map; the keys play no
     * part in the match.
     */
    public static String checkSelectedInMap(String da0039, String errMsg, Context context, Map<String, DocumentCatalog.CatalogItem> catalogItemMap) {
        for (Map.Entry<String, DocumentCatalog.CatalogItem> params : catalogItemMap.entrySet()) {
            DocumentCatalog.CatalogItem cataItm = params.getValue();
            if (cataItm.getValue().equals(da0039)) {
                return "";
            }
        }

        return errMsg + context.getString(R.string.err_select);
    }

    /**
     * Applies the required, kana and length checks to a kana name whose maximum comes from
     * constant R. isForeigner switches the character test to isFullWidthKanaOrLetters; otherwise
     * isFullWidthKana is used.
     */
    public static String checkKanaField(String kanaName, String errMsg, Context context, boolean isForeigner) {
        StringBuilder sb = new StringBuilder();
        sb.append(errMsg);
        String messageToDisplay;
        int rst = Validator.checkLength(kanaName, 1, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!(isForeigner ? Validator.isFullWidthKanaOrLetters(kanaName) : Validator.isFullWidthKana(kanaName))) {
            messageToDisplay = context.getString(R.string.err_em_kana);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V != rst) {
            return "";
        } else {
            messageToDisplay = context.getString(R.string.err_length, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);
        }
        sb.append(messageToDisplay);
        return sb.toString();
    }

    /**
     * Both strings must be non-null, because isEmpty is called on them. The required message
     * appears only when subName is empty while kanaName has text. An empty subName with an empty
     * kanaName goes on to the character checks instead.
     */
    public static String checkAlphaNoSpace(String subName, String kanaName, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
        // The length result is computed up front but is read only in the last branch, after the
        // character checks pass.
        int rst = Validator.checkLength(subName, 1, maxlength);
        if (subName.isEmpty() && !kanaName.isEmpty()) {
            return sb.append(context.getString(R.string.err_req)).toString();
        }else if(!Validator.isUpperAlphaSpace(subName)){
            return sb.append(context.getString(R.string.err_en_alpha_large)).toString();
        }else if(!Validator.hasNoWhitespace(subName)){
            return sb.append(context.getString(R.string.err_contain_space)).toString();
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            return errMsg + context.getString(R.string.err_length, maxlength);
        }
        return "";
    }

    /**
     * Checks a 4-character password field. An empty value gets the required message, and a length
     * other than 4 gets the length message with 4. With no session, the result is the
     * unselected-value message. Otherwise the value is checked against birth-date fields from the
     * session, and finally it must equal compareTarget.
     */
    public static String checkFamilyPassword(String target_value, String compareTarget, String errMsg, Context context, DocumentSession appSession) {
        String result = "";
        StringBuilder sb = new StringBuilder(errMsg);

        if (TextUtils.isEmpty(target_value)) {
            result = context.getString(R.string.err_req);
        } else if (target_value.length() != 4) {
            result = context.getString(R.string.err_length_en_num_arb, 4);
        } else {

            // The rule checks below need form values from the session, so a null session is
            // reported as an error rather than skipped.
            if (null != appSession) {

                // 電話番号3桁目
                String tel3Str = appSession.getFormValue("tel3");

                // The mode is chosen by comparing the prefix text with the err_in_fam_pass
                // resource. A caller passing that exact string gets the family birth-date fields;
                // any other prefix gets the applicant's birth fields and the tel3 exclusion.
                if (errMsg.equals(context.getString(R.string.err_in_fam_pass))) {
                    String nengoStr = appSession.getFormValue("birth_nengo");
                    String nenStr = appSession.getFormValue("jcbdebit_fam_birth_yyyy");
                    String tukiStr = appSession.getFormValue("jcbdebit_fam_birth_mm");
                    String hiStr = appSession.getFormValue("jcbdebit_fam_birth_dd");
                    // Both branches take the era from birth_nengo; only the year, month and day
                    // keys differ.
                    JapaneseEraDate info = new JapaneseEraDate(nengoStr, nenStr, tukiStr, hiStr);
                    if (!Validator.isValidDateField(target_value, info)) {
                        result = context.getString(R.string.err_unselected_value);
                        return sb.append(result).toString();
                    }
                } else {
                    // 生年月日を取得する。
                    String nengoStr = appSession.getFormValue("birth_nengo");
                    String nenStr = appSession.getFormValue("birth_yy");
                    String tukiStr = appSession.getFormValue("birth_mm");
                    String hiStr = appSession.getFormValue("birth_dd");
                    JapaneseEraDate info = new JapaneseEraDate(nengoStr, nenStr, tukiStr, hiStr);

                    // The tel3 value is passed as the single entry of the exclusion array, and it
                    // is used only in this branch.
                    if (!Validator.isValidDateExcluding(target_value, new String[]{tel3Str}, info)) {
                        result = context.getString(R.string.err_unselected_value);
                        return sb.append(result).toString();
                    }
                }

                // 確認入力
                if (TextUtils.equals(target_value, compareTarget)) {
                    return "";
                }
                // The mismatch message is built by formatting the resource with errMsg as its
                // argument, and this text is then appended after the errMsg prefix in the builder.
                result = context.getString(R.string.err_input_diff_1, errMsg);

            } else {
                result = context.getString(R.string.err_unselected_value);
            }
        }
        return sb.append(result).toString();
    }

    /**
     * Joins all parts into one string and checks its length and third character against constants
     * S, C and e, then requires digits. The third character is compared as a char code with the
     * int constant e.
     */
    public static String checkPhoneParts(String[] targetArr, String errMsg, Context context, boolean isMobileNumberRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        StringBuilder target = new StringBuilder();
        // A null element is appended as the text "null", because StringBuilder.append(String) does
        // that for null.
        for ( String kkb : targetArr){
            target.append(kkb);
        }
        final int length = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
        final int position = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.e;
        if (isMobileNumberRequired) {
            String messageToDisplay = "";

            // When isMobileNumberRequired is true, an empty joined value passes with "" and no
            // required message.
            if (target.length() == 0) {
                return messageToDisplay;
            }

            // In the mobile case, any length other than S fails, and a length of S fails unless
            // the third character matches e.
            if (target.length() != length || target.charAt(2) != position) {
                messageToDisplay = context.getString(R.string.err_correct);
                return sb.append(messageToDisplay).toString();
            }
        } else {
            String messageToDisplay = "";
            // In the other case, a length of S requires the third character to match e, a length
            // of C requires it not to match, and any other length fails, including an empty value
            // unless C or S is zero.
            if(target.length() == length){
                if(target.charAt(2) != position){
                    messageToDisplay = context.getString(R.string.err_correct);
                }
            } else if(target.length() == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C){
                if(target.charAt(2) == position){
                    messageToDisplay = context.getString(R.string.err_correct);
                }
            } else {
                messageToDisplay = context.getString(R.string.err_correct);
            }
            if(!TextUtils.isEmpty(messageToDisplay)){
                return sb.append(messageToDisplay).toString();
            }

        }
        // Every shape that passed above must still be all digits to return "".
        if (Validator.isDigits(target.toString())) {
            return "";
        }
        String messageToDisplay = context.getString(R.string.err_correct);
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Returns "" only for the exact, case-sensitive string "YES". Anything else, including null or
     * "yes", returns errMsg alone with no resource message.
     */
    public static String checkNotYes(String value, String errMsg, Context context) {
        String result = errMsg;
        if ("YES".equals(value)) {
            result = "";
        }
        return result;
    }

    /**
     * Returns "" once any catalog item's value equals the given value; otherwise it returns errMsg
     * alone. An empty map always returns errMsg.
     */
    public static String checkNotInMap(String value, String errMsg, Context context, Map<String, DocumentCatalog.CatalogItem> catalogItemMap) {
        String result = errMsg;
        for (Map.Entry<String, DocumentCatalog.CatalogItem> params : catalogItemMap.entrySet()) {
            DocumentCatalog.CatalogItem cataItm = params.getValue();
            if (cataItm.getValue().equals(value)) {
                result = "";
                break;
            }
        }
        return result;
    }

    /**
     * Follows the same flow as checkBirthDate: skip on era index 0, require at least one of year
     * or month, check digits, build the date with day "1", and apply the same three day
     * replacements. The final decision comes from Validator.isEraDateInRange instead of
     * checkEraDate.
     */
    public static String checkBirthYear(String nengo, String errMsg, Context context, String nenStr, String tukiStr) {
        StringBuilder sBuilder = new StringBuilder(errMsg);

        // 不正年号時,エラーメッセージなし
        int index = JapaneseEraDate.indexOfEra(nengo);

        // 年号が選択されていないので判定しない
        if (index == 0) {
            return "";
        }

        JapaneseEraDate inEraDate = new JapaneseEraDate(nengo, nenStr, tukiStr, "1");

        // 入力済日の判定
        String result;
        // The required message appears only when both parts are empty. If one part is empty, the
        // value goes to the digit check.
        if (TextUtils.isEmpty(nenStr) && TextUtils.isEmpty(tukiStr)) {
            result = context.getString(R.string.err_req);
        } else if (!Validator.isDigits(nenStr) || !Validator.isDigits(tukiStr)) {
            result = context.getString(R.string.err_correct);
        } else {

            int[] ward = inEraDate.toDateArray();
            if (ward != null && ward.length == 3) {

                int year = ward[0];
                int month = ward[1];
                int day = ward[2];

                if (index == 3 && year == 1 && month == 12) {
                    day = 26;
                } else if (index == 4 && year == 1 && month == 1) {
                    day = 8;
                } else if (index == -1 && year == 1926 && month == 12) {
                    day = 26;
                }

                int ret = Validator.isEraDateInRange(index, year, month, day, true);
                // As in checkBirthDate, only a return value of 82 is treated as failure.
                if (82 != ret) {
                    return "";
                } else {
                    // エラーメッセージ
                    result = context.getString(R.string.err_correct);
                }
            } else {
                // エラーメッセージ
                result = context.getString(R.string.err_correct);
            }
        }

        return sBuilder.append(result).toString();
    }

    /**
     * Checks a full date in the given era and then requires a year difference from the current
     * calendar year. Most failures in that last step return the err_in_fam_year message without
     * the errMsg prefix. Missing parts, non-digit parts or a date rejected by checkEraDate get
     * errMsg plus the required or correct-input message.
     */
    public static String checkYearAge(String nengo, String errMsg, Context context,
                               String nenStr, String tukiStr, String hiStr) {

        // 不正年号時,エラーメッセージなし
        int index = JapaneseEraDate.indexOfEra(nengo);
        // 年号が選択されていないので判定しない
        if (index == 0) {
            return "";
        }

        StringBuilder sBuilder = new StringBuilder(errMsg);

        JapaneseEraDate inEraDate = new JapaneseEraDate(nengo, nenStr, tukiStr,
                hiStr);
        // チェック結果
        String result;
        // Any one empty part gives the required message. This also means tukiStr and hiStr are
        // non-null when the switch below runs.
        if (TextUtils.isEmpty(nenStr) || TextUtils.isEmpty(tukiStr) || TextUtils.isEmpty(hiStr)) {
            result = context.getString(R.string.err_req);
        } else if(!Validator.isDigits(nenStr) || !Validator.isDigits(tukiStr) || !Validator.isDigits(hiStr)) {
            result = context.getString(R.string.err_correct);
        } else {

            int[] ward = inEraDate.toDateArray();
            if (ward != null && ward.length == 3) {

                int eraCheckResult = Validator.checkEraDate(index, ward[0], ward[1], ward[2], false);
                if(82 != eraCheckResult) {

                    // 現年
                    int today = Calendar.getInstance().get(Calendar.YEAR);
                    // The entered year, an era year turned into its western year first, is
                    // subtracted from the current calendar year. For example, a difference of 16
                    // or more passes at once, and a difference of exactly 15 is decided by month
                    // and day below.
                    String year = index == -1 ? nenStr : Validator.eraToYear(index, nenStr, tukiStr, hiStr);
                    // Integer.valueOf parses the western-year string. With index -1, the user's
                    // year text is used unchanged.
                    int hasYear = today - Integer.valueOf(year);

                    if (16 <= hasYear) {
                        return "";
                    } else {
                        // At exactly 15 years, only months 1 to 3 pass, and month 4 passes only on
                        // day 1. For example, a month of "4" with a day of "1" returns "", while
                        // "4" with "2" returns the family-year message.
                        if (hasYear == 15) {

                            int mm = -1;
                            // The switch matches the exact strings "1" to "4", so a zero-padded
                            // "04" falls to default, leaves mm at -1, and fails.
                            switch (tukiStr) {
                                case "1":
                                    mm = 0;
                                    break;
                                case "2":
                                    mm = 1;
                                    break;
                                case "3":
                                    mm = 2;
                                    break;
                                case "4":
                                    mm = 3;
                                    break;
                                default:
                                    break;
                            }

                            if (mm >= 0) {

                                if (mm == 0 || mm == 1 || mm == 2) {
                                    return "";
                                } else if (mm == 3) {
                                    if (hiStr.equals("1")) {
                                        return "";
                                    } else {
                                        return context.getString(R.string.err_in_fam_year);
                                    }
                                } else {
                                    return context.getString(R.string.err_in_fam_year);
                                }
                            } else {

                                return context.getString(R.string.err_in_fam_year);
                            }
                        } else {

                            // A difference of 14 or less, including negative values for future
                            // years, fails without the errMsg prefix.
                            return context.getString(R.string.err_in_fam_year);
                        }
                    }
                } else {
                    result = context.getString(R.string.err_correct);
                }
            } else {
                // エラーメッセージ
                result = context.getString(R.string.err_correct);
            }
        }
        return sBuilder.append(result).toString();
    }

    /**
     * Checks a 1 to 5 character digit amount. Unlike most methods here, the length result is
     * tested before the digit test. When isRecur is true, the value must also be at least 500.
     */
    public static String checkGcLimit(String gcmt, String errMsg, Context context, boolean isRecur) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay = "";
        final Integer maxlength = 5;
        int rst = Validator.checkLength(gcmt, 1, 5);

        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        } else if(!Validator.isDigits(gcmt)){
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        } else if(isRecur){
            // This is reached only after the digit check passes, so the value is all digits.
            int valueGcmt = Integer.valueOf(gcmt);
            // For example, "499" clears the prefix and returns only the under-500 message, while
            // "500" returns "".
            if(valueGcmt < 500){
                sb.setLength(0);
                messageToDisplay = context.getString(R.string.err_gc_over_500);
            } else {
                return "";
            }
        } else{
            return "";
        }

        return sb.append(messageToDisplay).toString();
    }

    /**
     * A Z result gives the err_concrete message rather than the required one. After that come the
     * full-width test, the Shift_JIS test and then the length limit. Bad characters therefore
     * outrank an overlong value.
     */
    public static String checkEmailField(String target, String errMsg, Context context, int maxlength) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(target, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_concrete);
        } else if (!Validator.isFullWidth(target)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(target)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Only isRequired together with a Z result gives the required message. Every other value goes
     * to the digit test and then the length test.
     */
    public static String checkEnNumOptional(final String targetValue, final String errMsg, Context context, int maxlength, boolean isRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        String messageToDisplay;
        // When isRequired is false, an empty value is not excused here; whether it passes depends
        // on isDigits.
        if (!isRequired || MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z != rst) {
            if (!Validator.isDigits(targetValue)) {
                messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
            } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
                messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
            } else {
                return "";
            }
        } else {
            messageToDisplay = context.getString(R.string.err_req);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Checks an email of at most 256 characters. The format test runs before the length test, so
     * an overlong malformed address reports the correct-input message. The address must also equal
     * compareTarget exactly.
     */
    public static String checkLength256(final String target, final String compareTarget, final String errMsg, Context context) {
        String result = "";
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(target, 1, 256);

        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            return sb.append(context.getString(R.string.err_req)).toString();
        } else if (!Validator.isValidEmail(target)) {
            result = context.getString(R.string.err_correct);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            return errMsg + context.getString(R.string.err_length, 256);
        }else if (!TextUtils.equals(target, compareTarget)) {
            // The mismatch message is formatted with errMsg as its argument and then appended
            // after the same prefix.
            result = context.getString(R.string.err_input_diff_2, errMsg);
        } else {
            return "";
        }
        return sb.append(result).toString();
    }

    /**
     * The maximum comes from constant y. The character rule is isFullWidthKanaAlnum, and a failure
     * there gives the generic correct-input message.
     */
    public static String checkAlnumY(final String targetValue, final String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.y;
        String messageToDisplay;
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);

        } else if(!Validator.isFullWidthKanaAlnum(targetValue)) {
            messageToDisplay = context.getString(R.string.err_correct);
        } else if(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The length result is checked before the digit test, with a maximum of 7. When isRequired is
     * false, an empty value skips the required message and goes to the V and isDigits checks.
     */
    public static String checkSevenDigits(final String targetValue, final String errMsg, Context context, boolean isRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        final int maxlength = 7;
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        String messageToDisplay;
        if(isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        } else if(!Validator.isDigits(targetValue)){
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Uses the same order and messages as checkEmailField: err_concrete for Z, then full-width,
     * Shift_JIS and the caller's maxlength.
     */
    public static String checkEmailOrSpecial(String anaNumber, String errMsg, Context context, int maxlength) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(anaNumber, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_concrete);
        } else if (!Validator.isFullWidth(anaNumber)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(anaNumber)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The same full-width, Shift_JIS and length sequence applies, but the required message is
     * given only when isRequired is true. Otherwise an empty value goes to the character tests.
     */
    public static String checkEmailOptional(String medicalContent, String errMsg, Context context, int maxlength, boolean isRequired) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(medicalContent, 1, maxlength);
        if (isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isFullWidth(medicalContent)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(medicalContent)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The builder starts empty, and errMsg is appended only in failing branches. A pass therefore
     * yields "" from appending an empty message. The maximum comes from constant R.
     */
    public static String checkEmailKanaSpecial(String tNameC, String errMsg, Context context) {
        String messageToDisplay;
        int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
        int rst = Validator.checkLength(tNameC, 1, maxlength);
        StringBuilder sb = new StringBuilder();
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isFullWidth(tNameC)) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(tNameC)) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            messageToDisplay = "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Follows the kana rules of checkKanaField with the maximum from constant P. The prefix is
     * added only in failing branches, and any non-V result after the character test passes.
     */
    public static String checkKanaP(String targetValue, String errMsg, Context context, boolean isForeigner) {
        StringBuilder sb = new StringBuilder();
        String messageToDisplay;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P;
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!(isForeigner ? Validator.isFullWidthKanaOrLetters(targetValue) : Validator.isFullWidthKana(targetValue))) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_em_kana);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V != rst) {
            return "";
        } else {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Follows the full-width, Shift_JIS and length sequence, but an empty value gets the required
     * message instead of err_concrete.
     */
    public static String checkEmailSpecial(String tnamek, String errMsg, Context context, int maxlength) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(tnamek, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isFullWidth(tnamek)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(tnamek)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }

        return sb.append(messageToDisplay).toString();
    }

    /**
     * The required message is gated on isRequired. Otherwise the value goes to full-width,
     * Shift_JIS and the caller's maxlength, in that order.
     */
    public static String checkEmailSpecialOptional(String dspCstmNo, String errMsg, Context context, int maxlength, boolean isRequired) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(dspCstmNo, 1, maxlength);
        if (isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isFullWidth(dspCstmNo)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(dspCstmNo)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, so the
     * value must already hold digits. Below 500, the prefix is cleared and only the under-500
     * message is returned.
     */
    public static String checkGc500Lower(String targetValue, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        int sum = Integer.valueOf(targetValue);
        if(sum < 500){
            sb.setLength(0);
            return sb.append(context.getString(R.string.err_gc_over_500_2)).toString();
        }
        return "";
    }

    /**
     * Uses a fixed maximum of 63. The required message depends on isRequired, and the Shift_JIS
     * test runs before the length test.
     */
    public static String checkMax63(String targetValue, String errMsg, Context context, boolean isRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        final int maxlength = 63;
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        String messageToDisplay;
        if(isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isShiftJis(targetValue)){
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Follows the same flow as checkEmailField: err_concrete for Z, then full-width, Shift_JIS and
     * the caller's maxlength.
     */
    public static String checkEmailSpecialC(String anaNumber, String errMsg, Context context, int maxlength) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(anaNumber, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_concrete);
        } else if (!Validator.isFullWidth(anaNumber)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(anaNumber)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }

        return sb.append(messageToDisplay).toString();
    }

    /**
     * An exactly empty string passes, but null throws at the length call. The value must have
     * exactly C characters, all digits, must not start with "580", and its last part must match
     * the check rule on the first F characters.
     */
    public static String checkAnaId(String tmNums, String errMsg, Context context) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        if ("".equals(tmNums)) {
            return "";
        }else if (tmNums.length() != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            messageToDisplay = context.getString(R.string.err_length_en_num_arb, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C);
        } else if (!Validator.isDigits(tmNums)) {
            messageToDisplay = context.getString(R.string.err_length_en_num_arb, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C);
        } else {
            String head3 = tmNums.substring(0, 3);

            // 末尾はチェックディジット（本体 % 7 + 1）
            String target = tmNums.substring(0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
            String check = tmNums.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);

            // For example, a body of 123 gives 123 % 7 + 1 = 4, so the check part must parse to 4.
            // Because both parts are compared as integers, leading zeros in the check part do not
            // matter.
            if (!TextUtils.equals("580", head3) && Integer.valueOf(target)%7+1 == Integer.valueOf(check)) {
                return "";
            } else {
                messageToDisplay = context.getString(R.string.err_ana_id_checkerr);
            }
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The maximum comes from constant L. The required message depends on isRequired, and the
     * character rule is isFullWidthKanaAlnum, reported with the correct-input message.
     */
    public static String checkEmailL(String tocaJob, String errMsg, Context context, boolean isRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L;
        final int rst = Validator.checkLength(tocaJob, 1, maxlength);
        if(isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isFullWidthKanaAlnum(tocaJob)) {
            messageToDisplay = context.getString(R.string.err_correct);
        } else if(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Follows the same order as checkEmailField: err_concrete for Z, then full-width, Shift_JIS
     * and the caller's maxlength.
     */
    public static String checkEmailSpecialD(String catJob, String errMsg, Context context, int maxlength) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(catJob, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_concrete);
        } else if (!Validator.isFullWidth(catJob)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(catJob)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }

        return sb.append(messageToDisplay).toString();
    }

    /**
     * Requires a non-empty digit string whose value is at most 500. The digit-failure message is
     * formatted with 3 even though no length is checked here.
     */
    public static String checkAmount(String amount, String errMsg, Context context) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        if (TextUtils.isEmpty(amount)) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isDigits(amount)) {
            messageToDisplay = context.getString(R.string.err_length_en_num, 3);
        } else {
            // BigInteger lets digit strings of any length be compared without int overflow. For
            // example, "500" and "0500" pass, while "501" gives the over-limit message.
            if(new BigInteger(amount).compareTo(BigInteger.valueOf(500)) <= 0){
                return "";
            } else {
                messageToDisplay = context.getString(R.string.err_over);
            }
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The maximum comes from constant z. The required message depends on isRequired, then come the
     * full-width, Shift_JIS and length checks.
     */
    public static String checkEmailZ(String mobile, String errMsg, Context context, boolean isRequired) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.z;
        final int rst = Validator.checkLength(mobile, 1, maxlength);
        if(isRequired && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isFullWidth(mobile)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if(!Validator.isShiftJis(mobile)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Follows the same order as checkEmailField: err_concrete for Z, then full-width, Shift_JIS
     * and the caller's maxlength.
     */
    public static String checkEmailSpecialE(String fTelNum, String errMsg, Context context, int maxlength) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg);
        int rst = Validator.checkLength(fTelNum, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_concrete);
        } else if (!Validator.isFullWidth(fTelNum)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(fTelNum)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Uses the same prefix-only-on-failure builder as checkEmailKanaSpecial, with the maximum from
     * constant P. Any non-V result after the character tests passes.
     */
    public static String checkEmailP(String targetValue, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder();
        String messageToDisplay;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P;
        int rst = Validator.checkLength(targetValue, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isFullWidth(targetValue)) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_em);
        } else if(!Validator.isShiftJis(targetValue)) {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V != rst) {
            return "";
        } else {
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The required message is given only when isForeigner is true. A non-foreigner's empty value
     * goes to isFullWidthKana. The character test is isFullWidthKana whatever isForeigner is.
     */
    public static String checkKanaRequired(String cstmrName, String errMsg, Context context, boolean isForeigner) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P;
        int rst = Validator.checkLength(cstmrName, 1, maxlength);
        if ((isForeigner && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) || (isForeigner && TextUtils.isEmpty(cstmrName))) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isFullWidthKana(cstmrName)) {
            messageToDisplay = context.getString(R.string.err_em_kana);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V != rst) {
            return "";
        } else {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Requires exactly 7 digits. For example, "12345" passes the length-1-to-7 check and the digit
     * test, but it is not 7 long, so it gets the length message with 7.
     */
    public static String checkSevenDigitsArb(String employeeNumber, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        final Integer maxlength = 7;
        int rst = Validator.checkLength(employeeNumber, 1, 7);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isDigits(employeeNumber)) {
            messageToDisplay = context.getString(R.string.err_length_en_num_arb, maxlength);
        } else if(employeeNumber.length() == maxlength) {
            return "";
        } else {
            messageToDisplay = context.getString(R.string.err_length_en_num_arb, maxlength);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The maximum comes from constant Q. An empty value gets the required message, and the
     * full-width, Shift_JIS and length checks follow.
     */
    public static String checkEmailQ(String orgaName, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q;
        final int rst = Validator.checkLength(orgaName, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isFullWidth(orgaName)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(orgaName)) {
            messageToDisplay = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The maximum comes from constant Y. This runs the required, upper-alpha/space and length
     * checks, but with no hasNoWhitespace test, unlike checkAlphaUpper.
     */
    public static String checkAlphaNoSpace2(final String targetValue, final String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        final int length = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Y;
        int rst = Validator.checkLength(targetValue, 1, length);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            return sb.append(context.getString(R.string.err_req)).toString();
        }else if(!Validator.isUpperAlphaSpace(targetValue)){
            return sb.append(context.getString(R.string.err_en_alpha_large)).toString();
        }else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            return errMsg + context.getString(R.string.err_length, length);
        }
        return "";
    }

    /**
     * Follows the same sequence as checkEmailField, but with the maximum fixed by constant Q
     * instead of a parameter.
     */
    public static String checkEmailConcrete(String orgaPostalCode, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        String result;
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q;
        int rst = Validator.checkLength(orgaPostalCode, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            result = context.getString(R.string.err_concrete);
        } else if (!Validator.isFullWidth(orgaPostalCode)) {
            result = context.getString(R.string.err_em);
        } else if (!Validator.isShiftJis(orgaPostalCode)) {
            result = context.getString(R.string.err_special_char);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            result = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(result).toString();
    }

    /**
     * Accepts 1 or 2 digits. An overlong value and a non-digit value get the same 1-or-2 message,
     * and the length result is tested first.
     */
    public static String checkOneOrTwoDigits(String target, String errMsg, Context context) {
        StringBuilder sb;
        String messageToDisplay;
        int rst = Validator.checkLength(target, 1, 2);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            sb = new StringBuilder();
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_req);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            sb = new StringBuilder();
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length_en_num_1or2);
        } else if (Validator.isDigits(target)) {
            return "";
        } else {
            sb = new StringBuilder();
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length_en_num_1or2);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The minimum length is 0, so there is no required branch, and only a V result or a non-digit
     * value fails. Whether an empty value passes depends on isDigits.
     */
    public static String checkFiveDigits(String amuID, String errMsg, Context context) {
        StringBuilder sb;
        String messageToDisplay;
        final Integer maxlength = 5;
        int rst = Validator.checkLength(amuID, 0, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            sb = new StringBuilder();
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        } else if (Validator.isDigits(amuID)) {
            return "";
        } else {
            sb = new StringBuilder();
            sb.append(errMsg);
            messageToDisplay = context.getString(R.string.err_length_en_num, maxlength);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * The first parameter is the value being checked and the second is the prefix. The maximum
     * comes from constant R, and there is no Shift_JIS test here.
     */
    public static String checkEmailR(String errMsg, String errMsg2, Context context) {
        String messageToDisplay;
        StringBuilder sb = new StringBuilder(errMsg2);
        final int maxlength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
        int rst = Validator.checkLength(errMsg, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if (!Validator.isFullWidth(errMsg)) {
            messageToDisplay = context.getString(R.string.err_em);
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            messageToDisplay = context.getString(R.string.err_length, maxlength);
        } else {
            return "";
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Requires exactly 3 digits. Shorter all-digit values fall to the last branch and get the
     * length message with 3.
     */
    public static String checkThreeDigits(String medicalSubject, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        final Integer maxlength = 3;
        int rst = Validator.checkLength(medicalSubject, 1, maxlength);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            messageToDisplay = context.getString(R.string.err_req);
        } else if(!Validator.isDigits(medicalSubject)) {
            messageToDisplay = context.getString(R.string.err_length_en_num_arb, maxlength);
        } else if(medicalSubject.length() == maxlength) {
            return "";
        } else {
            messageToDisplay = context.getString(R.string.err_length_en_num_arb, maxlength);
        }
        return sb.append(messageToDisplay).toString();
    }

    /**
     * Runs checkLength with a minimum of 3 and the maximum from constant E, then the
     * isAlphanumeric test. Each failure returns err_msg alone, with no resource message added.
     */
    public static String checkOptionalDigits(final String target_value, final String err_msg, Context context) {
        final int length = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        int rst = Validator.checkLength(target_value, 3, length);
        if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z == rst) {
            return err_msg;
        } else if (!Validator.isAlphanumeric(target_value)) {
            return err_msg;
        } else if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.V == rst) {
            return err_msg;
        } else {
            return "";
        }
    }

    /**
     * An empty or null value gets the required message. Otherwise the value must be exactly 7
     * characters, all digits. For example, "123456" gets the correct-input message.
     */
    public static String checkSevenDigitsExact(String target, String errMsg, Context context) {
        StringBuilder sb = new StringBuilder(errMsg);
        String messageToDisplay;
        if (TextUtils.isEmpty(target)) {

            messageToDisplay = context.getString(R.string.err_req);
        } else {

            if(target.length() == 7 && Validator.isDigits(target)){
                return "";
            } else {

                messageToDisplay = context.getString(R.string.err_correct);
            }
        }
        return sb.append(messageToDisplay).toString();
    }
}

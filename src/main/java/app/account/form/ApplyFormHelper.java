/*
 * Static helpers for a multi-step application form screen. They bind catalog items to radio-style
 * and check-style TextViews and to spinners, and keep each choice in the form values of the
 * DocumentSession returned by BaseActivity.getSession(). The setup methods set a view's label, tag
 * and initial mark from the stored value. They then install a click or selection listener that
 * writes the new choice back to the session and shows, hides or enables related views looked up by
 * id on the activity. The card handlers also swap card images through the image-mapping helpers
 * and scroll the card area into view after the next layout pass. The remaining methods are
 * conversions: age from an era or Gregorian date, splitting Japanese dates and full names,
 * half-width to full-width text, dash normalisation, katakana to romaji, and number formatting.
 */
package app.account.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.account.util.KanaTable;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentCatalog.CatalogEntry;
import app.document.model.DocumentCatalog.CatalogItem;
import app.document.model.DocumentSession;
import app.model.ResultValue;

import com.seldevex.idverification.domain.value.common.CardType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.solsanex.common.era.JapaneseEraDate;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/**
 * The class has no fields and every method is static. The only shared state is the session from
 * BaseActivity.getSession() and the views found on the activity passed in, so the view-binding
 * methods must run after the layout holding those ids has been set.
 */
public class ApplyFormHelper {

    /**
     * EditTextの最大桁数取得
     *
     * @param viewId EditText id
     * @return 最大桁数
     */
    public static int getMaxInputLength(Activity activity, int viewId) {

        // Returns the max of the first InputFilter.LengthFilter on the EditText with this id, or
        // -1 when it has none. For example, an EditText with only an AllCaps filter gives -1. The
        // id must resolve to an EditText on the activity.
        EditText editText = activity.findViewById(viewId);
        InputFilter[] filters = editText.getFilters();

        int max = -1;
        for (InputFilter filter : filters) {

            if (filter instanceof InputFilter.LengthFilter) {
                // The break means only the first LengthFilter counts when several are installed.
                max = ((InputFilter.LengthFilter) filter).getMax();
                break;
            }
        }

        return max;
    }

    /**
     * 年齢取得
     *
     * @param yearType 年号記号(A:西暦、T:大正、S:昭和、H:平成)
     * @param year 西暦以外の場合年号の初年度を1とした年度、西暦の場合西暦年度
     * @param month 月(１～１２)
     * @param day 日(１～３１)
     * @return 年齢、失敗時-1
     */
    public static int getAgeFromDate(String yearType, int year, int month, int day) {

        // Turns the era year into a Gregorian year and counts the leap days between birth and
        // today. It subtracts them from the elapsed whole days and divides by 365. Example: era A,
        // 2000, 1, 15 with today 2024-06-01 gives 8904 days and 7 leap days (every fourth year
        // from 2000 to 2024), and 8897 / 365 truncates to 24. Besides the four era letters in the
        // Javadoc, R is accepted too.
        try {
            Calendar birthday = Calendar.getInstance();
            // Only milliseconds are cleared here. Hours, minutes and seconds are zeroed by the
            // six-argument set calls below, so a recognised birth date starts at local midnight.
            birthday.set(Calendar.MILLISECOND, 0);
            // With leniency off, out-of-range fields such as month 13 or day 30 of month 2 are not
            // rolled into the next month or year. They are rejected when the calendar next
            // computes its fields.
            birthday.setLenient(false);
            // today keeps the current time of day. The part of a day past midnight is dropped by
            // the integer division into whole days below.
            Calendar today = Calendar.getInstance();

            // The era codes map to a Gregorian year by offset, with era year 1 as the first year.
            // T + 1 gives 1912, S + 1 gives 1926, H + 1 gives 1989, R + 1 gives 2019. Any other code
            // leaves birthday at the current moment, so the result is 0.
            if ("A".equals(yearType)) {

                birthday.set(year, month - 1, day, 0, 0, 0);

            } else if ("T".equals(yearType)) {

                birthday.set(1911 + year, month - 1, day, 0, 0, 0);

            } else if ("S".equals(yearType)) {

                birthday.set(1925 + year, month - 1, day, 0, 0, 0);

            } else if ("H".equals(yearType)) {

                birthday.set(1988 + year, month - 1, day, 0, 0, 0);

            } else if ("R".equals(yearType)) {

                birthday.set(2018 + year, month - 1, day, 0, 0, 0);
            }

            // Reading YEAR forces the non-lenient calendar to validate the fields set above. An
            // impossible date throws IllegalArgumentException here, which the catch turns into -1.
            int birthyear = birthday.get(Calendar.YEAR);
            int andyear = birthyear;
            int todyear = today.get(Calendar.YEAR);
            int ancday = 0;

            // Walks each year from the birth year through the current year inclusive and tests it
            // with the Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 2000
            // counts as a leap year and 1900 does not.
            while (andyear <= todyear) {

                if ((0 == andyear % 4 && 0 != (andyear % 100)) || (0 == andyear % 400)) {

                    // A birth year that is a leap year contributes its leap day only when the
                    // birth month is January or February. The current year's leap day counts only
                    // once March has begun.
                    if ((birthyear == andyear && 2 < month) || (todyear == andyear && Calendar.MARCH > today.get(Calendar.MONTH))) {

                        // 3月以降生まれの場合、生まれ年の閏日は数えない
                    } else {

                        // The birth-year test uses the one-based month parameter, where 2 < month
                        // means March onward. The current-year test uses the zero-based
                        // Calendar.MONTH, where a value below Calendar.MARCH means January or
                        // February. That is why both tests compare against 2 from opposite sides.
                        ancday ++;
                    }
                }
                andyear ++;
            }

            // 86400000 is the number of milliseconds in a day. Removing the counted leap days
            // makes every year 365 days long, so a plain division yields completed years.
            long diff = (today.getTimeInMillis() - birthday.getTimeInMillis()) / 86400000 - ancday;

            // Example: born 2000-03-01 with today 2001-02-28 gives 364 days. No leap day is
            // counted, because 2000 is skipped for a March birth and 2001 is not a leap year. 364
            // / 365 is 0, so the birthday has not yet been reached.
            return (int)(diff / 365);

        } catch (IllegalArgumentException e) {

            // -1 is the failure value shared by all three age methods, so callers must check for
            // it before using the age.
            return -1;
        }
    }

    /**
     * 年齢取得
     *
     * @param yearType 年号記号(A:西暦、T:大正、S:昭和、H:平成)
     * @param year 西暦以外の場合年号の初年度を1とした年度、西暦の場合西暦年度
     * @param month 月(１～１２)
     * @param day 日(１～３１)
     * @return 年齢、失敗時-1
     */
    public static int getAgeFromDateStrings(String yearType, String year, String month, String day) {

        try {
            // Parses the three strings as decimal ints and delegates. A null part, a non-numeric
            // part, or one with surrounding spaces such as " 5" raises NumberFormatException and
            // gives -1, the same value used for an impossible date.
            return getAgeFromDate(yearType, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

        } catch (NumberFormatException e) {

            return -1;
        }
    }

    /**
     * 年齢取得
     *
     * @param dateInfo 年月日情報
     * @return 年齢、失敗時-1
     */
    public static int getAgeFromDateInfo(JapaneseEraDate dateInfo) {

        // A null date short-circuits to the same -1 that getAgeFromDate returns for an invalid
        // date.
        if (null == dateInfo) {

            return -1;
        }

        // The array is read as year, month, day, and getEraCode is passed straight through as the
        // era letter. getAgeFromDate therefore treats ymd[0] as an era year unless that code is A.
        // A null array or one with any other length gives -1.
        int[] ymd = dateInfo.toDateArray();

        if(null != ymd && 3 == ymd.length) {

            int year = ymd[0];
            int month = ymd[1];
            int day = ymd[2];

            return getAgeFromDate(dateInfo.getEraCode(), year, month, day);

        } else {

            return -1;
        }
    }

    /**
     * Returns Build.MODEL unchanged, the model string the device reports.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns a per-install identifier. The value stored under keyUuid is reused. Only when it is
     * null or empty is a random version 4 UUID (36 characters with hyphens) generated and written
     * back under the same key, so a later call that reads it back returns the same string.
     */
    public static String getOrCreateUuid(Context context) {

        String uuid = SharedPrefs.getStringOrEmpty(context,"keyUuid");

        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPrefs.putStringPref(context, "keyUuid", uuid);
        }

        return uuid;
    }

    /**
     * Parses value as an int and formats it with a DecimalFormat pattern in the default locale.
     * For example, "1234567" with "#,###" gives "1,234,567" where the grouping separator is a
     * comma. A null argument, a non-integer such as "12.5", or a number outside the int range
     * gives "". A malformed pattern makes the DecimalFormat constructor throw
     * IllegalArgumentException.
     */
    public static String formatNumber(String value, String pattern) {

        if (null == value || null == pattern) {

            return "";
        }

        int number;

        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {

            return "";
        }

        DecimalFormat format = new DecimalFormat(pattern);

        return format.format(number);
    }

    /**
     * Returns the entries of amount list 1, 2 or 3 whose titles, read as ints, are strictly
     * greater than amount, in catalog order. Example: titles 10, 30 and 50 with amount 30 give
     * only the 50 entry, because equality is excluded. Any other formItemId returns null, an
     * absent list returns an empty list, and formItemId must not be null.
     */
    public static List<CatalogEntry> getOptionsAboveValue(String formItemId, int amount) {

        DocumentSession session = BaseActivity.getSession();
        List<CatalogEntry> list = new ArrayList<>();
        List<CatalogEntry> options = null;

        if (formItemId.equals("1")) {
            options = session.getCatalog().getAmountOptions1();

        } else if (formItemId.equals("2")) {
            options = session.getCatalog().getAmountOptions2();

        } else if (formItemId.equals("3")) {
            options = session.getCatalog().getAmountOptions3();

        } else {
            return null;
        }

        if (null != options) {

            int value = amount;

            for (CatalogEntry option : options) {

                int cashingValue;

                try {
                    cashingValue = Integer.parseInt(option.getTitle());
                } catch (Exception e) {
                    // A title that is not an integer ends the scan and returns what was collected
                    // so far. For example, titles 40, "other" and 60 with amount 0 return only the
                    // 40 entry.
                    return list;
                }

                if (value < cashingValue) {

                    list.add(option);
                }
            }
        }

        return list;
    }

    /**
     * Builds one check-style TextView per catalog item inside the layout and returns them in list
     * order. The stored form value is a slash-joined set of codes such as "01/03/". Items whose
     * codes appear in it start checked and are seeded into rtnMap. Every row's listener shares
     * that one map as the live selection for the group, and each click rewrites the whole form
     * value from it.
     */
    public static List<TextView> setupCardTypeGroup(BaseActivity activity, int layoutId, List<CatalogItem> list, String formItemId, boolean isNew, int inputViewId, String formItemIdForNewInput) {

        Map<String, CatalogItem> rtnMap = new HashMap<>();
        List<TextView> rowViews = new ArrayList<>();

        BaseActivity.getSession();
        String types = BaseActivity.getSession().getFormValue(formItemId);
        // String.split drops the trailing empty piece after the last slash. An empty stored value
        // splits into one empty string, so nothing starts checked unless an item has an empty
        // code.
        List<String> typeArray = Arrays.asList(types.split("/"));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D;

        LinearLayout layout = activity.findViewById(layoutId);
        // Clearing first means a repeated call rebuilds the rows instead of appending a second
        // set.
        layout.removeAllViews();

        for (final CatalogItem item : list) {

            final TextView tv = new TextView(activity);
            tv.setText(item.getLabel());
            tv.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            tv.setTag(item);
            tv.setLayoutParams(lp);
            tv.setBackgroundResource(R.drawable.bg_land_white_line);
            tv.setCompoundDrawablePadding(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C);

            // The initial mark and the map entry come from the same test, so what is drawn matches
            // what the first click will toggle. Items that share a code also share one map entry.
            if(typeArray.contains(item.getCode())){
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                rtnMap.put(item.getCode(),item);
            }else{
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            }

            // The anonymous listener gets the form key and the shared map through setArguments.
            // setArguments returns the listener itself, so the result can be passed straight to
            // setOnClickListener.
            tv.setOnClickListener(new View.OnClickListener() {
                String key;
                Map<String, CatalogItem> select;

                public View.OnClickListener setArguments(int viewId, String k, Map<String, CatalogItem> s) {
                    key = k;
                    select = s;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    TextView tv = (TextView)v;

                    CatalogItem currentItem =  (CatalogItem)v.getTag();

                    // Toggling works by code: a code already in the map is removed and drawn
                    // unchecked, and any other code is added and drawn checked.
                    if(select.containsKey(currentItem.getCode())) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                        select.remove(currentItem.getCode());
                    }else{
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                        select.put(currentItem.getCode(), currentItem);
                    }

                    // The value is rebuilt from HashMap iteration, so codes come out in hash order
                    // rather than click order and always end with "/". For example, checking 03
                    // then 01 may store "01/03/". Unchecking every row stores an empty string; the
                    // key is not removed.
                    StringBuffer buf = new StringBuffer();
                    for (Map.Entry<String, CatalogItem> entry : select.entrySet()) {
                        buf.append(entry.getKey()).append("/");
                    }
                    BaseActivity.getSession().putFormValue(key,buf.toString());

                }
            }.setArguments(layoutId, formItemId, rtnMap)
            );

            rowViews.add(tv);
            layout.addView(tv);
        }

        // For a new entry, the EditText named by inputViewId is filled from the separate form item
        // formItemIdForNewInput, not from this group's own value.
        if(isNew) {
            ((EditText)activity.findViewById(inputViewId)).setText(BaseActivity.getSession().getFormValue(formItemIdForNewInput));
        }

        return rowViews;
    }

    /**
     * Shows the logo for a card code. 24001 and 24002 each set an image, and 24003 applies the
     * visibility held in A. Any other code, including null, leaves the view INVISIBLE, which still
     * takes up layout space. A null view makes the call do nothing.
     */
    public static void setCardLogo(String cardId, View view) {

        if (null == view) {

            return;
        }

        ImageView cardLogo = (ImageView)view;
        // The view is made visible first, so a branch that sets an image also undoes a hide from
        // an earlier call.
        cardLogo.setVisibility(View.VISIBLE);

        if ("24001".equals(cardId)) {

            cardLogo.setImageResource(R.drawable.card_24001);

        } else if ("24002".equals(cardId)) {

            cardLogo.setImageResource(R.drawable.card_24002);

        } else {

            cardLogo.setVisibility("24003".equals(cardId)
                    ? MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A : View.INVISIBLE);
        }
    }

    /**
     * Sets the front and optional back card images for a card code. Codes 12009, 12010 and 12013
     * to 12016 reuse one front image per pair and add a back image; for example, 12010 shows
     * card_12009 in front and card_12012 behind. Only those six codes leave the back view visible.
     * An unknown code hides the front with INVISIBLE, and a null view on either side skips
     * everything.
     */
    public static void setCreditCardImages(String cardId, View cardImage, View subCardImage) {

        if (null == cardImage || null == subCardImage) {

            return;
        }

        ImageView frontImage = null;
        ImageView backImage = null;

        // This is the default for the back view; only the six paired codes override it with
        // VISIBLE.
        int subVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;

        frontImage = (ImageView)cardImage;
        frontImage.setVisibility(View.VISIBLE);

        backImage = (ImageView)subCardImage;
        // This VISIBLE is temporary: the final setVisibility below always replaces it with
        // subVisibility.
        backImage.setVisibility(View.VISIBLE);

        if ("12001".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12001);

        } else if ("12002".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12002);

        } else if ("12003".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12003);

        } else if ("12004".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12004);

        } else if ("12006".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12006);

        } else if ("12007".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12007);

        } else if ("12008".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12008);

        } else if ("12009".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12009);
            backImage.setImageResource(R.drawable.card_12011);
            subVisibility = View.VISIBLE;

        } else if ("12010".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12009);
            backImage.setImageResource(R.drawable.card_12012);
            subVisibility = View.VISIBLE;

        } else if ("12011".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12011);

        } else if ("12012".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12012);

        } else if ("12013".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12013);
            backImage.setImageResource(R.drawable.card_12011);
            subVisibility = View.VISIBLE;

        } else if ("12014".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12013);
            backImage.setImageResource(R.drawable.card_12012);
            subVisibility = View.VISIBLE;

        } else if ("12015".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12015);
            backImage.setImageResource(R.drawable.card_12011);
            subVisibility = View.VISIBLE;

        } else if ("12016".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12015);
            backImage.setImageResource(R.drawable.card_12012);
            subVisibility = View.VISIBLE;

        } else if ("12017".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12017);

        } else if ("12018".equals(cardId)) {

            frontImage.setImageResource(R.drawable.card_12018);

        } else {

            // Only the front is hidden here. The back still receives subVisibility, which stays at
            // A's value for unknown codes.
            frontImage.setVisibility(View.INVISIBLE);
        }

        backImage.setVisibility(subVisibility);
    }

    /**
     * Adds form field groups to the session according to which products the current answers
     * select. The jcbFlag preference chooses between two catalog maps, and both must hold keys
     * 12011 and 12012. Credit means card_sel_type equals the value of either entry. Debit means
     * jcbdebit_type is non-empty and not "3", and card loan means cardloan_type is non-empty and
     * not "4". The method only adds groups and never removes one.
     */
    public static void updateCardSelectionState(BaseActivity activity) {

        DocumentSession session = BaseActivity.getSession();
        String autoEntryType = session.getFormValue("conf_applyType");
        String job = session.getFormValue("job");

        // JCBフラグ取得
        String jcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0");
        // Anything other than "1" becomes "0", so the checks below compare only those two values.
        jcbFlag = jcbFlag.equals("1") ? "1" : "0";

        // カード種別取得
        DocumentCatalog catalog = session.getCatalog();

        Map<String, CatalogItem> map;

        if (jcbFlag.equals("1")) {
            // JCBフラグON時のマスター
            map = catalog.getGroupj();

        } else {
            // JCBフラグOFF時のマスター
            map = catalog.getGrouph();
        }
        CatalogItem mbcCard = map.get("12011");
        CatalogItem mbcCardPoint = map.get("12012");

        // 選択カード種別取得
        String selectedCard = session.getFormValue("card_sel_type");
        boolean isCredit = false;
        // The match uses the entries' values, not their codes, because the card radio handlers
        // store the item value under card_sel_type.
        if (mbcCard.getValue().equals(selectedCard) || mbcCardPoint.getValue().equals(selectedCard)) {
            isCredit = true;
        }

        // デビットカード選択状態取得
        String somethingDebitType = session.getFormValue("jcbdebit_type");
        boolean isDebit = false;
        // An empty string means nothing is chosen. "3" is the value for which setupDebitTypeOption
        // and setupJcbDebitOption disable the debit terms, and it is excluded here the same way.
        if (!"".equals(somethingDebitType) && !somethingDebitType.equals("3")) {
            isDebit = true;
        }

        // カードローン 選択状態
        String somethingCardLoanType = session.getFormValue("cardloan_type");
        boolean isCardLoan = false;
        // "4" is excluded for the card loan choice, in the same way "3" is excluded for debit.
        if (!"".equals(somethingCardLoanType) && !somethingCardLoanType.equals("4")) {
            isCardLoan = true;
        }

        boolean isEntryGeneral = "entry_general".equals(autoEntryType);

        if (isCredit && isDebit && isCardLoan) { // クレジットカード、JCBデビットカード、カードローン

            FormFieldGroups.addFieldsForSelection(session, "creditOnly");

        } else if (isCredit && !isDebit && isCardLoan) { // クレジットカード、カードローン

            FormFieldGroups.addFieldsForSelection(session, "creditOnly");
            // creditAndDebit is added only for the entry_general apply type with jcbFlag off, here
            // and in the credit-only branch below.
            if (isEntryGeneral && !jcbFlag.equals("1")) {

                FormFieldGroups.addFieldsForSelection(session, "creditAndDebit");
            }

        } else if (isCredit && isDebit && !isCardLoan) { // クレジットカード、JCBデビットカード

            FormFieldGroups.addFieldsForSelection(session, "creditOnly");

            // When debit is chosen and loan is not, creditAndCardloan is added with no apply-type
            // condition.
            FormFieldGroups.addFieldsForSelection(session, "creditAndCardloan");

        } else if (isCredit && !isDebit && !isCardLoan) { // クレジットカード

            FormFieldGroups.addFieldsForSelection(session, "creditOnly");
            if (isEntryGeneral && !jcbFlag.equals("1")) {

                FormFieldGroups.addFieldsForSelection(session, "creditAndDebit");
            }

            // The credit-only case can add all three groups, in this order: creditOnly, then
            // creditAndDebit under the entry_general and flag-off condition, then
            // creditAndCardloan.
            FormFieldGroups.addFieldsForSelection(session, "creditAndCardloan");
        } else if (!isCredit && ("entry_work".equals(autoEntryType)) && ("12".equals(job))) {

            // Without a credit card, id1-14 is added only for apply type entry_work with job "12".
            // Every other non-credit combination adds nothing.
            FormFieldGroups.addFieldsForSelection(session, "id1-14");
        }
    }

    /**
     * Radioボタン設定
     *
     * @param activity 親画面
     * @param targetViewId 対象ビューID
     * @param ids 制御対象ビューのIDリスト
     * @param formitemId フォーム項目ID
     * @param itemMap マップ
     */
    public static void setupCardRadioOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> itemMap, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = itemMap.get(formitemId);

        // 選択値
        String selectValue;

        // Binds one radio option. The TextView at targetViewId gets the label and tag of itemMap's
        // entry for formitemId, and it starts on or off by comparing that item's value with the
        // stored formItemIdForNewInput value. The ids list defines the group: a click turns the
        // clicked id on and stores its item value, and turns every other listed id off. itemMap
        // must contain formitemId.
        selectValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(item);

        // 変数宣言し初期化
        final View lytCarrierTitle = activity.findViewById(R.id.lytCarrierTitle);
        // The carrier and phone views are looked up once here and captured by the listener, so
        // they must already exist in the activity's layout when this method runs.
        final View lytSpnCarrier = activity.findViewById(R.id.lytSpnCarrier);
        final View phoneNumberTitle = activity.findViewById(R.id.phoneNumberTitle);
        final View inputPhoneNumber = activity.findViewById(R.id.inputPhoneNumber);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getValue().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        // The stored value comes from the clicked view's tag, the item set at bind
                        // time, so the stored value always matches the label shown.
                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }

                // 携帯電話決済サービス申込
                if (R.id.carrierPay == v.getId()) {

                    // 携帯会社、携帯電話番号表示
                    lytCarrierTitle.setVisibility(View.VISIBLE);
                    lytSpnCarrier.setVisibility(View.VISIBLE);
                    phoneNumberTitle.setVisibility(View.VISIBLE);
                    inputPhoneNumber.setVisibility(View.VISIBLE);

                } else if (R.id.carrier == v.getId()) {

                    // 携帯会社、携帯電話番号非表示
                    int hidden = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
                    // The carrier option sets the same four views to the visibility held in A.
                    // Clicks on options other than carrierPay and carrier leave these views as
                    // they are.
                    lytCarrierTitle.setVisibility(hidden);
                    lytSpnCarrier.setVisibility(hidden);
                    phoneNumberTitle.setVisibility(hidden);
                    inputPhoneNumber.setVisibility(hidden);
                }
            }
        });
    }

    /**
     * 運転免許証欄の表示を切り替えるRadioボタン設定
     *
     * @param activity 親画面
     * @param targetViewId 対象ビューID
     * @param ids 制御対象ビューのIDリスト
     * @param formitemId フォーム項目ID
     * @param itemMap マップ
     * @param formItemIdForNewInput 選択値を保存するフォーム項目ID
     */
    public static void setupCardTypeOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> itemMap, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = itemMap.get(formitemId);

        // 選択値
        String selectValue;

        // Follows the same binding pattern as setupCardRadioOption, but this group compares and
        // stores the item's code rather than its value. Its click handler also decides whether the
        // driver's licence section is shown.
        selectValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(item);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getCode().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        // The code is stored first; the licence test below reads the code from
                        // currentItem and does not re-read the session.
                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getCode());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                        // 本人確認書類の種別と選択カードを取得
                        CardType cardType = BaseActivity.getSession().getCardType();
                        String cardId = BaseActivity.getSession().getFormValue("card_sel_type");
                        // forLicenses is a fixed list of two-digit strings. List.contains matches
                        // the whole card_sel_type value exactly against it.
                        List<String> forLicenses = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18".split(","));

                        boolean isLicense = false;
                        // Only codes 16101, 16102 and 16103 count as licence choices.
                        if (currentItem.getCode().equals("16101") || currentItem.getCode().equals("16102") || currentItem.getCode().equals("16103")) {
                            isLicense = true;
                        }

                        // 運転免許証の場合、運転免許証欄を表示
                        if (cardType == CardType.DRIVER_LICENSE && forLicenses.contains(cardId) && isLicense == true) {

                            // All three conditions must hold: the session's CardType is
                            // DRIVER_LICENSE, the selected card is in forLicenses, and the clicked
                            // option is a licence code. Otherwise the else branch sets
                            // lytDriverLicense to A's visibility.
                            activity.findViewById(R.id.lytDriverLicense).setVisibility(View.VISIBLE);

                            ResultValue resultValue = BaseActivity.getSession().getCheck("driver_license");

                            // The camera view is shown only when a driver_license check exists and
                            // its flag is true. A missing check keeps it INVISIBLE.
                            if (null != resultValue && true == resultValue.isFlag()) {
                                activity.findViewById(R.id.driver_lic_camera).setVisibility(View.VISIBLE);

                            } else {
                                activity.findViewById(R.id.driver_lic_camera).setVisibility(View.INVISIBLE);
                            }

                            LinearLayout demandLayout = activity.findViewById(R.id.lytDemand);
                            // The line-bordered background goes on lytDemand when that view is
                            // visible, otherwise on lytCardCash, so exactly one of them is
                            // restyled. The else branch below applies the half-white background by
                            // the same rule.
                            if(demandLayout.getVisibility() == View.VISIBLE) {
                                demandLayout.setBackground(activity.getDrawable(R.drawable.bg_land_white_line));
                            }else{
                                activity.findViewById(R.id.lytCardCash).setBackground(activity.getDrawable(R.drawable.bg_land_white_line));
                            }

                        } else {

                            activity.findViewById(R.id.lytDriverLicense).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);

                            LinearLayout demandLayout = activity.findViewById(R.id.lytDemand);
                            if(demandLayout.getVisibility() == View.VISIBLE) {
                                demandLayout.setBackground(activity.getDrawable(R.drawable.bg_low_half_white));
                            }else{
                                activity.findViewById(R.id.lytCardCash).setBackground(activity.getDrawable(R.drawable.bg_low_half_white));
                            }

                        }

                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     *
     * @param activity 親画面
     * @param targetViewId 対象ビューID
     * @param ids 制御対象ビューのIDリスト
     * @param formitemId フォーム項目ID
     * @param itemMap マップ
     */
    public static void setupDebitCardOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> itemMap, Map<String, CatalogItem> selectedItemMap) {

        // アイテム
        CatalogItem itemOne = itemMap.get(formitemId);
        // The visible label comes from selectedItemMap, keyed by the code of itemMap's entry. The
        // tag, the stored value and the radio state all use itemMap's entry, so both lookups must
        // succeed. The selection is always stored under card_sel_type.
        CatalogItem item = selectedItemMap.get(itemOne.getCode());

        // フォーム項目値
        String formItemValue;
        String formItemIdForNewInput = "card_sel_type";

        formItemValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(itemOne);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        // The initial mark compares itemOne's value with card_sel_type, which is what the click
        // handler stores.
        if(itemOne.getValue().equals(formItemValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        // Re-clicking the card that is already selected only scrolls to the card
                        // area and returns. The images, the confirmation check and the name label
                        // are left as they are, and ids after this one in the list are not
                        // re-marked.
                        if (BaseActivity.getSession().getFormValue(formItemIdForNewInput).equals(currentItem.getValue())) {

                            scrollToCardView(activity);

                            return;
                        }

                        // The new value is stored before the images and label change. The scroll
                        // comes last, so it measures the layout after these updates.
                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                        // The images are chosen by the item's code, while the session keeps its
                        // value; both come from the same tagged item.
                        setCreditCardImages(currentItem.getCode(), activity.findViewById(R.id.imgCreditCard), activity.findViewById(R.id.imgCard));

                        // カード画像選択チェックをOFF
                        TextView checkButton = activity.findViewById(R.id.txtSelectCreditCard);

                        // Choosing a different card resets the confirmation checkbox: its image
                        // turns off, its tag becomes "NO", and conf_select_credit_card is removed.
                        // An earlier confirmation therefore does not carry over to the new card.
                        // The step is skipped when the layout has no such view.
                        if (null != checkButton) {
                            checkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                            checkButton.setTag("NO");

                            BaseActivity.getSession().removeFormValue("conf_select_credit_card");
                        }

                        // tv is reused for the card name label, which is skipped when the layout
                        // has no txtCreditCardName.
                        tv = activity.findViewById(R.id.txtCreditCardName);

                        if (null != tv) {
                            tv.setText(currentItem.getLabel());
                        }

                        scrollToCardView(activity);

                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Spinner設定
     *
     * @param itemList カタログ項目リスト
     * @param formItemId フォーム項目ID
     * @param spinnerId スピナーId
     * @param selectedKey 選択値
     * @param hint ヒント
     * @param isEmpty 未選択含むフラグ[true:未選択含む]
     */
    public static void setupOptionSpinner(BaseActivity activity, List<CatalogItem> itemList, String formItemId, int spinnerId, String selectedKey, String hint, boolean isEmpty) {

        // Fills a Spinner with catalog labels and keeps formItemId in the session in step with the
        // selection, storing the item's code. When isEmpty is true, the cmn_select placeholder
        // takes position 0 and the items shift down by one; choosing the placeholder removes the
        // form value. Example: placeholder plus items a, b and c, with selectedKey equal to b's
        // code, selects position 2. No match selects position 0.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.lyt_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);

        // アダプタ設定
        int selIndex = 0;
        // index tracks adapter positions, so it starts at 1 when the placeholder was added.
        int index = 0;

        if (isEmpty) {

            spinnerAdapter.add(activity.getString(R.string.cmn_select));
            index++;
        }

        for (CatalogItem item : itemList) {

            spinnerAdapter.add(item.getLabel());

            // selectedKey must not be null. A later item with the same code overwrites an earlier
            // match, so the last match becomes the initial selection.
            if (selectedKey.equals(item.getCode())) {

                selIndex = index;
            }

            index++;
        }

        Spinner spinnerView = (Spinner)activity.findViewById(spinnerId);
        spinnerView.setAdapter(spinnerAdapter);
        spinnerView.setSelection(selIndex);
        spinnerView.setPrompt(hint);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Spinner spinner = (Spinner) parent;

                // The selection is mapped back by label text. The first item with that label wins
                // when labels repeat, and an item whose label equals the placeholder text is
                // treated as the placeholder.
                String item = (String) spinner.getSelectedItem();

                if (activity.getString(R.string.cmn_select).equals(item)) {

                    BaseActivity.getSession().removeFormValue(formItemId);

                } else {

                    for (CatalogItem catalogItem : itemList) {

                        if (catalogItem.getLabel().equals(item)) {

                            BaseActivity.getSession().putFormValue(formItemId, catalogItem.getCode());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 入力値が全角アルファベットか否か確認
     *
     * @param value 文字列
     * @return 確認結果[true:全角アルファベット以外を含まない]
     */
    public static boolean isFullWidthAlpha(String value) {

        // matches requires the whole string to fit the pattern, so a single half-width letter, a
        // space or a full-width digit makes the result false.
        if (null != value && !"".equals(value)) {

            // U+FF21 to U+FF3A covers full-width upper case and U+FF41 to U+FF5A lower case. Null
            // or empty input gives false.
            return value.matches("^[\\uFF21-\\uFF3A\\uFF41-\\uFF5A]+$");

        } else {

            return false;
        }
    }

    /**
     * 日本の生年月日を事前に取得した元号マスターを利用し元号情報と年月日情報に分割する
     *
     * @param value 日本の生年月日
     * @return 年号コード、年、月、日を含む配列
     */
    public static String[] splitJapaneseDate(String value, List<CatalogItem> eraItems) {

        // Returns an empty array for null or empty input. Otherwise it returns four strings: era
        // code, year, month and day. Example: with an era item whose label is X and code is 1,
        // "X5年 3月12日" gives "1", "5", "3" and "12", with trim removing the space.
        if (null == value || "".equals(value)) {

            return new String[0];
        }

        String yearCode = "";
        String dateValue = value;

        // The first era item whose label is a prefix of value wins, so list order matters when one
        // label is a prefix of another. With no match, the era code stays empty and the whole
        // value is parsed as it is.
        for (CatalogItem item : eraItems) {

            if (value.startsWith(item.getLabel())) {

                yearCode = item.getCode();
                // replace removes every occurrence of the label, not only the leading one.
                dateValue = value.replace(item.getLabel(), "");
                break;
            }
        }

        String[] result = new String[4];
        // The value must contain 年, then 月 with some text after it. Otherwise yearArr[1] or
        // monthArr[1] does not exist and an ArrayIndexOutOfBoundsException is thrown. split drops
        // trailing empty pieces, so a value ending right after 月 has no day piece.
        String[] yearArr = dateValue.split("年");
        String[] monthArr = yearArr[1].split("月");
        String[] dayArr = monthArr[1].split("日"); // 「日」の後ろの文字は無視する

        result[0] = yearCode; // 年号
        result[1] = yearArr[0].trim();
        result[2] = monthArr[0].trim();
        result[3] = dayArr[0].trim();

        return result;
    }

    /**
     * Builds a label such as "Android 13" from the platform release string.
     */
    public static String getOsVersion() {

        return String.format("%s %s", "Android", Build.VERSION.RELEASE);
    }

    /**
     * 半角カナを全角カナに変換
     *
     * @param value 対象文字列
     * @return 変換後の文字列
     */
    public static String toFullWidthKana(String value) {

        // Converts a string to full width. Dash-like characters first become ー through
        // normalizeDashes. ASCII letters, digits and symbols then move to their full-width forms,
        // a half-width space becomes the ideographic space U+3000, and half-width katakana is
        // replaced through KanaTable.hankakukanaTable. Anything else passes through unchanged.
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(value)) {

            return "";
        }

        // Normalising first means an ASCII '-' never reaches the symbol branch, so it ends up as
        // U+30FC rather than the full-width hyphen U+FF0D.
        String copy = normalizeDashes(value);
        String[][] map = KanaTable.hankakukanaTable;

        StringBuilder buff = new StringBuilder();
        int codePoint;

        for (int i = 0; i < copy.length(); i++) {

            char ch = copy.charAt(i);

            if (('0' <= ch && '9' >= ch) || ('A' <= ch && 'Z' >= ch) || ('a' <= ch && 'z' >= ch)) {

                // 65248 is 0xFEE0, the fixed distance between printable ASCII and its full-width
                // block. For example, 'A' (0x41) becomes U+FF21 and '5' (0x35) becomes U+FF15.
                codePoint = ch + 65248;

            } else if ('ｦ' <= ch && 'ﾟ' >= ch) { // カナ

                // The range ｦ to ﾟ is U+FF66 to U+FF9F. Table rows are tried in order, and the
                // first row whose source text starts at position i is used. i then skips the rest
                // of that source, so a two-character row is consumed as one unit if it appears in
                // the table before any single-character row that also matches.
                for (int idx = 0; idx < map.length; idx++) {

                    if (copy.substring(i).startsWith(map[idx][0])) {

                        buff.append(map[idx][1]);
                        i += (map[idx][0].length() - 1);
                        break;
                    }
                }

                // continue skips the shared append below, so a half-width kana that no row matches
                // is dropped from the output.
                continue;

            } else if ('!' <= ch && '~' >= ch) { // 記号

                // Letters and digits were handled above, so this branch covers the remaining
                // printable ASCII symbols with the same offset; for example, '!' (0x21) becomes
                // U+FF01.
                codePoint = ch + 65248;

            } else if (' ' == ch) { // 半角スペース

                codePoint = 0x3000; // 全角スペース

            } else { // 全角だったものは、そのままで

                // Full-width characters, the ー produced by normalizeDashes, and any other
                // character are copied as they are.
                codePoint = ch;
            }

            buff.append((char) codePoint);
        }

        return buff.toString();
    }

    /**
     * Cardエリアへ配置
     */
    private static void scrollToCardView(Activity activity) {

        // Scrolls scvMain so that txtSelectCardTitle sits just below the visible window top plus
        // the app header. It waits for the next layout of imgCard, so the position is read after
        // any image change. The target is the title's window y minus offset plus the current
        // scroll. Example: title at y 900, offset 72 + 168 = 240 and scrollY 300 scroll to 960.
        final Activity ac = activity;
        final TextView titleLable = activity.findViewById(R.id.txtSelectCardTitle);

        // ウィンドウの表示領域を取得
        final Rect scrollBounds = new Rect();
        // Rectにwindow上の座標が格納される
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(scrollBounds);

        int headHeight = BaseActivity.getHeadHeight();
        // scrollBounds.top is where the visible window area starts. Adding the header height from
        // BaseActivity gives the window y at which the title should end up.
        final int offset = scrollBounds.top + headHeight;

        final ImageView cardView = activity.findViewById(R.id.imgCard);
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removing the listener before doing any work makes it one-shot; otherwise every
                // later layout pass would scroll again.
                cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] scl = new int[2];
                titleLable.getLocationInWindow(scl);

                ScrollView scroller = (ScrollView) ac.findViewById(R.id.scvMain);
                // getLocationInWindow gives the title's current y in the window. Adding getScrollY
                // turns the needed shift into the absolute scroll position that smoothScrollTo
                // expects.
                scroller.smoothScrollTo(0, scl[1] - offset + scroller.getScrollY());
            }
        });

        // requestLayout forces the layout pass that fires the listener even when nothing else
        // changed, as when a card is re-clicked and no image is swapped.
        cardView.requestLayout();
    }

    /**
     * Maps a debit card code to its logo. 24001, 24002, 24005 and 24006 each set an image, 24004
     * applies the visibility held in A, and other codes, null included, make the view INVISIBLE. A
     * null view does nothing. The view is made visible first, so an earlier hide is undone.
     */
    public static void setJcbDebitLogo(String cardId, View view) {
        if (null == view) {
            return;
        }

        ImageView cardLogo = (ImageView) view;
        cardLogo.setVisibility(View.VISIBLE);

        if ("24001".equals(cardId) == true) {
            cardLogo.setImageResource(R.drawable.jcbdebit_blue);

        } else if ("24002".equals(cardId) == true) {
            cardLogo.setImageResource(R.drawable.jcbdebit_white);

        } else if ("24004".equals(cardId) == true) {
            cardLogo.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);

        } else if ("24005".equals(cardId) == true) {
             cardLogo.setImageResource(R.drawable.jcbdebit_blue_cc);

        } else if ("24006".equals(cardId) == true) {
             cardLogo.setImageResource(R.drawable.jcbdebit_white_cc);

        } else {
            cardLogo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same code-to-front mapping as setCreditCardImages, including the shared fronts:
     * 12010 shows card_12009, 12014 shows card_12013 and 12016 shows card_12015. No code sets a
     * back image here, so the back view always ends at the visibility held in A. Unknown codes
     * hide the front with INVISIBLE, and a null view skips everything.
     */
    public static void setCardImagesWithPair(String cardId, View cardImage, View subCardImage) {
        if (null == cardImage || null == subCardImage) {
            return;
        }

        ImageView frontImage = null;
        ImageView backImage = null;

        int subVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;

        frontImage = (ImageView) cardImage;
        frontImage.setVisibility(View.VISIBLE);

        backImage = (ImageView) subCardImage;
        // This VISIBLE is overwritten at the end of the method, since no branch changes
        // subVisibility.
        backImage.setVisibility(View.VISIBLE);

        if ("12001".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12001);

        } else if ("12002".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12002);

        } else if ("12003".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12003);

        } else if ("12004".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12004);

        } else if ("12006".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12006);

        } else if ("12007".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12007);

        } else if ("12008".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12008);

        } else if ("12009".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12009);

        } else if ("12010".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12009);

        } else if ("12011".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12011);

        } else if ("12012".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12012);

        } else if ("12013".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12013);

        } else if ("12014".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12013);

        } else if ("12015".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12015);

        } else if ("12016".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12015);

        } else if ("12017".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12017);

        } else if ("12018".equals(cardId) == true) {
            frontImage.setImageResource(R.drawable.card_12018);

        } else {
            frontImage.setVisibility(View.INVISIBLE);
        }

        backImage.setVisibility(subVisibility);
    }

    /**
     *
     * @param activity 親画面
     * @param targetViewId 対象ビューID
     * @param ids 制御対象ビューのIDリスト
     * @param formitemId フォーム項目ID
     * @param itemMap マップ
     */
    public static void setupCardOptionWithPair(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> itemMap, Map<String, CatalogItem> selectedItemMap) {

        // アイテム
        CatalogItem itemOne = itemMap.get(formitemId);
        // Works like setupDebitCardOption, including the label from selectedItemMap, the re-click
        // shortcut, the checkbox reset and the final scroll. The only difference is that a new
        // selection updates the images through setCardImagesWithPair, so no back image is ever
        // shown.
        CatalogItem item = selectedItemMap.get(itemOne.getCode());

        // フォーム項目値
        String formItemValue;
        String formItemIdForNewInput = "card_sel_type";

        formItemValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(itemOne);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(itemOne.getValue().equals(formItemValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        if (BaseActivity.getSession().getFormValue(formItemIdForNewInput).equals(currentItem.getValue())) {

                            scrollToCardView(activity);

                            return;
                        }

                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                        // This call to setCardImagesWithPair is the one step that differs from
                        // setupDebitCardOption's handler.
                        setCardImagesWithPair(currentItem.getCode(), activity.findViewById(R.id.imgCreditCard), activity.findViewById(R.id.imgCard));

                        // カード画像選択チェックをOFF
                        TextView checkButton = activity.findViewById(R.id.txtSelectCreditCard);

                        if (null != checkButton) {
                            checkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                            checkButton.setTag("NO");

                            BaseActivity.getSession().removeFormValue("conf_select_credit_card");
                        }

                        tv = activity.findViewById(R.id.txtCreditCardName);

                        if (null != tv) {
                            tv.setText(currentItem.getLabel());
                        }

                        scrollToCardView(activity);

                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Spinner設定
     *
     * @param itemList カタログ項目リスト
     * @param formItemId フォーム項目ID
     * @param spinnerId スピナーId
     * @param selectedKey 選択値
     * @param hint ヒント
     * @param isEmpty 未選択含むフラグ[true:未選択含む]
     */
    public static void setupItemSpinner(BaseActivity activity, List<CatalogItem> itemList, String formItemId, int spinnerId, String selectedKey, String hint, boolean isEmpty) {

        // Behaves like setupOptionSpinner: the same placeholder at position 0 when isEmpty is
        // true, the same last-match initial selection, and the same mapping from label back to
        // code when the user selects.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.lyt_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);

        // アダプタ設定
        int selIndex = 0;
        int index = 0;

        if (isEmpty) {

            spinnerAdapter.add(activity.getString(R.string.cmn_select));
            index++;
        }

        for (CatalogItem item : itemList) {

            spinnerAdapter.add(item.getLabel());

            // As in setupOptionSpinner, selectedKey must not be null and a later item with the
            // same code overrides an earlier match.
            if (selectedKey.equals(item.getCode())) {

                selIndex = index;
            }

            index++;
        }

        Spinner spinnerView = (Spinner)activity.findViewById(spinnerId);
        spinnerView.setAdapter(spinnerAdapter);
        spinnerView.setSelection(selIndex);
        spinnerView.setPrompt(hint);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Spinner spinner = (Spinner) parent;

                String item = (String) spinner.getSelectedItem();

                // A label equal to the cmn_select text removes the form value, whether or not
                // isEmpty added the placeholder.
                if (activity.getString(R.string.cmn_select).equals(item)) {

                    BaseActivity.getSession().removeFormValue(formItemId);

                } else {

                    for (CatalogItem catalogItem : itemList) {

                        if (catalogItem.getLabel().equals(item)) {

                            BaseActivity.getSession().putFormValue(formItemId, catalogItem.getCode());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Binds one radio option whose only effect is storing the chosen value and updating the radio
     * marks.
     */
    public static void setupSimpleRadio(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> storeExistOption, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = storeExistOption.get(formitemId);

        // 選択値
        String selectValue;

        // Compares and stores the item value under formItemIdForNewInput. storeExistOption must
        // contain formitemId, because its label is read without a check.
        selectValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(item);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getValue().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {

                    int itemId = id;

                    // Walks the ids list in order: the clicked id is stored and turned on, and
                    // every other listed id is turned off.
                    if (v.getId() == itemId) {

                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Replaces seven dash-like characters with the katakana prolonged sound mark U+30FC: minus
     * sign U+2212, horizontal bar U+2015, em dash U+2014, en dash U+2013, hyphen U+2010, ASCII
     * hyphen-minus U+002D and full-width hyphen-minus U+FF0D. For example, "A-B" becomes "AーB".
     * Null or empty input gives an empty string.
     */
    public static String normalizeDashes(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String copy = value;

        // Each contains check only avoids an unneeded replace. The order of the seven steps does
        // not matter, because no replacement produces another step's source character.
        if (copy.contains(String.valueOf((char) 0x2212))) {
            copy = copy.replace(String.valueOf((char) 0x2212), String.valueOf((char) 0x30fc));
        }

        if (copy.contains(String.valueOf((char) 0x2015))) {
            copy = copy.replace(String.valueOf((char) 0x2015), String.valueOf((char) 0x30fc));
        }

        if (copy.contains(String.valueOf((char) 0x2014))) {
            copy = copy.replace(String.valueOf((char) 0x2014), String.valueOf((char) 0x30fc));
        }

        if (copy.contains(String.valueOf((char) 0x2013))) {
            copy = copy.replace(String.valueOf((char) 0x2013), String.valueOf((char) 0x30fc));
        }

        if (copy.contains(String.valueOf((char) 0x2010))) {
            copy = copy.replace(String.valueOf((char) 0x2010), String.valueOf((char) 0x30fc));
        }
        if (copy.contains(String.valueOf((char) 0x002d))) {
            copy = copy.replace(String.valueOf((char) 0x002d), String.valueOf((char) 0x30fc));
        }

        if (copy.contains(String.valueOf((char) 0xff0d))) {

            copy = copy.replace(String.valueOf((char) 0xff0d), String.valueOf((char) 0x30fc));
        }

        return copy;
    }

    /**
     * Binds one option of the existing-account group, comparing and storing the item code under
     * formItemIdForNewInput. When the bound view is the No option, it also sets the initial state
     * of the three shop fields from exist_entry. After that, clicking Yes enables the fields and
     * clicking No disables them.
     */
    public static void setupExistingShopOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> existingShopOption, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = existingShopOption.get(formitemId);

        // 選択値
        String selectValue;

        DocumentSession session = BaseActivity.getSession();

        selectValue = session.getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(item);



        // 店舗情報
        final TextView txtExistShopName = activity.findViewById(R.id.txtExistShopName);
        final TextView txtExistShopNum = activity.findViewById(R.id.txtExistShopNum);
        final TextView txtExistOpenAccountNum = activity.findViewById(R.id.txtExistOpenAccountNum);

        final EditText edtExistShopName = activity.findViewById(R.id.edtExistShopName);
        final EditText edtExistShopNum = activity.findViewById(R.id.edtExistShopNum);
        final EditText edtExistOpenAccountNum = activity.findViewById(R.id.edtExistOpenAccountNum);

        // The initial enablement is decided only while binding txtExistOpenaccountNo, so that
        // option must be bound for this method to give the shop fields a starting state.
        if(R.id.txtExistOpenaccountNo == targetViewId){

            String existEntryValue = session.getFormValue("exist_entry");

            Map<String, CatalogItem> map = session.getCatalog().getGroupn();
            CatalogItem existEntryNo = map.get("22002");

            // groupn must contain 22002. The comparison uses the entry's code, which matches what
            // this group stores. On a match the labels turn gray and the edits become
            // non-focusable and disabled.
            if(existEntryNo.getCode().equals(existEntryValue)){

                txtExistShopName.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                txtExistShopNum.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                txtExistOpenAccountNum.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));

                // On Android, setFocusable(false) also clears focusable-in-touch-mode. That is why
                // the enabling paths restore enabled, focusable and focusableInTouchMode together.
                edtExistShopName.setFocusable(false);
                edtExistShopNum.setFocusable(false);
                edtExistOpenAccountNum.setFocusable(false);


                edtExistShopName.setEnabled(false);
                edtExistShopNum.setEnabled(false);
                edtExistOpenAccountNum.setEnabled(false);
            }else{
                txtExistShopName.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                txtExistShopNum.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                txtExistOpenAccountNum.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));

                edtExistShopName.setEnabled(true);
                edtExistShopName.setFocusable(true);
                edtExistShopName.setFocusableInTouchMode(true);
                edtExistShopNum.setEnabled(true);
                edtExistShopNum.setFocusable(true);
                edtExistShopNum.setFocusableInTouchMode(true);
                edtExistOpenAccountNum.setEnabled(true);
                edtExistOpenAccountNum.setFocusable(true);
                edtExistOpenAccountNum.setFocusableInTouchMode(true);
            }
        }

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getCode().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getCode());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);



                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }

                // 店舗情報の切り替え

                if(R.id.txtExistOpenaccountYes == v.getId()){
                    // Yes re-enables the three fields and colours their labels m_blue, and No
                    // below grays and disables them. Clicks on any other id only change the radio
                    // marks.
                    txtExistShopName.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                    txtExistShopNum.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                    txtExistOpenAccountNum.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));

                    edtExistShopName.setEnabled(true);
                    edtExistShopName.setFocusable(true);
                    edtExistShopName.setFocusableInTouchMode(true);
                    edtExistShopNum.setEnabled(true);
                    edtExistShopNum.setFocusable(true);
                    edtExistShopNum.setFocusableInTouchMode(true);
                    edtExistOpenAccountNum.setEnabled(true);
                    edtExistOpenAccountNum.setFocusable(true);
                    edtExistOpenAccountNum.setFocusableInTouchMode(true);

                }else if(R.id.txtExistOpenaccountNo == v.getId()){
                    txtExistShopName.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                    txtExistShopNum.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                    txtExistOpenAccountNum.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));

                    edtExistShopName.setFocusable(false);
                    edtExistShopNum.setFocusable(false);
                    edtExistOpenAccountNum.setFocusable(false);


                    edtExistShopName.setEnabled(false);
                    edtExistShopNum.setEnabled(false);
                    edtExistOpenAccountNum.setEnabled(false);
                }

            }
        });
    }

    /**
     * Splits a full name into two parts at spaces, after turning full-width spaces into half-width
     * ones. Exactly two pieces are returned as they are. With more, the first piece is kept and
     * the rest are joined without spaces; for example, "AA BB CC" gives "AA" and "BBCC". With one
     * piece, the original value and an empty second part are returned. Null or empty input gives
     * an empty array.
     */
    public static String[] splitFullName(String value) {

        if (null == value || "".equals(value)) {

            return new String[0];
        }

        // 全角スペースを半角スペースに変換後、半角スペースで分割
        String[] names = value.replaceAll("　", " ").split(" ");

        // Consecutive spaces produce empty pieces, so "AA  BB" with two spaces splits into three
        // pieces and comes back as "AA" and "BB" through the joining branch. A leading space makes
        // the first part empty, e.g. " AA BB" gives "" and "AABB".
        if (names.length == 2) {

            return names;

        } else {

            String[] rtnName = new String[2];

            if (names.length > 2) {

                StringBuffer setName = new StringBuffer();

                for (int index = 0; index < names.length; index++) {

                    if (0 == index) {

                        rtnName[0] = names[index];

                    } else {

                        setName.append(names[index]);
                    }
                }

                rtnName[1] = setName.toString();

            } else {

                // The original value is used here, so a trailing space that split dropped is kept;
                // for example, "AA " returns "AA " and "".
                rtnName[0] = value;
                rtnName[1] = "";
            }

            return rtnName;
        }
    }

    /**
     * Binds one option of the family-card group, comparing and storing the item value. The twelve
     * family-member views are captured at bind time. Clicking hopeFamilyCard makes all twelve
     * visible, and clicking noFamilyCard sets all twelve to the visibility held in A. Other ids
     * only change the radio marks.
     */
    public static void setupFamilyCardOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> familyCardOption, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = familyCardOption.get(formitemId);

        // 選択値
        String selectValue;

        selectValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText(item.getLabel());
        tv.setTag(item);

        // ファミリーカード情報
        final View familyNameTitle = activity.findViewById(R.id.familyNameTitle);
        final View familyName = activity.findViewById(R.id.familyName);
        final View familyKanaTitle = activity.findViewById(R.id.familyKanaTitle);
        final View familyKana = activity.findViewById(R.id.familyKana);
        final View familyBirthdayTitle = activity.findViewById(R.id.familyBirthdayTitle);
        final View lytPersonBirth = activity.findViewById(R.id.lytPersonBirth);
        final View cardNameTitle = activity.findViewById(R.id.cardNameTitle);
        final View cardName = activity.findViewById(R.id.cardName);
        final View familyGenderTitle = activity.findViewById(R.id.familyGenderTitle);
        final View lytPersonSex = activity.findViewById(R.id.lytPersonSex);
        final View familyRelationTitle = activity.findViewById(R.id.familyRelationTitle);
        final View familyRelation = activity.findViewById(R.id.familyRelation);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getValue().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);


        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                    }
                }

                // 「ファミリーカードを希望する」選択時
                if (R.id.hopeFamilyCard == v.getId()) {

                    familyNameTitle.setVisibility(View.VISIBLE);
                    familyName.setVisibility(View.VISIBLE);
                    familyKanaTitle.setVisibility(View.VISIBLE);
                    familyKana.setVisibility(View.VISIBLE);
                    familyBirthdayTitle.setVisibility(View.VISIBLE);
                    lytPersonBirth.setVisibility(View.VISIBLE);
                    cardNameTitle.setVisibility(View.VISIBLE);
                    cardName.setVisibility(View.VISIBLE);
                    familyGenderTitle.setVisibility(View.VISIBLE);
                    lytPersonSex.setVisibility(View.VISIBLE);
                    familyRelationTitle.setVisibility(View.VISIBLE);
                    familyRelation.setVisibility(View.VISIBLE);
                } else if (R.id.noFamilyCard == v.getId()) {
                    // 「ファミリーカードを希望しない」選択時

                    int hidden = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
                    familyNameTitle.setVisibility(hidden);
                    familyName.setVisibility(hidden);
                    familyKanaTitle.setVisibility(hidden);
                    familyKana.setVisibility(hidden);
                    familyBirthdayTitle.setVisibility(hidden);
                    lytPersonBirth.setVisibility(hidden);
                    cardNameTitle.setVisibility(hidden);
                    cardName.setVisibility(hidden);
                    familyGenderTitle.setVisibility(hidden);
                    lytPersonSex.setVisibility(hidden);
                    familyRelationTitle.setVisibility(hidden);
                    familyRelation.setVisibility(hidden);
                }
            }
        });
    }

    /**
     * Splits a seven-character string into its first three and last four characters; for example,
     * "1234567" gives "123" and "4567". Any other length, null or empty returns null, which
     * callers must check. The characters are not checked to be digits.
     */
    public static String[] splitPhoneNumber(String value) {

        if (TextUtils.isEmpty(value) || 7 != value.length()) {
            return null;
        }

        String[] rtnValue = new String[2];
        rtnValue[0] = value.substring(0, 3);
        rtnValue[1] = value.substring(3);

        return rtnValue;
    }

    /**
     * Selects amount list 1, 2 or 3 in the same way as getOptionsAboveValue but without filtering,
     * and returns whatever the catalog getter returns, possibly null. Any other formItemId also
     * gives null, and formItemId must not be null.
     */
    public static List<CatalogEntry> getDebitOptions(String formItemId) {

        DocumentSession session = BaseActivity.getSession();
        List<CatalogEntry> options = null;

        if (formItemId.equals("1")) {
            options = session.getCatalog().getAmountOptions1();

        } else if (formItemId.equals("2")) {
            options = session.getCatalog().getAmountOptions2();

        } else if (formItemId.equals("3")) {
            options = session.getCatalog().getAmountOptions3();

        } else {
            return null;
        }

        return options;
    }

    /**
     * Binds a label-less option of the debit-type group, comparing and storing the item value. Any
     * value other than "3" enables the debit terms agreement and link texts. "3" grays and
     * disables them, unchecks the agreement mark and removes conf_agree_jcbdebit_card, so an
     * earlier agreement is not kept once that option is chosen.
     */
    public static void setupDebitTypeOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> jcbDebitOption, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = jcbDebitOption.get(formitemId);

        // 選択値
        String selectValue;

        selectValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        // The text is cleared, so this view draws only its radio drawable.
        tv.setText("");
        tv.setTag(item);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getValue().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                        // txtDebitTypeLink01 and txtDebitAgree are looked up on every selection,
                        // and both must exist in the layout.
                        TextView txtDebitLink = activity.findViewById(R.id.txtDebitTypeLink01);

                        // デビット規約項目の有効・無効切り替え
                        if (!currentItem.getValue().equals("3")) {
                            TextView agreeText = activity.findViewById(R.id.txtDebitAgree);

                            agreeText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                            agreeText.setFocusable(true);
                            agreeText.setEnabled(true);

                            // デビット規約表示項目
                            txtDebitLink.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                            txtDebitLink.setFocusable(true);
                            txtDebitLink.setEnabled(true);

                        } else {
                            // デビット規約同意・非同意項目初期化
                            TextView agreeText = activity.findViewById(R.id.txtDebitAgree);

                            agreeText.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                            agreeText.setFocusable(false);
                            agreeText.setEnabled(false);

                            agreeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

                            /**デビット規約最新文書表示項目と非同意項目の項目無効化**/
                            txtDebitLink.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                            txtDebitLink.setFocusable(false);
                            txtDebitLink.setEnabled(false);

                            // クリアデータ
                            BaseActivity.getSession().removeFormValue("conf_agree_jcbdebit_card");
                        }
                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

                    }
                }
            }
        });

    }

    /**
     * Normalises a decimal string by parsing it as an int; for example, "007" gives "7", "-05"
     * gives "-5" and "000" gives "0". Input that does not parse as an int, such as "12a", " 7" or
     * a value above 2147483647, is returned unchanged. Null or empty input gives an empty string.
     */
    public static String trimLeadingZeros(String number) {
        if (null == number || "".equals(number)) {
            return "";
        }

        int value;

        try {
            value = Integer.parseInt(number);
        } catch (NumberFormatException e) {

            return number;
        }

        return String.valueOf(value);
    }

    /**
     * Handles the same agreement enabling and disabling as setupDebitTypeOption, and also drives
     * the card image and follow-up questions. A value other than "3" shows cardImage with the
     * design for value 1, 2, 4 or 5, and shows the mobile payment and family card questions. Value
     * "3" hides those rows with GONE and the card image with INVISIBLE.
     */
    public static void setupJcbDebitOption(BaseActivity activity, int targetViewId, List<Integer> ids, String formitemId, Map<String, CatalogItem> jcbDebitOption, String formItemIdForNewInput) {

        // アイテム
        CatalogItem item = jcbDebitOption.get(formitemId);

        // 選択値
        String selectValue;

        selectValue = BaseActivity.getSession().getFormValue(formItemIdForNewInput);

        TextView tv = activity.findViewById(targetViewId);
        tv.setText("");
        tv.setTag(item);

        // 選択ラジオボタンの背景を変更
        int drawableId;
        if(item.getValue().equals(selectValue)){
            drawableId =  R.drawable.radio_on;
        }else{
            drawableId =  R.drawable.radio_off;
        }

        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                CatalogItem currentItem =  (CatalogItem)v.getTag();

                for (Integer id : ids) {
                    int itemId = id;
                    if (v.getId() == itemId) {

                        BaseActivity.getSession().putFormValue(formItemIdForNewInput, currentItem.getValue());

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);

                        TextView txtDebitLink = activity.findViewById(R.id.txtDebitTypeLink01);

                        // 画像設定
                        if (!currentItem.getValue().equals("3")) {
                            TextView agreeText = activity.findViewById(R.id.txtDebitAgree);

                            agreeText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                            agreeText.setFocusable(true);
                            agreeText.setEnabled(true);

                            // デビット規約表示項目
                            txtDebitLink.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                            txtDebitLink.setFocusable(true);
                            txtDebitLink.setEnabled(true);

                            ImageView view = activity.findViewById(R.id.cardImage);
                            // The view is made visible for every value other than "3". A value
                            // outside 1, 2, 4 and 5 keeps whatever image the view already had.
                            view.setVisibility(View.VISIBLE);

                            if (currentItem.getValue().equals("1")) {
                                view.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_blue));

                            } else if (currentItem.getValue().equals("2")) {
                                view.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_white));

                            } else if (currentItem.getValue().equals("4")) {
                                view.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_blue_cc));

                            } else if (currentItem.getValue().equals("5")) {
                                view.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_white_cc));
                            }

                            // 携帯電話決済サービス申込
                            activity.findViewById(R.id.carrierPaymentTitle).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.carrierPayment).setVisibility(View.VISIBLE);

                            DocumentSession session = BaseActivity.getSession();

                            // The stored answers matter only when showing. When
                            // jcbdebit_mob_pay_req or jcbdebit_fam_card_req is "1", the matching
                            // detail fields are left as they were rather than hidden.
                            String value = session.getFormValue("jcbdebit_mob_pay_req");

                            // 携帯会社・携帯電話番号入力欄
                            if (!value.equals("1")) {

                                activity.findViewById(R.id.lytCarrierTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.lytSpnCarrier).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.phoneNumberTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.inputPhoneNumber).setVisibility(View.VISIBLE);

                            }

                            // ファミリーカード
                            activity.findViewById(R.id.familyCardTitle).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.familyCard).setVisibility(View.VISIBLE);

                            value = session.getFormValue("jcbdebit_fam_card_req");

                            if (!value.equals("1")) {
                                activity.findViewById(R.id.familyNameTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyName).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyKanaTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyKana).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyBirthdayTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.lytPersonBirth).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.cardNameTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.cardName).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyGenderTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.lytPersonSex).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyRelationTitle).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.familyRelation).setVisibility(View.VISIBLE);
                            }

                        } else {
                            // デビット規約同意・非同意項目初期化
                            TextView agreeText = activity.findViewById(R.id.txtDebitAgree);

                            agreeText.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                            agreeText.setFocusable(false);
                            agreeText.setEnabled(false);

                            agreeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

                            /**デビット規約最新文書表示項目と非同意項目の項目無効化**/
                            txtDebitLink.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
                            txtDebitLink.setFocusable(false);
                            txtDebitLink.setEnabled(false);


                            // 画像を非活性化
                            activity.findViewById(R.id.cardImage).setVisibility(View.INVISIBLE);

                            // 携帯電話決済サービス申込
                            activity.findViewById(R.id.carrierPaymentTitle).setVisibility(View.GONE);
                            // GONE, unlike the INVISIBLE used for the card image, also removes
                            // these rows from the layout, so the form closes up around them.
                            activity.findViewById(R.id.carrierPayment).setVisibility(View.GONE);
                            activity.findViewById(R.id.carrierPaymentTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.carrierPayment).setVisibility(View.GONE);

                            // 携帯会社・携帯電話番号入力欄
                            activity.findViewById(R.id.lytCarrierTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.lytSpnCarrier).setVisibility(View.GONE);
                            activity.findViewById(R.id.phoneNumberTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.inputPhoneNumber).setVisibility(View.GONE);

                            // ファミリーカード
                            activity.findViewById(R.id.familyCardTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyCard).setVisibility(View.GONE);

                            activity.findViewById(R.id.familyNameTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyName).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyKanaTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyKana).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyBirthdayTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.lytPersonBirth).setVisibility(View.GONE);
                            activity.findViewById(R.id.cardNameTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.cardName).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyGenderTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.lytPersonSex).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyRelationTitle).setVisibility(View.GONE);
                            activity.findViewById(R.id.familyRelation).setVisibility(View.GONE);
                        }
                    } else {

                        TextView tv = activity.findViewById(itemId);
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

                    }
                }
            }
        });

    }

    /**
     * カタカナをヘボン式ローマ字に変換
     *
     * @param str カタカナ
     * @return ローマ字
     */
    public static String toKatakana(String str) {
        // Converts katakana to romaji using KanaTable.kanaRomaji. Null or empty input gives "".
        String hepburnStr = "";
        // Scans left to right. At each position, a two-character row in KanaTable.kanaRomaji is
        // tried first, so pair rows win over single rows, and idx then skips the second character.
        // Otherwise the single character is looked up, and a character with no row adds nothing.
        // convertStr doubles as the found flag and is reset after every append.
        String nextStr = "";
        String convertStr = "";
        String olderStr = "";

        if (str == null || "".equals(str)) {
            return "";
        }
        String[][] hepburn = KanaTable.kanaRomaji;
        StringBuffer strbuf = new StringBuffer();
        int length = str.length();

        for (int idx = 0; idx < length; idx++) {
            int limit = length - 1;

            nextStr = String.valueOf(str.charAt(idx));
            if (idx < limit) {
                // A pair is formed only when a next character exists; at the last position
                // hepburnStr is empty and the pair lookup is skipped.
                hepburnStr = String.valueOf("" + str.charAt(idx) + str.charAt(idx + 1));
            } else {
                hepburnStr = "";
            }

            // 拗音を変換
            if (!"".equals(hepburnStr)) {
                for (int hIdx = 0; hIdx < hepburn.length; hIdx++) {
                    if (hepburnStr.equals(hepburn[hIdx][0])) {
                        convertStr = hepburn[hIdx][1];
                        // This increment plus the loop's own idx++ consumes both characters of the
                        // matched pair.
                        idx++;
                        break;
                    }
                }
            }


            // 直音を変換
            if (!"".equals(nextStr) && "".equals(convertStr)) {

                // ッ gets its own rule instead of a table lookup. Before another character it
                // contributes only the first letter of that character's romaji: ッカ gives that
                // letter, then カ's romaji on the next step, so KKA if カ maps to KA. Only the
                // single following character is looked up, so ッキャ doubles the first letter of キ's
                // romaji. If that character has no row, ッ adds nothing, and at the end of the
                // string it becomes TSU.
                if (!"ッ".equals(nextStr)) {
                    for (int hIdx = 0; hIdx < hepburn.length; hIdx++) {
                        if (nextStr.equals(hepburn[hIdx][0])) {
                            convertStr = hepburn[hIdx][1];
                            break;
                        }
                    }
                } else if (idx != limit) {

                    // 「ッ」が末尾じゃなかったら、次の文字のローマ字の頭文字を重複させる
                    String followStr = str.charAt(idx + 1) + "";
                    olderStr = "";
                    for (int hIdx = 0; hIdx < hepburn.length; hIdx++) {
                        if (followStr.equals(hepburn[hIdx][0])) {
                            olderStr = hepburn[hIdx][1];
                            break;
                        }
                    }

                    if (!"".equals(olderStr)) {
                        convertStr = String.valueOf(olderStr.charAt(0));
                    }

                } else {
                    convertStr = "TSU";
                }
            }

            strbuf.append(convertStr);
            convertStr = "";
        }

        return strbuf.toString();
    }

}

/*
 * Clears groups of form values from a DocumentSession, choosing the group either by a selection
 * name or by one or more section ids, and copies one edit-text value into the session. Each
 * matching branch of the two if-chains removes a fixed set of keys. Most branches set a last key
 * that the shared removal at the end of the method deletes; branches that return early do all
 * their own removals and skip it. Strings that match no branch, null included, leave the session
 * unchanged, and addFieldsForIds only applies addFieldsForId to each id in turn.
 */
package app.account.form;

import java.util.List;

import app.document.model.DocumentSession;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class FormFieldGroups {

    /**
     * Matches the selection exactly and case-sensitively against a fixed list of names, and every
     * matching branch only removes values, never adds one; a null or unknown selection falls
     * through to the final else and returns with the session untouched.
     */
    public static void addFieldsForSelection(DocumentSession session, String selection) {
        // Holds the one key left for the shared removal at the end: each branch that falls through
        // assigns it exactly once, so it is definitely assigned there, while branches that return
        // never reach that line.
        String key;
        if ("selfEmploy".equals(selection)) {
            session.removeFormValue("job_group");
            key = "job_post";
        } else if ("selfNonEmploy".equals(selection)) {
            session.removeFormValue("job_detail");
            key = "job_detail_etc";
        } else if ("passDirect".equals(selection)) {
            session.removeFormValue("mmc_ansyou");
            key = "conf_mmc_ansyou";
        } else if ("passCredit".equals(selection)) {
            // passCredit removes four keys itself and returns without using key; passAna below
            // removes two of these same four.
            session.removeFormValue("card_ansyhou");
            session.removeFormValue("anacard_anamc_ansyhou");
            session.removeFormValue("conf_card_ansyhou");
            session.removeFormValue("conf_anacard_anamc_ansyhou");
            return;
        } else if ("passAna".equals(selection)) {
            session.removeFormValue("anacard_anamc_ansyhou");
            session.removeFormValue("conf_anacard_anamc_ansyhou");
            return;
        } else if ("passDebit".equals(selection)) {
            session.removeFormValue("jcbdebit_ansyhou");
            session.removeFormValue("conf_jcbdebit_ansyhou");
            key = "conf_agree_jcbdebit_card";
        } else if ("passOrico".equals(selection)) {
            session.removeFormValue("oricocard_ansyhou");
            key = "conf_oricocard_ansyhou";
        } else if ("creditOnly".equals(selection)) {
            session.removeFormValue("card_etc_request_flg");
            session.removeFormValue("card_etc_cashing1");
            session.removeFormValue("oricocard_cashing");
            session.removeFormValue("card_claim_electricbill_flg");
            session.removeFormValue("card_claim_gas_flg");
            session.removeFormValue("card_claim_water_flg");
            session.removeFormValue("card_claim_broadcasting_flg");
            session.removeFormValue("anacard_passport_fname");
            session.removeFormValue("anacard_passport_lname");
            session.removeFormValue("anacard_anamc_customerno");
            session.removeFormValue("card_suica_auto_flg");
            session.removeFormValue("card_ansyhou");
            session.removeFormValue("conf_card_ansyhou");
            session.removeFormValue("anacard_anamc_ansyhou");
            session.removeFormValue("conf_anacard_anamc_ansyhou");
            return;
        } else if ("creditAndCardloan".equals(selection)) {
            // creditAndCardloan clears the same seventeen keys as id1-14 and id1-15 together in
            // addFieldsForId, ending with deal_purpose_income through key.
            session.removeFormValue("job_nengo");
            session.removeFormValue("job_yy");
            session.removeFormValue("job_mm");
            session.removeFormValue("job_jigyou");
            session.removeFormValue("job_jugyouin");
            session.removeFormValue("job_shihon");
            session.removeFormValue("deal_purpose_marital");
            session.removeFormValue("deal_purpose_familycnt");
            session.removeFormValue("deal_purpose_house");
            session.removeFormValue("deal_purpose_live_start_nengo");
            session.removeFormValue("deal_purpose_live_start_yy");
            session.removeFormValue("deal_purpose_live_start_mm");
            session.removeFormValue("deal_purpose_housemoney");
            session.removeFormValue("deal_purpose_all_loan");
            session.removeFormValue("deal_purpose_house_loan");
            session.removeFormValue("deal_purpose_save_deposit");
            key = "deal_purpose_income";
        } else if ("creditAndDebit".equals(selection)) {
            // Clears only the frname and lrname pair, which id1-16 also clears.
            session.removeFormValue("frname");
            key = "lrname";
        } else {
            // Unmatched or null selections leave here, before key would be read.
            return;
        }
        // Runs only for branches that did not return early; e.g. passOrico reaches here with key
        // conf_oricocard_ansyhou after removing oricocard_ansyhou.
        session.removeFormValue(key);
    }

    /**
     * Handles the ids in list order by delegating each to addFieldsForId; ids that match no branch
     * and null entries are skipped without effect. An empty list does nothing, and a null list
     * throws NullPointerException from the for-each loop.
     */
    public static void addFieldsForIds(DocumentSession session, List<String> missingIds) {
        for (String missingId : missingIds) {
            addFieldsForId(session, missingId);
        }
    }

    /**
     * Dispatches on the exact id string, and because each branch compares against a distinct
     * literal the branch order changes nothing. Several ids overlap: id1-10-1 clears exactly the
     * union of id1-10-2-1 and id1-10-2-2, and id1-24-1 clears one key that id1-24 also clears.
     */
    public static void addFieldsForId(DocumentSession session, String missingId) {
        String key;
        if ("id1-08".equals(missingId)) {
            session.removeFormValue("fname");
            session.removeFormValue("lname");
            session.removeFormValue("fkananame");
            session.removeFormValue("lkananame");
            session.removeFormValue("birth_yy");
            session.removeFormValue("birth_mm");
            session.removeFormValue("birth_dd");
            session.removeFormValue("sex");
            key = "birth_nengo";
        } else if ("id1-09".equals(missingId)) {
            // id1-09 clears fourteen keys itself and job last through key.
            session.removeFormValue("zip1");
            session.removeFormValue("zip2");
            session.removeFormValue("addr2");
            session.removeFormValue("addr3");
            session.removeFormValue("kaddr2");
            session.removeFormValue("kaddr3");
            session.removeFormValue("tel1");
            session.removeFormValue("tel2");
            session.removeFormValue("tel3");
            session.removeFormValue("mob1");
            session.removeFormValue("mob2");
            session.removeFormValue("mob3");
            session.removeFormValue("job_etc");
            session.removeFormValue("addr1");
            key = "job";
        } else if ("id1-10-1".equals(missingId)) {
            session.removeFormValue("job_detail");
            session.removeFormValue("job_detail_etc");
            session.removeFormValue("job_cname");
            session.removeFormValue("job_ckana");
            session.removeFormValue("job_group");
            session.removeFormValue("job_post");
            session.removeFormValue("s_field");
            session.removeFormValue("annual_income");
            session.removeFormValue("permit_code");
            session.removeFormValue("annual_sales");
            session.removeFormValue("job_zip1");
            session.removeFormValue("job_zip2");
            session.removeFormValue("job_address1");
            session.removeFormValue("job_address2");
            session.removeFormValue("job_address3");
            session.removeFormValue("job_kaddress2");
            session.removeFormValue("job_kaddress3");
            session.removeFormValue("job_tel1");
            session.removeFormValue("job_tel2");
            session.removeFormValue("job_tel3");
            session.removeFormValue("moffice_addr1");
            key = "moffice_addr2";
        } else if ("id1-10-2-1".equals(missingId)) {
            session.removeFormValue("job_cname");
            session.removeFormValue("job_ckana");
            session.removeFormValue("job_zip1");
            session.removeFormValue("job_zip2");
            session.removeFormValue("job_address1");
            session.removeFormValue("job_address2");
            session.removeFormValue("job_address3");
            session.removeFormValue("job_kaddress2");
            session.removeFormValue("job_kaddress3");
            session.removeFormValue("job_tel1");
            session.removeFormValue("job_tel2");
            key = "job_tel3";
        } else if ("id1-10-2-2".equals(missingId)) {
            session.removeFormValue("job_detail");
            session.removeFormValue("job_detail_etc");
            session.removeFormValue("job_group");
            session.removeFormValue("job_post");
            session.removeFormValue("s_field");
            session.removeFormValue("annual_income");
            session.removeFormValue("permit_code");
            session.removeFormValue("annual_sales");
            session.removeFormValue("moffice_addr1");
            key = "moffice_addr2";
        } else if ("id1-11".equals(missingId)) {
            session.removeFormValue("job_contact_type");
            session.removeFormValue("mmc_credit_limit");
            session.removeFormValue("deal_purpose");
            session.removeFormValue("deal_purpose_high");
            session.removeFormValue("deal_purpose_other");
            session.removeFormValue("deal_purpose_frequency");
            session.removeFormValue("deal_purpose_amount");
            session.removeFormValue("deal_purpose_fund_type");
            key = "deal_purpose_fund_type_other";
        } else if ("id1-12".equals(missingId)) {
            session.removeFormValue("card_sel_type");
            key = "conf_select_credit_card";
        } else if ("id1-13".equals(missingId)) {
            session.removeFormValue("deal_tenpo_name");
            key = "deal_tenpo_cd";
        } else if ("id1-14".equals(missingId)) {
            session.removeFormValue("job_nengo");
            session.removeFormValue("job_yy");
            session.removeFormValue("job_mm");
            session.removeFormValue("job_jigyou");
            session.removeFormValue("job_jugyouin");
            key = "job_shihon";
        } else if ("id1-15".equals(missingId)) {
            session.removeFormValue("deal_purpose_marital");
            session.removeFormValue("deal_purpose_familycnt");
            session.removeFormValue("deal_purpose_house");
            session.removeFormValue("deal_purpose_live_start_nengo");
            session.removeFormValue("deal_purpose_live_start_yy");
            session.removeFormValue("deal_purpose_live_start_mm");
            session.removeFormValue("deal_purpose_housemoney");
            session.removeFormValue("deal_purpose_all_loan");
            session.removeFormValue("deal_purpose_house_loan");
            session.removeFormValue("deal_purpose_save_deposit");
            key = "deal_purpose_income";
        } else if ("id1-16".equals(missingId)) {
            session.removeFormValue("frname");
            session.removeFormValue("lrname");
            session.removeFormValue("card_etc_request_flg");
            session.removeFormValue("card_etc_cashing1");
            session.removeFormValue("oricocard_cashing");
            session.removeFormValue("card_claim_electricbill_flg");
            session.removeFormValue("card_claim_gas_flg");
            session.removeFormValue("card_claim_water_flg");
            session.removeFormValue("card_claim_broadcasting_flg");
            key = "license_no";
        } else if ("id1-17-1".equals(missingId)) {
            session.removeFormValue("anacard_passport_fname");
            session.removeFormValue("anacard_passport_lname");
            key = "anacard_anamc_customerno";
        } else if ("id1-17-2".equals(missingId)) {
            // A single-key branch: it only assigns key and leaves the removal to the shared line
            // at the end.
            key = "card_suica_auto_flg";
        } else if ("id1-20".equals(missingId)) {
            session.removeFormValue("card_cash_ansyhou");
            session.removeFormValue("mmc_ansyou");
            session.removeFormValue("card_ansyhou");
            session.removeFormValue("anacard_anamc_ansyhou");
            session.removeFormValue("conf_card_cash_ansyhou");
            session.removeFormValue("conf_mmc_ansyou");
            session.removeFormValue("conf_card_ansyhou");
            session.removeFormValue("conf_anacard_anamc_ansyhou");
            session.removeFormValue("jcbdebit_fam_ansyhou");
            key = "conf_jcbdebit_fam_ansyhou";
        } else if ("id1-21".equals(missingId)) {
            session.removeFormValue("email");
            key = "agerrment_flg";
        } else if ("id1-22".equals(missingId)) {
            session.removeFormValue("token_key");
            key = "token_date";
        } else if ("id1-26".equals(missingId)) {
            session.removeFormValue("money_transfer");
            key = "large_deal";
        } else if ("id1-27-1".equals(missingId)) {
            session.removeFormValue("mt_send_deal_purpose");
            session.removeFormValue("mt_send_deal_purpose_other");
            session.removeFormValue("mt_rec_deal_purpose");
            session.removeFormValue("mt_rec_deal_purpose_other");
            session.removeFormValue("mt_frequency");
            session.removeFormValue("mt_amount");
            session.removeFormValue("conf_mt_country_count");
            // one numbered key pair per selected transfer country
            for (int i = 1; i <= session.getCatalog().getTransferCountries().size(); i++) {
                // Suffixes run from 1 up to the catalog size, which is read again on every pass of
                // the loop condition. With three countries it removes mt_country_short_name1 to 3
                // and conf_mt_country_name1 to 3; with an empty list the body never runs.
                String shortKey = "mt_country_short_name" + String.valueOf(i);
                String nameKey = "conf_mt_country_name" + String.valueOf(i);
                session.removeFormValue(shortKey);
                session.removeFormValue(nameKey);
            }
            session.removeFormValue("mt_fund_type");
            key = "mt_fund_type_other";
        } else if ("id1-27-2".equals(missingId)) {
            session.removeFormValue("ld_reason_use");
            session.removeFormValue("ld_frequency");
            session.removeFormValue("ld_amount");
            session.removeFormValue("ld_fund_type");
            key = "ld_fund_type_other";
        } else if ("id2-0-1".equals(missingId)) {
            // Another single-key branch; user_id is removed only by the shared line at the end.
            key = "user_id";
        } else if ("id2-0-2".equals(missingId)) {
            session.removeFormValue("company_cd");
            session.removeFormValue("base_cd");
            session.removeFormValue("branch_cd");
            session.removeFormValue("company_name");
            session.removeFormValue("base_name");
            session.removeFormValue("branch_name");
            key = "pweb";
        } else if ("id2-2".equals(missingId)) {
            session.removeFormValue("exist_entry");
            session.removeFormValue("exist_purpose_tenpo");
            session.removeFormValue("exist_tenpo_cd");
            session.removeFormValue("exist_inqno");
            key = "exist_creditcard";
        } else if ("id1-24".equals(missingId)) {
            session.removeFormValue("jcbdebit_type");
            session.removeFormValue("conf_agree_jcbdebit_card");
            session.removeFormValue("jcbdebit_mob_pay_req");
            session.removeFormValue("jcbdebit_mob_carr");
            session.removeFormValue("jcbdebit_pay_mob1");
            session.removeFormValue("jcbdebit_pay_mob2");
            session.removeFormValue("jcbdebit_pay_mob3");
            session.removeFormValue("jcbdebit_fam_card_req");
            session.removeFormValue("jcbdebit_fam_lname");
            session.removeFormValue("jcbdebit_fam_fname");
            session.removeFormValue("jcbdebit_fam_lkananame");
            session.removeFormValue("jcbdebit_fam_fkananame");
            session.removeFormValue("jcbdebit_fam_birth_yyyy");
            session.removeFormValue("jcbdebit_fam_birth_mm");
            session.removeFormValue("jcbdebit_fam_birth_dd");
            session.removeFormValue("jcbdebit_fam_lrname");
            session.removeFormValue("jcbdebit_fam_frname");
            session.removeFormValue("jcbdebit_fam_sex");
            key = "jcbdebit_fam_rel";
        } else if ("id1-24-1".equals(missingId)) {
            key = "conf_agree_jcbdebit_card";
        } else if ("id1-25".equals(missingId)) {
            session.removeFormValue("cardloan_type");
            session.removeFormValue("cardloan_limit");
            session.removeFormValue("cardloan_swing");
            session.removeFormValue("cardloan_over");
            session.removeFormValue("cardloan_over_limit");
            key = "conf_agree_cardloan";
        } else if ("id1-25-1".equals(missingId)) {
            session.removeFormValue("cardloan_limit");
            session.removeFormValue("cardloan_swing");
            session.removeFormValue("cardloan_over");
            session.removeFormValue("cardloan_over_limit");
            // Returns without using key, as the other id1-25 sub-branches do.
            return;
        } else if ("id1-25-2".equals(missingId)) {
            session.removeFormValue("cardloan_over");
            session.removeFormValue("cardloan_over_limit");
            return;
        } else {
            // The final else both matches id1-25-3 and catches every unknown or null id; the
            // negated check returns for the latter before anything is removed.
            if(!"id1-25-3".equals(missingId)) return;
            session.removeFormValue("cardloan_over_limit");
            return;
        }
        // Reached only by branches that set key; e.g. id1-13 removes deal_tenpo_name first and
        // deal_tenpo_cd here.
        session.removeFormValue(key);
    }

    /**
     * Stores the string that the activity's getEditText returns for resourceId under key. The
     * value is passed to putFormValue as it is, without trimming or checking.
     */
    public static void putStringResource(DocumentSession session, String key, int resourceId, BaseActivity activity) {
        String value = activity.getEditText(resourceId);
        session.putFormValue(key, value);
    }
}

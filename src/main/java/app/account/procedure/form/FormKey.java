/*
 * Pairs each constant with the lowercase string that getKey returns. The strings for the customer
 * id, branch number and account number match the value keys that AuthTask.buildRequest reads.
 */
package app.account.procedure.form;

/**
 * Keys of the values the change-procedure page sends (authentication and input form).
 */
public enum FormKey {
    AUTHKIND("authkind"),
    CUSTOMERID("customerid"),
    BRANCHNUMBER("branchnumber"),
    ACCOUNTNUMBER("accountnumber"),
    EMAIL("email"),
    ADDR_CHG_FLG("addr_chg_flg"),
    ZIP1("zip1"),
    ZIP2("zip2"),
    ADDR_CODE("addr_code"),
    ADDR1("addr1"),
    ADDR2("addr2"),
    ADDR3("addr3"),
    ADDR4("addr4"),
    ADDR_K1("addr_k1"),
    ADDR_K2("addr_k2"),
    ADDR_K3("addr_k3"),
    ADDR_K4("addr_k4"),
    WORK_NAME("work_name"),
    WORK_KANA("work_kana"),
    WORK_DEL_FLG("work_del_flg"),
    /**
     * Each of the three telephone slots has a change flag, a code and a number. Slots 2 and 3 also
     * have a delete flag, which slot 1 lacks.
     */
    TEL_1_CHG_FLG("tel_1_chg_flg"),
    TEL_1_CODE("tel_1_code"),
    TEL_1("tel_1"),
    TEL_2_CHG_FLG("tel_2_chg_flg"),
    TEL_2_CODE("tel_2_code"),
    TEL_2("tel_2"),
    TEL_2_DEL_FLG("tel_2_del_flg"),
    TEL_3_CHG_FLG("tel_3_chg_flg"),
    TEL_3_CODE("tel_3_code"),
    TEL_3("tel_3"),
    TEL_3_DEL_FLG("tel_3_del_flg");

    private final String key;

    FormKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

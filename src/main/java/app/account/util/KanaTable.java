/*
 * Holds three fixed lookup tables and no methods: a prefecture map filled once by the static
 * initializer, a half-width to full-width katakana table and a katakana to romaji table. In both
 * arrays every two-character row comes before all single-character rows, so a first-match scan
 * prefers the longer sequence. For example, "ｶﾞ" yields "ガ"; if single rows came first it would
 * yield "カ" followed by the separate mark "゛". In the same way, "キャ" gives "KYA" instead of "KI"
 * plus "YA". Several katakana share one spelling: ジャ and ヂャ both give "JA", ヲ gives "O" and ヴァ
 * gives "BA".
 */
package app.account.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fixed tables for text conversion: prefecture names and their two-digit codes, half-width to
 * full-width katakana, and katakana to Hepburn romaji.
 */
public class KanaTable {

    /**
     * Prefecture name to its JIS code ("01" Hokkaido to "47" Okinawa), in code order.
     */
    public static final Map<String, String> prefectureCodes = new LinkedHashMap<String, String>();

    static {
        // Codes are strings, so the leading zero of "01" to "09" survives. Entries go in ascending
        // code order, so the LinkedHashMap iterates in that order.
        prefectureCodes.put("北海道", "01");
        prefectureCodes.put("青森県", "02");
        prefectureCodes.put("岩手県", "03");
        prefectureCodes.put("宮城県", "04");
        prefectureCodes.put("秋田県", "05");
        prefectureCodes.put("山形県", "06");
        prefectureCodes.put("福島県", "07");
        prefectureCodes.put("茨城県", "08");
        prefectureCodes.put("栃木県", "09");
        prefectureCodes.put("群馬県", "10");
        prefectureCodes.put("埼玉県", "11");
        prefectureCodes.put("千葉県", "12");
        // Keys are full names including the 都, 道, 府 or 県 suffix: "東京都" maps to "13", but "東京"
        // alone has no entry.
        prefectureCodes.put("東京都", "13");
        prefectureCodes.put("神奈川県", "14");
        prefectureCodes.put("新潟県", "15");
        prefectureCodes.put("富山県", "16");
        prefectureCodes.put("石川県", "17");
        prefectureCodes.put("福井県", "18");
        prefectureCodes.put("山梨県", "19");
        prefectureCodes.put("長野県", "20");
        prefectureCodes.put("岐阜県", "21");
        prefectureCodes.put("静岡県", "22");
        prefectureCodes.put("愛知県", "23");
        prefectureCodes.put("三重県", "24");
        prefectureCodes.put("滋賀県", "25");
        prefectureCodes.put("京都府", "26");
        prefectureCodes.put("大阪府", "27");
        prefectureCodes.put("兵庫県", "28");
        prefectureCodes.put("奈良県", "29");
        prefectureCodes.put("和歌山県", "30");
        prefectureCodes.put("鳥取県", "31");
        prefectureCodes.put("島根県", "32");
        prefectureCodes.put("岡山県", "33");
        prefectureCodes.put("広島県", "34");
        prefectureCodes.put("山口県", "35");
        prefectureCodes.put("徳島県", "36");
        prefectureCodes.put("香川県", "37");
        prefectureCodes.put("愛媛県", "38");
        prefectureCodes.put("高知県", "39");
        prefectureCodes.put("福岡県", "40");
        prefectureCodes.put("佐賀県", "41");
        prefectureCodes.put("長崎県", "42");
        prefectureCodes.put("熊本県", "43");
        prefectureCodes.put("大分県", "44");
        prefectureCodes.put("宮崎県", "45");
        prefectureCodes.put("鹿児島県", "46");
        // Last of the 47 entries, with codes running from "01" to "47" without gaps.
        prefectureCodes.put("沖縄県", "47");
    }

    /**
     * Half-width katakana to full-width. Each row is {half-width, full-width}; the two-character
     * rows (a kana with its voiced or semi-voiced mark) come before the single characters, since
     * the first row that matches is used.
     */
    public static final String[][] hankakukanaTable = {
            {"ｶﾞ", "ガ"}, {"ｷﾞ", "ギ"}, {"ｸﾞ", "グ"}, {"ｹﾞ", "ゲ"}, {"ｺﾞ", "ゴ"}, {"ｻﾞ", "ザ"},
            {"ｼﾞ", "ジ"}, {"ｽﾞ", "ズ"}, {"ｾﾞ", "ゼ"}, {"ｿﾞ", "ゾ"}, {"ﾀﾞ", "ダ"}, {"ﾁﾞ", "ヂ"},
            {"ﾂﾞ", "ヅ"}, {"ﾃﾞ", "デ"}, {"ﾄﾞ", "ド"}, {"ﾊﾞ", "バ"}, {"ﾋﾞ", "ビ"}, {"ﾌﾞ", "ブ"},
            {"ﾍﾞ", "ベ"}, {"ﾎﾞ", "ボ"}, {"ｳﾞ", "ヴ"}, {"ﾊﾟ", "パ"}, {"ﾋﾟ", "ピ"}, {"ﾌﾟ", "プ"},
            {"ﾍﾟ", "ペ"}, {"ﾎﾟ", "ポ"}, {"ｦ", "ヲ"}, {"ｧ", "ァ"}, {"ｨ", "ィ"}, {"ｩ", "ゥ"},
            {"ｪ", "ェ"}, {"ｫ", "ォ"}, {"ｬ", "ャ"}, {"ｭ", "ュ"}, {"ｮ", "ョ"}, {"ｯ", "ッ"},
            {"ｰ", "ー"}, {"ｱ", "ア"}, {"ｲ", "イ"}, {"ｳ", "ウ"}, {"ｴ", "エ"}, {"ｵ", "オ"},
            {"ｶ", "カ"}, {"ｷ", "キ"}, {"ｸ", "ク"}, {"ｹ", "ケ"}, {"ｺ", "コ"}, {"ｻ", "サ"},
            {"ｼ", "シ"}, {"ｽ", "ス"}, {"ｾ", "セ"}, {"ｿ", "ソ"}, {"ﾀ", "タ"}, {"ﾁ", "チ"},
            {"ﾂ", "ツ"}, {"ﾃ", "テ"}, {"ﾄ", "ト"}, {"ﾅ", "ナ"}, {"ﾆ", "ニ"}, {"ﾇ", "ヌ"},
            {"ﾈ", "ネ"}, {"ﾉ", "ノ"}, {"ﾊ", "ハ"}, {"ﾋ", "ヒ"}, {"ﾌ", "フ"}, {"ﾍ", "ヘ"},
            {"ﾎ", "ホ"}, {"ﾏ", "マ"}, {"ﾐ", "ミ"}, {"ﾑ", "ム"}, {"ﾒ", "メ"}, {"ﾓ", "モ"},
            {"ﾔ", "ヤ"}, {"ﾕ", "ユ"}, {"ﾖ", "ヨ"}, {"ﾗ", "ラ"}, {"ﾘ", "リ"}, {"ﾙ", "ル"},
            {"ﾚ", "レ"}, {"ﾛ", "ロ"}, {"ﾜ", "ワ"}, {"ﾝ", "ン"}, {"ﾞ", "゛"}, {"ﾟ", "゜"},
    };

    /**
     * Katakana to Hepburn romaji in capitals. Each row is {katakana, romaji}; the two-character
     * rows (contracted sounds) are tried before single characters. ッ and ー have no row: the
     * converter doubles the next consonant for ッ, and a long-vowel mark is left out.
     */
    public static final String[][] kanaRomaji = {
            {"キャ", "KYA"}, {"キュ", "KYU"}, {"キョ", "KYO"}, {"シャ", "SHA"}, {"シュ", "SHU"}, {"ショ", "SHO"},
            {"チャ", "CHA"}, {"チュ", "CHU"}, {"チョ", "CHO"}, {"ニャ", "NYA"}, {"ニュ", "NYU"}, {"ニョ", "NYO"},
            {"ヒャ", "HYA"}, {"ヒュ", "HYU"}, {"ヒョ", "HYO"}, {"ミャ", "MYA"}, {"ミュ", "MYU"}, {"ミョ", "MYO"},
            {"リャ", "RYA"}, {"リュ", "RYU"}, {"リョ", "RYO"}, {"ギャ", "GYA"}, {"ギュ", "GYU"}, {"ギョ", "GYO"},
            {"ジャ", "JA"}, {"ジュ", "JU"}, {"ジョ", "JO"}, {"ヂャ", "JA"}, {"ヂュ", "JU"}, {"ヂョ", "JO"},
            {"ビャ", "BYA"}, {"ビュ", "BYU"}, {"ビョ", "BYO"}, {"ピャ", "PYA"}, {"ピュ", "PYU"}, {"ピョ", "PYO"},
            {"シェ", "SHE"}, {"ジェ", "JE"}, {"チェ", "CHE"}, {"ティ", "TI"}, {"ディ", "DI"}, {"デュ", "DU"},
            {"ファ", "FA"}, {"フィ", "FI"}, {"フェ", "FE"}, {"フォ", "FO"}, {"ウィ", "WI"}, {"ウェ", "WE"},
            {"ウォ", "WO"}, {"ヴァ", "BA"}, {"ヴィ", "BI"}, {"ヴェ", "BE"}, {"ヴォ", "BO"}, {"ア", "A"},
            {"イ", "I"}, {"ウ", "U"}, {"エ", "E"}, {"オ", "O"}, {"カ", "KA"}, {"キ", "KI"},
            {"ク", "KU"}, {"ケ", "KE"}, {"コ", "KO"}, {"サ", "SA"}, {"シ", "SHI"}, {"ス", "SU"},
            {"セ", "SE"}, {"ソ", "SO"}, {"タ", "TA"}, {"チ", "CHI"}, {"ツ", "TSU"}, {"テ", "TE"},
            {"ト", "TO"}, {"ナ", "NA"}, {"ニ", "NI"}, {"ヌ", "NU"}, {"ネ", "NE"}, {"ノ", "NO"},
            {"ハ", "HA"}, {"ヒ", "HI"}, {"フ", "FU"}, {"ヘ", "HE"}, {"ホ", "HO"}, {"マ", "MA"},
            {"ミ", "MI"}, {"ム", "MU"}, {"メ", "ME"}, {"モ", "MO"}, {"ラ", "RA"}, {"リ", "RI"},
            {"ル", "RU"}, {"レ", "RE"}, {"ロ", "RO"}, {"ガ", "GA"}, {"ギ", "GI"}, {"グ", "GU"},
            {"ゲ", "GE"}, {"ゴ", "GO"}, {"ザ", "ZA"}, {"ジ", "JI"}, {"ズ", "ZU"}, {"ゼ", "ZE"},
            {"ゾ", "ZO"}, {"ダ", "DA"}, {"ヂ", "JI"}, {"ヅ", "ZU"}, {"デ", "DE"}, {"ド", "DO"},
            {"バ", "BA"}, {"ビ", "BI"}, {"ブ", "BU"}, {"ベ", "BE"}, {"ボ", "BO"}, {"パ", "PA"},
            {"ピ", "PI"}, {"プ", "PU"}, {"ペ", "PE"}, {"ポ", "PO"}, {"ヤ", "YA"}, {"ユ", "YU"},
            {"ヨ", "YO"}, {"ワ", "WA"}, {"ヲ", "O"}, {"ン", "N"}, {"ヴ", "BU"}, {"ァ", "A"},
            {"ィ", "I"}, {"ゥ", "U"}, {"ェ", "E"}, {"ォ", "O"}, {"ャ", "YA"}, {"ュ", "YU"},
            {"ョ", "YO"},
    };
}

/*
 * Collects static text and device helpers: device model and OS strings, a persisted random UUID,
 * prefecture code lookups in KanaTable.prefectureCodes, and conversions between half-width and
 * full-width characters. toFullWidth runs normalizeDashes first and then uses
 * KanaTable.hankakukanaTable for half-width katakana. The split methods break dates, names and
 * postal codes into parts, returning an empty array or null for empty input.
 */
package app.account.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

public class TextAndDeviceUtil {

	/**
     * デバイスモデル名を取得する
     *
     * @return　デバイスモデル名
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    // 保存済みのUUIDを取得し、無ければ生成して保存する
    public static String getOrCreateUuid(Context context) {
        // The UUID is created once and saved, so later calls return the same value until
        // preferences are cleared.
        String uuid = PrefsUtil.getStringPref(context, PrefsUtil.KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsUtil.putStringPref(context, PrefsUtil.KEY_UUID, uuid);
        }
        return uuid;
    }
	
	public static String lookupCode(String prefectures) {
		// Null and unknown names both return an empty string.
		if (prefectures == null) {
			return "";
		}
		
		if (!KanaTable.prefectureCodes.containsKey(prefectures)) {
			return "";
		}
		return KanaTable.prefectureCodes.get(prefectures);
	}
	
	/**
	 * OSのバージョン情報を返す
	 */
	public static String getOsVersion() {
		return String.format("%s %s", "Android", Build.VERSION.RELEASE);
	}

	/**
	 * 全角数字を半角数字に変換する
	 */
	public static String toHalfWidthDigits(String value) {
    	if (value == null) {
    		throw new IllegalArgumentException();
    	}
	    StringBuffer sb = new StringBuffer(value);
	    for (int i = 0; i < value.length(); i++) {
	        char c = value.charAt(i);
	        // Only U+FF10 to U+FF19 change, for example ５ to 5; other characters and the length
	        // stay the same.
	        if ('０' <= c && c <= '９') {
	            sb.setCharAt(i, (char) ((c - '０') + '0'));
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * 文字列を全角に変換
	 *     
	 * @param str  対象文字列
	 * @return     全角に変換された文字列
	 */
	public static String toFullWidth(String str) {
	
		if (TextUtils.isEmpty(str)) {
			return "";
		}
	
		// Dashes become ー first, so a half-width hyphen never reaches the ASCII symbol branch
		// below.
		str = normalizeDashes(str);
	
	    // 変形後文字の格納用配列
	    StringBuilder ret = new StringBuilder();
	    // 変形前文字の格納用配列
	    char[] chars = str.toCharArray();
	    // 半角カナ変換テーブル
	    String[][] table = KanaTable.hankakukanaTable;
	    // 文字数分ループを回す
	    for (int i = 0; i < str.length(); i++){
	 
	        // ===変換対象文字か判断===
	        // 文字のcharCodeを取得
	        char charCode = chars[i];
	        // 半角英数字のとき
	        if (('0' <= charCode&&charCode <= '9') ||
	                    ('A' <= charCode&&charCode <= 'Z') ||
	                    ('a' <= charCode&&charCode <= 'z')){
	            // ASCII 0x21 to 0x7E maps to the full-width block by adding 0xFEE0, so A (0x41)
	            // becomes Ａ (0xFF21).
	            charCode += 0xFEE0;
	            // 記号のとき（!～〜）
	        }else if('!' <= charCode&&charCode <= '~'){
	            charCode += 0xFEE0;
	            // 半角スペースのとき
	        }else if(' ' == charCode){
	            charCode = 0x3000;
	        }else if( 0xFF66 <= charCode&&charCode <= 0xFF9F){ // カナ判断
	            // Table entries are tried in order, and the first that starts at i is appended,
	            // with i advanced past its extra characters. If none matches, the character is
	            // dropped. Characters outside every branch are copied unchanged.
	            for (int j = 0; j < table.length; j++) {
	                if (str.substring(i).startsWith(table[j][0])){
	                    ret.append(table[j][1]);
	                    i += (table[j][0].length()-1);
	                    break;
	                }
	            }
	            continue;
	        }
	 
	        ret.append((char) charCode);
	    }
	
	    return ret.toString();
	}
	
	
	public static String normalizeDashes(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		
		// "−" マイナス記号 (0x2212)
		if (str.contains(String.valueOf((char) 0x2212))) {
			// Each of the seven variants becomes U+30FC, so 123-4567 becomes 123ー4567. No
			// replacement produces another variant, so the order does not matter.
			str = str.replace(String.valueOf((char) 0x2212), "\u30fc");
		}
		
		// "―" 全角ダッシュ (0x2015)
		if (str.contains(String.valueOf((char) 0x2015))) {
			str = str.replace(String.valueOf((char) 0x2015), "\u30fc");
		}
		// "—" EMダッシュ (0x2014)
		if (str.contains(String.valueOf((char) 0x2014))) {
			str = str.replace(String.valueOf((char) 0x2014), "\u30fc");
		}
		// "–" ENダッシュ (0x2013)
		if (str.contains(String.valueOf((char) 0x2013))) {
			str = str.replace(String.valueOf((char) 0x2013), "\u30fc");
		}
		// "‐" ハイフン (0x2010)
		if (str.contains(String.valueOf((char) 0x2010))) {
			str = str.replace(String.valueOf((char) 0x2010), "\u30fc");
		}
		// "-" 半角ハイフン (0x002D)
		if (str.contains(String.valueOf((char) 0x002D))) {
			str = str.replace(String.valueOf((char) 0x002D), "\u30fc");
		}
		// "－" 全角ハイフン (0xFF0D)
		if (str.contains(String.valueOf((char) 0xFF0D))) {
			str = str.replace(String.valueOf((char) 0xFF0D), "\u30fc");
		}
		
		return str;
	}
	
	
	public static String findKeyByValue(String value) {
		// A linear scan returns the first key with this code in the map's iteration order, or an
		// empty string.
		for (Map.Entry<String, String> entry : KanaTable.prefectureCodes.entrySet()) {
			String key = entry.getKey();
			if (entry.getValue().equals(value))
				return key;
		}
		return "";
	}
	
	public static String[] splitDate(String date) {
		// yyyy年mm月dd日 => {yyyy, mm, dd}
		if (date != null && !"".equals(date)) {
			String[] dateParsed = new String[3];
			// Input lacking 年 or 月 throws ArrayIndexOutOfBoundsException. Each part is trimmed but
			// not checked to be numeric.
			String[] fromYear = date.split("年");
			String[] fromMonth = fromYear[1].split("月");
			String[] fromDate = fromMonth[1].split("日");
			
			dateParsed[0] = fromYear[0].trim();
			dateParsed[1] = fromMonth[0].trim();
			dateParsed[2] = fromDate[0].trim();
			return dateParsed;
		}
		return new String[] {};
	}
	
	/**
	 * 全角空白で文字列を分割。
	 */
	public static String[] splitOnIdeographicSpace(String vName) {
		if (vName != null && !"".equals(vName)) {
			// 全角空白をインデックスに指定
			int current = vName.indexOf("\u3000");

			
			if (current == -1) {
				// 全角空白がない場合
				String firstName = vName;
				String lastName = "";
				return new String[]{firstName, lastName};
			}

			String firstName = vName.substring(0, current);
			String lastName = vName.substring(current+1, vName.length());
			
			return new String[]{firstName, lastName};
		}
		
		return new String[]{};
	}
	
	
	/**
	 * 7桁の郵便番号を分割する
	 * 
	 * @param postCode 対象文字列
	 * @return 前半3桁、残り4桁を格納した配列（7桁でない場合はnull）
	 */
	public static String[] splitPostalCode(String postCode) {
		
		// Only the length is checked, so 1234567 gives 123 and 4567, while a hyphenated 123-4567
		// returns null.
		if (TextUtils.isEmpty(postCode) || postCode.length() != 7) {
			return null;
		}
		
		String zip1and2[] = {
				postCode.substring(0, 3),
				postCode.substring(3),
		};
		return zip1and2;
	}
	
}

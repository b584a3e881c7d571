package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OCR stand-in's address work ({@link OcrService}): dividing a Japanese address into prefecture,
 * municipality and the rest, and finding its postal code, from the small table
 * data/ocr/addresses.tsv (postal code, prefecture, municipality, town a line; the town empty for the
 * code of the rest of the municipality, the code empty for a municipality known only by name). Its
 * names are taken first, longest first; an address they don't cover is divided by rule: the
 * prefecture ends at the first 都, 道, 府 or 県 that makes one (東京都, 北海道, 京都府, 大阪府,
 * two or three characters and 県); the municipality is a designated city and its ward (…市…区),
 * a county and its town or village (…郡…町/村), or else runs to the first 市, 区, 町 or 村.
 */
final class OcrAddresses {

    private static final Pattern PREFECTURE = Pattern.compile("^(東京都|北海道|京都府|大阪府|[^都道府県\\d\\s]{2,3}?県)");
    /** The twenty cities divided into wards by government order (政令指定都市). */
    private static final List<String> WARD_CITIES = Arrays.asList("札幌市", "仙台市", "さいたま市", "千葉市", "横浜市",
            "川崎市", "相模原市", "新潟市", "静岡市", "浜松市", "名古屋市", "京都市", "大阪市", "堺市", "神戸市", "岡山市",
            "広島市", "北九州市", "福岡市", "熊本市");
    private static final Pattern COUNTY = Pattern.compile("^([^市区町村\\d]{1,5}?郡[^市区町村\\d]{1,5}?[町村])");
    private static final Pattern WARD = Pattern.compile("^([^市区町村\\d]{1,4}?区)");
    private static final Pattern MUNICIPALITY = Pattern.compile("^([^\\d]{1,6}?[市区町村])");

    private OcrAddresses() {
    }

    /** {postal code, prefecture, municipality, town} a row. */
    private static List<String[]> table() {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(OcrService.data(), "addresses.tsv").toPath(), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    rows.add(Arrays.copyOf(line.split("\t", -1), 4));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String[] row : rows) {
            for (int i = 0; i < 4; i++) {
                row[i] = row[i] == null ? "" : row[i].trim();
            }
        }
        return rows;
    }

    /** {prefecture, municipality, rest}, or null when the address has no prefecture or municipality to be found. */
    static String[] divide(String address) {
        String text = address.replaceAll("[\\s\u3000]+", "");
        List<String[]> rows = table();
        String prefecture = null;
        for (String[] row : rows) {
            if (!row[1].isEmpty() && text.startsWith(row[1]) && (prefecture == null || row[1].length() > prefecture.length())) {
                prefecture = row[1];
            }
        }
        if (prefecture == null) {
            Matcher m = PREFECTURE.matcher(text);
            prefecture = m.find() ? m.group(1) : "";
        }
        String rest = text.substring(prefecture.length());
        String municipality = null;
        for (String[] row : rows) {
            if ((prefecture.isEmpty() || prefecture.equals(row[1])) && !row[2].isEmpty() && rest.startsWith(row[2])
                    && (municipality == null || row[2].length() > municipality.length())) {
                municipality = row[2];
                if (prefecture.isEmpty()) {
                    prefecture = row[1]; // a known municipality written without its prefecture
                }
            }
        }
        if (municipality == null) {
            if (prefecture.isEmpty()) {
                return null;
            }
            municipality = byRule(rest);
            if (municipality == null) {
                return null;
            }
        }
        return new String[] {prefecture, municipality, rest.substring(municipality.length())};
    }

    private static String byRule(String rest) {
        for (String city : WARD_CITIES) {
            if (rest.startsWith(city)) {
                Matcher ward = WARD.matcher(rest.substring(city.length()));
                return ward.find() ? city + ward.group(1) : city;
            }
        }
        Matcher m = COUNTY.matcher(rest);
        if (m.find()) {
            return m.group(1);
        }
        m = MUNICIPALITY.matcher(rest);
        return m.find() ? m.group(1) : null;
    }

    /** The seven-digit postal code of the address: its town's, else its municipality's; null when the table has neither. */
    static String postCode(String address) {
        String[] parts = divide(address);
        if (parts == null) {
            return null;
        }
        String code = null;
        int longest = -1;
        for (String[] row : table()) {
            if (row[0].matches("\\d{7}") && row[1].equals(parts[0]) && row[2].equals(parts[1])
                    && parts[2].startsWith(row[3]) && row[3].length() > longest) {
                code = row[0];
                longest = row[3].length();
            }
        }
        return code;
    }
}

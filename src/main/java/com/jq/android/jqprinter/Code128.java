/*
 * The constructor encodes at once; decode is a separate call that works on whatever values it is
 * given, normally encode_data. It expands each value through the PATTERNS entry of that index.
 */
package com.jq.android.jqprinter;

/**
 * Code 128 symbol of a text: encode_data holds the symbol values (start, data, check, stop), null
 * when the text can't be encoded; decode fills decode_string with its modules, '1' bar, '0' space.
 */
class Code128 {

    /**
     * Indexed by symbol value up to STOP; each entry lists widths that alternate between bar and
     * space.
     */
    private static final String[] PATTERNS = {
            "212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
            "221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
            "221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
            "212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
            "231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
            "231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
            "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
            "112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
            "111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
            "214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
            "114131", "311141", "411131", "211412", "211214", "211232", "2331112"};
    private static final int START_B = 104;
    private static final int START_C = 105;
    private static final int STOP = 106;

    int[] encode_data;
    String decode_string;

    Code128(String text) {
        encode_data = encode(text);
    }

    private static int[] encode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Code C packs two digits per symbol, so only all-digit text of even length uses it; "123"
        // falls back to Code B with three symbols.
        boolean digits = text.length() % 2 == 0 && text.matches("[0-9]+");
        int count = digits ? text.length() / 2 : text.length();
        // Room for the start symbol, count data symbols, the check symbol and the stop symbol.
        int[] codes = new int[count + 3];
        codes[0] = digits ? START_C : START_B;
        // The check sum starts from the start value and adds each data value times its position;
        // for "12" that is Code C with one symbol 12 and check (105 + 1 * 12) % 103 = 14, giving
        // 105, 12, 14, 106.
        int check = codes[0];
        for (int i = 0; i < count; i++) {
            int value;
            if (digits) {
                value = Integer.parseInt(text.substring(2 * i, 2 * i + 2));
            } else {
                char c = text.charAt(i);
                // Code B covers only chars 32 to 127, so any other char, such as a tab or a
                // Chinese char, makes the whole text unencodable.
                if (c < 32 || c > 127) {
                    return null;
                }
                value = c - 32;
            }
            codes[i + 1] = value;
            check += (i + 1) * value;
        }
        codes[count + 1] = check % 103;
        codes[count + 2] = STOP;
        return codes;
    }

    boolean decode(int[] codes) {
        StringBuilder modules = new StringBuilder();
        for (int code : codes) {
            // One value outside the table fails the whole decode and leaves decode_string as it
            // was.
            if (code < 0 || code >= PATTERNS.length) {
                return false;
            }
            String widths = PATTERNS[code];
            for (int i = 0; i < widths.length(); i++) {
                // Even positions in widths are bars and odd ones spaces, so widths "2131" would
                // give "1101110".
                char module = i % 2 == 0 ? '1' : '0';
                for (int n = widths.charAt(i) - '0'; n > 0; n--) {
                    modules.append(module);
                }
            }
        }
        decode_string = modules.toString();
        return true;
    }
}

/*
 * Null-tolerant string helpers: emptiness tests, regex removal, tolerant number parsing, display
 * width, money range checks, HTML and span formatting, and MD5 hex digests. The parse helpers
 * swallow every exception and return the caller's default.
 */
package cn.m4399.operate;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.security.MessageDigest;
import java.util.Locale;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getOrDefault(java.util.Map<String, String> map, String key, String def) {
        // A key mapped to null counts as absent and yields def.
        return map != null && map.get(key) != null ? map.get(key) : def;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean matches(String regex, String s) {
        // String.matches requires the whole string to match, not a part.
        return s != null && s.matches(regex);
    }

    public static String removeAll(String regex, String s) {
        return s == null ? "" : s.replaceAll(regex, "");
    }

    public static String filter(String regex, String s) {
        return removeAll(regex, s);
    }

    public static String replaceAll(String regex, String s) {
        return removeAll(regex, s);
    }

    /** Display width: a CJK character counts 2, any other 1. */
    public static int getDisplayLength(String s) {
        int n = 0;
        for (int i = 0; s != null && i < s.length(); i++) {
            // Each UTF-16 unit above 0xff counts 2, so "a中" gives 1 + 2 = 3 and a surrogate pair
            // counts 4.
            n += s.charAt(i) > 0xff ? 2 : 1;
        }
        return n;
    }

    public static int getLength(String s) {
        return getDisplayLength(s);
    }

    public static int getWidth(String s) {
        return getDisplayLength(s);
    }

    public static int toInt(String s, int def) {
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42, while "4.2", null or overflow give
            // def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseInt(String s, int def) {
        return toInt(s, def);
    }

    public static double parseDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int[] splitToIntArray(String s, String separator) {
        // separator is a regex, trailing empty parts are dropped and bad parts become 0: "1,x,3,"
        // with "," gives [1, 0, 3]; s must not be null.
        String[] parts = s.split(separator);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = toInt(parts[i], 0);
        }
        return values;
    }

    public static String substringBetween(String s, String open, String close) {
        int start = s == null ? -1 : s.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = s.indexOf(close, start);
        // null when s is null or open is absent; a missing close yields the rest of the string, so
        // ("a[b]c", "[", "]") gives "b" and ("a[bc", "[", "]") gives "bc".
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    /** Whether money is one of the allowed values or ranges, e.g. "1,5,10-100". */
    public static boolean isMoneyAllowed(String money, String allowMoney) {
        int amount = toInt(money, -1);
        if (amount < 0 || allowMoney == null) {
            return false;
        }
        for (String item : allowMoney.split(",")) {
            String[] range = item.split("-");
            int low = toInt(range[0], -1);
            int high = range.length > 1 ? toInt(range[1], -1) : low;
            // With "1,5,10-100", money "50" fails 1 and 5, then matches 10 to 100; "7" matches
            // nothing. A reversed range such as "100-10" never matches, and a negative or
            // unparsable money string is rejected earlier.
            if (low >= 0 && amount >= low && amount <= high) {
                return true;
            }
        }
        return false;
    }

    public static CharSequence formatText(String msg) {
        // Newlines become <br/> because HTML rendering would otherwise collapse them into spaces.
        return msg == null ? "" : Html.fromHtml(msg.replace("\n", "<br/>"));
    }

    /** Puts value into format in place of "%1s" and applies styles to it. */
    public static SpannableStringBuilder highlight(String value, String format, CharacterStyle[] styles) {
        int at = format.indexOf("%1s");
        // replace fills every "%1s", but spans cover only the first, starting at its index, which
        // is unchanged because the text before it is untouched; without "%1s" the format comes
        // back unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder(at < 0 ? format : format.replace("%1s", value));
        if (at >= 0) {
            for (CharacterStyle style : styles) {
                // wrap gives each span its own object, since setting an already attached style
                // object again would move it rather than add it.
                builder.setSpan(CharacterStyle.wrap(style), at, at + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    public static String md5(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps a negative byte from printing with a sign: byte -1
                // becomes 255 and prints "ff", giving 32 lowercase hex characters in total.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null input, returns an empty string.
            return "";
        }
    }

    public static String digest(String s) {
        return md5(s);
    }
}

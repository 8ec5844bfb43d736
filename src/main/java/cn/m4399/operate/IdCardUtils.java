/*
 * isValid checks the shape, a real birth date that is not in the future, and the weighted check
 * digit. isAdult needs only the date and adds 18 years to it.
 */
package cn.m4399.operate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验：18 位，前 17 位数字，出生日期有效，末位为 GB 11643 校验码（0-9 或 X）。
 */
public class IdCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValid(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]") || birthDate(id) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last char must be 'X'; a
        // lower-case 'x' passes too.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    public static boolean isAdult(String id) {
        // Skips the checksum: any string of 14 or more chars whose positions 6 to 13 parse as a
        // past date is enough.
        Date birth = id == null || id.length() < 14 ? null : birthDate(id);
        if (birth == null) {
            return false;
        }
        Calendar adult = Calendar.getInstance();
        adult.setTime(birth);
        adult.add(Calendar.YEAR, 18);
        // The 18th birthday itself counts as adult, because only a date strictly after now fails.
        return !adult.after(Calendar.getInstance());
    }

    private static Date birthDate(String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(id.substring(6, 14));
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }
}

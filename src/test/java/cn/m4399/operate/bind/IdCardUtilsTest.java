package cn.m4399.operate.bind;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.m4399.operate.IdCardUtils;

/** The ID-number rules the real-name dialogs apply before anything is sent. */
public class IdCardUtilsTest {

    /** Builds an 18-digit number for the birth date with the right check character. */
    static String id(String birth) {
        String body = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    static String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    @Test
    public void checkCharacterDateAndLengthAreAllChecked() {
        String good = id("19900307");
        assertTrue(IdCardUtils.isValid(good));
        char last = good.charAt(17);
        assertFalse(IdCardUtils.isValid(good.substring(0, 17) + (last == '0' ? '1' : '0')));
        assertFalse(IdCardUtils.isValid(id("19900230")));
        assertFalse(IdCardUtils.isValid(id(yearsAgo(-1, 0))));
        assertFalse(IdCardUtils.isValid(good.substring(0, 17)));
        assertFalse(IdCardUtils.isValid(good + "1"));
        assertFalse(IdCardUtils.isValid("11010119900307A23X"));
    }

    @Test
    public void lowerCaseXIsTheSameCheckCharacter() {
        String x = null;
        for (int d = 1; x == null; d++) {
            String candidate = id(String.format(Locale.US, "199001%02d", d));
            if (candidate.endsWith("X")) x = candidate;
        }
        assertTrue(IdCardUtils.isValid(x.toLowerCase(Locale.US)));
    }

    @Test
    public void adultFromTheEighteenthBirthdayOn() {
        assertTrue(IdCardUtils.isAdult(id(yearsAgo(18, 0))));
        assertFalse(IdCardUtils.isAdult(id(yearsAgo(18, 1))));
        assertFalse(IdCardUtils.isAdult(id("20991231")));
    }
}

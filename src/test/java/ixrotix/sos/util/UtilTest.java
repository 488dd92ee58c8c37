package ixrotix.sos.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void removeCountrycodeAndZero_leavesTheNationalNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // With country code, with and without a trunk zero after it.
        assertEquals("7700 900123", Util.removeCountrycodeAndZero(context, "+44 7700 900123"));
        assertEquals("7700900123", Util.removeCountrycodeAndZero(context, "+4407700900123"));
        assertEquals("9876543210", Util.removeCountrycodeAndZero(context, "+919876543210"));
        assertEquals("2025550123", Util.removeCountrycodeAndZero(context, "+1 2025550123"));
        // Without country code, with and without leading zeros.
        assertEquals("7700 900123", Util.removeCountrycodeAndZero(context, "07700 900123"));
        assertEquals("501234567", Util.removeCountrycodeAndZero(context, "00501234567"));
        assertEquals("501234567", Util.removeCountrycodeAndZero(context, "501234567"));
        // As UserInfo sends it: the selected prefix in front of the result.
        assertEquals("+447700900123", "+44" + Util.removeCountrycodeAndZero(context, "+44 07700900123"));
    }
}

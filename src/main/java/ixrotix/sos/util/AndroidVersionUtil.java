/*
 * Compares the running device's API level with fixed release codes. Each check is true when
 * SDK_INT is at or above the named release, so greater here includes equal.
 */
package ixrotix.sos.util;

import android.os.Build;

public class AndroidVersionUtil
{
    public static boolean isGreaterThanKitKat()
    {
        // On a KitKat device itself (API 19), this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return true;
        }
        return false;
    }

    public static boolean isGreaterThanL()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return true;
        }
        return false;
    }


    public static boolean isGreaterThanM()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return true;
        }
        return false;
    }
}

package ixrotix.sos.util;

import android.os.Build;

/**
 * Each check is inclusive: 19 is KitKat, 21 is Lollipop and 23 is Marshmallow.
 */
public class AndroidVersionUtil
{
    public static boolean isGreaterThanKitKat()
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            return true;
        }
        return false;
    }

    public static boolean isGreaterThanL()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            return true;
        }
        return false;
    }


    public static boolean isGreaterThanM()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            return true;
        }
        return false;
    }
}

package ixrotix.sos.phonenumberui.countrycode;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixrotix.sos.R;

public class CountryUtils {

    /**
     * One Country per entry of the CountryCodes array ("dialing code,ISO code", e.g. "44,GB"), in
     * the array's order, named in the device's language.
     */
    public static List<Country> getAllCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.CountryCodes)) {
            String[] g = entry.split(",");
            String iso = g[1].trim();
            countries.add(new Country(iso, g[0].trim(), new Locale("", iso).getDisplayCountry()));
        }
        return countries;
    }

    /**
     * The country's own flag (drawable flag_ and the ISO code in lower case); a code with no flag
     * of its own gets the placeholder flag.
     */
    public static int getFlagDrawableResId(String iso) {
        try {
            return R.drawable.class.getField("flag_" + iso.toLowerCase(Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            return R.drawable.flag_placeholder;
        }
    }
}

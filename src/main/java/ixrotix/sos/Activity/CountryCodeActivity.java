/*
 * Lists every country from CountryUtils as a "Name (+code)" row and returns the tapped one to the
 * caller through setResult.
 */
package ixrotix.sos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ixrotix.sos.R;
import ixrotix.sos.phonenumberui.countrycode.Country;
import ixrotix.sos.phonenumberui.countrycode.CountryUtils;

/**
 * Country picker titled by the "TITLE" extra. A tapped row returns RESULT_OK with the Country
 * under "COUNTRY"; back returns RESULT_CANCELED.
 */
public class CountryCodeActivity extends AppCompatActivity {

    /**
     * Kept in the same order as the adapter rows, so a tapped row's position indexes straight into
     * it.
     */
    private List<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        if (getIntent().getStringExtra("TITLE") != null) {
            setTitle(getIntent().getStringExtra("TITLE"));
        }

        countries = CountryUtils.getAllCountries(this);
        List<String> rows = new ArrayList<>();
        for (Country country : countries) {
            // Example: a country with phone code 44 shows as its name followed by " (+44)".
            rows.add(country.getName() + " (+" + country.getPhoneCode() + ")");
        }
        ListView lv_country = (ListView) findViewById(R.id.lv_country);
        lv_country.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The Country object itself goes back to the caller, so Country has to be a type
                // an Intent extra can carry (Serializable or Parcelable).
                data.putExtra("COUNTRY", countries.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}

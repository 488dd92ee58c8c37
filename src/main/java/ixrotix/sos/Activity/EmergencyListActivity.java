/*
 * Reads the stored personal and group emergency lists through SharedPreference and binds each to
 * its own ListView. The no-records text is hidden as soon as either list has an entry, so it shows
 * only when both are null or empty. A null or empty list leaves its ListView with no adapter.
 */
package ixrotix.sos.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ixrotix.sos.Adpt.EmergencyAdapter;
import ixrotix.sos.Adpt.GroupEmergencyAdapter;
import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.GroupEmergency;
import ixrotix.sos.R;
import ixrotix.sos.storage.SharedPreference;

/**
 * The emergencies received by push and stored on the device, newest first: personal alerts
 * (EmergencyAdapter) and group alerts (GroupEmergencyAdapter). A row opens its alert screen; its
 * delete icon removes it from the stored list.
 */
public class EmergencyListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_list);
        ListView lv_emergency = (ListView) findViewById(R.id.lv_emergency);
        ListView lv_group_emergency = (ListView) findViewById(R.id.lv_group_emergency);
        TextView txt_no_records = (TextView) findViewById(R.id.txt_no_records);

        SharedPreference sharedPreference = new SharedPreference();
        // Either call may return null, which is why both results are checked before use.
        ArrayList<Emergency> emergencies = sharedPreference.getFavorites(this);
        ArrayList<GroupEmergency> groupEmergencies = sharedPreference.getGroupEmergencies(this);

        if (emergencies != null && emergencies.size() > 0) {
            lv_emergency.setAdapter(new EmergencyAdapter(this, R.layout.emergency_of_item, emergencies));
            txt_no_records.setVisibility(View.GONE);
        }
        if (groupEmergencies != null && groupEmergencies.size() > 0) {
            lv_group_emergency.setAdapter(new GroupEmergencyAdapter(this, R.layout.group_emergency_of_item, groupEmergencies));
            txt_no_records.setVisibility(View.GONE);
        }
    }
}

/*
 * Displays the activity_add_group_contact layout when created and adds no other behaviour to the
 * activity.
 */
package ixrotix.sos.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ixrotix.sos.R;

public class AddGroupContactActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_contact);
    }
}

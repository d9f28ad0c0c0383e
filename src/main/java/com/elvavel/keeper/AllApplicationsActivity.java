/*
 * Lists every app stored in AppDatabase. The database is initialised before any query, then all
 * AppInfo records are read and each name and package is logged. The records are then handed to
 * AppListAdapter, which fills the ListView.
 */
package com.elvavel.keeper;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvavel.keeper.adapters.AppListAdapter;
import com.elvavel.keeper.model.AppInfo;

import java.util.List;

public class AllApplicationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppDatabase.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_applications);

        AppDatabase.init(this);      // initialize database, get query..
        Log.d("AllApplicationsActivity", "Reading all applications..");
        // getSupportActionBar returns null when the theme has no action bar. Catching the
        // exception here lets the screen still open, just without the back arrow.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);// show back button
            } catch (NullPointerException ne){
                Log.d("AllApplicationsActivity", "NullPointer setDisplayHomeAsUpEnabled(Back Arrow).."); // sometimes there is null pointer
            }

        }

        // This query needs AppDatabase.init to have run first, which happens above. Whatever list
        // comes back is what the screen shows.
        List<AppInfo> applicationsList = AppDatabase.getAllApps();
        for(AppInfo appInfo:applicationsList){
            // This only writes to the debug log. The list that gets displayed is unchanged.
            String log = "Name: " + appInfo.getAppName() + "Package: " + appInfo.getPackageName();
            Log.d("Apps: ",log);
        }
        AppListAdapter adapter = new AppListAdapter(this, applicationsList);
        ListView appListView = findViewById(R.id.lvAllApplications);
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }



}

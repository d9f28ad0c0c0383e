/*
 * Shows a vertical list of the apps stored as a scan result, read as JSON from the "malShare"
 * preferences and handed to ScanResultAdapter.
 */
package com.elvavel.keeper;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavel.keeper.adapters.ScanResultAdapter;
import com.elvavel.keeper.model.AppInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ScanResultActivity extends AppCompatActivity {

    RecyclerView resultRecycler;

    public ArrayList<AppInfo> scanResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);

        resultRecycler = findViewById(R.id.rcvScanResult);

        // getSupportActionBar returns null when the theme has no action bar. That case is caught
        // and logged, and the screen is left without a back arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            try{
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }catch (NullPointerException e){
                Log.d("ScanResultActivity", "NullPointer setDisplayHomeAsUpEnabled(Back Arrow)..");
            }
        }

        // Reads the list saved under "malShare"/"malware_json", a JSON array of AppInfo; before
        // any scan the list is empty.
        SharedPreferences prefs = getSharedPreferences("malShare", MODE_PRIVATE);
        String appsJson = prefs.getString("malware_json", "[]");
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds AppInfo objects. A raw list type would give generic maps instead.
        Type t = new TypeToken<ArrayList<AppInfo>>(){}.getType();
        scanResults = new Gson().fromJson(appsJson, t);

        ScanResultAdapter adapter = new ScanResultAdapter(getApplicationContext(), scanResults);
        resultRecycler.setAdapter(adapter);
        // A vertical LinearLayoutManager lays out one row per app, top to bottom.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        resultRecycler.setLayoutManager(llm);

    }
}

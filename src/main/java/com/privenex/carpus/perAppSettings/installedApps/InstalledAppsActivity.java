package com.privenex.carpus.perAppSettings.installedApps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.privenex.carpus.R;
import com.privenex.carpus.utils.AppUtil;

/**
 * Hosts the installed-apps picker, started for a result: the intent's extras name the packages to
 * leave out, and the result holds the selected ones.
 */
public class InstalledAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pref_container, new InstalledAppsFragment())
                    .commit();
        }
    }
}

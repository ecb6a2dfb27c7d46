/*
 * Hosts the settings screen. It lists five headers that each open one settings fragment, styles
 * the toolbar and status bar, and notes whether any preference changed while it was open. A
 * PrefsListener that is registered with App in onCreate sets mPrefsUpdated on any change. onPause
 * then posts a sticky PrefsUpdatedEvent on EventBus and clears the flag. As a result, subscribers
 * hear about changes once, when the user leaves, rather than once per edit.
 */
package com.privenex.carpus.prefs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.carpus.utils.AppUtil;
import com.privenex.tafEventControl.events.PrefsUpdatedEvent;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.ruic.pref.preferenceActivity.HeaderInfo;
import com.privenex.taflib.ruic.pref.preferenceActivity.MyPreferenceActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends MyPreferenceActivity {
    private static String TAG = SettingsActivity.class.getSimpleName();
    public static String KEY_HEADER_GENERAL = "headerGeneral";
    public static String KEY_HEADER_ACTIVATION = "headerActivation";
    public static String KEY_HEADER_WIDGET = "headerWidget";
    public static String KEY_HEADER_GESTURE = "headerGesture";
    public static String KEY_HEADER_ACTIONS = "headerActions";
    /**
     * The application context, used for locale setup and header construction.
     */
    Context mContext;
    /**
     * Set by PrefsListener and read and cleared in onPause; it batches any number of edits into
     * one event.
     */
    private boolean mPrefsUpdated;
    private PrefsListener mPrefsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate so that every view inflated afterwards
        // uses it.
        AppUtil.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mContext = getApplicationContext();

        AppHelper.setLocale(mContext,App.getGeneralPrefHelper().getLanguage());

        mPrefsUpdated = false;
        // The listener holds the activity only through a weak reference, so App's listener list
        // does not by itself keep this activity alive.
        mPrefsListener = new PrefsListener(this);
        App.addPrefListener(mPrefsListener);


        setupActionBar();
    }

    void setupActionBar() {
        // activity_settings must contain a view with the id toolbar, or the casts and action bar
        // calls below fail.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.pref_title);

        // Status bar tint: SystemBarTintManager on KitKat, native color from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            // KitKat needs the app's own colorPrimaryDark attribute and a tint manager, because
            // the framework attribute and setStatusBarColor exist only from Lollipop. Below KitKat
            // the status bar is left unchanged.
            int color = ThemeHelper.getColor(this, R.attr.colorPrimaryDark);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ThemeHelper.getColor(this, android.R.attr.colorPrimaryDark);

            getWindow().setStatusBarColor(color);
        }
    }


    @Override
    public List onCreateHeaders() {
        // Headers appear in the order they are added, so the gesture header comes last.
        List<HeaderInfo> target = new ArrayList<HeaderInfo>();

        target.add(new HeaderInfo(mContext,
                KEY_HEADER_GENERAL,
                GeneralSettingsFragment.class,
                getResources().getString(R.string.pref_header_general),
                AppUtil.tintSettingIcon(this, R.drawable.ic_settings_general)));

        target.add(new HeaderInfo(mContext,
                KEY_HEADER_ACTIVATION,
                ActivationSettingsFragment.class,
                getResources().getString(R.string.pref_header_activation),
                AppUtil.tintSettingIcon(this, R.drawable.ic_settings_activation)));



        target.add(new HeaderInfo(mContext,
                KEY_HEADER_WIDGET,
                WidgetSettingsFragment.class,
                getResources().getString(R.string.pref_header_widget),
                AppUtil.tintSettingIcon(this, R.drawable.ic_settings_widget)));


        target.add(new HeaderInfo(mContext,
                KEY_HEADER_ACTIONS,
                ActionsSettingsFragment.class,
                getResources().getString(R.string.pref_header_actions),
                AppUtil.tintSettingIcon(this, R.drawable.ic_settings_actions)));



        target.add(new HeaderInfo(mContext,
                KEY_HEADER_GESTURE,
                GestureSettingsFragment.class,
                getResources().getString(R.string.pref_header_gesture),
                AppUtil.tintSettingIcon(this, R.drawable.ic_settings_gesture)));



        return target;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        // A view produced by the parent class is used as is.
        if (view != null) return view;

        // From Lollipop on, returning null leaves the widget to the default inflater.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return null;
        // Before Lollipop, inflate AppCompat versions of these framework widgets.
        switch (name) {
            case "EditText" :
                return new AppCompatEditText(this, attrs);
            case "Spinner" :
                return new AppCompatSpinner(this, attrs);
            case "CheckBox" :
                return new AppCompatCheckBox(this, attrs);
            case "RadioButton" :
                return new AppCompatRadioButton(this, attrs);
            case "CheckedTextView" :
                return new AppCompatCheckedTextView(this, attrs);
        }
        // Names outside the switch also fall back to the default inflater.
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow acts exactly like the back key.
            case android.R.id.home:
                goToBackScreen();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void goToBackScreen() {
        onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Posted sticky so a subscriber that registers later still receives it. The flag is
        // cleared so that a later pause without new edits posts nothing.
        if (mPrefsUpdated) {
            EventBus.getDefault().postSticky(new PrefsUpdatedEvent());

            mPrefsUpdated = false;
        }
    }


    /**
     * Static, so it holds no implicit reference to the activity, only the weak one below.
     */
    private static class PrefsListener extends BasePrefsHelper.PrefsListener {
        WeakReference outerPtr;

        public PrefsListener(SettingsActivity outer) {
            outerPtr = new WeakReference(outer);
        }

        @Override
        public void onPrefChanged(String key) {
            // get returns null once the activity has been collected, and the change is then
            // ignored.
            SettingsActivity outer = (SettingsActivity) outerPtr.get();
            if (outer != null) {
                LogHelper.log("SettingsActivity onPrefChanged " + key);
                // A private field of the enclosing class, reachable because this class is nested
                // inside it.
                outer.mPrefsUpdated = true;
            }
        }


    }
}

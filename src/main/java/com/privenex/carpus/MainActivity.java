package com.privenex.carpus;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.privenex.carpus.edit.CreateGestureFragment;
import com.privenex.carpus.edit.EditGestureFragment;
import com.privenex.carpus.managedGestures.ManagedGesturesFragment;
import com.privenex.carpus.prefs.SettingsActivity;
import com.privenex.carpus.pro.ProHelper;
import com.privenex.carpus.test.PageInfo;
import com.privenex.carpus.test.TutoViewPagerAdapter;
import com.privenex.carpus.ui.AboutFragment;
import com.privenex.carpus.utils.AppUtil;
import com.privenex.tafEventControl.events.PrefsUpdatedEvent;
import com.privenex.tafEventControl.server.BaseServer;
import com.privenex.tafEventControl.server.BaseServerManager;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.interfaces.CallbackListener;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the gesture list and the screens it opens, with the switch that starts and
 * stops the server.
 */
public class MainActivity extends AppCompatActivity {
    public static final int FRAGMENT_MANAGED_GESTURES = 0;
    public static final int FRAGMENT_EDIT_GESTURE = 1;
    public static final int FRAGMENT_CREATE_GESTURE = 2;
    public static final int FRAGMENT_ABOUT = 3;

    private SwitchCompat mStartSwitch;
    // Set while the switch is moved by code, so that it starts or stops nothing.
    private boolean mSyncingSwitch;

    // Fields: the server manager holds both weakly. Both may be called on other threads.
    private final CallbackListener mServerCallback = new CallbackListener() {
        @Override
        public void onFinish(boolean isOk, Object data) {
            syncStartSwitchOnUi();
        }
    };
    private final BaseServerManager.ServerStateListener mServerStateListener = new BaseServerManager.ServerStateListener() {
        @Override
        public void onStateChanged(int state) {
            if (state == BaseServer.STATE_STARTED || state == BaseServer.STATE_STOPPED) {
                syncStartSwitchOnUi();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppHelper.setLocale(getApplicationContext(), App.getGeneralPrefHelper().getLanguage());
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mStartSwitch = (SwitchCompat) findViewById(R.id.sc_start);
        mStartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mSyncingSwitch) {
                    return;
                }
                if (isChecked) {
                    App.getServerManager().startAsync(mServerCallback);
                } else {
                    App.getServerManager().stopAsync(mServerCallback);
                }
            }
        });
        App.getServerManager().addServerStateListener(mServerStateListener);

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateActionBar();
            }
        });
        if (savedInstanceState == null) {
            loadFragment(FRAGMENT_MANAGED_GESTURES, null, false);
        }
        updateActionBar();
        showTutorialOnFirstLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncStartSwitch();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Settings were changed: the screen is built again in the new theme and language.
     */
    public void onEventMainThread(PrefsUpdatedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        recreate();
    }

    public void loadFragment(int fragmentId, Bundle args, boolean addToBackStack) {
        Fragment fragment;
        switch (fragmentId) {
            case FRAGMENT_EDIT_GESTURE:
                fragment = new EditGestureFragment();
                break;
            case FRAGMENT_CREATE_GESTURE:
                fragment = new CreateGestureFragment();
                break;
            case FRAGMENT_ABOUT:
                fragment = new AboutFragment();
                break;
            default:
                fragment = new ManagedGesturesFragment();
        }
        fragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The screens are framework fragments.
     */
    @Override
    public void onBackPressed() {
        if (!AppHelper.popFragmentBackStack(this)) {
            super.onBackPressed();
        }
    }

    private void updateActionBar() {
        boolean isHome = getFragmentManager().getBackStackEntryCount() == 0;
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isHome);
        if (isHome) {
            getSupportActionBar().setTitle(ProHelper.getAppTitle(this));
        }
    }

    private void syncStartSwitchOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncStartSwitch();
            }
        });
    }

    private void syncStartSwitch() {
        mSyncingSwitch = true;
        mStartSwitch.setChecked(App.getServerManager().isStarted());
        mSyncingSwitch = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_about:
                loadFragment(FRAGMENT_ABOUT, null, true);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tutorial shows on the first launch of the screen only.
     */
    private void showTutorialOnFirstLaunch() {
        if (!App.getPrefHelper().getUiFirstTime()) {
            return;
        }
        App.getPrefHelper().setUiFirstTime(false);
        List<PageInfo> pages = new ArrayList<>();
        addTutorialPage(pages, R.drawable.ic_tilt_forward_big, R.string.gesture_tiltForward);
        addTutorialPage(pages, R.drawable.ic_tilt_backward_big, R.string.gesture_tiltBackward);
        addTutorialPage(pages, R.drawable.ic_tilt_left_big, R.string.gesture_tiltLeft);
        addTutorialPage(pages, R.drawable.ic_tilt_right_big, R.string.gesture_tiltRight);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new TutoViewPagerAdapter(this, pages));
        new AlertDialog.Builder(this)
                .setView(pager)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    private void addTutorialPage(List<PageInfo> pages, int imageRes, int titleRes) {
        PageInfo page = new PageInfo();
        page.imageRes = imageRes;
        page.title = getString(titleRes);
        pages.add(page);
    }
}

package com.privenex.taflib;

import static org.junit.Assert.assertEquals;

import com.privenex.carpus.App;
import com.privenex.carpus.prefs.WidgetPrefHelper;
import com.privenex.taflib.helpers.BasePrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void listenersHearEachChangedKeyOnceUntilRemoved() {
        final List<String> heard = new ArrayList<>();
        BasePrefsHelper.PrefsListener listener = new BasePrefsHelper.PrefsListener() {
            @Override
            public void onPrefChanged(String key) {
                heard.add(key);
            }
        };
        WidgetPrefHelper helper = App.getWidgetPrefHelper();
        helper.addPrefsListener(listener);
        helper.addPrefsListener(listener);
        helper.setWidgetTransparency(helper.getWidgetTransparency() + 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals(WidgetPrefHelper.KEY_PREF_WIDGET_TRANSPARENCY, heard.get(0));

        helper.removePrefsListener(listener);
        helper.setWidgetTransparency(helper.getWidgetTransparency() + 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }
}

package com.privenex.tafEventControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;

import com.privenex.carpus.App;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.actions.apps.LaunchAppAction;
import com.privenex.tafEventControl.actions.actions.communication.NewEmailAction;
import com.privenex.tafEventControl.actions.actions.communication.NewSmsAction;
import com.privenex.tafEventControl.actions.actions.communication.PhoneCallAction;
import com.privenex.tafEventControl.actions.actions.general.OpenUrlAction;
import com.privenex.tafEventControl.actions.actions.general.TorchAction;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.managers.RecentAppsManager;
import com.privenex.taflib.managers.RunningAppsWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private Action run(String id) {
        Action action = App.getActionManager().findAction(id);
        action.run();
        ShadowLooper.idleMainLooper();
        return action;
    }

    private Intent nextActivity() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void intentActionsStartTheirSystemScreen() {
        run("home");
        Intent home = nextActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        run("camera");
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
        run("gallery");
        assertTrue(nextActivity().getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
        run("contacts");
        assertTrue(nextActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CONTACTS));
        run("voiceSearch");
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, nextActivity().getAction());
        run("settings");
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void actionsWithParamsRunWithThem() {
        Action call = App.getActionManager().findAction(PhoneCallAction.ID);
        call.setParam(PhoneCallAction.PARAM_NUMBER, "5551234");
        call.run();
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:5551234", intent.getDataString());

        Action sms = App.getActionManager().findAction(NewSmsAction.ID);
        sms.setParam(NewSmsAction.PARAM_NUMBER, "5551234");
        sms.run();
        assertEquals("sms:5551234", nextActivity().getDataString());

        Action mail = App.getActionManager().findAction(NewEmailAction.ID);
        mail.setParam(NewEmailAction.PARAM_ADDRESS, "a@b.org");
        mail.run();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:a@b.org", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        Action url = App.getActionManager().findAction(OpenUrlAction.ID);
        url.setParam(OpenUrlAction.PARAM_URL, "example.org/a?b=1&c=2");
        url.run();
        assertEquals("http://example.org/a?b=1&c=2", nextActivity().getDataString());

        Action launch = App.getActionManager().findAction(LaunchAppAction.ID);
        launch.setParam(LaunchAppAction.PARAM_PACKAGE, mApp.getPackageName());
        launch.run();
        assertEquals(mApp.getPackageName(), nextActivity().getComponent().getPackageName());
    }

    @Test
    public void mediaActionsSendTheirKeys() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        for (String id : Arrays.asList("mediaTogglePlay", "mediaNext", "mediaPrevious", "mediaStop")) {
            run(id);
        }
        List<KeyEvent> events = shadowOf(audio).getDispatchedMediaKeyEvents();
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_STOP};
        assertEquals(8, events.size());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], events.get(2 * i).getKeyCode());
            assertEquals(KeyEvent.ACTION_DOWN, events.get(2 * i).getAction());
            assertEquals(KeyEvent.ACTION_UP, events.get(2 * i + 1).getAction());
        }
    }

    @Test
    public void systemServiceActionsToggleTheirState() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        run("sound");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        run("sound");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run("sound");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        run("wifi");
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        BluetoothManager bluetooth = (BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE);
        boolean bluetoothOn = bluetooth.getAdapter().isEnabled();
        run("bluetooth");
        assertEquals(!bluetoothOn, bluetooth.getAdapter().isEnabled());
    }

    @Test
    public void torchTurnsOnThroughTheCameraAndOffAgain() throws Exception {
        Field field = TorchAction.class.getDeclaredField("sCam");
        field.setAccessible(true);
        run("torch");
        assertTrue(shadowOf((Camera) field.get(null)).isReleased());

        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.release();

        run("torch");
        Camera torch = (Camera) field.get(null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        assertTrue(shadowOf(torch).isPreviewing());
        run("torch");
        assertTrue(shadowOf(torch).isReleased());
    }

    @Test
    public void accessibilityActionsPerformGlobalActions() {
        MainAccessibilityService service = Robolectric.setupService(MainAccessibilityService.class);
        service.onServiceConnected();
        for (String id : Arrays.asList("back", "recentApps", "notificationPanel", "quickSettings", "powerPanel")) {
            assertTrue(App.getActionManager().findAction(id).requiresAccessibilityService());
            run(id);
        }
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                        AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS,
                        AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void killAppEndsTheAppInFront() throws Exception {
        ActivityManager manager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.front", "com.example.front.Main");
        shadowOf(manager).setTasks(Collections.singletonList(task));
        RunningAppsWatcher.i().start();
        for (int i = 0; i < 100 && RunningAppsWatcher.i().getForegroundApp().isEmpty(); i++) {
            Thread.sleep(20);
        }
        run("killApp");
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("com.example.front", shadowOf(manager).getBackgroundPackage());
        RunningAppsWatcher.i().stop();
    }

    private void bringToFront(String packageName) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        for (int i = 0; i < 100 && !RunningAppsWatcher.i().getForegroundApp().equals(packageName); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void installLaunchable(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }

    @Test
    public void previousAndNextAppFollowTheAppsInFront() throws Exception {
        installLaunchable("com.example.mail");
        installLaunchable("com.example.maps");
        RunningAppsWatcher.i().setWatcherRefreshDelay(20);
        RunningAppsWatcher.i().start();
        RecentAppsManager.i().start(mApp);
        bringToFront("com.example.mail");
        bringToFront("com.example.maps");

        run("prevApp");
        assertEquals("com.example.mail", nextActivity().getComponent().getPackageName());
        run("nextApp");
        assertEquals("com.example.maps", nextActivity().getComponent().getPackageName());
        run("nextApp");
        assertNull(nextActivity());
        RunningAppsWatcher.i().stop();
    }
}

package com.privenex.carpus;

import com.privenex.carpus.actions.ActionManager;
import com.privenex.carpus.db.DbHelper;
import com.privenex.carpus.prefs.ActionsPrefHelper;
import com.privenex.carpus.prefs.ActivationPrefHelper;
import com.privenex.carpus.prefs.GeneralPrefHelper;
import com.privenex.carpus.prefs.GesturePrefHelper;
import com.privenex.carpus.prefs.PrefHelper;
import com.privenex.carpus.prefs.WidgetPrefHelper;
import com.privenex.carpus.server.ServerManager;
import com.privenex.carpus.ui.GesturePreviewOverlay;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.tafEventControl.EventControlApp;
import com.privenex.tafEventControl.actions.actions.general.TorchAction;
import com.privenex.tafEventControl.actions.util.AnchorOverlay;
import com.privenex.tafEventControl.server.BaseServer;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.tafEventControl.ui.Feedback.ActionFeedbackOverlay;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.managers.RecentAppsManager;
import com.privenex.taflib.managers.RunningAppsWatcher;

import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as each test starts it. Robolectric makes a new application for every test in one
 * process, so the singletons that a process keeps for its life, its own and its libraries', are
 * cleared first.
 */
public class TestApp extends App {
    private static final Class<?>[] SINGLETONS = {App.class, EventControlApp.class, Gtaf.class,
            PrefHelper.class, GeneralPrefHelper.class, ActivationPrefHelper.class, ActionsPrefHelper.class,
            GesturePrefHelper.class, WidgetPrefHelper.class, DbHelper.class, ServerManager.class,
            ActionManager.class, WidgetOverlay.class, GesturePreviewOverlay.class, ActionFeedbackOverlay.class,
            AnchorOverlay.class, RecentAppsManager.class, RunningAppsWatcher.class, BaseServer.class,
            MainAccessibilityService.class, TorchAction.class, com.privenex.tafEventControl.jni.JniProxy.class,
            EventBus.class};

    @Override
    public void onCreate() {
        RunningAppsWatcher.i().stop();
        try {
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                            || field.getType() == String.class
                            || (field.getType().isPrimitive() && field.getType() != boolean.class)
                            || field.getType().getSimpleName().endsWith("ReleaseListenerImpl")) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
            // The list animations' library keeps its running animations per thread.
            ValueAnimator.clearAllAnimations();
            Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
            handler.setAccessible(true);
            ((ThreadLocal<?>) handler.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}

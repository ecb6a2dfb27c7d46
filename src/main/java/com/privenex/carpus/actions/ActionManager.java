/*
 * Builds the catalogue of actions as a tree: seven category Actions, each holding the concrete
 * actions created in setupActions, registered with the base manager under the category's id. One
 * shared instance lives in a static field. i creates it lazily, reload swaps it for a fresh one
 * built on the same Context, and release clears the field so the next i call starts over. i and
 * reload are synchronized on the class; release is not, although it writes the same field.
 */
package com.privenex.carpus.actions;

import android.content.Context;

import com.privenex.carpus.R;
import com.privenex.carpus.actions.scroll.ScrollDownAction;
import com.privenex.carpus.actions.scroll.ScrollLeftAction;
import com.privenex.carpus.actions.scroll.ScrollRightAction;
import com.privenex.carpus.actions.scroll.ScrollToBottomAction;
import com.privenex.carpus.actions.scroll.ScrollToLeftmostAction;
import com.privenex.carpus.actions.scroll.ScrollToRightmostAction;
import com.privenex.carpus.actions.scroll.ScrollToTopAction;
import com.privenex.carpus.actions.scroll.ScrollUpAction;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.actions.actions.apps.KillAppAction;
import com.privenex.tafEventControl.actions.actions.apps.LaunchAppAction;
import com.privenex.tafEventControl.actions.actions.apps.NextAppAction;
import com.privenex.tafEventControl.actions.actions.apps.PrevAppAction;
import com.privenex.tafEventControl.actions.actions.communication.ContactsAction;
import com.privenex.tafEventControl.actions.actions.communication.NewEmailAction;
import com.privenex.tafEventControl.actions.actions.communication.NewSmsAction;
import com.privenex.tafEventControl.actions.actions.communication.PhoneCallAction;
import com.privenex.tafEventControl.actions.actions.general.FullScreenAction;
import com.privenex.tafEventControl.actions.actions.general.OpenUrlAction;
import com.privenex.tafEventControl.actions.actions.general.ShortcutAction;
import com.privenex.tafEventControl.actions.actions.general.TorchAction;
import com.privenex.tafEventControl.actions.actions.general.VoiceSearchAction;
import com.privenex.tafEventControl.actions.actions.media.CameraAction;
import com.privenex.tafEventControl.actions.actions.media.GalleryAction;
import com.privenex.tafEventControl.actions.actions.media.MediaNextAction;
import com.privenex.tafEventControl.actions.actions.media.MediaPreviousAction;
import com.privenex.tafEventControl.actions.actions.media.MediaStopAction;
import com.privenex.tafEventControl.actions.actions.media.MediaTogglePlayAction;
import com.privenex.tafEventControl.actions.actions.media.SoundAction;
import com.privenex.tafEventControl.actions.actions.nav.BackAction;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;
import com.privenex.tafEventControl.actions.actions.nav.RecentAppsAction;
import com.privenex.tafEventControl.actions.actions.settings.BluetoothAction;
import com.privenex.tafEventControl.actions.actions.settings.NotificationPanelAction;
import com.privenex.tafEventControl.actions.actions.settings.PowerPanelAction;
import com.privenex.tafEventControl.actions.actions.settings.QuickSettingsAction;
import com.privenex.tafEventControl.actions.actions.settings.SettingsAction;
import com.privenex.tafEventControl.actions.actions.settings.WifiAction;

public class ActionManager extends BaseActionManager {

    /**
     * Holds the instance that i hands out. i and reload set it and release clears it, so it is
     * null before the first i call and after any release.
     */
    private static ActionManager sInstance;

    /**
     * Creates the instance on the first call only. Later calls return that instance and ignore
     * their context argument, so the Context of whichever caller came first is used until reload
     * or release. Because the method is synchronized, two threads racing on the first call still
     * get the same object.
     */
    public static synchronized ActionManager i(Context context) {
        if (sInstance == null) {
            sInstance = new ActionManager(context);
        }
        return sInstance;
    }

    /**
     * The constructor is public, so other managers can be built besides the shared one. Calling
     * release on any of them still clears the shared static reference.
     */
    public ActionManager(Context context) {
        super(context);
    }


    /**
     * Rebuilds the shared instance from scratch. It does nothing if no instance exists yet.
     */
    public synchronized static void reload() {
        if ( sInstance != null) {
            // The context has to be read before release, because release sets sInstance to null
            // and the call after it would then fail.
            Context context = sInstance.getContext();
            sInstance.release();
            // The new instance is assigned only after release has run. release nulls the field, so
            // the reverse order would wipe out the new instance.
            sInstance = new ActionManager(context);
        }
    }



    @Override
    public void release() {
        super.release();
        // Clearing the static field makes the next i call build a new manager instead of returning
        // this released one.
        sInstance = null;
    }

    @Override
    public void setupActions(){
        Action apps = new Action(this, ID_CATEGORY_APPS, getContext().getResources().getString(R.string.gaction_catTitle_apps)
                ,R.attr.ic_gaction_cat_apps);
        
        Action communication = new Action(this, ID_CATEGORY_COMMUNICATION, getContext().getResources().getString(R.string.gaction_catTitle_communication)
                ,R.attr.ic_gaction_cat_communication);

        Action nav = new Action(this, ID_CATEGORY_NAV, getContext().getResources().getString(R.string.gaction_catTitle_nav)
                ,R.attr.ic_gaction_cat_nav);

        Action media = new Action(this, ID_CATEGORY_MEDIA, getContext().getResources().getString(R.string.gaction_catTitle_media)
                ,R.attr.ic_gaction_cat_media);

        Action settings = new Action(this, ID_CATEGORY_SETTINGS, getContext().getResources().getString(R.string.gaction_catTitle_settings)
                ,R.attr.ic_gaction_cat_settings);
        
        Action scroll = new Action(this, ID_CATEGORY_SCROLL, getContext().getResources().getString(R.string.gaction_catTitle_scroll)
                ,R.attr.ic_gaction_cat_scroll);

        Action general = new Action(this, ID_CATEGORY_GENERAL, getContext().getResources().getString(R.string.gaction_catTitle_general)
                ,R.attr.ic_gaction_cat_general);

        // Each concrete action is built from this manager alone. The scroll actions shown here
        // take their titles from resources through the manager's context and fix their own ids and
        // icons.
        Action actionNavHome = new NavHomeAction(this);
        Action actionTorch = new TorchAction(this);
        Action actionLaunchApp = new LaunchAppAction(this);
        Action actionUrl = new OpenUrlAction(this);
        Action actionCall= new PhoneCallAction(this);
        Action actionSms = new NewSmsAction(this);
        Action actionMail = new NewEmailAction(this);
        Action actionNavBack = new BackAction(this);
        Action actionPowerPanel = new PowerPanelAction(this);
        Action actionNotificationPanel = new NotificationPanelAction(this);
        Action actionQuickSettings = new QuickSettingsAction(this);
        Action actionVoiceSearch = new VoiceSearchAction(this);
        Action actionRecentApps = new RecentAppsAction(this);

        Action actionSound = new SoundAction(this);
        Action actionWifi = new WifiAction(this);
        Action actionBluetooth = new BluetoothAction(this);

        Action actionKillApp = new KillAppAction(this);
        Action actionPrevApp = new PrevAppAction(this);
        Action actionNextApp = new NextAppAction(this);

        // The stepwise scrolls are ScrollAction subclasses with adjustable speed and acceleration.
        // The four scroll-to-end actions below extend Action directly and have no such parameters.
        Action scrollUp = new ScrollUpAction(this);
        Action scrollRight = new ScrollRightAction(this);
        Action scrollDown = new ScrollDownAction(this);
        Action scrollLeft = new ScrollLeftAction(this);


        Action actionScrollToTop = new ScrollToTopAction(this);
        Action actionScrollToRightmost = new ScrollToRightmostAction(this);
        Action actionScrollToBottom = new ScrollToBottomAction(this);
        Action actionScrollToLeftmost = new ScrollToLeftmostAction(this);

        Action actionMediaTogglePlay = new MediaTogglePlayAction(this);
        Action actionMediaNext = new MediaNextAction(this);
        Action actionMediaPrevious = new MediaPreviousAction(this);
        Action actionMediaStop = new MediaStopAction(this);

        Action shortcut = new ShortcutAction(this);

        Action actionContacts = new ContactsAction(this);
        Action actionCamera = new CameraAction(this);
        Action actionGallery = new GalleryAction(this);

        Action actionSettings = new SettingsAction(this);

        Action actionFullScreen = new FullScreenAction(this);


        // Each leaf action is attached to exactly one category, in the order listed here within
        // that category.
        general.addAction(shortcut);
        general.addAction(actionUrl);
        general.addAction(actionVoiceSearch);
        general.addAction(actionTorch);
        general.addAction(actionFullScreen);

        apps.addAction(actionLaunchApp);
        apps.addAction(actionPrevApp);
        apps.addAction(actionNextApp);
        apps.addAction(actionKillApp);
        communication.addAction(actionContacts);
        communication.addAction(actionCall);
        communication.addAction(actionSms);
        communication.addAction(actionMail);

        nav.addAction(actionNavHome);
        nav.addAction(actionNavBack);
        nav.addAction(actionRecentApps);

        media.addAction(actionSound);
        media.addAction(actionMediaTogglePlay);
        media.addAction(actionMediaNext);
        media.addAction(actionMediaPrevious);
        media.addAction(actionMediaStop);
        media.addAction(actionCamera);
        media.addAction(actionGallery);

        settings.addAction(actionSettings);
        settings.addAction(actionQuickSettings);
        settings.addAction(actionWifi);
        settings.addAction(actionBluetooth);
        settings.addAction(actionPowerPanel);
        settings.addAction(actionNotificationPanel);



        // Both the stepwise group and the scroll-to-end group follow the same order: up, right,
        // down, left.
        scroll.addAction(scrollUp);
        scroll.addAction(scrollRight);
        scroll.addAction(scrollDown);
        scroll.addAction(scrollLeft);
        scroll.addAction(actionScrollToTop);
        scroll.addAction(actionScrollToRightmost);
        scroll.addAction(actionScrollToBottom);
        scroll.addAction(actionScrollToLeftmost);




        // Categories are registered keyed by their own getId rather than by the constants, which
        // keeps each key in step with the id the category reports.
        addAction(general.getId(), general);
        addAction(apps.getId(), apps);
        addAction(communication.getId(), communication);
        addAction(nav.getId(), nav);
        addAction(media.getId(), media);
        addAction(settings.getId(), settings);
        addAction(scroll.getId(), scroll);

    }
}

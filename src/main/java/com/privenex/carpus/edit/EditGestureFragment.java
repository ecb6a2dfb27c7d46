/*
 * Provides the preference screen for creating or editing one tilt gesture: a title, an enable
 * switch, a row showing the recorded gesture plot and a row for choosing the action it triggers.
 * onCreate reads the optional gesture id argument to choose new or edit mode, and
 * onActivityCreated then fills the rows either with defaults or from the stored database entity.
 * Recording happens in another fragment, so before leaving, the working state is posted as a
 * sticky GestureSavedStateEvent on the EventBus. On resume, the sticky registration hands back
 * that state and a GestureCreatedEvent carrying the recorded sequence. The accept menu item checks
 * the free-version gesture limit and, for enabled gestures, readiness, then writes the fields into
 * the entity and adds or updates it in the gesture database.
 */
package com.privenex.carpus.edit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jenzz.materialpreference.PreferenceCategory;
import com.jenzz.materialpreference.SwitchPreference;
import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.events.GestureCreatedEvent;
import com.privenex.carpus.events.GestureSavedStateEvent;
import com.privenex.carpus.managedGestures.GestureEntry;
import com.privenex.carpus.pro.ProConfig;
import com.privenex.carpus.pro.ProHelper;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.carpus.utils.AppUtil;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.ruic.listDialog.DefaultListDialog;
import com.privenex.tafEventControl.ruic.listDialog.Entry;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ruic.pref.IconPreference;
import com.privenex.tafshell.helpers.RootHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the listener for preference clicks, shared preference changes, action
 * parameter changes and action list selections, so each callback dispatches on keys or on its own
 * state.
 */
public class EditGestureFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener
        , Preference.OnPreferenceChangeListener
        , Preference.OnPreferenceClickListener
        , Action.ParamsListener
        , DefaultListDialog.ItemSelectionListener
{
    public static String TAG = EditGestureFragment.class.getSimpleName();


    /**
     * Values for mMode: on accept a new gesture is added to the database, while an edited one is
     * updated in place.
     */
    private static int  MODE_NEW = 0;
    private static int  MODE_EDIT = 1;


    /**
     * Argument key holding the database id of the gesture to edit; its mere presence switches init
     * into edit mode.
     */
    public static String ARG_GESTURE_ID = "argGestureId";


    /**
     * Rows looked up by key in initViews; the accessibility, root and similar-gestures rows are
     * detached there and re-attached only when the current action or tilt sequence calls for them.
     */
    private IconPreference mCreateGestureView;
    private IconPreference mSelectActionView;
    private IconPreference mEnableAccessibilityView;
    private IconPreference mIsRootedView;
    private IconPreference mSimilarGesturesView;
    private SwitchPreference mEnableGestureView;
    private EditTextPreference mTitleView;

    private PreferenceCategory mActionCategoryView;
    private PreferenceCategory mGestureCategoryView;


    // members
    Context mContext;
    /**
     * Supplies the preference keys and reads back the title and enable values that the rows
     * persist to its shared preferences.
     */
    EditGestureHelper mEditGestureHelper;
    private AppCompatDialog mProDialog;
    private String mProMsg;



    /**
     * Working tilt sequence: empty for a new gesture, replaced by a GestureCreatedEvent after
     * recording or by restored state.
     */
    TiltSeq mTiltSeq;
    /**
     * Entity written on accept: a fresh instance in new mode, or the row loaded from the database
     * in edit mode.
     */
    GestureEntity mEntity;
    private int mMode;
    /**
     * Set only when the id argument is present, and read only by loadGesture.
     */
    private int mGestureId;
    /**
     * Selected action, or null when none is chosen yet or when a stored action id is not found.
     */
    Action mAction;
    private ActionListFactory mActionListFactory;
    private EventBus mEventBus;



    /**
     * setRetainInstance keeps these fields across activity recreation, so init runs once per
     * fragment instance while onActivityCreated runs for each new activity. The preference manager
     * is pointed at the helper's preferences name before the XML is inflated, so the rows read and
     * write that file.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        mContext = getActivity().getApplicationContext();
        mEditGestureHelper = new EditGestureHelper(mContext);

        // The locale is applied before inflation so that preference titles resolve in the
        // configured language.
        AppHelper.setLocale(mContext, App.getGeneralPrefHelper().getLanguage());

        getPreferenceManager().setSharedPreferencesName(EditGestureHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.frag_edit_gesture);

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG,"onCreate");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log(TAG,"onDestroyView");
    }


    /**
     * Order matters: loadDefaults resets the mode to new before the arguments can switch it to
     * edit, and initViews must fill the row fields before setupListeners uses them.
     */
    void init(){
        loadDefaults();

        Bundle args = getArguments();
        // if there is an id, then an existing gesture is edited
        if(args != null &&  args.containsKey(ARG_GESTURE_ID)){
            mGestureId = args.getInt(ARG_GESTURE_ID);
            mMode = MODE_EDIT;
        }


        // Lets the fragment contribute the accept item through onCreateOptionsMenu.
        setHasOptionsMenu(true);

        initViews();
        setupListeners();

        // Pro
        mProMsg = mContext.getResources().getString(R.string.pro_proFeatureDialog_maxGesturesRestrictionMsg,
                ProConfig.RESTRICTION_MAX_GESTURES);
        // The message is formatted once, with the gesture limit; onActivityCreated builds the
        // dialog on each new activity of the retained fragment.
    }

    void loadDefaults(){

        mActionListFactory = new ActionListFactory();
        mEventBus = EventBus.getDefault();
        mEntity = new GestureEntity();

        // default mode is new
        mMode = MODE_NEW;

        // default tiltseq is empty
        mTiltSeq = new TiltSeq();
        mAction = null;

    }

    void initViews(){

        mEnableGestureView = (SwitchPreference) findPreference(mEditGestureHelper.KEY_ENABLE_GESTURE);
        mTitleView = (EditTextPreference) findPreference(mEditGestureHelper.KEY_TITLE);
        mCreateGestureView = (IconPreference) findPreference(mEditGestureHelper.KEY_CREATE_GESTURE);
        mSelectActionView = (IconPreference) findPreference(mEditGestureHelper.KEY_SELECT_ACTION);
        mEnableAccessibilityView = (IconPreference) findPreference(mEditGestureHelper.KEY_ENABLE_ACCESSIBILITY);

        mActionCategoryView = (PreferenceCategory) findPreference(mEditGestureHelper.KEY_CAT_ACTION);
        mGestureCategoryView = (PreferenceCategory) findPreference(mEditGestureHelper.KEY_CAT_GESTURE);

        mIsRootedView = (IconPreference) findPreference(mEditGestureHelper.KEY_ROOT);
        mSimilarGesturesView = (IconPreference) findPreference(mEditGestureHelper.KEY_SIMILAR_GESTURES);


        // These rows depend on the chosen action or on duplicate sequences, so they start
        // detached; updateActionView and updateSimilarGesturesView attach them later.
        mActionCategoryView.removePreference(mEnableAccessibilityView);
        mActionCategoryView.removePreference(mIsRootedView);
        mGestureCategoryView.removePreference(mSimilarGesturesView);

        // getDimension returns pixels as a float; the cast truncates any fraction.
        int imgStartSz = (int) getResources().getDimension(R.dimen.pref_startIconSize);
        int imgEndSz = (int) getResources().getDimension(R.dimen.pref_endIconSize);




        mCreateGestureView.resizeIconView(imgStartSz, imgStartSz);

        mSelectActionView.resizeIconView(imgStartSz, imgStartSz);


        // Theme attribute drawable placed behind the plot thumbnail that updateGestureView draws.
        Drawable bg = ThemeHelper.getDrawable(getActivity(), R.attr.plotThumbnailBackground);
        mCreateGestureView.setStartIconBackground(bg);



        mEnableAccessibilityView.setEndIconBackground(ThemeHelper.getDrawable(getActivity(), R.attr.heighlightBackground));

        // Tapping only the end icon, not the whole row, also opens the accessibility settings.
        mEnableAccessibilityView.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccessibilityViewClicked();


            }
        });

        // Root state is checked once here, so the end icon only becomes a store link when root is
        // missing while the view is built.
        if(!RootHelper.isRooted()){
            mIsRootedView.setEndIconBackground(ThemeHelper.getDrawable(getActivity(), R.attr.heighlightBackground));
            mIsRootedView.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRootViewClicked();
                }
            });
        }

        // The warning icon is set once; the row's visibility alone signals duplicate sequences.
        mSimilarGesturesView.setEndIcon(R.drawable.ic_warning);

        // The switch's clicks reach onPreferenceClick, whose key branches do not include it, so
        // its value is only read back from the preferences on accept.
        mEnableGestureView.setOnPreferenceClickListener(this);

    }



    /**
     * Tests readiness in a fixed order and toasts the first unmet condition only, returning false;
     * for example, an empty sequence with no action shows only the gesture-not-created warning.
     * Returns true when the sequence is non-empty, an action exists, its accessibility and root
     * needs are met, and any parameters are set.
     */
    public static boolean checkForEnable(Context context, TiltSeq tiltSeq, Action action){


        // check if ready to enable
        if(tiltSeq.size() == 0) {
            MsgHelper.toast(context, R.string.msg_warning_gestureNotCreated);
        }
        else if(action == null) {
            MsgHelper.toast(context, R.string.msg_warning_actionNotSelected);
        }
        else if(action.requiresAccessibilityService() && !MainAccessibilityService.isEnabled()) {
            MsgHelper.toast(context, R.string.msg_warning_accessibilityNotEnabled);
        }
        else if(action.requiresRoot() && !RootHelper.isRooted()) {
            MsgHelper.toast(context, R.string.msg_warning_rootNotAvailable);
        }
        else if(action.hasParams() && !action.areParamsSet()){
            MsgHelper.toast(context, R.string.msg_warning_actionParamsNotSet);
        }
        else{
            return true;
        }

        return false;
    }


    /**
     * saveState posts the working state as a sticky event, so a recreated instance can pick it up
     * through onEvent after resuming.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.log(TAG,"onSaveInstanceState");

        saveState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log(TAG,"onActivityResult");
        LogHelper.log(TAG, "mAction : " + mAction);

        if(mAction != null){
            mAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Delivered through the sticky registration in onResume after the recording fragment posts the
     * sequence. In edit mode a non-empty sequence is written to the database at once, while in new
     * mode it waits for accept. The sticky event is removed so it is not delivered again on the
     * next resume.
     */
    public void onEvent(GestureCreatedEvent event)
    {
        LogHelper.log("onEvent : " + event.getTiltSeq().toString());
        mTiltSeq = event.getTiltSeq();
        if(mTiltSeq.size() > 0) {
            if(mMode == MODE_EDIT){
                mEntity.setTiltSeq(mTiltSeq.toString());
                App.getGestureDB().update(mEntity);
            }
            updateSimilarGesturesView();
        }

        mEventBus.removeStickyEvent(event);
    }



    /**
     * Receives the sticky state posted by saveState when this fragment registers again on resume.
     */
    public void onEvent(GestureSavedStateEvent event)
    {
        LogHelper.log("onEvent GestureSavedStateEvent : " );
        restoreState(event);
    }




    @Override
    public void onResume(){
        super.onResume();
        LogHelper.log(TAG,"onResume");
        mEditGestureHelper.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        mEventBus.registerSticky(this);
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG,"onPause");
        mEditGestureHelper.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        mEventBus.unregister(this);

        if(mProDialog.isShowing()) {
            mProDialog.dismiss();
        }


        LogHelper.log(TAG, "tiltseq : " + mTiltSeq.toString());
        LogHelper.log("mAction " + mAction);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        LogHelper.log(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        ViewHelper.fixViewGroupRtl(mContext, getView());
        mProDialog = ProHelper.getProFeatureMsgDialog(getActivity(), mProMsg);

        if(mMode == MODE_NEW)
            initDefaultGesture();
        else
            loadGesture();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogHelper.log(TAG,"onSharedPreferenceChanged : " + key);
        onPrefChanged(key);
    }

    public void onPrefChanged(String key){

    }





    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater );

        menu.setGroupVisible(R.id.main_menu_group, false);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

        if (itemId == R.id.action_accept) {
            onAccept();
            handled = true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Unregistering first keeps postSticky from delivering the event straight back to this
     * instance's onEvent. The enable flag is taken from the switch because no field holds it.
     */
    private void saveState()
    {
        mEventBus.unregister(this);
        boolean enableGesture = mEnableGestureView.isChecked();
        GestureSavedStateEvent event = new GestureSavedStateEvent(mMode,
                enableGesture, mEntity, mTiltSeq, mAction);
        mEventBus.postSticky(event);


    }
    /**
     * Copies every field back from the event, then removes the sticky event so a later resume
     * cannot roll the screen back to this older state.
     */
    private void restoreState(GestureSavedStateEvent event)
    {
        mMode = event.mode;
        mEnableGestureView.setChecked(event.enabled);
        mEntity = event.entity;
        mTiltSeq = event.tiltSeq;
        mAction = event.action;

        mEventBus.removeStickyEvent(event);
    }






    /**
     * Applies only to new gestures without pro, so edits are never blocked. If
     * RESTRICTION_MAX_GESTURES were 3 and the database held 3 gestures, 3 >= 3 shows the dialog
     * and refuses; with 2 stored, saving goes on.
     */
    private boolean checkProRestriction(){
        if(mMode == MODE_NEW && !App.isPro()){
            int nbGestures = App.getGestureDB().getAll().size();
            if(nbGestures >= ProConfig.RESTRICTION_MAX_GESTURES) {

                mProDialog.show();
                return false;
            }
        }

        return true;
    }


    /**
     * Guards callbacks that can arrive after the fragment is detached or while its activity is
     * finishing.
     */
    private boolean isActivityAvailable(){
        Activity activity = getActivity();
        return (activity != null && !activity.isFinishing());
    }

    /**
     * A null id clears the action. Otherwise, the action's parameters are restored from their
     * stored string, and a listener is attached so that parameter edits refresh the row via
     * onParamsChanged. An unknown id returns before updateActionView.
     */
    private void setupAction(String actionId, String actionParams){
        if(actionId != null) {
            mAction = App.getActionManager().findAction(actionId);
            // An action id this version does not know leaves the gesture without an action.
            if(mAction == null)
                return;
            mAction.paramsFromString(actionParams);
            if(mAction.hasParams()){
                mAction.addParamsListener(this);
            }
        }else{
            mAction = null;
        }

        updateActionView();
    }



    /**
     * Refreshes the gesture, action and accessibility rows from the current fields and the current
     * service state.
     */
    private void updateView()
    {
        updateGestureView();

        updateActionView();

        updateAccessibilityView();
    }


    /**
     * Looks up stored gestures with exactly the same sequence string. In edit mode the gesture's
     * own stored row can match itself, so two matches are needed: alone it gives 1 < 2 and the row
     * stays hidden. In new mode, a single stored match gives 1 >= 1 and shows the warning.
     */
    private void updateSimilarGesturesView(){
        String tiltSeq = mTiltSeq.toString();
        List<GestureEntity> entities = App.getGestureDB().getByTiltSeq(tiltSeq);

        int threshold = 1;

        if(mMode == MODE_EDIT)
            threshold = 2;

        if(entities.size() >= threshold){
            mGestureCategoryView.addPreference(mSimilarGesturesView);
        }else if(mGestureCategoryView.findPreference(mEditGestureHelper.KEY_SIMILAR_GESTURES) != null){
            mGestureCategoryView.removePreference(mSimilarGesturesView);
        }
    }


    /**
     * Builds the action row: the title comes from the action, replaced by a non-empty parameter
     * title; the icon is the parameter icon, or else the tinted action icon. Actions with
     * parameters get a settings button as their end icon, and the accessibility and root rows are
     * attached or detached to match the action's needs. With no action, only the default icon is
     * set.
     */
    private void updateActionView(){

        LogHelper.log("mAction " + mAction);
        Drawable icon = null;
        if(mAction != null) {
            LogHelper.log("mAction getId " + mAction.getId());
            LogHelper.log("mAction getIconResId " + mAction.getIconResId());
            mSelectActionView.setTitle(mAction.getTitle());

            if(mAction.hasParams()) {
                mSelectActionView.setEndIcon(ThemeHelper.getDrawable(getActivity(), R.attr.ic_gaction_params));

                mSelectActionView.setEndIconBackground(ThemeHelper.getDrawable(getActivity(), R.attr.heighlightBackground));
                mSelectActionView.setEndIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mAction is read at click time, so the button opens the settings of
                        // whatever action is current then.
                        mAction.showSettingsUi(EditGestureFragment.this);
                    }
                });

                if(mAction.hasParamIcon())
                    icon = mAction.getParamIcon();

                if(mAction.hasParamTitle()){
                    String title = mAction.getParamTitle();
                    if(!title.isEmpty())
                        mSelectActionView.setTitle(title);
                    else
                        mSelectActionView.setTitle(mAction.getTitle());
                }
            }else{
                mSelectActionView.releaseEndIcon();
            }


            // Reached when the action has no parameters or no parameter icon.
            if(icon == null) {
                icon = mAction.getIcon(getActivity());
                icon = AppUtil.tintActionIcon(getActivity(),icon);

            }

            // requires Accessibility
            if(mAction.requiresAccessibilityService()){
                mActionCategoryView.addPreference(mEnableAccessibilityView);
                updateAccessibilityView();
            }else if(mActionCategoryView.findPreference(mEditGestureHelper.KEY_ENABLE_ACCESSIBILITY) != null){
                mActionCategoryView.removePreference(mEnableAccessibilityView);
            }

            // requires root
            if(mAction.requiresRoot()){
                mActionCategoryView.addPreference(mIsRootedView);
                if(RootHelper.isRooted()){
                    mIsRootedView.setTitle(R.string.uiEditGesture_rooted_title);
                }else{
                    mIsRootedView.setTitle(R.string.uiEditGesture_notRooted_title);
                }
                updateRootView();
            }else if(mActionCategoryView.findPreference(mEditGestureHelper.KEY_ROOT) != null){
                mActionCategoryView.removePreference(mIsRootedView);
            }
        }else{
            icon = ThemeHelper.getDrawable(getActivity(), R.attr.ic_gaction);
            icon = AppUtil.tintActionIcon(getActivity(),icon);

        }

        mSelectActionView.setStartIcon(icon);
    }



    /**
     * The start icon is cleared first so an empty sequence shows no stale plot; a non-empty one is
     * drawn as a bitmap at thumbnail size, and then the duplicate check runs.
     */
    private void updateGestureView(){
        mCreateGestureView.setStartIcon((Drawable)null);
        if(!mTiltSeq.empty()) {
            // load the plot

            int imgW = (int)getResources().getDimension(R.dimen.plotThumbnail_width);
            int imgH = (int)getResources().getDimension(R.dimen.plotThumbnail_height);
            Bitmap bmp = mTiltSeq.exportToBitmap(getActivity(), imgW, imgH);
            mCreateGestureView.setStartIcon(bmp);


            updateSimilarGesturesView();

        }
    }

    /**
     * Shows whether the accessibility service is enabled at call time; onResume calls this again
     * after the user returns from the settings.
     */
    private void updateAccessibilityView(){
        if(MainAccessibilityService.isEnabled())
            mEnableAccessibilityView.setEndIcon(R.drawable.ic_accessibility_state_on);
        else
            mEnableAccessibilityView.setEndIcon(R.drawable.ic_accessibility_state_off);
    }


    /**
     * Opens the system accessibility settings, in the flow for enabling the service if it is off
     * or for disabling it if it is on.
     */
    private void onAccessibilityViewClicked(){

        if(!MainAccessibilityService.isEnabled()) {
            AccessibilityHelper.openAccessibilitySettingsForEnable(mContext);
        }else{
            AccessibilityHelper.openAccessibilitySettingsForDisable(mContext);
        }
    }

    /**
     * Shows the root state as an on or off icon, checked at call time.
     */
    private void updateRootView(){
        if(RootHelper.isRooted())
            mIsRootedView.setEndIcon(R.drawable.ic_root_state_on);
        else
            mIsRootedView.setEndIcon(R.drawable.ic_root_state_off);
    }
    /**
     * Without root, opens the store page of a root management app; with root, the click does
     * nothing.
     */
    private void onRootViewClicked(){
        if(!RootHelper.isRooted()) {
            MarketHelper.showProductPage(mContext, "eu.chainfire.supersu");
        }
    }




    /**
     * Used only in new mode: sets the default action icon, since updateActionView draws it only
     * once an action exists, and resets the enable and title rows.
     */
    private void initDefaultGesture(){

        Drawable icon = ThemeHelper.getDrawable(getActivity(), R.attr.ic_gaction);
        icon = AppUtil.tintActionIcon(getActivity(),icon);

        mSelectActionView.setStartIcon(icon);

        // A new gesture starts enabled, with the helper's default title.
        mEnableGestureView.setChecked(true);
        mTitleView.setText(null);
    }

    /**
     * Throws when the id has no database row. Setting the switch and title also persists them to
     * the helper's preferences, which onAccept reads back; the sequence is taken from a
     * GestureEntry built on the entity.
     */
    private void loadGesture(){
        GestureEntity entity = App.getGestureDB().getOne(mGestureId);
        if(entity == null)
            throw new RuntimeException("Gesture id not found");

        mEntity = entity;
        GestureEntry entry = new GestureEntry(entity);
        mEnableGestureView.setChecked(entity.getEnabled());
        mTitleView.setText(entity.getTitle());

        Log.i("", "entity title : " + entity.getTitle());

        // plot data
        mTiltSeq = entry.getTiltSeq();
        setupAction(entity.getActionId(), entity.getActionParams());


    }



    /**
     * The enable switch already received its listener in initViews; these four rows route their
     * taps through onPreferenceClick.
     */
    private void setupListeners(){
        mCreateGestureView.setOnPreferenceClickListener(this);
        mSelectActionView.setOnPreferenceClickListener(this);
        mEnableAccessibilityView.setOnPreferenceClickListener(this);
        mIsRootedView.setOnPreferenceClickListener(this);
    }



    /**
     * Enable and title are read from the helper's preferences rather than from the rows. The pro
     * limit is checked first, and readiness only for enabled gestures, so a disabled gesture can
     * be saved unfinished. Action fields are written only when an action exists, so a null action
     * leaves any previously stored id in an edited entity. Finishes by navigating back.
     */
    private void onAccept(){

        boolean enable = mEditGestureHelper.getEnableGesture();

        if(!checkProRestriction())
            return;

        if(enable) {
            if(!checkForEnable(mContext, mTiltSeq, mAction))
                return;
        }


        String title = mEditGestureHelper.getTitle();
        mEntity.setTitle(title);
        mEntity.setTiltSeq(mTiltSeq.toString());
        mEntity.setEnabled(enable);
        if(mAction != null) {
            mEntity.setActionId(mAction.getId());
            mEntity.setActionParams(mAction.paramsToString());
        }

        if(mMode == MODE_NEW)
            App.getGestureDB().add(mEntity);
        else if(mMode == MODE_EDIT)
            App.getGestureDB().update(mEntity);

        getActivity().onBackPressed();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;

    }

    /**
     * Dispatches on the preference key and returns true for every key. Recording passes the
     * current sequence as an argument and saves state first, so this fragment can restore itself
     * on return. Selecting an action opens a themed list dialog filled by mActionListFactory.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Log.i("onPreferenceClick", key);

        if(key.equals(mEditGestureHelper.KEY_CREATE_GESTURE)){
            Bundle args = new Bundle();
            args.putParcelable(CreateGestureFragment.ARG_TILT_SEQ, mTiltSeq);

            saveState();
            ((MainActivity)getActivity()).loadFragment(MainActivity.FRAGMENT_CREATE_GESTURE, args, true);


        }else if(key.equals(mEditGestureHelper.KEY_SELECT_ACTION)){

            String dialogTitle = mContext.getResources().getString(R.string.gaction_dialogTitle);
            DefaultListDialog dialog = new DefaultListDialog(dialogTitle, mActionListFactory, R.layout.list_item_actionlist);
            dialog.addItemSelectionListener(this);
            FragmentManager fm = getActivity().getFragmentManager();

            int themeId = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
            dialog.setTheme(themeId);
            dialog.show(fm, null);


        }else if(key.equals(mEditGestureHelper.KEY_ENABLE_ACCESSIBILITY)){
            onAccessibilityViewClicked();

        }else if(key.equals(mEditGestureHelper.KEY_ROOT)){
            onRootViewClicked();

        }
        return true;
    }


    /**
     * Supplies entries and icons to the action list dialog. Each method returns null when the
     * fragment is not added, because it needs the fragment's resources and activity.
     */
    class ActionListFactory implements DefaultListDialog.EntryFactory{
        @Override
        public Drawable buildIcon(Entry entry){
            Drawable icon = null;
            if (!isAdded())
                return icon;

            Action action = App.getActionManager().findAction(entry.getId());
            if(action != null) {
                // The icon is decoded from the action's resource id; only child actions, those
                // with a parent, are tinted.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), action.getIconResId(getActivity()));
                icon = new BitmapDrawable(mContext.getResources(),  bmp);
                if(action.getParent() != null)
                    icon = AppUtil.tintActionIcon(getActivity(),icon);

            }

            return icon;
        }

        @Override
        public Drawable buildEndIcon(Entry entry){
            if (!isAdded())
                return null;

            Action action = App.getActionManager().findAction(entry.getId());
            if(action != null) {
                // -1 marks no badge. Accessibility is checked after root, so an action needing
                // both shows the accessibility badge.
                int resId = -1;
                if(action.requiresRoot())
                    resId = ThemeHelper.getResourceId(getActivity(), R.attr.ic_root);

                if(action.requiresAccessibilityService())
                    resId = ThemeHelper.getResourceId(getActivity(), R.attr.ic_accessibility);

                if(resId != -1)
                    return getActivity().getResources().getDrawable(resId);

            }
            return null;
        }


        @Override
        public List buildEntries(){
             if (!isAdded())
                 return null;
             ArrayList<Entry> entries = new ArrayList<Entry>();
            List<Action> rootActions = App.getActionManager().getRootActions();
            for (Action parentAction : rootActions) {
                Entry parentEntry = new Entry(parentAction.getId(), parentAction.getTitle());
                // for the children of each action
                List<Action> subActions = parentAction.getRootActions();
                for (Action subAction : subActions) {
                    Entry subEntry = new Entry(subAction.getId(), subAction.getTitle());
                    parentEntry.addEntry(subEntry);
                }

               entries.add(parentEntry);
            }

            return entries;
        }
    }


    @Override
    public void onParamsChanged() {
        LogHelper.log("onParamsChanged");
        if(isActivityAvailable()) {
            updateActionView();
        }
    }

    @Override
    public void onItemSelected(Entry entry) {
        if(isActivityAvailable()) {
            setupAction(entry.getId(), "");
            if (mAction.hasParams()) {
                mAction.showSettingsUi(this);
            }
        }
    }




}

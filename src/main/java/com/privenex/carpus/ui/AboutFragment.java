/*
 * Shows the app's About screen, with version, rating, contact, legal notices, social links and an
 * upgrade button. onCreate stores the application context before onCreateView inflates the layout
 * and initView wires each button to a helper call. onActivityCreated then sets the host's action
 * bar title. All click handlers reuse the stored context, so the fragment must go through onCreate
 * before any view work.
 */
package com.privenex.carpus.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ui.windows.WebDialog;

public class AboutFragment extends Fragment {

    String TAG = AboutFragment.class.getSimpleName();
    /**
     * Application context rather than the activity, set in onCreate and read by onCreateView and
     * every click listener.
     */
    private Context mContext;


    public AboutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment lifecycle runs onCreate before onCreateView, so mContext is set before initView
        // and the RTL fix read it; getActivity() must be non-null at this point.
        mContext = getActivity().getApplicationContext();
        init();
    }

    private void init(){

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Runs before the superclass call, so the title is applied as soon as the activity exists.
        setupActionBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        initView(view);

        // Runs after initView on the whole inflated tree, so it covers every view wired above.
        ViewHelper.fixViewGroupRtl(mContext, view);

        return view;
    }

    private void initView(View view){

        TextView appTitle =  (TextView) view.findViewById(R.id.app_title);
        Button rate = (Button) view.findViewById(R.id.rate);
        Button contactUs = (Button) view.findViewById(R.id.contact_us);
        Button showLegalNotices = (Button) view.findViewById(R.id.show_legal_notices);
        TextView versionTV = (TextView) view.findViewById(R.id.tv_version);

        ImageView facebook = (ImageView) view.findViewById(R.id.social_facebook);
        ImageView gPlus = (ImageView) view.findViewById(R.id.social_gplus);
        ImageView twitter = (ImageView) view.findViewById(R.id.social_twitter);
        Button upgradeB = (Button) view.findViewById(R.id.upgrade);

        // The version name is shown with a "v" prefix, e.g. a version name of "2.1" is displayed
        // as "v2.1".
        String version = AppHelper.getVersionName(mContext);
        versionTV.setText("v" + version);


        // Pro users only lose the button's visibility; the listener below is still attached but a
        // GONE view receives no clicks.
        if (App.isPro()){
            upgradeB.setVisibility(View.GONE);
        }
        upgradeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgrade();
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openURL(mContext, "www.facebook.com/exampleapps");
            }
        });
        gPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openURL(mContext, "plus.google.com/100000000000000000000");
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openURL(mContext, "twitter.com/exampleapps");
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.showProductPage(mContext);
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an email composer addressed to the vendor address held by App.
                FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL);
            }
        });

        showLegalNotices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegalNotices();
            }
        });

    }

    private void upgrade(){
        // Takes the live activity rather than mContext, since the upgrade flow is started from the
        // hosting screen.
        App.getUpgradeManager().upgrade(getActivity());
    }

    // Shows licenses.html from the assets in a web dialog.
    private void showLegalNotices() {
        // Title comes from the same string resource as the legal notices button label.
        String title =
                ResHelper.getResString(mContext, R.string.uiAbout_action_legalNotices);

        WebDialog webDialog = new WebDialog(mContext, title,
                "licenses.html", WebDialog.SRC_TYPE_ASSET );


        // A click can arrive after the fragment is detached; then getActivity() is null and the
        // dialog is simply not shown.
        Activity activity = getActivity();
        if ( activity != null ) webDialog.show(activity.getFragmentManager());
    }

    private void setupActionBar() {


        // Assumes the host is an AppCompatActivity; any other host throws a ClassCastException
        // here.
        ActionBar actBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actBar.setTitle(getResources().getString(R.string.uiAbout_windowTitle));
        // Clears any logo the host activity set, leaving only the title.
        actBar.setLogo(null);

    }

}

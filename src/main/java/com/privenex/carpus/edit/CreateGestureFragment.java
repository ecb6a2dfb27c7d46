/*
 * Lets the user build a tilt gesture of up to four steps by tapping direction buttons, then hands
 * it back to the caller. onCreate starts from an empty sequence, which the arguments may replace;
 * onCreateView then inflates the layout and wires the buttons in initView. Every edit goes through
 * the shared mTiltSeq and is followed by updateArrowsView and updateTiltList, so the arrow slots
 * and the numbered text list always mirror the sequence. The accept menu action publishes the
 * sequence as a sticky event and leaves the screen.
 */
package com.privenex.carpus.edit;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privenex.carpus.R;
import com.privenex.carpus.events.GestureCreatedEvent;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CreateGestureFragment extends Fragment {
    public static String TAG = CreateGestureFragment.class.getSimpleName();
    /**
     * Bundle key under which a caller may pass a parcelable TiltSeq to edit instead of starting
     * empty.
     */
    public static String ARG_TILT_SEQ = "argTiltSeq";
    /**
     * The gesture being edited, mutated in place by the add, remove-last and clear handlers and
     * posted as-is on accept.
     */
    TiltSeq mTiltSeq;
    private Context mContext;
    ArrayAdapter mTiltListAdapter;
    Handler mUiHandler;

    FrameLayout mDirectionPadView;
    LinearLayout mGesturePlot;
    ImageView mArrow1;
    ImageView mArrow2;
    ImageView mArrow3;
    ImageView mArrow4;
    ListView mTiltList;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Application context, used later for string resources and the RTL fix so those lookups do
        // not hold the activity.
        mContext=getActivity().getApplicationContext();
        init();
    }

    void init()
    {
        // Runs before the arguments are read so mTiltSeq is non-null even when no bundle, no key
        // or a null parcel is supplied.
        loadDefaults();

        setHasOptionsMenu(true);
        mUiHandler=new Handler();

        Bundle bundle=getArguments();
        if( bundle!=null && bundle.containsKey(ARG_TILT_SEQ)) {
            TiltSeq tiltSeq = bundle.getParcelable(ARG_TILT_SEQ);
            if( tiltSeq!=null)
                mTiltSeq=tiltSeq;
        }

    }

    void loadDefaults()
    {
        mTiltSeq = new TiltSeq();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_create_gesture, container, false);
        initView(rootView);
        ViewHelper.fixViewGroupRtl(mContext, rootView);

        return rootView;
    }


    /**
     * Looks up the controls, adds the arrow plot row, binds the list adapter and click handlers,
     * then renders the initial sequence so an argument-supplied gesture is visible at once.
     */
    private void initView(View rootView) {

        mDirectionPadView= rootView.findViewById(R.id.direction_pad);
        mGesturePlot= rootView.findViewById(R.id.gesture_plot);

        ImageButton tiltForwardBtn = rootView.findViewById(R.id.ib_tiltForward);
        ImageButton tiltBackwardBtn  = rootView.findViewById(R.id.ib_tiltBackward);
        ImageButton tiltRightBtn  = rootView.findViewById(R.id.ib_tiltRight);
        ImageButton tiltLeftBtn  = rootView.findViewById(R.id.ib_TiltLeft);
        ImageButton clearBtn  = rootView.findViewById(R.id.ib_clear);
        ImageButton removeLastBtn  = rootView.findViewById(R.id.ib_removeLast);

        // The arrow row is inflated separately and attached to the plot container; the four arrow
        // views are then found inside that container.
        LinearLayout itemView=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.gesture_plot, null);

        LinearLayout.LayoutParams itemLayoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );

        mGesturePlot.addView(itemView, itemLayoutParams);

        mArrow1= mGesturePlot.findViewById(R.id.arrow1);
        mArrow2= mGesturePlot.findViewById(R.id.arrow2);
        mArrow3= mGesturePlot.findViewById(R.id.arrow3);
        mArrow4= mGesturePlot.findViewById(R.id.arrow4);

        mTiltList= rootView.findViewById(R.id.tiltList);
        // Starts empty; updateTiltList fills it from the sequence each time it runs.
        mTiltListAdapter = new ArrayAdapter(getActivity(), R.layout.list_item_plot_description,
                R.id.text, new ArrayList());
        mTiltList.setAdapter(mTiltListAdapter);

        tiltForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTilt(Tilt.FORWARD);
            }
        });
        tiltBackwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTilt(Tilt.BACKWARD);
            }
        });
        tiltRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTilt(Tilt.RIGHT);
            }
        });
        tiltLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTilt(Tilt.LEFT);
            }
        });

        // Make the direction pad square once its size is known
        ViewHelper.addOnGlobalLayoutTask(mDirectionPadView, new Runnable() {
            @Override
            public void run() {

                // The pad is only squared when its smaller side leaves room for three button
                // widths, e.g. pad 400x600 with 100-wide buttons gives 400 > 300, so it becomes
                // 400x400, while 250x600 gives 250, which is not over 300, so it is left as laid
                // out.
                int tiltBtnWidth= tiltForwardBtn.getWidth();
                int size= (Integer)LangHelper.min(new Integer[]{mDirectionPadView.getWidth(), mDirectionPadView.getHeight()});
                if( size > tiltBtnWidth*3)
                    ViewHelper.resizeView(mDirectionPadView, size, size);

            }
        });

        removeLastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each edit re-renders both views afterwards so the arrows and the list stay in
                // step with the sequence.
                mTiltSeq.removeLast();
                updateArrowsView();
                updateTiltList();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTiltSeq.clear();
                updateArrowsView();
                updateTiltList();
            }
        });

        updateArrowsView();
        updateTiltList();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the host activity's main menu group while this screen is shown and adds the edit
        // menu, which carries the accept action.
        menu.setGroupVisible(R.id.main_menu_group, false);
        inflater.inflate(R.menu.menu_edit, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.action_accept) {
            handled=true;
            onAccept();
        }


        // Items other than accept fall through to the default handling.
        if(!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    private void updateArrowsView()
    {
        // Slot order matches step order: step i of the sequence is drawn in arrow slot i.
        ImageView[] arrows=new ImageView[] {mArrow1, mArrow2, mArrow3, mArrow4};
        try {
            // reset
            for ( ImageView v: arrows) {
                // Clearing every slot first makes slots past the current length blank after a
                // remove or clear.
                v.setImageBitmap(null);

            }

            for (int i=0; i<mTiltSeq.size(); i++) {
                Tilt tilt = mTiltSeq.get(i);
                arrows[i].setImageResource(
                        tilt== Tilt.FORWARD? R.drawable.ic_tilt_forward_big:
                                tilt== Tilt.BACKWARD? R.drawable.ic_tilt_backward_big:
                                        tilt== Tilt.RIGHT? R.drawable.ic_tilt_right_big:
                                                tilt== Tilt.LEFT? R.drawable.ic_tilt_left_big:
                                                                0);
            }
        }catch (Exception e)
        {
            LogHelper.logx(e);
        }


    }

    /**
     * Rebuilds the text list from scratch, numbering steps from 1, e.g. FORWARD then LEFT gives "1
     * - " plus the forward string and "2 - " plus the left string.
     */
    void updateTiltList()
    {
        mTiltListAdapter.clear();

        int count=0;
        // The counter rises for every step, so numbers stay aligned with positions even for a tilt
        // that matches none of the four branches and adds no row.
        for  (Tilt tilt: mTiltSeq.tilts())        {
            count++;
            String itemCount=count+" - ";

            if(tilt==Tilt.FORWARD)
                mTiltListAdapter.add(itemCount+mContext.getResources().getString(R.string.gesture_tiltForward));
            else if(tilt==Tilt.BACKWARD)
                mTiltListAdapter.add(itemCount+mContext.getResources().getString(R.string.gesture_tiltBackward));
            else if(tilt==Tilt.RIGHT)
                mTiltListAdapter.add(itemCount+mContext.getResources().getString(R.string.gesture_tiltRight));
            else if(tilt==Tilt.LEFT)
                mTiltListAdapter.add(itemCount+mContext.getResources().getString(R.string.gesture_tiltLeft));

        }
    }

    private void onAccept()
    {
        // Sticky, so a subscriber that registers after this screen closes still receives the
        // created gesture.
        EventBus.getDefault().postSticky(new GestureCreatedEvent(mTiltSeq));
        // Back press pops this screen once the event is posted.
        getActivity().onBackPressed();

    }
    private void addTilt(Tilt tilt)
    {
        // The sequence is capped at four steps, one per arrow slot.
        if(mTiltSeq.size()==4)
            return;

        // A tilt equal to the previous step is ignored, so FORWARD, FORWARD keeps one step while
        // FORWARD, LEFT, FORWARD keeps three.
        if( mTiltSeq.size()>0 && mTiltSeq.get(mTiltSeq.size()-1)==tilt)
            return;

        mTiltSeq.addTilt(tilt);

        updateArrowsView();
        updateTiltList();
    }

}

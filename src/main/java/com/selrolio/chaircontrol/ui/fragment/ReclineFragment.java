/*
 * Shows the chair's controls as image buttons and passes presses to the host activity. It also
 * reflects the chair's reported state back onto those buttons. onCreateView inflates the layout
 * and works out every button size from the display's pixel size and density. It binds no buttons
 * yet. onCharacteristicDiscovery later fills six feature flags and calls setFunctions, which
 * reveals, sizes and wires only the groups whose flag is on. onTouch turns a press or release into
 * a tagged code for the listener set in onAttach. onActivityMessage switches button images or
 * backgrounds from status strings keyed by identifiers from ReclinerGattAttributes.
 */
package com.selrolio.chaircontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selrolio.chaircontrol.BuildConfig;
import com.selrolio.chaircontrol.R;
import com.selrolio.chaircontrol.data.ReclinerGattAttributes;
import com.selrolio.chaircontrol.ui.adapter.OnFragmentInteractionListener;

/**
 * Each bound button gets this fragment as its touch listener, so one onTouch call serves all of
 * them, told apart by view id.
 */
public class ReclineFragment extends Fragment implements  View.OnTouchListener{


    /**
     * The simple class name, which also prefixes every tag sent to the listener, so a tag looks
     * like the class name followed by "Recline", "Home", "HeadRest", "Lumbar" or "Memory".
     */
    private static final String TAG = ReclineFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; onTouch calls it with no null check, so touches are
     * expected only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private View mMainView;
    /**
     * Each button stays null until setFunctions binds the group whose flag is on; onTouch and
     * onActivityMessage use them directly, so they expect that group to be bound already.
     */
    private ImageButton mReclineOpenButton,
                        mReclineCloseButton,
                        mHeadRestOpenButton,
                        mHeadRestCloseButton,
                        mLumbarOpenButton,
                        mLumbarCloseButton,
                        mHomeButton,
                        mMemorySetButton,
                        mMemoryGoButton,
                        mMemoryOneGoButton,
                        mMemoryOneSetButton,
                        mMemoryTwoGoButton,
                        mMemoryTwoSetButton;

    /**
     * Pixel sizes computed once in onCreateView and read later by setFunctions;
     * recline_button_font_size is applied with COMPLEX_UNIT_DIP, so it holds dp, not pixels.
     */
    private int ImageButtonWidth,
                recline_button_font_size,
                recline_button_width,
                recline_button_height;
    /**
     * Display density factor, used to turn the pixel width into dp for the font size and to scale
     * the padding terms in the size formulas.
     */
    private float density;
    /**
     * Feature flags at indexes 0 to 5, read by setFunctions as recline, lumbar, head rest, home,
     * single memory and two-slot memory; all start false, so no group is shown until
     * onCharacteristicDiscovery sets them.
     */
    private final boolean availableOptions[] = {false,false,false,false,false,false};

    public ReclineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_recline, container, false);

        // The full default display size in pixels, not the container's size, drives every button
        // size below.
        WindowManager wmr = (WindowManager)mMainView.getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wmr.getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);

        // Density comes from the view's resources, so it matches the resources used to inflate the
        // layout.
        DisplayMetrics metrics = mMainView.getResources().getDisplayMetrics();
        density =  metrics.density;

        //Recalculate the button with and set the textview font size
        recline_button_width = (int) (pt.x/BuildConfig.RECLINE_BUTTON_WIDTH_MULT);
        // Both sides start as a share of the screen set by a BuildConfig divisor, and the int
        // casts truncate them.
        recline_button_height = (int) (pt.y/BuildConfig.RECLINE_BUTTON_HEIGHT_MULT);

        // Make sure the button fit 16/9
        if (recline_button_width > (int) (recline_button_height*BuildConfig.RECLINE_BUTTON_WIDTH_NUMERATOR/BuildConfig.RECLINE_BUTTON_HEIGHT_DENOMINATOR)) {
            // The cast truncates, so with a 1080x1920 display at density 3.0 the width
            // starts at 234, the height at 131, and 131*16/9 gives 232, which caps the width at
            // 232.
            recline_button_width = (int) (recline_button_height*BuildConfig.RECLINE_BUTTON_WIDTH_NUMERATOR/BuildConfig.RECLINE_BUTTON_HEIGHT_DENOMINATOR);
        } else {
            // Reached only when the width was not too wide, so here the height is capped from the
            // width instead; taking the ratio as 16/9, width 200 and height 150 give 150*16/9 =
            // 266, which leaves the width alone, then 200*9/16 = 112, so the height becomes 112.
            if (recline_button_height > (int) (recline_button_width*BuildConfig.RECLINE_BUTTON_HEIGHT_DENOMINATOR/BuildConfig.RECLINE_BUTTON_WIDTH_NUMERATOR)) {
                recline_button_height = (int) (recline_button_width*BuildConfig.RECLINE_BUTTON_HEIGHT_DENOMINATOR/BuildConfig.RECLINE_BUTTON_WIDTH_NUMERATOR);
            }
        }
        // The pixel width turned into dp and divided by 5; a width of 232 at density 3.0 gives
        // 77.33 dp, then 15.47, truncated to 15.
        recline_button_font_size = (int) ((double) recline_button_width / density/5);

        // The base square size for all image buttons, built from the button width plus a
        // density-scaled term minus a constant; setFunctions scales it by 0.9 for motor buttons,
        // 0.7 for memory buttons and HOME_BUTTON_SIZE_MULT for home.
        ImageButtonWidth = (int) (recline_button_width*BuildConfig.IMAGE_BUTTON_WIDTH_MULT + density*BuildConfig.IMAGE_BUTTON_DENSITY_MULT-BuildConfig.IMAGE_BUTTON_SUBTRACTOR);



        // No button is bound here; binding waits for onCharacteristicDiscovery because which
        // groups appear depends on the features found.
        return mMainView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once with a RuntimeException
        // naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        mListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses getAction, not getActionMasked, so only these plain action values match, and moves
        // or other actions fall through and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG,"handling the touch");
                // Press codes: the open direction of a motor sends 0 and the close direction sends
                // 1, each with its own tag; an id not listed here does nothing.
                switch (v.getId()) {
                    case R.id.recline_open_button:
                        mReclineOpenButton.setImageResource(R.drawable.recline_open_on);
                        mListener.onFragmentMessage(TAG + "Recline", 0);
                        break;
                    // Home has its own pair of codes: 0 on press and 1 on release, rather than the
                    // 2 that motor groups send on release.
                    case R.id.button_home_power:
                        mHomeButton.setImageResource(R.drawable.home_button_on);
                        mListener.onFragmentMessage(TAG + "Home", 0);
                        break;
                    case R.id.recline_close_button:
                        mReclineCloseButton.setImageResource(R.drawable.recline_close_on);
                        mListener.onFragmentMessage(TAG + "Recline", 1);
                        break;
                    case R.id.head_rest_open_button:
                        mHeadRestOpenButton.setImageResource(R.drawable.headrest_open_on);
                        mListener.onFragmentMessage(TAG + "HeadRest", 0);
                        break;
                    case R.id.head_rest_close_button:
                        mHeadRestCloseButton.setImageResource(R.drawable.headrest_close_on);
                        mListener.onFragmentMessage(TAG + "HeadRest", 1);
                        break;
                    case R.id.lumbar_open_button:
                        mLumbarOpenButton.setImageResource(R.drawable.lumbar_open_on);
                        mListener.onFragmentMessage(TAG + "Lumbar", 0);
                        break;
                    case R.id.lumbar_close_button:
                        mLumbarCloseButton.setImageResource(R.drawable.lumbar_close_on);
                        mListener.onFragmentMessage(TAG + "Lumbar", 1);
                        break;
                    // Memory press codes: the single set button and slot one set both send 0, the
                    // single go and slot one go both send 1, slot two set sends 2 and slot two go
                    // sends 3.
                    case R.id.memory_set_button:
                        mMemorySetButton.setImageResource(R.drawable.prog_on_left);
                        mListener.onFragmentMessage(TAG + "Memory", 0);
                        break;
                    case R.id.memory_go_button:
                        mMemoryGoButton.setImageResource(R.drawable.rcl_on_right);
                        mListener.onFragmentMessage(TAG + "Memory", 1);
                        break;
                    case R.id.memory_one_set_button:
                        mMemoryOneSetButton.setImageResource(R.drawable.prog_on_left);
                        mListener.onFragmentMessage(TAG + "Memory", 0);
                        break;
                    case R.id.memory_one_go_button:
                        mMemoryOneGoButton.setImageResource(R.drawable.rcl_on_left);
                        mListener.onFragmentMessage(TAG + "Memory", 1);
                        break;
                    case R.id.memory_two_set_button:
                        mMemoryTwoSetButton.setImageResource(R.drawable.prog_on_right);
                        mListener.onFragmentMessage(TAG + "Memory", 2);
                        break;
                    case R.id.memory_two_go_button:
                        mMemoryTwoGoButton.setImageResource(R.drawable.rcl_on_right);
                        mListener.onFragmentMessage(TAG + "Memory", 3);
                        break;
                }
                break;
            // Treating cancel like release means a gesture that is cut off still restores the off
            // image and sends the release code.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG,"Touch end");
                switch (v.getId()) {
                    // Release codes do not depend on direction: every motor group sends 2 and
                    // every memory button sends 4.
                    case R.id.recline_open_button:
                        mReclineOpenButton.setImageResource(R.drawable.recline_open_off);
                        mListener.onFragmentMessage(TAG + "Recline", 2);
                        break;
                    case R.id.button_home_power:
                        mHomeButton.setImageResource(R.drawable.home_button_off);
                        mListener.onFragmentMessage(TAG + "Home", 1);
                        break;
                    case R.id.recline_close_button:
                        mReclineCloseButton.setImageResource(R.drawable.recline_close_off);
                        mListener.onFragmentMessage(TAG + "Recline", 2);
                        break;
                    case R.id.head_rest_open_button:
                        mHeadRestOpenButton.setImageResource(R.drawable.headrest_open_off);
                        mListener.onFragmentMessage(TAG + "HeadRest", 2);
                        break;
                    case R.id.head_rest_close_button:
                        mHeadRestCloseButton.setImageResource(R.drawable.headrest_close_off);
                        mListener.onFragmentMessage(TAG + "HeadRest", 2);
                        break;
                    case R.id.lumbar_open_button:
                        mLumbarOpenButton.setImageResource(R.drawable.lumbar_open_off);
                        mListener.onFragmentMessage(TAG + "Lumbar", 2);
                        break;
                    case R.id.lumbar_close_button:
                        mLumbarCloseButton.setImageResource(R.drawable.lumbar_close_off);
                        mListener.onFragmentMessage(TAG + "Lumbar", 2);
                        break;
                    case R.id.memory_set_button:
                        mMemorySetButton.setImageResource(R.drawable.prog_off_left);
                        mListener.onFragmentMessage(TAG + "Memory", 4);
                        break;
                    case R.id.memory_go_button:
                        mMemoryGoButton.setImageResource(R.drawable.rcl_off_right);
                        mListener.onFragmentMessage(TAG + "Memory", 4);
                        break;
                    case R.id.memory_one_set_button:
                        mMemoryOneSetButton.setImageResource(R.drawable.prog_off_left);
                        mListener.onFragmentMessage(TAG + "Memory", 4);
                        break;
                    case R.id.memory_one_go_button:
                        mMemoryOneGoButton.setImageResource(R.drawable.rcl_off_left);
                        mListener.onFragmentMessage(TAG + "Memory", 4);
                        break;
                    case R.id.memory_two_set_button:
                        mMemoryTwoSetButton.setImageResource(R.drawable.prog_off_right);
                        mListener.onFragmentMessage(TAG + "Memory", 4);
                        break;
                    case R.id.memory_two_go_button:
                        mMemoryTwoGoButton.setImageResource(R.drawable.rcl_off_right);
                        mListener.onFragmentMessage(TAG + "Memory", 4);
                        break;
                }
                break;
        }

        // Returning true consumes every event, which is what lets the button keep getting the rest
        // of the gesture, including the ACTION_UP that sends the release code.
        return true;
    }

    /**
     * The value is matched against six identifiers looked up by name on every call, and the
     * message is a status string picked from a switch; value must be non-null, and a value or
     * message that matches nothing changes nothing.
     */
    public void onActivityMessage(String message,String value) {
        Log.i(TAG, message);
        String POWER_RECLINE_CHAR = ReclinerGattAttributes.lookupByName("POWER_RECLINE_CHAR");
        String HEAD_REST_CHAR = ReclinerGattAttributes.lookupByName("HEAD_REST_CHAR");
        String LUMBAR_CHAR = ReclinerGattAttributes.lookupByName("LUMBAR_CHAR");
        String RECLINE_HOME_CHAR = ReclinerGattAttributes.lookupByName("RECLINE_HOME_CHAR");
        String RECLINE_MULTIPLE_MEMORY_CHAR = ReclinerGattAttributes.lookupByName("RECLINE_MULTIPLE_MEMORY_CHAR");
        String RECLINE_SINGLE_MEMORY_CHAR = ReclinerGattAttributes.lookupByName("RECLINE_SINGLE_MEMORY_CHAR");

        // For each motor group, "25" lights close, "20" lights open and "2A" turns both off; "20"
        // leaves the close image as it is, so only "2A" clears both.
        if (value.equals(POWER_RECLINE_CHAR)) {
            switch (message) {
                case "25":
                    mReclineCloseButton.setImageResource(R.drawable.recline_close_on);
                    break;
                case "20":
                    mReclineOpenButton.setImageResource(R.drawable.recline_open_on);
                    break;
                case "2A":
                    mReclineOpenButton.setImageResource(R.drawable.recline_open_off);
                    mReclineCloseButton.setImageResource(R.drawable.recline_close_off);
                    break;
            }
        } else if (value.equals(HEAD_REST_CHAR)) {
            switch (message) {
                case "25":
                    mHeadRestCloseButton.setImageResource(R.drawable.headrest_close_on);
                    break;
                case "20":
                    mHeadRestOpenButton.setImageResource(R.drawable.headrest_open_on);
                    break;
                case "2A":
                    mHeadRestOpenButton.setImageResource(R.drawable.headrest_open_off);
                    mHeadRestCloseButton.setImageResource(R.drawable.headrest_close_off);
                    break;
            }
        } else if (value.equals(LUMBAR_CHAR)) {
            switch (message) {
                case "25":
                    mLumbarCloseButton.setImageResource(R.drawable.lumbar_close_on);
                    break;
                case "20":
                    mLumbarOpenButton.setImageResource(R.drawable.lumbar_open_on);
                    break;
                case "2A":
                    mLumbarOpenButton.setImageResource(R.drawable.lumbar_open_off);
                    mLumbarCloseButton.setImageResource(R.drawable.lumbar_close_off);
                    break;
            }
        } else if (value.equals(RECLINE_HOME_CHAR)) {
            // Home has only two states: "20" shows it on and "25" shows it off; "2A" is ignored
            // here.
            switch (message) {
                case "25":
                    mHomeButton.setImageResource(R.drawable.home_button_off);
                    break;
                case "20":
                    mHomeButton.setImageResource(R.drawable.home_button_on);
                    break;
            }
        } else if (value.equals(RECLINE_MULTIPLE_MEMORY_CHAR)) {
            // Two-slot memory: "25" lights slot one go, "20" slot one set, "2A" slot two set, "2F"
            // slot two go, and "30" turns all four off at once.
            switch (message) {
                case "25":
                    mMemoryOneGoButton.setImageResource(R.drawable.rcl_on_left);
                    break;
                case "20":
                    mMemoryOneSetButton.setImageResource(R.drawable.prog_on_left);
                    break;
                case "2A":
                    mMemoryTwoSetButton.setImageResource(R.drawable.prog_on_right);
                    break;
                case "2F":
                    mMemoryTwoGoButton.setImageResource(R.drawable.rcl_on_right);
                    break;
                case "30":
                    mMemoryOneGoButton.setImageResource(R.drawable.rcl_off_left);
                    mMemoryOneSetButton.setImageResource(R.drawable.prog_off_left);
                    mMemoryTwoGoButton.setImageResource(R.drawable.rcl_off_right);
                    mMemoryTwoSetButton.setImageResource(R.drawable.prog_off_right);
                    break;
            }
        } else if (value.equals(RECLINE_SINGLE_MEMORY_CHAR)) {
            // The single memory pair shows state through the background drawable, not the image
            // that onTouch swaps: "25" marks go as pressed, "20" marks set as pressed, and "30"
            // resets both.
            switch (message) {
                case "25":
                    mMemoryGoButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.button_pressed, null));
                    mMemorySetButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.button_normal, null));
                    break;
                case "20":
                    mMemoryGoButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.button_normal,null));
                    mMemorySetButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_pressed, null));
                    break;
                case "30":
                    mMemoryGoButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_normal, null));
                    mMemorySetButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_normal, null));
                    break;
            }
        }
    }

    /**
     * Needs onCreateView to have run first, since it reads mMainView and the sizes computed there.
     * It can run again on each discovery; it makes groups visible and re-binds them but never
     * hides a group it showed before.
     */
    private void setFunctions () {
        if (availableOptions[0]) {
            mMainView.findViewById(R.id.stub_motor_recline).setVisibility(View.VISIBLE);

            //Recline open button
            TextView reclineText = mMainView.findViewById(R.id.button_recline_text);
            reclineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mReclineOpenButton = mMainView.findViewById(R.id.recline_open_button);
            // Motor buttons are square at 90% of the base size; a base of 200 gives 180 by 180.
            mReclineOpenButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.9), (int) (ImageButtonWidth * 0.9)));
            mReclineOpenButton.setOnTouchListener(this);

            //Recline close button
            mReclineCloseButton= mMainView.findViewById(R.id.recline_close_button);
            mReclineCloseButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.9), (int) (ImageButtonWidth * 0.9)));
            mReclineCloseButton.setOnTouchListener(this);
        }

        if (availableOptions[1]) {
            // With lumbar present, its placeholder is removed from the layout and the real lumbar
            // controls take its place.
            mMainView.findViewById(R.id.missing_motor_lumbar).setVisibility(View.GONE);
            mMainView.findViewById(R.id.stub_motor_lumbar).setVisibility(View.VISIBLE);

            //Lumbar open button
            TextView lumbarText = mMainView.findViewById(R.id.button_lumbar_text);
            lumbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mLumbarOpenButton = mMainView.findViewById(R.id.lumbar_open_button);
            mLumbarOpenButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.9), (int) (ImageButtonWidth * 0.9)));
            mLumbarOpenButton.setOnTouchListener(this);

            //Lumbar close button
            mLumbarCloseButton = mMainView.findViewById(R.id.lumbar_close_button);
            mLumbarCloseButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.9), (int) (ImageButtonWidth * 0.9)));
            mLumbarCloseButton.setOnTouchListener(this);
        } else if (availableOptions[2]){
            //Resize the placeholder better suited for head rest controls
            int newWidth = (int) (recline_button_width*BuildConfig.MISSING_BUTTON_WIDTH_MULT + density*BuildConfig.MISSING_BUTTON_DENSITY_MULT-BuildConfig.MISSING_BUTTON_SUBTRACTOR);
            // Reached only without lumbar but with head rest: the lumbar placeholder stays on
            // screen and is resized, using the MISSING_BUTTON constants for its width and the
            // button height for its height.
            mMainView.findViewById(R.id.missing_motor_lumbar).setLayoutParams(new LinearLayout.LayoutParams(newWidth, recline_button_height));
        }

        // Head rest is checked on its own, after the lumbar branch, so it is shown whether or not
        // lumbar exists.
        if (availableOptions[2]){
            mMainView.findViewById(R.id.stub_motor_headrest).setVisibility(View.VISIBLE);

            //Head rest open button
            TextView headRestText = mMainView.findViewById(R.id.button_headrest_text);
            headRestText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mHeadRestOpenButton = mMainView.findViewById(R.id.head_rest_open_button);
            mHeadRestOpenButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.9), (int) (ImageButtonWidth * 0.9)));
            mHeadRestOpenButton.setOnTouchListener(this);

            //Head rest close button
            mHeadRestCloseButton = mMainView.findViewById(R.id.head_rest_close_button);
            mHeadRestCloseButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.9), (int) (ImageButtonWidth * 0.9)));
            mHeadRestCloseButton.setOnTouchListener(this);

        }


        if (availableOptions[3]){
            // Flags 3, 4 and 5 each show the shared memory container, so it appears if any of them
            // is on; setting it visible more than once does no harm.
            mMainView.findViewById(R.id.memory).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.stub_home_button).setVisibility(View.VISIBLE);

            //Home button
            mHomeButton = mMainView.findViewById(R.id.button_home_power);
            // Home is sized by its own BuildConfig factor instead of the 0.9 used for motor
            // buttons.
            mHomeButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * BuildConfig.HOME_BUTTON_SIZE_MULT), (int) (ImageButtonWidth * BuildConfig.HOME_BUTTON_SIZE_MULT)));
            mHomeButton.setOnTouchListener(this);
        }

        if (availableOptions[4]){
            mMainView.findViewById(R.id.memory).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.stub_memory_set).setVisibility(View.VISIBLE);

            //Set Memory button
            TextView memoryText = mMainView.findViewById(R.id.button_set_memory_text);
            memoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mMemorySetButton = mMainView.findViewById(R.id.memory_set_button);
            // Memory buttons are square at 70% of the base size; a base of 200 gives 140 by 140.
            mMemorySetButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.7), (int) (ImageButtonWidth * 0.7)));
            mMemorySetButton.setOnTouchListener(this);

            // The go half is shown under the same flag as the set half, so the single memory pair
            // always appears together.
            mMainView.findViewById(R.id.stub_memory_go).setVisibility(View.VISIBLE);

            //Go Memory button
            TextView goMemoryText = mMainView.findViewById(R.id.button_go_memory_text);
            goMemoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mMemoryGoButton = mMainView.findViewById(R.id.memory_go_button);
            mMemoryGoButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.7), (int) (ImageButtonWidth * 0.7)));
            mMemoryGoButton.setOnTouchListener(this);
        }

        // Slot one and slot two are each shown with their own set and go buttons, and each slot
        // has one text label sized like the others.
        if (availableOptions[5]) {
            //Two memory slots for double chair memory
            mMainView.findViewById(R.id.memory).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.stub_memory_one).setVisibility(View.VISIBLE);

            //Set Memory button left
            TextView memoryOneText = mMainView.findViewById(R.id.button_memory_one_text);
            memoryOneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mMemoryOneSetButton = mMainView.findViewById(R.id.memory_one_set_button);
            mMemoryOneSetButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.7), (int) (ImageButtonWidth * 0.7)));
            mMemoryOneSetButton.setOnTouchListener(this);

            //Go Memory button left
            mMemoryOneGoButton = mMainView.findViewById(R.id.memory_one_go_button);
            mMemoryOneGoButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.7), (int) (ImageButtonWidth * 0.7)));
            mMemoryOneGoButton.setOnTouchListener(this);

            mMainView.findViewById(R.id.stub_memory_two).setVisibility(View.VISIBLE);

            //Set Memory button right
            TextView memoryTwoText = mMainView.findViewById(R.id.button_memory_two_text);
            memoryTwoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, recline_button_font_size);

            mMemoryTwoSetButton = mMainView.findViewById(R.id.memory_two_set_button);
            mMemoryTwoSetButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.7), (int) (ImageButtonWidth * 0.7)));
            mMemoryTwoSetButton.setOnTouchListener(this);

            //Go Memory button right
            mMemoryTwoGoButton = mMainView.findViewById(R.id.memory_two_go_button);
            mMemoryTwoGoButton.setLayoutParams(new LinearLayout.LayoutParams((int) (ImageButtonWidth * 0.7), (int) (ImageButtonWidth * 0.7)));
            mMemoryTwoGoButton.setOnTouchListener(this);
        }

    }

    /**
     * Copies each key and value into availableOptions and then rebuilds the shown groups. Keys
     * must lie from 0 to 5, or the array write throws ArrayIndexOutOfBoundsException. A key
     * missing from the list keeps its earlier value. For example, {0: true, 2: true} shows recline
     * and head rest, and because flag 1 stays false it also resizes the lumbar placeholder.
     */
    public void onCharacteristicDiscovery(SparseBooleanArray list) {
        int key;
        // Logs how many flags this discovery carries before they are applied.
        Log.i(TAG,"Characteristic call back" + list.size());

        for (int i=0; i<list.size();i++) {
            key = list.keyAt(i);
            availableOptions[key] = list.valueAt(i);
            Log.d(TAG, "Service Values:"+key+": "+list.valueAt(i));
        }

        setFunctions();
    }

    /**
     * Pairs a text tag with an int code, the same pair onTouch hands to onFragmentMessage; as a
     * non-static inner class, each instance holds a reference to its fragment.
     */
    class command  {
        String tag;
        int data;

        command(String text, int code) {
            tag = text;
            data = code;
        }
    }
}

/*
 * Shows a heat control with an off button and three level buttons sized from the screen, and keeps
 * the chosen level (0 to 3) in currentHeatLevel. User clicks and string messages from the host
 * activity both set that level and then call setButtons to mark the matching button as pressed.
 * Only clicks report the level back to the host through OnFragmentInteractionListener. The level
 * is read from private preferences in onCreate and written back in onDetach, so onAttach must
 * supply the listener, onCreate the preferences and onCreateView the buttons before any click or
 * message arrives.
 */
package com.selrolio.chaircontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.selrolio.chaircontrol.BuildConfig;
import com.selrolio.chaircontrol.R;
import com.selrolio.chaircontrol.ui.adapter.OnFragmentInteractionListener;

public class HeatFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = HeatFragment.class.getSimpleName();
    private static final String PREFS_NAME = "HeatPrefs";
    /**
     * Set in onAttach and cleared in onDetach; onClick uses it without a null check, so clicks are
     * only expected while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout mHeatPowerButton;
    private View mHighHeatButton;
    private View mMediumHeatButton;
    private View mLowHeatButton;
    private SharedPreferences preferences;
    /**
     * Not persisted: each new instance starts with power off, even when a non-zero level is
     * restored.
     */
    private Boolean powerOn = false;
    /**
     * Used as an ordinal into HeatLevel, so only 0 to 3 are valid; every assignment in this class
     * stays in that range.
     */
    private Integer currentHeatLevel = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore last selected level
        preferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 (OFF) when no level has been saved yet.
        currentHeatLevel = preferences.getInt("HeatLevel", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heat, container, false);

        // Setup screen ratio
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Pixels per dp, used below to turn the pixel width into a dp text size.
        Float screenRatio = view.getResources().getDisplayMetrics().density;

        // Worked example for a 1080x1920 screen: width 1080 / 3.6 = 300 and height (int) (1920 /
        // 9.2) = 208.
        int buttonWidth = (int) (size.x / BuildConfig.HEAT_BUTTON_WIDTH_MULT);
        int buttonHeight = (int) (size.y / BuildConfig.HEAT_BUTTON_HEIGHT_MULT);
        Double ratio = 3.0 / 2.0;
        // Keeps the button within a 3:2 shape. In the 1080x1920 case, 300 is not greater than 208
        // * 1.5 = 312, so the else branch caps height at 300 * 2 / 3 = 200. On a 1920x1080 screen
        // the width is 533 and the height is 117, and 533 > 175.5, so the width is cut to 175.
        if (buttonWidth > buttonHeight * ratio) {
            // limit width
            buttonWidth = (int) (buttonHeight * ratio);
        } else {
            int maxHeight = (int) (buttonWidth * 2.0 / 3.0);
            if (buttonHeight > maxHeight) {
                // limit height
                buttonHeight = maxHeight;
            }
        }

        // Converts the width to dp, then takes a fifth plus 3. For a 300 px button at density 3:
        // 300 / 3 / 5 + 3 = 23 dip.
        int textSize = (int) (((double) buttonWidth / screenRatio / 5.0) + 3.0);
        mHeatPowerButton = view.findViewById(R.id.button_heat_power);
        // These are minimum sizes only, so the layout can still make the buttons larger. All four
        // buttons share the same size and text size.
        mHeatPowerButton.setMinimumWidth(buttonWidth);
        mHeatPowerButton.setMinimumHeight(buttonHeight);
        mHeatPowerButton.setOnClickListener(this);
        TextView offTextView = view.findViewById(R.id.button_heat_off_text);
        offTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Inflate high heat button
        ViewStub heatHighButtonStub = view.findViewById(R.id.stub_heat_high);
        mHighHeatButton = heatHighButtonStub.inflate();
        mHighHeatButton.setMinimumWidth(buttonWidth);
        mHighHeatButton.setMinimumHeight(buttonHeight);
        mHighHeatButton.setOnClickListener(this);
        TextView highTextView = view.findViewById(R.id.button_heat_high_text);
        highTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Inflate medium heat button
        ViewStub heatMedButtonStub = view.findViewById(R.id.stub_heat_medium);
        mMediumHeatButton = heatMedButtonStub.inflate();
        mMediumHeatButton.setMinimumWidth(buttonWidth);
        mMediumHeatButton.setMinimumHeight(buttonHeight);
        mMediumHeatButton.setOnClickListener(this);
        TextView mediumTextView = view.findViewById(R.id.button_heat_medium_text);
        mediumTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Inflate low heat button
        ViewStub heatLowButtonStub = view.findViewById(R.id.stub_heat_low);
        mLowHeatButton = heatLowButtonStub.inflate();
        mLowHeatButton.setMinimumWidth(buttonWidth);
        mLowHeatButton.setMinimumHeight(buttonHeight);
        mLowHeatButton.setOnClickListener(this);
        TextView lowTextView = view.findViewById(R.id.button_heat_low_text);
        lowTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Save last selected level
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("HeatLevel", currentHeatLevel);
        editor.apply();
        mListener.onFragmentDetach(TAG);
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Turns heat off even while powerOn is still false, as after a restored level.
            case R.id.button_heat_power:
                if (powerOn) {
                    powerOn = false;
                }
                currentHeatLevel = 0;
                setButtons();
                break;
            case R.id.button_heat_high:
            case R.id.stub_heat_high:
                if (!powerOn) {
                    powerOn = true;
                }
                currentHeatLevel = 3;
                setButtons();
                break;
            case R.id.button_heat_medium:
            case R.id.stub_heat_medium:
                if (!powerOn) {
                    powerOn = true;
                }
                currentHeatLevel = 2;
                setButtons();
                break;
            case R.id.button_heat_low:
            case R.id.stub_heat_low:
                if (!powerOn) {
                    powerOn = true;
                }
                currentHeatLevel = 1;
                setButtons();
                break;
        }
        // Runs after every click, including ids that match no case, and sends the current level
        // under the key "HeatFragmentIntensity" (the simple class name plus "Intensity").
        mListener.onFragmentMessage(TAG + "Intensity", currentHeatLevel);
    }

    private void setButtons() {
        // The ordinal lookup depends on HeatLevel order matching the 0 to 3 values set elsewhere.
        // A value outside that range would throw an ArrayIndexOutOfBoundsException.
        HeatLevel level = HeatLevel.values()[currentHeatLevel];
        // Each case gives exactly one button the pressed drawable and resets the other three to
        // normal, so only one button ever shows as pressed.
        switch (level) {
            case OFF:
                mHeatPowerButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_pressed, null));
                mHighHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mMediumHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mLowHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                break;
            case LOW:
                mLowHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_pressed, null));
                mHighHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mMediumHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mHeatPowerButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                break;
            case MEDIUM:
                mMediumHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_pressed, null));
                mHighHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mLowHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mHeatPowerButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                break;
            case HIGH:
                mHighHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_pressed, null));
                mMediumHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mLowHeatButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                mHeatPowerButton.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_normal, null));
                break;
        }
    }

    /**
     * Maps host message strings to the same levels as the buttons: "40" sets 3, "43" sets 2, "46"
     * sets 1 and "49" sets 0; any other string is ignored. Unlike onClick, it sends nothing back
     * to the listener, so a message from the host is not echoed back to it.
     */
    public void onActivityMessage(String message) {
        switch (message) {
            case "40":
                if (!powerOn) {
                    powerOn = true;
                }
                currentHeatLevel = 3;
                setButtons();
                break;
            case "43":
                if (!powerOn) {
                    powerOn = true;
                }
                currentHeatLevel = 2;
                setButtons();
                break;
            case "46":
                if (!powerOn) {
                    powerOn = true;
                }
                currentHeatLevel = 1;
                setButtons();
                break;
            case "49":
                if (powerOn) {
                    powerOn = false;
                }
                currentHeatLevel = 0;
                setButtons();
                break;
        }
    }

    /**
     * Declaration order is significant: ordinals 0 to 3 are the stored preference value and the
     * value sent to the listener, so reordering would change both meanings.
     */
    private enum HeatLevel {
        OFF, LOW, MEDIUM, HIGH
    }
}

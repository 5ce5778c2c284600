/*
 * A two-state switch built from an inflated layout that holds an "on" panel and an "off" panel,
 * and only one of them is shown at a time. The constructor reads the labels, the text size and the
 * checked flag from XML attributes, falling back to string resources and DEFAULT_FONT_SIZE. It
 * then calls init(), which fills both labels and shows the matching panel. A tap on the control or
 * a call to setChecked sets the flag and goes through updateToggleState, which swaps the panels
 * and notifies the optional listener. setEnabled recolors the knob and track views, and the
 * accessibility overrides report the control as checkable.
 */
package com.att.digitallife.uicontrols.customtogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

import java.util.List;

public class CustomToggleButton extends LinearLayout {
    private final Context context;
    private View mRootView, mToggleOnView, mToggleOffView;
    private String mTextOff, mTextOn;
    /**
     * Label size in dip, taken from the toggleSize attribute or DEFAULT_FONT_SIZE, and applied to
     * both labels in init().
     */
    private int mTextSize;
    private static final int DEFAULT_FONT_SIZE = 9;
    public interface OnCheckedChangeListener {
        void onCheckChanged(View v, boolean isChecked);
    }
    /**
     * Optional; when null, state changes swap the panels with no callback. It can only be set
     * after construction, so the refresh made from init() never reaches it.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Always goes through updateToggleState, so the listener fires even when the value does not
     * change.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        updateToggleState(isChecked);
    }

    /**
     * Single holder of the checked state; the click handler, setChecked and both accessibility
     * methods read or write this flag.
     */
    private boolean isChecked;
    private ImageView ivCircleGradientOff;
    private ImageView ivCircleGradientOn;
    private ImageView ivLineGradientOff;
    private ImageView ivLineGradientOn;

    public CustomToggleButton(Context context) {
        this(context, null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attrs is null when the one-argument constructor is used, and each attribute then takes
        // its default below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomToggleButton, defStyleAttr, 0);
        if (a != null) {
            mTextOn = a.getString(R.styleable.CustomToggleButton_toggleTextOn);
            // A missing toggleTextOn attribute falls back to the ON string resource; the OFF label
            // below follows the same rule.
            if (mTextOn == null) {
                mTextOn = context.getResources().getString(R.string.ON);
            }
            mTextOff = a.getString(R.styleable.CustomToggleButton_toggleTextOff);
            if (mTextOff == null) {
                mTextOff = context.getResources().getString(R.string.OFF);
            }
            isChecked = a.getBoolean(R.styleable.CustomToggleButton_toggleChecked, false);
            mTextSize = a.getInteger(R.styleable.CustomToggleButton_toggleSize, DEFAULT_FONT_SIZE);
            // Recycled only after all four attributes are read; the TypedArray must not be touched
            // after this.
            a.recycle();
        } else {
        	mTextOn = context.getResources().getString(R.string.ON);
        	mTextOff = context.getResources().getString(R.string.OFF);
            isChecked = false;
            mTextSize = DEFAULT_FONT_SIZE;
        }
        // Runs last because init() copies the labels, the size and the checked flag set above into
        // the inflated views.
        init();
    }

    /**
     * Null is ignored and keeps the current label; otherwise both the field and the visible
     * on-label change.
     */
    public void setTextOn(String textOn) {
        if (textOn != null) {
            mTextOn = textOn;
            ((TextView) mRootView.findViewById(R.id.tvToggleOnText)).setText(mTextOn);
        }
    }
    
    /**
     * Sets both labels to this size in dip directly; mTextSize keeps the value chosen at
     * construction.
     */
    public void setTextSize(int textSize) {
    	((TextView) mRootView.findViewById(R.id.tvToggleOnText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)textSize);
    	((TextView) mRootView.findViewById(R.id.tvToggleOffText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)textSize);
    }

    public void setTextOff(String textOff) {
        if (textOff != null) {
            mTextOff = textOff;
            ((TextView) mRootView.findViewById(R.id.tvToggleOffText)).setText(mTextOff);
        }
    }

    /**
     * Null leaves both labels with their current typeface.
     */
    public void setTextTypeface(Typeface typeface) {
        if (typeface != null) {
            ((TextView) mRootView.findViewById(R.id.tvToggleOnText)).setTypeface(typeface);
            ((TextView) mRootView.findViewById(R.id.tvToggleOffText)).setTypeface(typeface);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    private void init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root passed in, so mRootView is this control
        // and the click listener below covers the whole widget.
        mRootView = mLayoutInflater.inflate(R.layout.custom_toggle_button, this, true);
        mToggleOnView = mRootView.findViewById(R.id.toggleOnRootLayout);
        mToggleOffView = mRootView.findViewById(R.id.toggleOffRootLayout);

        ivCircleGradientOn = mRootView.findViewById(R.id.ivToggleOnButton);
        ivCircleGradientOff = mRootView.findViewById(R.id.ivToggleOffButton);

        ivLineGradientOn = mRootView.findViewById(R.id.viewToggleOnHorizontalDrawer);
        ivLineGradientOff = mRootView.findViewById(R.id.viewToggleOffHorizontalDrawer);

        TextView tvToggleOff = mRootView.findViewById(R.id.tvToggleOffText);
        tvToggleOff.setText(mTextOff);
        tvToggleOff.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        TextView tvToggleOn = mRootView.findViewById(R.id.tvToggleOnText);
        tvToggleOn.setText(mTextOn);
        tvToggleOn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        // Shows the starting panel; no listener can be set yet, so no callback happens here.
        updateToggleState(isChecked);
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts the flag first and then refreshes, so the listener receives the
                // new value.
                isChecked = !isChecked;
                updateToggleState(isChecked);
            }
        });
    }

    /**
     * Afterwards exactly one panel is visible; GONE rather than INVISIBLE also removes the hidden
     * panel from layout. The listener, if set, is called after the swap with the value passed in.
     */
    private void updateToggleState(boolean b) {
        if (b) {
            mToggleOnView.setVisibility(View.VISIBLE);
            mToggleOffView.setVisibility(View.GONE);
        } else {
            mToggleOnView.setVisibility(View.GONE);
            mToggleOffView.setVisibility(View.VISIBLE);
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckChanged(CustomToggleButton.this, b);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Besides the superclass flag, swaps the two knob drawables and the two track colors to
        // their disabled variants, and swaps them back when enabled is true.
        super.setEnabled(enabled);
        ivCircleGradientOn.setImageDrawable(enabled ?
                context.getResources().getDrawable(R.drawable.shape_circle_gradient) :
                context.getResources().getDrawable(R.drawable.shape_circle_gradient_disabled)
        );

        ivCircleGradientOff.setImageDrawable(enabled ?
                context.getResources().getDrawable(R.drawable.shape_circle_gradient_gray) :
                context.getResources().getDrawable(R.drawable.shape_circle_gradient_light_gray)
        );

        ivLineGradientOn.setBackgroundColor(enabled ?
                context.getResources().getColor(R.color.colorPrimary1) :
                context.getResources().getColor(R.color.colorPrimary4)
        );

        ivLineGradientOff.setBackgroundColor(enabled ?
                context.getResources().getColor(R.color.colorPrimary4) :
                context.getResources().getColor(R.color.colorPrimary5)
        );
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // The event carries the current checked state before the superclass fills in the rest.
        event.setChecked(isChecked());

        CharSequence cd = getContentDescription();

        // Without a content description, the accessibility_toggle string is used instead.
        if(cd == null){
            cd = getResources().getString(R.string.accessibility_toggle);
        }

        // The clear happens only when the resolved description is non-empty; the superclass then
        // populates the event.
        if (!TextUtils.isEmpty(cd)){
            List<CharSequence> eventText = event.getText();

            //clear the accessibility text of the event
            eventText.clear();
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Reported as checkable with the current flag so a screen reader can announce the on or
        // off state.
        info.setCheckable(true);
        info.setChecked(isChecked());

        CharSequence cd = getContentDescription();

        if(cd == null){
            cd = getResources().getString(R.string.accessibility_toggle);
        }

        // The node text becomes the description or the fallback string; an empty result leaves
        // whatever text the superclass set.
        if (!TextUtils.isEmpty(cd)) {
            //set the content description for Talkback to announce
            info.setText(cd);
        }
    }
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

    }
}

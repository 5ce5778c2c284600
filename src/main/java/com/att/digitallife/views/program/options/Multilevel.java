/*
 * Shows a seek bar for choosing a level from 1 to 99 percent, with a label that follows the bar
 * and a settable description. The bar itself runs from 0 to 98, so every read and write shifts by
 * min: getLevel adds 1, while setLevel and init subtract 1. init inflates the layout and builds a
 * round 25 dp thumb in the app's foreground color. It attaches a listener that rewrites the
 * percent label on each change before setting the start position, so that first change can reach
 * the label.
 */
package com.att.digitallife.views.program.options;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

public class Multilevel	extends LinearLayout implements BaseActionValue {
    private static final int circle = 25;
    private static final String percent = "%";
    private static final int max = 99;
    private static final int min = 1;
    private SeekBar seekBar;
    private TextView descText;
    private View mRootView;
    private Context mContext;
    
    public Multilevel(Context context) {
        super(context);
        mContext = context;
        init(min); // use 1 for default value
    }

    public Multilevel(Context context, int progress) {
        super(context);
        mContext = context;
        init(progress);
    }

    public Multilevel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init(min); // use 1 for default value
    }

    public Multilevel(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        init(min); // use 1 for default value
    }
    
    public void setDescText(String value) {
    	descText.setText(Utilities.getInstance().updateTextCase(value));
    }

    public String getLevel() {
        // Bar position 0 maps to level 1, and position 98 maps to 99.
        return (seekBar.getProgress() + min) + "";
	}

	public void setLevel(int progress) {
		// Only the top end is clamped, so setLevel(150) stores position 98, which is level 99. The
		// low end is not checked here.
		if (progress > max) {
			progress = max;
		}
        seekBar.setProgress(progress - min);
	}

	private void init(int progress) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.action_option_dim, this, true);
		descText = (TextView) mRootView.findViewById(R.id.descText);
		ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
        thumb.getPaint().setColor(mContext.getResources().getColor(R.color.appForegroundColor));
		// The thumb diameter is given in dp and converted to pixels for this screen.
		int res = Utilities.getInstance().getPixelFromDp(circle);

		thumb.setIntrinsicHeight(res);
		thumb.setIntrinsicWidth(res);

		seekBar = (SeekBar)mRootView.findViewById(R.id.seekBar2);

		// The bar max is 98 because positions start at 0 while levels start at 1.
		seekBar.setMax(max - 1);
		seekBar.setThumb(thumb);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label is looked up on each change rather than kept in a field.
				TextView progressLabel = (TextView) mRootView.findViewById(R.id.progressLevel);
				// Adds min back to show the level, so position 49 reads "50%".
				progressLabel.setText((progress + min) + percent);
			}
		});
        seekBar.setProgress(progress - min);
    }
	

}

/*
 * A TextView that, once built at runtime, uses the cached regular typeface of the second font
 * family from DLWearFontManager, while in the layout editor it keeps the default.
 */
package com.android.wear.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DLWearFontIconTypefaceTextView extends TextView {

	public DLWearFontIconTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public DLWearFontIconTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DLWearFontIconTypefaceTextView(Context context) {
		super(context);
		init();
	}

  private void init(){
	  // In edit mode the font manager is not called, so the view still renders in the layout
	  // preview.
	  if (!isInEditMode()) {
		Typeface tF = DLWearFontManager.getFontAttRegularTypeface();
  		setTypeface(tF);
	  }
  }
	
}

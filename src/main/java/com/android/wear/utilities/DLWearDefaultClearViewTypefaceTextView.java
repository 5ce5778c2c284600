/*
 * A TextView that, when built at runtime from code or layout inflation, swaps in the cached
 * regular typeface from DLWearFontManager, while in the layout editor it keeps its default
 * typeface.
 */
package com.android.wear.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DLWearDefaultClearViewTypefaceTextView extends TextView {

	public DLWearDefaultClearViewTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public DLWearDefaultClearViewTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DLWearDefaultClearViewTypefaceTextView(Context context) {
		super(context);
		init();
	}

  private void init(){
	  // In edit mode the font manager is not called, so the view still renders in the layout
	  // preview.
	  if (!isInEditMode()) {
		Typeface tF = DLWearFontManager.getClearViewAttRegularTypeface();
  		setTypeface(tF);
	  }
  }
	
}

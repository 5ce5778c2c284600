/*
 * Loads typefaces from the app's asset folder using the application context returned by
 * DigitalLifeWearApplication.getAppContext(), which must be available before any getter runs. Each
 * named getter reads the asset path from a string resource, builds the Typeface on its first call,
 * caches it in a static field and returns that same object afterwards, so every view shares one
 * instance per style. getFontTypeface takes a raw asset path and is not cached.
 */
package com.android.wear.utilities;

import android.graphics.Typeface;

import com.android.wear.application.DigitalLifeWearApplication;
import com.att.digitallife.android.phone22.R;

public class DLWearFontManager {
	/**
	 * Six lazily filled caches, one per style; each stays null until its getter first runs.
	 */
	private static Typeface fontAttRegularTypeface;
	private static Typeface clearViewAttRegularTypeface;
	private static Typeface clearViewAttBoldTypeface;
	private static Typeface clearViewAttItalicTypeface;
	private static Typeface clearViewAttBoldItalicTypeface;
	private static Typeface clearViewAttLightTypeface;
	
	/**
	 * Builds a new Typeface on every call, with no caching, so repeated calls load the asset
	 * again. fontName is a path inside the assets folder.
	 */
	public static Typeface getFontTypeface(String fontName){
		Typeface labelTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), fontName);
		return labelTypeface;	
	}
	
	public static Typeface getClearViewAttRegularTypeface(){
		if (clearViewAttRegularTypeface == null) {
			// The asset path comes from a string resource rather than a literal, so changing the
			// font file only needs a resource change.
			clearViewAttRegularTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), DigitalLifeWearApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
		}
		
		return clearViewAttRegularTypeface;
	}
	
	public static Typeface getClearViewAttBoldItalicTypeface(){
		if (clearViewAttBoldItalicTypeface == null) {
			clearViewAttBoldItalicTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), DigitalLifeWearApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_BOLD_ITALIC));
		}
		
		return clearViewAttBoldItalicTypeface;
	}
	
	public static Typeface getClearViewAttBoldTypeface(){
		if (clearViewAttBoldTypeface == null) {
			clearViewAttBoldTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), DigitalLifeWearApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_BOLD));
		}
		
		return clearViewAttBoldTypeface;
	}
	
	public static Typeface getClearViewAttItalicTypeface(){
		if (clearViewAttItalicTypeface == null) {
			// The italic style is loaded from the regular-book italic resource.
			clearViewAttItalicTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), DigitalLifeWearApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK_ITALIC));
		}
		
		return clearViewAttItalicTypeface;
	}

	public static Typeface getClearViewAttLightTypeface(){
		if (clearViewAttLightTypeface == null) {
			clearViewAttLightTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), DigitalLifeWearApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_LIGHT));
		}
		
		return clearViewAttLightTypeface;
	}

	public static Typeface getFontAttRegularTypeface(){
		if (fontAttRegularTypeface == null) {
			// This cache is the one the font-icon text views use.
			fontAttRegularTypeface = Typeface.createFromAsset(DigitalLifeWearApplication.getAppContext().getApplicationContext().getAssets(), DigitalLifeWearApplication.getAppContext().getApplicationContext().getResources().getString(R.string.FONT_ATT_REGULAR_BOOK));
		}
		
		return fontAttRegularTypeface;
	}

}

/*
 * Supplies Typeface objects loaded from the app's asset folder through the application context's
 * AssetManager. getFontTypeface builds a new Typeface from the given path on every call. Each
 * other getter loads its font once, with the asset path read from a string resource, caches it in
 * a static field and returns that same object afterwards. The caches last for the life of the
 * process; nothing here clears them.
 */
package com.att.digitallife.utilities;

import android.graphics.Typeface;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DigitalLifeApplication;

public class FontManager {

	/**
	 * Null until the matching getter first runs; each then holds one Typeface for the rest of the
	 * process.
	 */
	private static Typeface clearViewAttRegularTypeface = null;
	private static Typeface clearViewAttBoldItalicTypeface = null;
	private static Typeface clearViewAttBoldTypeface = null;
	private static Typeface clearViewAttItalicTypeface = null;
	private static Typeface clearViewAttLightTypeface = null;
	private static Typeface fontAttRegularTypeface = null;


	
	/**
	 * Not cached: each call reads the asset again and returns a new Typeface, and createFromAsset
	 * throws if the path names no font asset.
	 */
	public static Typeface getFontTypeface(String fontPath) {
				
		return Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(), fontPath);
	}
	
	
	public static Typeface getClearViewAttRegularTypeface()
	{
		// If loading throws, the field stays null and the next call tries again.
		if(clearViewAttRegularTypeface == null)
		{
			clearViewAttRegularTypeface = Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(),
					DigitalLifeApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
		}
		
		return clearViewAttRegularTypeface;
	}
	
	
	public static Typeface getClearViewAttBoldItalicTypeface()
	{
		// Same lazy pattern: the first call loads and stores, later calls return the stored
		// object.
		if(clearViewAttBoldItalicTypeface == null)
		{
			clearViewAttBoldItalicTypeface = Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(),
					DigitalLifeApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_BOLD_ITALIC));
		}
		
		return clearViewAttBoldItalicTypeface;
	}
	
	public static Typeface getClearViewAttBoldTypeface()
	{
		if(clearViewAttBoldTypeface == null)
		{
			clearViewAttBoldTypeface = Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(),
					DigitalLifeApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_BOLD));
		}
		
		return clearViewAttBoldTypeface;
	}
	
	public static Typeface getClearViewAttItalicTypeface()
	{
		if(clearViewAttItalicTypeface == null)
		{
			// The asset path comes from the string resource whose key ends in LIGHT_ITALIC.
			clearViewAttItalicTypeface = Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(),
					DigitalLifeApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_LIGHT_ITALIC));
		}
		
		return clearViewAttItalicTypeface;
	}
	
	public static Typeface getClearViewAttLightTypeface()
	{
		// Loaded once and then reused, like the other cached getters.
		if(clearViewAttLightTypeface == null)
		{
			clearViewAttLightTypeface = Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(),
					DigitalLifeApplication.getAppContext().getApplicationContext().getResources().getString(R.string.CLEARVIEW_ATT_LIGHT));
		}
		
		return clearViewAttLightTypeface;
	}
	
	public static Typeface getFontAttRegularTypeface()
	{
		// The first call resolves the regular-book string resource to an asset path and caches the
		// result.
		if(fontAttRegularTypeface == null)
		{
			fontAttRegularTypeface = Typeface.createFromAsset(DigitalLifeApplication.getAppContext().getApplicationContext().getAssets(),
					DigitalLifeApplication.getAppContext().getApplicationContext().getResources().getString(R.string.FONT_ATT_REGULAR_BOOK));
		}
		
		return fontAttRegularTypeface;
	}
}

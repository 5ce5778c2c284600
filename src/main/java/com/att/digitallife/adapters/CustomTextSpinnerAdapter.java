package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;

import java.util.ArrayList;

/**
 * Spinner adapter over a string list that draws each entry with a custom typeface text view: the
 * closed spinner uses one layout and the dropdown uses a child layout. Both build a new view per
 * call, and the default position is only stored for callers.
 */
public class CustomTextSpinnerAdapter extends ArrayAdapter<String> {
	
	Context context;
	ArrayList<String> list;
	private int defaultPosition;


	public int getDefaultPosition() {
		return defaultPosition;
	}

	public void setDefaultPostion(int defaultPostion) {
		this.defaultPosition = defaultPostion;
	}
	
	public CustomTextSpinnerAdapter(Context ctx, ArrayList<String> txt) {
		// Passes 0 as the layout resource, since both views are built by this class.
		super(ctx,0, txt);
		context = ctx;
		list = txt;
	}
	
	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		// Dropdown rows use the child layout, while the closed spinner uses getCustom below.
		return getCustomView(position, cnvtView, prnt);
	}
	
	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return getCustom(pos, cnvtView, prnt);
	}
	
	public View getCustom(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view on each call and sets its text from the list at that position.
		View mySpinner = LayoutInflater.from(context).inflate(R.layout.typeface_spinner_item,
				parent, false);
		DefaultCustomTypefaceTextView main_text = (DefaultCustomTypefaceTextView) mySpinner
				.findViewById(android.R.id.text1);
		main_text.setText(list.get(position));
		return mySpinner;

	}
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View mySpinner = LayoutInflater.from(context).inflate(R.layout.typeface_spinner_item_child,
				parent, false);
		DefaultCustomTypefaceTextView main_text = (DefaultCustomTypefaceTextView) mySpinner
				.findViewById(android.R.id.text1);
		main_text.setText(list.get(position));	
		return mySpinner;
	}

}

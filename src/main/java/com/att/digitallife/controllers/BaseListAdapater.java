package com.att.digitallife.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows come from the list a subclass returns in getDataList. Subclasses
 * build the rows in getView with the inflater kept here.
 */
public abstract class BaseListAdapater extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	protected BaseListAdapater(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	protected abstract List getDataList();

	@Override
	public int getCount() {
		List list = getDataList();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

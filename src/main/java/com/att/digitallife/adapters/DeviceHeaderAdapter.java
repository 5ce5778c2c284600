/*
 * Builds a two-level expandable list in which each category group has exactly one child, a
 * pre-built nested expandable list backed by its own DeviceAdapter over that category's sub-items.
 * The constructor creates one nested list per category, in order, and stores it in the static
 * nestedLists, so getChildView returns the entry at the group's index. Help taps from category
 * headers and from the nested adapters are forwarded to the single OnHelpClick callback set
 * through setOnHelpClick.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.CustExpListview;
import com.att.digitallife.utilities.DeviceBean;

import java.util.ArrayList;

public class DeviceHeaderAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private ArrayList<DeviceBean> root;

	/**
	 * Static, so every construction replaces it and all instances see the latest one. Its index
	 * order matches root.
	 */
	public static ArrayList<Entry> nestedLists;
	private int lastExpandedGroupPosition = -1;
	private OnHelpClick callBack;

	public class Entry {
		public final CustExpListview listView;
		public final DeviceAdapter adapter;

		public Entry(CustExpListview listView, DeviceAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}
	}

	public DeviceHeaderAdapter(Context context, ArrayList<DeviceBean> root, ExpandableListView.OnChildClickListener listener,  ExpandableListView.OnGroupExpandListener onGroupExpandListener, DeviceAdapter.CameraDeviceClickListener cameraDeviceClickListener) {
		this.root = root;
		inflater = LayoutInflater.from(context);
		nestedLists = new ArrayList<Entry>();
		// One entry per root element in order; index i is the group position that getChildView
		// later uses.
		for(int i=0;i<root.size();i++) {
			final CustExpListview listView = new CustExpListview(context);
			final DeviceAdapter adapter = new DeviceAdapter(root.get(i).getmSubCategoryList(), context, cameraDeviceClickListener);
			// Reads callBack at click time, so a callback set after construction still receives
			// nested help taps.
			adapter.setOnHelpClick(new DeviceAdapter.OnHelpClick() {

				@Override
				public void onHelpClick(String text) {
					if(callBack!=null)
					{
						callBack.onHelpClick(text);
					}

				}
			});
			listView.setAdapter(adapter);
			// A null group indicator hides the expand arrow on the nested list's groups.
			listView.setGroupIndicator(null);
			listView.setOnChildClickListener(listener);
			// group clicks are consumed so the nested list never collapses
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
											int groupPosition, long id) {
					return true;
				}
			});
			listView.setSelector(context.getResources().getDrawable(
                    R.color.transparent));
			listView.setDivider(context.getResources().getDrawable(R.color.transparent));
			listView.setChildDivider(context.getResources().getDrawable(R.color.colorPrimary4_Opacity19PC));
			listView.setDividerHeight(1);

			onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					if (groupPosition != lastExpandedGroupPosition) {
						listView.collapseGroup(lastExpandedGroupPosition);
					}
					lastExpandedGroupPosition = groupPosition;
				}
			};
			nestedLists.add(new Entry(listView, adapter));
		}
	}

	public void setOnHelpClick(OnHelpClick callBack)
	{
		this.callBack = callBack;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Each group's only child is its nested list, so every child position returns the whole
	 * category bean.
	 */
	@Override
	public DeviceBean getChild(int groupPosition, int childPosition) {
		return root.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored; the same prebuilt list view instance is returned for a group
		// every time.
		return nestedLists.get(groupPosition).listView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always 1, the nested list that holds the category's sub-items.
		return 1;
	}

	@Override
	public DeviceBean getGroup(int groupPosition) {
		return root.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return root.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		final DeviceBean item = getGroup(groupPosition);
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_header, parent, false);
			holder = new GroupViewHolder();
			holder.title = ((TextView) convertView
					.findViewById(R.id.textViewName));
			holder.mImageHelp = (TextView)convertView.findViewById(R.id.imageFirstArrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.title.setText((item.getpName()));
		// When the solution center is supported, the help glyph gets a click listener; otherwise
		// it is made invisible.
		if(DLAppData.instance().isSolutionCenterSupported()) {

			holder.mImageHelp.setTag(item);

			// Each bind replaces the listener and captures the current item, so a recycled header
			// reports its current category's support URL.
			holder.mImageHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requires the category to have a first sub-item. An empty list throws on
					// click.
					if(callBack!=null){
						callBack.onHelpClick(item.getmSubCategoryList().get(0).getDevice().getSupportUrl());
					}
				}
			});
		}
		else{
			holder.mImageHelp.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	private static class GroupViewHolder {
		TextView title;
		TextView mImageHelp;
	}
	/**
	 * Receives a support URL from header taps, and whatever text the nested DeviceAdapter passes
	 * for its own help taps.
	 */
	public interface OnHelpClick
	{
		public void onHelpClick(String text);
	}

}

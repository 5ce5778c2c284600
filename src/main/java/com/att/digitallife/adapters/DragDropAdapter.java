/*
 * Abstract base for a drag-and-drop expandable list of programs, one group per CondensedProgram in
 * _listDataHeader with zero children. The group and child view methods return convertView
 * unchanged, leaving drawing to subclasses. Removing a program flips its active flag and sends the
 * change to the server on a background task. While that task runs, a shared modal progress dialog
 * covers the screen. Any nonzero change id from the server is registered in DLAppData with a
 * DeviceChangeRequest that carries the program id.
 */
package com.att.digitallife.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.TypefaceSpan;

import java.util.ArrayList;

public abstract class DragDropAdapter extends BaseExpandableListAdapter {
	/**
	 * Action strings sent as the second parameter of manipulateProgram; onRemove picks activate or
	 * deactivate.
	 */
	protected static final String run = "run";
	protected static final String deactivate = "deactivate";
	protected static final String activate = "activate";
	protected static final String SCHEDULE = "Scheduled";
	protected static final String ACTIVITY = "Connected";
	protected static final String NOTIFICATION = "Notification";
	protected static final String AWAY_MODE = "AwayMode";

	/**
	 * Minus one means no group is selected; onDrop and onRemove both reset it.
	 */
	protected int selectedGroup = -1;
	private Context ctx;

	static class ViewHolderGroup {

		CheckBox checkBox;
		RelativeLayout txtListChild;
		TextView programRunTime;
		LinearLayout expandableIconLayout;
		View bottomDividerGradient, bottomDivider;
		TextView expandableIcon;
		View editView;
		CustomToggleButton toggleButton ;


	}

	static class ViewHolder {
		TextView text;
	}

	private OnCheckClick callBack;

	public void setOnCheckClick(OnCheckClick callBack) {
		this.callBack = callBack;
	}

	protected ArrayList<CondensedProgram> _listDataHeader = new ArrayList<>();
	public boolean editMode;
	/**
	 * Created once in the constructor and reused by every Manipulate task, so overlapping tasks
	 * show and dismiss the same dialog.
	 */
	private ProgressDialog mProgressDialog;

	public DragDropAdapter(Context ctx) {
		this.ctx = ctx;
		mProgressDialog = new ProgressDialog(ctx);
	}

	public ArrayList<CondensedProgram> getSource() {
		return _listDataHeader;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Resolves to the group's program whatever the child index; getChildrenCount returns zero, so
	 * the list does not ask for children.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public void add(CondensedProgram object) {

		this._listDataHeader.add(object);
		this.notifyDataSetChanged();
	}

	public void onDrop(final int from[], int[] to) {

		// Ignores a drop with a negative index or a target group past the end; a target equal to
		// the size is accepted. Otherwise it only clears the selection.
		if (to[0] > _listDataHeader.size() || to[0] < 0 || to[1] < 0)
			return;
		selectedGroup = -1;
	}

	public void onPick(int[] parent) {

	}

	/**
	 * Removes the program at which[0], inverts its active flag and starts a server request to
	 * activate or deactivate it by id. An out-of-range index is swallowed, so null is returned and
	 * no request is sent. The selection is cleared and the list refreshed in both cases.
	 */
	public CondensedProgram onRemove(int[] which, int[] firstPosition) {

		if (which[0] < 0)
			return null;

		CondensedProgram remove = null;
		try {
			remove = _listDataHeader.remove(which[0]);
		} catch (Exception e) {

		}
		if (remove != null) {
			remove.setActive(!remove.isActive());
			new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remove.getId() + "", remove.isActive() ? activate : deactivate);
		}
		selectedGroup = -1;
		notifyDataSetChanged();
		return remove;
	}

	/**
	 * Counts stale programs and returns the full size unless every program is stale, in which case
	 * it returns 0. For example, 3 programs with 1 stale give 3, and 3 with 3 stale give 0; an
	 * empty list gives 0.
	 */
	public int getNonStaleCount() {
		int i = 0;
		for (CondensedProgram condensedProgram : _listDataHeader) {
			if (condensedProgram.isStale())
				i++;
		}
		return _listDataHeader.size() != i ? _listDataHeader.size() : 0;
	}

	protected class Manipulate extends AsyncTask<String, String, Object> {
		String id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The wait message gets the app's regular typeface over its full length; the dialog
			// cannot be cancelled, so it stays until onPostExecute.
			SpannableString st = new SpannableString(ctx.getResources().getString(R.string.please_wait));
			st.setSpan(new TypefaceSpan(ctx, ctx.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mProgressDialog.setMessage(st);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected Long doInBackground(final String... params) {
			// params carries the program id first and the action string second.
			id = params[0];
			BaseMessageLong restResponse;
			Long cqid = 0l;

			try {
				// Targets the first gateway of the signed-in user; any exception here, including
				// an empty gateway list, makes the task return null.
				restResponse = DLAppData.instance().getRestManager().manipulateProgram(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(), params[0], params[1]);
			} catch (Exception e) {
				return null;
			}
			if (null != restResponse) {
				// Only status "0" reads content as the change id; another status or a null
				// response returns 0.
				if ("0".equals(restResponse.status)) {
					cqid = restResponse.content;
					// Zero means there is no change to track; a nonzero id is mapped to a request
					// that holds only the program id.
					if (cqid instanceof Long && cqid != 0) {
						DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest("", id, "");
						DLAppData.instance().addCqidToMap(cqid + "", deviceChangeRequest);
					}
				}
			}
			return cqid;
		}

		@Override
		protected void onPostExecute(final Object result) {
			super.onPostExecute(result);

			// The dialog is dismissed when the result is a Long, or null after a failed request.
			if (result instanceof Long || result == null) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Listener stored in callBack through setOnCheckClick, receiving a single all-checked flag.
	 */
	public interface OnCheckClick {
		void onCheckClick(boolean allChecked);
	}
}

/*
 * Lists a user's notification contacts, each with a checkbox and a type:value label. Where the
 * contact's opt-in status calls for it, a row also shows a legal warning strip and an info icon.
 * Selection lives on each ContactInfo's uiElementCheckBox flag rather than in the views. Checkbox
 * clicks run a chain of rules against that flag, write the outcome back, call the OnCheckChanged
 * listener and request a redraw. getView rebinds each row from the flag and getCheckedCount totals
 * the flags, so both the rules and the rendered state rest on the model list. Tapping the info
 * icon opens a one-button dialog whose message is chosen by contact type.
 */
package com.att.digitallife.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ContactInfo> notifications;
    private LayoutInflater mInflater;

    /**
     * Opt-in status values compared against ContactInfo.getOptInStatus(); request and unknown are
     * treated alike as awaiting verification.
     */
    private final static String UNK = "unknown";
    public final static String PUSH = "PUSH";
    private final static String EMAIL = "EMAIL";
    private final static String _STRING = "string";
    private final static String REQ = "request";
    private final static String OPT_IN = "opt-in";
    private final static String OPT_OUT = "opt-out";

    /**
     * Called after every checkbox click, whichever rule decided the outcome.
     */
    private OnCheckChanged dsObserver;


    /**
     * Appends to the same list the constructor received and getContacts returns, without any
     * notification.
     */
    public void addContact(ContactInfo ci) {
        notifications.add(ci);
    }

    public void setOnCheckChangedListener(OnCheckChanged dsObserver) {
        this.dsObserver = dsObserver;
    }

    public NotificationAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public NotificationAdapter(Context context, ArrayList<ContactInfo> notifications) {
        this.notifications = notifications;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * All rows report themselves disabled; interaction goes through the header and checkbox
     * listeners set in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Left empty, so this adapter keeps no observers of its own.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Caches a row's child views; stored as the row tag and reused when the row is recycled.
     */
    public static class ViewHolder {
        public CheckBox checkBox;
        public DefaultCustomTypefaceTextView textView;
        public DefaultCustomTypefaceTextView message;
        public LinearLayout legalMandate;
        public TextView warningIcon;
        public View notificationHeader;
        public View smsNAWarning;
    }

    /**
     * Called on every getView, so a change in domain config shows on the next redraw. It returns
     * true only when the config, its misc-feature value and a SMSOPTIN entry all exist.
     */
    private boolean isSMSOptInEnabled() {
        boolean smsOptIn = false;
        ConfigProperties domainConfig = DLAppData.instance().getDomainConfig();
        if (domainConfig != null && domainConfig.getFeaturesMisc() != null
                && domainConfig.getFeaturesMisc().contains("SMSOPTIN")){
            smsOptIn = true;
        }
        return smsOptIn;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        final ContactInfo note = (ContactInfo) getItem(position);
        final boolean smsOptIn = isSMSOptInEnabled();
        // Listeners created here live as long as the recycled row, so they read the contact from
        // the checkbox tag at click time instead of capturing note.
        if (view == null) {
            view = mInflater.inflate(R.layout.notification_item, null);
            holder = new ViewHolder();
            holder.textView = (DefaultCustomTypefaceTextView) view.findViewById(R.id.text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.selectedCheckbox);
            holder.warningIcon = ((TextView) view.findViewById(R.id.warningOptInfo));
            holder.notificationHeader=view.findViewById(R.id.notificationHeader);
            holder.smsNAWarning=view.findViewById(R.id.smsNAWarning);


            // A header tap goes through performClick, so it toggles the box and runs the same
            // rules as a direct tap, then announces whatever state those rules left.
            holder.notificationHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.performClick();
                    holder.checkBox.announceForAccessibility(holder.textView.getText() + " " + (holder.checkBox.isChecked() ? mContext.getString(R.string.accessibility_checked) : mContext.getString(R.string.accessibility_notChecked)));
                }
            });

            holder.message = (DefaultCustomTypefaceTextView) view.findViewById(R.id.legalMessage);
            holder.legalMandate = (LinearLayout) view.findViewById(R.id.warningMessage);
            // When this runs, the box already shows its new state but the contact's flag still
            // holds the old one, so getCheckedCount counts the state before the click. Branches
            // are tested in order and only the first match applies.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    // Ticking an opted-out contact is undone, and its flag stays false.
                    if(checkBox.isChecked() && ((ContactInfo)v.getTag()).getOptInStatus() != null && ((ContactInfo)v.getTag()).getOptInStatus().equals(OPT_OUT)) {
                        ((ContactInfo)v.getTag()).uiElementCheckBox = false;
                        checkBox.setChecked(false);
                        if (dsObserver != null) {
                            dsObserver.onChanged();
                        }
                        notifyDataSetChanged();
                    } else if(DLAppData.instance().selectedProgram.getRequiredNotification() && getCheckedCount()==1  &&  !checkBox.isChecked()) {
                        // This branch is reached when the selected program requires notification
                        // and the user unticks the only selected contact (count 1 before the
                        // click). The tick is restored with a toast. DLAppData's selectedProgram
                        // must be non-null whenever the first branch does not match.
                        checkBox.setChecked(true);
                        Toast.makeText(mContext, R.string.selectOneContact, Toast.LENGTH_LONG).show();
                        ((ContactInfo)v.getTag()).uiElementCheckBox = true;
                        if (dsObserver != null) {
                            dsObserver.onChanged();
                        }
                        notifyDataSetChanged();
                    }else if(((ContactInfo)v.getTag()).getOptInStatus() != null && ((ContactInfo)v.getTag()).getOptInStatus().equals(OPT_OUT)) {
                        ((ContactInfo)v.getTag()).uiElementCheckBox = false;
                        // Unticking an opted-out contact forces its flag false.
                        if (dsObserver != null) {
                            dsObserver.onChanged();
                        }
                        checkBox.setChecked(false);
                        notifyDataSetChanged();
                        return;
                    } else if (getCheckedCount() == 5  &&  checkBox.isChecked()) {
                        // Cap of five: with five already selected, a sixth tick is undone with a
                        // toast. With four selected, ticking another gives count 4, skips this
                        // branch and stores true, making five.
                        checkBox.setChecked(false);
                        Toast.makeText(mContext, R.string.maxContacts, Toast.LENGTH_LONG).show();
                        ((ContactInfo)v.getTag()).uiElementCheckBox = false;
                        if (dsObserver != null) {
                            dsObserver.onChanged();
                        }
                        notifyDataSetChanged();
                    } else {
                        ((ContactInfo)v.getTag()).uiElementCheckBox = checkBox.isChecked();
                        // Default case: the flag has just taken the box's new state, and the
                        // listener call and redraw follow as in every other branch.
                        if (dsObserver != null) {
                            dsObserver.onChanged();
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // With the SMS opt-in feature on, the strip shows for any status other than opt-in, null
        // included; with the feature off, it is always hidden.
        if(smsOptIn) {
            holder.legalMandate.setVisibility(note.getOptInStatus() != null && note.getOptInStatus().equals(OPT_IN) ? View.GONE : View.VISIBLE);
        } else {
            holder.legalMandate.setVisibility(View.GONE);
        }

        // An opted-out email contact gets the email wording. Every other case, including a null
        // status, gets the number wording, which the pending-status check below may replace.
        holder.message.setText(note.getOptInStatus() != null && note.getOptInStatus().equals(OPT_OUT) && note.getType()!=null && note.getType().equalsIgnoreCase(EMAIL) ? mContext.getString(R.string.optedOutEmail) : mContext.getString(R.string.optedOutNumber));
        // Hidden for request or unknown status, shown for any other, null included.
        holder.warningIcon.setVisibility(note.getOptInStatus()!=null && (REQ.equals(note.getOptInStatus()) || UNK.equals(note.getOptInStatus())) ? View.INVISIBLE : View.VISIBLE);
        // Pending statuses replace the message with the verification text and use the warning
        // background; all others use the urgent background.
        if (REQ.equals(note.getOptInStatus()) || UNK.equals(note.getOptInStatus())) {
            holder.message.setText(mContext.getString(R.string.beingVerified));
            holder.legalMandate.setBackgroundColor(mContext.getResources().getColor(R.color.colorLegalMandateBackgroundWarning));
        } else {
            holder.legalMandate.setBackgroundColor(mContext.getResources().getColor(R.color.colorLegalMandateBackgroundUrgent));
        }

        // Set again on every bind because it captures note, the contact now at this position. The
        // message depends on type: email, push, or anything else, null included, which gets the
        // SMS text.
        holder.warningIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegalMandateMessage(
                        note.getType()!=null && note.getType().equalsIgnoreCase(EMAIL) ? mContext.getString(R.string.emailMessage) :
                        note.getType()!=null && note.getType().equalsIgnoreCase(PUSH) ? mContext.getString(R.string.pushOptInMess) :
                        mContext.getString(R.string.smseMessage));
            }
        });

        // Needs a non-null type, as does the PHONE_CELL check below. The label is the string
        // resource looked up by the upper-cased type name, then a colon and the value.
        holder.textView.setText(Utilities.getInstance().getResourceByName(this.mContext, note.getType().toUpperCase(), _STRING) + ":" + note.getValue());
        // The description takes its state from the model flag, because the checkbox is set from
        // that flag only further down.
        holder.notificationHeader.setContentDescription(holder.textView.getText() + " "+ (note.uiElementCheckBox ? mContext.getString(R.string.accessibility_checked) : mContext.getString(R.string.accessibility_notChecked)));


        // The SMS notice shows only for PHONE_CELL, compared case-insensitively.
        if (note.getType().equalsIgnoreCase("PHONE_CELL")) {
            holder.smsNAWarning.setVisibility(View.VISIBLE);
        } else {
            holder.smsNAWarning.setVisibility(View.GONE);
        }

        // Tagged first so clicks on this recycled box act on this contact. setChecked does not
        // call the OnClickListener, so binding does not run the selection rules.
        holder.checkBox.setTag(note);
        holder.checkBox.setChecked(note.uiElementCheckBox);

        return view;
    }

    /**
     * Builds a dialog whose title, message and OK button each carry the same typeface span over
     * their full length; pressing OK calls DLAppData.refreshClock(true).
     */
    private void showLegalMandateMessage(final String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        SpannableString sbt = new SpannableString(mContext.getString(R.string.infoMessage));
        sbt.setSpan(new TypefaceSpan(mContext, mContext.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, sbt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(sbt);
        SpannableString ssb = new SpannableString(message);
        ssb.setSpan(new TypefaceSpan(mContext, mContext.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(ssb);
        builder.setCancelable(false);
        SpannableString ssbBtn = new SpannableString(mContext.getString(R.string.btn_ok));
        ssbBtn.setSpan(new TypefaceSpan(mContext, mContext.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ssbBtn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DLAppData.instance().refreshClock(true);
            }
        };
        builder.setPositiveButton(ssbBtn, onClickListener);
        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Returns the adapter's own list, so changes made through it show up in the rows.
     */
    public ArrayList<ContactInfo> getContacts() {
        return notifications;
    }

    /**
     * Counts contacts whose flag is set, giving 0 for an empty list. The click rules call it
     * before updating the flag, so there it reflects the state before the current click.
     */
    public int getCheckedCount() {
        int count = 0;
        for (ContactInfo ci : notifications) {
            if (ci.uiElementCheckBox) {
                count++;
            }
        }
        return count;
    }

    /**
     * Single callback, fired after each checkbox click has been resolved.
     */
    public interface OnCheckChanged {
        public void onChanged();
    }
}

/*
 * Edits one emergency contact in a form, or creates a new one when no contact was passed, and then
 * saves the whole contact list to the server. newInstance stores the contact as JSON in the
 * arguments. onActivityCreated reads the domain config, binds the views and calls refreshUI, which
 * decodes the contact; loadValueFields then fills the names, phones, email, country-code spinners
 * and opt-in banners and decides which controls are shown. Save runs isInputValidated, rebuilds
 * the contact's ContactInfo list from the fields, merges the contact into the list obtained from
 * DLAppData and hands that list to AsyncTaskUpdateEmergencyContact. Delete removes the contact
 * from the same list before the upload. After a finished upload, tablets ask the parent fragment
 * to refresh its side list and phones finish the activity.
 */
package com.att.digitallife.fragments.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IContactsListener;
import com.att.digitallife.utilities.CustomPhoneNoFormattingTextWatcher;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so that a single onClick handles save, cancel, delete and taps
 * on the opt-out banners. It implements DLAppConstants so that CONTACT_INFO_TYPES can be used
 * unqualified.
 */
public class ContactsExpandedFragment extends BaseNavigationFragment implements DLAppConstants, View.OnClickListener {

    /**
     * Kept from onCreateView so that onActivityCreated can look up every child view. All view
     * fields below stay null until onActivityCreated has run, so refreshUI and loadValueFields
     * must not be called before it.
     */
    private View rootView;
    private Spinner countrycode_spinner, additionalContact_spinner;
    /**
     * Contact being edited, decoded fresh from the argument JSON; null means create mode. The save
     * branch of onClick assigns a new Contact here when it is null, so after one save attempt it
     * is non-null even for a new entry.
     */
    private Contact selectedContact;
    /**
     * Server id of the edited contact, or -1 for one that has none yet. Save appends the contact
     * to the list when this is -1 and otherwise replaces the list entry with this id. Delete
     * removes the entry with this id.
     */
    private int selectedContactId = -1;
    private LinearLayout llEmergencyContactsAdditional, llEmergencyContactAdditionalPhoneOptOut;
    /**
     * The three OptOut layouts are status banners, one each for the email, primary phone and
     * additional phone. loadValueFields hides all three and then shows each one only when a stored
     * value has a status that calls for it.
     */
    private LinearLayout llEmergencyContactsEmail, llEmergencyContactEmailOptOut, llEmergencyContactPrimaryPhoneOptOut;
    private ScrollView scrollViewEmergencyContacts;
    private TextView tvEmergencyContactFullName, tvEmergencyContactFirstNameValidation,
            tvEmergencyContactLastNameValidation, tvEmergencyContactPrimaryPhoneValidation,
            tvEmergencyContactAdditionalPhoneValidation, tvEmergencyContactEmailValidation, tvPrimaryLandlineText;
    private EditText etEmergencyContactFirstNameValue, etEmergencyContactLastNameValue,
            etEmergencyContactPrimaryPhoneValue, etEmergencyContactAdditionalPhoneValue, etEmergencyContactEmailValue;


    private Button btnEmergencyContactDelete;
    /**
     * Looked up by id. When the inflated layout has no TableRow with that id, findViewById returns
     * null, and every visibility toggle falls back to the matching LinearLayout field. Only
     * trEmergencyContactsAdditional is null-checked in setExtraFieldsControlsVisibility, so the
     * two TableRows are expected to be present or absent together.
     */
    private TableRow trEmergencyContactsAdditional, trEmergencyContactsEmail;

    private TextView tvAdditionalTextLabel, tvEmailTextLabel;
    /**
     * On save, landlineCheckbox chooses VOICE_LANDLINE over VOICE for the primary number.
     * textmessageCheckbox sets useForTextMsg on the additional phone, and emailCheckbox sets it on
     * the email entry.
     */
    private CheckBox textmessageCheckbox, emailCheckbox, landlineCheckbox;
    /**
     * Set only when the parent fragment implements IContactsListener. The tablet branches of the
     * cancel and upload handlers call it to refresh the contact list shown beside this form.
     */
    private IContactsListener iContactsListener;
    /**
     * Read once in onActivityCreated. It supplies the feature list and the country-code list, and
     * that list decides whether the spinners appear, which region the phone formatters use and
     * which length template validation applies.
     */
    private ConfigProperties domainConfigData = null;
    /**
     * True only when the config's misc features contain "SMSOPTIN". When it is false, no opt-in
     * banner is ever shown, whatever status a stored contact method carries.
     */
    private boolean isSmsOptInAvailable = false;
    private View viewPrimaryPhone;
    /**
     * Formatters attached to the two phone fields. Whenever a region is known, they are replaced
     * with region-aware instances. The old instance is removed first so that only one formatter
     * rewrites the text.
     */
    private CustomPhoneNoFormattingTextWatcher primaryPhoneWatcher, additionalPhoneWatcher;
    /**
     * Maps each config country code to its phone template. It is built only when the config lists
     * more than one code, which is also the only case in which the spinners are made visible. That
     * is why isInputValidated reads it only when a spinner is visible.
     */
    private Map<String, String> countryCodeMap = null;

    /**
     * Compared with ContactInfo.getOptInStatus(). "request" and "unknown" produce the warning
     * banner, which cannot be tapped. "opt-out" produces the urgent banner, which can be tapped.
     */
    private static final String OPT_REQUEST = "request";
    private static final String OPT_IN = "opt-in";
    private static final String OPT_OUT = "opt-out";
    private static final String OPT_UNKNOWN = "unknown";

    /**
     * Serializes the contact with Gson under "CONTACT_SELECTED". A null contact is written as the
     * JSON text "null", which refreshUI decodes back to null, so newInstance(null) opens the form
     * in create mode.
     */
    public static ContactsExpandedFragment newInstance(Contact contact) {
        ContactsExpandedFragment fragment = new ContactsExpandedFragment();
        Bundle args = new Bundle();
        args.putString("CONTACT_SELECTED", new Gson().toJson(contact));
        fragment.setArguments(args);
        return fragment;
    }

    public ContactsExpandedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts_expanded, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    /**
     * Only the parent fragment is checked for IContactsListener; the hosting activity is not
     * considered. With any other parent the listener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof IContactsListener) {
            this.iContactsListener = (IContactsListener) getParentFragment();
        }
    }

    /**
     * Drops the parent reference once detached. onPostExecute checks isAdded before it reaches the
     * listener, so an upload that finishes after detaching does not touch it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        iContactsListener = null;
    }

    /**
     * Order matters here. The config and the SMS flag are read before refreshUI runs, because
     * loadValueFields uses both to build the spinners, watchers and banners. The default watchers
     * are attached first so that loadValueFields can detach and replace them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        domainConfigData = DLAppData.instance().getDomainConfig();
        // Every part of the chain is null-checked, so a missing config or feature list simply
        // leaves opt-in banners off.
        if (domainConfigData != null && domainConfigData.getFeaturesMisc() != null && domainConfigData.getFeaturesMisc().contains("SMSOPTIN")) {
            isSmsOptInAvailable = true;
        } else {
            isSmsOptInAvailable = false;
        }
        scrollViewEmergencyContacts = (ScrollView) rootView.findViewById(R.id.scrollViewEmergencyContacts);
        tvEmergencyContactFullName = (TextView) rootView.findViewById(R.id.tvEmergencyContactFullName);
        tvEmergencyContactFirstNameValidation = (TextView) rootView.findViewById(R.id.tvEmergencyContactFirstNameValidation);
        tvEmergencyContactLastNameValidation = (TextView) rootView.findViewById(R.id.tvEmergencyContactLastNameValidation);
        tvEmergencyContactPrimaryPhoneValidation = (TextView) rootView.findViewById(R.id.tvEmergencyContactPrimaryPhoneValidation);
        tvEmergencyContactEmailValidation = (TextView) rootView.findViewById(R.id.tvEmergencyContactEmailValidation);
        tvEmergencyContactAdditionalPhoneValidation = (TextView) rootView.findViewById(R.id.tvEmergencyContactAdditionalPhoneValidation);

        llEmergencyContactAdditionalPhoneOptOut = (LinearLayout) rootView.findViewById(R.id.tvEmergencyContactAdditionalPhoneOptOut);
        llEmergencyContactEmailOptOut = (LinearLayout) rootView.findViewById(R.id.tvEmergencyContactEmailOptOut);
        llEmergencyContactPrimaryPhoneOptOut = (LinearLayout) rootView.findViewById(R.id.tvEmergencyContactPrimaryPhoneOptOut);

        etEmergencyContactFirstNameValue = (EditText) rootView.findViewById(R.id.etEmergencyContactFirstNameValue);
        etEmergencyContactLastNameValue = (EditText) rootView.findViewById(R.id.etEmergencyContactLastNameValue);
        etEmergencyContactPrimaryPhoneValue = (EditText) rootView.findViewById(R.id.etEmergencyContactPrimaryPhoneValue);
        etEmergencyContactAdditionalPhoneValue = (EditText) rootView.findViewById(R.id.etEmergencyContactAdditionalPhoneValue);
        // These default formatters have no region. They stay in place only when the config lists
        // no country codes, and loadValueFields swaps them in the other cases.
        primaryPhoneWatcher = new CustomPhoneNoFormattingTextWatcher();
        additionalPhoneWatcher = new CustomPhoneNoFormattingTextWatcher();
        etEmergencyContactPrimaryPhoneValue.addTextChangedListener(primaryPhoneWatcher);
        etEmergencyContactAdditionalPhoneValue.addTextChangedListener(additionalPhoneWatcher);
        etEmergencyContactEmailValue = (EditText) rootView.findViewById(R.id.etEmergencyContactEmailValue);

        LinearLayout saveCancelLayout = (LinearLayout) rootView.findViewById(R.id.llEmergencyContactSaveCancel);


        trEmergencyContactsAdditional = (TableRow) rootView.findViewById(R.id.trEmergencyContactsAdditional);
        trEmergencyContactsEmail = (TableRow) rootView.findViewById(R.id.trEmergencyContactsEmail);
        llEmergencyContactsAdditional = (LinearLayout) rootView.findViewById(R.id.llEmergencyContactsAdditional);
        llEmergencyContactsEmail = (LinearLayout) rootView.findViewById(R.id.llEmergencyContactsEmail);
        countrycode_spinner = (Spinner) rootView.findViewById(R.id.countrycode_spinner);
        additionalContact_spinner = (Spinner) rootView.findViewById(R.id.additionalContact_spinner);
        tvPrimaryLandlineText = (TextView) rootView.findViewById(R.id.primaryLandlineText);
        landlineCheckbox = (CheckBox) rootView.findViewById(R.id.landlineCheckbox);
        tvAdditionalTextLabel = (TextView) rootView.findViewById(R.id.AdditionalTextLabel);
        textmessageCheckbox = (CheckBox) rootView.findViewById(R.id.textmessageCheckbox);
        tvEmailTextLabel = (TextView) rootView.findViewById(R.id.emailTextLabel);
        emailCheckbox = (CheckBox) rootView.findViewById(R.id.emailCheckbox);
        viewPrimaryPhone = rootView.findViewById(R.id.viewPrimaryPhone);

        Button saveButton = (Button) rootView.findViewById(R.id.btnEmergencyContactSave);

        Button cancelButton = (Button) rootView.findViewById(R.id.btnEmergencyContactCancel);
        btnEmergencyContactDelete = (Button) rootView.findViewById(R.id.btnEmergencyContactDelete);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        btnEmergencyContactDelete.setOnClickListener(this);

        Button btnViewInSolutionCenter = (Button) rootView.findViewById(R.id.buttonViewInSolutionCenter);
        // get(0) requires the user details to contain at least one gateway. Only the first
        // gateway's capabilities and monitoring type are consulted anywhere in this screen.
        Gateway gatewayInfo = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        if (DLAppData.instance().isSolutionCenterSupported()) {
            // The help button is visible only when the first gateway reports the exact string
            // "true" for getHelpExternalToNative. Any other value, including null, hides it.
            btnViewInSolutionCenter.setVisibility(!"true".equals(gatewayInfo.getCapabilities().getHelpExternalToNative()) ?
                    View.GONE : View.VISIBLE);

            if (btnViewInSolutionCenter != null) {
                btnViewInSolutionCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The token task receives the help URL for emergency contacts. It runs on
                        // the shared pool rather than through execute(), which on current
                        // platforms queues all tasks on a single serial executor.
                        GetATSWebTokenTask atsTask = new GetATSWebTokenTask(getActivity(), DLAppData
                                .instance().getRestManager().getHelpURLs().getEmergencyContacts());
                        // Execute using a common thread pool
                        atsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        } else {
            btnViewInSolutionCenter.setVisibility(View.GONE);
        }

        // Reads the contact from this fragment's own arguments, the bundle filled by newInstance.
        refreshUI(getArguments());

    }

    /**
     * Public so that a caller can show a different contact in the same fragment by passing a new
     * bundle with a "CONTACT_SELECTED" JSON string. The bundle must not be null, and the views
     * must already be bound.
     */
    public void refreshUI(Bundle args) {
        Gson gson = new Gson();
        selectedContact = gson.fromJson(args.getString("CONTACT_SELECTED"), Contact.class);
        loadValueFields();
    }

    /**
     * Called at the start of every click and of every reload, so errors from an earlier attempt
     * never stay on screen. isInputValidated shows only the messages that apply to the current
     * attempt.
     */
    private void hideValidationMessages() {
        tvEmergencyContactFirstNameValidation.setVisibility(View.GONE);
        tvEmergencyContactLastNameValidation.setVisibility(View.GONE);
        tvEmergencyContactPrimaryPhoneValidation.setVisibility(View.GONE);
        tvEmergencyContactEmailValidation.setVisibility(View.GONE);
        tvEmergencyContactAdditionalPhoneValidation.setVisibility(View.GONE);
    }

    /**
     * Fills the whole form from selectedContact and the config. It is reached from refreshUI and
     * also from the tablet cancel path, which uses it to discard edits, so it first blanks every
     * field and hides every banner before applying the new contact.
     */
    private void loadValueFields() {
        // Clearing first matters: the loop below sets only the fields for which the contact has a
        // ContactInfo, so any other field would otherwise keep text from the previous contact.
        etEmergencyContactAdditionalPhoneValue.setText("");
        etEmergencyContactEmailValue.setText("");
        etEmergencyContactPrimaryPhoneValue.setText("");
        etEmergencyContactFirstNameValue.setText("");
        etEmergencyContactLastNameValue.setText("");

        llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.GONE);
        llEmergencyContactEmailOptOut.setVisibility(View.GONE);
        llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.GONE);

        // With two or more config codes, the codes fill one array used as the spinner items, and
        // countryCodeMap gains code to template entries. Both spinners share one adapter. The
        // primary formatter switches to the region of the first code, obtained by Integer.parseInt
        // and libphonenumber's getRegionCodeForCountryCode, with an empty template. Config codes
        // must be numeric strings, because parseInt throws on anything else.
        if (domainConfigData != null && domainConfigData.getCountryCodesList() != null && domainConfigData.getCountryCodesList().size() > 1) {
            countryCodeMap = new HashMap<String, String>();
            String[] countryCodeArray = new String[domainConfigData.getCountryCodesList().size()];
            int i = 0;
            for (ConfigProperties.CountryCodes country : domainConfigData.getCountryCodesList()) {
                countryCodeMap.put(country.getCode(), country.getPhone());
                countryCodeArray[i] = country.getCode();
                i++;
            }
            countrycode_spinner.setVisibility(View.VISIBLE);
            additionalContact_spinner.setVisibility(View.VISIBLE);
            // Because both spinners use the same adapter, they list the same codes in the same
            // order, so a position found in one spinner names the same code in the other.
            ArrayAdapter<String> countryCodeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryCodeArray);
            //Setting the ArrayAdapter data on the Spinner
            countrycode_spinner
                    .setAdapter(countryCodeAdapter);
            countrycode_spinner.setOnItemSelectedListener(itemSelectedListener);
            additionalContact_spinner
                    .setAdapter(countryCodeAdapter);
            additionalContact_spinner.setOnItemSelectedListener(itemSelectedListener);
            // The watcher is detached before its replacement is attached. Otherwise both would
            // react to every edit of the field.
            etEmergencyContactPrimaryPhoneValue.removeTextChangedListener(primaryPhoneWatcher);
            primaryPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                    (Integer.parseInt(countryCodeArray[0])), "");
            etEmergencyContactPrimaryPhoneValue.addTextChangedListener(primaryPhoneWatcher);
        } else {
            countrycode_spinner.setVisibility(View.GONE);
            additionalContact_spinner.setVisibility(View.GONE);
            // With exactly one config code, no spinner is shown and that single code is implied.
            // Both phone fields get formatters for its region, using its phone template, and save
            // writes the same code into both phone entries. With no codes at all, the region-less
            // default formatters stay attached.
            if (domainConfigData != null && domainConfigData.getCountryCodesList() != null && domainConfigData.getCountryCodesList().size() == 1) {
                etEmergencyContactPrimaryPhoneValue.removeTextChangedListener(primaryPhoneWatcher);
                etEmergencyContactAdditionalPhoneValue.removeTextChangedListener(additionalPhoneWatcher);
                primaryPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                        (Integer.parseInt(domainConfigData.getCountryCodesList().get(0).getCode())), domainConfigData.getCountryCodesList().get(0).getPhone());
                additionalPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                        (Integer.parseInt(domainConfigData.getCountryCodesList().get(0).getCode())), domainConfigData.getCountryCodesList().get(0).getPhone());
                etEmergencyContactPrimaryPhoneValue.addTextChangedListener(primaryPhoneWatcher);
                etEmergencyContactAdditionalPhoneValue.addTextChangedListener(additionalPhoneWatcher);
            }
        }
        // Runs after the config setup and before the contact is applied, so a reload triggered by
        // the cancel dialog also clears errors left from a failed save.
        hideValidationMessages();
        // Create mode. Outside international mode, the additional phone and email rows and the
        // delete button are hidden, so a new contact starts with the primary phone only. In
        // international mode, initializeFieldsForInternational decides from the gateway's
        // monitoring type.
        if (selectedContact == null) {
            if (!DLAppData.instance().isInternational()) {
                tvEmergencyContactFullName.setText(getResources().getText(R.string.emergency_contacts_create_new));
                setExtraFieldsControlsVisibility(false);
                showDeleteButton(false);
            } else {

                tvEmergencyContactFullName.setText(getResources().getText(R.string.emergency_contacts_create_new));
                initializeFieldsForInternational();

            }

        } else if (selectedContact != null) {
            if (!DLAppData.instance().isInternational()) {
                // Domestic rules: delete is offered only from order 3 upward, so the first two
                // contacts cannot be removed, and only the contact with order 1 gets the
                // additional phone and email rows. Example: order 2 gives no delete button and no
                // extra rows; order 3 gives a delete button and no extra rows.
                if (selectedContact.getOrder() > 2) {
                    showDeleteButton(true);
                } else {
                    showDeleteButton(false);
                }
                if (selectedContact.getOrder() > 1) {
                    setExtraFieldsControlsVisibility(false);
                } else {
                    setExtraFieldsControlsVisibility(true);
                }
            } else {
                // The order check below runs after initializeFieldsForInternational, so for an
                // existing contact it overrides that method's choice about the delete button. In
                // this mode every contact from order 2 upward can be deleted, whatever the
                // monitoring type.
                initializeFieldsForInternational();
                if (selectedContact.getOrder() > 1) {
                    showDeleteButton(true);
                } else {
                    showDeleteButton(false);
                }
            }

            // Stored apart from selectedContact because save and delete look the contact up in the
            // list by this id.
            selectedContactId = selectedContact.getId();
            // String concatenation turns a null name part into the text "null" in this header. The
            // edit fields below receive the raw values.
            tvEmergencyContactFullName.setText(selectedContact.getFirstName() + " " + selectedContact.getLastName());

            etEmergencyContactFirstNameValue.setText(selectedContact.getFirstName());
            etEmergencyContactLastNameValue.setText(selectedContact.getLastName());

            // Each ContactInfo is routed by type. EMAIL goes to the email row; any other info
            // marked primary goes to the primary phone; everything else goes to the additional
            // phone. If several infos fall into the same slot, the later one overwrites the field,
            // and its banner and checkbox state replace the earlier ones.
            ArrayList<ContactInfo> contactInfos = selectedContact.getContactInfos();
            for (int i = 0; i < contactInfos.size(); i++) {
                ContactInfo contactInfo;
                contactInfo = contactInfos.get(i);
                if (contactInfo.getType().equals(DLAppConstants.CONTACT_INFO_TYPES.EMAIL.name())) {
                    etEmergencyContactEmailValue.setText(contactInfo.getValue());
                    // A banner is considered only for a real value: not null, not empty and not
                    // the literal text "null". With the SMS feature on, "request" or "unknown"
                    // shows the warning banner with the beingVerified text and its click listener
                    // cleared. "opt-out" shows the urgent banner with the info icon, and its click
                    // listener opens the email legal message. Any other status, including null,
                    // hides the banner.
                    if (contactInfo.getValue() != null && !contactInfo.getValue().equals("") && !contactInfo.getValue().equals("null")) {
                        if ((contactInfo.getOptInStatus() != null && (OPT_REQUEST.equals(contactInfo.getOptInStatus()) || OPT_UNKNOWN.equals(contactInfo.getOptInStatus()))) && isSmsOptInAvailable) {
                            llEmergencyContactEmailOptOut.setVisibility(View.VISIBLE);
                            TextView legalTextView = (TextView) llEmergencyContactEmailOptOut.findViewById(R.id.legalMessage);
                            legalTextView.setText(getResources().getString(R.string.beingVerified));
                            llEmergencyContactEmailOptOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLegalMandateBackgroundWarning));
                            llEmergencyContactEmailOptOut.findViewById(R.id.warningOptInfo).setVisibility(View.GONE);
                            llEmergencyContactEmailOptOut.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
                            llEmergencyContactEmailOptOut.setOnClickListener(null);
                            llEmergencyContactEmailOptOut.setVisibility(View.VISIBLE);
                        } else if (contactInfo.getOptInStatus() != null && OPT_OUT.equals(contactInfo.getOptInStatus()) && isSmsOptInAvailable) {
                            llEmergencyContactEmailOptOut.setVisibility(View.VISIBLE);
                            TextView legalTextView = (TextView) llEmergencyContactEmailOptOut.findViewById(R.id.legalMessage);
                            legalTextView.setText(getResources().getString(R.string.optedOutEmail));
                            llEmergencyContactEmailOptOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLegalMandateBackgroundUrgent));
                            llEmergencyContactEmailOptOut.findViewById(R.id.warningOptInfo).setVisibility(View.VISIBLE);
                            llEmergencyContactEmailOptOut.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
                            llEmergencyContactEmailOptOut.setOnClickListener(this);
                            llEmergencyContactEmailOptOut.setVisibility(View.VISIBLE);
                        } else {
                            llEmergencyContactEmailOptOut.setVisibility(View.GONE);
                        }
                    } else {
                        llEmergencyContactEmailOptOut.setVisibility(View.GONE);
                    }

                    // Receiving an email entry forces the email row visible, even for a contact
                    // whose order would otherwise hide the extra rows.
                    if (trEmergencyContactsEmail != null) {
                        trEmergencyContactsEmail.setVisibility(View.VISIBLE);
                    } else {
                        llEmergencyContactsEmail.setVisibility(View.VISIBLE);
                    }
                    tvEmailTextLabel.setVisibility(View.VISIBLE);
                    emailCheckbox.setVisibility(View.VISIBLE);
                    // The checkbox mirrors isUseForTextMsg, and the save branch writes it back to
                    // the same entry, so the flag survives a round trip.
                    if (contactInfo.isUseForTextMsg()) {
                        emailCheckbox.setChecked(true);
                    } else {
                        emailCheckbox.setChecked(false);
                    }
                } else if (contactInfo.isPrimary()) {

                    // Only for the two flavors named here, and only when the stored entry carries
                    // a country code, the primary formatter is rebuilt with the region of that
                    // code. It is detached while the config list is scanned and reattached
                    // afterwards. This path reads domainConfigData and its country list without
                    // null checks, so for these flavors both must be present.
                    if (getActivity().getResources().getString(R.string.flavor).equalsIgnoreCase("DLI") ||
                            getActivity().getResources().getString(R.string.flavor).equalsIgnoreCase("TEFUK")) {
                        if (contactInfo.getCountryCode() != null) {
                            etEmergencyContactPrimaryPhoneValue.removeTextChangedListener(primaryPhoneWatcher);
                            for (int j = 0; j < domainConfigData.getCountryCodesList().size(); j++) {
                                if (contactInfo.getCountryCode().equalsIgnoreCase(domainConfigData.getCountryCodesList().get(j).getCode())) {
                                    primaryPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                                            (Integer.parseInt(contactInfo.getCountryCode())), domainConfigData.getCountryCodesList().get(j).getPhone());
                                } else {
                                    primaryPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                                            (Integer.parseInt(contactInfo.getCountryCode())), "");
                                }
                            }
                            etEmergencyContactPrimaryPhoneValue.addTextChangedListener(primaryPhoneWatcher);
                        }
                    }
                    // The spinner is set to the stored code; getIndex returns 0 when the code is
                    // null or not listed, so the first config code is then selected. The number is
                    // set only after the formatter swap above, so the formatter that is attached
                    // at that point formats the loaded text.
                    if (domainConfigData != null && domainConfigData.getCountryCodesList() != null && domainConfigData.getCountryCodesList().size() > 1) {
                        countrycode_spinner.setVisibility(View.VISIBLE);
                        countrycode_spinner.setSelection(getIndex(countrycode_spinner, contactInfo.getCountryCode()));
                        etEmergencyContactPrimaryPhoneValue.setText(contactInfo.getValue());
                    } else {
                        countrycode_spinner.setVisibility(View.GONE);
                        etEmergencyContactPrimaryPhoneValue.setText(contactInfo.getValue());
                    }
                    // Same banner rules as the email row. The opt-out text is optedOutNumber, and
                    // tapping the urgent banner opens the SMS legal message instead of the email
                    // one.
                    if (contactInfo.getValue() != null && !contactInfo.getValue().equals("") && !contactInfo.getValue().equals("null")) {
                        if ((contactInfo.getOptInStatus() != null && (OPT_REQUEST.equals(contactInfo.getOptInStatus()) || OPT_UNKNOWN.equals(contactInfo.getOptInStatus()))) && isSmsOptInAvailable) {
                            llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.VISIBLE);
                            TextView legalTextView = (TextView) llEmergencyContactPrimaryPhoneOptOut.findViewById(R.id.legalMessage);
                            legalTextView.setText(getResources().getString(R.string.beingVerified));
                            llEmergencyContactPrimaryPhoneOptOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLegalMandateBackgroundWarning));
                            llEmergencyContactPrimaryPhoneOptOut.findViewById(R.id.warningOptInfo).setVisibility(View.GONE);
                            llEmergencyContactPrimaryPhoneOptOut.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
                            llEmergencyContactPrimaryPhoneOptOut.setOnClickListener(null);
                            llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.VISIBLE);
                        } else if (contactInfo.getOptInStatus() != null && OPT_OUT.equals(contactInfo.getOptInStatus()) && isSmsOptInAvailable) {
                            llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.VISIBLE);
                            TextView legalTextView = (TextView) llEmergencyContactPrimaryPhoneOptOut.findViewById(R.id.legalMessage);
                            legalTextView.setText(getResources().getString(R.string.optedOutNumber));
                            llEmergencyContactPrimaryPhoneOptOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLegalMandateBackgroundUrgent));
                            llEmergencyContactPrimaryPhoneOptOut.findViewById(R.id.warningOptInfo).setVisibility(View.VISIBLE);
                            llEmergencyContactPrimaryPhoneOptOut.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
                            llEmergencyContactPrimaryPhoneOptOut.setOnClickListener(this);
                            llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.VISIBLE);
                        } else {
                            llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.GONE);
                        }
                    } else {
                        llEmergencyContactPrimaryPhoneOptOut.setVisibility(View.GONE);
                    }
                    // The landline option appears whenever a primary number is loaded. It is
                    // checked only when the stored type is VOICE_LANDLINE, and save turns it back
                    // into VOICE_LANDLINE or VOICE.
                    tvPrimaryLandlineText.setVisibility(View.VISIBLE);
                    landlineCheckbox.setVisibility(View.VISIBLE);
                    if (contactInfo.getType().equals(DLAppConstants.CONTACT_INFO_TYPES.VOICE_LANDLINE.name())) {
                        landlineCheckbox.setChecked(true);
                    } else {
                        landlineCheckbox.setChecked(false);
                    }
                } else {
                    // Mirrors the primary-phone formatter rebuild for the additional field, under
                    // the same flavor and country-code conditions and with the same requirement
                    // that the config list be present.
                    if (getActivity().getResources().getString(R.string.flavor).equalsIgnoreCase("DLI")
                            || getActivity().getResources().getString(R.string.flavor).equalsIgnoreCase("TEFUK")) {
                        if (contactInfo.getCountryCode() != null) {
                            etEmergencyContactAdditionalPhoneValue.removeTextChangedListener(additionalPhoneWatcher);
                            for (int j = 0; j < domainConfigData.getCountryCodesList().size(); j++) {
                                if (contactInfo.getCountryCode().equalsIgnoreCase(domainConfigData.getCountryCodesList().get(j).getCode())) {
                                    additionalPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                                            (Integer.parseInt(contactInfo.getCountryCode())), domainConfigData.getCountryCodesList().get(j).getPhone());
                                } else {
                                    additionalPhoneWatcher = new CustomPhoneNoFormattingTextWatcher(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode
                                            (Integer.parseInt(contactInfo.getCountryCode())), "");
                                }
                            }
                            etEmergencyContactAdditionalPhoneValue.addTextChangedListener(additionalPhoneWatcher);
                        }
                    }
                    if (domainConfigData != null && domainConfigData.getCountryCodesList() != null && domainConfigData.getCountryCodesList().size() > 1) {
                        additionalContact_spinner.setVisibility(View.VISIBLE);
                        additionalContact_spinner.setSelection(getIndex(countrycode_spinner, contactInfo.getCountryCode()));
                        etEmergencyContactAdditionalPhoneValue.setText(contactInfo.getValue());
                    } else {
                        additionalContact_spinner.setVisibility(View.GONE);
                        etEmergencyContactAdditionalPhoneValue.setText(contactInfo.getValue());
                    }
                    // Same banner rules and texts as the primary phone, applied to the additional
                    // phone's banner.
                    if (contactInfo.getValue() != null && !contactInfo.getValue().equals("") && !contactInfo.getValue().equals("null")) {
                        if ((contactInfo.getOptInStatus() != null && (OPT_REQUEST.equals(contactInfo.getOptInStatus()) || OPT_UNKNOWN.equals(contactInfo.getOptInStatus()))) && isSmsOptInAvailable) {
                            llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.VISIBLE);
                            TextView legalTextView = (TextView) llEmergencyContactAdditionalPhoneOptOut.findViewById(R.id.legalMessage);
                            legalTextView.setText(getResources().getString(R.string.beingVerified));
                            llEmergencyContactAdditionalPhoneOptOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLegalMandateBackgroundWarning));
                            llEmergencyContactAdditionalPhoneOptOut.findViewById(R.id.warningOptInfo).setVisibility(View.GONE);
                            llEmergencyContactAdditionalPhoneOptOut.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
                            llEmergencyContactAdditionalPhoneOptOut.setOnClickListener(null);
                            llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.VISIBLE);
                        } else if (contactInfo.getOptInStatus() != null && OPT_OUT.equals(contactInfo.getOptInStatus()) && isSmsOptInAvailable) {
                            llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.VISIBLE);
                            TextView legalTextView = (TextView) llEmergencyContactAdditionalPhoneOptOut.findViewById(R.id.legalMessage);
                            legalTextView.setText(getResources().getString(R.string.optedOutNumber));
                            llEmergencyContactAdditionalPhoneOptOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLegalMandateBackgroundUrgent));
                            llEmergencyContactAdditionalPhoneOptOut.findViewById(R.id.warningOptInfo).setVisibility(View.VISIBLE);
                            llEmergencyContactAdditionalPhoneOptOut.findViewById(R.id.warningIcon).setVisibility(View.VISIBLE);
                            llEmergencyContactAdditionalPhoneOptOut.setOnClickListener(this);
                            llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.VISIBLE);
                        } else {
                            llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.GONE);
                        }
                    } else {
                        llEmergencyContactAdditionalPhoneOptOut.setVisibility(View.GONE);
                    }

                    // As with email, loading an additional phone entry forces its row visible
                    // regardless of the contact's order.
                    if (trEmergencyContactsAdditional != null) {
                        trEmergencyContactsAdditional.setVisibility(View.VISIBLE);
                    } else {
                        llEmergencyContactsAdditional.setVisibility(View.VISIBLE);
                    }
                    tvAdditionalTextLabel.setVisibility(View.VISIBLE);
                    textmessageCheckbox.setVisibility(View.VISIBLE);
                    if (contactInfo.isUseForTextMsg()) {
                        textmessageCheckbox.setChecked(true);
                    } else {
                        textmessageCheckbox.setChecked(false);
                    }
                }
            }
        }

    }

    /**
     * Chooses controls from the first gateway's monitoring type, compared without regard to case.
     * "P" hides the additional and email rows and the delete button. "S" hides the primary phone
     * view and shows the text-message and email options. "N" hides the primary phone view and
     * makes those options INVISIBLE, so they keep their space without being seen. Any other value
     * changes nothing.
     */
    private void initializeFieldsForInternational() {
        Gateway gatewayInfo = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);

        if ("P".equalsIgnoreCase(gatewayInfo.getMonitoringType())) {

            setExtraFieldsControlsVisibility(false);
            showDeleteButton(false);
        } else if ("S".equalsIgnoreCase(gatewayInfo.getMonitoringType())) {
            viewPrimaryPhone.setVisibility(View.GONE);
            tvAdditionalTextLabel.setVisibility(View.VISIBLE);
            textmessageCheckbox.setVisibility(View.VISIBLE);
            tvEmailTextLabel.setVisibility(View.VISIBLE);
            emailCheckbox.setVisibility(View.VISIBLE);

        } else if ("N".equalsIgnoreCase(gatewayInfo.getMonitoringType())) {
            viewPrimaryPhone.setVisibility(View.GONE);
            tvAdditionalTextLabel.setVisibility(View.INVISIBLE);
            textmessageCheckbox.setVisibility(View.INVISIBLE);
            tvEmailTextLabel.setVisibility(View.INVISIBLE);
            emailCheckbox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the legal text for an opted-out method in a custom dialog. The title, the body and the
     * OK text are built with the app's regular typeface span, and the later
     * setCanceledOnTouchOutside(true) lets a tap outside close the dialog. OK calls
     * DLAppData.refreshClock(true) before dismissing.
     */
    private void showLegalMandateMessage(String message) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getActivity());
        final Dialog permissionAlert;
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();


        View view = layoutInflater.inflate(R.layout.dialog_general_confirmation, null);
        SpannableString spannableString = new SpannableString(getActivity().getString(R.string.infoMessage));
        spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.tvConfirmationDialogTitle)).setText(spannableString);
        SpannableString spannableInfoString = new SpannableString(message);
        spannableInfoString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableInfoString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.tvConfirmationDialogInfo)).setText(spannableInfoString);
        alertDialogBuilder.setCancelable(false);
        SpannableString spannableBtnString = new SpannableString(getActivity().getString(R.string.btn_ok));
        spannableBtnString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableBtnString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialogBuilder.setView(view);
        permissionAlert = alertDialogBuilder.create();
        permissionAlert.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.btnConfirmationDialogOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLAppData.instance().refreshClock(true);
                permissionAlert.dismiss();
            }
        });
        permissionAlert.show();
    }

    /**
     * Shows or hides, together, the additional phone row, the email row and their text-message
     * labels and checkboxes. It uses the TableRow pair when the additional TableRow exists and the
     * LinearLayout pair otherwise.
     */
    private void setExtraFieldsControlsVisibility(boolean show) {
        if (show) {
            if (trEmergencyContactsAdditional != null) {
                trEmergencyContactsAdditional.setVisibility(View.VISIBLE);
                trEmergencyContactsEmail.setVisibility(View.VISIBLE);
            } else {
                llEmergencyContactsAdditional.setVisibility(View.VISIBLE);
                llEmergencyContactsEmail.setVisibility(View.VISIBLE);
            }
            tvAdditionalTextLabel.setVisibility(View.VISIBLE);
            textmessageCheckbox.setVisibility(View.VISIBLE);
            tvEmailTextLabel.setVisibility(View.VISIBLE);
            emailCheckbox.setVisibility(View.VISIBLE);
        } else {
            if (trEmergencyContactsAdditional != null) {
                trEmergencyContactsAdditional.setVisibility(View.GONE);
                trEmergencyContactsEmail.setVisibility(View.GONE);
            } else {
                llEmergencyContactsAdditional.setVisibility(View.GONE);
                llEmergencyContactsEmail.setVisibility(View.GONE);
            }
            tvAdditionalTextLabel.setVisibility(View.GONE);
            textmessageCheckbox.setVisibility(View.GONE);
            tvEmailTextLabel.setVisibility(View.GONE);
            emailCheckbox.setVisibility(View.GONE);
        }

    }

    private void showDeleteButton(boolean show) {
        if (show) {
            btnEmergencyContactDelete.setVisibility(View.VISIBLE);
        } else {
            btnEmergencyContactDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the spinner that fired to the position it reports. The chosen code is read later
     * through getSelectedItem when validating and saving; selecting a code does not swap the phone
     * formatters.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.countrycode_spinner) {
                countrycode_spinner.setSelection(position);
            } else if (parent.getId() == R.id.additionalContact_spinner) {
                additionalContact_spinner.setSelection(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Does nothing when accessibility is off. Otherwise, 500 ms later the dialog title becomes
     * focusable, receives accessibility focus and gets a content description, which gives the
     * dialog shown just before this call time to attach its views first.
     */
    private void focusDialogHeader(final TextView tvTitle) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (tvTitle != null) {
                        tvTitle.setFocusable(true);
                        tvTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        tvTitle.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }
    /**
     * One handler serves the delete, cancel and save buttons and the banners. Validation errors
     * are cleared first, and the contact list and first gateway are read up front even for
     * branches that do not use them.
     */
    public void onClick(View v) {
        hideValidationMessages();
        // This list is what gets uploaded. Delete and save change this list object itself before
        // handing it to the upload task.
        ArrayList<Contact> emergencyContactsArrayList = DLAppData.instance().getArrayListEmergencyContacts();

        final Gateway gatewayInfo = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        // Delete asks for confirmation in a custom dialog, and its title depends on whether the
        // first gateway's monitoring type is "P". The dialog's cancel button only dismisses it.
        if (v.getId() == R.id.btnEmergencyContactDelete) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = layoutInflater.inflate(R.layout.dialog_delete_warning, null);
            if ("P".equalsIgnoreCase(gatewayInfo.getMonitoringType())) {
                ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.emergency_contact_delete_dialog_header);
            } else {
                ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.emergency_contact_delete_dialog_header_nm_sm);
            }
            ((TextView) view.findViewById(R.id.tvInfo)).setText(R.string.emergency_contact_delete_dialog_header_message);

            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.emergency_contact_delete_dialog_cancel));
            TextView btnDelete = (TextView) view.findViewById(R.id.btnDelete);
            btnDelete.setText(getString(R.string.emergency_contact_delete_dialog_confirm));
            final AlertDialog alertDialog = builder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Confirming removes the first entry whose id equals selectedContactId and uploads
            // what remains. If no entry matches, the unchanged list is uploaded.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();
                    for (int i = 0; i < emergencyContactsArrayList.size(); i++) {
                        if (emergencyContactsArrayList.get(i).getId().equals(selectedContactId)) {
                            emergencyContactsArrayList.remove(i);
                            break;
                        }
                    }
                    new AsyncTaskUpdateEmergencyContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emergencyContactsArrayList);
                }
            });

            alertDialog.setView(view, 0, 0, 0, 0);
            alertDialog.show();
            focusDialogHeader((TextView) view.findViewById(R.id.tvTitle));
        } else if (v.getId() == R.id.tvEmergencyContactEmailOptOut) {
            showLegalMandateMessage(getActivity().getString(R.string.emailMessage));
        } else if (v.getId() == R.id.tvEmergencyContactAdditionalPhoneOptOut || v.getId() == R.id.tvEmergencyContactPrimaryPhoneOptOut) {
            showLegalMandateMessage(getActivity().getString(R.string.smseMessage));
        } else if (v.getId() == R.id.btnEmergencyContactCancel) {

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = layoutInflater.inflate(R.layout.dialog_delete_warning, null);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.generic_cancel_dialog_header);
            ((TextView) view.findViewById(R.id.tvInfo)).setText(R.string.generic_cancel_dialog_message);

            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));
            TextView btnDelete = (TextView) view.findViewById(R.id.btnDelete);
            btnDelete.setText(getString(R.string.generic_cancel_dialog_confirm));
            final AlertDialog alertDialog = builder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // On tablets, confirming scrolls to the top and reloads the form from selectedContact,
            // which throws away any typed edits. On phones it finishes the activity.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getBoolean(R.bool.is_dual_pane)) {//tablets
                        scrollPageUp();
                        loadValueFields();
                    } else {//phones
                        getActivity().finish();
                    }
                    alertDialog.dismiss();
                }
            });

            alertDialog.setView(view, 0, 0, 0, 0);
            alertDialog.show();
            focusDialogHeader((TextView) view.findViewById(R.id.tvTitle));

        } else if (v.getId() == R.id.btnEmergencyContactSave) {
            if (isInputValidated()) {
                // A new contact gets the next order after the current list. Example: with 3
                // contacts in the list, the new one gets order 4.
                if (selectedContact == null) {
                    selectedContact = new Contact();
                    selectedContactId = -1;
                    selectedContact.setOrder(emergencyContactsArrayList.size() + 1);
                }

                selectedContact.setFirstName(etEmergencyContactFirstNameValue.getText().toString().trim());
                selectedContact.setLastName(etEmergencyContactLastNameValue.getText().toString().trim());

                // The ContactInfo list is rebuilt from the form. Existing entries are reused when
                // they fall into the same email, primary or additional slot, so any fields the
                // form does not edit stay on them. A slot whose field is empty adds nothing, so
                // clearing a field removes that method from the contact.
                ArrayList<ContactInfo> contactInfo = new ArrayList<>();
                ContactInfo contactInfoPrimary = new ContactInfo();
                ContactInfo contactInfoAdditional = new ContactInfo();
                ContactInfo contactInfoEmail = new ContactInfo();
                // Routing matches loadValueFields: EMAIL type first, then isPrimary, then
                // everything else as the additional entry. When several entries fall into one
                // slot, the last one is reused.
                if (selectedContact != null && selectedContact.getContactInfos() != null) {
                    for (ContactInfo info : selectedContact.getContactInfos()) {
                        if (CONTACT_INFO_TYPES.EMAIL.name().equals(info.getType())) {
                            info.setxType(info.getxType());
                            contactInfoEmail = info;
                        } else if (info.isPrimary()) {
                            info.setxType(info.getxType());
                            contactInfoPrimary = info;
                        } else {
                            info.setxType(info.getxType());
                            contactInfoAdditional = info;
                        }
                    }
                }

                // Every non-digit is stripped before storing. Example: "(555) 123-4567" is stored
                // as "5551234567". The type comes from the landline checkbox, and the entry is
                // marked primary even if it was reused from elsewhere.
                if (etEmergencyContactPrimaryPhoneValue.getText().toString().trim().length() != 0) {
                    String primaryPhoneValue = etEmergencyContactPrimaryPhoneValue.getText().toString().trim();
                    primaryPhoneValue = primaryPhoneValue.replaceAll("\\D+", "");
                    if (landlineCheckbox.isChecked()) {
                        contactInfoPrimary.setType(CONTACT_INFO_TYPES.VOICE_LANDLINE.name());
                    } else {
                        contactInfoPrimary.setType(CONTACT_INFO_TYPES.VOICE.name());
                    }
                    contactInfoPrimary.setValue(primaryPhoneValue.trim());
                    contactInfoPrimary.setPrimary(true);
                    // The country code comes from the spinner when it is visible, or from the
                    // single config code. With no codes configured, a reused entry keeps its old
                    // code, and a fresh entry gets none.
                    if (countrycode_spinner.getVisibility() == View.VISIBLE) {
                        contactInfoPrimary.setCountryCode(countrycode_spinner.getSelectedItem().toString());
                    } else if (domainConfigData != null && domainConfigData.getCountryCodesList() != null && domainConfigData.getCountryCodesList().size() == 1) {
                        contactInfoPrimary.setCountryCode(domainConfigData.getCountryCodesList().get(0).getCode());
                    }
                    contactInfo.add(contactInfoPrimary);
                }
                // The additional number is always saved as PHONE_CELL, whatever type it was loaded
                // with. It is digit-stripped like the primary number, and the text-message
                // checkbox decides useForTextMsg.
                if (etEmergencyContactAdditionalPhoneValue.getText().toString().trim().length() != 0) {
                    contactInfoAdditional.setType(CONTACT_INFO_TYPES.PHONE_CELL.name());

                    if (textmessageCheckbox.isChecked()) {
                        contactInfoAdditional.setUseForTextMsg(true);
                    } else {
                        contactInfoAdditional.setUseForTextMsg(false);
                    }
                    contactInfoAdditional.setValue(etEmergencyContactAdditionalPhoneValue.getText().toString().trim().replaceAll("\\D+", ""));
                    if (additionalContact_spinner.getVisibility() == View.VISIBLE) {
                        contactInfoAdditional.setCountryCode(additionalContact_spinner.getSelectedItem().toString());
                    } else if (domainConfigData != null && domainConfigData.getCountryCodesList() != null && domainConfigData.getCountryCodesList().size() == 1) {
                        contactInfoAdditional.setCountryCode(domainConfigData.getCountryCodesList().get(0).getCode());
                    }
                    contactInfo.add(contactInfoAdditional);
                }
                // The email is only trimmed, not stripped. Validation has already matched it
                // against the platform's email pattern.
                if (etEmergencyContactEmailValue.getText().toString().trim().length() != 0) {
                    contactInfoEmail.setType(CONTACT_INFO_TYPES.EMAIL.name());

                    if (emailCheckbox.isChecked()) {
                        contactInfoEmail.setUseForTextMsg(true);
                    } else {
                        contactInfoEmail.setUseForTextMsg(false);
                    }
                    contactInfoEmail.setValue(etEmergencyContactEmailValue.getText().toString().trim());
                    contactInfo.add(contactInfoEmail);
                }

                // Replaces the contact's infos in the order primary, additional, email, each
                // included only when its field had text.
                selectedContact.setContactInfos(contactInfo);
                // A new contact is appended with the order set above. An existing one replaces the
                // entry with the same id, and every entry is then renumbered 1..n in list order.
                // Example: orders 1, 3, 5 become 1, 2, 3, so gaps left by earlier deletions close
                // on the next edit.
                if (selectedContactId == -1) {
                    emergencyContactsArrayList.add(selectedContact);
                } else {
                    int order = 1;
                    for (int k = 0; k < emergencyContactsArrayList.size(); k++) {
                        Contact d = emergencyContactsArrayList.get(k);
                        if (d != null && d.getId() != null && d.getId().equals(selectedContactId)) {
                            emergencyContactsArrayList.set(k, selectedContact);
                        }
                        emergencyContactsArrayList.get(k).setOrder(order);
                        order++;
                    }
                }
                // Uploads the whole list, not just this contact. The task finishes the activity or
                // refreshes the side list when it is done.
                new AsyncTaskUpdateEmergencyContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emergencyContactsArrayList);

            } else {
                // The argument order sets which error gets focus when several are visible: first
                // name, then last name, primary phone, email and additional phone.
                requestFocusForActiveErrorView(tvEmergencyContactFirstNameValidation,
                        tvEmergencyContactLastNameValidation, tvEmergencyContactPrimaryPhoneValidation,
                        tvEmergencyContactEmailValidation, tvEmergencyContactAdditionalPhoneValidation);
            }
        }

    }

    /**
     * Acts only on the first visible view in argument order and then returns. It scrolls to that
     * message, moves input focus or accessibility focus to the field it belongs to, announces some
     * of the fields, and asks Utilities.toggleSoftKeyboard to show the keyboard for that field.
     */
    private void requestFocusForActiveErrorView(View... views) {

        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                // Scrolls to the bottom edge of the message so the message itself, not just its
                // field, is on screen.
                scrollViewEmergencyContacts.smoothScrollTo(0, view.getBottom());
                switch (view.getId()) {

                    case R.id.tvEmergencyContactEmailValidation:
                        etEmergencyContactEmailValue.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        Utilities.toggleSoftKeyboard(getActivity(), etEmergencyContactEmailValue, 2800);
                        break;
                    case R.id.tvEmergencyContactAdditionalPhoneValidation:
                        etEmergencyContactAdditionalPhoneValue.requestFocus();
                        etEmergencyContactAdditionalPhoneValue.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        Utilities.toggleSoftKeyboard(getActivity(), etEmergencyContactAdditionalPhoneValue, 2800);
                        break;
                    case R.id.tvEmergencyContactLastNameValidation:
                        etEmergencyContactLastNameValue.requestFocus();
                        etEmergencyContactLastNameValue.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        tvEmergencyContactLastNameValidation.announceForAccessibility(getString(R.string.user_profile_last_name_cd));
                        Utilities.toggleSoftKeyboard(getActivity(), etEmergencyContactLastNameValue, 2800);
                        break;
                    case R.id.tvEmergencyContactFirstNameValidation:
                        etEmergencyContactFirstNameValue.requestFocus();
                        etEmergencyContactFirstNameValue.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        tvEmergencyContactFirstNameValidation.announceForAccessibility(getString(R.string.user_profile_first_name_cd));
                        Utilities.toggleSoftKeyboard(getActivity(), etEmergencyContactFirstNameValue, 2800);
                        break;

                    case R.id.tvEmergencyContactPrimaryPhoneValidation:
                        etEmergencyContactPrimaryPhoneValue.requestFocus();
                        etEmergencyContactPrimaryPhoneValue.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        tvEmergencyContactPrimaryPhoneValidation.announceForAccessibility(getString(R.string.user_profile_primary_phone_cd));
                        Utilities.toggleSoftKeyboard(getActivity(), etEmergencyContactPrimaryPhoneValue, 2800);
                        break;
                }
                return;
            }
        }
    }

    private void scrollPageUp() {
        scrollViewEmergencyContacts.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Runs every check without returning early, so all failing fields show their messages
     * together, and the result is false if any check failed. Phone lengths are measured after
     * removing parentheses, whitespace and dashes only; a '+' or any other symbol still counts
     * toward the length.
     */
    private boolean isInputValidated() {
        boolean isOK = true;
        CharSequence primPhone = etEmergencyContactPrimaryPhoneValue.getText().toString().trim().replaceAll(
                "[()\\s-]+", "");
        // Length template, taken from countryCodeMap for the selected code when the spinner is
        // shown. Split on '?', the part before it gives the minimum length and the whole template,
        // '?' included, gives the maximum. Example for this default: the minimum is 9 and the
        // maximum is 11, so 9 to 11 characters pass. A template without '?' demands that exact
        // length.
        String primCountryCode = "999999999?9";
        if (countrycode_spinner.getVisibility() == View.VISIBLE) {
            primCountryCode = countryCodeMap.get(countrycode_spinner.getSelectedItem().toString()).trim().
                    replaceAll("[()\\s-]+", "");
        }
        String splitArray[] = primCountryCode.split("\\?");

        if (etEmergencyContactFirstNameValue.getText().toString().trim().length() == 0) {
            isOK = false;
            tvEmergencyContactFirstNameValidation.setVisibility(View.VISIBLE);
        }
        if (etEmergencyContactLastNameValue.getText().toString().trim().length() == 0) {
            isOK = false;
            tvEmergencyContactLastNameValidation.setVisibility(View.VISIBLE);
        }
        // Any non-empty primary number must match the platform phone pattern. This check applies
        // in every mode, before the length rules below.
        if (!TextUtils.isEmpty(etEmergencyContactPrimaryPhoneValue.getText()) && !android.util.Patterns.PHONE.matcher(etEmergencyContactPrimaryPhoneValue.getText()).matches()) {
            isOK = false;
            tvEmergencyContactPrimaryPhoneValidation.setVisibility(View.VISIBLE);
            tvEmergencyContactPrimaryPhoneValidation.setText(getResources().getText(R.string.emergency_contact_invalid_phone));
        }
        Gateway gatewayInfo = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        // In international mode, monitoring type "P" checks the primary number against its
        // template. Example with the default template: "12345678" has 8 characters, fewer than 9,
        // so it fails.
        if (DLAppData.instance().isInternational()) {
            if ("P".equalsIgnoreCase(gatewayInfo.getMonitoringType())) {
                if (splitArray.length > 1 && (primPhone.length() < splitArray[0].length() ||
                        primPhone.length() > primCountryCode.length())) {
                    isOK = false;
                    tvEmergencyContactPrimaryPhoneValidation.setVisibility(View.VISIBLE);
                    tvEmergencyContactPrimaryPhoneValidation.setText(getResources().getText(R.string.emergency_contact_invalid_phone));
                } else if (splitArray.length == 1 && (primPhone.length() != splitArray[0].length())) {
                    isOK = false;
                    tvEmergencyContactPrimaryPhoneValidation.setVisibility(View.VISIBLE);
                    tvEmergencyContactPrimaryPhoneValidation.setText(getResources().getText(R.string.emergency_contact_invalid_phone));
                }
            } else {
                // For international monitoring types other than "P", the primary phone gets no
                // length check here. The additional phone is checked against its own spinner's
                // template instead.
                CharSequence additionalPhone = etEmergencyContactAdditionalPhoneValue.getText().toString().trim().replaceAll(
                        "[()\\s-]+", "");
                String addCountryCode = "999999999?9";
                if (additionalContact_spinner.getVisibility() == View.VISIBLE) {
                    addCountryCode = countryCodeMap.get(additionalContact_spinner.getSelectedItem().toString()).trim().
                            replaceAll("[()\\s-]+", "");
                }
                String addSplitArray[] = addCountryCode.split("\\?");
                if (addSplitArray.length > 1 && (additionalPhone.length() < addSplitArray[0].length()
                        || additionalPhone.length() > addCountryCode.length())) {
                    isOK = false;
                    tvEmergencyContactAdditionalPhoneValidation.setVisibility(View.VISIBLE);
                    tvEmergencyContactAdditionalPhoneValidation.setText(getResources().getText(R.string.emergency_contact_invalid_phone));
                } else if (addSplitArray.length == 1 && (additionalPhone.length() != addSplitArray[0].length())) {
                    isOK = false;
                    tvEmergencyContactAdditionalPhoneValidation.setVisibility(View.VISIBLE);
                    tvEmergencyContactAdditionalPhoneValidation.setText(getResources().getText(R.string.emergency_contact_invalid_phone));
                }
            }
        } else if (!DLAppData.instance().isInternational()) {
            // Domestic numbers must have exactly 10 characters once parentheses, spaces and dashes
            // are removed. An empty field shows the required message and any other length shows
            // the invalid message. Example: "555-123-4567" passes, and "+1 555 123 4567" has 11
            // characters and fails.
            int digits = primPhone.length();
            if (digits != 10) {
                isOK = false;
                if (digits == 0) {
                    tvEmergencyContactPrimaryPhoneValidation.setVisibility(View.VISIBLE);
                    tvEmergencyContactPrimaryPhoneValidation.setText(getResources().getText(R.string.star_required));
                } else {
                    tvEmergencyContactPrimaryPhoneValidation.setVisibility(View.VISIBLE);
                    tvEmergencyContactPrimaryPhoneValidation.setText(getResources().getText(R.string.emergency_contact_invalid_phone));
                }
            }
        }

        // Checks the additional phone only for the contact with order 1, the one domestic mode
        // gives the extra rows. A new contact has no selectedContact yet, so this block is skipped
        // for it.
        if (selectedContact != null) {
            if (selectedContact.getOrder() == 1) {
                CharSequence addPhone = etEmergencyContactAdditionalPhoneValue.getText().toString().trim().replaceAll(
                        "[()\\s-]+", "");
                String secCountryCode = "999999999?9";
                if (additionalContact_spinner.getVisibility() == View.VISIBLE) {
                    secCountryCode = countryCodeMap.get(additionalContact_spinner.getSelectedItem().toString()).trim().
                            replaceAll("[()\\s-]+", "");
                }
                String secSplitArray[] = secCountryCode.split("\\?");
                // For international type "P", the additional number must fit its spinner's
                // template or the default, using the same minimum and maximum rule as the primary
                // number. An empty field therefore fails, because its length 0 is below the
                // minimum.
                if (DLAppData.instance().isInternational()) {
                    if ("P".equalsIgnoreCase(gatewayInfo.getMonitoringType())) {
                        if (secSplitArray != null && secSplitArray.length > 1
                                && (addPhone.length() < secSplitArray[0].length() || addPhone.length() > secCountryCode.length())) {
                            isOK = false;
                            tvEmergencyContactAdditionalPhoneValidation.setVisibility(View.VISIBLE);
                        } else if (secSplitArray != null && secSplitArray.length == 1 && addPhone.length() != secSplitArray[0].length()) {
                            isOK = false;
                            tvEmergencyContactAdditionalPhoneValidation.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // In every mode, a non-empty additional number for this contact must also match
                // the platform phone pattern.
                if (!TextUtils.isEmpty(etEmergencyContactAdditionalPhoneValue.getText()) && !android.util.Patterns.PHONE.matcher(etEmergencyContactAdditionalPhoneValue.getText()).matches()) {
                    isOK = false;
                    tvEmergencyContactAdditionalPhoneValidation.setVisibility(View.VISIBLE);
                }
            }
        }

        // The email is optional. Only a non-empty value is checked against the platform email
        // pattern, untrimmed as typed.
        if (!TextUtils.isEmpty(etEmergencyContactEmailValue.getText()) && !android.util.Patterns.EMAIL_ADDRESS.matcher(etEmergencyContactEmailValue.getText()).matches()) {
            isOK = false;
            tvEmergencyContactEmailValidation.setVisibility(View.VISIBLE);
            tvEmergencyContactEmailValidation.setText(getResources().getText(R.string.user_profiles_validation_email));
        }
        return isOK;
    }

    /**
     * Case-insensitive search over the spinner items' string forms. A null code or an unmatched
     * code returns 0, so the first item is selected.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (myString != null && spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Uploads the given contact list for the current gateway while a progress dialog is shown,
     * then decides from the response status whether to leave the screen.
     */
    private class AsyncTaskUpdateEmergencyContact extends AsyncTask<ArrayList<Contact>, Integer, BaseMessageString> {
        /**
         * Created when the task is constructed, which needs the fragment to be attached at that
         * point, because it uses getActivity().
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        public AsyncTaskUpdateEmergencyContact() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.getInstance().hideKeyboard((getActivity()));
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mProgressDialog.setMessage(spannableString);
            this.mProgressDialog.show();
        }

        @Override
        protected BaseMessageString doInBackground(ArrayList<Contact>... arg0) {
            BaseMessageString baseMessageString = null;
            try {
                baseMessageString = DLAppData.instance().getRestManager().updateContacts(DLAppData.instance().getGatewayId(), arg0[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return baseMessageString;
        }

        @Override
        protected void onPostExecute(BaseMessageString baseMessageString) {
            if (this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
            }
            // Status "0" is success. On tablets the side list refreshes; on phones the activity
            // finishes. Once the user has left the screen, there is nothing left to refresh or close.
            if (baseMessageString != null && "0".equals(baseMessageString.status)) {
                if (!isAdded()) {
                    // the screen is gone
                } else if (getResources().getBoolean(R.bool.is_dual_pane)) {//tablets
                    iContactsListener.contactListRefreshSideList();
                } else {//phones
                    getActivity().finish();
                }
            } else if (baseMessageString == null || !"500.701".equals(baseMessageString.status)) {
                // The toast uses the application context, so it can still be shown after this
                // fragment has been detached.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_network_error_dialog_header, Toast.LENGTH_SHORT).show();

                if (!isAdded()) {
                    // the screen is gone
                } else if (getResources().getBoolean(R.bool.is_dual_pane)) {//tablets
                    iContactsListener.contactListRefreshSideList();
                } else {//phones
                    getActivity().finish();
                }
            }
        }
    }
}

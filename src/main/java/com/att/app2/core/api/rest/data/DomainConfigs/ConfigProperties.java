/*
 * Holds domain configuration read from JSON by Gson and offers lookups over it. Top-level keys
 * fill plain fields. The FORMAT, URL and FEATURES maps and the LEGAL list are read through getters
 * that look up fixed keys held in constant fields. Many getters guard against a missing section:
 * string lookups then return an empty string and list lookups return null, but a present section
 * that lacks the key yields null. Nested CountryCodes, LegalData and CcpaData classes model the
 * country code, legal link and CCPA entries.
 */
package com.att.app2.core.api.rest.data.DomainConfigs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigProperties {

    @SerializedName("DOMAIN")
    private String domain;

    @SerializedName("LOCALE")
    private String locale;

    @SerializedName("PUSH_NOTIFICATIONS")
    private ArrayList<String> subPushCategory;

    @SerializedName("FORMAT")
    private HashMap<String, String> formatData;

    @SerializedName("CAMERA_FILTER")
    private String cameraFilter;

    /**
     * Keys into formatData; PHONE_FORMAT, declared further down, is also looked up in that same
     * map.
     */
    private final String NUMBER_FORMAT = "NUMBER";
    private final String SHORT_DATE_FORMAT = "DATE_SHORT";
    private final String LONG_DATE_FORMAT = "DATE_LONG";
    private final String LONGMOBILE_DATE_FORMATE = "DATE_LONGMOBILE";
    private final String TEMPERATURE_FORMAT = "TEMP_UNIT";
    private final String TIME_SHORT_FORMAT = "TIME_SHORT";
    private final String TIME_LONG_FORMAT = "TIME_LONG";
    private final String TIME_XLONG_FORMAT = "TIME_XLONG";

    @SerializedName("URL")
    private HashMap<String, String> forgotUrls;
    /**
     * Keys into the URL map; the same map also serves the SCP_N2W, EULA and BILLING keys declared
     * with the country codes.
     */
    private final String FORGOTID_URL = "FORGOT_ID";
    private final String FORGOTPASSWORD_URL = "FORGOT_PASSWORD";

    @SerializedName("FEATURES")
    private HashMap<String, ArrayList<String>> features;
    /**
     * Keys into the FEATURES map, each naming a list of feature strings.
     */
    private final String FEATURES_MAIN = "MAIN";
    private final String FEATURES_MYACCOUNT = "MY_ACCOUNT";
    private final String FEATURES_DEVICES= "DEVICES";
    private final String FEATURES_SYSTEMSETTING = "SYSTEM_SETTINGS";
    private final String FEATURES_GLOBALPREFERENCES = "GLOBAL_PREFERENCES";
    private final String FEATURES_MISC = "MISC";

    @SerializedName("LEGAL")
    private ArrayList<LegalData> legalList;
    /**
     * Matched against LegalData names, ignoring case, by getLegalItemLink.
     */
    private final String LEGAL_PRIVACYPOLICY = "Privacy Policy";
    private final String LEGAL_CONTACTUS = "Contact Us";
    private final String LEGAL_TERMSOFUSE = "Terms Of Use";
    private final String LEGAL_ACCESSIBILITY = "Accessibility";
    private final String LEGAL_LICENSES = "Licenses";
    private final String LEGAL_ABOUT = "About";

    @SerializedName("WHATISNEW_ANDROID")
    private ArrayList<String> whatIsNew;

    @SerializedName("COUNTRY_CODES")
    private List<CountryCodes> countryCodes;
    private final String PHONE_FORMAT = "PHONE";
    private final String SCP_N2W = "SCP_N2W";
    private final String EULA = "EULA";
    private final String BILLING = "BILLING";

    @SerializedName("DASHBOARD_WIDGET_LIST")
    private ArrayList<String> dashboardDeviceWidgetList;

    @SerializedName("BOTTOMNAV_MENU_LIST")
    private ArrayList<String> bottomMenuList;

    @SerializedName("REMEMBER_ME_WARNING")
    private String rememberMeWarning;

    @SerializedName("QUICK_LOGIN_BLOCKED_TEXT")
    private String quickLoginBlockedText;

    /**
     * A string, not a boolean; the getter returns it unparsed.
     */
    @SerializedName("ENABLE_SMSTOOL")
    private String enableSmsTool;

    @SerializedName("FORGOT_HELP")
    private String forgotHelp;

    @SerializedName("FORGOT_HELP_EXT")
    private String forgotHelpEXT;

    @SerializedName("FORGOT_HELP_PHONE")
    private String forgotHelpPhone;

    private final String PUSH_SUB_CATEGORY = "PUSH_NOTIFICATIONS";

    @SerializedName("CCPA")
    private CcpaData ccpaData;

    public String getEnableSmsTool() {
        return enableSmsTool;
    }

    public ArrayList<String> getWhatIsNew() {
        return whatIsNew;
    }

    public ArrayList<String> getPushSubCategories() {
        return subPushCategory;
    }

    public String getLocale(){
        // A missing LOCALE becomes an empty string, so this getter never returns null.
        return (locale==null)?"":locale;
    }

    public String getFormatNumber(){
        // Returns "" only when the whole FORMAT map is absent. A map without the NUMBER key
        // returns null, and the same holds for each format getter below.
        return (formatData==null)?"":formatData.get(NUMBER_FORMAT);
    }
    public String getShortDateFormat(){
        return (formatData==null)?"":formatData.get(SHORT_DATE_FORMAT);
    }
    public String getLongDateFormat(){
        return (formatData==null)?"":formatData.get(LONG_DATE_FORMAT);
    }
    public String getLongMobileDateFormat(){
        return (formatData==null)?"":formatData.get(LONGMOBILE_DATE_FORMATE);
    }
    public String getTemperatureFormat(){
        return (formatData==null)?"":formatData.get(TEMPERATURE_FORMAT);
    }
    public String getTimeLongFormat(){
        return (formatData==null)?"":formatData.get(TIME_LONG_FORMAT);
    }
    public String getTimeXLongFormat(){
        return (formatData==null)?"":formatData.get(TIME_XLONG_FORMAT);
    }
    public String getTimeShortFormat(){
        return (formatData==null)?"":formatData.get(TIME_SHORT_FORMAT);
    }

    public String getForgotIDUrl(){
        return (forgotUrls==null)?"":forgotUrls.get(FORGOTID_URL);
    }

    public String getSCP_N2WUrl(){
        return (forgotUrls==null)?"":forgotUrls.get(SCP_N2W);
    }

    public String getEulaUrl(){
        return (forgotUrls==null)?"":forgotUrls.get(EULA);
    }

    public String getForgotPasswordUrl(){
        return (forgotUrls==null)?"":forgotUrls.get(FORGOTPASSWORD_URL);
    }

    public String getBillingUrl(){
        return (forgotUrls==null)?"":forgotUrls.get(BILLING);
    }

    public String getDomain(){
        return (domain==null)?"":domain;
    }

    public List<CountryCodes> getCountryCodesList(){
        // Returns the list itself, or null when COUNTRY_CODES is absent.
        return (countryCodes==null)?null:countryCodes;
    }

    public String getPhoneFormat(){
        // The phone format is read from the FORMAT map, not from the country code section.
        return (formatData==null)?"":formatData.get(PHONE_FORMAT);
    }

    public ArrayList<String> getFeaturesMain(){
        // Null when FEATURES is absent or has no MAIN entry; the other feature getters follow the
        // same rule for their own keys.
        return (features==null)?null:features.get(FEATURES_MAIN);
    }

    public ArrayList<String> getFeaturesMyAccount(){
        return (features==null)?null:features.get(FEATURES_MYACCOUNT);
    }

    public ArrayList<String> getFeaturesDevices(){
        return (features==null)?null:features.get(FEATURES_DEVICES);
    }

    public ArrayList<String> getFeaturesGlobalPreferences(){
        return (features==null)?null:features.get(FEATURES_GLOBALPREFERENCES);
    }

    public ArrayList<String> getFeaturesSystemSettings(){
        return (features==null)?null:features.get(FEATURES_SYSTEMSETTING);
    }

    public ArrayList<String> getFeaturesMisc(){
        return (features==null)?null:features.get(FEATURES_MISC);
    }

    public ArrayList<LegalData> getLegalList(){
        return (legalList==null)?null:legalList;
    }

    public String getLegalPrivacyPolicyLink(){
        // Empty string when LEGAL is absent. When LEGAL is present but has no entry named "Privacy
        // Policy", getLegalItemLink returns null.
        return (legalList==null)?"":getLegalItemLink(legalList,LEGAL_PRIVACYPOLICY);
    }

    public String getLegalContactUsLink(){
        return (legalList==null)?"":getLegalItemLink(legalList,LEGAL_CONTACTUS);
    }

    public String getLegalTermsOfUseLink(){
        return (legalList==null)?"":getLegalItemLink(legalList,LEGAL_TERMSOFUSE);
    }

    public String getLegalLicensesLink(){
        return (legalList==null)?"":getLegalItemLink(legalList,LEGAL_LICENSES);
    }

    public String getLegalAccessibilityLink(){
        return (legalList==null)?"":getLegalItemLink(legalList,LEGAL_ACCESSIBILITY);
    }

    public String getLegalAboutLink(){
        return (legalList==null)?"":getLegalItemLink(legalList,LEGAL_ABOUT);
    }

    public ArrayList<String> getDashboardDeviceWidgetList() {
        return dashboardDeviceWidgetList;
    }

    public ArrayList<String> getBottomMenuList() {
        return bottomMenuList;
    }

    public String getRememberMeWarning() {
        return rememberMeWarning;
    }

    public String getQuickLoginBlockedText() {
        return quickLoginBlockedText;
    }

    /**
     * Scans the whole list without stopping, so when several entries match, the last one's link
     * wins. For example, entries named "about" then "About" both match "About", and the second
     * link is returned. A null list or no match gives null, and an entry with a null name throws
     * NullPointerException.
     */
    public String getLegalItemLink(ArrayList<LegalData> list, String name){
        String link=null;
        if(list!=null){
            for(int i=0;i<list.size();i++){
                if(list.get(i).name.equalsIgnoreCase(name)){
                    link = list.get(i).link;
                }
            }
        }
        return link;
    }

    public String getForgotHelpEXT() {
        return forgotHelpEXT;
    }

    public String getForgotHelp() {
        return forgotHelp;
    }

    public String getForgotHelpPhone() {
        return forgotHelpPhone;
    }

    public String getCameraFilter() {
        return cameraFilter;
    }

    /**
     * Splits CAMERA_FILTER on commas and returns true if the code starts with any piece. For
     * example, filter "US,CA" with code "USA" returns true through "US". The pieces are not
     * trimmed, so "US, CA" yields " CA" with a leading space. A null code returns false, and a
     * null filter throws NullPointerException.
     */
    public boolean isValidCameraFilter(String countryCode) {
        if (countryCode == null) {
            return false;
        }
        String[] arrayString = cameraFilter.split(",");
        for (String str : arrayString) {
            if (countryCode.startsWith(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One COUNTRY_CODES entry pairing a code with a phone value.
     */
    public class CountryCodes {
        @SerializedName("CODE")
        String code;

        @SerializedName("PHONE")
        String phone;

        public String getCode(){
            return code;
        }

        public String getPhone(){
            return phone;
        }
    }

    /**
     * One LEGAL entry; getLegalItemLink reads name and link directly rather than through these
     * getters.
     */
    public class LegalData {
        @SerializedName("NAME")
        String name;

        @SerializedName("LINK")
        String link;

        @SerializedName("APP")
        ArrayList<String> arrayListApp;

        public String getName(){
            return name;
        }

        public String getLink(){
            return link;
        }

        public ArrayList<String> getArrayListApp(){
            return arrayListApp;
        }
    }

    public CcpaData getCcpaData() {
        return ccpaData;
    }

    /**
     * The CCPA section; ccpaEnable is kept as text, so callers must compare its string value.
     */
    public class CcpaData{
        @SerializedName("LINK")
        String ccpaLink;

        @SerializedName("CCPA_MENU_ITEM_NAME")
        String ccpaMenuItemName;

        @SerializedName("CCPA_ENABLE")
        String ccpaEnable;

        @SerializedName("CCPA_STATES")
        ArrayList<String> ccpaStates;

        public String getCcpaEnable() {
        return ccpaEnable;
    }

        public String getCcpaMenuItemName() {
            return ccpaMenuItemName;
        }

        public String getCcpaLink() {
            return ccpaLink;
        }

        public ArrayList<String> getCcpaStates() {
            return ccpaStates;
        }
    }

    @Override
    public String toString() {
        // Prints a fixed label with no field values, and the label names DomainConfigData rather
        // than this class.
        return "DomainConfigData{}";
    }
}

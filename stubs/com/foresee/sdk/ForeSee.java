/*
 * Stand-in for the customer-survey SDK, an outside library that no package registry serves.
 * It never shows a survey: it keeps the custom values and event counts the app reports and logs
 * each call.
 */
package com.foresee.sdk;

import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ForeSee {

    private static final String TAG = "ForeSee";
    private static final Map<String, String> CPP_VALUES = new HashMap<String, String>();
    private static final Map<String, Integer> EVENT_COUNTS = new HashMap<String, Integer>();

    private ForeSee() {
    }

    public static synchronized void addCPPValue(String key, String value) {
        CPP_VALUES.put(key, value);
    }

    public static void setSkipPoolingCheck(boolean skip) {
        Log.d(TAG, "skip pooling check: " + skip);
    }

    public static synchronized void incrementSignificantEventCountWithKey(String key) {
        Integer count = EVENT_COUNTS.get(key);
        EVENT_COUNTS.put(key, count == null ? 1 : count + 1);
    }

    public static synchronized void checkIfEligibleForSurvey() {
        Log.d(TAG, "not eligible, no survey is shown; events " + EVENT_COUNTS + ", values " + CPP_VALUES);
    }

    public static void showSurveyForSurveyID(String surveyId) {
        Log.d(TAG, "survey " + surveyId + " is not shown");
    }

    public static void registerFragmentView(View view) {
        Log.d(TAG, "view registered: " + (view == null ? null : view.getClass().getSimpleName()));
    }
}

/*
 * Lets an implementer be asked to show the dashboard settings icon.
 */
package com.att.digitallife.activity;

interface IForceShowDashboardSettingsIcon {
    void showDashboardSettings();
}

/*
 * User-profile callbacks: creating a profile in plain or expanded form, a list item click, backend
 * load completion, side-list refresh and going back; the rest report clicks on account settings
 * such as password, PINs, user id and permissions.
 */
package com.att.digitallife.interfaces;

public interface IUserProfilesListener {

    public void userProfilesCreateNew();

    public void userProfilesCreateNewExpanded();

    public void userProfilesListItemClick();

    public void userProfilesListLoadedFromBackendCallback();

    public void userProfilesRefreshSideList();

    public void userProfilesChangePasswordClick();

    public void userProfileChangeSecurityPinClick();

    public void userProfileChangeAlarmPasscodeClick();

    public void userProfileChangeSecurityQuestionClick();

    public void userProfilesChangeBillingInfoClick();

    public void userProfilesChangeDuressPinClick();

    public void userProfilesChangeUserIdClick();

    public void userProfileGoBackClick();

    public void userProfilesPermissionsClick();

}

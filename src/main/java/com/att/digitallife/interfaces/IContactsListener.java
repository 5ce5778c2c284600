/*
 * Contacts list callbacks: creating a contact, backend load completion, item clicks carrying the
 * Contact, and side-list refresh.
 */
package com.att.digitallife.interfaces;

import com.att.app2.core.api.rest.data.User.Contact;

public interface IContactsListener {

    public void contactsListCreateNew();

    void contactsListLoadedFromBackendCallback();

    void contactListItemClick(Contact contact);

    void contactListRefreshSideList();

}

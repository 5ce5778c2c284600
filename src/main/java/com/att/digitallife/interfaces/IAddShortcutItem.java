/*
 * Callback that adds an object, under a given name, to a clone list.
 */
package com.att.digitallife.interfaces;

public interface IAddShortcutItem {

    public void addItemToCloneList(Object object, String name);
}

/*
 * Base for My Account pages; onPage runs when the page's tab is selected.
 */
package com.att.digitallife.fragments.myaccount;

import com.att.digitallife.fragments.BaseNavigationFragment;

public abstract class MyAccountFragmentBase extends BaseNavigationFragment {
    public abstract void onPage();
}

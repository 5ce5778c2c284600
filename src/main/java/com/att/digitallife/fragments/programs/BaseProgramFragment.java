package com.att.digitallife.fragments.programs;

import android.view.View;

import com.att.digitallife.fragments.BaseNavigationFragment;

/**
 * Base of every step of the canned and custom program wizards. The hosts keep the steps as pager
 * Fragments and cast them back to this type to move a step on or to reach its bottom bar; the back
 * key reaches the steps through BaseNavigationFragment.
 */
public abstract class BaseProgramFragment extends BaseNavigationFragment {
    /** The step's inflated view, set in the step's onCreateView. */
    protected View rootView;
    /** The step's previous/next bar, set by the steps that have one. */
    protected View bottomButtons;

    /**
     * Moves the step on as the host's next button asks.
     *
     * @return whether the step could move on
     */
    public abstract boolean showNext();

    public View getBottomButtons() {
        return bottomButtons;
    }

    /** Redraws the review panel of the custom program editor that hosts this step. */
    protected void doPanelRefresh() {
        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
    }
}

/*
 * Review prompts: showing feedback, showing a rate-and-review prompt, and reporting didUserLike as
 * a boolean.
 */
package com.att.digitallife.interfaces;

public interface IReviewPrompts {

    public void showFeedback();

    public void showRateReviewPrompt();

    public boolean didUserLike();
}

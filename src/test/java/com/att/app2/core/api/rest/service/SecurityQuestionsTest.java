package com.att.app2.core.api.rest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.UserProfiles.SecurityQuestionsSet;
import com.att.digitallife.AppSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The security-question calls: the questions offered for each of the three answers, and whether the third is set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityQuestionsTest {

    @Test
    public void questionsOfferedAndThirdAnswerSet() throws Exception {
        AppSession.backend();
        RestServicesManager rest = new RestServicesManager(System.getProperty("backend.host"));
        assertEquals("0", rest.getUserService().authenticateUser("master", "Master#2024", "DL", false, false).status);
        UserProfilesService profiles = rest.getUserProfilesService();
        SecurityQuestionsSet offered = profiles.getAllSecurityQuestions().getContent();
        assertEquals("What was your first car?", offered.getQuestionsSet1().get(1).getQuestion());
        assertEquals(2, offered.getQuestionsSet3().size());
        assertTrue(profiles.isThirdSecurityQuestionSet("5001", "1001").content);
    }
}

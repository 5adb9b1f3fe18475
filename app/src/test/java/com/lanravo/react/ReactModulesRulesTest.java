package com.lanravo.react;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lanravo.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the React modules rest on when JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesRulesTest {

    @Test
    public void jsTracksAnEventBeforeAnythingElseMadeTheTracker() {
        TestSupport.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        new ReactUserManagerModule(new ReactApplicationContext(app)).trackEventForUser("TAB_VIEWED", null, null);
        // no analytics app id is set for this environment
        List<AnalyticsEvent> events = MobileAnalyticsManager.getOrCreateInstance(app, "", null, null).getEventClient().getRecordedEvents();
        assertEquals("TAB_VIEWED", events.get(events.size() - 1).getEventType());
    }
}

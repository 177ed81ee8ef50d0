/*
 * Drives the comment picker from a logged-in main screen. It adds a duplicate and a new comment,
 * chooses one, swipes another away, and then reopens the picker to check that the choice and the
 * list were kept.
 */
package com.application.aware.safetylink.screens.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import androidx.test.core.app.ApplicationProvider;

import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;
import com.lanneza.android.lanneza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The comment picker opened from the main screen's comment panel, with the seeded presets.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Opens the add-row dialog, types the comment and presses the positive button, button1.
     */
    private void addComment(String comment) {
        driver.click("add_comment");
        driver.type("add_row_input", comment);
        driver.click("button1");
    }

    @Test
    public void aCommentIsAddedChosenAndDeleted() throws Exception {
        StandIns.start();
        driver.logIn("worker@example.com");
        driver.await("comment_layout", 15);
        driver.click("comment_layout");

        addComment("Routine site visit");
        // "Routine site visit" is already in the list, so the already-exists message must be
        // found; the button1 click below dismisses it.
        assertNotNull(driver.find(ApplicationProvider.getApplicationContext().getString(R.string.comment_already_exists_message)));
        driver.click("button1");
        addComment("Meter reading");
        // A newly added comment comes up checked.
        assertTrue(((Checkable) driver.find("Meter reading")).isChecked());
        driver.click("Routine site visit");
        // Swiping a row removes it from the list.
        driver.swipe("Working alone in plant room");
        assertNull(driver.find("Working alone in plant room"));
        driver.click("comment_done_button");

        // The comment checked last, not the one added last, is shown on the main screen.
        assertEquals("Routine site visit", driver.text("add_comment"));
        // The presets were saved: the picker opens with them.
        driver.click("comment_layout");
        assertTrue(((Checkable) driver.find("Routine site visit")).isChecked());
        assertTrue(driver.find("Meter reading") != null && driver.find("Working alone in plant room") == null);
    }
}

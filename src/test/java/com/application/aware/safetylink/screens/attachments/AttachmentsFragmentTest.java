package com.application.aware.safetylink.screens.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.application.aware.safetylink.testing.AppDriver;
import com.application.aware.safetylink.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The attachments screen opened from the main screen's comment panel: a photo from the app's
 * camera screen (Robolectric's camera) is sent to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsFragmentTest {

    private final AppDriver driver = new AppDriver();

    @Test
    public void aPhotoIsTakenAndSent() throws Exception {
        StandIns.start();
        driver.logIn("worker@example.com");
        driver.await("add_attachment", 15);
        driver.click("add_attachment");

        driver.click("action_menu_toggle");
        driver.click("photo");
        driver.allow();
        driver.click("camera_capture");

        driver.await("attachment_name", 10);
        assertTrue(driver.text("attachment_name").matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        for (int i = 0; i < 50 && !"Sent".equals(driver.text("attachment_status")); i++) {
            driver.waitSeconds(0.1);
        }
        assertEquals("Sent", driver.text("attachment_status"));
    }
}

package com.ixnotec.hairstyle;

import android.widget.Button;

import com.ixnotec.hairstyle.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the launcher's HomeActivity under Robolectric, its host here, with the
 * permissions it asks for granted. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        HomeActivity home = TestApp.home(true);
        System.out.println("Started " + home.getLocalClassName() + ": ["
                + ((Button) home.findViewById(R.id.take_btn)).getText() + "] ["
                + ((Button) home.findViewById(R.id.upload_btn)).getText() + "]");
    }
}

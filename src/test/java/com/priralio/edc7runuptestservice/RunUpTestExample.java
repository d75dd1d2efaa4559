package com.priralio.edc7runuptestservice;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the loading program, no test: runs the run-up test with the ECU stand-in built from
 * -Dvalues=v1,…,v19 (and -Drefuse=service id, where given) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunUpTestExample {

    @Test
    public void run() throws Exception {
        String[] given = System.getProperty("values").split(",");
        int[] values = new int[given.length];
        for (int i = 0; i < given.length; i++) {
            values[i] = Integer.decode(given[i].trim());
        }
        int refused = Integer.decode(System.getProperty("refuse", "0"));
        TestingActivity activity = TestingActivityTest.runTest(new DiagServiceComProtocol(values, refused));
        System.out.println(TestingActivityTest.text(activity, R.id.view_test_dll_error_txt));
        for (int id : TestingActivityTest.FIELDS) {
            System.out.println(activity.getResources().getResourceEntryName(id) + " " + TestingActivityTest.text(activity, id));
        }
    }
}

/*
 * Tests TestingActivity under Robolectric against an ECU object that answers the KWP2000 run-up
 * routine. runTest opens the screen, hands it the ECU, presses the start button and pumps the main
 * looper until the button is enabled again. The tests then read the 19 result fields in FIELDS
 * order and the prompt text. They cover the opening state, a successful run, and a failure at each
 * routine step.
 */
package com.priralio.edc7runuptestservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.priralio.diagcom.management.DiagServiceComProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    // The 19 result fields in the order of the ECU's values.
    static final int[] FIELDS = {
            R.id.OneUpTi, R.id.OneUpSt, R.id.OneDwnTi, R.id.OneDwnSt,
            R.id.TwoUpTi, R.id.TwoUpSt, R.id.TwoDwnTi, R.id.TwoDwnSt,
            R.id.ThreeUpTi, R.id.ThreeUpSt, R.id.ThreeDwnTi, R.id.ThreeDwnSt,
            R.id.FourUpTi, R.id.FourUpSt, R.id.FourDwnTi, R.id.FourDwnSt,
            R.id.Five1DwnTi, R.id.Five2DwnTi, R.id.Five3DwnTi};

    // Starts TestingActivity, hands it the ECU as the loading program does, presses 开始测试 and
    // idles the main looper until the button is enabled again.
    static TestingActivity runTest(DiagServiceComProtocol ecu) throws InterruptedException {
        TestingActivity activity = Robolectric.buildActivity(TestingActivity.class).setup().get();
        // The ECU is handed in only after setup(), so the screen is already created and showing
        // when it receives its communication object.
        activity.SetTestServiceComObj(ecu);
        Button start = activity.findViewById(R.id.btn_test_dll_start_test);
        start.performClick();
        // The loop polls at most 500 times, 10 ms apart, so it waits about 5 seconds. If the
        // button stays disabled, the loop just ends and returns the activity, and the callers'
        // assertions then fail.
        for (int i = 0; i < 500 && !start.isEnabled(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    static String text(TestingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertPlaceholdersAndPrompt(TestingActivity activity, String prompt) {
        for (int id : FIELDS) {
            assertEquals("--", text(activity, id));
        }
        assertEquals(prompt, text(activity, R.id.view_test_dll_error_txt));
        assertTrue(activity.findViewById(R.id.btn_test_dll_start_test).isEnabled());
    }

    @Test
    public void screenOpensWithPlaceholders() throws InterruptedException {
        // Threads are snapshotted before the screen exists, so the check below looks only at
        // threads started while the screen was open.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<TestingActivity> screen = Robolectric.buildActivity(TestingActivity.class).setup();
        assertPlaceholdersAndPrompt(screen.get(), "点击【开始测试】按钮。");
        // Closing the screen ends its timer's thread.
        screen.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Timer-" is the name prefix java.util.Timer gives its thread by default. join waits
            // up to 2 s for the thread to end.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void runUpTestShowsTheEcuValues() throws Exception {
        int[] values = new int[19];
        for (int i = 0; i < 19; i++) {
            // The values run from 255 (0x00FF) to 3000·18+255 = 54255. This is above 32767, so the
            // high byte has its top bit set and the check proves both bytes are read as unsigned.
            values[i] = 3000 * i + 255;
        }
        TestingActivity activity = runTest(new DiagServiceComProtocol(values, 0));
        for (int i = 0; i < 19; i++) {
            assertEquals(String.valueOf(values[i]), text(activity, FIELDS[i]));
        }
        assertEquals("测试成功，请查看测试结果！", text(activity, R.id.view_test_dll_error_txt));
        assertTrue(activity.findViewById(R.id.btn_test_dll_start_test).isEnabled());
    }

    @Test
    public void failedStepShowsItsTextAndPlaceholders() throws Exception {
        int[] values = new int[19];
        // Refusing service 0x31 (start), 0x33 (results) or 0x32 (stop) draws a 0x7F negative
        // response. Each refusal must leave every field at "--" and show its own prompt.
        assertPlaceholdersAndPrompt(runTest(new DiagServiceComProtocol(values, 0x31)), "请求测试失败，确认测试条件满足！");
        assertPlaceholdersAndPrompt(runTest(new DiagServiceComProtocol(values, 0x33)), "请求结果失败，确认通信正常！");
        assertPlaceholdersAndPrompt(runTest(new DiagServiceComProtocol(values, 0x32)), "终止测试失败，确认通信正常！");
        // A result too short for the 19 values fails as well.
        assertPlaceholdersAndPrompt(runTest(new DiagServiceComProtocol(new int[18], 0)), "请求结果失败，确认通信正常！");
    }
}

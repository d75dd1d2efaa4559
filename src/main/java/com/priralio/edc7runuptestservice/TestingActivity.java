/*
 * Runs a high-pressure run-up test over a diagnostic link and shows the results in a table. A
 * click on start clears the table, disables the button and starts a worker thread that calls
 * request, result and stop on the KwpDiagService singleton in that order, halting at the first
 * non-zero return. The worker and a one-second Timer never touch views; they post message codes to
 * a Handler that changes the text on the main thread. The worker writes the result arrays and
 * fields, and setValue reads them only after the success message arrives, while mTesting gates
 * both the progress dots and the button state.
 */
package com.priralio.edc7runuptestservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.bluetooth.VciInterger;
import com.priralio.diagcom.management.DiagServiceComProtocol;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.Timer;
import java.util.TimerTask;

public class TestingActivity extends BaseActivity implements OnChartValueSelectedListener {

    // 常量定义
    private static final int MSG_TEST_OK = 0;
    private static final int MSG_REQUEST_ERROR = 1;
    private static final int MSG_RESULT_ERROR = 2;
    private static final int MSG_STOP_ERROR = 3;
    /**
     * Sent once at the start of a run and then every second by the timer; each of the other four
     * codes ends a run.
     */
    private static final int MSG_TEST_GOING = 4;

    DiagServiceComProtocol mComProtocol = null;

    int[] mColors = ColorTemplate.VORDIPLOM_COLORS;

    private TextView mTxtOneUpTi;
    private TextView mTxtOneUpSt;
    private TextView mTxtOneDwnTi;
    private TextView mTxtOneDwnSt;

    private TextView mTxtTwoUpTi;
    private TextView mTxtTwoUpSt;
    private TextView mTxtTwoDwnTi;
    private TextView mTxtTwoDwnSt;

    private TextView mTxtThreeUpTi;
    private TextView mTxtThreeUpSt;
    private TextView mTxtThreeDwnTi;
    private TextView mTxtThreeDwnSt;

    private TextView mTxtFourUpTi;
    private TextView mTxtFourUpSt;
    private TextView mTxtFourDwnTi;
    private TextView mTxtFourDwnSt;

    private TextView mTxtFive1DwnTi;
    private TextView mTxtFive2DwnTi;
    private TextView mTxtFive3DwnTi;

    private View mViewError;
    private TextView mTxtErrorInfo;

    private Button mBtnStartTest;

    /**
     * One slot per test group, index 0 to 3, shown as rows One to Four; the worker thread fills
     * them through highPresResult.
     */
    private int[] mUpTi = new int[4];
    private int[] mUpSt = new int[4];
    private int[] mDwnTi = new int[4];
    private int[] mDwnSt = new int[4];
    /**
     * Copied out of the VciInterger holders after a successful result read.
     */
    private int mFive1DwnTi;
    private int mFive2DwnTi;
    private int mFive3DwnTi;

    private Timer mTimer;
    private int mCnt = 0; // 用于循环显示“.”点的个数，这样便于看出测试工程的进度
    /**
     * True from the click until an end message is handled; the timer and the progress branch act
     * only while it is set.
     */
    private boolean mTesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);

        mTxtOneUpTi = (TextView) findViewById(R.id.OneUpTi);
        mTxtOneUpSt = (TextView) findViewById(R.id.OneUpSt);
        mTxtOneDwnTi = (TextView) findViewById(R.id.OneDwnTi);
        mTxtOneDwnSt = (TextView) findViewById(R.id.OneDwnSt);

        mTxtTwoUpTi = (TextView) findViewById(R.id.TwoUpTi);
        mTxtTwoUpSt = (TextView) findViewById(R.id.TwoUpSt);
        mTxtTwoDwnTi = (TextView) findViewById(R.id.TwoDwnTi);
        mTxtTwoDwnSt = (TextView) findViewById(R.id.TwoDwnSt);

        mTxtThreeUpTi = (TextView) findViewById(R.id.ThreeUpTi);
        mTxtThreeUpSt = (TextView) findViewById(R.id.ThreeUpSt);
        mTxtThreeDwnTi = (TextView) findViewById(R.id.ThreeDwnTi);
        mTxtThreeDwnSt = (TextView) findViewById(R.id.ThreeDwnSt);

        mTxtFourUpTi = (TextView) findViewById(R.id.FourUpTi);
        mTxtFourUpSt = (TextView) findViewById(R.id.FourUpSt);
        mTxtFourDwnTi = (TextView) findViewById(R.id.FourDwnTi);
        mTxtFourDwnSt = (TextView) findViewById(R.id.FourDwnSt);

        mTxtFive1DwnTi = (TextView) findViewById(R.id.Five1DwnTi);
        mTxtFive2DwnTi = (TextView) findViewById(R.id.Five2DwnTi);
        mTxtFive3DwnTi = (TextView) findViewById(R.id.Five3DwnTi);

        mViewError = findViewById(R.id.view_test_dll_error_info);
        mTxtErrorInfo = (TextView) findViewById(R.id.view_test_dll_error_txt);

        mBtnStartTest = (Button) findViewById(R.id.btn_test_dll_start_test);
        mBtnStartTest.setOnClickListener(startTestListener);

        for (int i = 0; i < 3; i++) {
            mUpTi[i] = 0;
            mUpSt[i] = 0;
            mDwnTi[i] = 0;
            mDwnSt[i] = 0;
        }
        mFive1DwnTi = 0;
        mFive2DwnTi = 0;
        mFive3DwnTi = 0;

        // One Timer lives for the whole activity and is cancelled in onDestroy.
        mTimer = new Timer();
        setTimerTask();
        mTxtErrorInfo.setText("点击【开始测试】按钮。");

        // Shows "--" in every result cell until a test succeeds.
        initValue();
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic tick so it no longer posts to the handler once the activity is gone.
        mTimer.cancel();
        super.onDestroy();
        SystemClock.sleep(1000);
    }

    @Override
    public int SetTestServiceComObj(DiagServiceComProtocol obj) {
        // Hands the protocol to the KwpDiagService singleton, the same object the worker thread
        // calls; the method always returns 0.
        mComProtocol = obj;
        KwpDiagService.instance().setComProtocol(obj);

        return 0;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }


    /**
     * It is created during construction on the main thread, so the no-argument constructor binds
     * it to the main Looper and it is the only place views change. Each of the four end codes
     * re-enables the button and clears mTesting.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TEST_OK) {
                setValue();
                mTxtErrorInfo.setText("测试成功，请查看测试结果！");
                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            if (msg.what == MSG_REQUEST_ERROR) {
                // Error paths reset the table to "--" so numbers from an earlier run don't stay on
                // screen beside a failure message.
                initValue();
                mTxtErrorInfo.setText("请求测试失败，确认测试条件满足！");
                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            if (msg.what == MSG_RESULT_ERROR) {
                initValue();
                mTxtErrorInfo.setText("请求结果失败，确认通信正常！");
                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            if (msg.what == MSG_STOP_ERROR) {
                initValue();
                mTxtErrorInfo.setText("终止测试失败，确认通信正常！");
                mBtnStartTest.setEnabled(true);
                mTesting = false;
            }
            // Checking mTesting drops ticks that arrive after a run ended, so they can't overwrite
            // the final status text.
            if (msg.what == MSG_TEST_GOING && mTesting) {
                String str = "正在测试，请稍候";
                // mCnt runs from 0 to 9. With mCnt at 3 the text gets three dots and mCnt becomes
                // 4; after the nine-dot frame it reaches 10 and wraps to 0, so the line starts
                // again with no dots.
                for (int i = 0; i < mCnt; i++) {
                    str += ".";
                }
                mTxtErrorInfo.setText(str);
                mCnt++;
                if (mCnt >= 10) {
                    mCnt = 0;
                }
            }

            super.handleMessage(msg);
        }
    };


    // 开始测试按钮的监听
    View.OnClickListener startTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            initValue();

            // The button stays disabled until an end message arrives, which keeps two worker
            // threads from running the test at the same time.
            mBtnStartTest.setEnabled(false);
            mTesting = true;

            // The diagnostic calls run on their own thread so the main thread stays free to handle
            // the progress and end messages.
            new Thread(testingTask).start();
        }
    };


    // 真正做测试工作的线程
    Runnable testingTask = new Runnable() {
        @Override
        public void run() {
            int result;

            KwpDiagService service = KwpDiagService.instance();
            // Holders for the three single values the result call returns, since a callee cannot
            // write back through a plain Java int argument.
            VciInterger five1DwnTi = new VciInterger();
            VciInterger five2DwnTi = new VciInterger();
            VciInterger five3DwnTi = new VciInterger();

            // Posted at once so the status line changes immediately instead of after the timer's
            // first one-second delay.
            Message msg = new Message();
            msg.what = MSG_TEST_GOING;
            handler.sendMessage(msg);

            // 请求测试
            result = service.highPresRequest();
            // Each step runs only if the one before returned 0, and the first non-zero code picks
            // the matching error message. For example, a failing stop still reports MSG_STOP_ERROR
            // even though the results were already read.
            if (result == 0) {
                // The four arrays go in as they are, so whatever the call writes into them is what
                // setValue later shows on the main thread.
                result = service.highPresResult(mUpTi, mUpSt, mDwnTi, mDwnSt, five1DwnTi, five2DwnTi, five3DwnTi);
                if (result == 0) {
                    mFive1DwnTi = five1DwnTi.getData();
                    mFive2DwnTi = five2DwnTi.getData();
                    mFive3DwnTi = five3DwnTi.getData();

                    // 终止测试
                    result = service.highPresStop();
                    if (result == 0) {
                        // A new Message is built for each send because a sent Message belongs to
                        // the queue until it is handled.
                        msg = new Message();
                        msg.what = MSG_TEST_OK;
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = MSG_STOP_ERROR;
                        handler.sendMessage(msg);
                    }

                } else {
                    msg = new Message();
                    msg.what = MSG_RESULT_ERROR;
                    handler.sendMessage(msg);
                }
            } else {
                msg = new Message();
                msg.what = MSG_REQUEST_ERROR;
                handler.sendMessage(msg);
            }
        }
    };


    // “正在测试，请稍候”中“.”的个数循环显示
    private void setTimerTask() {
        // The first tick comes after 1000 ms and then one every 1000 ms on the Timer's own thread;
        // a tick posts only while a test runs.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mTesting) {
                    Message msg = new Message();
                    msg.what = MSG_TEST_GOING;
                    handler.sendMessage(msg);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Called only for MSG_TEST_OK. It writes each value as a decimal via String.format, mapping
     * index 0 to row One through index 3 to row Four, then the three single values.
     */
    public void setValue() {
        mTxtOneUpTi.setText(String.format("%d", mUpTi[0]));
        mTxtOneUpSt.setText(String.format("%d", mUpSt[0]));
        mTxtOneDwnTi.setText(String.format("%d", mDwnTi[0]));
        mTxtOneDwnSt.setText(String.format("%d", mDwnSt[0]));

        mTxtTwoUpTi.setText(String.format("%d", mUpTi[1]));
        mTxtTwoUpSt.setText(String.format("%d", mUpSt[1]));
        mTxtTwoDwnTi.setText(String.format("%d", mDwnTi[1]));
        mTxtTwoDwnSt.setText(String.format("%d", mDwnSt[1]));

        mTxtThreeUpTi.setText(String.format("%d", mUpTi[2]));
        mTxtThreeUpSt.setText(String.format("%d", mUpSt[2]));
        mTxtThreeDwnTi.setText(String.format("%d", mDwnTi[2]));
        mTxtThreeDwnSt.setText(String.format("%d", mDwnSt[2]));

        mTxtFourUpTi.setText(String.format("%d", mUpTi[3]));
        mTxtFourUpSt.setText(String.format("%d", mUpSt[3]));
        mTxtFourDwnTi.setText(String.format("%d", mDwnTi[3]));
        mTxtFourDwnSt.setText(String.format("%d", mDwnSt[3]));

        mTxtFive1DwnTi.setText(String.format("%d", mFive1DwnTi));
        mTxtFive2DwnTi.setText(String.format("%d", mFive2DwnTi));
        mTxtFive3DwnTi.setText(String.format("%d", mFive3DwnTi));
    }

    /**
     * Resets all 19 result cells to "--". It runs on create, on each start click and for every
     * error code.
     */
    public void initValue() {
        mTxtOneUpTi.setText("--");
        mTxtOneUpSt.setText("--");
        mTxtOneDwnTi.setText("--");
        mTxtOneDwnSt.setText("--");

        mTxtTwoUpTi.setText("--");
        mTxtTwoUpSt.setText("--");
        mTxtTwoDwnTi.setText("--");
        mTxtTwoDwnSt.setText("--");

        mTxtThreeUpTi.setText("--");
        mTxtThreeUpSt.setText("--");
        mTxtThreeDwnTi.setText("--");
        mTxtThreeDwnSt.setText("--");

        mTxtFourUpTi.setText("--");
        mTxtFourUpSt.setText("--");
        mTxtFourDwnTi.setText("--");
        mTxtFourDwnSt.setText("--");

        mTxtFive1DwnTi.setText("--");
        mTxtFive2DwnTi.setText("--");
        mTxtFive3DwnTi.setText("--");
    }
}

package com.priralio.edc7runuptestservice;

import com.priralio.bluetooth.VciInterger;
import com.priralio.diagcom.management.DiagServiceComProtocol;

/**
 * The high-pressure run-up routine of the EDC7 ECU over KWP2000, through the communication object
 * that the loading program hands in. Each call returns 0 on the positive response, else -1.
 */
public class KwpDiagService {

    // The routine's local identifier.
    private static final int HIGH_PRES_ROUTINE_ID = 0x01;

    private static final int START_ROUTINE = 0x31;
    private static final int STOP_ROUTINE = 0x32;
    private static final int REQUEST_ROUTINE_RESULTS = 0x33;

    private static final KwpDiagService sInstance = new KwpDiagService();

    private DiagServiceComProtocol mComProtocol = null;

    public static KwpDiagService instance() {
        return sInstance;
    }

    public void setComProtocol(DiagServiceComProtocol obj) {
        mComProtocol = obj;
    }

    public int highPresRequest() {
        return routine(START_ROUTINE, 0) == null ? -1 : 0;
    }

    // The response carries 19 16-bit values: rows one to four as up time, up state, down time,
    // down state, then the three extra down times.
    public int highPresResult(int[] upTi, int[] upSt, int[] dwnTi, int[] dwnSt,
                              VciInterger five1DwnTi, VciInterger five2DwnTi, VciInterger five3DwnTi) {
        byte[] rsp = routine(REQUEST_ROUTINE_RESULTS, 19);
        if (rsp == null) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            upTi[i] = word(rsp, 4 * i);
            upSt[i] = word(rsp, 4 * i + 1);
            dwnTi[i] = word(rsp, 4 * i + 2);
            dwnSt[i] = word(rsp, 4 * i + 3);
        }
        five1DwnTi.setData(word(rsp, 16));
        five2DwnTi.setData(word(rsp, 17));
        five3DwnTi.setData(word(rsp, 18));
        return 0;
    }

    public int highPresStop() {
        return routine(STOP_ROUTINE, 0) == null ? -1 : 0;
    }

    // Sends the service with the routine's identifier; returns the positive response when it holds
    // at least the given number of values, else null.
    private byte[] routine(int service, int count) {
        byte[] rsp = mComProtocol.sendReceive(new byte[]{(byte) service, (byte) HIGH_PRES_ROUTINE_ID});
        if (rsp == null || rsp.length < 2 + 2 * count || (rsp[0] & 0xFF) != service + 0x40
                || (rsp[1] & 0xFF) != HIGH_PRES_ROUTINE_ID) {
            return null;
        }
        return rsp;
    }

    // The index-th unsigned 16-bit big-endian value after the response's two header bytes.
    private static int word(byte[] rsp, int index) {
        return (rsp[2 + 2 * index] & 0xFF) << 8 | rsp[3 + 2 * index] & 0xFF;
    }
}

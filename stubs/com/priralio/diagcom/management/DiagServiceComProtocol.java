// Stand-in for the maker's communication class, which no registry serves: it plays the Bluetooth
// VCI and the EDC7 ECU behind it, answering the KWP2000 run-up routine's services.
package com.priralio.diagcom.management;

public class DiagServiceComProtocol {

    private final int[] mValues;
    private final int mRefusedService;

    /**
     * @param values         the values that the routine's results report, each 16 bits
     * @param refusedService the service id that the ECU refuses with conditionsNotCorrect, or 0
     */
    public DiagServiceComProtocol(int[] values, int refusedService) {
        mValues = values;
        mRefusedService = refusedService;
    }

    // Sends one KWP2000 request (service id, local identifier) and returns the ECU's response.
    public byte[] sendReceive(byte[] request) {
        int service = request[0] & 0xFF;
        if (service == mRefusedService) {
            return new byte[]{0x7F, request[0], 0x22};
        }
        int count = service == 0x33 ? mValues.length : 0;
        byte[] response = new byte[2 + 2 * count];
        response[0] = (byte) (service + 0x40);
        response[1] = request[1];
        for (int i = 0; i < count; i++) {
            response[2 + 2 * i] = (byte) (mValues[i] >> 8);
            response[3 + 2 * i] = (byte) mValues[i];
        }
        return response;
    }
}

// Stand-in for the maker's Bluetooth library, which no registry serves: its int holder alone.
package com.priralio.bluetooth;

public class VciInterger {

    private int mData = 0;

    public int getData() {
        return mData;
    }

    public void setData(int data) {
        mData = data;
    }
}

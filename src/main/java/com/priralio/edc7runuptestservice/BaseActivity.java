package com.priralio.edc7runuptestservice;

import android.app.Activity;

import com.priralio.diagcom.management.DiagServiceComProtocol;

// The base of the test screens: the loading program hands each its communication object.
public abstract class BaseActivity extends Activity {

    public abstract int SetTestServiceComObj(DiagServiceComProtocol obj);
}

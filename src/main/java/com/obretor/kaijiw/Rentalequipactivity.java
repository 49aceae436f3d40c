package com.obretor.kaijiw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the rentalequip layout only; it reads no extras and wires no listeners.
 */
public class Rentalequipactivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentalequip);
    }
}

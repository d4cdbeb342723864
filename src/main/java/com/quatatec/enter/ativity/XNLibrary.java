/*
 * Activity that only calls the superclass onCreate, with no layout or behaviour.
 */
package com.quatatec.enter.ativity;

import android.app.Activity;
import android.os.Bundle;

public class XNLibrary extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

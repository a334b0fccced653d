/*
 * Activity subclass whose onCreate only calls ComponentActivity's onCreate, adding no behaviour of
 * its own.
 */
package net.mivonor.activity;

import android.os.Bundle;

public class CommonComponentActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

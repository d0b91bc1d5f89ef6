/* Stand-in for the heepay SDK's pay page: no heepay here, so it closes at once unpaid (RESULT_CANCELED). */
package com.junnet.heepay.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

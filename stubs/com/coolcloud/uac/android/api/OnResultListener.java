/* Stand-in for the Qiku account SDK's result listener. */
package com.coolcloud.uac.android.api;

import android.os.Bundle;

public interface OnResultListener {
    void onResult(Bundle result);

    void onError(ErrInfo error);

    void onCancel();
}

/* Stand-in for the iapppay SDK's pay result callback: result code, signed result and result text. */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}

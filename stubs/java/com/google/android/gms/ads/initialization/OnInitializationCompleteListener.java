// Stand-in for the Google Mobile Ads SDK (an ad service; not usable here): only what AdMobOperations calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    /**
     * The SDK's version takes an InitializationStatus argument.
     */
    void onInitializationComplete();
}

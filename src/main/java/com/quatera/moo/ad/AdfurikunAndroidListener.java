package com.quatera.moo.ad;

/**
 * Set-up and Android activity lifecycle of the Adfurikun movie reward: initialize prepares the
 * reward, and the launcher's lifecycle events are handed on through the other methods.
 */
public interface AdfurikunAndroidListener {
    void initialize();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}

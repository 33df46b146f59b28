/*
 * The connecting and resolving flags stop a second connect from starting while one is pending or
 * the resolution screen is open. Every connection callback clears connecting and reports through
 * notifyListener, which does nothing until setup has given a listener. Call setup before onStart,
 * onStop or beginUserInitiatedSignIn, since they use apiClient.
 */
package com.quatera.moo.playgameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quatera.moo.framework.Logger;

/**
 * Signs the player in to Play Games through a GoogleApiClient and tells the listener the outcome.
 * onStart connects by itself while automatic attempts are left (setMaxAutoSignInAttempts). The
 * count of automatic attempts is kept in preferences across launches and is cleared by a
 * successful sign-in, so a player who cancelled is not asked again on every start; after that only
 * beginUserInitiatedSignIn connects. A failure the player can resolve (for example by choosing an
 * account) starts the resolution screen with request code RC_RESOLVE, whose answer comes back
 * through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * PlayGameManager#onResult reads the same code.
     */
    static final int RC_RESOLVE = 9001;
    /**
     * Preferences file and key holding the automatic attempt count across launches.
     */
    private static final String PREFERENCE_NAME = "GameHelper";
    private static final String KEY_AUTO_SIGN_IN_ATTEMPTS = "AUTO_SIGN_IN_ATTEMPTS";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Replaced on each onStart, so the preferences and the resolution screen use the current
     * activity.
     */
    private Activity activity;
    private final int requestedClients;
    private final Handler handler;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    private boolean debugLog;
    /**
     * Up to 3 automatic attempts by default.
     */
    private int maxAutoSignInAttempts = 3;
    private boolean connecting;
    private boolean resolving;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        this.requestedClients = clientsToUse;
        // Bound to the main looper whatever thread builds the helper.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Handler of the main thread.
     */
    public Handler getHandler() {
        return handler;
    }

    public void enableDebugLog(boolean enabled) {
        this.debugLog = enabled;
    }

    public void setMaxAutoSignInAttempts(int max) {
        this.maxAutoSignInAttempts = max;
    }

    /**
     * Builds the client; must run once, before onStart.
     */
    public void setup(GameHelperListener listener) {
        if (apiClient != null) {
            throw new IllegalStateException("GameHelper: setup was already called");
        }
        this.listener = listener;
        debugLog("setup: clients " + requestedClients);
        apiClient = new GoogleApiClient.Builder(activity, this, this).build();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        // No new attempt and no listener call while already connected, connecting or resolving.
        if (apiClient.isConnected() || connecting || resolving) {
            return;
        }
        // The count rises before connecting and only onConnected resets it. With a maximum of 3,
        // the third launch raises it from 2 to 3 and connects; the fourth finds 3 and reports
        // failure without connecting.
        final int attempts = getAutoSignInAttempts();
        if (attempts < maxAutoSignInAttempts) {
            debugLog("onStart: automatic sign-in " + (attempts + 1) + "/" + maxAutoSignInAttempts);
            putAutoSignInAttempts(attempts + 1);
            connect();
        } else {
            debugLog("onStart: no automatic sign-in attempt left");
            notifyListener(false);
        }
    }

    public void onStop() {
        // Stops a pending connect too, so the next onStart can try again.
        if (apiClient.isConnected() || connecting) {
            disconnect();
        }
    }

    public void disconnect() {
        connecting = false;
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        // Already connected: reports success at once without reconnecting.
        if (apiClient.isConnected()) {
            notifyListener(true);
            return;
        }
        if (connecting || resolving) {
            return;
        }
        debugLog("beginUserInitiatedSignIn");
        connect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        // The answer to the resolution screen clears resolving, so later sign-ins are no longer
        // blocked.
        resolving = false;
        debugLog("onActivityResult: resolution result " + resultCode);
        // OK retries the connection; a cancel reports failure and leaves the attempt count as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            connect();
        } else {
            notifyListener(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        connecting = false;
        // Success resets the count, so later launches sign in automatically again.
        putAutoSignInAttempts(0);
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended: " + cause);
        connecting = false;
        notifyListener(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result.getErrorCode());
        connecting = false;
        // When the resolution starts, the listener hears nothing until onActivityResult; if the
        // intent cannot be sent, the code falls through to a failure.
        if (result.hasResolution()) {
            try {
                resolving = true;
                result.startResolutionForResult(activity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                resolving = false;
                debugLog("resolution could not start: " + e.getMessage());
            }
        }
        notifyListener(false);
    }

    private void connect() {
        connecting = true;
        apiClient.connect();
    }

    private void notifyListener(boolean success) {
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    private int getAutoSignInAttempts() {
        return getPreferences().getInt(KEY_AUTO_SIGN_IN_ATTEMPTS, 0);
    }

    private void putAutoSignInAttempts(int attempts) {
        // apply saves in the background, so the new count is not on disk yet when this returns.
        getPreferences().edit().putInt(KEY_AUTO_SIGN_IN_ATTEMPTS, attempts).apply();
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void debugLog(String message) {
        if (debugLog) {
            Logger.debug("GameHelper: " + message);
        }
    }
}

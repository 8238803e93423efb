// Stand-in for the BaseGameUtils sign-in helper. It starts signed out; a user-initiated
// sign-in signs in this helper's own stand-in player; results are posted on the main looper.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static int sPlayers;

    private Activity mActivity;
    private GameHelperListener mListener;
    private final GoogleApiClient mClient;

    /**
     * The clientsToUse argument is ignored; each helper makes a new player numbered by a
     * process-wide count.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        sPlayers++;
        mClient = new GoogleApiClient("player" + sPlayers, "Player " + sPlayers);
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        report();
    }

    /**
     * Does nothing, so the client stays connected; the library's helper disconnects here.
     */
    public void onStop() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public boolean isConnecting() {
        return false;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    /** No invitation arrives from outside the game here, so there is none to accept at start. */
    public String getInvitationId() {
        return null;
    }

    /**
     * Succeeds at once with no account picker or consent screen.
     */
    public void beginUserInitiatedSignIn() {
        mClient.setConnected(true);
        report();
    }

    public void signOut() {
        mClient.setConnected(false);
    }

    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(mActivity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    private void report() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mListener == null)
                    return;
                if (mClient.isConnected())
                    mListener.onSignInSucceeded();
                else
                    mListener.onSignInFailed();
            }
        });
    }
}

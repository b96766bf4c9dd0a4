/*
 * Renews the play credential held in AppSession when the screen turns on. onReceive checks the
 * credential's age in seconds, and requestCredential starts a CredentialTask if the credential is
 * missing or stale. The task's doInBackground makes a blocking Retrofit call with the session
 * token. onPostExecute then runs on the main thread, stores any credential that came back, stamps
 * it with the current second and clears credentialTask. While a task is pending, the
 * credentialTask field stops a second one from starting.
 */
package com.talvoro.nxlearn.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.talvoro.nxlearn.databean.NxVodCredential;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AppSession;

/**
 * Reacts to screen-on by renewing the play credential held by AppSession once it has aged;
 * screen-off is only logged.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    /**
     * Set when a request starts and cleared in onPostExecute; requestCredential does nothing while
     * it is set.
     */
    private CredentialTask credentialTask;

    String screenOnAction = Intent.ACTION_SCREEN_ON;
    String screenOffAction = Intent.ACTION_SCREEN_OFF;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is the receiver of equals, so an intent with a null action matches neither
        // branch.
        if (screenOnAction.equals(intent.getAction())) {
            Log.w("ppp","ppp-屏幕亮了");
            // Seconds, the same unit that onPostExecute stamps, so a credential created at 1000 is
            // refreshed at 4001 (age 3001) but not at 4000.
            long nowTime =System.currentTimeMillis()/1000;
            // refresh the play credential when there is none yet or once it is older than 3000 seconds
            if (AppSession.getInstance().getPlayCredential() == null || nowTime-AppSession.getInstance().getPlayCredential().getCreateTime() > 3000){
                requestCredential();
            }
        } else if (screenOffAction.equals(intent.getAction())) {
            Log.w("ppp","ppp-屏幕暗了");
        }
    }
    /**
     * Starts at most one CredentialTask at a time; a screen-on while one is pending adds no
     * request.
     */
    private void requestCredential() {
        if (credentialTask != null) {
            return;
        }
        credentialTask = new CredentialTask();
        credentialTask.execute((Void) null);
    }

    public class CredentialTask extends AsyncTask<Void, Void, NxVodCredential> {
        @Override
        protected NxVodCredential doInBackground(Void... params) {
            // Runs off the main thread, so the synchronous execute below is allowed here.
            Call<NxVodCredential> call = AppSession.getInstance().getHttp().getPlayCredential(AppSession.getInstance().getToken());
            NxVodCredential result = null;
            try {
                Response<NxVodCredential> response = call.execute();
                // Only status 200 yields a credential; any other status or an IOException leaves
                // result null, and onPostExecute then changes nothing.
                if (response.code() == 200) {
                    result = response.body();
                }
            } catch (IOException ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(NxVodCredential nxVodCredential) {
            // Cleared whether or not the request worked, so the next stale screen-on can try
            // again.
            credentialTask = null;
            if (nxVodCredential != null) {
                AppSession.getInstance().setPlayCredential(nxVodCredential);
                // The create time is the local receive time, so the age check in onReceive
                // measures time since this device stored the credential.
                AppSession.getInstance().getPlayCredential().setCreateTime(System.currentTimeMillis()/1000);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}

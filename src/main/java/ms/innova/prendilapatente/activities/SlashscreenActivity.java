/*
 * Launch screen that prepares shared state and decides whether a newer questions file must be
 * downloaded before the game starts. onCreate sets up the background music player, the action bar
 * height, the progress dialog and the map cells of both cities from assets, then posts the update
 * check. Each server reply arrives in onResponse on this same listener. A newer "updated" stamp
 * than lastTimeUpdated starts DownloadTask, no update or any failure posts mStartGameTypeActivity,
 * and the trial and codes replies post the update check again. DownloadTask writes to a temporary
 * file and renames it over the questions file only on success, recording the switch in preferences
 * before the game starts.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.network.OnRequestResponseListener;
import ms.innova.prendilapatente.network.Request;
import ms.innova.prendilapatente.network.Requester;
import ms.innova.prendilapatente.network.Response;
import ms.innova.prendilapatente.network.requests.CheckQuestionsUpdatesRequest;
import ms.innova.prendilapatente.network.requests.CheckValidTrialRequest;
import ms.innova.prendilapatente.network.requests.GetCodesRequest;
import ms.innova.prendilapatente.network.requests.QuestionsJsonRequest;
import ms.innova.prendilapatente.utils.Log;
import ms.innova.prendilapatente.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class SlashscreenActivity extends Activity implements OnRequestResponseListener {
    /**
     * Created on the UI thread, so posted runnables run there after the current callback returns.
     */
    Handler mHandler = new Handler();
    /**
     * Configured once in onCreate; only DownloadTask shows, updates and dismisses it.
     */
    ProgressDialog mProgressDialog;

    /**
     * Sends the questions-update check with this activity as listener, so the reply comes back
     * through onResponse.
     */
    Runnable mCheckForQuestionsUpdates = new Runnable() {
        @Override
        public void run() {
            Log.msg(SlashscreenActivity.this, "mCheckForQuestionsUpdates");
            Requester.getInstance(SlashscreenActivity.this).makeRequest(
                    new CheckQuestionsUpdatesRequest(), SlashscreenActivity.this);
        }
    };
    /**
     * Calls populateQuestions on the data holder before opening GameTypeActivity. This is the end
     * point of every launch path, whether the update succeeded, was not needed or failed, and this
     * activity is not finished here.
     */
    Runnable mStartGameTypeActivity = new Runnable() {
        @Override
        public void run() {
            PlpApplication.getDataHolderInstance().populateQuestions(SlashscreenActivity.this);
            startActivity(new Intent(SlashscreenActivity.this, GameTypeActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any getDataHolderInstance call below.
        PlpApplication.onStartedApplication(this);
        // Settings local Layout
        setContentView(R.layout.activity_slashscreen);
        android.util.Log.e("SlashscreenActivity", "onCreate");

        // Stored on the shared data holder rather than on this activity. It is created and set to
        // loop here, but never started in this file.
        PlpApplication.getDataHolderInstance().player =
                MediaPlayer.create(this, R.raw.bg_music);
        PlpApplication.getDataHolderInstance().player.setLooping(true);
        PlpApplication.getDataHolderInstance().player.setVolume(100, 100);

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // Converts the theme's actionBarSize attribute to pixels for the current display. If the
        // theme does not define it, actionBarHeight keeps its earlier value.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            PlpApplication.getDataHolderInstance().actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(
                            tv.data, getResources()
                                    .getDisplayMetrics());
        }

        // The dialog starts indeterminate because the download size may be unknown.
        // onProgressUpdate switches it to a 0 to 100 bar once a percentage arrives, and the user
        // cannot cancel it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("DOWNLOAD AGGIORNAMENTO");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        PlpApplication.getDataHolderInstance().initiate(getApplicationContext());

        // Each asset holds a JSON array of cell objects, and each element becomes a Cella stored
        // under its city key. A parse error skips the rest of that city, and all of milano if it
        // happens in roma, but the update check is still posted.
        try {
            // roma
            JSONArray city = new JSONArray(Utils.loadJSONFromAsset(this, "roma.json"));
            int max = city.length();
            for (int i = 0; i < max; i++) {
                PlpApplication.getDataHolderInstance().putCell(DataHolder.Roma,
                        Cella.makeFromJSON(city.getJSONObject(i)));
            }

            // milano
            city = new JSONArray(Utils.loadJSONFromAsset(this, "milano.json"));
            max = city.length();
            for (int i = 0; i < max; i++) {
                PlpApplication.getDataHolderInstance().putCell(DataHolder.Milano,
                        Cella.makeFromJSON(city.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts the request chain; everything after this waits for onResponse.
        mHandler.post(mCheckForQuestionsUpdates);
    }

    @Override
    public void onResponse(Request request, Response response) {
        // Only success_ok looks at the request type. The five failure statuses go straight to the
        // game with the current questions.
        switch (response.getStatus()) {
            case success_ok:
                if (request instanceof CheckValidTrialRequest) {
                    Log.msg(this, "CheckValidTrialRequest : DONE");
                    try {
                        // scadenza is compared with seconds since the epoch, so it is read as a
                        // Unix time in seconds. For example, scadenza 1000 against a current 1001
                        // gives trialExpired true, and against 1000 gives false.
                        long scadenza = response.getData().getLong("scadenza");
                        long currentTime = System.currentTimeMillis() / 1000;
                        PlpApplication.getDataHolderInstance().fullVersionUrl =
                                response.getData().getString("linkBuyGoogle");
                        PlpApplication.getDataHolderInstance().trialExpired = (currentTime > scadenza);

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                                getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        Log.msg("SlashScreenActivity", "currentTime>expireTimastamp : " +
                                                       (PlpApplication.getDataHolderInstance()
                                                                      .trialExpired ? "true"
                                                               : "false"));
                        // The expiry flag and the purchase link are written to preferences, so
                        // they persist beyond this launch.
                        editor.putBoolean("prendilapatente.isAlreadyExpiredTrial",
                                PlpApplication.getDataHolderInstance().trialExpired);
                        editor.putString("prendilapatente.fullVersionUrl",
                                PlpApplication.getDataHolderInstance().fullVersionUrl);
                        editor.apply();
                        // Posted only when parsing succeeded. A JSON error in this branch posts
                        // nothing further.
                        mHandler.post(mCheckForQuestionsUpdates);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (request instanceof GetCodesRequest) {
                    // Null data stores no coupons, but the update check is still posted. A missing
                    // key throws before putCoupons runs, so the coupons are left unchanged.
                    if (response.getData() != null) {
                        try {
                            PlpApplication.getDataHolderInstance()
                                          .putCoupons(response.getData()
                                                              .getString("codiceTotalErg"),
                                                  response.getData().getString("codiceVirgin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.post(mCheckForQuestionsUpdates);
                } else if (request instanceof CheckQuestionsUpdatesRequest) {
                    Log.msg(this, "CheckQuestionsUpdatesRequest : DONE");
                    String upgradeQuestions = null;
                    try {
                        // An update happens only when the server stamp is strictly newer. For
                        // example, updated 500 against lastTimeUpdated 400 downloads, while 400 or
                        // a missing key starts the game. A JSON error also leaves upgradeQuestions
                        // null.
                        if(response.getData().has("updated") && response.getData().getLong("updated") > PlpApplication.getDataHolderInstance().lastTimeUpdated) {
                            upgradeQuestions = String.valueOf(response.getData().getLong("updated"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(upgradeQuestions==null) {
                        Log.msg(this, "CheckQuestionsUpdatesRequest : STARTING GAME");
                        mHandler.post(mStartGameTypeActivity);
                    } else {
                        Log.msg(this, "CheckQuestionsUpdatesRequest : GETTING UPDATE");
                        // The stamp string is given to QuestionsJsonRequest, and its getUrl result
                        // is the address downloaded.
                        final String fileName = upgradeQuestions;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final DownloadTask downloadTask =
                                        new DownloadTask(SlashscreenActivity.this);
                                downloadTask.execute(new QuestionsJsonRequest(fileName).getUrl());
                                // Cancelling the dialog cancels the download task and interrupts
                                // its thread.
                                mProgressDialog.setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                downloadTask.cancel(true);
                                            }
                                        });
                            }
                        });
                    }
                }
                break;
            case failed_noConnection:
            case failed_nullData:
            case failed_nullRequest:
            case failed_occupiedRequester:
            case failed_unknown:
                mHandler.post(mStartGameTypeActivity);
                break;
        }
    }

    /**
     * Downloads one URL into domande.json.tmp in app-private storage, publishing percentage
     * progress and holding a partial wake lock and the progress dialog while it runs.
     * doInBackground returns null on success or cancellation and an error text otherwise.
     * onPostExecute treats only null as success.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        /**
         * The context is used only to reach PowerManager. The file and the preferences go through
         * the enclosing activity.
         */
        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any code other than 200 ends the task with this message before the output
                    // file is opened.
                    return "Server returned HTTP " + connection.getResponseCode() + " " +
                           connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file beside the questions in use; it replaces them only once whole
                input = connection.getInputStream();
                // MODE_PRIVATE replaces any existing temp file, so a leftover from an earlier
                // failed run is overwritten.
                output = SlashscreenActivity.this.openFileOutput("domande.json.tmp",
                        Context.MODE_PRIVATE);

                // Reads in 4096-byte chunks; read returns -1 at end of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // For example, 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25. total is a
                        // long, so total * 100 does not overflow an int.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a dropped connection, becomes the task's
                // result text.
                return e.toString();
            } finally {
                // Streams are closed on every path and close errors are ignored; the connection is
                // released afterwards.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Tagged with the class name and released in onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread for each publishProgress call, which happens only when the
            // content length is known.
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result == null) {
                // domande.json is replaced only after the whole file has been written, so a failed
                // download leaves the previous questions file in place.
                getFileStreamPath("domande.json.tmp").renameTo(getFileStreamPath("domande.json"));
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                // Clears useAssetsDomandeFile in preferences and on the data holder.
                // lastTimeUpdated becomes the device's current time in seconds, not the server
                // stamp, and the next check compares against that value.
                editor.putBoolean("prendilapatente.useAssetsDomandeFile", false);
                editor.putLong("prendilapatente.lastTimeUpdated",
                        System.currentTimeMillis() / 1000);
                PlpApplication.getDataHolderInstance().useAssetFile=false;
                editor.apply();
            }
            // Success or failure, the game then starts with whichever questions file is current.
            mHandler.post(mStartGameTypeActivity);
        }
    }

}

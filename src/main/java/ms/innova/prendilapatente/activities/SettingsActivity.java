/*
 * Settings screen that shows the music and sound-effect toggles and a web page of codes requested
 * for this device. onCreate builds the layout. postCreate then loads both toggles from the shared
 * data holder before listening to them, so later changes flow through onCheckedChanged into the
 * data holder and the default shared preferences. Clicks on the help and rules entries open
 * WebActivity with the "title" and "url" extras it reads, and other clicks go to the parent
 * activity.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.Bind;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class SettingsActivity extends PlpActivity implements View.OnClickListener,
                                                             CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.impostazioni_musica)
    CheckBox musica;
    @Bind(R.id.impostazioni_audio)
    CheckBox audio;
    /**
     * Reused by every toggle change, so it only ever holds the editor of the last write.
     */
    SharedPreferences.Editor editor;
    ClipboardManager clipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking that Application instance is still alive or not
        if (!PlpApplication.getDataHolderInstance()
                           .onCreateActivity(SettingsActivity.this)) {
            // Setting local Layout
            setContentView(R.layout.activity_impostazioni);
            // Creating Top bar
            createTopBar(true, TITLE_IMPOSTAZIONI, false);
            // Post creation on main layout
            postCreate();

            clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            // The lookup is null-checked, so a layout without this view simply skips the codes
            // page.
            WebView webView = (WebView) findViewById(R.id.impostazioni_webview);
            if (webView != null) {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // The device's ANDROID_ID is appended as the idapp parameter, which identifies the
                // device to the server.
                String telID = Settings.Secure
                        .getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String urltocall =
                        "http://www.plp-app.example/ws/utenti.php?test=0&az=getcodesimg&authcode=AUTH_CODE_PLACEHOLDER&idapp="
                                + telID;
                webView.loadUrl(urltocall);
                // The load has already started when this check runs. When offline the view is only
                // made INVISIBLE, so it still takes up its layout space.
                if (!isOnline()) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }



    /**
     * Returns true when the active network is connected or still connecting. With no active
     * network the info is null and the result is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The saved states are set before the listeners are attached, so these first setChecked calls
     * do not fire onCheckedChanged and rewrite the preferences. SettingsInGameActivity calls this
     * again after setting its own layout.
     */
    public void postCreate() {
        musica.setChecked(PlpApplication.getDataHolderInstance().isMusicOn);
        audio.setChecked(PlpApplication.getDataHolderInstance().isSoundEffectOn);
        musica.setOnCheckedChangeListener(this);
        audio.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Help and rules both open WebActivity, clicks on the web view are swallowed, and any
        // other id falls through to PlpActivity's handling.
        switch (v.getId()) {
            case R.id.impostazioni_help:
                //Help
                Intent helpIntent = new Intent(SettingsActivity.this, WebActivity.class);
                helpIntent.putExtra("title", "Help");
                helpIntent.putExtra("url", "http://www.plp-app.example/help");
                startActivity(helpIntent);
                break;
            case R.id.impostazioni_regolamento:
                //Regolamento
                Intent intent = new Intent(SettingsActivity.this, WebActivity.class);
                intent.putExtra("title", "Regolamento");
                intent.putExtra("url", "http://www.plp-app.example/regolamento");
                startActivity(intent);
                break;
            case R.id.impostazioni_webview:
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle updates the live flag on the data holder and the persisted boolean under its
        // own key. apply writes the preferences in the background without blocking the UI thread.
        switch (buttonView.getId()) {
            case R.id.impostazioni_audio:
                PlpApplication.getDataHolderInstance().isSoundEffectOn = isChecked;
                SharedPreferences audioSP = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                editor = audioSP.edit();
                editor.putBoolean("prendilapatente.isSoundEffectOn",isChecked);
                editor.apply();
                break;
            case R.id.impostazioni_musica:
                PlpApplication.getDataHolderInstance().isMusicOn = isChecked;
                SharedPreferences musicSP = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                editor = musicSP.edit();
                editor.putBoolean("prendilapatente.isMusicOn",isChecked);
                editor.apply();
                // Called after the flag is updated, so musicate sees the new isMusicOn value.
                PlpApplication.getDataHolderInstance().musicate();
                break;
        }
    }

    private void clip(String coupon) {
        ClipData cd = ClipData.newPlainText("Coupon", coupon);
        clipboard.setPrimaryClip(cd);
        Toast.makeText(SettingsActivity.this,
                       "Il codice selezionato (" + coupon +
                       ") \u00e9 stato copiato negli appunti. Puoi Fare 'INCOLLA' per utilizzarlo",
                       Toast.LENGTH_LONG)
             .show();
    }
}

/*
 * Base activity for the app's screens, with a shared top bar. A subclass sets its layout through
 * setContentView, which binds the annotated views, and then calls createTopBar to record which top
 * bar actions exist and to reveal them. onClick acts on back and settings taps only when those
 * flags are set.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class PlpActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.topbar_back)
    View topbarBack;

    @Bind(R.id.topbar_settings)
    View topBarSettings;

    @Bind(R.id.topbar_title)
    TextView topbarTitle;

    String plpTitle;

    boolean plpHasBack;

    boolean plpHasSettings;

    public static final String TITLE_NUOVA_PARTITA = "Nuova Partita";

    public static final String TITLE_IMPOSTAZIONI = "Impostazioni";

    public PlpActivity () {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding happens right after inflation, so the top bar fields are null until a layout is
        // set; calling createTopBar or setTopBarTitle before that would throw.
        ButterKnife.bind(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.topbar_back :
                if (plpHasBack) {
                    onBackPressed();
                }
                break;
            case R.id.topbar_settings :
                if (plpHasSettings) {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                break;
            // Other ids are ignored here; subclasses handle their own ids before falling back to
            // this method.
            default:
        }
    }

    public void setTopBarTitle(String title) {
        plpTitle = title;
        topbarTitle.setText(title);
    }

    /**
     * This only reveals views: a false flag or a null title leaves that view as the layout
     * declared it, while a false flag still disables the matching click.
     */
    public void createTopBar(boolean hasBack, String title, boolean hasSettings) {
        plpHasBack = hasBack;
        plpTitle = title;
        plpHasSettings = hasSettings;

        if (hasBack) {
            topbarBack.setVisibility(View.VISIBLE);
        }
        if (title != null) {
            topbarTitle.setText(title);
            topbarTitle.setVisibility(View.VISIBLE);
        }
        if (hasSettings) {
            topBarSettings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("PlpActivity", "onConfigurationChanged : " + ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "no portrait"));
        // Every change is passed on to the framework, which throws if the super call is missing.
        super.onConfigurationChanged(newConfig);

    }
}

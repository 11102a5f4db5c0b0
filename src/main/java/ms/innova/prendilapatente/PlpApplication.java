/*
 * Application that stores a static reference to itself in onCreate and owns the DataHolder that
 * getDataHolderInstance returns. The getter creates a fresh holder only when the field is null,
 * while onStartedApplication always replaces the holder, dropping any loaded decks, cells and
 * match.
 */
package ms.innova.prendilapatente;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

public class PlpApplication extends MultiDexApplication {
    private DataHolder dataHolder = null;
    private static PlpApplication application;

    public static DataHolder getDataHolderInstance() {
        android.util.Log.e("Data Holder", "getInstance");
        if(application.dataHolder == null){
            android.util.Log.e("Data Holder", "!! NEW INSTANCE !!");
            application.dataHolder = new DataHolder();
        } else {
            android.util.Log.e("Data Holder", "OLD INSTANCE");
        }
        return application.dataHolder;
    }

    public static void onStartedApplication(Activity activity) {
        application.dataHolder = new DataHolder();
        application.dataHolder.setCurrentActivity(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        application.dataHolder = new DataHolder();
    }
}

package ms.innova.prendilapatente.items;

import android.app.Activity;

public class Dado {

	/**
	 * Looks up the drawable "dado"+num. Returns 0 when no such resource exists.
	 */
	public static int getImageForNum(Activity mInstance, int num) {
		return mInstance.getResources().getIdentifier("dado"+num, "drawable", mInstance.getPackageName());
	}

}

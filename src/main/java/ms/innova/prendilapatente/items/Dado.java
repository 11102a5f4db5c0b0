/*
 * Maps a die value to the drawable named "dado" plus that value; getIdentifier returns 0 if no
 * such drawable exists.
 */
package ms.innova.prendilapatente.items;

import android.app.Activity;

public class Dado {

	public static int getImageForNum(Activity activity, int num) {
		return activity.getResources().getIdentifier("dado"+num, "drawable", activity.getPackageName());
	}

}

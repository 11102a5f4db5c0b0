/*
 * Shared helpers for the game. They convert the opponentGoneMotivation enum to and from its
 * constant names, provide the easing and linear interpolation used by the scene animations,
 * compute a heading angle between two points, and read a whole JSON file from app storage or
 * assets into a string.
 */
package ms.innova.prendilapatente.utils;

import android.app.Activity;
import android.graphics.PointF;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	public enum opponentGoneMotivation {disconnectedFromRoom,leftMatch,opponentWon }
	
	/**
	 * The strings match the enum constant names, so they round-trip through
	 * opponentGoneMotivationDestringify; a null argument throws NullPointerException from the
	 * switch.
	 */
	public static String opponentGoneMotivationStringify(opponentGoneMotivation motivation){
		String result = null;
		switch (motivation) {
		case disconnectedFromRoom:
			result = "disconnectedFromRoom";
			break;

		case leftMatch:
			result = "leftMatch";
			break;
		
		case opponentWon:
			result = "opponentWon";
			break;
		}
		return result;
	}
	
	/**
	 * An unknown string returns null; a null string throws NullPointerException from the switch.
	 */
	public static opponentGoneMotivation opponentGoneMotivationDestringify(String motivation){
		opponentGoneMotivation result = null;
		switch (motivation) {
		case "disconnectedFromRoom":
			result = opponentGoneMotivation.disconnectedFromRoom;
			break;

		case "leftMatch":
			result = opponentGoneMotivation.leftMatch;
			break;
		
		case "opponentWon":
			result = opponentGoneMotivation.opponentWon;
			break;
		}
		return result;
	}
	

	/**
	 * Cosine ease from 0 to 1 with slow ends: t 0 gives 0, 0.5 gives 0.5, and 1 gives 1.
	 */
	public static float interpolateAccelerateDecelerate(float t) {
		return (float) ((Math.cos((t + 1) * Math.PI) / 2.0f) + 0.5f);
	}
	
	public static float interpolateDecelerate(float t) {
		return interpolateDecelerate(t, 1);
	}
	
	/**
	 * With factor 1, t 0.5 gives 1 - 0.25 = 0.75, so the output rises fast and flattens near 1.
	 */
	public static float interpolateDecelerate(float t, float factor) {
		return 1.0f - (1.0f - t) * ((1.0f - t) * factor);
	}
	
	public static void induciCrashDebug(String msg){
		Log.msg("Utils", "crash indotto : "+msg);
		Toast.makeText(null, null, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both branches compute x1 + (x2 - x1) * perc, and a perc outside 0 to 1 extrapolates.
	 */
	public static float middlePointPerPercentage(float x1, float x2, float perc){

		float result = 0;
		if(x1>x2){
			result = x1-(x1-x2)*perc;
		}else{
			result = x1+(x2-x1)*perc;
		}
		return result;
	}
	
	public static float middleAnglePerPercentage(float angle1, float angle2, float perc){

		// rotate along the shorter arc
		float deltaAngle = (angle2-angle1);
		// A difference over 180 is swapped for the other way round; from 350 to 10, the delta -340
		// becomes 20, so the result runs from 350 to 370 without wrapping back into 0 to 360.
		if(Math.abs(deltaAngle)>180){
			if(deltaAngle<0){
				deltaAngle = -(deltaAngle+360);
			}else{
				deltaAngle = 360-deltaAngle;
			}
			deltaAngle = - deltaAngle;
		}

		return (angle1+deltaAngle*perc);
	}
	
	public static String loadJSONFile(Activity act, String fileName){
		
		String json = null;
		try {
			
			FileInputStream is = act.openFileInput(fileName);

			// available() is taken as the file size, and one read fills the buffer before UTF-8
			// decoding; any IOException makes the method return null.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
		
	}

	public static String loadJSONFromAsset(Activity act, String fileName) {
		String json = null;
		try {

			// This is the same read as loadJSONFile, but from the app's assets instead of its
			// private files.
			InputStream is = act.getAssets().open(fileName);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * 0 points to smaller y, so a target directly at larger x gives 90 and a target directly at
	 * larger y gives 180.
	 */
	public static double calcRotationAngleInDegrees(PointF centerPt, PointF targetPt)
	{
		// atan2 returns radians in [-PI,PI]; adding PI / 2 makes 0 point up
		double theta = Math.atan2(targetPt.y - centerPt.y, targetPt.x - centerPt.x) + Math.PI/2.0; 
		// convert from radians to degrees
		theta = Math.toDegrees(theta);
		// shift negative angles into the [0,360) range
		if(theta < 0) theta += 360.0d; 
		return  theta;
	}

}

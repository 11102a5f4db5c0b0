/*
 * Sends debug messages to android.util.Log at error level, with one tag per component. Each typed
 * msg overload only picks the tag for its caller's class and forwards to msg(String, String). That
 * method looks up the tag's verbose flag and drops the message when the flag is false. A tag with
 * no flag, such as any other string, is always logged. The parameter c only selects the overload;
 * its value is never read.
 */
package ms.innova.prendilapatente.utils;

import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.activities.GameActivity;
import ms.innova.prendilapatente.activities.SlashscreenActivity;
import ms.innova.prendilapatente.core.PlayGamesHelper;

public class Log {


	public static final String SceneMoveOnRouteAnimation = "SceneMoveOnRouteAnim";
	/**
	 * Each tag has a private flag read in msg(String, String); setting it to false silences that
	 * tag.
	 */
	private static final boolean SceneMoveOnRouteAnimationVerbose = true;

	/**
	 * Router has no typed overload, so it is logged by passing this string to msg(String, String).
	 */
	public static final String Router = "Router";
	private static final boolean RouterVerbose = true;

	public static final String SlashscreenActivity = "SlashScreenActivity";
	private static final boolean SlashscreenActivityVerbose = true; 
	
	public static final String GameActivity = "GameActivity";
	private static final boolean GameActivityVerbose = true;
	
	public static final String DataHolder = "DataHolder";
	private static final boolean DataHolderVerbose = true;
	
	public static final String BackgroundMusicService = "BackgroundMusicService";
	private static final boolean BackgroundMusicServiceVerbose = true;
	
	public static final String PlayGamesHelper = "PlayGamesHelper";
	private static final boolean PlayGamesHelperVerbose = true;
	

	public static void msg(SceneMoveOnRouteAnimation c, String msg) {
		msg(SceneMoveOnRouteAnimation, msg);
	}
	public static void msg(BackgroundMusicService c, String msg) {
		msg(BackgroundMusicService, msg);
	}
	public static void msg(SlashscreenActivity c, String msg) {
		msg(Log.SlashscreenActivity, msg);
	}
	
	public static void msg(GameActivity c, String msg) {
		msg(Log.GameActivity, msg);
	}
	
	public static void msg(DataHolder c, String msg) {
		msg(Log.DataHolder, msg);
	}
	
	public static void msg(PlayGamesHelper c, String msg) {
		msg(Log.PlayGamesHelper, msg);
	}

	public static void msg(String tag, String msg) {

		boolean confirm = true;
		// A null tag makes this String switch throw NullPointerException.
		switch (tag) {
		case SceneMoveOnRouteAnimation:
			confirm = SceneMoveOnRouteAnimationVerbose;
			break;
			
		case Router:
			confirm = RouterVerbose;
			break;
			
		case BackgroundMusicService:
			confirm = BackgroundMusicServiceVerbose;
			break;
			
		case SlashscreenActivity:
			confirm = SlashscreenActivityVerbose;
			break;
			
		case GameActivity:
			confirm = GameActivityVerbose;
			break;
			
		case DataHolder:
			confirm = DataHolderVerbose;
			break;
						
		case PlayGamesHelper:
			confirm = PlayGamesHelperVerbose;
			break;
		}
		if(confirm) android.util.Log.e(tag, msg);
	}

}

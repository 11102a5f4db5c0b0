package ms.innova.prendilapatente.utils;

/**
 * Tag owner for Log.msg; the background music itself plays through DataHolder's MediaPlayer.
 */
public class BackgroundMusicService {
}

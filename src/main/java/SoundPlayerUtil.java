import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music through the host's MMAPI: music number id is /music/id.mid. volume runs from 0
 * (silent) to 100 in steps of 20.
 */
public class SoundPlayerUtil {
	static int volume = 60;
	static Player player;

	/**
	 * Keeps the volume in 0..100 and applies it to the playing music.
	 */
	public static void setVolume(int value) {
		volume = Math.max(0, Math.min(100, value));
		if (player != null) {
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(volume);
		}
	}

	/**
	 * Plays music id loopCount times, -1 for ever, in place of the current music.
	 */
	public static void playmusic(int id, int loopCount) {
		stop();
		try {
			player = Manager.createPlayer(SoundPlayerUtil.class.getResourceAsStream("/music/" + id + ".mid"),
					"audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			setVolume(volume);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public static void pauseCurMusic() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playCurMusic() {
		try {
			if (player != null)
				player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Wraps one MMAPI Player built from a bundled resource and realized at construction. It starts
 * only while soundEnabled is on, and stop closes the player, so the instance cannot play again.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐
 */
public final class MusicPlayer {

	// 声音开关，选项里设置
	public static boolean soundEnabled = true;

	private Player player;

	public MusicPlayer(String resource, String mime, int loopCount) throws Exception {
		player = Manager.createPlayer(getClass().getResourceAsStream(resource), mime);
		player.realize();
		player.setLoopCount(loopCount);
	}

	public final void play() throws Exception {
		if (soundEnabled) {
			player.start();
		}
	}

	public final void stop() {
		player.close();
	}

	public final void pause() throws Exception {
		player.stop();
	}

	public final void resume() throws Exception {
		play();
	}
}

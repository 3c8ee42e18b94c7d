/*
 * Shared static state for subclasses: one random source, a collision-box debug flag, and a frame
 * counter that onStart resets and endFrame advances.
 */
import java.util.Random;

/**
 * 引擎基类：日志、随机数、帧计数
 */
public class Engine {

	// 显示碰撞盒
	public static boolean RectShow = false;

	public static Random random = new Random();

	private static int frame = 0;

	public static void log(String msg) {
		System.out.println(msg);
	}

	/**
	 * 当前帧数
	 */
	public static int getFrame() {
		return frame;
	}

	/**
	 * 一帧结束
	 */
	public static void endFrame() {
		frame++;
	}

	/**
	 * 帧数归零
	 */
	public static void onStart() {
		frame = 0;
	}
}

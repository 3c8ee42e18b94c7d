/*
 * Static scene manager that holds the current scene, a strip-wipe transition and per-frame input
 * state. requestScene stores a class name and starts the opening wipe. Once canSwitchScene allows
 * it, switchScene builds the named class by reflection and starts the closing wipe.
 * paintTransition advances the timer on each call, so a wipe progresses only while it is painted.
 * Input fields are filled elsewhere; endInputFrame copies them into the prev fields, which are
 * what isKeyPressed and isKeyHeld read.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景基类
 */
public abstract class Scene2 extends Engine {

	public static boolean errorOccurred = false;
	
	// 当前场景
	public static Scene2 currentScene = null;
	
	public static int screenWidth = 176;
	
	public static int screenHeight = 208;

	// 场景是否准备就绪
	public static boolean sceneReady = true;

	public static boolean sceneInteractive = true;

	public static boolean isActive = true;

	public static boolean isVisible = true;

	// 是否在场景切换中
	public static boolean inTransition = false;

	private static int transitionDuration = 0;
	
	private static int transitionTimer = 0;

	private static boolean closing = false;

	private static boolean opening = false;

	private static String[] loadingMessages = { "读取数据..." };

	private static int transitionStep = 16;

	private static int transitionSpeed = 2;

	private static String nextSceneClass = null;

	// 输入
	public static int keysHeld = 0;

	public static int keysPressed = 0;

	public static int keysReleased = 0;

	public static boolean pointerDown = false;

	public static boolean pointerReleased = false;

	public static boolean pointerPressed = false;

	public static boolean pointerDragged = false;

	public static int prevKeysHeld = 0;

	public static int prevKeysPressed = 0;

	public static Font font = Font.getDefaultFont();

	/**
	 * 场景进入
	 */
	public abstract void enter();

	/**
	 * 场景退出
	 */
	public abstract void exit();

	/**
	 * 更新
	 */
	public abstract void update();

	/**
	 * 绘制
	 */
	public abstract void paint(Graphics g);

	/**
	 * 是否在场景转换中
	 */
	public static boolean isTransitioning() {
		return inTransition;
	}

	/**
	 * 开始关闭场景
	 */
	public static void startClose() {
		inTransition = true;
		// Worked example with the defaults: 176 / 16 + 16 / 2 = 11 + 8 = 19 frames.
		transitionDuration = screenWidth / transitionStep + transitionStep / transitionSpeed;
		transitionTimer = 0;
		closing = true;
		opening = false;
	}

	/**
	 * 开始打开场景
	 */
	public static void startOpen() {
		inTransition = true;
		transitionDuration = screenWidth / transitionStep + transitionStep / transitionSpeed;
		transitionTimer = 0;
		closing = false;
		opening = true;
	}

	/**
	 * 是否可以切换场景
	 */
	public static boolean canSwitchScene() {
		// While opening, a switch waits until the timer has passed the duration, by which point
		// every strip has fully grown.
		if (opening && transitionTimer <= transitionDuration)
			return false;
		return true;
	}

	/**
	 * 绘制转场动画
	 */
	public static void paintTransition(Graphics g, int w, int h) {
		transitionTimer++;
		// Only a closing wipe ends itself. An opening wipe stays active until switchScene calls
		// startClose.
		if (closing && transitionTimer > transitionDuration) {
			inTransition = false;
		}
		if (!inTransition) {
			return;
		}
		g.setClip(0, 0, w, h);
		g.setColor(0);
		// There is one strip per step-wide column plus one spare; 176 / 16 + 1 = 12 strips.
		int i = w / transitionStep + 1;
		if (closing) {
			for (int x = 0; x < i; x++) {
				// Strip x starts shrinking once the timer passes x, so the strips clear from left
				// to right. Before that the width is more than 16, so the black still covers the
				// screen. Negative widths draw nothing.
				g.fillRect(x * transitionStep, 0, transitionStep - (transitionTimer - x) * transitionSpeed, h);
			}
		}
		if (opening) {
			for (int x = 0; x < i; x++) {
				// Strip x grows leftward from its own left edge by 2 pixels per frame after the
				// timer reaches x. For example, at t = 10 strip 2 spans pixels 16 to 32.
				g.fillRect(x * transitionStep - (transitionTimer - x) * transitionSpeed, 0, (transitionTimer - x) * transitionSpeed, h);
			}
		}
		// The message is drawn only while the screen is black: on the first frame of a closing
		// wipe (timer ≤ 1) or the last frames of an opening wipe (timer ≥ duration - 1).
		if (loadingMessages == null || (!closing || transitionTimer > 1) && (!opening || transitionTimer < transitionDuration - 1))
			return;
		int y = (fontHeight() + 1) * loadingMessages.length;
		// This centres the message block vertically, with one pixel of spacing between lines.
		int j = screenHeight / 2 - y / 2;
		for (int x = 0; x < loadingMessages.length; x++) {
			drawText(g, loadingMessages[x], screenWidth / 2 - stringWidth(loadingMessages[x]) / 2, j + (fontHeight() + 1) * x, 0xFFFFFFFF);
		}
	}

	/**
	 * 请求载入场景
	 */
	public static void requestScene(String className) {
		loadingMessages = new String[] { "读取数据..." };
		nextSceneClass = className;
		// While sceneReady is false, isKeyPressed and isKeyHeld return false, so input is ignored
		// until the new scene is built.
		sceneReady = false;
		sceneInteractive = false;
		startOpen();
	}
	
	/**
	 * 请求载入场景
	 */
	public static void requestSceneWithMessage(String className, String message) {
		loadingMessages = new String[] { message };
		nextSceneClass = className;
		sceneReady = false;
		sceneInteractive = false;
		startOpen();
	}

	/**
	 * 切换场景
	 */
	public static void switchScene() {
		if (nextSceneClass == null || !canSwitchScene())
			return;
		try {
			// The old scene is dereferenced before System.gc(), so it can be collected before the
			// new one is allocated.
			currentScene = null;
			System.gc();
			Thread.sleep(1L);
			// The name must resolve to a Scene2 subclass with a public no-argument constructor. On
			// failure, nextSceneClass is kept, so a later call tries again.
			currentScene = (Scene2) Class.forName(nextSceneClass).newInstance();
			sceneReady = true;
			sceneInteractive = true;
			startClose();
			nextSceneClass = null;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			errorOccurred = true;
		}
	}

	// 重置输入
	public static final void resetInput() {
		keysHeld = 0;
		keysPressed = 0;
		keysReleased = 0;
		pointerDown = false;
		pointerReleased = false;
		pointerPressed = false;
		pointerDragged = false;
		prevKeysHeld = 0;
		prevKeysPressed = 0;
	}

	public static final void endInputFrame() {
		// A press recorded during one frame becomes visible to the queries only after this call,
		// that is, in the next frame. keysHeld itself is not cleared here.
		prevKeysHeld = keysHeld;
		prevKeysPressed = keysPressed;
		keysPressed = 0;
		keysReleased = 0;
		pointerPressed = false;
		pointerDragged = false;
		pointerReleased = false;
	}

	public static boolean isKeyPressed(int keyCode) {
		if (!sceneReady)
			return false;
		// keyCode is a bit mask; any matching bit gives true.
		if ((prevKeysPressed & keyCode) != 0)
			return true;
		return false;
	}

	public static boolean isKeyHeld(int keyCode) {
		if (!sceneReady)
			return false;
		if ((prevKeysHeld & keyCode) != 0) {
			return true;
		}
		return false;
	}

	public static void clipScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static void clearScreen(Graphics g, int color) {
		clipScreen(g);
		fillScreen(g, color);
	}

	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public static int fontHeight() {
		return font.getHeight();
	}

	public static void drawText(Graphics g, String s, int x, int y, int color) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y,  0);
	}

	public static void drawImageRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int x_dest, int y_dest) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip is set to the destination rectangle and the image is shifted so that the source
		// point lands on the destination point. For example, source (16, 0) and destination (100,
		// 50) draw the image at (84, 50). The caller's clip is restored afterwards.
		g.setClip(x_dest, y_dest, width, height);
		g.drawImage(image, x_dest - x_src, y_dest - y_src, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}

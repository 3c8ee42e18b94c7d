/*
 * Drives the game loop from paint, where each repaint closes the input frame, applies any pending
 * scene switch, updates the current scene only while it is interactive, and then paints the scene
 * and the transition overlay. Key events set bits in the held, pressed and released masks that
 * Scene2 shares. Visibility changes call exit and enter on the current scene.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布：一次绘制就是一帧，按键转成场景读取的位
 */
public final class GameCanvas extends Canvas {

	protected final void paint(Graphics g) {
		Scene2.endInputFrame();
		Scene2.switchScene();
		Scene2 scene = Scene2.currentScene;
		if (scene != null) {
			if (Scene2.sceneInteractive) {
				scene.update();
			}
			scene.paint(g);
		}
		Scene2.paintTransition(g, getWidth(), getHeight());
	}

	/**
	 * 数字 n 为 1<<n，* 为 1<<10，# 为 1<<11，上下左右 1<<12..15，左右软键 1<<16、1<<17，确定 1<<18
	 */
	private int keyBit(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
		case KEY_STAR:
			return 1 << 10;
		case KEY_POUND:
			return 1 << 11;
		// Soft keys are matched by their raw codes -6 and -7 before the game-action lookup.
		case -6:
			return 1 << 16;
		case -7:
			return 1 << 17;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1 << 12;
		case DOWN:
			return 1 << 13;
		case LEFT:
			return 1 << 14;
		case RIGHT:
			return 1 << 15;
		case FIRE:
			return 1 << 18;
		}
		return 0;
	}

	protected final void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		Scene2.keysHeld |= bit;
		Scene2.keysPressed |= bit;
	}

	protected final void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		// An unmapped key gives bit 0, so all masks stay unchanged.
		Scene2.keysHeld &= ~bit;
		Scene2.keysReleased |= bit;
	}

	protected final void hideNotify() {
		if (Scene2.currentScene != null) {
			Scene2.currentScene.exit();
		}
	}

	protected final void showNotify() {
		if (Scene2.currentScene != null) {
			Scene2.currentScene.enter();
		}
	}
}

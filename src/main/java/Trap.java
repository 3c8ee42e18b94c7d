/**
 * 道具箱：漂浮时每隔一段时间换一种道具
 * 0 镭射弹，1 激光，2 幻影，3 炸弹，4 洲际导弹
 */
public final class Trap extends Sprite implements Updatable {

	// 现在给的道具
	public int item = 0;

	/**
	 * Counts frames since activation. It drives the sway below, and every 40 frames it moves to
	 * the next item, from 4 back to 0.
	 */
	public int timer = 0;

	public Trap(Sprite boxSprite, int x, int y) {
		super(boxSprite);
		this.myRole = this;
		posX = x;
		posY = y;
		setFrame(item, 0);
	}

	public final void update() {
		if (!updateEnabled) {
			return;
		}
		timer++;
		// 左右摇摆着慢慢上浮
		posY--;
		// sin returns -256..256, so the sideways step is -2..2 px and one full sway takes 360/6 =
		// 60 frames.
		posX += MathUtil.sin(timer * 6) / 128;
		if (timer % 40 == 0) {
			item = (item + 1) % 5;
			setFrame(item, 0);
		}
	}

	/**
	 * 被拾取或离开
	 */
	public final void trigger() {
		updateEnabled = false;
		drawEnabled = false;
	}
}

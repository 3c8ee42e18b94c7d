/*
 * Moves one enemy each frame along a waypoint graph and shoots at the hero. Each update counts
 * down the hit flash, steps toward the current GraphNode, and fires when fireDelay runs out.
 * Firing moves an Action from actionPool into bullets and aims it at the hero's position. The kind
 * byte decides speed, health, score, pool size and bullet kind: 50 and above is a boss and 9 never
 * fires. actionPool, bullets and hero are fields set from outside, and fire reads the first two.
 */
import java.util.Vector;

/**
 * 敌人：kind 即 ai 模式，3 掉箱子，5/7/8 地面目标，9 幻影不攻击，50 以上为 Boss
 */
public final class Enemy extends Sprite implements Updatable {

	public Player hero;

	public Vector actionPool, bullets;

	// 正在飞向的路点
	public GraphNode node;

	public int speed;

	// 距下一发的帧数
	public int fireDelay;

	// 受击闪烁
	public int hitTimer;

	/**
	 * 取标签里 key=数值 的值，没有为 -1
	 */
	public static int parseTagValue(String tags, String key) {
		// Reads only the first match of key=. Digits are read up to the first non-digit, so
		// "ai=1;wp=7" with key "wp" returns 7. An empty digit run makes Integer.parseInt throw
		// NumberFormatException.
		int start = tags.indexOf(key + "=");
		if (start < 0) {
			return -1;
		}
		start += key.length() + 1;
		int end = start;
		while (end < tags.length() && Character.isDigit(tags.charAt(end))) {
			end++;
		}
		return Integer.parseInt(tags.substring(start, end));
	}

	public Enemy(Sprite sprite, GraphNode node, int aiMode) {
		super(sprite);
		this.myRole = this;
		this.kind = (byte) aiMode;
		this.node = node;
		if (node != null) {
			posX = node.x;
			posY = node.y;
		}
		speed = isBoss() ? 1 : 2;
		// A boss gets 1 px per frame and 1000 health. Kind 3 gets 30 health and every other kind
		// gets 20.
		health = isBoss() ? 1000 : kind == 3 ? 30 : 20;
		fireDelay = 20;
	}

	private boolean isBoss() {
		return kind >= 50;
	}

	/**
	 * 带进子弹池的子弹数
	 */
	public final int actionCount() {
		return isBoss() ? 6 : kind == 9 ? 0 : 2;
	}

	public final void activate() {
		updateEnabled = true;
		drawEnabled = true;
		setFrame(0, 0);
	}

	public final void release() {
		updateEnabled = false;
		drawEnabled = false;
	}

	public final void die() {
		health = 0;
		release();
	}

	public final void hitReact() {
		hitTimer = 4;
	}

	public final int scoreValue() {
		return isBoss() ? 50000 : kind == 3 ? 3000 : 1000;
	}

	public final void update() {
		if (!updateEnabled) {
			return;
		}
		if (hitTimer > 0) {
			// Starting from 4, the sprite is hidden, shown, hidden, then shown. The flash
			// therefore always ends visible.
			drawEnabled = --hitTimer % 2 == 0;
		}
		if (health <= 0) {
			return;
		}
		move();
		// The countdown keeps dropping while the hero is gone or the kind is 9, so the first frame
		// the hero is back can fire at once.
		if (--fireDelay <= 0 && kind != 9 && hero != null && hero.updateEnabled) {
			fire();
		}
	}

	/**
	 * 沿路点飞行：先到 node，再到它连接的点；没有路点时停在原地
	 */
	private void move() {
		if (node == null) {
			return;
		}
		int ox = node.x - posX, oy = node.y - posY;
		int len = (int) Math.sqrt(ox * ox + oy * oy);
		if (len <= speed) {
			posX = node.x;
			posY = node.y;
			int links = node.linkCount();
			// A node with no links leaves node null, and the enemy then stays where it is.
			node = links == 0 ? null : node.getLink(Math.abs(Engine.random.nextInt()) % links);
			return;
		}
		// Integer division truncates each step. Example: ox 30, oy 40, len 50, speed 2 moves the
		// enemy 1 px on each axis.
		posX += ox * speed / len;
		posY += oy * speed / len;
	}

	/**
	 * 向主角开火
	 */
	private void fire() {
		if (actionPool.isEmpty()) {
			return;
		}
		Action action = (Action) actionPool.firstElement();
		actionPool.removeElement(action);
		bullets.addElement(action);
		// The bullet aims at where the hero is now, moves at speed 3 and lasts 100 frames. The
		// next shot then waits 16 frames for a boss bullet or 40 for a plain one.
		action.init(isBoss() ? 2 : 1, this, hero, posX, posY, 0, 0, 3, 100);
		fireDelay = action.getFireDelay();
	}
}

/**
 * 子弹
 */
public final class Action extends Sprite implements Updatable {

	/**
	 * The sprite a laser stays attached to on every update; set by init.
	 */
	public Sprite owner;

	// 剩余帧数，0 为不限
	public int life;

	public Action(Sprite bulletSprite, boolean active) {
		super(bulletSprite);
		this.myRole = this;
		this.updateEnabled = active;
		this.drawEnabled = active;
	}

	/**
	 * 从 (x, y) 出发，以 speed 像素每帧背离 (fromX, fromY) 飞行；有目标时飞向目标，没有目标也没有来向时向上
	 */
	public final void init(int kind, Sprite owner, Sprite target, int x, int y, int fromX, int fromY, int speed, int life) {
		this.kind = (byte) kind;
		this.owner = owner;
		this.life = life;
		posX = x;
		posY = y;
		// Position is kept in 8.8 fixed point in worldX/worldY so sub-pixel velocity builds up
		// across frames, and posX/posY hold its integer part.
		worldX = x << 8;
		worldY = y << 8;
		int ox = x - fromX, oy = y - fromY;
		// A target overrides the away-from direction. With neither a target nor a from point, the
		// bullet flies straight up.
		if (target != null) {
			ox = target.posX - x;
			oy = target.posY - y;
		} else if (fromX == 0 && fromY == 0) {
			ox = 0;
			oy = -1;
		}
		// len is at least 1, so a target on the bullet's own pixel gives zero velocity instead of
		// dividing by zero. Example: ox 3, oy 4, speed 3 gives len 5 and vx = 768*3/5 = 460, about
		// 1.8 px per frame.
		int len = Math.max(1, (int) Math.sqrt(ox * ox + oy * oy));
		vx = (ox << 8) * speed / len;
		vy = (oy << 8) * speed / len;
		setFrame(kind, 0);
		updateEnabled = true;
		drawEnabled = true;
	}

	/**
	 * 激光：33-35
	 */
	private boolean isLaser() {
		return kind >= 33 && kind <= 35;
	}

	public final void update() {
		if (!updateEnabled) {
			return;
		}
		if (isLaser()) {
			// 激光跟着发射者，动画放完结束
			posX = owner.posX;
			posY = owner.posY;
			if (nextFrameEnded()) {
				deactivate();
			}
			return;
		}
		worldX += vx;
		worldY += vy;
		posX = worldX >> 8;
		posY = worldY >> 8;
		cycleFrame();
		// A life of 0 skips the decrement, so the bullet lives until it leaves the view. A life of
		// 1 ends after the first move.
		if (life > 0 && --life == 0) {
			deactivate();
		}
		Stage.Bounds view = scene.worldBounds;
		if (posX < view.left - 16 || posX > view.left + view.width + 16 || posY < view.top - 16 || posY > view.top + view.height + 16) {
			deactivate();
		}
	}

	/**
	 * 发射者下一发前等待的帧数
	 */
	public final int getFireDelay() {
		switch (kind) {
		case 1:
			return 40;
		case 2:
			return 16;
		case 3:
			return 10;
		case 33:
		case 34:
		case 35:
			// Lasers wait their whole animation, so the next laser cannot start before this one
			// ends.
			return getFrameCount(kind);
		default:
			return 4;
		}
	}

	public final int damage() {
		switch (kind) {
		case 2:
		case 33:
			return 20;
		case 34:
			return 30;
		case 35:
			return 40;
		default:
			return 10;
		}
	}

	public final void deactivate() {
		updateEnabled = false;
		drawEnabled = false;
	}
}

/*
 * Player-controlled sprite. setDir records the intended direction, and move turns it into capped,
 * fixed-point velocity (256 units per pixel). move also logs prior world positions into a ring
 * buffer that Monster followers read. fire spawns pooled Actions in a pattern chosen by the static
 * state, limited by a fireTimer countdown. updateCamera scrolls worldY and the logged history
 * together so the trail stays consistent.
 */
import java.util.Vector;

public final class Player extends Sprite implements Updatable{

	/**
	 * state chooses the shot pattern in fire; lives, bombs and score are shared by all Player
	 * instances.
	 */
	public static int state = 0, lives = 3, bombs = 3;
	public static final int[] actionCounts = { 4,4,4,4,4,4                };
	public Vector ActionList_Free, ActionList_Action;
	public static int score = 0;
	public int fireDelay = 2;
	public int fireTimer = 0;

	/**
	 * Registering itself as the role makes Entity.updateRole call this update.
	 */
	public Player(Sprite sprite) {
		super(sprite);
		this.myRole = this;
		this.health = 100;
	}

	public final void update() {
		if(updateEnabled) {
			move();
			timer();
			timerCrush();
		 }
	}

	/**
	 * Returns false only while the cooldown runs; once fired, it returns true even if the pool
	 * supplied no actions.
	 */
	public final boolean fire() {
		if (fireTimer > 0) {
			return false;
		}
		Action action = null;
		switch (state) {
		case 0:
			for (byte i = 0; i < 2; i++) {
				if ((action = getAction()) != null) {
					// Two shots, at posX-2 and posX+2.
					int dx = posX + i * 4 - 2, dy = posY;
					int sx = dx, sy = dy + 1;
					action.init(19, this, null, dx, dy, sx, sy, 8, 0);
					fireDelay = action.getFireDelay();
				}
			}
			break;
		case 1:
			for (byte i = 0; i < 4; i++) {
				if ((action = getAction()) != null) {
					// Four shots spaced 6 apart, at -9, -3, +3 and +9 from posX.
					int dx = posX + i*6 - 9, dy = posY;
					int sx = dx, sy = dy + 1;
					action.init(19, this, null, dx, dy, sx, sy, 8, 0);
					fireDelay = action.getFireDelay();
				}
			}
			break;
		case 2:
			for (byte i = 0; i < 4; i++) {
				if ((action = getAction()) != null) {
					int dx = posX + i*6 - 9, dy = posY;
					int sx = dx, sy = dy + 1;
					action.init(19, this, null, dx, dy, sx, sy, 8, 0);
				}
			}
			// In this state, fireDelay comes only from the two side shots.
			for (byte i = 0; i < 2; i++) {
				int tx = MathUtil.offsetX(-12 + i*24);
				int ty = MathUtil.offsetY(-4 + i*8);
				if ((action = getAction()) != null) {
					int dx = posX, dy = posY;
					int sx = dx + tx, sy = dy + ty;
					action.init(24, this, null, dx, dy, sx, sy, 8, 0);
					fireDelay = action.getFireDelay();
				}
			}
			break;
			case 3:
				if ((action = getAction()) != null) {
					action.init(33, this, null, 0, 0, 0, 0, 0, 0);
					fireDelay = action.getFireDelay();
				}
				break;
			case 4:
				if ((action = getAction()) != null) {
					action.init(34, this, null, posX, posY, 0, 0, 0, 0);
					fireDelay = action.getFireDelay();
				}
				break;
			case 5:
				if ((action = getAction()) != null) {
					action.init(35, this, null, posX, posY, 0, 0, 0, 0);
					fireDelay = action.getFireDelay();
				}
				break;
			default:
				break;
		}
		// If the pool ran dry, shots are skipped but the timer still resets using the previous
		// fireDelay.
		fireTimer = fireDelay;
		return true;
	}

	private void timer() {
		fireTimer--;
	}

	private Action getAction() {

		if(!ActionList_Free.isEmpty()) {
			Action action = (Action)ActionList_Free.firstElement();
			ActionList_Action.addElement(action);
			ActionList_Free.removeElement(action);
			return action;
		}else{
			return null;
		}

	}

	/**
	 * dy here is the scroll amount, not the direction field. History entries shift with worldY so
	 * followers keep the same relative trail.
	 */
	public final void updateCamera(int dy) {
		worldY -= dy;
		posY = worldY/256;
		for (int i = yStack.length - 1; i >= 0; i--) {
			yStack[i] -= dy;
		}
	}

	public final void setDir(int x, int y) {

		dx = x == 0 ? 0 : x / Math.abs(x);
		dy = y == 0 ? 0 : y / Math.abs(y);

		if (x < 0) {
			setFrame(1, 0);
		} else if (x > 0) {
			setFrame(2, 0);
		} else {
			setFrame(0, 0);
		}

	}

	/**
	 * At 256 units per pixel, 1024 is 4 pixels per update. Because accel equals speed_max, one
	 * update with input reaches full speed and one without stops, e.g. vx 1024 to 0.
	 */
	public int speed_max = 1024;
	public int accel = speed_max / 1;
	public int crushTime = 0;
	// ring buffer of past positions, read by followers
	public int[] xStack = new int[16];
	public int[] yStack = new int[16];
	/**
	 * Index of the newest entry in xStack and yStack.
	 */
	public int round = 0;

	private void move() {

		if (dx != 0) {
			vx += accel*dx;
			if (Math.abs(vx) > speed_max) {
				vx = speed_max*dx;
			}
		} else {
			int vox = vx == 0 ? 0 : (vx > 0 ? 1 : -1);
			vx -= accel*vox;
		}

		if (dy != 0) {
			vy += accel*dy;
			if (Math.abs(vy) > speed_max) {
				vy = speed_max*dy;
			}
		} else {
			int voy = vy == 0 ? 0 : (vy > 0 ? 1 : -1);
			vy -= accel*voy;
		}

		// Records the position before this step, and only while moving, so followers halt when the
		// player stands still.
		if (vx != 0 || vy != 0) {
			round = MathUtil.wrap(round, 1, xStack.length);
			xStack[round] = worldX;
			yStack[round] = worldY;
		}

		worldX += vx;
		worldY += vy;

		posX = worldX/256;
		posY = worldY/256;

		// Direction is used up each update, so setDir must be called every frame to keep
		// accelerating.
		dx = 0;
		dy = 0;

	}

	public final void endCrush() {
		// Restarts only after the countdown has gone below zero, setting it to 2; timerCrush
		// decrements it each update.
		if(crushTime < 0) {
			crushTime = 2;
		}
	}

	private void timerCrush() {
		crushTime--;
	}

	public final void deactivate(){
		updateEnabled = false;
		drawEnabled = false;
		setFrame(3, 0);
	}
}

/*
 * Enemy sprite that trails a Player by easing toward one of the player's recorded past positions,
 * and fires pooled Actions on a countdown. update runs movement first and then the attack timer,
 * so roleModel and both action lists must be set before the first update or attack. attack moves a
 * free Action to the active list and restarts the countdown.
 */
import java.util.Vector;

public final class Monster extends Sprite implements Updatable{

	public static int maxCount = 2;
	public static int activeCount = 0;

	public static int[] kinds = { 2, 2, 2, 2 };

	public final static int[] actionCounts  = { 8, 16, 2, 8 };

	public int mode = 0;

	public Vector ActionList_Free, ActionList_Action;

	public Player roleModel;

	public int scope = 50;

	/**
	 * Indexed by mode and scaled by a quarter of the history length to pick how far back along the
	 * trail to follow.
	 */
	public  final  int[] move_mode  = {0,           2,           1,               3           };

	public int attack_delay = 8;

	public int attack_count = 0;

	static {
		// unused defaults
		int[] defaults = {3, 3, 3, 3};
	}

	/**
	 * Registering itself as the role makes Entity.updateRole call this update.
	 */
	public Monster(Sprite animation) {
		super(animation);
		this.myRole = this;
	}

	public final void update() {
		if(updateEnabled) {
			move(roleModel);
			timer();
		}
	}

	public final void setDir(int x, int y) {

		// Each component is reduced to -1, 0 or 1, e.g. x -5 gives dx -1.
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

	// eases toward a past position of the followed role, chosen by move_mode
	private void move(Player role) {
		int  hx = 0, hy = 0;
		// With 16 entries step is 4; mode 1 uses move_mode 2, giving offset -3-8 = -11 from round.
		// Stored values are divided by 256 to get pixel units.
		int step = role.xStack.length/4;
		hx = role.xStack[   MathUtil.wrap(role.round, -(step-1)-move_mode[mode]*step, role.xStack.length) ]/256;
		hy = role.yStack[   MathUtil.wrap(role.round, -(step-1)-move_mode[mode]*step, role.yStack.length) ]/256;
		int ox = hx - posX;
		int oy = hy - posY;
		// Moves a quarter of the gap per update; integer division stops movement within 3 pixels,
		// e.g. a gap of 10 moves 2.
		posX += ox/4;
		posY += oy/4;
	}

	public final boolean attack(Sprite target) {

		if (attack_count > 0) {
			return false;
		} else {
			Action action = null;
			if ((action = getAction()) != null) {
				action.init(3, this, target, posX, posY, 0, 0, 4, 100);
				// The next cooldown length follows the delay of the action just fired.
				attack_delay = action.getFireDelay();
			}
			// Still returns true with an empty pool, reusing the previous delay.
			attack_count = attack_delay;
			return true;
		}

	}

	private void timer() {
		// No floor: the count keeps falling below zero while idle, and attack only checks for a
		// positive value.
		attack_count--;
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

	public final void deactivate(){
		updateEnabled = false;
		drawEnabled = false;
	}

}

/**
 * Sprite built from a template at the given coordinates that starts as soon as it is constructed,
 * enabling update and draw; stop turns both off.
 */
public final class SpriteEffect extends Sprite implements Updatable {

	public int mode = 0;

	public SpriteEffect(Sprite spriteTemplate, int mode, int x, int y) {
		super(spriteTemplate);
		this.myRole = this;
		this.posX = x;
		this.posY = y;
		this.mode = mode;
		start();
	}

	private void start() {
		updateEnabled = true;
		drawEnabled = true;
		// Mode 3 passes 0 as the first setFrame argument, while any other mode passes its own
		// value.
		setFrame(mode != 3 ? mode : 0, 0);
	}

	public final void update() {
	}

	public final void stop() {
		updateEnabled = false;
		drawEnabled = false;
	}

}

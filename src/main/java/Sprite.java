/*
 * Animated, collidable sprite whose frame data is indexed by currentAnimation and frame.
 * resource_di gives the AnimationGroup index painted for each frame. Four parallel tables give
 * ShapeGroup indices per frame for hit tests and debug outlines. The copy constructor shares these
 * tables by reference, so many sprites reuse one data set. In Player and Monster, worldX/worldY
 * are fixed-point and posX/posY are those values divided by 256.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite extends Entity {

	public boolean IsShown = true;

	public int priority = 0;

	public int health = 0;

	public AnimationGroup resource_ag;

	public ShapeGroup resource_cg;

	public int[][] resource_di;

	/**
	 * Each is indexed [animation][frame] and must match resource_di's shape, since draw reads all
	 * four at the current frame.
	 */
	public int[][] resource_ca,	   resource_ch,	   resource_cs,	   resource_ct;

	public int currentAnimation = 0;

	public int frame       = 0;

	public byte kind = 0;

	public int posX, posY;

	public int vx, vy;

	public int dx, dy;

	public int worldX, worldY;

	static {
		// unused lookup table
		byte[][] table = {
			{0, 2, 1, 3, 6, 5, 4, 7},
			{2, 0, 3, 1, 4, 7, 6, 5},
			{1, 3, 0, 2, 7, 4, 5, 6},
			{3, 1, 2, 0, 5, 6, 7, 4},
			{6, 7, 4, 5, 3, 0, 2, 1},
			{5, 4, 7, 6, 0, 3, 1, 2},
			{4, 5, 6, 7, 1, 2, 0, 3},
			{7, 6, 5, 4, 2, 1, 3, 0},
		};
	}

	public Sprite(AnimationGroup animationGroup, ShapeGroup collisionGroup, int[][] animationIndices, int[    ][] cA, int[    ][] cH, int[    ][] cS, int[    ][] cT) {
		this.resource_ag = animationGroup;
		this.resource_cg = collisionGroup;
		this.resource_di = animationIndices;
		this.resource_ca = cA ;
		this.resource_ch = cH ;
		this.resource_cs = cS ;
		this.resource_ct = cT ;
	}

	/**
	 * Copies only resource references and kind; position, health and animation state start at
	 * their defaults.
	 */
	public Sprite(Sprite sprite) {
		this.resource_ag = sprite.resource_ag;
		this.resource_cg = sprite.resource_cg;
		this.resource_di = sprite.resource_di;
		this.resource_ca = sprite.resource_ca;
		this.resource_ch = sprite.resource_ch;
		this.resource_cs = sprite.resource_cs;
		this.resource_ct = sprite.resource_ct;
		this.kind          = sprite.kind;
	}

	/**
	 * The code picks table ca, ch, cs or ct for each sprite; an unknown code leaves index 0. Only
	 * the ShapeGroup call is inside the try, so an out-of-range animation or frame in the lookups
	 * still throws.
	 */
	public static boolean hitTest(Sprite spriteA, int aShapeCode, int aShapeIndex, Sprite spriteB, int bShapeCode, int bShapeIndex) {
		int cai = 0;
		int cbi = 0;
		switch (aShapeCode) {
		case 0:
			cai = spriteA.resource_ca[ spriteA.currentAnimation][ spriteA.frame];
			break;
		case 1:
			cai = spriteA.resource_ch[ spriteA.currentAnimation][ spriteA.frame];
			break;
		case 2:
			cai = spriteA.resource_cs[ spriteA.currentAnimation][ spriteA.frame];
			break;
		case 3:
			cai = spriteA.resource_ct[ spriteA.currentAnimation][ spriteA.frame];
			break;
		default:                    break;
		}
		switch (bShapeCode) {
		case 0:
			cbi = spriteB.resource_ca[ spriteB.currentAnimation][ spriteB.frame];
			break;
		case 1:
			cbi = spriteB.resource_ch[ spriteB.currentAnimation][ spriteB.frame];
			break;
		case 2:
			cbi = spriteB.resource_cs[ spriteB.currentAnimation][ spriteB.frame];
			break;
		case 3:
			cbi = spriteB.resource_ct[ spriteB.currentAnimation][ spriteB.frame];
			break;
		default:                    break;
		}
		try {
			return ShapeGroup.collides(spriteA.resource_cg, cai, aShapeIndex, spriteA.posX, spriteA.posY, spriteB.resource_cg, cbi, bShapeIndex, spriteB.posX, spriteB.posY);
		} catch (Exception e) {
			return false;
		}
	}

	public final int getFrameCount(int activity) {
		return resource_di[activity].length;
	}

	public final void setFrame(int activity, int frame) {
		this.currentAnimation = activity;
		this.frame           = frame;
	}

	/**
	 * Clamps at the last frame and reports true there and on every later call, e.g. with 3 frames,
	 * 2 becomes 3, is clamped back to 2, and returns true.
	 */
	public final boolean nextFrameEnded() {
		frame++;
		if (frame >= resource_di[currentAnimation].length) {
			frame = resource_di[currentAnimation].length - 1;
			return true;
		}
		return false;
	}

	public final void cycleFrame() {
		frame++;
		// Wraps to frame 0, e.g. with 3 frames, 2 becomes 0.
		frame %= resource_di[currentAnimation].length;
	}

	public void draw(Graphics g, int x, int y) {
		if (IsShown) {
			if (drawEnabled) {
				resource_ag.paintAll(g, resource_di[currentAnimation][frame], x, y);
			}
			// Debug outlines use the sprite color order green, red, blue and white for ca, ch, cs
			// and ct, drawn only while the sprite updates and Engine.RectShow is on.
			if (updateEnabled && Engine.RectShow) {
				resource_cg.paint(g, resource_ca[currentAnimation][frame], x, y, 0xFF00FF00);
				resource_cg.paint(g, resource_ch[currentAnimation][frame], x, y, 0xFFFF0000);
				resource_cg.paint(g, resource_cs[currentAnimation][frame], x, y, 0xFF0000FF);
				resource_cg.paint(g, resource_ct[currentAnimation][frame], x, y, 0xFFFFFFFF);
			}
		}
	}

}

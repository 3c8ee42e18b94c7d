/*
 * Tests and draws axis-aligned rectangles and line segments for hit detection, each stored as four
 * short coordinates relative to an owner position. collides first filters by layer bitmask. It
 * then dispatches on the type pair to a rectangle-rectangle, segment-segment or rectangle-segment
 * test, each adding the owner offsets and ending in overlaps or segmentsCross. segmentsCross keeps
 * its working vectors in the shared static arrays Ta to Tf, so concurrent calls would overwrite
 * each other's values.
 */
import javax.microedition.lcdui.Graphics;

public final class CollisionShape extends Engine {
	/**
	 * 1 is a rectangle and 2 a segment; a pair where neither shape is type 1 and they are not both
	 * type 2 yields no hit.
	 */
	public short type;
	public int nLayer;
	/**
	 * For a rectangle, rl/rt is the top-left corner and rr/rb the exclusive bottom-right; for a
	 * segment, the two endpoints, in any order.
	 */
	public short rl, rt, rr, rb;
	public static int[    ] Ta = new int   [2];
	public static int[    ] Tb = new int   [2];
	public static int[    ] Tc = new int   [2];
	public static int[    ] Td = new int   [2];
	public static int[    ] Te = new int   [2];
	public static int[    ] Tf = new int   [2];

	public final void draw(Graphics g, int x, int y, int color) {
		// Shapes on layer 0 are never drawn.
		if (this.nLayer == 0) {
			return;
		}
		g.setColor(color);
		switch (type) {
		case 1:
			// drawRect covers width+1 pixels, so the -1 outlines exactly columns rl to rr-1, e.g.
			// rl 0 and rr 8 give an 8-pixel-wide box.
			g.drawRect(x + rl, y + rt, rr - rl - 1, rb - rt - 1);
			break;
		case 2:
			g.drawLine(x + rl, y + rt, x + rr, y + rb);
			return;
		default:
			break;
		}
	}

	public static CollisionShape createRect(int nLayer, int rl, int rt, int rw, int rh) {
		CollisionShape shape = new CollisionShape();
		shape.type = 1;
		shape.nLayer = nLayer;
		shape.rl = (short)rl;
		shape.rt = (short)rt;
		// Width and height become exclusive edges, e.g. rl 4 and rw 10 give rr 14; the short cast
		// truncates values outside the short range.
		shape.rr = (short)(rl + rw);
		shape.rb = (short)(rt + rh);
		return shape;
	}

	public static CollisionShape createLine(int nLayer, int rl, int rt, int rr, int rb) {
		CollisionShape shape = new CollisionShape();
		shape.type = 2;
		shape.nLayer = nLayer;
		shape.rl = (short)rl;
		shape.rt = (short)rt;
		shape.rr = (short)rr;
		shape.rb = (short)rb;
		return shape;
	}

	public static boolean collides(CollisionShape shapeA, int xA, int yA, CollisionShape shapeB, int xB, int yB, boolean checkLayers) {
		// With checkLayers set, the two nLayer bitmasks must share a bit, e.g. 1 and 3 match but 1
		// and 2 do not; without it, layers are ignored.
		if ((checkLayers && (shapeA.nLayer & shapeB.nLayer) != 0) || !checkLayers) {
			if (shapeA.type == 1 && shapeB.type == 1) {
				return rectHitsRect(shapeA, xA, yA, shapeB, xB, yB);
			}
			if (shapeA.type == 2 && shapeB.type == 2) {
				return lineHitsLine(shapeA, xA, yA, shapeB, xB, yB);
			}
			// In a mixed pair the rectangle is always passed first, so lineHitsRect's shapeA is
			// the rectangle.
			if (shapeA.type == 1) {
				return lineHitsRect(shapeA, xA, yA, shapeB, xB, yB);
			}
			if (shapeB.type == 1) {
				return lineHitsRect(shapeB, xB, yB, shapeA, xA, yA);
			}
		}
		return false;
	}

	private static boolean rectHitsRect(CollisionShape shapeA, int xA, int yA, CollisionShape shapeB, int xB, int yB) {
		return overlaps(shapeA.rl+xA, shapeA.rt+yA, shapeA.rr+xA, shapeA.rb+yA, shapeB.rl+xB, shapeB.rt+yB, shapeB.rr+xB, shapeB.rb+yB);
	}

	private static boolean lineHitsLine(CollisionShape shapeA, int xA, int yA, CollisionShape shapeB, int xB, int yB) {
		// Segment endpoints may be in any order, so min/max build each bounding box; this rejects
		// far-apart pairs and disjoint collinear ones that segmentsCross alone would accept.
		if (overlaps(
				xA+Math.min(shapeA.rl, shapeA.rr), yA+Math.min(shapeA.rt, shapeA.rb), xA+Math.max(shapeA.rl, shapeA.rr), yA+Math.max(shapeA.rt, shapeA.rb),
				xB+Math.min(shapeB.rl, shapeB.rr), yB+Math.min(shapeB.rt, shapeB.rb), xB+Math.max(shapeB.rl, shapeB.rr), yB+Math.max(shapeB.rt, shapeB.rb))) {
			return segmentsCross(
				shapeA.rl+xA, shapeA.rt+yA, shapeA.rr+xA, shapeA.rb+yA,
				shapeB.rl+xB, shapeB.rt+yB, shapeB.rr+xB, shapeB.rb+yB
			);
		}
		return false;
	}

	private static boolean lineHitsRect(CollisionShape shapeA, int xA, int yA, CollisionShape shapeB, int xB, int yB) {
		// After the bounding-box check, a hit is found if the segment's first endpoint lies inside
		// the rectangle or the segment crosses the top, left, right or bottom edge, tested in that
		// order.
		if ( overlaps(
				xA+shapeA.rl, yA+shapeA.rt, xA+shapeA.rr, yA+shapeA.rb,
				xB+Math.min(shapeB.rl, shapeB.rr), yB+Math.min(shapeB.rt, shapeB.rb), xB+Math.max(shapeB.rl, shapeB.rr), yB+Math.max(shapeB.rt, shapeB.rb)
			)
		) {
			// The first endpoint becomes a 1x1 box, so a segment starting inside the rectangle
			// counts as a hit without crossing any edge.
			if (overlaps(xA+shapeA.rl, yA+shapeA.rt, xA+shapeA.rr, yA+shapeA.rb, xB+shapeB.rl, yB+shapeB.rt, xB+shapeB.rl+1, yB+shapeB.rt+1)) {
				return true;
			}
			if (segmentsCross(
				xA+shapeA.rl, yA+shapeA.rt, xA+shapeA.rr, yA+shapeA.rt,
				xB+shapeB.rl, yB+shapeB.rt, xB+shapeB.rr, yB+shapeB.rb)
			) {
				return true;
			}
			if (segmentsCross(
				xA+shapeA.rl, yA+shapeA.rt, xA+shapeA.rl, yA+shapeA.rb,
				xB+shapeB.rl, yB+shapeB.rt, xB+shapeB.rr, yB+shapeB.rb)
			) {
				return true;
			}
			if (segmentsCross(
				xA+shapeA.rr, yA+shapeA.rt, xA+shapeA.rr, yA+shapeA.rb,
				xB+shapeB.rl, yB+shapeB.rt, xB+shapeB.rr, yB+shapeB.rb)
			) {
				return true;
			}
			if (segmentsCross(
				xA+shapeA.rl, yA+shapeA.rb, xA+shapeA.rr, yA+shapeA.rb,
				xB+shapeB.rl, yB+shapeB.rt, xB+shapeB.rr, yB+shapeB.rb)
			) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ta and Td span segments B and A; Tb/Tc and Te/Tf reach from one segment's first point to the
	 * other's endpoints. The swapped operands in each second cross flip its sign, so a
	 * non-negative product means those endpoints lie on opposite sides of, or on, the other line.
	 * Both tests must pass, and touching counts as a hit.
	 */
	private static boolean segmentsCross(int lax0, int lay0, int lax1, int lay1, int lbx0, int lby0, int lbx1, int lby1) {
		MathUtil.setVector(Ta, lbx1, lby1, lbx0, lby0);
		MathUtil.setVector(Tb, lax0, lay0, lbx0, lby0);
		MathUtil.setVector(Tc, lax1, lay1, lbx0, lby0);
		MathUtil.setVector(Td, lax1, lay1, lax0, lay0);
		MathUtil.setVector(Te, lbx0, lby0, lax0, lay0);
		MathUtil.setVector(Tf, lbx1, lby1, lax0, lay0);
		if (MathUtil.cross(Ta, Tb)*MathUtil.cross(Tc, Ta) >= 0 && MathUtil.cross(Td, Te)*MathUtil.cross(Tf, Td) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Edges are half-open, so boxes that only touch do not overlap, e.g. aRight 10 and bLeft 10
	 * gives false; a zero-width box overlaps only when strictly inside the other's span.
	 */
	public static final boolean overlaps(int aLeft, int aTop, int aRight, int aBottom, int bLeft, int bTop, int bRight, int bBottom) {
		if (aRight <= bLeft) {
			return false;
		}
		if (aLeft >= bRight) {
			return false;
		}
		if (aBottom <= bTop) {
			return false;
		}
		if (aTop >= bBottom) {
			return false;
		}
		return true;
	}

}

/*
 * Fixed-capacity list of collision shapes. Each added shape gets its own one-element group of
 * indices, and collides and paint reach shapes through a group number and an index within that
 * group. Bounds grow through updateBounds as shapes are added.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 碰撞盒组
 */
public final class ShapeGroup extends Group {

	public CollisionShape[] nodes;

	public ShapeGroup(int capacity) {
		count = 0;
		this.capacity = (short) capacity;
		nodes = new CollisionShape[capacity];
		groups = new int[capacity][];
	}

	/**
	 * 添加矩形碰撞盒
	 */
	public final void addRectangle(int layer, int x, int y, int width, int height) {
		addNode(CollisionShape.createRect(layer, x, y, width, height));
	}

	/**
	 * 添加线段碰撞盒
	 */
	public final void addLine(int layer, int x0, int y0, int x1, int y1) {
		addNode(CollisionShape.createLine(layer, x0, y0, x1, y1));
	}

	/**
	 * 添加一个碰撞盒
	 */
	private void addNode(CollisionShape node) {
		// When the list is full, the shape is dropped after a log message and count is left
		// unchanged.
		if (count >= capacity) {
			Engine.log("Out of Max CD Count !");
			return;
		}
		nodes[count] = node;
		if (node != null) {
			updateBounds(node.rl, node.rt, node.rr, node.rb);
		}
		// Group i holds only index i.
		groups[count] = new int[] { count };
		count++;
	}

	/**
	 * 取得碰撞盒
	 */
	public final CollisionShape getNode(int index) {
		return nodes[index];
	}

	/**
	 * 碰撞测试
	 */
	public static boolean collides(ShapeGroup shapeA, int groupA, int indexA, int xA, int yA, ShapeGroup shapeB, int groupB, int indexB, int xB, int yB) {
		// indexA and indexB select positions inside the chosen groups, not raw shape indices.
		if (CollisionShape.collides(shapeA.nodes[shapeA.groups[groupA][indexA]], xA, yA, shapeB.nodes[shapeB.groups[groupB][indexB]], xB, yB, true)) {
			return true;
		}
		return false;
	}

	/**
	 * 绘制碰撞盒组
	 */
	public final void paint(Graphics g, int group, int x, int y, int color) {
		// The group's shapes are drawn in reverse index order.
		for (int idx = groups[group].length - 1; idx >= 0; idx--) {
			nodes[groups[group][idx]].draw(g, x, y, color);
		}
	}
}

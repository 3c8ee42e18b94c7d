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
	public final void addRectangle(int offsetX, int offsetY, int width, int height, int damage) {
		addNode(CollisionShape.createRect(offsetX, offsetY, width, height, damage));
	}

	/**
	 * 添加圆形碰撞盒
	 */
	public final void addCircle(int offsetX, int offsetY, int radius, int height, int damage) {
		addNode(CollisionShape.createLine(offsetX, offsetY, radius, height, damage));
	}

	/**
	 * 添加一个碰撞盒
	 */
	private void addNode(CollisionShape node) {
		if (count >= capacity) {
			Engine.log("Out of Max CD Count !");
			return;
		}
		nodes[count] = node;
		if (node != null) {
			updateBounds(node.rl, node.rt, node.rr, node.rb);
		}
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
	public static boolean collides(ShapeGroup shapeA, int groupA, int indexA, int transA, int posAX, ShapeGroup shapeB, int groupB, int indexB, int transB, int posBX) {
		if (CollisionShape.collides(shapeA.nodes[shapeA.groups[groupA][indexA]], transA, posAX, shapeB.nodes[shapeB.groups[groupB][indexB]], transB, posBX, true)) {
			return true;
		}
		return false;
	}

	/**
	 * 绘制碰撞盒组
	 */
	public final void paint(Graphics g, int group, int transMode, int posX, int posY) {
		for (int idx = groups[group].length - 1; idx >= 0; idx--) {
			nodes[groups[group][idx]].draw(g, transMode, posX, posY);
		}
	}
}

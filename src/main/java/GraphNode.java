/*
 * Holds a graph point with its coordinates and a list of linked nodes. It draws a line from the
 * point to each linked node, then a small square marking the point itself.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 图节点
 */
public final class GraphNode extends Engine {

	// 坐标位置
	public int x = 0;
	public int y = 0;

	// 连接这个节点的点
	public Vector links = new Vector();

	public GraphNode(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 连接点数量
	 */
	public final int linkCount() {
		return links.size();
	}

	/**
	 * 取得一个连接点
	 */
	public final GraphNode getLink(int index) {
		try {
			return (GraphNode) links.elementAt(index);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 添加一个连接点
	 */
	public final void addLink(GraphNode node) {
		if (node == null)
			return;
		// Duplicates are skipped, so each node appears at most once here. Links are one-way: the
		// other node's list is left unchanged.
		if (links.contains(node))
			return;
		links.addElement(node);
	}

	/**
	 * 绘制连线
	 */
	public final void drawLinks(Graphics g, int offsetX, int offsetY) {
		g.setColor(0xFF808080);
		int linkNum = links.size();
		for (int i = 0; i < linkNum; i++) {
			try {
				GraphNode node = (GraphNode) links.elementAt(i);
				g.drawLine(x + offsetX, y + offsetY, node.x + offsetX, node.y + offsetY);
			} catch (Exception e) {
			}
		}
		// The 4x4 square is centred on (x, y) and is drawn after the lines, so it sits on top of
		// them.
		g.fillRect(x - 2 + offsetX, y - 2 + offsetY, 4, 4);
	}
}

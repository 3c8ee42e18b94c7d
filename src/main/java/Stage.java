/*
 * Holds the entity lists and scrolling camera of a battle world. update steps every entity in
 * drawOrder, then sets worldBounds to the camera's visible area. paint draws the camera, then each
 * list in drawOrder, converting world positions to screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗世界：角色、敌人、子弹、特效、箱子和镜头
 */
public final class Stage extends Engine {

	/**
	 * 矩形范围
	 */
	public static final class Bounds {
		public int left, top, width, height;
	}

	public int worldWidth;

	// 路点
	public GraphNode[] nodes;

	public Vector heroes = new Vector();
	public Vector monsters = new Vector();
	public Vector enemies = new Vector();
	public Vector pendingEnemies = new Vector();
	public Vector heroBullets = new Vector();
	public Vector enemyBullets = new Vector();
	public Vector freeActions = new Vector();
	public Vector effects = new Vector();
	public Vector traps = new Vector();

	// 主角活动范围：镜头看到的区域
	public Bounds worldBounds = new Bounds();

	public ScrollableTileLayer camera;

	// 按绘制顺序
	private Vector[] drawOrder = { enemies, traps, enemyBullets, monsters, heroes, heroBullets, effects };

	/**
	 * 地图：镜头就位前活动范围是整张地图
	 */
	public final void addLayer(Layer map) {
		worldBounds.width = map.width;
		worldBounds.height = map.height;
	}

	public final void addLayer(ScrollableTileLayer view) {
		camera = view;
	}

	/**
	 * 加入一个立即出场的敌人
	 */
	public final void addEnemy(Enemy enemy) {
		enemies.addElement(enemy);
		enemy.scene = this;
		enemy.activate();
	}

	/**
	 * 子弹池里的子弹都属于这个世界
	 */
	public final void registerPool(Vector pool) {
		for (int i = pool.size() - 1; i >= 0; i--) {
			((Action) pool.elementAt(i)).scene = this;
		}
	}

	private void updateBounds() {
		worldBounds.left = camera.offsetX;
		worldBounds.top = camera.offsetY;
		worldBounds.width = camera.viewWidth;
		worldBounds.height = camera.viewHeight;
	}

	public final void update() {
		for (int i = 0; i < drawOrder.length; i++) {
			// Walking backwards keeps the loop correct if an entity removes itself during its
			// update.
			for (int j = drawOrder[i].size() - 1; j >= 0; j--) {
				((Entity) drawOrder[i].elementAt(j)).updateRole();
			}
		}
		updateBounds();
	}

	public final void paint(Graphics g) {
		Scene2.clipScreen(g);
		camera.paint(g);
		// With screenX 0 and offsetX 100, a sprite at posX 130 draws at x 30.
		int x = camera.screenX - camera.offsetX;
		int y = camera.screenY - camera.offsetY;
		for (int i = 0; i < drawOrder.length; i++) {
			for (int j = 0; j < drawOrder[i].size(); j++) {
				Sprite sprite = (Sprite) drawOrder[i].elementAt(j);
				sprite.draw(g, sprite.posX + x, sprite.posY + y);
			}
		}
	}
}

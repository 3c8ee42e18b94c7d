/**
 * 游戏数据与图片：场景精灵、关卡、地图
 *
 * 图片按行切帧：行表每三个数为 (帧数, 宽, 高)，各行自上而下排列，帧自左向右。
 * 精灵由帧表建成：anims[动画][帧] 为 Bitmap 帧号，写成 ~帧号 的帧碰撞层为 0（打不到）。
 */
public final class MapLoader {

	// battlespr_Tile：0-2 主角平飞/左/右，3-4 主角入场，5-9 箱子道具 0-4，10-12 幻影，
	// 13-19 敌人 btplane btcargo btblimp btgun bttank btflak btboss，20 残骸
	private static final int[] SPRITE_ROWS = { 8, 24, 24, 8, 24, 24, 8, 24, 24 };

	/**
	 * Position i matches sheet row 13+i. loadSprite finds a name by walking this list, so a name
	 * missing from it runs past the end and throws.
	 */
	private static final String[] ENEMY_NAMES = { "btplane", "btcargo", "btblimp", "btgun", "bttank", "btflak", "btboss" };

	public static final String[] stageNames = { "stage1", "stage2", "stage3", "stage4", "stage5" };

	/**
	 * Indexed by getStageIndex, so each stage name picks its map key by position.
	 */
	private static final String[] mapKeys = { "map1", "map2", "map4", "map5", "map3" };

	// 每关的精灵：主角在前
	private static final String[] spriteNames = { "btspr", "btplane", "btplane", "btcargo", "btgun", "bttank", "btflak", "btblimp", "btplane", "btcargo", "btboss" };

	/**
	 * Parallel to spriteNames, spriteXs and spriteYs. ai is the Enemy kind and wp is an index into
	 * loadNodes. The empty ai= in the last entry is completed by loadSpriteTags.
	 */
	private static final String[] spriteTags = { "", "ai=0", "ai=1;wp=0", "ai=3;wp=3", "ai=5", "ai=7", "ai=8", "ai=9", "ai=1;wp=7", "ai=3", "wp=5;ai=" };

	private static final int[] spriteXs = { 120, 60, 40, 200, 40, 200, 120, 90, 200, 60, 120 };

	private static final int[] spriteYs = { 920, 800, 640, 560, 500, 440, 380, 320, 260, 200, 40 };

	// 路点 x, y 与连接 (from, to)
	private static final int[] nodeXYs = { 40, 700, 200, 780, 120, 900, 200, 620, 60, 700, 50, 60, 190, 60, 160, 300, 40, 400 };

	/**
	 * The pairs are (from, to): 0→1, 1→2, 3→4, 5→6, 6→5 and 7→8. Nodes 5 and 6 send an enemy back
	 * and forth without end. Nodes 2, 4 and 8 have no link, so Enemy.move stops an enemy there.
	 */
	private static final int[] nodeLinks = { 0, 1, 1, 2, 3, 4, 5, 6, 6, 5, 7, 8 };

	/**
	 * 按行表切图
	 */
	private static Bitmap sheet(String path, int[] rows) {
		// Each frame becomes four ints: x, y, width, height. Example: the menu table
		// {5,80,16,3,8,8} gives frames 0-4 at x 0,80,160,240,320, y 0, size 80x16. It gives frames
		// 5-7 at x 0,8,16, y 16, size 8x8.
		int n = 0;
		for (int i = 0; i < rows.length; i += 3) {
			n += rows[i];
		}
		int[] rects = new int[n * 4];
		int k = 0;
		int y = 0;
		for (int i = 0; i < rows.length; i += 3) {
			for (int j = 0; j < rows[i]; j++) {
				rects[k++] = j * rows[i + 1];
				rects[k++] = y;
				rects[k++] = rows[i + 1];
				rects[k++] = rows[i + 2];
			}
			// Each row starts below the previous row's height, so the rows stack top to bottom.
			y += rows[i + 2];
		}
		return new Bitmap(ImageLoader.loadImage(path), rects);
	}

	/**
	 * 由帧表建精灵，每帧一个部件和一个同样大小的碰撞盒；centered 时以位置为中心，否则为左上角
	 */
	private static Sprite build(Bitmap b, int[][] anims, boolean centered) {
		int n = 0;
		for (int a = 0; a < anims.length; a++) {
			n += anims[a].length;
		}
		AnimationGroup parts = new AnimationGroup(n, b);
		ShapeGroup shapes = new ShapeGroup(n);
		int[][] index = new int[anims.length][];
		for (int a = 0; a < anims.length; a++) {
			index[a] = new int[anims[a].length];
			for (int f = 0; f < anims[a].length; f++) {
				// A negative entry is ~frame: ~ gives the frame number back (-4 becomes 3). The
				// sign also sets the rectangle's first argument to 0 below.
				int frame = anims[a][f] < 0 ? ~anims[a][f] : anims[a][f];
				int w = b.getFrameWidth(frame);
				int h = b.getFrameHeight(frame);
				int x = centered ? -w / 2 : 0;
				int y = centered ? -h / 2 : 0;
				// index[a][f] records the part number in the order parts are added, so animation
				// and frame map straight to a part.
				index[a][f] = parts.count;
				parts.addSprite(x, y, frame, 0);
				shapes.addRectangle(anims[a][f] < 0 ? 0 : 1, x, y, w, h);
			}
		}
		return new Sprite(parts, shapes, index, index, index, index, index);
	}

	/**
	 * n 个同一帧
	 */
	private static int[] fill(int n, int frame) {
		int[] frames = new int[n];
		for (int i = 0; i < n; i++) {
			frames[i] = frame;
		}
		return frames;
	}

	/**
	 * 从 first 起连续 n 帧
	 */
	private static int[] run(int first, int n) {
		int[] frames = new int[n];
		for (int i = 0; i < n; i++) {
			frames[i] = first + i;
		}
		return frames;
	}

	// ---- 片头 ----

	public static Bitmap loadMovieBitmap() {
		return sheet("/movie.png", new int[] { 1, 196, 320, 1, 196, 320 });
	}

	public static Sprite createMovieSprite(Bitmap b) {
		// Two animations of 40 frames, each repeating one picture.
		return build(b, new int[][] { fill(40, 0), fill(40, 1) }, false);
	}

	// ---- 游戏说明：五种道具 ----

	public static Bitmap loadHelpBitmap() {
		return loadBitmap("battlespr_Tile");
	}

	public static Sprite createHelpSprite(Bitmap b) {
		return loadSprite("btbox", b);
	}

	// ---- 主菜单：动画 0 五个菜单项，动画 1 箭头 ----

	public static Bitmap loadMenuBitmap() {
		return sheet("/menu.png", new int[] { 5, 80, 16, 3, 8, 8 });
	}

	public static Sprite createMenuSprite(Bitmap b) {
		return build(b, new int[][] { run(0, 5), run(5, 3) }, true);
	}

	// ---- 关卡 ----

	public static int getStageIndex(String stageName) {
		for (int i = 0; i < stageNames.length; i++) {
			if (stageNames[i].equals(stageName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 世界宽度（像素）
	 */
	public static int getWorldWidth(String stageName) {
		return 240;
	}

	public static String loadMapKey(String stageName) {
		// An unknown stage name makes getStageIndex return -1, and this indexing then throws.
		return mapKeys[getStageIndex(stageName)];
	}

	/**
	 * 每关不同的数据：卷轴速度
	 */
	public static void loadStageData(String stageName) {
		// Stage indices 0 to 4 give speeds 512 up to 768 in steps of 64.
		ScreenP00_Battle.scrollSpeed = 512 + 64 * getStageIndex(stageName);
	}

	public static GraphNode[] loadNodes(String stageName) {
		// Builds nine nodes from 18 coordinates, then adds one-way links. The stage name is not
		// used, so every stage gets the same graph.
		GraphNode[] nodes = new GraphNode[nodeXYs.length / 2];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new GraphNode(nodeXYs[i * 2], nodeXYs[i * 2 + 1]);
		}
		for (int i = 0; i < nodeLinks.length; i += 2) {
			nodes[nodeLinks[i]].addLink(nodes[nodeLinks[i + 1]]);
		}
		return nodes;
	}

	public static String[] loadBitmapNames(String stageName) {
		String[] names = new String[spriteNames.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = "battlespr_Tile";
		}
		return names;
	}

	public static String[] loadSpriteNames(String stageName) {
		return spriteNames;
	}

	/**
	 * 标签：ai 模式与路点；Boss 为 50 加关卡号
	 */
	public static String[] loadSpriteTags(String stageName) {
		String[] tags = new String[spriteTags.length];
		// Works on a copy so appending the boss kind never changes the shared static array across
		// calls.
		System.arraycopy(spriteTags, 0, tags, 0, tags.length);
		// The int sum is made before the concatenation, so stage index 2 turns "wp=5;ai=" into
		// "wp=5;ai=52".
		tags[tags.length - 1] += 50 + getStageIndex(stageName);
		return tags;
	}

	public static int[] loadSpriteXs(String stageName) {
		return spriteXs;
	}

	public static int[] loadSpriteYs(String stageName) {
		return spriteYs;
	}

	public static Bitmap loadBitmap(String name) {
		return sheet("/" + name + ".png", SPRITE_ROWS);
	}

	/**
	 * 主角 btspr：0 平飞 1 左 2 右 3 入场（打不到）；箱子 btbox：道具 0-4；敌人：动画 1、2、8 为残骸，其余为本体
	 */
	public static Sprite loadSprite(String name, Bitmap b) {
		if (name.equals("btspr")) {
			return build(b, new int[][] { { 0 }, { 1 }, { 2 }, { ~3, ~4 } }, true);
		}
		if (name.equals("btbox")) {
			return build(b, new int[][] { { 5 }, { 6 }, { 7 }, { 8 }, { 9 } }, true);
		}
		int alive = 13;
		while (!ENEMY_NAMES[alive - 13].equals(name)) {
			alive++;
		}
		int[][] anims = new int[9][];
		for (int a = 0; a < anims.length; a++) {
			// Animations 1, 2 and 8 show wreck frame 20 as ~20, so it has no collision. The other
			// animations show the live enemy frame.
			anims[a] = new int[] { a == 1 || a == 2 || a == 8 ? ~20 : alive };
		}
		return build(b, anims, true);
	}

	/**
	 * 幻影：0 平飞 1 左 2 右
	 */
	public static Sprite loadMonsterSprite(Bitmap b) {
		return build(b, new int[][] { { 10 }, { 11 }, { 12 } }, true);
	}

	/**
	 * 子弹图：0 导弹，1 敌弹，2 Boss 弹，3 幻影弹，4 主角弹，5 斜射弹，6-8 激光
	 */
	public static Bitmap loadBaseImage() {
		return sheet("/bullet.png", new int[] { 1, 16, 24, 1, 6, 6, 1, 8, 8, 3, 4, 8, 1, 6, 160, 1, 10, 160, 1, 14, 160 });
	}

	/**
	 * 子弹精灵：动画号即子弹种类；动画 0 也是炸弹的导弹。激光 33-35 画在发射者前方
	 */
	public static Sprite buildBulletSprite(Bitmap b) {
		int[][] anims = new int[36][];
		for (int k = 0; k < anims.length; k++) {
			anims[k] = new int[0];
		}
		// These bullet kinds use bitmap frames 0-5 in order. Any other kind below 36 keeps an
		// empty animation.
		int[] kinds = { 0, 1, 2, 3, 19, 24 };
		for (int i = 0; i < kinds.length; i++) {
			anims[kinds[i]] = new int[] { i };
		}
		for (int i = 0; i < 3; i++) {
			// Laser kinds 33, 34 and 35 repeat frames 6, 7 and 8 eight times each.
			anims[33 + i] = fill(8, 6 + i);
		}
		Sprite bullet = build(b, anims, true);
		for (int k = 33; k <= 35; k++) {
			for (int f = 0; f < anims[k].length; f++) {
				int part = bullet.resource_di[k][f];
				// For a 160-high laser, lift is 92. The centered part spans -80..80 and moves to
				// -172..-12, so the beam ends 12 px ahead of the shooter. rt and rb on the
				// collision shape move by the same amount, so hits match what is drawn.
				int lift = bullet.resource_ag.heights[part] / 2 + 12;
				bullet.resource_ag.yOffsets[part] -= lift;
				CollisionShape shape = bullet.resource_cg.getNode(part);
				shape.rt -= lift;
				shape.rb -= lift;
			}
		}
		return bullet;
	}

	/**
	 * 特效图：0-2 击中，3-7 爆炸，8-11 炸弹冲击波
	 */
	public static Bitmap loadEffectImage() {
		return sheet("/effect.png", new int[] { 3, 8, 8, 5, 24, 24, 4, 80, 80 });
	}

	public static Sprite buildEffectSprite(Bitmap b) {
		int[] blast = new int[12];
		for (int i = 0; i < blast.length; i++) {
			// Frames 8, 9, 10 and 11 repeated three times.
			blast[i] = 8 + i % 4;
		}
		return build(b, new int[][] { run(0, 3), run(3, 5), blast }, true);
	}

	// ---- 地图：15 x 60 格，每格 16 x 16 ----

	private static Layer buildLayer(Bitmap b, int map, boolean looping, boolean animated) {
		byte[] cells = new byte[15 * 60];
		for (int i = 0; i < cells.length; i++) {
			// The tile index goes up by one every 4 rows and every 5 columns, plus the map number,
			// then wraps by the sheet's frame count. Example: cell 20 is row 1, column 5, so it
			// gives 0 + 1 + map.
			cells[i] = (byte) ((i / 15 / 4 + i % 15 / 5 + map) % b.getFrameCount());
		}
		return new Layer(b, 15, cells, looping, animated);
	}

	private static Bitmap loadMapImage(int map) {
		// Eight 16x16 tiles in two rows of four.
		return sheet("/map" + map + ".png", new int[] { 4, 16, 16, 4, 16, 16 });
	}

	public static Bitmap loadMapImage1() {
		return loadMapImage(1);
	}

	public static Bitmap loadMapImage2() {
		return loadMapImage(2);
	}

	public static Bitmap loadMapImage3() {
		return loadMapImage(3);
	}

	public static Bitmap loadMapImage4() {
		return loadMapImage(4);
	}

	public static Bitmap loadMapImage5() {
		return loadMapImage(5);
	}

	public static Layer buildLayer1(Bitmap b, boolean looping, boolean animated) {
		return buildLayer(b, 1, looping, animated);
	}

	public static Layer buildLayer2(Bitmap b, boolean looping, boolean animated) {
		return buildLayer(b, 2, looping, animated);
	}

	public static Layer buildLayer3(Bitmap b, boolean looping, boolean animated) {
		return buildLayer(b, 3, looping, animated);
	}

	public static Layer buildLayer4(Bitmap b, boolean looping, boolean animated) {
		return buildLayer(b, 4, looping, animated);
	}

	public static Layer buildLayer5(Bitmap b, boolean looping, boolean animated) {
		return buildLayer(b, 5, looping, animated);
	}

	// ---- HUD：动画 0 状态条，动画 1 数字 0-9 ----

	public static Bitmap loadHudImage() {
		return sheet("/hud.png", new int[] { 1, 172, 18, 10, 6, 8 });
	}

	public static Sprite buildHudSprite(Bitmap b) {
		// Digit d is frame d+1, the (d+1)th frame of the HUD sheet.
		return build(b, new int[][] { { 0 }, run(1, 10) }, false);
	}
}

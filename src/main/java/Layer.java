/*
 * A tile map over a Bitmap, where cells hold frame numbers row by row and the tile size comes from
 * frame 0. Drawing looks up a cell's frame, shifted over time when the map is animated.
 * isTileUnchanged lets callers skip a cell whose frame is the same at two frame counts.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 贴图地图：格子里是 Bitmap 的帧号
 */
public final class Layer extends Engine {

	public Bitmap tiles;
	public byte[] cells;
	public int cols;
	public int tileWidth;
	public int tileHeight;
	// 像素尺寸
	public int width;
	public int height;
	public boolean looping;
	// 动画贴图：每 8 帧换到图上的下一帧
	public boolean animated;

	public Layer(Bitmap tiles, int cols, byte[] cells, boolean looping, boolean animated) {
		this.tiles = tiles;
		this.cols = cols;
		this.cells = cells;
		this.looping = looping;
		this.animated = animated;
		tileWidth = tiles.getFrameWidth(0);
		tileHeight = tiles.getFrameHeight(0);
		width = cols * tileWidth;
		height = getRows() * tileHeight;
	}

	public final int getCols() {
		return cols;
	}

	public final int getRows() {
		return cells.length / cols;
	}

	/**
	 * 第 frame 帧时格子显示的图
	 */
	private int tileAt(int frame, int col, int row) {
		int tile = cells[row * cols + col];
		// With 4 frames, cell 3 at frame 17 shows (3 + 17 / 8) % 4 = (3 + 2) % 4 = 1.
		return animated ? (tile + frame / 8) % tiles.getFrameCount() : tile;
	}

	public final void drawTile(Graphics g, int x, int y, int col, int row) {
		drawTileFrame(g, Engine.getFrame(), x, y, col, row);
	}

	public final void drawTileFrame(Graphics g, int frame, int x, int y, int col, int row) {
		tiles.drawFrame(g, tileAt(frame, col, row), x, y, 0);
	}

	public final boolean isTileUnchanged(int frameA, int frameB, int col, int row) {
		return tileAt(frameA, col, row) == tileAt(frameB, col, row);
	}
}

/*
 * Shows a window of a tile map at (screenX, screenY), scrolled by offsetX/offsetY. In unbuffered
 * mode, paint draws each visible tile directly every time. In buffered mode, an off-screen image
 * one tile wider and taller than the view serves as a wrap-around buffer. moveBy redraws only the
 * newly exposed columns and rows at wrapped buffer positions, and paint copies the buffer to the
 * screen in up to four pieces to undo the wrap. Looping maps let the offsets run freely; otherwise
 * moveBy clamps them to the map.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 贴图层
 */
public final class ScrollableTileLayer extends Entity {

	public int screenX;
	public int screenY;
	public int viewWidth;
	public int viewHeight;
	private int viewCols;
	private int viewRows;
	public int offsetX;
	public int offsetY;
	public Layer tileMap;
	public Image backBuffer;
	public Graphics backGraphics;
	public boolean buffered;
	public int tileWidth;
	public int tileHeight;
	public int bufferWidth;
	public int bufferHeight;
	public int bufferCols;
	public int bufferRows;
	public int mapWidth;
	public int mapHeight;
	public int mapCols;
	public int mapRows;
	private int bufferPixelX;
	private int bufferPixelY;
	private int bufferTileCol;
	private int bufferTileRow;
	private int mapPixelX;
	private int mapPixelY;
	private int firstTileCol;
	private int firstTileRow;
	private int subTileX;
	private int subTileY;

	public ScrollableTileLayer(int screenX, int screenY, int viewWidth, int viewHeight, Layer tileMap, boolean buffered, int color) {
		this.screenX = screenX;
		this.screenY = screenY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.tileMap = tileMap;
		tileWidth = this.tileMap.tileWidth;
		tileHeight = this.tileMap.tileHeight;
		mapCols = this.tileMap.getCols();
		mapRows = this.tileMap.getRows();
		mapWidth = this.tileMap.width;
		mapHeight = this.tileMap.height;
		this.buffered = buffered;
		this.color = color;
		if (!this.buffered) {
			// The view is rounded down to whole tiles; with 16-pixel tiles, 170 becomes 160.
			this.viewWidth = viewWidth - viewWidth % tileWidth;
			this.viewHeight = viewHeight - viewHeight % tileHeight;
			if (this.viewWidth > mapWidth)
				this.viewWidth = mapWidth;
			if (this.viewHeight > mapHeight)
				this.viewHeight = mapHeight;
			// One extra column and row are needed because a scrolled view straddles partial tiles
			// at both edges.
			viewCols = this.viewWidth / tileWidth + 1;
			viewRows = this.viewHeight / tileHeight + 1;
		} else {
			this.viewWidth = viewWidth - viewWidth % tileWidth;
			this.viewHeight = viewHeight - viewHeight % tileHeight;
			// The view is kept at least one tile smaller than the map, so the buffer (view plus
			// one tile) fits within the map.
			if (this.viewWidth + tileWidth > mapWidth)
				this.viewWidth = mapWidth - tileWidth;
			if (this.viewHeight + tileHeight > mapHeight)
				this.viewHeight = mapHeight - tileHeight;
			viewCols = this.viewWidth / tileWidth;
			viewRows = this.viewHeight / tileHeight;
			bufferCols = viewCols + 1;
			bufferRows = viewRows + 1;
			// For example, a 160x192 view with 16-pixel tiles gives viewCols 10, bufferCols 11 and
			// a 176x208 buffer.
			bufferWidth = bufferCols * tileWidth;
			bufferHeight = bufferRows * tileHeight;
			backBuffer = Image.createImage(bufferWidth, bufferHeight);
			Engine.log("Create BackBuffer : " + bufferWidth + " x " + bufferHeight);
			backGraphics = backBuffer.getGraphics();
			backGraphics.setColor(this.color);
			backGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
			bufferPixelX = (bufferPixelY = 0);
			mapPixelX = mapPixelY = 0;
			subTileX = (subTileY = (firstTileRow = (bufferTileRow = (bufferTileCol = (firstTileCol = 0)))));
			// The buffer starts filled with map tiles from (0, 0), matching the zero offsets.
			for (int y = 0; y < bufferRows; y++) {
				for (int x = 0; x < bufferCols; x++)
					this.tileMap.drawTile(backGraphics, x * tileWidth, y * tileHeight, x, y);

			}

		}
	}

	/**
	 * 根据x，y定位
	 */
	public final void moveTo(int x, int y) {
		moveBy(x - offsetX, y - offsetY);
	}

	/**
	 * 根据偏移定位
	 */
	public final void moveBy(int x, int y) {
		int dx = 0;
		int dy = 0;
		if (tileMap.looping) {
			dx = x;
			dy = y;
			offsetX += dx;
			offsetY += dy;
		} else {
			// 限制在地图范围内
			dx = offsetX + x >= 0 ? offsetX + x + viewWidth <= mapWidth ? x : mapWidth - (offsetX + viewWidth) : -offsetX;
			dy = offsetY + y >= 0 ? offsetY + y + viewHeight <= mapHeight ? y : mapHeight - (offsetY + viewHeight) : -offsetY;
			offsetX += dx;
			offsetY += dy;
		}
		if (!buffered)
			return;
		int step;
		if (dx != 0) {
			// 重绘新露出的列
			int dir = dx >= 0 ? 1 : -1;
			// This is the number of tiles crossed plus one, capped at bufferCols so that a large
			// jump redraws the whole buffer once. For example, dx = 20 with 16-pixel tiles gives 2
			// columns.
			int colCount = Math.abs(dx) / tileWidth + 1 >= bufferCols ? bufferCols : Math.abs(dx) / tileWidth + 1;
			mapPixelX = MathUtil.wrap(offsetX, 0, mapWidth);
			bufferPixelX = MathUtil.wrap(offsetX, 0, bufferWidth);
			firstTileCol = MathUtil.wrap(mapPixelX / tileWidth, 0, mapCols);
			bufferTileCol = MathUtil.wrap(bufferPixelX / tileWidth, 0, bufferCols);
			subTileX = mapPixelX % tileWidth;
			// Moving right, the newly exposed column is viewCols past the first visible column,
			// which is the buffer's spare column. Moving left, it is the first visible column. The
			// loop then steps back by -dir*step to cover the other columns crossed by the jump.
			int col = MathUtil.wrap(firstTileCol, dir <= 0 ? 0 : viewCols, mapCols);
			// Row positions come from the last vertical update. Rows exposed by this same move are
			// redrawn by the vertical pass below.
			int row = MathUtil.wrap(firstTileRow, 0, mapRows);
			int bufColStart = MathUtil.wrap(bufferTileCol, dir <= 0 ? 0 : viewCols, bufferCols);
			int bufRowStart = MathUtil.wrap(bufferTileRow, 0, bufferRows);
			if (colCount != 0) {
				for (step = 0; step < colCount; step++) {
					for (int rowIdx = 0; rowIdx < bufferRows; rowIdx++) {
						int toX = MathUtil.wrap(bufColStart, -dir * step, bufferCols);
						int toY = MathUtil.wrap(bufRowStart, rowIdx, bufferRows);
						int fromX = MathUtil.wrap(col, -dir * step, mapCols);
						int fromY = MathUtil.wrap(row, rowIdx, mapRows);
						tileMap.drawTile(backGraphics, toX * tileWidth, toY * tileHeight, fromX, fromY);
					}

				}
			}

		}
		if (dy == 0) {
			return;
		}
		// 重绘新露出的行
		int dir = dy >= 0 ? 1 : -1;
		// This mirrors the column pass, using rows and the column state just updated above.
		int rowCount = Math.abs(dy) / tileHeight + 1 >= bufferRows ? bufferRows : Math.abs(dy) / tileHeight + 1;
		mapPixelY = MathUtil.wrap(offsetY, 0, mapHeight);
		bufferPixelY = MathUtil.wrap(offsetY, 0, bufferHeight);
		firstTileRow = MathUtil.wrap(mapPixelY / tileHeight, 0, mapRows);
		bufferTileRow = MathUtil.wrap(bufferPixelY / tileHeight, 0, bufferRows);
		subTileY = mapPixelY % tileHeight;
		int row = MathUtil.wrap(firstTileRow, dir <= 0 ? 0 : viewRows, mapRows);
		int col = MathUtil.wrap(firstTileCol, 0, mapCols);
		int bufRowStart = MathUtil.wrap(bufferTileRow, dir <= 0 ? 0 : viewRows, bufferRows);
		int bufColStart = MathUtil.wrap(bufferTileCol, 0, bufferCols);
		if (rowCount == 0)
			return;
		for (step = 0; step < rowCount; step++) {
			for (int colIdx = 0; colIdx < bufferCols; colIdx++) {
				int toX = MathUtil.wrap(bufColStart, colIdx, bufferCols);
				int toY = MathUtil.wrap(bufRowStart, -dir * step, bufferRows);
				int fromX = MathUtil.wrap(col, colIdx, mapCols);
				int fromY = MathUtil.wrap(row, -dir * step, mapRows);
				tileMap.drawTile(backGraphics, toX * tileWidth, toY * tileHeight, fromX, fromY);
			}

		}

	}

	/**
	 * 绘制贴图层
	 */
	public final void paint(Graphics g) {
		if (!drawEnabled)
			return;
		int clipX;
		int clipY;
		int clipWidth;
		int clipHeight;
		int tileX;
		int tileY;
		int subX;
		int subY;
		if (!buffered) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			g.setClip(screenX, screenY, viewWidth, viewHeight);
			// Example: offsetX 37 with 16-pixel tiles gives tile 2 and sub-offset 5. Drawing
			// starts 5 pixels left of screenX, and the clip hides the overhang.
			tileX = MathUtil.wrap(offsetX, 0, mapWidth) / tileWidth;
			tileY = MathUtil.wrap(offsetY, 0, mapHeight) / tileHeight;
			subX = MathUtil.wrap(offsetX, 0, mapWidth) % tileWidth;
			subY = MathUtil.wrap(offsetY, 0, mapHeight) % tileHeight;
			for (int row = 0; row < viewRows; row++) {
				for (int col = 0; col < viewCols; col++) {
					int destX = screenX + col * tileWidth - subX;
					int destY = screenY + row * tileHeight - subY;
					int tileColIndex = MathUtil.wrap(tileX, col, mapCols);
					int tileRowIndex = MathUtil.wrap(tileY, row, mapRows);
					tileMap.drawTileFrame(g, Engine.getFrame(), destX, destY, tileColIndex, tileRowIndex);
				}
			}

			g.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		}
		if (tileMap.animated) {
			// 只重绘与上一帧不同的贴图
			int mapX = mapPixelX / tileWidth;
			int mapY = mapPixelY / tileHeight;
			int bufX = bufferPixelX / tileWidth;
			int bufY = bufferPixelY / tileHeight;
			for (int y = 0; y < bufferRows; y++) {
				for (int x = 0; x < bufferCols; x++) {
					// The walk starts at the top-left map tile and buffer cell and moves in step
					// with both. Only tiles whose frame differs from the previous frame's are
					// redrawn into the buffer.
					if (!tileMap.isTileUnchanged(Engine.getFrame() - 1, Engine.getFrame(), mapX, mapY)) {
						tileMap.drawTileFrame(backGraphics, Engine.getFrame(), bufX * tileWidth, bufY * tileHeight, mapX, mapY);
					}
					mapX = MathUtil.wrap(mapX, 1, mapCols);
					bufX = MathUtil.wrap(bufX, 1, bufferCols);
				}
				mapX = mapPixelX / tileWidth;
				bufX = bufferPixelX / tileWidth;
				mapY = MathUtil.wrap(mapY, 1, mapRows);
				bufY = MathUtil.wrap(bufY, 1, bufferRows);
			}
		}
		// The view begins at (bufferPixelX, bufferPixelY) in the buffer. srcW1/srcH1 is the part
		// up to the buffer's right and bottom edges, and the rest wraps to the left and top.
		// Example: bufferWidth 176, bufferPixelX 100, viewWidth 160 gives srcW1 76 and srcW2 84.
		int srcW1 = bufferWidth - bufferPixelX <= viewWidth ? bufferWidth - bufferPixelX : viewWidth;
		int srcH1 = bufferHeight - bufferPixelY <= viewHeight ? bufferHeight - bufferPixelY : viewHeight;
		int srcW2 = viewWidth - srcW1;
		int srcH2 = viewHeight - srcH1;
		if (srcW1 > 0 && srcH1 > 0) {
			Scene2.drawImageRegion(g, backBuffer, bufferPixelX, bufferPixelY, srcW1, srcH1, screenX, screenY);
		}
		// This is the corner piece, wrapped in both directions, taken from the buffer's origin.
		if (srcW2 > 0 && srcH2 > 0) {
			Scene2.drawImageRegion(g, backBuffer, 0, 0, srcW2, srcH2, screenX + srcW1, screenY + srcH1);
		}
		if (srcW1 > 0 && srcH2 > 0) {
			Scene2.drawImageRegion(g, backBuffer, bufferPixelX, 0, srcW1, srcH2, screenX, screenY + srcH1);
		}
		if (srcW2 > 0 && srcH1 > 0) {
			Scene2.drawImageRegion(g, backBuffer, 0, bufferPixelY, srcW2, srcH1, screenX + srcW1, screenY);
		}
	}
}

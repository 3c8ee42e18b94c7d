/*
 * Keeps one sprite sheet plus parallel per-sprite arrays of frame, flip, offset and size, which
 * addSprite fills in order while widening the bounds and giving each sprite its own one-entry
 * group. The paint methods walk a group's index list from last to first, so earlier entries end up
 * drawn on top.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 动画组
 */
public final class AnimationGroup extends Group {

	public Bitmap sheet;
	public short[] xOffsets;
	public short[] yOffsets;
	public short[] widths;
	public short[] heights;
	public short[] frames;
	public byte[] flips;

	/**
	 * Every parallel array is sized to capacity, and the rows of groups stay null until addSprite
	 * fills them.
	 */
	public AnimationGroup(int capacity, Bitmap sprite) {
		sheet = sprite;
		this.capacity = (short) capacity;
		count = 0;
		frames = new short[capacity];
		flips = new byte[capacity];
		widths = new short[capacity];
		heights = new short[capacity];
		xOffsets = new short[capacity];
		yOffsets = new short[capacity];
		groups = new int[capacity][];
	}

	/**
	 * 添加一个动画到组
	 */
	public final void addSprite(int xOffset, int yOffset, int frame, int flip) {
		if (count >= capacity) {
			Engine.log("Out Of Animate Max Count !");
			return;
		}
		if (count < capacity) {
			frames[count] = (short) frame;
			widths[count] = (short)sheet.getFrameWidth(frame);
			heights[count] = (short)sheet.getFrameHeight(frame);
			xOffsets[count] = (short) xOffset;
			yOffsets[count] = (short) yOffset;
			flips[count] = (byte) flip;
			// Flip values 4 to 7 swap width and height, so a 16x8 frame is stored as 8 wide and 16
			// tall; other values keep the sheet's sizes.
			switch (flip) {
			default:
				break;

			case 0:
			case 1:
			case 2:
			case 3:
				widths[count] = (short)sheet.getFrameWidth(frame);
				heights[count] = (short)sheet.getFrameHeight(frame);
				break;

			// 旋转后宽高互换
			case 4:
			case 5:
			case 6:
			case 7:
				widths[count] = (short)sheet.getFrameHeight(frame);
				heights[count] = (short)sheet.getFrameWidth(frame);
				break;
			}
			// Bounds use the offset plus the possibly swapped size, so offset (2,3) with an 8x16
			// result gives (2,3) to (10,19).
			updateBounds(xOffsets[count], yOffsets[count], xOffsets[count] + widths[count], yOffsets[count] + heights[count]);
			// Sprite n becomes group n, holding only its own index.
			groups[count] = new int[] { count };
			count++;
		}
	}

	/**
	 * 绘制整个组到位置
	 */
	public final void paintAll(Graphics g, int group, int posX, int posY) {
		for (int idx = groups[group].length - 1; idx >= 0; idx--) {
			sheet.drawFrame(g, frames[groups[group][idx]], posX + xOffsets[groups[group][idx]], posY + yOffsets[groups[group][idx]], flips[groups[group][idx]]);
		}
	}

	/**
	 * 绘制整个组到同一位置（忽略偏移）
	 */
	public final void paintAllAt(Graphics g, int group, int posX, int posY) {
		for (int idx = groups[group].length - 1; idx >= 0; idx--) {
			sheet.drawFrame(g, frames[groups[group][idx]], posX, posY, flips[groups[group][idx]]);
		}
	}

	/**
	 * 绘制组中一个元素到位置
	 */
	public final void paintOne(Graphics g, int group, int index, int posX, int posY) {
		// index picks a position in the group's list, and groups built by addSprite only have
		// position 0.
		sheet.drawFrame(g, frames[groups[group][index]], posX, posY, flips[groups[group][index]]);
	}
}

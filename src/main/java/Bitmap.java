/*
 * Holds one image plus a flat array of frame rectangles, four ints per frame, and draws a chosen
 * frame by cutting that region out of the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 切图：一张图片上的若干帧
 */
public final class Bitmap extends Engine {

	public Image image;

	// 每帧 x, y, w, h
	public int[] rects;

	public Bitmap(Image image, int[] rects) {
		this.image = image;
		this.rects = rects;
	}

	public final int getFrameCount() {
		return rects.length / 4;
	}

	public final int getFrameWidth(int index) {
		return rects[index * 4 + 2];
	}

	public final int getFrameHeight(int index) {
		return rects[index * 4 + 3];
	}

	/**
	 * 绘制一帧，flip 为 MIDP 的变换码 0-7
	 */
	public final void drawFrame(Graphics g, int index, int x, int y, int flip) {
		// Frame 2 reads rects[8..11] as x, y, w, h, and drawRegion places its top-left corner at
		// (x, y).
		int i = index * 4;
		g.drawRegion(image, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], flip, x, y, Graphics.TOP | Graphics.LEFT);
	}
}

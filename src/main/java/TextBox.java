/*
 * Single on-screen text panel kept entirely in static state, so only one exists at a time. show
 * wraps the string by pixel width into lines, lays out the text area and starts an opening
 * animation. render, called each frame, advances the opening or closing height; otherwise it draws
 * the background, icon, the visible lines at the scroll offset and a scrollbar. scrollBy clamps
 * the offset, and hide clears the text and starts the closing animation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox extends Engine {
	public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static Vector lines = new Vector();
	public static int TEXT_COLOR = 0xFF000000;
	/**
	 * Text area after margins, slider and icon.
	 */
	public static int px, py, pw, ph;
	public static Image icon;
	public static int x, y, w, h;
	public static int COLOR_BORDER = 0xFF808080;
	public static int COLOR_FILL   = 0x80FFFFFF;
	public static int MARGIN = 6;
	public static int[] bits;
	public static boolean bhas_vslider = true;
	public static int COLOR_VBACK  = 0xFFC0C0C0;
	public static int COLOR_SLIDER  = 0xFFE0E0E0;
	public static int W_SLIDER      = 8;
	public static int LineCount;
	public static int PIXEL_H_MAX;
	public static int PIXEL_H_MIN;
	public static int PIXEL_H_OFF;
	public static boolean opening;
	public static boolean closing;
	public static int Dh = 0;
	public static int v  = 4;

	public static void show(String str, Image ico, int x1, int y1, int w1, int h1) {

		lines.removeAllElements();

		icon = ico;

		{
			x = x1;
			y = y1;
			w = w1;
			h = h1;
		}

		{
			px = x + MARGIN;
			py = y + MARGIN;
			// Example: w 200 gives pw 200-6-6-8 = 180; a 32-pixel icon then shifts px by 38 and
			// leaves pw 142.
			pw = w - MARGIN - MARGIN - W_SLIDER;
			ph = h - MARGIN - MARGIN;

			if (icon != null) {
				px += icon.getWidth() + MARGIN;
				pw -= icon.getWidth() + MARGIN;
			}
		}

		{
			PIXEL_H_MAX = 0;
			PIXEL_H_MIN = 0;
			PIXEL_H_OFF = 0;
			LineCount = 0;
		}

		{
			// Wraps one character at a time: a newline ends the line, and a character that would
			// reach pw ends the line, with i-- retrying that character on the next line. The final
			// add means an empty string still yields one empty line.
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				if (str.substring(i, i + 1).equals("\n")) {
					lines.addElement(line.toString());
					line = new StringBuffer();
				} else if (font.stringWidth(line.toString()+str.substring(i, i + 1)) >= pw) {
					lines.addElement(line.toString());
					line = new StringBuffer();
					i--;
				} else {
					line.append(str.substring(i, i + 1));
				}
			}
		    lines.addElement(line.toString());
		}

		{
			// Scroll range is total text height beyond the viewport, e.g. 12 lines of 20 pixels in
			// ph 188 gives 240-188 = 52.
			PIXEL_H_MAX = Math.max((font.getHeight()*lines.size()) - ph, 0);

			// Two extra lines cover the partial lines at the top and bottom when scrolled, e.g.
			// 188/20 gives 9, plus 2 is 11.
			LineCount = (ph/font.getHeight())+2;

			// One row of w pixels with alpha forced to F0; drawRGB with scan length 0 repeats it
			// for every row. It is rebuilt only when the width changes.
			if (bits == null || bits.length != w) {
				bits = new int[w];
				for (int i = 0; i < w; i++) {
					bits[i] = (COLOR_FILL & 0x00FFFFFF) | 0xF0000000;
				}
			}
		}

		{
			// About four renders per animation, e.g. h 200 gives v 50, so Dh runs 50, 100, 150,
			// 200.
			v = h/4;
			opening = true;
			Dh = 0;
		}

	}

	public static void hide() {
		lines.removeAllElements();
		icon = null;
		v = h/4;
		closing = true;
		Dh = 0;
	}

	public static boolean scrollBy(int pixel) {
		PIXEL_H_OFF += pixel;
		if (PIXEL_H_OFF > PIXEL_H_MAX) {
			PIXEL_H_OFF = PIXEL_H_MAX;
			return true;
		} else if (PIXEL_H_OFF < PIXEL_H_MIN) {
			PIXEL_H_OFF = PIXEL_H_MIN;
			return true;
		}
		return false;
	}

	public static void render(Graphics g) {

		if (opening) {
			Dh += v;
			if (Dh >= h) {
				Dh = h;
				opening = false;
			}
			g.drawRGB(bits, 0, 0, x, y+h/2 - Dh/2, w, Dh, true);
			g.setColor(COLOR_BORDER);
			g.drawRect(x, y+h/2 - Dh/2 - 1, w, Dh - 1);
			return;
		} else if (closing) {
			Dh += v;
			if (Dh >= h) {
				Dh = h;
				closing = false;
			}
			// Height h-Dh shrinks toward 0 around the vertical centre. hide has cleared lines, so
			// later renders stop at the empty check.
			g.drawRGB(bits, 0, 0, x, y+h/2 - (h-Dh)/2, w, h-Dh, true);
			g.setColor(COLOR_BORDER);
			g.drawRect(x, y+h/2 - (h-Dh)/2 - 1, w, h-Dh - 1);
			return;
		} else if (lines.isEmpty()) {
			return;
		}


		{
			g.drawRGB(bits, 0, 0, x, y, w, h, true);
			g.setColor(COLOR_BORDER);
			g.drawRect(x, y, w - 1, h - 1);
		}

		{
			if (icon != null) {
				g.drawImage(icon, x + MARGIN, y + MARGIN, 0);
			}
		}

		{
			g.setFont(font);
			g.setColor(TEXT_COLOR);

			int firstLine = PIXEL_H_OFF/font.getHeight();
			{
				// The caller's clip is saved and restored so text clipping does not leak.
				int clip_x = g.getClipX(), clip_y = g.getClipY(), clip_w = g.getClipWidth(), clip_h = g.getClipHeight();
				g.setClip(px, py, pw, ph);
				for (int i = 0; i < LineCount; i++) {
					if (firstLine+i < lines.size()) {
						g.drawString((String)lines.elementAt(firstLine+i), px, py+i*font.getHeight() - PIXEL_H_OFF%font.getHeight(), 0);
					} else {
						break;
					}
				}
				g.setClip(clip_x, clip_y, clip_w, clip_h);
			}

		}

		{
			if (bhas_vslider) {
				if (PIXEL_H_MAX != PIXEL_H_MIN) {
					// Thumb size and offset scale ph by the viewport's share of the total, e.g. ph
					// 188 and max 52 give 188*188/240 = 147, with an offset of 40 at full scroll.
					int thumbHeight = (ph*ph*1000/(PIXEL_H_MAX+ph)/1000);
					int thumbOffset = (ph*PIXEL_H_OFF*1000/(PIXEL_H_MAX+ph)/1000);
					{
						g.setColor(COLOR_VBACK);
						g.fillRect(x + w - MARGIN - W_SLIDER, y + MARGIN, W_SLIDER, ph);
					}
					{
						g.setColor(COLOR_SLIDER);
						g.fillRect(x + w - MARGIN - W_SLIDER, y + MARGIN + thumbOffset, W_SLIDER, thumbHeight);
					}
				}
			}
		}

	}

	/**
	 * True while animating or while text remains; hide empties lines, so this is false once
	 * closing ends.
	 */
	public static boolean isActive() {
		if (opening || closing) {
			return true;
		}
		if (lines.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
}

/*
 * Loads an image by resource path and logs whether it loaded; an IOException is swallowed, so
 * callers get null instead.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends Engine {

	public static final Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
		}
		log(img == null ? "Can not Load Image : " + path + " -_-!" : "Load Image '" + path + "' ^_^!");
		return img;
	}

}

/*
 * Returns text lines from the TEXT table, or an empty string for a missing id, and loads images
 * from /img/<id>.png, caching each Picture by id so later calls reuse it; a failed load returns
 * null and is not cached.
 */
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

class Assets {
	private static Hashtable images = new Hashtable();

	static String text(int id) {
		String s = (String) ResourceLoader.getInstance().loadTable("TEXT").get(String.valueOf(id));
		return s == null ? "" : s;
	}

	static Picture image(int id) {
		Integer key = new Integer(id);
		Picture picture = (Picture) images.get(key);
		if (picture == null) {
			try {
				picture = new Picture(Image.createImage("/img/" + id + ".png"));
				images.put(key, picture);
			} catch (IOException e) {
				return null;
			}
		}
		return picture;
	}
}

/*
 * Loads data tables from text resources and caches each by name in one shared instance until
 * unload; a missing resource caches an empty table. Also splits separated number lists into int
 * arrays and turns backslash-n pairs into newlines.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

class ResourceLoader {
	private static ResourceLoader instance;
	private Hashtable tables = new Hashtable();

	static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	// 读 /NAME.txt（UTF-8，每行 KEY=VALUE），缓存到 unload
	Hashtable loadTable(String name) {
		Hashtable table = (Hashtable) tables.get(name);
		if (table != null) {
			return table;
		}
		table = new Hashtable();
		InputStream in = getClass().getResourceAsStream("/" + name + ".txt");
		if (in != null) {
			try {
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				StringBuffer line = new StringBuffer();
				int c;
				do {
					c = reader.read();
					if (c == '\n' || c == -1) {
						String s = line.toString().trim();
						int eq = s.indexOf('=');
						// Lines with no key before '=' or starting with '#' are skipped; key and
						// value are trimmed, and a later duplicate key replaces the earlier one.
						if (eq > 0 && !s.startsWith("#")) {
							table.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
						}
						line.setLength(0);
					} else {
						line.append((char) c);
					}
				} while (c != -1);
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tables.put(name, table);
		return table;
	}

	void unload(String name) {
		tables.remove(name);
	}

	static int[] parseInts(String s, int start, String separator, int fallback) {
		Vector parts = new Vector();
		if (s != null) {
			int from = start;
			// The <= test keeps a trailing empty field: "1,2," splits into 1, 2 and an empty part
			// that becomes fallback, and a null string gives an empty array.
			while (from <= s.length()) {
				int end = s.indexOf(separator, from);
				if (end < 0) {
					end = s.length();
				}
				parts.addElement(s.substring(from, end).trim());
				from = end + separator.length();
			}
		}
		int[] values = new int[parts.size()];
		for (int i = 0; i < values.length; i++) {
			try {
				values[i] = Integer.parseInt((String) parts.elementAt(i));
			} catch (NumberFormatException e) {
				values[i] = fallback;
			}
		}
		return values;
	}

	static String formatText(String s) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
				buffer.append('\n');
				i++;
			} else {
				buffer.append(s.charAt(i));
			}
		}
		return buffer.toString();
	}
}

/*
 * Holds the current map's grid of tile attribute numbers and uses it for both collision and
 * drawing. load must run first, because it sets the grid size and the map's pixel extent that the
 * camera clamps against. Positions are in pixels offset by originX and originY.
 */
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

class TileMap {
	private static final int[] COLORS = { 0x6a8f3c, 0x5b4636, 0x8fbf4f, 0x5b4636, 0x2f5fbf };
	static int tileSize = 16;
	static int mapWidth;
	static int mapHeight;
	static int originX;
	static int originY;
	private static int columns;
	private static int rows;
	private static int[] tiles = new int[0];

	// SIZE=列,行；R0.. 每行一串属性数字（1 墙，4 水，2 草地，0 地面）
	static void load(Hashtable table) {
		int[] size = ResourceLoader.parseInts((String) table.get("SIZE"), 0, ",", 0);
		columns = size[0];
		rows = size[1];
		mapWidth = columns * tileSize;
		mapHeight = rows * tileSize;
		// Tiles are stored row-major, so column c of row r is at r*columns+c.
		tiles = new int[columns * rows];
		for (int r = 0; r < rows; r++) {
			String row = (String) table.get("R" + r);
			// A row string shorter than columns leaves its remaining tiles at 0.
			for (int c = 0; c < columns && c < row.length(); c++) {
				tiles[r * columns + c] = row.charAt(c) - '0';
			}
		}
	}

	static boolean isBlocked(int px, int py, int mask) {
		int c = (px - originX) / tileSize;
		int r = (py - originY) / tileSize;
		// Integer division truncates toward zero, so a point just left of or above the origin
		// still gives index 0; the explicit comparisons make it blocked instead.
		if (px < originX || py < originY || c >= columns || r >= rows) {
			return true;
		}
		// With mask 5, wall (1) and water (4) block, but grass (2) does not, since 2&5 is 0.
		return (tiles[r * columns + c] & mask) != 0;
	}

	static void draw(Graphics g) {
		int left = Engine.toPixel(Core.cameraX);
		int top = Engine.toPixel(Core.cameraY);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// Tile values index COLORS directly, so they must lie between 0 and 4.
				g.setColor(COLORS[tiles[r * columns + c]]);
				// Each tile is shifted by the camera's pixel position.
				g.fillRect(originX + c * tileSize - left, originY + r * tileSize - top, tileSize, tileSize);
			}
		}
	}
}

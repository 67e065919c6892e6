/**
 * Base for map objects; fx and fy are fixed point with 8 fraction bits, and every setter goes
 * through setPosition, which also refreshes screenX and screenY from the camera in Core.
 * Subclasses call setup first to make the sprite and place it, pick poses with actionFrame and
 * setAction, and draw with render, which recomputes screen coordinates before drawing. Flags are a
 * bit set changed by setFlag.
 */
abstract class Actor {
	int fx;
	int fy;
	int screenX;
	int screenY;
	int state;
	int direction;
	int lastDirection;
	int actionId;
	int actionMode;
	int[] hitBox = { -8, -16, 16, 16 };
	Sprite sprite;
	boolean flip;
	boolean updated;
	private int flags;

	// args[0], args[1]：像素坐标；图像按类型取
	void setup(int type, int[] args) {
		sprite = new Sprite(Assets.image(type));
		snapTo(args[0], args[1]);
	}

	boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	void setPosition(int x, int y) {
		fx = x;
		fy = y;
		// Example: fx 2560 (pixel 10) with cameraX 512 gives screenX (2560 - 512) >> 8 = 8.
		screenX = Engine.toPixel(fx - Core.cameraX);
		screenY = Engine.toPixel(fy - Core.cameraY);
	}

	void setPixelX(int px) {
		setPosition(px << 8, fy);
	}

	void setPixelY(int py) {
		setPosition(fx, py << 8);
	}

	void snapTo(int px, int py) {
		setPosition(px << 8, py << 8);
	}

	int[] getBounds() {
		return hitBox;
	}

	void beginDraw() {
		screenX = Engine.toPixel(fx - Core.cameraX);
		screenY = Engine.toPixel(fy - Core.cameraY);
	}

	void setAction(int frame, int mode) {
		sprite.play(frame, mode);
	}

	// 姿势号 = a + 朝向（上 0，右 1，下 2，左 3）
	int actionFrame(int a) {
		if ((direction & 0x404) != 0) {
			return a;
		}
		if ((direction & 0x2040) != 0) {
			return a + 1;
		}
		if ((direction & 0x1010) != 0) {
			return a + 3;
		}
		return a + 2;
	}

	boolean isVisible() {
		return !hasFlag(4) && !hasFlag(64);
	}

	// 在脚下点画精灵
	void render() {
		beginDraw();
		sprite.setPosition(screenX, screenY);
		sprite.render();
	}

	abstract void update();

	abstract void draw();
}

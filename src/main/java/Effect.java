/*
 * A timed visual effect set up from one row of the EFFECT table, drawn as a picture, a rising
 * number or a count with a text. spawn, and spawnOn when the row's owner-end column is 0, put it
 * on world layer 2, where update ends it once its duration has passed. Otherwise spawnOn only
 * returns it, and its owner drives it with restart, setCount and draw.
 */
import javax.microedition.lcdui.Graphics;

class Effect extends Actor {
	DataTable definition;
	long startTime;
	private int count;

	// EFFECT 表一行：1 种类（0 图，1 伤害数字，2 连击数），2 颜色，4 持续毫秒，5 由主人结束，10/11 屏幕偏移
	private Effect(int type, int effectId, int px, int py) {
		definition = DataTable.create();
		// The row is looked up by the id as a string and parsed as comma-separated ints into the
		// columns read below.
		definition.setValues(ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("EFFECT").get(String.valueOf(effectId)), 0, ",", 0));
		setup(type, new int[] { px, py });
		startTime = Engine.now;
	}

	static void spawn(int type, int effectId, int[] pos) {
		World.addActor(new Effect(type, effectId, Engine.toPixel(pos[0]), Engine.toPixel(pos[1])), 2);
	}

	static Actor spawnOn(int effectId, Actor on, int value) {
		Effect effect = new Effect(101, effectId, Engine.toPixel(on.fx), Engine.toPixel(on.fy));
		effect.count = value;
		// An owner-ended effect stays out of the world, so only the caller holding the returned
		// object can draw or restart it.
		if (effect.definition.values[5] == 0) {
			World.addActor(effect, 2);
		}
		return effect;
	}

	void show() {
		startTime = Engine.now;
	}

	void restart() {
		setFlag(4, false);
		startTime = Engine.now;
	}

	void setCount(int value) {
		count = value;
	}

	boolean isExpired() {
		// A duration of 0 counts as expired on the first check.
		return Engine.now - startTime >= definition.values[4];
	}

	void update() {
		if (definition.values[5] == 0 && isExpired()) {
			setFlag(4, true);
		}
	}

	void draw() {
		if (!isVisible()) {
			return;
		}
		beginDraw();
		Graphics g = Engine.graphics;
		g.setColor(definition.values[2]);
		if (definition.values[1] == 1) {
			// The number rises 16 pixels over the duration: with 800 ms, 400 ms in gives rise 8,
			// so its bottom sits 26 pixels above screenY; the max keeps a zero duration from
			// dividing by zero.
			int rise = (int) (Engine.now - startTime) * 16 / Math.max(1, definition.values[4]);
			g.drawString(String.valueOf(count), screenX, screenY - 18 - rise, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (definition.values[1] == 2) {
			g.drawString(count + Assets.text(887), screenX, screenY, Graphics.LEFT | Graphics.TOP);
		} else {
			render();
		}
	}
}

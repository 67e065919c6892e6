/**
 * Draws one frame of a Picture at a screen position and counts ticks for the current pose; a
 * play-once pose reports finished after POSE_TICKS ticks, while a looping one never does.
 */
class Sprite {
	static final int POSE_TICKS = 6;
	Picture animation;
	private int x;
	private int y;
	private int frame;
	private int mode;
	private int ticks;

	Sprite(Picture animation) {
		this.animation = animation;
	}

	void setPosition(int px, int py) {
		x = px;
		y = py;
	}

	void render() {
		if (animation != null) {
			animation.draw(Engine.graphics, frame, 0, x, y, 0);
		}
	}

	// 开始一个姿势：mode 1 播一次，-1 循环
	void play(int newFrame, int newMode) {
		frame = newFrame;
		mode = newMode;
		ticks = 0;
	}

	void tick(int n) {
		ticks += n;
	}

	int getFrame() {
		return frame;
	}

	boolean isFinished() {
		return mode == 1 && ticks >= POSE_TICKS;
	}

	void bind(Actor actor) {
		setPosition(actor.screenX, actor.screenY);
	}
}

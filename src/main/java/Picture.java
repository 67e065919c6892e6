import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 一张图；美术缺失，每张都是单色占位图，只有一帧
class Picture {
	private Image image;
	private int frameStart;
	private int frameEnd;
	private boolean flip;

	Picture(Image image) {
		this.image = image;
	}

	// anchor 0：以脚下点为准（水平居中、底边）
	void draw(Graphics g, int frame, int transform, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor == 0 ? Graphics.HCENTER | Graphics.BOTTOM : anchor);
	}

	void setFrameStart(int frame) {
		frameStart = frame;
	}

	void setFrameEnd(int frame) {
		frameEnd = frame;
	}

	void setFlip(boolean flag) {
		flip = flag;
	}
}

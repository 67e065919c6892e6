/*
 * Wraps one Image and draws it whole at a point; anchor 0 becomes horizontal centre plus bottom,
 * and any other value goes to drawImage as the anchor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 一张图；美术缺失，每张都是单色占位图，只有一帧
class Picture {
	private Image image;

	Picture(Image image) {
		this.image = image;
	}

	// anchor 0：以脚下点为准（水平居中、底边）
	void draw(Graphics g, int frame, int transform, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor == 0 ? Graphics.HCENTER | Graphics.BOTTOM : anchor);
	}

	// 占位图只有一帧、不分朝向：没有可选的帧或翻转
	void setFrameStart(int frame) {
	}

	void setFrameEnd(int frame) {
	}

	void setFlip(boolean flag) {
	}
}

/**
 * A timed effect read from the BUFF table; once active is 1, update starts timing on its next
 * call, and after duration ms it resets active and startTime so the buff can be reused.
 */
class Buff {
	int active;
	int id;
	long startTime;
	Picture image;
	int percent;
	private int duration;

	// BUFF 表一行：持续毫秒, 百分比
	static Buff create(int id) {
		Buff buff = new Buff();
		int[] row = ResourceLoader.parseInts((String) ResourceLoader.getInstance().loadTable("BUFF").get(String.valueOf(id)), 0, ",", 0);
		buff.id = id;
		buff.duration = row[0];
		buff.percent = row[1];
		return buff;
	}

	// 激活后第一次更新开始计时，到时结束
	void update(long now) {
		if (active != 1) {
			return;
		}
		if (startTime == 0L) {
			startTime = now;
		} else if (now - startTime >= duration) {
			active = 0;
			startTime = 0L;
		}
	}
}

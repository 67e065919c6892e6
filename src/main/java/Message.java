/**
 * A typed message with an int-array payload and a source. post always hands listeners the same
 * empty type-0 message, so handlers read their input from Engine.
 */
class Message {
	private static final Message input = new Message(0, null, null);
	private int type;
	private DataTable data;
	private Object source;

	Message(int type, int[] values, Object source) {
		this.type = type;
		this.data = DataTable.create();
		data.setValues(values);
		this.source = source;
	}

	int getType() {
		return type;
	}

	DataTable getData() {
		return data;
	}

	Object getSource() {
		return source;
	}

	// 把每帧的输入消息交给目标
	static void post(EventListener target) {
		if (target != null) {
			target.handleMessage(input);
		}
	}
}

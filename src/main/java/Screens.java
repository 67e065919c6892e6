/*
 * Keeps a stack of scenes in which push moves a scene to the top without duplicating it and
 * current returns the top, or null when empty.
 */
import java.util.Vector;

class Screens {
	private Vector stack = new Vector();

	static void open(int id) {
		Scene panel = Panel.get(id);
		panel.param = 0;
		panel.show();
	}

	Scene current() {
		return stack.isEmpty() ? null : (Scene) stack.lastElement();
	}

	void push(Scene scene) {
		// Removing first means pushing a scene already on the stack moves it to the top.
		stack.removeElement(scene);
		stack.addElement(scene);
	}

	void remove(Scene scene) {
		stack.removeElement(scene);
	}
}

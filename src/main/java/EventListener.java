/**
 * Scene implements this; Message.post calls handleMessage each frame.
 */
interface EventListener {
	boolean handleMessage(Message message);

	boolean runAction(int[] args);
}

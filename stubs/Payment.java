// Stand-in for the phone-bill payment SDK, which cannot be had here: it answers unpaid.
// Only a test's own call to setAvailable may make isAvailable true; nothing here pays.
class Payment {
	private static boolean available = false;

	static boolean isAvailable(int id) {
		return available;
	}

	// 话费支付：替身从不扣费，总是未付
	static boolean pay(int id) {
		return false;
	}

	static void setAvailable(boolean flag) {
		available = flag;
	}
}

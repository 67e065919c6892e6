/**
 * Holds the int array that a Message carries, keeping the array itself.
 */
class DataTable {
	int[] values;

	static DataTable create() {
		return new DataTable();
	}

	void setValues(int[] newValues) {
		values = newValues;
	}
}

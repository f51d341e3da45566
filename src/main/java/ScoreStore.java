/*
 * Saves and loads one UTF-8 string as record 1 of its own record store. Each call opens the store
 * and closes it again, so no handle is kept between calls. Any failure is caught and printed or
 * ignored, so a caller sees only a save that did not happen or a null load.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps the local top five table (the text that parseSaveData reads) as the single record of a
 * record store of its own, apart from the level store that saveProgress deletes and recreates.
 */
final class ScoreStore {
	static final String STORE_NAME = "KnightRaid_SE1";

	/**
	 * Replaces the saved table with data.
	 */
	public static final void save(String data) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] recBytes = data.getBytes("UTF-8");
			// Record IDs start at 1, so the first addRecord creates record 1, and every later save
			// overwrites that record through setRecord.
			if (store.getNumRecords() == 0) {
				store.addRecord(recBytes, 0, recBytes.length);
			} else {
				store.setRecord(1, recBytes, 0, recBytes.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the saved table, or null while nothing has been saved yet.
	 */
	public static final String load() {
		String data = null;
		try {
			// Passing false keeps load from creating the store: before the first save the open
			// throws, the catch swallows it, and data stays null.
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
			if (store.getNumRecords() > 0) {
				data = new String(store.getRecord(1), "UTF-8");
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// The store is made by the first save.
		}
		return data;
	}
}

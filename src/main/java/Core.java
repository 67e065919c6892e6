/*
 * Holds the camera offset and a pending map change, and saves and reads the single game record in
 * the jrpgsave record store. trigger requests a map change and changeMap carries it out: it
 * updates Game, saves, then loads the new map. Reading goes beginRead, the read methods, then
 * endRead, and a read error yields 0 instead of throwing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Core {
	private static final String STORE = "jrpgsave";
	static int cameraX;
	static int cameraY;
	static int pendingMap = -1;
	private static int pendingArea;
	private static int pendingEntry;
	private static DataInputStream reader;

	static boolean isBusy() {
		return MessageBox.shared.isModal() || pendingMap >= 0;
	}

	// 换到另一张地图的入口；换之前先存档
	static void trigger(int mapId, int areaId, int entry, int eventId) {
		pendingMap = mapId;
		pendingArea = areaId;
		pendingEntry = entry;
	}

	static void changeMap() {
		// Game ids are set before save so that the record stores the new map and area.
		Game.mapId = pendingMap;
		Game.areaId = pendingArea;
		pendingMap = -1;
		save();
		World.load(Game.mapId, pendingEntry);
	}

	// 一条记录：5 字节头（版本，地图，区域），然后按 Player.loadSave() 读的顺序写
	static void save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(1);
			out.writeShort(Game.mapId);
			out.writeShort(Game.areaId);
			out.writeByte(Player.level);
			out.writeInt(Player.exp);
			out.writeInt(Player.baseMaxHp);
			out.writeInt(Player.baseMaxMp);
			out.writeShort(Player.baseAttack);
			out.writeShort(Player.baseDefense);
			out.writeByte(Player.baseAccuracy);
			out.writeByte(Player.baseEvasion);
			out.writeByte(Player.baseLuck);
			out.writeByte(Player.baseCritical);
			out.writeInt(Player.money);
			// The fixed counts below (8 buffs, 4 skills, 108 slots, 3 branch levels, 6 quests) set
			// the record layout, so changing one moves every offset after it.
			for (int i = 0; i < 8; i++) {
				out.writeByte(Player.activeBuffId(i));
			}
			for (int i = 0; i < 4; i++) {
				out.writeByte(Player.skillAt(i));
			}
			out.writeByte(Player.getBagExpansions());
			// Each of the 108 slots takes 3 bytes: a short item id, then a byte amount.
			for (int i = 0; i < 108; i++) {
				out.writeShort(Player.itemAt(i));
				out.writeByte(QuestManager.player.slotAmount(i));
			}
			for (int i = 0; i < 3; i++) {
				out.writeByte(Player.branchLevel(i));
			}
			out.writeShort(Player.equippedWeapon(0));
			out.writeShort(Player.equippedArmor(0));
			out.writeShort(Player.equippedAccessory(0));
			int[] quests = Player.acceptedQuestIds();
			for (int i = 0; i < 6; i++) {
				// Missing quest entries are written as 0, so the record length stays fixed.
				out.writeInt(quests != null && i < quests.length ? quests[i] : 0);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The store keeps one record: the first save adds record 1, and later saves overwrite
			// it.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	static byte[] loadRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			// An empty store gives null; a store that does not exist makes openRecordStore with
			// false throw, and that also returns null.
			byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return record;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/**
	 * offset skips header bytes; MainGame passes 1 to skip the version byte and read the map and
	 * area.
	 */
	static void beginRead(byte[] record, int offset) {
		reader = new DataInputStream(new ByteArrayInputStream(record, offset, record.length - offset));
	}

	static byte readByte() {
		try {
			return reader.readByte();
		} catch (IOException e) {
			return 0;
		}
	}

	static short readShort() {
		try {
			return reader.readShort();
		} catch (IOException e) {
			return 0;
		}
	}

	static int readInt() {
		try {
			return reader.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	static void readInts(int[] values, int off, int len) {
		for (int i = off; i < off + len; i++) {
			values[i] = readInt();
		}
	}

	static void endRead() {
		reader = null;
	}
}

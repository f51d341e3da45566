import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitSavesTheLevelProgressAndEndsTheMidlet() throws Exception {
		KnightRaid_SE1 game = Emulator.start();
		Emulator.menu();
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
		RecordStore store = RecordStore.openRecordStore("RavanKhallas", false);
		assertEquals("1", new String(store.getRecord(1)));
		store.closeRecordStore();
	}
}

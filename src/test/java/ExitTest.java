/*
 * Exits through the menu: up from item 1 wraps to the last item, and firing it ends the MIDlet
 * after level "1" is saved.
 */
import static org.junit.Assert.*;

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
		assertEquals("1", Emulator.savedLevel());
	}
}

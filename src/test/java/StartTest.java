/*
 * Checks the title images and the menu that FIVE opens. Then it pauses and resumes the MIDlet
 * through the emulator's MIDletAccess, the way the device would, and checks that the screen is
 * kept.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
	static KnightRaid_SE1 game;

	@BeforeClass
	public static void start() {
		game = Emulator.start();
	}

	@Test
	public void startShowsTitleThenFiveOpensMenu() {
		assertNotNull(game.frameImage);
		assertNotNull(game.introImage);
		Emulator.press(Emulator.FIVE, 2);
		assertEquals(8, game.menuItems.length);
		assertEquals("Start2play", game.menuItems[0]);
	}

	@Test
	public void aResumedGameGoesOnWhereItWasPaused() throws Exception {
		// The state is read first because test order is not set; the check holds for whichever
		// screen is current.
		byte state = game.screenState;
		MIDletAccess host = MIDletBridge.getMIDletAccess(game);
		host.pauseApp();
		host.startApp();
		Emulator.ticks(3);
		assertEquals(state, game.screenState);
	}
}

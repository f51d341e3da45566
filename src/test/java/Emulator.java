/*
 * Drives the game from the test thread. start boots the emulator and keeps the MIDlet in the
 * static game field, which every other helper reads, so start must be called first. Keys go
 * straight to the canvas's keyPressed and keyReleased. Each helper then polls game fields with
 * waitFor until the game's own timer has acted, rather than sleeping for set times. The helpers
 * build on one another: menu, open and playLevel reach screens, while steer, shoot and kill aim
 * and fire as a player would.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts KnightRaid_SE1 in MicroEmulator's headless emulator, inside the test JVM, and plays it
 * through its own key handlers and forms.
 */
final class Emulator {
	/**
	 * STAR, POUND and FIVE equal MIDP's Canvas KEY_STAR, KEY_POUND and KEY_NUM5. The negative
	 * codes are the ones the helpers press as directions and fire.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35, FIVE = 53;
	static KnightRaid_SE1 game;

	/** Starts the MIDlet with extra emulator options and waits for the title screen. */
	static KnightRaid_SE1 start(String... options) {
		System.setProperty("java.awt.headless", "true");
		// Four set options come first, then the caller's options, then the class name last, hence
		// options.length + 5 slots. With no options the array is --rms memory --appclassloader
		// system KnightRaid_SE1. With two options it has seven slots and the name sits at index 6.
		String[] args = new String[options.length + 5];
		args[0] = "--rms";
		args[1] = "memory";
		args[2] = "--appclassloader";
		args[3] = "system";
		System.arraycopy(options, 0, args, 4, options.length);
		args[args.length - 1] = "KnightRaid_SE1";
		Headless.main(args);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof KnightRaid_SE1);
		game = (KnightRaid_SE1) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> game.screenState == 1);
		return game;
	}

	static void waitFor(BooleanSupplier condition) {
		// Every wait gives up after 20 seconds with an AssertionError, so a stuck game fails the
		// test instead of hanging it. The condition is re-checked every 2 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(2);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Interruption is rethrown unchecked, so waitFor and its callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	/** Lets the game's own 60 ms timer run n more ticks. */
	static void ticks(int n) {
		// The count starts from the counter's value at call time. With frameCounter at 40 and n of
		// 3, ticks returns once the counter reaches 43, whatever the screen shows.
		int end = game.frameCounter + n;
		waitFor(() -> game.frameCounter >= end);
	}

	static void press(int key) {
		// The release follows the press at once, with no tick between them. steer is the helper
		// that keeps a key down across ticks.
		game.gameCanvas.keyPressed(key);
		game.gameCanvas.keyReleased(key);
	}

	/** Presses a key and waits until the game shows screenState. */
	static void press(int key, int screenState) {
		press(key);
		waitFor(() -> game.screenState == screenState);
	}

	/** From the title or a text screen to the main menu, with item 1 selected. */
	static void menu() {
		// The title screen, screenState 1, takes FIVE to reach the menu; text screens take POUND.
		press(game.screenState == 1 ? FIVE : POUND, 2);
		// The selection is re-read after every press, so the loop stops on item 1 from wherever
		// the menu opened.
		while (game.menuSelection != 1) {
			press(UP);
		}
	}

	/**
	 * From the main menu, selects an item with down and opens it with fire, then waits for the tick
	 * that opened it to end: it clears the fire press and the selection after setting screenState.
	 */
	static void open(int item, int screenState) {
		menu();
		while (game.menuSelection != item) {
			press(DOWN);
		}
		press(FIRE, screenState);
		ticks(1);
	}

	/** Holds a direction key while pos lies outside low..high. */
	static void steer(IntSupplier pos, int low, int high, int lowerKey, int raiseKey) {
		// pos is read afresh each time because the target can move between ticks. Above high,
		// lowerKey is held; below low, raiseKey is held. In kill, a soldier at x 80 has RIGHT held
		// until its x falls into 57..69.
		while (pos.getAsInt() < low || pos.getAsInt() > high) {
			int key = pos.getAsInt() > high ? lowerKey : raiseKey;
			game.gameCanvas.keyPressed(key);
			// The wait ends when pos is in range or when the game's pendingKey no longer equals
			// key. In the second case the outer loop presses the key again while pos is still out
			// of range.
			waitFor(() -> pos.getAsInt() >= low && pos.getAsInt() <= high || game.gameScreen.pendingKey != key);
			game.gameCanvas.keyReleased(key);
		}
	}

	/** Fires once at a target under the crosshair and waits for the shot and its blast to end. */
	static void shoot() {
		KnightRaid_SE1.GameScreen screen = game.gameScreen;
		// Fire is pressed only once the game reports a target in range. The helper then waits for
		// the arrow to appear before waiting for it and the blast to end, so the final check
		// cannot pass before the shot has started.
		waitFor(() -> screen.targetInRange);
		press(FIRE);
		waitFor(() -> screen.arrowActive);
		waitFor(() -> !screen.arrowActive && !screen.blastActive);
	}

	/** Aims at soldier i, as a player does, and shoots it. */
	static void kill(int i) {
		int[] soldier = game.soldierState[i];
		// The count is taken before aiming, so the check below measures this one shot.
		int dead = game.gameScreen.deadSoldiers;
		// Element 0 is brought into 57..69 with RIGHT held while it is above and LEFT while it is
		// below. Then element 1 is brought into 27..39 with DOWN and UP.
		steer(() -> soldier[0], 57, 69, RIGHT, LEFT);
		steer(() -> soldier[1], 27, 39, DOWN, UP);
		shoot();
		// Exactly one more dead soldier is required, so a shot that kills none, or more than one,
		// fails.
		if (game.gameScreen.deadSoldiers != dead + 1) {
			throw new AssertionError("soldier " + i + " not hit");
		}
	}

	/** Opens the level select from the main menu's first item and waits for the level's loading to end. */
	static void playLevel(int level) {
		open(1, 52);
		// Down is pressed until the selection reaches level. The level must be one the select lets
		// the selection reach.
		while (game.menuSelection < level) {
			press(DOWN);
		}
		press(FIRE, 10);
		// Requiring currentLevel as well stops a level still running from an earlier test from
		// passing the check.
		waitFor(() -> KnightRaid_SE1.screenMode == 2 && game.levelState == 1 && KnightRaid_SE1.currentLevel == level);
	}

	/** Ends the running level with the game's own onGameOver, goes on to the submit prompt and answers it with key. */
	static void nameEntry(int key) {
		// onGameOver runs on the test thread directly, not through a key or the timer.
		game.onGameOver();
		press(FIVE, 14);
		press(key);
		waitFor(() -> game.display.getCurrent() == game.nameEntryForm);
	}

	/** The level record store that loadProgress creates and saveProgress rewrites: the one that is not ScoreStore's. */
	static RecordStore levelStore() throws Exception {
		// The first store whose name differs from ScoreStore's is taken, so the helper relies on
		// no third store existing. With only ScoreStore's store, it fails.
		for (String name : RecordStore.listRecordStores()) {
			if (!name.equals(ScoreStore.STORE_NAME)) {
				return RecordStore.openRecordStore(name, false);
			}
		}
		throw new AssertionError("no level store");
	}

	/** The level progress that saveProgress keeps in the level record store. */
	static String savedLevel() throws Exception {
		RecordStore store = levelStore();
		// The bytes are decoded with the JVM's default charset, not UTF-8 as in ScoreStore. The
		// records read here are digits such as "2".
		String level = new String(store.getRecord(1));
		store.closeRecordStore();
		return level;
	}

	/** Triggers one of a form's commands, held in its private field, as the soft key would. */
	static void command(Displayable form, String field) throws Exception {
		// getDeclaredField finds only fields declared on the form's own class, not inherited ones.
		// setAccessible lets a private field be read.
		Field f = form.getClass().getDeclaredField(field);
		f.setAccessible(true);
		((CommandListener) form).commandAction((Command) f.get(form), form);
	}
}

/*
 * Runs a menu-driven arrow-shooting game as a MIDP MIDlet, with all state held in fields of the
 * outer class and shared by its inner classes. startApp schedules a 60 ms timer task that calls
 * GameCanvas.onTick, which advances the current screen and requests a repaint. The paint call then
 * draws either the menu screens (ScreenRenderer, chosen by screenState) or the level play
 * (GameScreen, chosen by levelState), depending on screenMode. Key handlers only set flags such as
 * fireRequested or pendingKey, which the next tick or paint consumes. Progress is kept in a record
 * store, the local score table goes through ScoreStore as one delimited string, and online scores
 * use HTTP from Form screens.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The inner classes read and write these fields directly instead of passing values, so a change to
 * any field's meaning affects every screen that touches it.
 */
public class KnightRaid_SE1 extends MIDlet {
	Display display;
	GameCanvas gameCanvas;
	ScreenRenderer screenRenderer;
	GameScreen gameScreen;
	SubmitScoreForm submitForm;
	HallOfFame hallOfFame;
	/**
	 * Page of the about screen, from 1 to 7, stepped by the up and down keys in handleKey and set
	 * back to 1 whenever the main menu is drawn.
	 */
	int creditPage = 1;
	/**
	 * Set to 0 when play starts or pauses, then counted up by paintGame and capped at 2.
	 */
	public int idleTicks;
	public boolean paused;
	/**
	 * Set by '*' on the submit prompt and cleared by '#'; NameEntryForm reads it to decide whether
	 * to go on to the online submit form.
	 */
	public boolean submitOnline;
	/**
	 * Y position of the scrolling hint shown after level 7; it drops 2 pixels per frame and wraps
	 * back to 110, and the level chooser resets it.
	 */
	int scrollOffset = 110;
	String scoreData;
	String tempName;
	String playerName;
	/**
	 * Parallel to scores: entry i's name goes with scores[i]. Slot 5 holds the newest entry before
	 * sortScores runs, and the top score screen shows only slots 0 to 4.
	 */
	String[] playerNames = {
			"Allen", "Weaver", "Sachs", "Rickman ", "Enrico", "Fern" };
	/**
	 * Zero until parseSaveData replaces them with the saved table.
	 */
	int[] scores = {
			0, 0, 0, 0, 0, 0
	};
	public int tempScore;
	public int sortSwapCount;
	public NameEntryForm nameEntryForm = new NameEntryForm();
	public TextField nameField;
	/**
	 * One player per entry of soundFiles, created by loadSounds; index 0 is the looping menu music
	 * that the menu paint starts and stops.
	 */
	Player[] players = new Player[3];
	InputStream[] soundStreams = new InputStream[3];
	String[] soundTypes = {
		"audio/midi", "audio/midi", "audio/midi"
	};
	String[] soundFiles = {
		"/sound/Intro.mid", "/sound/BowRelease.mid", "/sound/SoldiersKilled.mid"
	};
	RecordStore recordStore;
	/**
	 * Highest level the level chooser lets the cursor reach; loadProgress sets it from the record
	 * store, with 1 as the floor.
	 */
	int maxUnlockedLevel = 1;
	int startLevel = 1;
	/**
	 * Texts of the record store's records, read by loadProgress; only the first is parsed, as the
	 * saved level number.
	 */
	String[] records = new String[2];
	/**
	 * Cleared on the first game over screen and not set again in this class, so that screen saves
	 * progress at most once per run.
	 */
	boolean firstGameOver = true;
	/**
	 * While it is 10, the next fire key on a menu screen calls selectLevel, which sets it to 0;
	 * the pause menu's New Game sets it back to 10.
	 */
	int inputCooldown = 10;
	/**
	 * 1 after fire or 5 on a menu screen; updateScreen consumes it on the next tick, but only once
	 * subState is 5.
	 */
	int fireRequested;
	int screenWidth;
	int screenHeight;
	int frameCounter;
	int introTicks;
	int listTop;
	int listHeight;
	int cursorY;
	int charsPerLine;
	int scrollStep;
	int menuBaseY;
	int listScroll;
	int tickCounter;
	/**
	 * 0 means sound on and 1 means off; updateScreen toggles it from menu entry 4.
	 */
	byte soundOff = 0;
	/**
	 * Menu screen number: 0 splash, 1 intro, 2 main menu, 3 and 4 help pages, 5 local scores, 6
	 * hall of fame prompt, 7 about, 8 exit, 9 pause menu, 10 enter play, 11 game over, 14 submit
	 * prompt, 15 and 16 online forms, 52 level chooser.
	 */
	byte screenState;
	byte stateTimer;
	/**
	 * Set to 5 by the intro screen; updateScreen ignores fire until then, so fire during the
	 * splash does nothing.
	 */
	byte subState;
	/**
	 * Set to 1 by every unpaused game frame, so the main menu then resumes the level instead of
	 * opening the level chooser; game over and the final level set it back to 0.
	 */
	byte continueFlag;
	byte menuSelection;
	byte rowHeight;
	/**
	 * Value returned by MenuRenderer.drawScrolledText. Scrolling down is refused when it is 1 or 8
	 * and scrolling up when it is 1 or 2; the arrow drawing uses the same values.
	 */
	byte listState;
	/**
	 * Toggled by the 0 key; while true, moveCursor ignores axis 1 moves.
	 */
	boolean cursorLock;
	/**
	 * 1 after a game ends or a new game is chosen; updateScreen then labels the first menu entry
	 * "Play again".
	 */
	int playAgainFlag;
	/**
	 * Indexed by screenState - 3 in moveCursor's axis 1 branch; each value is divided by
	 * charsPerLine before use.
	 */
	int[] rowCounts = {1, 1, 1, 1, 1, 1};
	int submitScrollY = 110;
	/**
	 * A '#' marks a forced line break for wrapText; initTextLayout then replaces each '#' with a
	 * space so the marker is not drawn.
	 */
	public String[] helpTexts = {
			"Play as Lord Ram and win the epic battle against the demon king Ravan. Move the cursor over the soldier and press Fire/5 to shoot the arrow. Hit Ravan's abdominal portion (Tummy) continuously to destroy him, but in a time limit, otherwise you lose a chance.",
			"Move the cursor over a soldier and press Fire/5 to shoot the arrow. Hit Ravan's abdominal portion (Tummy) continuously to destroy him, but within a time limit, otherwise you lose a chance. # Press 6 or RIGHT : To move cursor right.# Press 2 or UP: To move cursor up. # Press 4 or LEFT: To move cursor left. # Press 8 or DOWN: To move cursor down. # Press 5 or FIRE: To shoot. # Press Right Soft Key - Pause. # Press Left Soft Key - Menu",
			"",
			"",
			"List of top 10 players and their score. Downloading data may take some time.# This functionality is available only with compatible handsets & operator networks.                   ",
			"Copyright \u00a9 Acme Games Ltd. For any enquiries, send an email to games# @acmegames.example  Visit us at www.acmegames.example"
	};
	/**
	 * Selection k (1-based) maps to menuItems[k - 1]. Entries 0 and 3 are rewritten each menu tick
	 * by updateScreen. Screens 3 and 4 take their title from menuItems[screenState - 2] and
	 * screens 5 to 7 from menuItems[screenState - 1], so reordering this array changes those
	 * titles.
	 */
	public String[] menuItems = {
			"Star2tplay", "Game2play",
			"How2play", "Sound on", "Top Score", "Hall of Fame", "About",
			"Exit"};
	public String[] levelNames = {
			"level 1", "level 2", "level 3", "level 4", "level 5", "level 6", "level 7", "level 8"
	};
	/**
	 * Pause menu selections 1 to 3 map to continue, new game and main menu in updateScreen.
	 */
	public String[] pauseItems = {
			"Continue2play", "New Game",
	"Main Menu"};
	/**
	 * These vectors hold the cumulative end offsets of wrapped lines that wrapText produces for
	 * the matching help text.
	 */
	public Vector helpPageOne = new Vector();
	public Vector helpPageTwo = new Vector();
	public Vector aboutPage = new Vector();
	public Vector hallLines = new Vector();
	public boolean firstRun = true;
	/**
	 * Running total across levels; drawBlast adds 50 per hit when a level is completed.
	 */
	public static int score;
	/**
	 * Level in play, 1 to 8; the soldier table is indexed with currentLevel - 1.
	 */
	public static int currentLevel = 0;
	Image introImage;
	Image arrowImage;
	Image arrowFlipImage;
	Image arrow270Image;
	Image arrow90Image;
	public Image levelIcon;
	Image frameImage;
	// 0 = loading, 1 = playing, 2 = level complete
	int levelState = -100;
	// 1 = menu screens, 2 = game screen
	static int screenMode = 1;
	Random random = new Random();
	/**
	 * The last value randomInRange produced, kept so the next call can avoid repeating it.
	 */
	int lastRandom;

	/**
	 * One row per level 1 to 7, each soldier given as {x, y, hit flag} in scene coordinates.
	 * resetLevel copies the row into soldierState, and that copy then moves as the view scrolls.
	 * Level 8 has no row here; it uses Ravan's position instead.
	 */
	final int[][][] soldierPositions = {
			{{92, 221, 0}, {178, 199, 0}, {225, 221, 0}, {347, 200, 0}, {427, 226, 0}, {528, 204, 0}},
			{{92, 221, 0}, {115, 131, 0}, {172, 135, 0}, {196, 201, 0}, {240, 130, 0}, {255, 221, 0}, {338, 130, 0},
					{329, 199, 0}, {371, 228, 0}, {457, 226, 0}, {528, 204, 0}, {541, 130, 0}},
			{{115, 131, 0}, {160, 97, 0}, {202, 130, 0}, {153, 130, 0}, {338, 130, 0}, {397, 104, 0}, {442, 130, 0},
					{485, 97, 0}, {519, 130, 0}, {530, 204, 0}, {457, 226, 0}, {399, 199, 0}, {363, 228, 0}, {329, 199, 0},
					{264, 202, 0}, {232, 235, 0}, {203, 201, 0}, {153, 221, 0}},
			{{230, 130, 0}, {270, 130, 0}, {340, 129, 0}, {440, 129, 0}, {500, 130, 0}, {560, 129, 0},
					{192, 206, 0}, {248, 206, 0}, {328, 205, 0}, {402, 205, 0}, {470, 201, 0}, {509, 201, 0}, {466, 239, 0},
					{237, 246, 0}},
			{{230, 130, 0}, {270, 130, 0}, {340, 129, 0}, {440, 129, 0}, {500, 130, 0}, {560, 129, 0},
					{192, 206, 0}, {248, 206, 0}, {328, 205, 0}, {402, 205, 0}, {470, 201, 0}, {509, 201, 0}, {90, 131, 0}},
			{{230, 130, 0}, {270, 130, 0}, {340, 129, 0}, {440, 129, 0}, {500, 130, 0}, {560, 129, 0},
					{192, 206, 0}, {248, 206, 0}, {328, 205, 0}, {402, 205, 0}, {470, 201, 0}, {509, 201, 0}, {90, 131, 0},
					{160, 97, 0}, {485, 97, 0}, {298, 106, 0}, {235, 242, 0}, {461, 238, 0}},
			{{230, 130, 0}, {270, 130, 0}, {340, 129, 0}, {440, 129, 0}, {500, 130, 0}, {560, 129, 0},
					{192, 206, 0}, {248, 206, 0}, {328, 205, 0}, {402, 205, 0}, {470, 201, 0}, {509, 201, 0}, {90, 131, 0},
					{160, 97, 0}, {485, 97, 0}, {298, 106, 0}, {235, 242, 0}, {461, 238, 0}}
	};
	/**
	 * Working copy for the current level: [0] screen x, [1] screen y, and [2] set to 1 when hit
	 * and back to 0 when a level 7 soldier returns.
	 */
	int[][] soldierState;
	/**
	 * Drives the whole game; the task scheduled in startApp runs onTick on this timer's thread
	 * every 60 ms.
	 */
	Timer gameTimer;
	TimerTask tickTask;

	public KnightRaid_SE1() {
		gameTimer = new Timer();
		gameCanvas = new GameCanvas();
		screenRenderer = new ScreenRenderer();
		gameScreen = new GameScreen();
		display = Display.getDisplay(this);
		// The GameCanvas constructor has already stored the real canvas size; these assignments
		// run after it, so the fixed 128 by 128 size is what the layout uses, matching the many
		// hard-coded coordinates.
		screenWidth = 128;
		screenHeight = 128;
	}

	/**
	 * This canvas is responsible for drawing the screens.
	 */
	final class GameCanvas extends Canvas {

		/**
		 * The size is written into the outer fields, which the outer constructor overwrites right
		 * after this constructor returns.
		 */
		GameCanvas() {
			screenWidth = getWidth();
			screenHeight = getHeight();
		}

		/**
		 * Called on the UI thread after each repaint request from onTick. Menu screen 10 sets
		 * screenMode to 2, and game over, pause, the forms and the last level set it back to 1.
		 */
		public void paint(Graphics g) {
			switch (screenMode) {
			case 1:
				screenRenderer.paintScreen(g);
				return;
			case 2:
				gameScreen.paintGame(g);
				break;
			default:
				break;
			}
		}

		/**
		 * The game screen gets every press, and also a matching release through keyReleased so
		 * held keys can scroll; menu screens only react to presses.
		 */
		public void keyPressed(int keyCode) {
			switch (screenMode) {
			case 1:
				screenRenderer.handleKey(keyCode);
				return;
			case 2:
				gameScreen.handleKey(keyCode);
				break;
			default:
				break;
			}
		}

		public void keyReleased(int keyCode) {
			switch (screenMode) {
			case 1:
				return;
			case 2:
				gameScreen.keyReleased(keyCode);
				break;
			default:
				break;
			}
		}

		/**
		 * Runs on the timer thread. During play only the tick counter moves here, because the
		 * level logic runs inside paintGame; the online forms count their own ticks so that their
		 * network calls start a fixed number of ticks later.
		 */
		public void onTick() {
			if (screenState == 10) {
				gameScreen.advanceTick();
				frameCounter++;
			} else if (screenState == 15) {
				submitForm.onTick();
			} else if (screenState == 16) {
				hallOfFame.onTick();
			} else {
				screenRenderer.updateScreen();
				frameCounter++;
			}
			// The repaint is requested after the state step, so the paint that follows shows the
			// updated state.
			repaint();
		}
	}

	final class ScreenRenderer {

		/**
		 * Paints one frame of the current menu screen. Some cases also change state, for example
		 * the splash advancing to the intro, case 10 switching to play, and case 8 exiting, so
		 * painting is part of the control flow and not just drawing.
		 */
		void paintScreen(Graphics g) {
			try {
				// On every menu frame after the splash, the intro music is started or stopped to
				// match soundOff, so toggling sound in the menu takes effect on the next frame.
				if (screenState > 0) {
					if (soundOff == 0) {
						playSound(0);
					} else {
						try {
							players[0].stop();
						} catch (Exception e) {
							System.out.println("error in stopping 0");
						}
					}
				}
			} catch (Exception snderr) {
				System.out.println("error in playing=" + snderr.toString());
			}

			switch (screenState) {
			case 0:
				try {
					// Each resource is loaded on its own frame (6, 7 and 8) so the progress bar
					// keeps moving between the slow loads.
					switch (stateTimer) {
					case 6:
						if (frameImage == null) {
							frameImage = Image.createImage("/frame.png");
						}
						break;
					case 7:
						if (introImage == null) {
							introImage = Image.createImage("/intro.png");
						}
						System.out.println(introImage);
						break;
					case 8:
						loadSounds();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					g.setColor(255, 255, 255);
					g.drawString(e.toString(), 50, 80, 20);
					System.out.println("error in img crtin count=" + stateTimer);
				}
				// Worked example: at stateTimer 21 the filled bar is 21 * 5 = 105 pixels wide, the
				// same width as the outline, and the splash ends on that frame.
				++stateTimer;
				g.setColor(255, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0, 0, 0);
				g.fillRect(12, 118, stateTimer * 5, 5);
				g.setColor(255, 180, 0);
				g.drawRect(12, 118, 105, 5);
				g.setColor(0x00FFFFFF);
				// Anchor values used with drawString and drawImage are sums of Graphics constants:
				// 17 is HCENTER|TOP, 20 is LEFT|TOP, 24 is RIGHT|TOP, 33 is HCENTER|BOTTOM, 36 is
				// LEFT|BOTTOM and 40 is RIGHT|BOTTOM.
				g.drawString("Brought to you by", screenWidth / 2, 30, 17);
				g.drawString("Acme Games", screenWidth / 2, 45, 17);

				// Text layout is built here, once the splash ends and before any help screen can
				// draw the wrapped lines.
				if (stateTimer >= 21) {
					resetIntroState();
					initTextLayout();
					screenState = 1;
					stateTimer = 0;
					subState = 0;
					return;
				}
				break;
			case 1:
				introTicks++;
				g.drawImage(introImage, screenWidth / 2, screenHeight, 33);
				g.setColor(0, 0, 0);
				// The prompt is skipped on one tick in four, which makes it blink.
				if (tickCounter % 4 != 0) {
					g.drawString("Press 5", screenWidth / 2 + 2, screenHeight - 1, 33);
				}
				// Enables fire handling in updateScreen; until this screen is shown, fire is
				// ignored.
				subState = 5;
				return;
			// Main menu. Resetting creditPage and submitScrollY here makes the about pages and the
			// submit prompt start from the top the next time they open.
			case 2:
				introImage = null;
				creditPage = 1;
				submitScrollY = 110;
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// The frame image is released when play starts, so it is reloaded here; the fort
				// images are released first so both sets are not held at once.
				if (frameImage == null) {
					gameScreen.fortImage1 = null;
					gameScreen.fortImage2 = null;
					gameScreen.fortImage3 = null;
					try {
						frameImage = Image.createImage("/frame.png");
					} catch (Exception error) {
						System.out.println("error in textBG");
					}
				}
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				MenuRenderer.drawSelectedItemWithArrows(g, menuItems, screenWidth / 2, 10, menuSelection, arrowImage, arrowFlipImage);
				return;
			// First help page. The arrows show only while drawScrolledText reports that more text
			// lies in that direction.
			case 3:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				g.drawString(menuItems[screenState - 2], screenWidth / 2, 6, 17);
				listState = MenuRenderer.drawScrolledText(g, helpPageOne, helpTexts[0], screenWidth,
						screenHeight, listTop, listHeight, rowHeight, screenWidth / 2, cursorY + 10, listScroll, scrollStep);
				g.setClip(0, 0, screenWidth, screenHeight);
				if (listState != 1) {
					if (listState != 2) {
						drawArrow(g, screenWidth / 2, listTop + 2 * rowHeight - 2 - 2, 6, 270);
					}
					if (listState != 8) {
						drawArrow(g, screenWidth / 2, menuBaseY + 2 * rowHeight + listHeight - 11, 6, 90);
					}
				}
				g.setColor(0, 0, 0);
				g.fillRect(screenWidth - 45, screenHeight - 16, 45, 18);
				g.setColor(255, 255, 255);
				g.drawString("Back(#)", screenWidth - 1, screenHeight - 15, 24);
				return;
			case 4:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				g.drawString(menuItems[screenState - 2], screenWidth / 2, 10, 17);
				listState = MenuRenderer.drawScrolledText(g, helpPageTwo, helpTexts[1], screenWidth,
						screenHeight, listTop, listHeight, rowHeight, screenWidth / 2, cursorY + 10, listScroll, scrollStep);
				g.setClip(0, 0, screenWidth, screenHeight);
				if (listState != 1) {
					if (listState != 2) {
						drawArrow(g, screenWidth / 2, listTop + 2 * rowHeight - 2 - 2, 6, 270);
					}
					if (listState != 8) {
						drawArrow(g, screenWidth / 2, menuBaseY + 2 * rowHeight + listHeight - 11, 6, 90);
					}
				}
				g.setColor(0, 0, 0);
				g.fillRect(screenWidth - 45, screenHeight - 16, 45, 18);
				g.setColor(255, 255, 255);
				g.drawString("Back(#)", screenWidth - 1, screenHeight - 15, 24);
				return;
			case 5:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawString(menuItems[screenState - 1], screenWidth / 2, 7, 17);
				g.drawString("Name", 27, 22, 20);
				g.drawString("Score", 112, 22, 24);
				// Only slots 0 to 4 are listed, 14 pixels apart; slot 5 is the spill slot used
				// while a new score is inserted.
				for (int i = 0; i < scores.length - 1; i++) {
					g.drawString(playerNames[i], 27, i * 14 + 37, 20);
					g.drawString("" + scores[i], 112, i * 14 + 37, 24);
				}
				g.setColor(0, 0, 0);
				g.fillRect(screenWidth - 45, screenHeight - 16, 45, 18);
				g.setColor(255, 255, 255);
				g.drawString("Back(#)", screenWidth - 1, screenHeight - 15, 24);
				return;
			// Hall of fame prompt: '*' opens the online list and '#' returns to the menu, both
			// handled in handleKey's default branch.
			case 6:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawString(menuItems[screenState - 1], screenWidth / 2, 10, 17);
				listState = MenuRenderer.drawScrolledText(g, hallLines, helpTexts[4], screenWidth,
						screenHeight, listTop, listHeight, rowHeight, screenWidth / 2, cursorY + 10, listScroll, scrollStep);
				g.setColor(0, 0, 0);
				g.fillRect(screenWidth - 45, screenHeight - 16, 45, 18);
				// A second black box behind the left label, matching the one behind "Back(#)".
				g.fillRect(0, screenHeight - 16, 55, 18);
				g.setColor(255, 255, 255);
				g.drawString("Back(#)", screenWidth - 1, screenHeight - 15, 24);
				g.drawString("Continue(*)", 1, screenHeight - 15, 20);
				if (listState != 1) {
					if (listState != 2) {
						drawArrow(g, screenWidth / 2, listTop + 2 * rowHeight - 2 - 2, 6, 270);
					}
					if (listState != 8) {
						drawArrow(g, screenWidth / 2, menuBaseY + 2 * rowHeight + listHeight - 11, 6, 90);
						return;
					}
				}
				break;
			// About screen. Each creditPage value draws its own page; the up and down keys in
			// handleKey keep the page between 1 and 7.
			case 7:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				if (creditPage == 1) {
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(frameImage, screenWidth / 2, 0, 17);
					g.setColor(255, 255, 255);
					g.drawString(menuItems[screenState - 1], screenWidth / 2, 7, 17);
					g.drawString("Copyright \u00a9", screenWidth / 2, 25, 17);
					g.drawString("Acme Games Ltd.", screenWidth / 2, 39, 17);
					g.drawString("For any", screenWidth / 2, 53, 17);
					g.drawString("enquiries, send", screenWidth / 2, 67, 17);
					g.drawString("an email to", screenWidth / 2, 81, 17);
					g.drawString("games@acmegames", screenWidth / 2, 95, 17);
					drawArrow(g, screenWidth / 2, 114, 6, 90);
				} else if (creditPage == 2) {
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(frameImage, screenWidth / 2, 0, 17);
					g.setColor(255, 255, 255);
					g.drawString(menuItems[screenState - 1], screenWidth / 2, 7, 17);
					g.drawString(".example", screenWidth / 2, 40, 17);
					g.drawString("Visit us at", screenWidth / 2, 54, 17);
					g.drawString("www.acmegames", screenWidth / 2, 68, 17);
					g.drawString(".example", screenWidth / 2, 82, 17);
					drawArrow(g, screenWidth / 2, 25, 6, 270);
					drawArrow(g, screenWidth / 2, 110, 6, 90);
				} else if (creditPage == 4) {
					g.setColor(242, 242, 49);
					g.drawString("Tester", screenWidth / 2, 40, 17);
					g.drawString("Team Leader", screenWidth / 2, 68, 17);
					g.setColor(255, 255, 255);
					g.drawString("Sam Porter", screenWidth / 2, 54, 17);
					g.drawString("Lee Carter", screenWidth / 2, 82, 17);
					g.drawString("Credits", screenWidth / 2, 7, 17);
					drawArrow(g, screenWidth / 2, 25, 6, 270);
					drawArrow(g, screenWidth / 2, 106, 6, 90);
				} else if (creditPage == 6) {
					g.setColor(242, 242, 49);
					g.drawString("Concept Writer", screenWidth / 2, 35, 17);
					g.drawString("Illustrations", screenWidth / 2, 77, 17);
					g.setColor(255, 255, 255);
					g.drawString("Jordan", screenWidth / 2, 49, 17);
					g.drawString("Blake", screenWidth / 2, 63, 17);
					g.drawString("Dana Fox", screenWidth / 2, 91, 17);
					drawArrow(g, screenWidth / 2, 25, 6, 270);
					drawArrow(g, screenWidth / 2, 109, 6, 90);
					g.drawString("Credits", screenWidth / 2, 7, 17);
				} else if (creditPage == 7) {
					g.setColor(242, 242, 49);
					g.drawString("Art Director", screenWidth / 2, 40, 17);
					g.drawString("Creative Head", screenWidth / 2, 68, 17);
					g.setColor(255, 255, 255);
					g.drawString("Chris Hale", screenWidth / 2, 54, 17);
					g.drawString("Robin Lane", screenWidth / 2, 82, 17);
					drawArrow(g, screenWidth / 2, 27, 6, 270);
					g.drawString("Credits", screenWidth / 2, 7, 17);
				} else if (creditPage == 5) {
					g.setColor(242, 242, 49);
					g.drawString("Game Producer", screenWidth / 2, 40, 17);
					g.drawString("Programming", screenWidth / 2, 68, 17);
					g.setColor(255, 255, 255);
					g.drawString("Alex Moore", screenWidth / 2, 54, 17);
					g.drawString("Kim Reed", screenWidth / 2, 82, 17);
					g.drawString("Credits", screenWidth / 2, 7, 17);
					drawArrow(g, screenWidth / 2, 27, 6, 270);
					drawArrow(g, screenWidth / 2, 106, 6, 90);
				} else if (creditPage == 3) {
					g.setColor(255, 255, 255);
					g.drawString(menuItems[screenState - 1], screenWidth / 2, 7, 17);
					g.setColor(242, 242, 49);
					g.drawString("Midlet Name", screenWidth / 2, 35, 17);
					g.drawString("Version", screenWidth / 2, 70, 17);
					g.setColor(255, 255, 255);
					g.drawString("RavanKhallas", screenWidth / 2, 50, 17);
					g.drawString("1.0", screenWidth / 2, 85, 17);
					drawArrow(g, screenWidth / 2, 25, 6, 270);
					drawArrow(g, screenWidth / 2, 105, 6, 90);
				}
				g.setColor(0, 0, 0);
				g.fillRect(screenWidth - 45, screenHeight - 16, 45, 18);
				g.setColor(255, 255, 255);
				g.drawString("Back(#)", screenWidth - 1, screenHeight - 15, 24);
				return;
			// Exit: progress is saved by destroyApp before the MIDlet reports itself destroyed.
			case 8:
				destroyApp(false);
				notifyDestroyed();
				return;
			case 9:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(frameImage, screenWidth / 2, 0, 17);
				MenuRenderer.drawSelectedItemWithArrows(g, pauseItems, screenWidth / 2, 20, menuSelection, arrowImage, arrowFlipImage);
				return;
			// Entering play. The menu images are released to free memory for the level images, the
			// fort images are loaded if an earlier screen released them, and the menu music is
			// stopped.
			case 10:
				idleTicks = 0;
				paused = false;
				if (playAgainFlag == 1) {
					playAgainFlag = 0;
				}
				frameImage = null;
				introImage = null;
				try {
					if (gameScreen.fortImage1 == null) {
						gameScreen.fortImage1 = Image.createImage("/fort01.png");
					}
					if (gameScreen.fortImage2 == null) {
						gameScreen.fortImage2 = Image.createImage("/fort02.png");
					}
					if (gameScreen.fortImage3 == null) {
						gameScreen.fortImage3 = Image.createImage("/fort03.png");
					}
				} catch (Exception error) {
					System.out.println("error a==10");
				}
				try {
					players[0].stop();
				} catch (Exception err) {
					System.out.println("error in intro snd stopping" + err.toString());
				}
				// From the next paint on, GameCanvas routes painting and keys to GameScreen, while
				// screenState stays 10 so onTick keeps calling advanceTick.
				screenMode = 2;
				return;
			// Game over. The level images are released, and fire moves to the submit prompt
			// through updateScreen.
			case 11:
				gameScreen.fortImage1 = null;
				gameScreen.fortImage2 = null;
				gameScreen.fortImage3 = null;
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawString("Soldiers are", screenWidth / 2, 5, 17);
				g.drawString("alerted!! We", screenWidth / 2, 20, 17);
				g.drawString("must wait for", screenWidth / 2, 35, 17);
				g.drawString("some time.", screenWidth / 2, 50, 17);
				g.drawString("GAME OVER", screenWidth / 2, 75, 17);
				if (frameCounter % 4 != 0) {
					g.drawString("Press 5", screenWidth / 2, screenHeight - 15, 17);
				}
				if (firstRun) {
					firstRun = false;
				}
				if (firstGameOver) {
					firstGameOver = false;
					saveProgress();
				}
				return;
			case 13:
				return;
			case 14:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				// The text scrolls up 2 pixels per frame inside the clip from y 3 to y 110.
				// Starting at 110, it takes 129 frames to reach -148, which passes the -147 limit;
				// the last line, at +135, is then above the clip, so the scroll restarts from the
				// bottom.
				submitScrollY = submitScrollY - 2;
				g.setClip(0, 3, 128, 107);
				g.drawString("Wanna compete", screenWidth / 2, submitScrollY, 17);
				g.drawString("with other", screenWidth / 2, submitScrollY + 15, 17);
				g.drawString("gamers? Submit", screenWidth / 2, submitScrollY + 30, 17);
				g.drawString("your score now...", screenWidth / 2, submitScrollY + 45, 17);
				g.drawString("(Note: This", screenWidth / 2, submitScrollY + 60, 17);
				g.drawString("functionality", screenWidth / 2, submitScrollY + 75, 17);
				g.drawString("is available only", screenWidth / 2, submitScrollY + 90, 17);
				g.drawString("with compatible", screenWidth / 2, submitScrollY + 105, 17);
				g.drawString("handsets &", screenWidth / 2, submitScrollY + 120, 17);
				g.drawString("operator networks.)", screenWidth / 2, submitScrollY + 135, 17);
				if (submitScrollY <= -147) {
					submitScrollY = 110;
				}
				g.setClip(0, 0, 128, 128);
				g.drawString("Yes(*)", 1, screenHeight, 36);
				g.drawString("No(#)", screenWidth - 1, screenHeight, 40);
				break;
			// Level chooser. The cursor cannot go past maxUnlockedLevel, and fire starts the
			// highlighted level through updateScreen's case 52.
			case 52:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				scrollOffset = 110;
				g.drawString("Choose Level", screenWidth / 2, 1, 17);
				MenuRenderer.drawOptionListWithMarkers(g, levelNames, screenWidth / 2,
						15, menuSelection, maxUnlockedLevel, levelIcon);
				return;
			default:
				break;
			}
		}

		/**
		 * Runs once per menu tick. It consumes a pending fire for the current screen, then
		 * refreshes the sound label and the first menu label, and sets levelState so that resuming
		 * skips asset loading while a fresh game reloads.
		 */
		void updateScreen() {
			tickCounter++;
			// The counter wraps after 1000 to stay small; screens only use it modulo 4, 10 or 20,
			// so the wrap causes at most a one-frame hitch in blinking.
			if (tickCounter > 1000) {
				tickCounter = 0;
			}

			if (fireRequested == 1 && subState == 5) {
				switch (screenState) {
				case 1:
					screenState = 2;
					fireRequested = 0;
					break;
				case 2:
					cursorLock = false;
					listScroll = 0;
					listState = 0;
					// menuSelection is 1-based; the cases follow the order of menuItems.
					switch (menuSelection) {
					case 1:
						// Without a level in progress, the saved progress is read so the chooser
						// knows how far the player may go; with one in progress, play resumes on
						// screen 10.
						if (continueFlag == 0) {
							screenState = 52;
							loadProgress();
						} else if (continueFlag == 1) {
							screenState = 10;
						}
						menuSelection = 1;
						fireRequested = 0;
						cursorY = menuBaseY;
						break;
					case 2:
						screenState = 3;
						fireRequested = 0;
						cursorY = menuBaseY;
						break;
					case 3:
						screenState = 4;
						fireRequested = 0;
						cursorY = menuBaseY;
						break;
					// Only the flag changes here; the label and the music react on the next tick.
					case 4:
						if (soundOff == 0) {
							soundOff = 1;
							fireRequested = 0;
						} else if (soundOff == 1) {
							soundOff = 0;
							fireRequested = 0;
						}
						break;
					case 5:
						screenState = 5;
						fireRequested = 0;
						cursorY = menuBaseY;
						break;
					case 6:
						screenState = 6;
						fireRequested = 0;
						cursorY = menuBaseY;
						break;
					case 7:
						screenState = 7;
						fireRequested = 0;
						cursorY = menuBaseY;
						break;
					case 8:
						screenState = 8;
						destroyApp(false);
						notifyDestroyed();
						break;
					default:
						break;
					}
					break;
				// Pause menu: continue, new game (through the level chooser, with saved progress
				// reloaded) or main menu (keeping the level resumable).
				case 9:
					switch (menuSelection) {
					case 1:
						screenState = 10;
						fireRequested = 0;
						menuSelection = 1;
						continueFlag = 1;
						playAgainFlag = 0;
						break;
					case 2:
						screenState = 52;
						fireRequested = 0;
						continueFlag = 0;
						playAgainFlag = 1;
						resetIntroState();
						menuSelection = 1;
						inputCooldown = 10;
						loadProgress();
						break;
					case 3:
						screenState = 2;
						fireRequested = 0;
						menuSelection = 1;
						continueFlag = 1;
						playAgainFlag = 0;
						break;
					default:
						break;
					}
					break;
				// The game over screen only leads to the submit prompt, 14.
				case 11:
					if (fireRequested == 1) {
						screenState = 14;
					}
					fireRequested = 0;
					cursorY = menuBaseY;
					break;
				case 12:
					screenState = 10;
					fireRequested = 0;
					menuSelection = 1;
					break;
				case 13:
					if (stateTimer >= 20) {
						screenState = 10;
						fireRequested = 0;
						menuSelection = 1;
						stateTimer = 0;
					}
					break;
				case 52:
					// The chosen entry becomes the level. levelState 0 makes the game screen run
					// its loading sequence, which calls resetLevel again at step 10.
					currentLevel = menuSelection;
					if (playAgainFlag != 1 && continueFlag == 1) {
						screenState = 52;
						fireRequested = 0;
						menuSelection = 1;
					} else {
						screenState = 10;
						fireRequested = 0;
						menuSelection = 1;
						resetIntroState();
						continueFlag = 0;
					}
					cursorY = menuBaseY;
					gameScreen.resetLevel();
					levelState = 0;
					break;
				// Fire on any other screen, such as the help, score, about and submit prompt
				// screens, returns to the main menu.
				default:
					screenState = 2;
					fireRequested = 0;
					cursorY = menuBaseY;
					break;
				}
			}

			if (soundOff == 0) {
				menuItems[3] = "Sound (on)";
			} else {
				menuItems[3] = "Sound (off)";
			}
			// The first label depends on these flags in this order: after a game ends it is "Play
			// again", while a level is resumable it is a continue label with levelState 1, and
			// otherwise a start label with levelState 0 so the next game loads its assets.
			if (playAgainFlag == 1) {
				menuItems[0] = "Play again";
				return;
			}
			if (continueFlag == 1) {
				menuItems[0] = "Continue2play";
				levelState = 1;
				return;
			}
			menuItems[0] = "Start2play";
			levelState = 0;
		}

		/**
		 * Reloads the saved progress, then sets the level to the given one and clears the
		 * first-fire guard.
		 */
		public void selectLevel(int level) {
			loadProgress();
			currentLevel = level;
			inputCooldown = 0;
		}

		/**
		 * Key codes -1 to -4 are the directions, paired in updateScene with the 2, 8, 4 and 6
		 * keys, and -5 is fire. Each branch checks screenState because one key does different
		 * things on different screens.
		 */
		void handleKey(int keyCode) {
			switch (keyCode) {
			case -5:
				if (fireRequested == 0) {
					fireRequested = 1;
				}
				// On the first fire after start or after New Game, the saved progress is loaded
				// and the level set to startLevel. The fire flag stays set, so updateScreen still
				// acts on it.
				if (inputCooldown == 10) {
					selectLevel(startLevel);
					return;
				}
				break;
			// Left and right cycle the main menu. Worked example with 8 items: from 8, right gives
			// 9, which wraps to 1; from 1, left gives 0, which wraps to 8.
			case -4:
				if (screenState == 2) {
					menuSelection++;
					if (menuSelection > menuItems.length) {
						menuSelection = 1;
						return;
					}
				}
				break;
			case -3:
				if (screenState == 2) {
					menuSelection--;
					if (menuSelection <= 0) {
						menuSelection = (byte) menuItems.length;
						return;
					}
				}
				break;
			case -2:
				// The list scrolls by scrollStep through moveCursor, unless drawScrolledText has
				// reported that the end was reached.
				if (screenState > 2 && screenState < 8 && listState != 1 && listState != 8) {
					moveCursor(2, scrollStep);
				}
				if (screenState == 9) {
					menuSelection++;
					if (menuSelection > pauseItems.length) {
						menuSelection = 1;
					}
				}
				if (screenState == 2) {
					menuSelection++;
					if (menuSelection > menuItems.length) {
						menuSelection = 1;
					}
				}
				// About pages stop at 7 going down and at 1 going up.
				if (screenState == 7) {
					if (creditPage == 7) {
						creditPage = 7;
						return;
					}
					creditPage++;
					return;
				}
				// The level cursor stops at the highest unlocked level, so locked levels cannot be
				// chosen.
				if (screenState == 52) {
					if (menuSelection < maxUnlockedLevel) {
						menuSelection++;
					}
					if (menuSelection > levelNames.length) {
						menuSelection = 1;
						return;
					}
				}
				break;
			case -1:
				if (screenState > 2 && screenState < 8 && listState != 1 && listState != 2) {
					moveCursor(2, -scrollStep);
				}
				if (screenState == 9) {
					menuSelection--;
					if (menuSelection <= 0) {
						menuSelection = (byte) pauseItems.length;
					}
				}
				if (screenState == 2) {
					menuSelection--;
					if (menuSelection <= 0) {
						menuSelection = (byte) menuItems.length;
					}
				}
				if (screenState == 7) {
					if (creditPage == 1) {
						creditPage = 1;
						return;
					}
					creditPage--;
					return;
				}
				if (screenState == 52) {
					menuSelection--;
					if (menuSelection < 1) {
						menuSelection = 1;
						return;
					}
				}
				break;
			default:
				// '*' and -6 skip to the code after this block. That code opens the online
				// hall of fame from screen 6 or name entry from the submit screen.
				if (keyCode != Canvas.KEY_STAR && keyCode != -6) {
					if (keyCode == Canvas.KEY_NUM0) {
						cursorLock = !cursorLock;
						return;
					}
					// '#' means back. On screen 6 it returns to the menu; on screen 14 it declines
					// online submission but may still record the score locally.
					if (keyCode == Canvas.KEY_POUND) {
						if (screenState != 6 && screenState != 14) {
							screenState = 2;
						}
						if (screenState == 6) {
							screenState = 2;
							fireRequested = 0;
							screenMode = 1;
							return;
						}
						if (screenState == 14) {
							submitOnline = false;
							// The score goes into spill slot 5. Worked example: with the top five
							// at 500, 400, 300, 200 and 100, a score of 100 beats none of them and
							// skips name entry, while 150 beats 100 and opens it.
							scores[5] = score;
							// no name entry when the score does not beat any of the top five
							if (score <= scores[0] &&
									score <= scores[1] &&
									score <= scores[2] &&
									score <= scores[3] &&
									score <= scores[4]) {
								screenState = 2;
								playAgainFlag = 1;
								screenMode = 1;
								return;
							}
							// A new form is made each time, which also replaces the shared
							// nameField so the field starts empty.
							nameEntryForm = new NameEntryForm();
							display.setCurrent(nameEntryForm);
							return;
						}
						break;
					}
					if (keyCode == Canvas.KEY_NUM5 && fireRequested == 0) {
						fireRequested = 1;
					}
					break;
				}
				// '*' on the hall of fame prompt opens the online list form; screen 16 makes
				// onTick drive its fetch.
				if (screenState == 6) {
					hallOfFame = new HallOfFame();
					hallOfFame.fetchState = 1;
					display.setCurrent(hallOfFame);
					screenState = 16;
				}
				// '*' on the submit prompt opens name entry with online submission requested.
				if (screenState == 14) {
					nameEntryForm = new NameEntryForm();
					display.setCurrent(nameEntryForm);
					submitOnline = true;
					return;
				}
				if (fireRequested == 0) {
					fireRequested = 1;
					return;
				}
				break;
			}
		}
	}

	/**
	 * Level play while screenMode is 2. levelState 0 loads assets, 1 plays and 2 shows the level
	 * complete screen.
	 */
	final class GameScreen {
		/**
		 * Direction key held during play, or -100 for none; updateScene scrolls by it each frame
		 * until keyReleased clears it.
		 */
		int pendingKey = -100;
		/**
		 * Frame count of the loading sequence, incremented by paintGame after each loadAssets
		 * call.
		 */
		int loadStep = 0;
		/**
		 * Time left in frames, shown divided by 10; resetLevel sets it to the level's value times
		 * 10.
		 */
		int timeLeft = 0;
		/**
		 * Hits landed in this level; level 7 counts a returned soldier's second hit as well.
		 */
		int deadSoldiers = 0;
		/**
		 * Scratch value for drawScene. After drawScene it equals fortY, which is what
		 * updateScene's vertical limits test.
		 */
		int viewY = 0;
		int scrollX = 0;
		int scrollY = 0;
		/**
		 * Scroll steps per frame: the fort layer moves 3 pixels and the castle layer 2 (after
		 * resetLevel), so the castle layer moves slower than the fort and soldiers.
		 */
		int scrollSpeed = 1;
		int castleX = 0;
		int castleY = 0;
		int castleStep = 3;
		int fortX = 0;
		int fortY = 40;
		int fortStep = 3;
		Image fortImage1;
		Image fortImage2;
		Image fortImage3;
		Image groundImage;
		Image groundFlipImage;
		Image groundFlip4Image;
		Image castleImage;
		Image castleFlipImage;
		Image bowImage;
		Image[] arrowImages = new Image[3];
		int arrowAnimStep = 0;
		int arrowX = -100;
		int arrowY = -100;
		int arrowFrame = 0;
		boolean arrowActive = false;
		Image soldierImage;
		int targetIndex = -1;
		boolean targetInRange = false;
		/**
		 * Walking direction flags for the first 12 soldiers on levels 4 to 6; see updateScene.
		 */
		boolean[] soldierReturning = new boolean[12];
		/**
		 * Level 7 only: 0 until the soldier is hit, then counted up each frame. At 50 the soldier
		 * returns, and later values drive the blinking in drawSoldiers.
		 */
		int[] soldierTimers;
		int soldiersLeft = 0;
		Image blastImage;
		/**
		 * Frame of the hit animation, 0 to 4; -1 before the first hit.
		 */
		int blastFrame = -1;
		int blastX = -1000;
		boolean blastActive = false;
		Image ravanImage = null;
		/**
		 * Ravan's screen position on level 8; it moves with the scene and wanders by itself in
		 * updateScene.
		 */
		int ravanX = 50;
		int ravanY = 100;
		int ravanDir = -1;

		/**
		 * The constructor only sets the outer firstRun flag; level data is set up by resetLevel.
		 */
		GameScreen() {
			firstRun = true;
		}

		/**
		 * Puts the level named by currentLevel back to its start. Scroll offsets, arrow and blast
		 * state are cleared, soldiers are copied from the table, and the time is set. The loading
		 * sequence (step 10) and the level complete screen both call it.
		 */
		public void resetLevel() {
			deadSoldiers = 0;
			inputCooldown = 0;
			pendingKey = -100;
			viewY = 0;
			scrollX = 0;
			scrollY = 0;
			scrollSpeed = 1;
			castleX = 0;
			castleY = 0;
			castleStep = 2;
			fortX = 0;
			fortY = 0;
			fortStep = 3;
			arrowAnimStep = 0;
			arrowX = -100;
			arrowY = -100;
			arrowFrame = 0;
			arrowActive = false;
			targetIndex = -1;
			blastFrame = -1;
			blastX = -1000;
			blastActive = false;
			targetInRange = false;
			paused = false;
			// Level 8 has no soldier row, since the table holds seven rows, so the copy is skipped
			// there.
			if (currentLevel < 8) {
				soldierState = new int[soldierPositions[currentLevel - 1].length][3];
				System.out.println("solodier no=" + soldierState.length);
				for (int i = 0; i < soldierState.length; i++) {
					// Rows are copied one by one, because scrolling and hits change soldierState
					// and the table must stay as the start layout for the next play.
					System.arraycopy(soldierPositions[currentLevel - 1][i], 0, soldierState[i], 0,
							soldierPositions[currentLevel - 1][i].length);
				}
				soldiersLeft = soldierState.length;
			}

			// soldiers on level 7 come back once, so each must be hit twice
			if (currentLevel == 7) {
				soldiersLeft = soldierState.length * 2;
			}
			// Worked example: level 1 gets 100 * 10 = 1000 frames, shown as "Time= 100" at the
			// start.
			try {
				switch (currentLevel) {
				case 1:
					timeLeft = 100;
					break;
				case 2:
					timeLeft = 100;
					break;
				case 3:
					timeLeft = 200;
					break;
				case 4:
					timeLeft = 200;
					break;
				case 5:
					timeLeft = 200;
					break;
				case 6:
					timeLeft = 250;
					break;
				case 7:
					timeLeft = 350;
					soldierTimers = new int[soldierPositions[currentLevel - 1].length];
					for (int i = 0; i < soldierTimers.length; i++) {
						soldierTimers[i] = 0;
					}
					break;
				// The final level drops the soldier and castle images and loads Ravan's image
				// instead.
				case 8:
					timeLeft = 500;
					ravanX = 100;
					ravanY = 100;
					soldierImage = null;
					castleImage = null;
					try {
						if (ravanImage == null) {
							ravanImage = Image.createImage("/ravan.png");
						}
					} catch (Exception error) {
						System.out.println("in init=" + error.toString());
					}
					break;
				default:
					break;
				}
				timeLeft = timeLeft * 10;
			} catch (Exception error) {
				System.out.println("in init=" + currentLevel + " " + error.toString());
			}
		}

		/**
		 * Runs once per loading frame with loadStep counting up. Image groups load on steps 1, 3,
		 * 5 and 7 and the level is reset on step 10, so each slow load gets its own frame and the
		 * bar advances between them. Images already present are kept.
		 */
		public void loadAssets(Graphics g) {
			try {
				switch (loadStep) {
				case 1:
					if (fortImage1 == null) {
						fortImage1 = Image.createImage("/fort01.png");
					}
					if (fortImage2 == null) {
						fortImage2 = Image.createImage("/fort02.png");
					}
					if (fortImage3 == null) {
						fortImage3 = Image.createImage("/fort03.png");
					}
					break;
				case 3:
					if (groundImage == null) {
						groundImage = Image.createImage("/ground01.png");
					}
					if (groundFlipImage == null) {
						groundFlipImage = Image.createImage("/ground01_f.png");
					}
					if (groundFlip4Image == null) {
						groundFlip4Image = Image.createImage("/ground01_4f.png");
					}
					if (castleImage == null) {
						castleImage = Image.createImage("/castle.png");
					}
					if (castleFlipImage == null) {
						castleFlipImage = Image.createImage("/castle_f.png");
					}
					break;
				case 5:
					if (bowImage == null) {
						bowImage = Image.createImage("/bow.png");
					}
					if (arrowImages[0] == null) {
						arrowImages[0] = Image.createImage("/arrow01.png");
					}
					if (arrowImages[1] == null) {
						arrowImages[1] = Image.createImage("/arrow02.png");
					}
					if (arrowImages[2] == null) {
						arrowImages[2] = Image.createImage("/arrow03.png");
					}
					break;
				case 7:
					if (soldierImage == null) {
						soldierImage = Image.createImage("/soldier.png");
					}
					if (blastImage == null) {
						blastImage = Image.createImage("/blast.png");
					}
					break;
				case 10:
					resetLevel();
					System.out.println("loaded success");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				System.out.println("GameCanvas:loadGame()=" + e.toString());
			}

			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(255, 255, 255);
			g.drawString("loading...", screenWidth / 2, 95, 17);
			g.setColor(0, 0, 255);
			// Worked example: the bar grows 5 pixels per step; at step 21 it is 105 pixels, the
			// loading ends and play starts on the next frame.
			g.fillRect(13, 116, loadStep * 5, 8);
			g.setColor(255, 255, 0);
			g.drawRect(12, 115, 105, 9);

			if (loadStep > 20) {
				levelState = 1;
				loadStep = 0;
			}
		}

		/**
		 * Draws the castle backdrop (levels 1 to 7 only), then the fort and two ground rows, each
		 * tiled wide enough for the full scroll range and offset by its own layer position.
		 */
		public void drawScene(Graphics g) {
			this.viewY = this.castleY;

			if (currentLevel < 8) {
				g.drawImage(castleImage, this.castleX, this.viewY + 50, 20);
				g.drawImage(castleFlipImage, this.castleX + 85, this.viewY + 50, 20);
				g.drawImage(castleImage, this.castleX + 170, this.viewY + 50, 20);
				g.drawImage(castleFlipImage, this.castleX + 170 + 85, this.viewY + 50, 20);
				g.drawImage(castleImage, this.castleX + 340, this.viewY + 50, 20);
				g.drawImage(castleFlipImage, this.castleX + 340 + 85, this.viewY + 50, 20);
				g.setColor(4, 14, 58);
				g.fillRect(0, this.viewY + 50 + 85, screenWidth, 100);
			}

			// The fort layer uses fortY, so viewY ends at fortY, the value updateScene checks.
			this.viewY = this.fortY;
			g.drawImage(fortImage1, this.fortX, this.viewY + 117, 20);
			g.drawImage(fortImage2, this.fortX + 124, this.viewY + 117, 20);
			g.drawImage(fortImage3, this.fortX + 249, this.viewY + 117, 20);
			g.drawImage(fortImage1, this.fortX + 325, this.viewY + 117, 20);
			g.drawImage(fortImage2, this.fortX + 124 + 325, this.viewY + 117, 20);
			g.drawImage(fortImage3, this.fortX + 249 + 325, this.viewY + 117, 20);

			g.drawImage(groundImage, this.fortX, this.viewY + 117 + 111, 20);
			g.drawImage(groundFlipImage, this.fortX + 88, this.viewY + 117 + 111, 20);
			g.drawImage(groundImage, this.fortX + 176, this.viewY + 117 + 111, 20);
			g.drawImage(groundFlipImage, this.fortX + 176 + 88, this.viewY + 117 + 111, 20);
			g.drawImage(groundImage, this.fortX + 352, this.viewY + 117 + 111, 20);
			g.drawImage(groundFlipImage, this.fortX + 352 + 88, this.viewY + 117 + 111, 20);
			g.drawImage(groundImage, this.fortX + 528, this.viewY + 117 + 111, 20);
			g.drawImage(groundFlipImage, this.fortX + 528 + 88, this.viewY + 117 + 111, 20);

			g.drawImage(groundFlip4Image, this.fortX, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 88, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 176, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 264, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 352, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 440, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 528, this.viewY + 117 + 111 + 100, 20);
			g.drawImage(groundFlip4Image, this.fortX + 616, this.viewY + 117 + 111 + 100, 20);
		}

		/**
		 * Runs once per play frame, after drawing. It scrolls the scene while a direction is held
		 * and moves soldiers and Ravan with it, then runs the level's own movement: walking pairs
		 * on levels 4 to 6, returning soldiers on level 7 and Ravan's wander on level 8.
		 */
		public void updateScene() {
			switch (this.pendingKey) {
			case -4:
			case Canvas.KEY_NUM6:
				// Right scrolls the scene left until fortX reaches -517. Each frame fortX and the
				// soldiers move 3 pixels, castleX 2 and scrollX 1, which keeps the soldiers fixed
				// against the fort.
				if (this.fortX > -517) {
					this.scrollX -= this.scrollSpeed;
					this.castleX -= this.castleStep;
					this.fortX -= this.fortStep;
					if (currentLevel < 8) {
						for (int i = 0; i < soldierState.length; i++) {
							// Soldiers whose x is 10000 or more are left in place by horizontal
							// scrolling.
							if (soldierState[i][0] < 10000) {
								soldierState[i][0] -= this.fortStep;
							}
						}
					} else if (currentLevel == 8) {
						ravanX -= fortStep;
					}
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if (this.fortX < 0) {
					this.scrollX += this.scrollSpeed;
					this.castleX += this.castleStep;
					this.fortX += this.fortStep;
					if (currentLevel < 8) {
						for (int i = 0; i < soldierState.length; i++) {
							if (soldierState[i][0] < 10000) {
								soldierState[i][0] += this.fortStep;
							}
						}
					} else if (currentLevel == 8) {
						ravanX += fortStep;
					}
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				// Vertical limits are tested on viewY, which is fortY from the last drawScene; the
				// view moves between 0 and about -220.
				if (this.viewY > -220) {
					this.scrollY -= this.scrollSpeed;
					this.castleY -= this.castleStep;
					this.fortY -= this.fortStep;
					if (currentLevel < 8) {
						for (int i = 0; i < soldierState.length; i++) {
							soldierState[i][1] -= this.fortStep;
						}
					} else if (currentLevel == 8) {
						ravanY -= fortStep;
					}
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (this.viewY < 0) {
					this.scrollY += this.scrollSpeed;
					this.castleY += this.castleStep;
					this.fortY += this.fortStep;
					if (currentLevel < 8) {
						for (int i = 0; i < soldierState.length; i++) {
							soldierState[i][1] += this.fortStep;
						}
					} else if (currentLevel == 8) {
						ravanY += fortStep;
					}
				}
				break;
			default:
				break;
			}
			// on levels 4 to 6 the soldiers walk back and forth in pairs
			if (currentLevel == 4 || currentLevel == 5 || currentLevel == 6) {
				// On levels 4 to 6 only the first 12 soldiers walk, one for each of the 12 flags
				// in soldierReturning. Soldier i walks between its own start and its partner's
				// start, both offset by fortX so the path scrolls with the fort. soldierReturning[i]
				// is true while it heads back to its own start, which for soldier i is left. Soldier
				// i+1 covers the same span the other way and turns back right only while soldier i
				// is heading left. A pair stops once both are dead.
				for (int i = 0; i < 12; i += 2) {
					if (soldierState[i][2] == 0 || soldierState[i + 1][2] == 0) {
						if (soldierState[i][0] < soldierPositions[currentLevel - 1][i + 1][0] + this.fortX
								&& !soldierReturning[i]) {
							soldierState[i][0] += 1;
							soldierReturning[i] = false;
						} else {
							soldierReturning[i] = true;
						}

						if (soldierState[i][0] > soldierPositions[currentLevel - 1][i][0] + this.fortX
								&& soldierReturning[i]) {
							soldierState[i][0] -= 1;
							soldierReturning[i] = true;
						} else {
							soldierReturning[i] = false;
						}

						if (soldierState[i + 1][0] > soldierPositions[currentLevel - 1][i][0] + this.fortX
								&& !soldierReturning[i + 1]) {
							soldierState[i + 1][0] -= 1;
							soldierReturning[i + 1] = false;
						} else {
							soldierReturning[i + 1] = true;
						}

						if (soldierState[i + 1][0] < soldierPositions[currentLevel - 1][i + 1][0] + this.fortX
								&& soldierReturning[i + 1] && soldierReturning[i]) {
							soldierState[i + 1][0] += 1;
							soldierReturning[i + 1] = true;
						} else {
							soldierReturning[i + 1] = false;
						}
					}
				}
			}
			// Level 7: a hit soldier's timer counts from 1; when it reaches 50, the soldier is
			// alive again and the timer steps past 50 so the revival happens only once. drawBlast
			// starts a timer only when it is below 1, so the second hit does not restart it.
			if (currentLevel == 7) {
				for (int i = 0; i < soldierState.length; i++) {
					if (soldierTimers[i] >= 1) {
						soldierTimers[i]++;
					}
					if (soldierTimers[i] == 50) {
						soldierState[i][2] = 0;
						soldierTimers[i]++;
					}
				}
			}
			// Level 8 movement: a new random direction every 20 ticks, where 1 to 8 pick a step
			// and 0 or 9 stand still. The bounds checks then force a direction back inside an area
			// that moves with the fort; later checks win, so vertical bounds override horizontal
			// ones.
			if (currentLevel == 8) {
				if (tickCounter % 20 == 0) {
					ravanDir = randomInRange(0, 9);
				}
				if (ravanX <= fortX + 120) {
					ravanDir = 1;
				}
				if (ravanX >= (fortX + 650) - 120) {
					ravanDir = 2;
				}
				if (ravanY <= fortY + 90) {
					ravanDir = 3;
				}
				if (ravanY >= (fortY + 150) + 40) {
					ravanDir = 4;
				}
				switch (ravanDir) {
				case 1:
					ravanX += 1;
					break;
				case 2:
					ravanX -= 1;
					break;
				case 3:
					ravanY += 1;
					break;
				case 4:
					ravanY -= 1;
					break;
				case 5:
					ravanX += 1;
					ravanY += 1;
					break;
				case 6:
					ravanX -= 1;
					ravanY += 1;
					break;
				case 7:
					ravanX -= 1;
					ravanY -= 1;
					break;
				case 8:
					ravanX += 1;
					ravanY -= 1;
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Draws one step of the shot. The step is incremented first, so the first call shows step
		 * 1. Steps 1 to 4 draw the pulled-back arrow and clear pendingKey so the view stops
		 * scrolling, steps 5 and 6 show the flight, steps 7 to 10 show nothing, and after step 10
		 * the shot ends.
		 */
		public void drawArrowAnim(Graphics g) {
			arrowAnimStep++;

			switch (arrowAnimStep) {
			case 0:
				arrowX = 16;
				arrowY = 77;
				arrowFrame = 1;
				pendingKey = -100;
				break;
			case 1:
				arrowX = 6;
				arrowY = 81;
				arrowFrame = 1;
				pendingKey = -100;
				break;
			case 2:
				arrowX = 1;
				arrowY = 85;
				arrowFrame = 1;
				pendingKey = -100;
				break;
			case 3:
				arrowX = -6;
				arrowY = 89;
				arrowFrame = 1;
				pendingKey = -100;
				break;
			case 4:
				arrowX = -9;
				arrowY = 91;
				arrowFrame = 1;
				pendingKey = -100;
				break;
			// Frame 3 on step 6 is what paintGame checks on the following frame to decide whether
			// the shot hits, so exactly one frame can start a blast.
			case 5:
				arrowX = 38;
				arrowY = 60;
				arrowFrame = 2;
				break;
			case 6:
				arrowX = 65;
				arrowY = 54;
				arrowFrame = 3;
				break;
			case 7:
				arrowX = -100;
				arrowY = -100;
				arrowFrame = -1;
				break;
			case 8:
				arrowX = -100;
				arrowY = -100;
				arrowFrame = -1;
				break;
			case 9:
				arrowX = -100;
				arrowY = -100;
				arrowFrame = -1;
				break;
			default:
				break;
			}

			// arrowImages is 0-based while arrowFrame is 1 to 3, with -1 meaning nothing drawn.
			if (arrowFrame >= 0) {
				g.drawImage(arrowImages[arrowFrame - 1], arrowX, arrowY, 20);
			}
			if (this.arrowAnimStep > 10) {
				this.arrowAnimStep = 0;
				arrowFrame = -1;
				arrowActive = false;
			}
		}

		/**
		 * Only living soldiers whose x is between -30 and 180 are drawn. The soldier image is a
		 * strip of two 25-pixel frames, and the clip shows one of them.
		 */
		public void drawSoldiers(Graphics g) {
			for (int i = 0; i < soldierState.length; i++) {
				if (soldierState[i][0] >= -30 && soldierState[i][0] <= 180 && soldierState[i][2] == 0) {
					// Soldiers in the upper rows get a 23-pixel clip and those lower down 34
					// pixels, set by their y relative to the fort.
					if (soldierState[i][1] <= 140 + this.fortY) {
						g.setClip(soldierState[i][0], soldierState[i][1], 25, 23);
					} else {
						g.setClip(soldierState[i][0], soldierState[i][1], 25, 34);
					}

					// Frames alternate every 5 ticks. On level 7, the second frame of a hit
					// soldier is drawn only in some timer windows after it returns, so on the
					// other ticks nothing is drawn and the soldier flickers.
					if (tickCounter % 10 < 5) {
						g.drawImage(soldierImage, soldierState[i][0], soldierState[i][1], 20);
					} else if (currentLevel != 7) {
						g.drawImage(soldierImage, soldierState[i][0] - 25, soldierState[i][1], 20);
					} else if ((soldierTimers[i] > 55 && soldierTimers[i] < 58)
							|| (soldierTimers[i] > 63 && soldierTimers[i] < 70)
							|| soldierTimers[i] > 75) {
						g.drawImage(soldierImage, soldierState[i][0] - 25, soldierState[i][1], 20);
					} else if (soldierTimers[i] < 50) {
						g.drawImage(soldierImage, soldierState[i][0] - 25, soldierState[i][1], 20);
					}
					resetClip(g);
				}
			}
		}

		/**
		 * Plays one frame of the hit animation at (x, y) and applies the hit's effects. Frame 0
		 * marks the target dead and counts the hit, frame 1 plays the sound, and frame 4 ends the
		 * blast and checks whether the level is complete. The strip image moves 17 pixels left per
		 * frame behind a 17 by 20 clip.
		 */
		public void drawBlast(Graphics g, int x, int y) {
			// After a blast, blastFrame stays at 4, so the next blast wraps it to 0 and starts
			// cleanly.
			blastFrame++;
			if (blastFrame > 4) {
				blastFrame = 0;
			}
			switch (blastFrame) {
			// The hit is applied only here, once per blast. On level 7 the returning timer starts
			// from this first hit.
			case 0:
				if (currentLevel < 8) {
					soldierState[targetIndex][2] = 1;
					soldiersLeft--;
					if (currentLevel == 7 && soldierTimers[targetIndex] < 1) {
						soldierTimers[targetIndex]++;
					}
				}
				deadSoldiers++;
				System.out.println("died sold=" + deadSoldiers);
				blastX = x;
				break;
			case 1:
				blastX = x - 17;
				try {
					if (soundOff == 0) {
						playSound(2);
					}
				} catch (Exception err) {
					System.out.println("error in playing snd 1=" + err.toString());
				}
				break;
			case 2:
				blastX = x - 34;
				break;
			case 3:
				blastX = x - 51;
				break;
			case 4:
				blastX = x - 68;
				blastActive = false;
				if (currentLevel < 7) {
					if (deadSoldiers == soldierState.length) {
						// Worked example: level 1 has 6 soldiers, so finishing it adds 6 * 50 =
						// 300. Level 7 needs 18 * 2 = 36 hits, giving 1800, and level 8 needs 10
						// hits, giving 500.
						score += deadSoldiers * 50;
						levelState = 2;
					}
				} else if (currentLevel == 7 && deadSoldiers == soldierState.length * 2) {
					score += deadSoldiers * 50;
					levelState = 2;
				} else if (currentLevel == 8) {
					if (deadSoldiers == 10) {
						score += deadSoldiers * 50;
						levelState = 2;
					}
					System.out.println("hit");
				}
				break;
			default:
				break;
			}
			g.setClip(x, y, 17, 20);
			g.drawImage(blastImage, blastX, y + 5, 20);
			resetClip(g);
		}

		/**
		 * Finds the first living soldier whose centre point (x + 12, y + 17) lies in the 20 by 20
		 * box around the crosshair drawn at (70, 48); that soldier becomes targetIndex. Each
		 * living soldier checked before a match clears targetInRange.
		 */
		public void checkSoldierHover() {
			for (int i = 0; i < soldierState.length; i++) {
				if (soldierState[i][2] == 0) {
					if (soldierState[i][0] + 12 > 65 && soldierState[i][0] + 12 < 85
							&& soldierState[i][1] + 17 > 40 && soldierState[i][1] + 17 < 60) {
						targetInRange = true;
						targetIndex = i;
						return;
					}
					targetInRange = false;
				}
			}
		}

		public void checkRavanHover() {
			// The hit point is 55 pixels right and 50 down from Ravan's image corner, and must lie
			// inside the crosshair box.
			if (ravanX + 55 > 68 && ravanX + 55 < 81 && ravanY + 50 > 44 && ravanY + 50 < 59) {
				targetInRange = true;
				return;
			}
			targetInRange = false;
		}

		/**
		 * Draws and advances one play frame. While paused, only the pause banner is drawn and
		 * nothing advances.
		 */
		public void paintGame(Graphics g) {
			if (!paused) {
				// Marks a level as in progress, so the menu offers continue and '*' opens the
				// pause menu.
				continueFlag = 1;
				idleTicks++;
				if (idleTicks >= 2) {
					idleTicks = 2;
				}

				g.setColor(2, 38, 93);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// levelState 0 loads, 1 plays and 2 shows the level complete screen.
				switch (levelState) {
				case 0:
					loadAssets(g);
					loadStep++;
					break;
				// Order matters in play: the target is picked before the blast is drawn, the hit
				// test reads the arrow frame left by the previous frame, and scrolling and the
				// timer run after everything is drawn.
				case 1:
					drawScene(g);
					if (currentLevel <= 7) {
						drawSoldiers(g);
						checkSoldierHover();
						if (blastActive) {
							drawBlast(g, soldierState[targetIndex][0] + 4, soldierState[targetIndex][1] + 2);
						}
						// The clip shows only the first 18 by 19 pixels of the soldier strip as
						// the counter icon.
						g.setClip(5, 2, 18, 19);
						g.drawImage(soldierImage, 5, 2, 20);
						g.drawString("" + soldiersLeft, 40, 5, 20);
						resetClip(g);
						g.setColor(255, 255, 255);
						g.drawString("" + soldiersLeft, 25, 5, 20);
					} else if (currentLevel == 8) {
						g.drawImage(ravanImage, ravanX, ravanY, 20);
						checkRavanHover();
						if (blastActive) {
							drawBlast(g, ravanX + 40, ravanY + 30);
						}
						g.setColor(255, 255, 255);
						g.drawRect(9, 9, 51, 6);
						g.setColor(255, 0, 0);
						// Ravan's health bar: 50 pixels at full health, shrinking 5 per hit, so it
						// is 45 wide after one hit and empty at the tenth.
						g.fillRect(10, 10, (10 - deadSoldiers) * 5, 5);
					}
					// A blast starts only when the arrow's last flight frame (3) coincides with a
					// target under the crosshair.
					if (targetInRange && arrowFrame == 3) {
						blastActive = true;
					}
					g.drawImage(bowImage, 0, 51, 20);
					if (arrowActive) {
						drawArrowAnim(g);
					} else {
						g.drawImage(arrowImages[0], 16, 74, 20);
					}

					if (targetInRange) {
						if (currentLevel == 8) {
							g.setColor(255, 0, 0);
							g.drawRect(70, 48, 10, 10);
						} else {
							g.setColor(255, 255, 255);
							g.drawRect(70, 48, 10, 10);
						}
					} else {
						g.setColor(255, 255, 255);
						g.drawRect(70, 48, 10, 10);
					}

					g.drawString("Time= " + timeLeft / 10, screenWidth - 5, 5, 24);
					updateScene();
					// The time counts one unit per frame; reaching 0 ends the game through
					// onGameOver.
					timeLeft--;
					if (timeLeft == 0) {
						onGameOver();
						System.out.println("ended");
					}
					break;
				case 2:
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(255, 255, 255);
					if (currentLevel < 7) {
						g.drawString("level " + currentLevel, screenWidth / 2, screenHeight / 2 - 35, 17);
						g.drawString("complete", screenWidth / 2, screenHeight / 2 - 20, 17);
						g.drawString("score= " + score, screenWidth / 2, screenHeight / 2 - 5, 17);
					} else if (currentLevel == 7) {
						// After level 7 a hint about the last level scrolls 2 pixels per frame
						// through the clip from y 48 to y 110, restarting at 110 once its top
						// reaches -50.
						scrollOffset = scrollOffset - 2;
						g.drawString("level " + currentLevel, screenWidth / 2, 1, 17);
						g.drawString("complete", screenWidth / 2, 15, 17);
						g.drawString("score=" + score, screenWidth / 2, 29, 17);
						g.setClip(0, 48, 128, 62);
						g.drawString("Hit Ravana\u2019s", screenWidth / 2, scrollOffset, 17);
						g.drawString("abdominal(Tummy)", screenWidth / 2, scrollOffset + 14, 17);
						g.drawString("portion ", screenWidth / 2, scrollOffset + 28, 17);
						g.drawString("continuously to", screenWidth / 2, scrollOffset + 42, 17);
						g.drawString("destroy him,", screenWidth / 2, scrollOffset + 56, 17);
						g.drawString("but in a", screenWidth / 2, scrollOffset + 70, 17);
						g.drawString("limited time", screenWidth / 2, scrollOffset + 84, 17);
						if (scrollOffset <= -50) {
							scrollOffset = 110;
						}
						g.setClip(0, 0, 128, 128);
					} else if (currentLevel == 8) {
						g.drawString("Triumph of truth", screenWidth / 2, screenHeight / 2 - 35, 17);
						g.drawString("over deceit..", screenWidth / 2, screenHeight / 2 - 20, 17);
						g.drawString("score=" + score, screenWidth / 2, screenHeight / 2 - 5, 17);
					}
					if (tickCounter % 4 != 0) {
						g.drawString("Press 5", screenWidth / 2, screenHeight - 15, 17);
					}
					break;
				default:
					break;
				}
				return;
			}
			g.setColor(255, 255, 255);
			g.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
			g.setColor(0, 0, 0);
			g.drawString("PAUSED(Press #)", screenWidth / 2, screenHeight / 2 - 8, 17);
		}

		/**
		 * The key is stored for scrolling; fire starts a shot or, on the level complete screen,
		 * moves on; '*' leaves for the pause menu and '#' toggles pause.
		 */
		public void handleKey(int keyPressed) {
			pendingKey = keyPressed;

			switch (keyPressed) {
			case -5:
			case Canvas.KEY_NUM5:
				// Fire during a shot keeps the current one going, since only the flag is set and
				// the animation step is not reset.
				arrowActive = true;
				// On the level complete screen, fire moves to the next level; after level 8 it
				// goes to the submit prompt instead. saveProgress runs after the level change so the
				// new level is recorded as unlocked.
				if (levelState == 2) {
					if (currentLevel < 8) {
						currentLevel++;
					} else if (currentLevel == 8) {
						screenState = 14;
						playAgainFlag = 1;
						continueFlag = 0;
						screenMode = 1;
					}
					resetLevel();
					saveProgress();
					levelState = 1;
					return;
				}
				break;
			default:
				// Leaving play releases the fort images and reloads the menu frame, as the menu
				// screens need it. continueFlag is 1 after any unpaused frame, so this normally
				// opens the pause menu.
				if (keyPressed == Canvas.KEY_STAR && !paused && levelState != 2) {
					fortImage1 = null;
					fortImage2 = null;
					fortImage3 = null;
					try {
						if (frameImage == null) {
							frameImage = Image.createImage("/frame.png");
						}
					} catch (Exception err) {
						System.out.println("error in game canv");
					}
					idleTicks = 0;
					if (continueFlag == 1) {
						screenState = 9;
					} else {
						screenState = 2;
					}
					menuSelection = 1;
					screenMode = 1;
				}
				if (keyPressed == Canvas.KEY_POUND) {
					paused = !paused;
				}
				break;
			}
		}

		/**
		 * Any release clears the held key, so scrolling stops even when another key is still down.
		 */
		public void keyReleased(int keyPressed) {
			pendingKey = -100;
		}

		/**
		 * The only update made from the timer while playing; Ravan's direction changes and the
		 * soldier animation read this counter.
		 */
		public void advanceTick() {
			tickCounter++;
			if (tickCounter > 1000) {
				tickCounter = 0;
			}
		}
	}

	public final void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Returns a value from low to high, avoiding the previous result. The range is high - low, and
	 * num is the remainder of a random int by range + 1, made positive, so it falls between 0 and
	 * the range.
	 */
	public final int randomInRange(int low, int high) {
		int allowedRange;

		if ((allowedRange = high - low) == 0) {
			return high;
		}
		int num = Math.abs(random.nextInt() % (allowedRange + 1));

		// avoid returning the same value twice in a row
		if (num == this.lastRandom) {
			// Worked example with low 0 and high 9 (range 9): a repeated 5 becomes 5 + 3 = 8,
			// while a repeated 7 becomes 10, which is at or above high, so it drops by 4 to 6.
			num = num + allowedRange / 3;
			if (num <= 0) {
				num = num + allowedRange / 2;
			} else if (num >= high) {
				num -= allowedRange / 2;
			}
		}
		this.lastRandom = num;

		return low + Math.abs(num);
	}

	/**
	 * Reads the saved level into currentLevel and maxUnlockedLevel, opening the store (and
	 * creating it if absent). With no record or a failed read, the level falls back to 1.
	 */
	public final void loadProgress() {
		try {
			recordStore = RecordStore.openRecordStore("RavanKhallas", true);

			byte[] recData = new byte[1];
			int len;

			// Record ids start at 1; the buffer grows to the largest record seen, and only the
			// bytes read are turned into text.
			for (int i = 1; i <= recordStore.getNumRecords(); i++) {
				if (recordStore.getRecordSize(i) > recData.length) {
					recData = new byte[recordStore.getRecordSize(i)];
				}
				len = recordStore.getRecord(i, recData, 0);
				records[i - 1] = new String(recData, 0, len);
			}

			recordStore.closeRecordStore();
		} catch (Exception rsre) {
			rsre.printStackTrace();
			System.out.println("exception is here1");
		}
		try {
			if (records[0] != null) {
				currentLevel = Integer.parseInt(records[0]);
			} else {
				currentLevel = 1;
			}

			// A saved 0 still allows level 1 in the chooser.
			this.maxUnlockedLevel = currentLevel;
			if (maxUnlockedLevel == 0) {
				maxUnlockedLevel = 1;
			}
		} catch (Exception e) {
			System.out.println("exception is here");
		}
	}

	/**
	 * Replaces the whole store with one record holding the higher of currentLevel and
	 * maxUnlockedLevel, capped at 8. Worked example: with 3 unlocked, finishing level 3 makes
	 * currentLevel 4 and "4" is stored.
	 */
	public final void saveProgress() {
		try {
			String recordData;
			// listRecordStores returns null when the suite has no stores; otherwise the store is
			// deleted so the new store holds just one record. If the delete throws, the catch
			// skips the write for this call.
			if (RecordStore.listRecordStores() != null) {
				RecordStore.deleteRecordStore("RavanKhallas");
			}
			recordStore = RecordStore.openRecordStore("RavanKhallas", true);

			if (currentLevel > maxUnlockedLevel && currentLevel <= 8) {
				recordData = Integer.toString(currentLevel);
				byte[] recBytes = recordData.getBytes();
				recordStore.addRecord(recBytes, 0, recBytes.length);
				System.out.println("Level into RMS: " + currentLevel);
			} else if (currentLevel <= maxUnlockedLevel && maxUnlockedLevel <= 8) {
				recordData = Integer.toString(maxUnlockedLevel);
				byte[] recBytes = recordData.getBytes();
				recordStore.addRecord(recBytes, 0, recBytes.length);
				System.out.println("Curr Level into RMS: " + maxUnlockedLevel);
			}

			recordStore.closeRecordStore();
		} catch (RecordStoreException rms) {
			rms.printStackTrace();
		}
	}

	/**
	 * Ends the level and shows the game over screen, which leads to the submit prompt; play-again
	 * mode makes the next start go through the level chooser.
	 */
	public final void onGameOver() {
		playAgainFlag = 1;
		continueFlag = 0;
		screenState = 11;
		screenMode = 1;
	}

	public final void startApp() {
		// startApp runs again when the MIDlet resumes after pauseApp: the game goes on where it
		// was, ticked by the task already scheduled.
		if (tickTask != null) {
			return;
		}
		// Arrow images are shared by the menu renderer and drawArrow; a load failure is printed
		// and the game goes on without them.
		try {
			if (arrowImage == null)
				arrowImage = Image.createImage("/arrow.png");

			if (arrowFlipImage == null)
				arrowFlipImage = Image.createImage("/arrow_f.png");

			if (arrow90Image == null)
				arrow90Image = Image.createImage("/arrow_90.png");

			if (arrow270Image == null)
				arrow270Image = Image.createImage("/arrow_270.png");

		} catch (Exception error) {
			error.printStackTrace();
			System.out.println("Unable to create loading");
			System.out.println("hi");
		}

		// Starts at the splash with sound on and the first menu entry selected.
		screenState = 0;
		stateTimer = 0;
		fireRequested = 0;
		soundOff = 0;
		menuSelection = 1;

		// The saved score table is parsed before the first tick so the score screen shows it.
		scoreData = ScoreStore.load();
		parseSaveData(scoreData);
		tickTask = new TimerTask() {
			public void run() {
				gameCanvas.onTick();
			}
		};

		// A fixed-delay schedule with no initial wait: each run of onTick, including any network
		// call made inside it, delays the next tick.
		gameTimer.schedule(tickTask, 0L, 60L);
		display.setCurrent(gameCanvas);
	}

	public final void pauseApp() {
	}

	/**
	 * Every exit path goes through here, so progress is saved on exit.
	 */
	public final void destroyApp(boolean unconditional) {
		saveProgress();
	}

	/**
	 * Splits str into lines of at most maxChars characters, breaking at '#'
	 * or else at a space, and stores the end offset of each line in vec.
	 */
	public final void wrapText(String str, Vector vec, int maxChars) {
		String st;
		boolean spaces = true, stop = false;
		int x;
		int col = 0, m = 0;
		while (stop == false) {
			// Each round takes the first maxChars + 1 characters and looks back from index
			// maxChars for a '#'. If none is found, spaces becomes false and it looks back for a
			// space; if there is none either, it cuts at maxChars.
			if (str.length() > maxChars) {
				x = maxChars;
				st = str.substring(0, x + 1);
				if (m != 0) {
					col = ((Integer) vec.elementAt(m - 1)).intValue();
				}
				while (st.charAt(x) != '#') {
					if (spaces) {
						x--;
						if (x <= 0) {
							x = maxChars;
							spaces = false;
						}
					} else {
						break;
					}
				}
				while (st.charAt(x) != ' ') {
					if (spaces == false) {
						x--;
						if (x <= 0) {
							x = maxChars;
							break;
						}
					} else {
						break;
					}
				}

				// Worked example with maxChars 5: "ab cd efgh" has no '#', so the break falls on
				// the space at index 5, the offset stored is 6, and the remainder "efgh " adds a
				// last offset of 6 + 5 - 1 = 10.
				str = str.substring(x + 1, str.length());
				// A break at '#' stores x + 2 and a break at a space stores x + 1, each added to
				// the previous offset, so offsets count from the start of the whole text.
				if (m == 0) {
					if (spaces) {
						vec.addElement(new Integer(x + 2));
					} else {
						vec.addElement(new Integer(x + 1));
					}
				} else {
					if (spaces) {
						vec.addElement(new Integer(col + x + 2));
					} else {
						vec.addElement(new Integer(col + x + 1));
					}
				}
			} else {
				// The rest fits on one line: its end offset is stored, the loop stops, and the
				// vector is trimmed.
				col = ((Integer) vec.elementAt(m - 1)).intValue();
				vec.addElement(new Integer(col + str.length() - 1));
				stop = true;
				vec.trimToSize();
			}
			// The remainder is trimmed and gets one trailing space, which the offset arithmetic in
			// the next round relies on.
			str = str.trim();
			str = str.concat(" ");
			m++;
			spaces = true;
		}
	}

	// format: name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5
	final void parseSaveData(String load) {
		// Each field lies between its own pair of delimiters, found with indexOf. If a delimiter
		// is missing or a score does not parse, the fields already read are kept and the rest keep
		// their old values.
		try {
			playerNames[0] = load.substring(0, load.indexOf('@'));
			scores[0] = Integer.parseInt(load.substring(load.indexOf('@') + 1, load.indexOf('/')));
			playerNames[1] = load.substring(load.indexOf('/') + 1, load.indexOf('*'));
			scores[1] = Integer.parseInt(load.substring(load.indexOf('*') + 1, load.indexOf('~')));
			playerNames[2] = load.substring(load.indexOf('~') + 1, load.indexOf('^'));
			scores[2] = Integer.parseInt(load.substring(load.indexOf('^') + 1, load.indexOf('(')));
			playerNames[3] = load.substring(load.indexOf('(') + 1, load.indexOf(')'));
			scores[3] = Integer.parseInt(load.substring(load.indexOf(')') + 1, load.indexOf('!')));
			playerNames[4] = load.substring(load.indexOf('!') + 1, load.indexOf('#'));
			scores[4] = Integer.parseInt(load.substring(load.indexOf('#') + 1, load.indexOf('%')));
			playerNames[5] = load.substring(load.indexOf('%') + 1, load.indexOf('&'));
			scores[5] = Integer.parseInt(load.substring(load.indexOf('&') + 1, load.length()));
		} catch (Exception e) {
			System.out.println("Here is an exception in reading Game settings" + e);
		}
	}

	/**
	 * Bubble sort into descending score order, moving each name with its score, and stopping after
	 * a pass with no swap. Worked example: {500, 400, 300, 200, 100, 250} takes two swapping
	 * passes to reach {500, 400, 300, 250, 200, 100}, and the third pass ends the sort.
	 */
	public final void sortScores() {
		for (int i = 0; i < scores.length; i++) {
			sortSwapCount = 0;

			for (int j = 0; j < scores.length - i - 1; j++) {
				// The strict comparison leaves equal scores in their current order.
				if (scores[j] < scores[j + 1]) {
					tempScore = scores[j];
					tempName = playerNames[j];

					scores[j] = scores[j + 1];
					playerNames[j] = playerNames[j + 1];

					scores[j + 1] = tempScore;
					playerNames[j + 1] = tempName;

					sortSwapCount++;
				}
			}

			if (sortSwapCount == 0) {
				return;
			}
		}
	}

	public final void resetIntroState() {
		firstRun = true;
		stateTimer = 0;
	}

	/**
	 * Sets the fixed layout of the scrolling text screens and wraps the help texts once. Worked
	 * example: rows 14 pixels high and 4 rows visible give listHeight 56, and menuBaseY is 5 + 22
	 * = 27.
	 */
	public final void initTextLayout() {
		listTop = 5;
		rowHeight = 14;
		menuBaseY = listTop + 22;
		listScroll = 0;
		listState = 0;
		cursorY = menuBaseY;
		charsPerLine = 18;
		scrollStep = 4;
		listHeight = rowHeight * scrollStep;

		// The texts are wrapped while they still contain their '#' break markers; the markers are
		// replaced afterwards. Entries 2 and 3 are empty and are not wrapped.
		wrapText(helpTexts[0], helpPageOne, charsPerLine);
		wrapText(helpTexts[1], helpPageTwo, charsPerLine);
		wrapText(helpTexts[4], hallLines, charsPerLine);
		wrapText(helpTexts[5], aboutPage, charsPerLine);
		for (int i = 0; i < helpTexts.length; i++) {
			helpTexts[i] = helpTexts[i].replace('#', ' ');
		}
	}

	/**
	 * Builds one prefetched player per sound file, done once during the splash so that later
	 * starts do not have to load. An exception stops the loop and leaves the remaining players
	 * null; the calls that use them catch the resulting errors.
	 */
	public final void loadSounds() {
		try {
			for (int i = 0; i < players.length; i++) {
				soundStreams[i] = getClass().getResourceAsStream(soundFiles[i]);
				players[i] = Manager.createPlayer(soundStreams[i], soundTypes[i]);
				System.out.println("sound initiali" + i);
				players[i].realize();
				players[i].prefetch();
			}
		} catch (Exception error) {
			System.out.println("error in intsnd=" + error.toString());
		}
	}

	/**
	 * Starts the given player only while sound is on; failures are printed and ignored, so a
	 * missing sound does not stop the game.
	 */
	public final void playSound(int index) {
		try {
			if (soundOff == 0) {
				players[index].start();
			}
		} catch (Exception error) {
			System.out.println("error in playsnd=" + error.toString() + "snd no=" + index);
		}
	}

	/**
	 * Axis 2 scrolls the text by delta through listScroll, which drawScrolledText uses. Axis 1
	 * moves cursorY unless cursorLock is set, and snaps it to screenHeight - 30 when the computed
	 * position lands exactly on listTop + rowHeight + 5.
	 */
	public final void moveCursor(int axis, int delta) {
		switch (axis) {
		case 1:
			if (!cursorLock) {
				cursorY += delta;
				if (screenState != 6) {
					if (cursorY + rowCounts[screenState - 3] / charsPerLine * rowHeight + 10 == listTop + rowHeight + 5) {
						cursorY = screenHeight - 30;
						return;
					}
					break;
				}
				if (cursorY + rowCounts[2] / charsPerLine * rowHeight + 10 == listTop + rowHeight + 5) {
					cursorY = screenHeight - 30;
					return;
				}
			}
			break;
		case 2:
			listScroll += delta;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one of the four arrow images for the given angle. The call sites place 270 above a
	 * list and 90 below it; 0 and 180 are drawn lower by half the size.
	 */
	public final void drawArrow(Graphics g, int x, int y, int size, int flip) {
		switch (flip) {
		case 0:
			g.drawImage(arrowImage, x, y + size / 2, 20);
			return;
		case 90:
			g.drawImage(arrow270Image, x, y, 17);
			return;
		case 180:
			g.drawImage(arrowFlipImage, x, y + size / 2, 20);
			break;
		case 270:
			g.drawImage(arrow90Image, x, y, 17);
			return;
		default:
			break;
		}
	}

	/**
	 * Form that shows the online top ten. Its fetch is timed by onTick while screenState is 16,
	 * and Back or a failure returns to the main menu on the canvas.
	 */
	final class HallOfFame extends Form implements CommandListener {
		private String[][] scoreTable;
		private String responseText;
		private Command backCommand;
		private Alert errorAlert;
		/**
		 * Set to 1 on creation and counted each tick: the wait text shows on tick 1, the blocking
		 * fetch runs on tick 10, and parseResponse sets it to 0 to stop counting.
		 */
		int fetchState;

		HallOfFame() {
			super("Hall of fame");
			backCommand = new Command("Back", Command.BACK, 1);
			errorAlert = new Alert("Connection Error");
			errorAlert.setString("Couldn't retrieve data from the server.");
			errorAlert.setType(AlertType.ERROR);
			// The alert is set up here but the methods below never show it; a failed fetch goes
			// straight back to the menu.
			errorAlert.setTimeout(3000);
			setCommandListener(this);
		}

		public void onTick() {
			// fetchScores runs on the timer thread, so no tick or repaint happens until the
			// request finishes.
			if (fetchState == 10) {
				fetchScores();
			}
			if (fetchState == 1) {
				append("Please wait while retrieving online scores...");
			}
			if (fetchState > 0) {
				++fetchState;
			}
		}

		/**
		 * Downloads the score list and hands it to parseResponse. Any exception on the way returns
		 * to the main menu and empties the form.
		 */
		public void fetchScores() {
			int achar;
			HttpConnection c = null;
			InputStream is = null;
			try {
				// Room for 11 name and score pairs; the display shows the first 10.
				scoreTable = new String[11][2];
				responseText = "";

				// The server base comes from the Score-Server application property, and the query
				// asks for the top ten.
				String url = getAppProperty("Score-Server") + "/wapsite/ShowScore.asp?game=Valentinedayinparis&series=60&top=10";
				c = (HttpConnection) Connector.open(url);
				is = c.openInputStream();
				c.getType();

				byte[] byteData;
				int leng = (int) c.getLength();
				c.getResponseCode();

				// With a known length the body is read whole, however many reads that takes;
				// otherwise it is read byte by byte until the end of the stream. Each byte becomes
				// one char, so the response is treated as single-byte text.
				if (leng > 0) {
					byteData = new byte[leng];
					new DataInputStream(is).readFully(byteData);
					for (int a = 0; a < byteData.length; a++) {
						responseText += (char) byteData[a];
					}
				} else {
					while ((achar = is.read()) != -1) {
						responseText += (char) achar;
					}
				}
				parseResponse();
			} catch (Exception e) {
				screenState = 2;
				fireRequested = 0;
				screenMode = 1;
				display.setCurrent(gameCanvas);
				while (size() > 0) {
					delete(size() - 1);
				}
				e.printStackTrace();
			} finally {
				// The stream and the connection are closed whether the fetch succeeded or not.
				try {
					if (is != null) {
						is.close();
					}
					if (c != null) {
						c.close();
					}
				} catch (Exception e) {
				}
			}
		}

		// entries are separated by "~~": name~~score~~name~~score...
		private void parseResponse() {
			// Splits responseText into name and score pairs and replaces the form's contents with
			// the numbered list. Worked example: "A~~50~~B~~40" gives rows {A, 50} and {B, 40}.
			try {
				int q;
				int j = 0;
				int t = 0;

				// Removes the wait text appended by onTick.
				delete(0);
				scoreTable[j][t] = "";

				for (q = 0; q < responseText.length(); q++) {
					if (responseText.charAt(q) == '~' && responseText.charAt(q + 1) == '~') {
						// After a score (t is 1), the next field starts a new row's name; after a
						// name, the next field is that row's score. The extra q++ skips the second
						// '~'.
						if (t == 1) {
							j = j + 1;
							t = 0;
						} else {
							t++;
						}
						scoreTable[j][t] = "";
						q++;
					} else {
						scoreTable[j][t] += responseText.charAt(q);
					}
				}

				try {
					while (size() > 0) {
						delete(size() - 1);
					}
					append("Top 10 scores\n");
					// Rows the response never reached keep a null name and are left out.
					for (q = 0; q < 10; q++) {
						if (scoreTable[q][0] != null
								&& (scoreTable[q][0].length() != 0 || !"null".equals(scoreTable[q][1]))) {
							append("" + (q + 1) + ". " + scoreTable[q][0] + " - " + scoreTable[q][1] + "\n");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The Back command appears only once a response has been parsed; it is the form's
				// only way back.
				addCommand(backCommand);
				fetchState = 0;
			} catch (Exception e) {
			}
		}

		public void commandAction(Command com, Displayable dis) {
			if (com == backCommand) {
				screenState = 2;
				fireRequested = 0;
				screenMode = 1;
				display.setCurrent(gameCanvas);
				while (size() > 0) {
					delete(size() - 1);
				}
				removeCommand(backCommand);
			}
		}
	}

	/**
	 * Form that asks for the player's name after a game. OK saves the score into the local table
	 * and then either returns to the menu or opens the online submit form; Cancel returns without
	 * saving.
	 */
	final class NameEntryForm extends Form implements CommandListener {
		private Command cancelCommand;
		private Command okCommand;

		NameEntryForm() {
			super("Enter Your Name");
			okCommand = new Command("OK", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			// The field allows at most 7 characters, and the shared nameField is replaced with
			// each new form.
			nameField = new TextField("Your name:", "", 7, TextField.ANY);
			addCommand(okCommand);
			addCommand(cancelCommand);
			append(nameField);
			setCommandListener(this);
		}

		public void commandAction(Command com, Displayable dis) {
			if (com == okCommand) {
				// OK with an empty name does nothing and leaves the form up.
				if (nameField.getString().length() != 0) {
					System.out.println("Score:" + score);
					playerName = nameField.getString();
					scores[5] = score;
					playerNames[5] = playerName;
					// The separators of the saved table become '_' in the name kept there, so that
					// parseSaveData reads every entry back.
					String separators = "@/*~^()!#%&";
					for (int i = 0; i < separators.length(); i++) {
						playerNames[5] = playerNames[5].replace(separators.charAt(i), '_');
					}

					// Sorting after filling slot 5 puts the new entry in order; whatever ends in
					// slot 5 drops out of the five shown.
					sortScores();
					// The delimiters follow the exact order parseSaveData expects. Changing one
					// means changing both places and the separator list above.
					scoreData = playerNames[0] + "@" + scores[0] + "/" + playerNames[1] + "*" + scores[1] + "~" + playerNames[2] + "^" + scores[2] + "(" + playerNames[3] + ")" + scores[3] + "!" + playerNames[4] + "#" + scores[4] + "%" + playerNames[5] + "&" + scores[5];
					ScoreStore.save(scoreData);

					idleTicks = 0;
					fireRequested = 0;
					playAgainFlag = 1;

					// submitOnline is set when '*' chose online submission; otherwise the
					// entry is only saved locally.
					if (submitOnline) {
						screenState = 15;
						submitForm = new SubmitScoreForm();
						submitForm.setScore(score, playerName);
						display.setCurrent(submitForm);
						return;
					}
					screenState = 2;
					screenMode = 1;
					display.setCurrent(gameCanvas);
				}
			} else if (com == cancelCommand) {
				// Cancel leaves the score table and the saved string as they were.
				screenState = 2;
				screenMode = 1;
				display.setCurrent(gameCanvas);
			}
		}
	}

	/**
	 * Form that sends the score online. setScore must be called before the form is shown, since it
	 * fills in the text and adds OK. Submitting waits for onTick to count to 10 while screenState
	 * is 15.
	 */
	final class SubmitScoreForm extends Form implements CommandListener {
		private Command cancelCommand;
		private Command okCommand;
		private Command retryCommand;
		private String playerName;
		private int score;
		/**
		 * Number of OK or Try Again presses since the last start; only the first starts a submit,
		 * so repeated presses do not send twice.
		 */
		private int attempts;
		/**
		 * Tick counter of a pending submit: 0 when idle; set to 1 by OK or Try Again, and the
		 * submit runs when it reaches 10.
		 */
		public int state;

		SubmitScoreForm() {
			super("Submit Points");
			okCommand = new Command("OK", Command.SCREEN, 1);
			retryCommand = new Command("Try Again", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			addCommand(cancelCommand);
			setCommandListener(this);
		}

		/**
		 * Worked example: after OK sets state to 1, nine ticks bring it to 10 and the submit runs.
		 * The count then goes on past 10, so the submit runs only once until state is set to 1
		 * again.
		 */
		public void onTick() {
			if (state > 0) {
				++state;
			}
			if (state == 10) {
				submitScore();
			}
		}

		public void submitScore() {
			HttpConnection conn = null;
			try {
				String url = getAppProperty("Score-Server") + "/wapsite/SubmitScore.asp?game=Valentinedayinparis&name=" +
						encodeParam(playerName.replace(' ', '_')) + "&score=" + score + "&series=60";
				// The request is sent with the score in the URL query; the player name has spaces
				// turned into '_' and is percent-encoded.
				conn = (HttpConnection) Connector.open(url);
				// Reading the response code sends the request; any code without an exception
				// counts as success and returns to the menu.
				conn.getResponseCode();
				while (size() > 0) {
					delete(size() - 1);
				}
				removeCommand(okCommand);
				removeCommand(retryCommand);
				screenState = 2;
				screenMode = 1;
				display.setCurrent(gameCanvas);
			} catch (Exception e) {
				// On failure the form shows a message and offers Try Again, and attempts is reset
				// so the next press is accepted.
				e.printStackTrace();
				removeCommand(okCommand);
				addCommand(retryCommand);
				while (size() >= 1) {
					delete(size() - 1);
				}
				attempts = 0;
				append("Connection Failed\n");
			} finally {
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
				}
			}
		}

		// percent-encodes everything but letters, digits, '_', '-' and '.'
		private String encodeParam(String value) throws UnsupportedEncodingException {
			// Works on the UTF-8 bytes, so each non-ASCII character becomes several escapes.
			byte[] bytes = value.getBytes("UTF-8");
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// The mask turns the signed byte into 0 to 255.
				int ch = bytes[i] & 0xFF;
				if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
						|| ch == '_' || ch == '-' || ch == '.') {
					out.append((char) ch);
				} else {
					out.append('%');
					// OR-ing with 0x100 gives three hex digits, and dropping the first keeps two
					// with any leading zero. Worked example: '!' (0x21) gives "121", then "%21";
					// byte 0x0A gives "10a", then "%0A".
					out.append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
				}
			}
			return out.toString();
		}

		/**
		 * Cancel empties the form and returns to the menu. OK and Try Again set state to 1 so
		 * onTick submits nine ticks later, and attempts limits each to one start.
		 */
		public void commandAction(Command com, Displayable dis) {
			if (com == cancelCommand) {
				while (size() > 0) {
					delete(size() - 1);
				}
				removeCommand(okCommand);
				removeCommand(retryCommand);
				screenState = 2;
				screenMode = 1;
				display.setCurrent(gameCanvas);
				attempts = 0;
			} else if (com == okCommand) {
				attempts++;
				if (attempts == 1) {
					state = 1;
					append("Submiting your score please wait...");
				}
			} else if (com == retryCommand) {
				attempts++;
				if (attempts == 1) {
					state = 1;
					// Everything after the first item is removed before the wait text is added
					// again.
					while (size() > 1) {
						delete(size() - 1);
					}
					append("Submiting your score please wait...");
				}
			}
		}

		/**
		 * Stores the score and name, resets the submit counters, shows both values and adds OK; it
		 * is called once, right after construction.
		 */
		public void setScore(int n, String str) {
			score = n;
			state = 0;
			attempts = 0;
			playerName = str;
			append("Name " + str + "\n" + "Score " + n + "\n");
			addCommand(okCommand);
		}
	}
}

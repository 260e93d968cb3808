import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main dispatcher of the HHMidlet. Responsible for handling menu navigation and
 * user input, and launching mini-games.
 */
final public class GameController extends BaseCanvas implements Runnable {

	public int hoveredItem = -1;
	public Image pauseIcon;
	public long splashEndTime = 0L;

	public Image arrowUpImage;
	public Image arrowDownImage;

	public static BaseCanvas previousCanvas = null;
	public static int imagePage;
	public static boolean imagesShown = false;
	public static int imageOffsetX = 0;
	public static int imageOffsetY = 0;

	// touch areas of the soft keys
	public int leftButtonX = 0;
	public int leftButtonY = 0;
	public int leftButtonW = 0;
	public int leftButtonH = 0;
	public int rightButtonX = 0;
	public int rightButtonY = 0;
	public int rightButtonW = 0;
	public int rightButtonH = 0;

	public int lastTouchX = -100;
	public int lastTouchY = -100;
	public static int scrollMax = 0;
	public boolean cheatEnabled = false;
	public static int scrollOffset = 0;

	private int pressX = 0;
	private int pressY = 0;
	private int releaseX = -100;
	private int releaseY = -100;
	private boolean rskTouched = false;
	private boolean lskTouched = false;
	private int prevPressX = 0;
	private int prevPressY = 0;

	public int dragDx = 0;
	public int dragDy = 0;
	public int tapX = -100;
	public int tapY = -100;

	public int[] itemX = null;
	public int[] itemY = null;
	public int[] itemW = null;
	public int[] itemH = null;

	public String promptText = null;
	public String gmgUrl = null;
	public boolean skipSplash = false;
	public boolean menuReset = false;
	public boolean showLanguagePrompt = true;
	public boolean languageChosen = false;
	public boolean splashSkipRequested = false;
	public boolean[] unlockedFlags = new boolean[6];

	// loading monitor graphics
	public Image loadingMonitorImage;
	public Image loadingPulseImage;

	public int unlockedLevel = 0;
	public int points = 0;
	public Image rightArrowImage;
	public Image leftArrowImage;
	public Image[] hospitalImages = new Image[5];
	public Image[] levelImagesOn;
	public Image[] levelImagesOff;
	public Image levelBottomImage;
	public static int selectedLevel = 0;
	public int[] levelScores = new int[25];
	public int[] levelStars = new int[25];
	public int soundVolume = 90;
	public boolean levelStarted = false;
	public boolean quitToMainMenu = false;
	public int frameCount = 0;
	public long levelStartTime = 0L;
	public int lastTrack = -1;
	public int keyRepeatCount = 0;
	public int lastKeyCode = -1;
	public int[] softKeyArea = new int[4];
	public boolean skipNextFrame = false;
	public Display display;
	public int optionIndex = 0;
	public int saveVersion;
	public int money = 0;
	public boolean debugMode = false;
	public int difficulty = 1;
	public static final String[] languageCodes = { "EN", "FR", "IT", "DE", "ES" };
	/**
	 * Compares two fixed strings, so this is always false.
	 */
	public static final boolean singleLanguage = "EN".equals("EN-FR-IT-DE-ES");
	public static int loadingProgress = 0;
	public int loadSubStep = 0;
	public static boolean textLoaded = false;
	public StringBuffer textBuffer;
	public int[] textOffsets;
	public int[] textLengths;
	public SoundPlayer soundPlayer = new SoundPlayer();
	public boolean hintShown = false;
	public boolean tutorialShown = false;
	public boolean tutorialCompleted = false;
	public int old_frames = 0;
	public int frames = 0;
	public int avgFrameMs_count = 0;
	public long avgFrameMs = 0L;
	public boolean showFps = false;
	public int[] touchArea = new int[4];
	public static final int[][] cheatKeySequences = { { KEY_STAR, KEY_NUM0, KEY_NUM0, KEY_STAR },
			{ KEY_STAR, KEY_NUM1, KEY_NUM1, KEY_STAR }, { KEY_STAR, KEY_NUM2, KEY_NUM2, KEY_STAR } };
	public static boolean levelLoading = false;
	public static int languageIndex = -1;
	private static RecordStore recordStore = null;
	public static boolean pauseRequested = false;
	public static int[] currentMenuItems = null;
	public static boolean pendingPageChange = false;
	public static boolean musicPlaying = false;
	public static int selectedItem = 0;
	public static int currentPage = -1;
	public static int[] sortedScores = null;
	public static int[] sortedIndices = null;

	// page each menu item of a page leads to
	public static int[][] pageNextLinks = { { 1, 4, 7, 10, 19 }, { 2, 15 }, { 14 }, new int[0], { 6, 5 },
			{ 4, 4 }, { 4, 4 }, { 8, 9 }, new int[0], new int[0], new int[0], new int[0], { 0, 11 },
			{ 0, 0 }, new int[0], new int[0], new int[0], { 13, 13, 13, 13, 13 }, { 6, 5, 17 }, { 16 } };

	// text ids of the menu items of each page
	public static int[][] pageMenuItems = { { 15, 16, 9, 8, 35 }, { 31, 32 }, new int[0], new int[0],
			{ 12, 11 }, { 5, 6 }, { 3, 2 }, { 33, 36 }, new int[0], new int[0], new int[0], new int[0],
			{ 3, 2 }, { 5, 6 }, new int[0], new int[0], new int[0], { 18, 19, 20, 21, 22 },
			{ 12, 11, 79 }, new int[0] };

	public static final int[] backLinkPages = { 12, 0, 1, 0, 0, 4, 4, 0, 7, 7, 0, -1, 0, -1, -1, -1, -1, 4, 0,
			0 };
	public static final int[] pageTextIds = { -1, 15, -1, 30, 16, 11, 12, 9, -1, -1, 34, -1, 0, 27, -1, -1, -1,
			79, 16, -1 };
	public static final int[] singleItemsA = { 12 };
	public static final int[] singleItemsB = { 6 };
	public static final int[] pairItemsA = { 12, 79 };
	public static final int[] pairItemsB = { 6, 17 };
	public static final int[] tripleItemsA = { 12, 79, 11 };
	public static final int[] tripleItemsB = { 6, 17, 5 };
	public static final int[] pairItemsC = { 12, 11 };
	public static final int[] pairItemsD = { 6, 5 };
	public static final String[] musicFiles = { "/ingame.mid", "/menu.mid", "/shop.mid" };
	public static int selectionX = 0;
	public static int selectionY = 0;
	public static int pageTimer = 0;
	public static int transitionTimer = 0;
	public static int[] highScores = new int[10];
	private static boolean gameLoaded = false;
	private static Image moreGamesImage;
	private static Image shsLogoImage;
	private static Image otgSplashImage;
	private static Image zedLogoImage;
	private static Image splashImage;
	private static final Random random = new Random();
	public static boolean vibrationOn = false;
	public static boolean lowMemory = false;
	public static String lastError = "empty";
	public static long peakExternalHeapFreeMem = 0L;
	private static long lastExternalHeapFreeMem = 0L;
	public static int fps = 0;
	public static int score = 0;
	public long last_frames_time = 0L;
	public int frameSkip = 0;
	public static long startTime = System.currentTimeMillis();
	public static long lastUpdateTime = 0L;
	public static long gameTimeMs = 0L;
	public static long elapsedTime = 0L;
	public static boolean clockRunning = true;
	public static Thread gameThread;
	public static HHMidlet midlet = null;
	public final int[] textColours = { 16777215, 16777215, 0 };
	public static int lastSoundId = -1;
	public long splashStartTime = -1L;
	public static boolean demoMode = false;
	public static boolean trialMode = false;
	public static boolean soundAvailable = true;
	public static String[] textLines = null;
	public static boolean keysInverted = false;
	public static long[] keyHeldTime;
	public static boolean[] keyHeld;
	public static boolean[] keyRepeated;
	public static boolean[] keyUp;
	public static Command okCommand = null;
	public static Command backCommand = null;
	public int gameState = 4;
	public static int keyRepeatDelay = 500;
	public static long lastKeyTime = 0L;
	public static int keyPressCount = 0;
	public static int keyReleaseCount = 0;
	public long lastFrameMs = 0L;
	public static int NUM_HOSPITALS = 5;
	public String[] hospitalUpgrades = new String[GameController.NUM_HOSPITALS];
	public boolean tutorialMode;
	public static String gameVersion = "0.0.0";
	public static boolean softKeySwap;
	public static byte pendingAction = -1;

	public static boolean flagG = false;
	public static boolean flagH = false;
	public static boolean flagI = false;
	public static boolean flagJ = false;
	public static boolean flagK = false;
	public static boolean flagL = false;

	public static int lastPointerX = -999;
	public static int lastPointerY = -999;
	public static int keyNum0 = KEY_NUM0;
	public static int keyNum1 = KEY_NUM1;
	public static int keyNum2 = KEY_NUM2;
	public static int keyNum3 = KEY_NUM3;
	public static int keyNum4 = KEY_NUM4;
	public static int keyNum5 = KEY_NUM5;
	public static int keyNum6 = KEY_NUM6;
	public static int keyNum7 = KEY_NUM7;
	public static int keyNum8 = KEY_NUM8;
	public static int keyNum9 = KEY_NUM9;
	public static int actionLeft = LEFT;
	public static int actionDown = DOWN;
	public static int actionUp = UP;
	public static int actionRight = RIGHT;
	public static int pendingKeyCode = -99;
	public static boolean debugTouch = false;

	// pairs of (key code, key index) read from keys.properties
	private static short[] keyLookup;

	public GameController(Display display, HHMidlet midlet) {

		GameController.midlet = midlet;
		this.display = display;

		resourceClass = this.getClass();

		// set this first, the key map depends on it
		softKeySwap = getAppBoolean("SOFTKEYSWAP", false);

		// set up the key code mappings
		loadKeyMap();

		// setup the key pressed array to the correct length for all the keys we
		// want to track
		keyHeldTime = new long[(keyLookup.length / 2)];
		keyHeld = new boolean[(keyLookup.length / 2)];
		keyUp = new boolean[(keyLookup.length / 2)];
		keyRepeated = new boolean[(keyLookup.length / 2)];

		for (int i = 0; i < NUM_HOSPITALS; i++) {
			hospitalUpgrades[i] = "";
		}

		System.out.println("SetCurrent");

		activeCanvas = this;

	} // end of GameController()

	/**
	 * Get a custom boolean game property.
	 * 
	 * @returns the value of the property or the default value if it doesn't
	 *          exist.
	 */
	public boolean getAppBoolean(String name, boolean defVal) {
		boolean value = defVal;
		String property = midlet.getAppProperty(name);
		if (property != null) {
			property = property.trim();
			if (property.equals("Y") || property.equals("y")) {
				value = true;
			}
		}
		return value;
	}

	/**
	 * Called when the midlet is started -- initialize any game settings that we
	 * haven't already done ready for the menu/intro sequence.
	 * 
	 */
	public void initSettings() {

		gmgUrl = midlet.getAppProperty("GMG-URL");

		System.out.println("language is: EN");
		setClockRunning(true);

		// check cheat code
		if (midlet.getAppProperty("cheat") != null
				&& midlet.getAppProperty("cheat").equals("on"))
			cheatEnabled = true;

		// init unlockedFlags here
		for (int i = 0; i < unlockedFlags.length; i++)
			unlockedFlags[i] = false;

		sizeChanged(getWidth(), getHeight());
	}

	/**
	 * Handle a single update of the loading sequence.
	 * 
	 */
	public void updateLoading() {

		gameTimeMs = 0L;
		if (loadingProgress == 1) {
			// Step 1 builds the game only once, and step 2 only asks for a pause; every later step
			// lets the game's own state machine carry the loading on.
			levelLoading = false;
			if (minigame == null) {
				backgroundImage = null;
				minigame = new HospitalGame(this);
			}
		}

		else if (loadingProgress == 2) {
			if (!pauseRequested)
				pauseRequested = true;
		}

		else {
			minigame.handleState();
		}

	} // end of updateLoading()

	/**
	 * Start up the game thread if it isn't already running.
	 * 
	 */
	public void startThread() {
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Update the game contents.
	 * 
	 */
	public void updateFrame() {
		updateDrag();
		checkSoftKeyTouch();
		handleTouchInput();

		// A resume is held back until the canvas is no longer suspended, so music never starts
		// under the suspended screen.
		if (musicResumePending && !suspended) {
			musicResumePending = false;
			if (musicPlaying) {
				soundPlayer.play(1, 0, 1000, soundVolume);
			}
		}

		// don't update anything else if we're suspended
		if (suspended && (gameState == 1 || gameState == 0)) {
			return;
		}

		long mem = Runtime.getRuntime().freeMemory();
		// The peak field is set on any rise from the last sample, not only on a new maximum; it is
		// just the latest upward reading shown in debug mode.
		if (mem > lastExternalHeapFreeMem) {
			peakExternalHeapFreeMem = mem;
		}
		lastExternalHeapFreeMem = mem;

		if (gameState == 4) {// called when the midlet is first activated
			initSettings();
			setState(6);

			String location = midlet.getAppProperty("GMG-Location");
			if (location != null) {
				location = location.toLowerCase();
				if (location.equals("boot")) {
					skipSplash = true;
				}
			}

			flushFrame();
			return;
		}

		// load the menu data before the logos
		else if (gameState == 6) {

			sizeChanged(getWidth(), getHeight());// get the size of the screen

			initGameData();// start loading data

			font.setFont(0);
			selectedItem = 0;
			setState(3);

			elapsedTime = 0L;

			splashStartTime = elapsedTime;
			// Pushing the start forward by 2200 ms makes the logo sequence treat the current time
			// as negative, so renderLogo shows the more-games image first.
			if (skipSplash) {
				splashStartTime += 2200L;
			}
			System.out.println("m_splashTime set to: " + splashStartTime);

		}

		// logo intro
		else if (gameState == 3) {
			// The logos last 6 seconds in total, set by the 2000/4000/6000 ms thresholds in
			// renderLogo; after that the touch and key state are cleared so the input that skipped
			// ahead does not carry into the next state.
			if (elapsedTime - splashStartTime > 6000L) {

				resetTouch();// make sure the screen doesn't skip straight away
				clearPressed();
				setState(5);
			}
		}

		// on to the menus
		else if (gameState == 5) {

			// setState(5) sets splashEndTime to 5 s after entry, so the press-any-key screen moves
			// on by itself when a key or tap does not come first.
			if (splashSkipRequested || (elapsedTime > splashEndTime)) {

				clearPressed();
				resetTouch();

				setState(1);

				// Order matters: the language prompt comes first, then the promo page when
				// placement 0 is active, and only then the sound page.
				if (showLanguagePrompt && !languageChosen) {
					gotoPage(17);
				} else if (HHMidlet.promoPlacement == 0 && HHMidlet.promoMode != 0) {
					gotoPage(19);
				} else
					gotoPage(13);

			}
		}

		else if (gameState == 0) {

			// wait until we're loaded (if we haven't yet)
			if (!gameLoaded) {

				// Step 0 only frees the menu images; from then on each frame runs one loading step
				// until loadingProgress reaches 999, the value that marks the load as complete.
				if (loadingProgress == 0) {
					clearMenuImages();

					loadingProgress++;
				}

				// loading complete, set gameLoaded to true so we don't keep
				// loading
				if (loadingProgress == 999) {
					gameLoaded = true;
					loadingMonitorImage = null;
					loadingPulseImage = null;
				} else {

					try {

						lastError = "";
						updateLoading();

						if (loadingProgress != 999)
							loadingProgress++;
					} catch (Exception e) {
						lastError += ":" + e;
						System.out.println("error in loadingProgress: " + loadingProgress
								+ " : " + e);
					}

				}
				System.out.println("loadingProgress: " + loadingProgress);

			} else {

				measureUpdateTime();

				// diff is the real time since the last game update. More than 4 s in the menu
				// state, or more than 2 s once game time has started, or the canvas being hidden,
				// pauses instead of advancing the clock.
				long diff = System.currentTimeMillis() - lastUpdateTime;

				if ((gameState == 1) && diff > 4000L) {
					pauseGame();
				} else if (((diff > 2000L) && (gameTimeMs > 0L)) || !isShown()) {
					pauseGame();
				} else {
					// Each frame adds at most 200 ms of game time, so a slow frame cannot push the
					// game more than 200 ms forward.
					if (diff > 200L)
						diff = 200L;

					if (clockRunning) {
						gameTimeMs += diff;
					}
				}
				lastUpdateTime = System.currentTimeMillis();
			}
		}

		// leave the game and return to the menus
		if (pendingPageChange) {

			boolean toMainMenu = false;
			boolean tutorialEnded = false;

			if (tutorialMode) {
				tutorialEnded = true;
			}
			if (minigame != null && minigame.finalLevelReached) {
				toMainMenu = true;

			}

			if (quitToMainMenu) {
				toMainMenu = true;
				quitToMainMenu = false;
			}

			// make sure we've freed anything owned by the current game
			// before we create another
			minigame = null;
			resetCanvas();
			System.gc();
			loadMenuIcons();

			pendingPageChange = false;

			gameLoaded = false;

			// musicPlaying is cleared first because startMusic does nothing while the flag is set;
			// this restarts the menu track.
			if (musicPlaying) {
				musicPlaying = false;
				startMusic();
			}

			gameState = 1;

			// The tutorial takes precedence. Page 1 is shown after the tutorial, page 0 after the last
			// level or a quit to the main menu, and the level select otherwise.
			if (tutorialEnded) {
				gotoPage(1);
			}

			else if (toMainMenu) {

				gotoPage(0);

			} else {

				gotoPage(2);
			}
		}

	}

	/**
	 * Flush a rendered frame to screen.
	 * 
	 */
	public void flushFrame() {
		repaint();
		// don't draw any graphics after serviceRepaints() has returned!
		serviceRepaints();
	}

	/**
	 * Limit the frame rate to as best we're able to provide -- adjust the frame
	 * time available to the game accordingly.
	 * 
	 */
	public void limitFrameRate(long now) {

		try {
			// time left of the 50ms frame
			long msBetweenInputPolls = 50L
					- (System.currentTimeMillis() - now);

			if ((minigame != null)
					&& ((clockRunning && (minigame.gameState == 0) && (loadingProgress == 999)))) {
			}

			// if there is any time remaining, give it to the operating system
			// so it can do whatever it needs to do (such as keeping the phone
			// alive).
			if (msBetweenInputPolls > 0L) {
				Thread.sleep(msBetweenInputPolls);
				msBetweenInputPolls = 0L;
			}

			long msSinceStartOfLoop = System.currentTimeMillis() - now;

			lastFrameMs = msSinceStartOfLoop;
			// Frame times of a second or more are left out of the average, and only times under
			// 500 ms advance elapsedTime, so a stall does not jump the splash timers ahead.
			if (msSinceStartOfLoop < 1000L) { // sometimes the
												// emulator 'hangs'
												// or sleeps for time
												// and we get huge
												// frame 'times'
												// which don't make
												// any sense
				avgFrameMs += msSinceStartOfLoop;
				avgFrameMs_count++;
			}

			// elapsedTime drives the splash and intro timing, so it stops with the game clock and while
			// suspended.
			if (clockRunning && !suspended && msSinceStartOfLoop < 500L) {
				elapsedTime += msSinceStartOfLoop;
			}

		} catch (Exception e) {
			System.out.println("exception enforcing frame rate: " + e);
		}

	}

	/**
	 * Run the main processing loop.
	 * 
	 */
	final public void run() {
		for (;;) {
			Thread.yield();

			frameCount++;
			try {
				if (skipNextFrame) {
					skipNextFrame = false;
					continue;
				}

				long now = System.currentTimeMillis();

				handleInput();

				updateFrame();

				flushFrame();

				limitFrameRate(now);

				frames++;

				int f = frames - old_frames;
				if (f > 5) {
					// f * 10000 over the elapsed ms gives frames per second times ten, so one
					// decimal is kept. For example, 6 frames in 2000 ms gives 30, shown by paint
					// as "3.0".
					fps = (int) ((f * 10000) / (System.currentTimeMillis() - last_frames_time));
					last_frames_time = System.currentTimeMillis();
					old_frames = frames;
				}

			} catch (Throwable t) {
				System.out.println("exception in run: " + t);
			}
		}
	}

	/**
	 * Set the current game state.
	 * 
	 * @param state
	 *            the value of the new game state.
	 */
	public void setState(int state) {
		gameState = state;

		if (state == 5) { // game intro screen
			splashEndTime = elapsedTime + 5000L;
		} else if (state == 1) {
			splashImage = null;
		}
	}

	/**
	 * Update the actual game state.
	 */
	private void measureUpdateTime() {

		try {

			int tempTime = getGameTime();
			minigame.updateGame();

			minigame.frameMillis = getGameTime() - tempTime;

		} catch (Throwable t) {

			System.out.println("exception in main loop: " + t);
		}

	}

	/**
	 * Render the game, or the loading screen while it isn't running yet.
	 * 
	 * @param g
	 *            the drawing context to render the screen to.
	 */
	public void render(Graphics g) {

		if (minigame != null && minigame.gameStarted) {
			System.currentTimeMillis();

			minigame.paint(g);
		}

		else {

			renderLoading(g);
		}

	}

	/**
	 * Render the loading screen.
	 */
	public void renderLoading(Graphics g) {

		if (loadingMonitorImage == null) {
			loadingMonitorImage = loadImage2("/loading_monitor.png");
		}
		if (loadingPulseImage == null) {
			loadingPulseImage = loadImage2("/loading_pulse.png");
		}

		clearScreen(g);

		int gy = (screenHeight - loadingMonitorImage.getHeight()) / 2;
		int gx = (screenWidth - loadingMonitorImage.getWidth()) / 2;

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(loadingMonitorImage, gx, gy, 0);

		g.setClip(gx, gy, loadingMonitorImage.getWidth(),
				loadingMonitorImage.getHeight());
		g.drawImage(loadingPulseImage, gx + 220 - (loadingProgress * 4),
				(screenHeight - loadingPulseImage.getHeight()) / 2, 0);

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xcb, 0xc2, 0x94);
		g.fillRect(gx, gy + loadingMonitorImage.getHeight(),
				loadingMonitorImage.getWidth(), 1000);
		g.setColor(0x74, 0x5e, 0x1d);
		g.fillRect(gx, 0, loadingMonitorImage.getWidth(), gy);

		font.setFont(0);
		font.drawCentered(g, getText(25), (screenHeight / 10),
				screenWidth);

	}

	/**
	 * Render the intro, during the initial startup of the midlet.
	 */
	public void renderIntro(Graphics g) {
		if (screenWidth == 0)
		{
			layoutScreen();
		}
		g.setClip(0, 0, 1000, 1000);
		clearScreen(g);
	}

	/**
	 * Draw one of the 'logos' or the 'press-any-key' message before the game
	 * goes to the title screen.
	 */
	public void renderLogo(Graphics g) {
		Image img = null;
		boolean isFullScreen = false;
		long now = elapsedTime;

		now -= splashStartTime;

		if (now > 6000L) {
			if (splashImage == null) {
				splashImage = loadImage2("/splash.png");
			}
			img = splashImage;
			isFullScreen = true;
			clearScreen(g);
		} else if (now > 4000L) {
			if (otgSplashImage == null) {
				otgSplashImage = loadImage2("/otgsplash.png");
			}
			img = otgSplashImage;
			clearScreen(g);
		} else if (now > 2000L) {
			if (shsLogoImage == null) {
				shsLogoImage = loadImage2("/logo-shs.png");
			}
			img = shsLogoImage;
			fillScreen(g, 0x10, 0x20, 0x5a);
		} else if (now < 0L) {
			if (moreGamesImage == null) {
				moreGamesImage = loadImage2("/getmoregames.png");
			}
			img = moreGamesImage;
			clearScreen(g);
		} else {
			if (zedLogoImage == null) {
				zedLogoImage = loadImage2("/zed_logo.png");
			}
			img = zedLogoImage;
			clearScreen(g);
		}
		if (img != null) {
			if (isFullScreen) {
				g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				drawScaledImage(g, img);
			}
		}

		// draw any text on top
		if (now > 6000L) {

			// draws "press any key to start", blinking
			int textKey = 118;

			if ((frameCount / 10) % 2 == 0) {

				int y = ((screenHeight / 10) * 8);

				font.setFont(0);
				font.drawWrapped(g, getText(textKey), 2, y, screenWidth,
						screenHeight, 2);
				font.setFont(1);
				font.drawWrapped(g, getText(textKey), 0, y - 2,
						(screenWidth - 2), screenHeight, 2);

			}
		}

	}

	/**
	 * Draw the image pages of the promotion page, browsed with the arrow keys.
	 */
	public void renderMenuImages(Graphics g) {
		System.out.println("paint1");

		drawBackdrop(g);

		// previous image
		if (pendingKeyCode == -3 || pendingKeyCode == keyNum4) {
			if (imagePage > 0)
				imagePage--;
			pendingKeyCode = -99;
		}
		// next image
		if (pendingKeyCode == -4 || pendingKeyCode == keyNum6) {
			if (imagePage < 3)
				imagePage++;
			pendingKeyCode = -99;
		}

		g.setColor(0xff, 0xff, 0xff);
		g.setClip(0, 0, screenWidth, screenHeight);

		// only keep the shown image loaded
		for (int i = 0; i < 4; i++) {
			if (i == imagePage) {
				if (menuImages[i] == null) {
					menuImages[i] = GameController.loadImage2("/img" + (imagePage + 1)
							+ ".png");
				}
			} else {
				menuImages[i] = null;
			}
		}

		if (menuImages[imagePage] != null) {
			g.drawImage(menuImages[imagePage], 0, 20, 0);
		}

		paintSoftKeys(g);

		if (imagePage > 0) {
			drawTriangle(g, 10, 90, 0xffffff, (byte) 1, 10);
		}

		if (imagePage < 3) {
			drawTriangle(g, 230, 90, 0xffffff, (byte) 0, 10);
		}

		paintSoftKeys(g);

	}// end of renderMenuImages()

	/**
	 * Draw Triangle for PAGE >> << Marks.
	 */
	public final void drawTriangle(Graphics g, int x, int y, int colour,
			byte direction, int size) {
		// A run of 2*size-1 pixels shrinking by two per column draws a filled triangle; size 10
		// gives columns of 19, 17, … 1 pixels across 10 columns.
		int height = (size << 1) - 1;
		int ybase = y;
		int dx = 1;

		g.setColor(0xff, 0xff, 0xff);
		g.setClip(0, 0, 240, 320);

		// direction 1 points left
		if (direction == 1) {
			dx = -1;
		}

		ybase -= size;

		while (height > 0) {
			g.drawLine(x, ybase, x, (ybase + height - 1));
			height -= 2;
			ybase++;
			x += dx;
		}
	}

	/**
	 * Render the display depending on the current state.
	 * 
	 * @param g
	 *            the graphics object to render to matching the current window
	 *            size.
	 */
	public void paint(Graphics g) {
		// Item bounds are rebuilt on every paint by drawMenuItems; pages without a menu leave them
		// null, and touch lookup then finds nothing.
		itemX = null;
		itemY = null;
		itemW = null;
		itemH = null;

		if (suspended) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, 1000, 1000);
			g.setColor(0xff, 0xff, 0xff);

			int x = 10;
			int y = (getHeight() * 4) / 10;
			g.drawString(getText(61), x, y, 0);
			g.drawString(getText(62), x, y + 20, 0);

			return;
		}

		try {
			if (gameState == 0) {
				render(g);
			} else if (gameState == 1) {
				if (currentPage != -1) {
					renderGame(g);
				}
			} else if (gameState == 3) {
				renderLogo(g);
			} else if (gameState == 5) {
				renderLogo(g);
			}

			if (showFps) {
				String str = Integer.toString(fps);
				// fps is held times ten; "37" is shown as "3.7" and "5" as "0.5".
				if (str.length() > 1) {
					str = str.substring(0, str.length() - 1)
							+ "."
							+ str.substring(str.length() - 1, str.length());
				} else {
					str = "0." + str;
				}

				g.setColor(0x00, 0x00, 0x00);
				g.fillRect(0, screenHeight - 45, 240, 20);
				g.setColor(0xff, 0xff, 0xff);

				String str2 = "" + score;
				String temp = "0000";
				// Pads to four characters with leading zeros, so a string longer than four throws
				// StringIndexOutOfBoundsException; the catch below then records it as a paint
				// error.
				str = temp.substring(str.length()) + str;
				str2 = temp.substring(str2.length()) + str2;

			}

			if (debugMode) {
				g.setColor(0xff, 0xff, 0xff);
				g.drawString("mem:" + peakExternalHeapFreeMem, 1,
						screenHeight - 60, Graphics.TOP | Graphics.LEFT);
				g.drawString("key " + lastKeyCode, 1, screenHeight - 80,
						Graphics.TOP | Graphics.LEFT);
			}

			if (gameState == 6) {
				renderIntro(g);
				HHMidlet.onStartupPaint();
			}

			// images of the promotion page
			if (currentPage == 19
					&& HHMidlet.promoImagesEnabled && HHMidlet.promoMode != 0) {
				renderMenuImages(g);
			} else {
				// Leaving the promo page drops all four promo images so they do not stay in
				// memory.
				for (int i = 0; i < 4; i++) {
					menuImages[i] = null;
				}
			}

		} catch (Throwable t) {

			System.out.println("exception in Controller.paint: " + t);
			lastError = "paint: " + t;

		}

		paintBorders(g);

	} // end of paint(Graphics g)

	/**
	 * Handle a key event: remember the key and handle the select and soft keys
	 * on the promotion page.
	 * 
	 * @param keyCode
	 *            the code for the key that is being pressed.
	 */
	public void keyPressed(int keyCode) {
		pendingKeyCode = keyCode;
		keyHeld[mapKey(keyCode)] = true;

		// While a promo link is active, select and the left soft key are ignored on the promo
		// page.
		if (currentPage == 19 && HHMidlet.promoLinkState == 1
				&& (keyCode == -6 || keyCode == -5 || keyCode == keyNum5)) {
			return;
		}
		if (currentPage == 19 && HHMidlet.promoLinkState == 0
				&& (keyCode == -6 || keyCode == -5 || keyCode == keyNum5)) {
			// Mode 1 always opens the fourth URL; mode 2 opens the URL matching the image page
			// (0..3). promoAction 0 then exits the app.
			if (HHMidlet.promoMode == 1 && HHMidlet.promoLinkState != 1)
				HHMidlet.openPromoUrl(HHMidlet.promoUrls[3]);
			else if (HHMidlet.promoMode == 2 && HHMidlet.promoLinkState != 1)
				HHMidlet.openPromoUrl(HHMidlet.promoUrls[imagePage]);

			if (HHMidlet.promoAction == 0 && HHMidlet.promoLinkState != 1) {
				exitApp();
			}
		}

		if (currentPage == 19 && HHMidlet.promoPlacement == 2
				&& keyCode == -7) {
			exitApp();
		}
		if (currentPage == 19 && HHMidlet.promoPlacement == 0
				&& keyCode == -7) {
			gotoPage(13);
		}

	} // end of keyPressed()

	/**
	 * Handle a key repeated event. -i.e. a key is being held down, update the
	 * details in the keyRepeated array.
	 * 
	 * @param keyCode
	 *            the code for the key that is being pressed.
	 */
	public void keyRepeated(int keyCode) {
		short key = mapKey(keyCode);
		// keyRepeated and keyReleased only mark flags; keyPressed sets keyHeld, which
		// consumeKey reports once.
		keyRepeated[key] = true;
	}

	/**
	 * Handle a key released event -i.e. a key has been let go, reset the key
	 * details in the keyHeld array.
	 * 
	 * @param keyCode
	 *            the code for the key that is being released.
	 */
	public void keyReleased(int keyCode) {
		short key = mapKey(keyCode);
		keyUp[key] = true;
		keyHeld[key] = false;
	}

	/**
	 * Clear all the key held details from the array to ensure any button state
	 * that has been allowed for a frame only works for that frame.
	 */
	public static void clearJustPressed() {
		for (int i = 0; i < keyHeld.length; i++) {
			keyHeld[i] = false;
		}
	}

	/**
	 * Check whether a key is down. NB -- this will dispose of any already
	 * received input from the key!
	 * 
	 * @param key
	 *            the mapped index of the key.
	 * @return true if the key was pressed
	 */
	public static boolean consumeKey(int key) {
		// Reading a key clears it, so each press is handled by at most one caller per frame; check
		// order decides which handler gets it.
		boolean result = keyHeld[key];

		if (result) {
			keyHeld[key] = false;
		}
		return result;
	}

	public static final int getGameTime() {
		return (int) gameTimeMs;
	}

	public static final void setClockRunning(boolean enabled) {
		clockRunning = enabled;
	}

	/**
	 * Read a text resource whose first line holds the number of lines that
	 * follow.
	 */
	private String[] readTextFile(String name) {
		String[] lines = null;
		int count = -1;
		int index = 0;
		StringBuffer buffer = new StringBuffer();

		try {
			DataInputStream in = new DataInputStream(resourceClass.getResourceAsStream(name));

			// The first line read sets count and sizes the array; every later line fills one slot
			// until index reaches count. If the file ends early, readByte throws EOFException,
			// which is caught, and the partly filled array (or null) is returned.
			while (index != count) {
				boolean lineDone = false;
				buffer.setLength(0);

				while (!lineDone) {
					byte b = in.readByte();
					switch (b) {
					case 10:
						lineDone = true;
						break;
					case 13:
						break;
					default:
						// Bytes are widened as Latin-1 style single-byte characters; multi-byte
						// text would come out as separate chars. Carriage returns are dropped so
						// CRLF and LF files read the same.
						buffer.append((char) (b & 0xff));
						break;
					}
				}

				if (count == -1) {
					count = Integer.parseInt(buffer.toString().trim());
					lines = new String[count];
					continue;
				}
				lines[index++] = buffer.toString();
			}

			in.close();
			System.gc();

		} catch (Throwable t) {
			System.out.println("ERROR in readTextFile() : " + t);
		}

		return lines;
	}

	/**
	 * Load the "code=index" key mappings, swapping the two soft keys if asked.
	 */
	private void loadKeyMap() {
		String[] lines = readTextFile("keys.properties");

		// Each non-empty line "code=index" fills two slots, so keyLookup holds pairs; blank lines
		// leave trailing zero pairs, which mapKey reads as code 0 mapping to index 0. A line
		// without '=' makes indexOf return -1 and substring throw, which aborts the constructor.
		keyLookup = new short[lines.length * 2];

		int pos = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > 0) {
				int eq = lines[i].indexOf('=');
				String code = lines[i].substring(0, eq).trim();
				String key = lines[i].substring(eq + 1).trim();

				keyLookup[pos++] = Short.parseShort(code);
				keyLookup[pos++] = Short.parseShort(key);

				if (softKeySwap) {
					// With SOFTKEYSWAP set, the mapped indices 1 and 2 trade places, so the two
					// soft keys swap roles everywhere mapKey is used; softKeySwap must be set
					// before this runs.
					switch (keyLookup[pos - 1]) {
					case 1:
						keyLookup[pos - 1] = 2;
						break;
					case 2:
						keyLookup[pos - 1] = 1;
						break;
					default:
						break;
					}
				}
			}
		}

		System.gc();
	}

	/**
	 * Load the saved data, text, font and images needed by the menus.
	 */
	public void initGameData() {
		loadRecords();

		if (cheatEnabled) {
			points = 100000;
			money = 100000;
			unlockedLevel = 24;
			for (int i = 0; i < levelStars.length; i++) {
				levelStars[i] = 1;
			}
		}

		if (languageIndex == -1) {
			loadText("EN");
		}

		initFont();
		loadMenuIcons();
	}

	public final boolean loadRecords() {
		System.out.println("**** attempting load from RMS");

		try {
			if (recordStore == null) {
				// Opened with createIfNecessary false, so a first run throws
				// RecordStoreNotFoundException; it is caught below and the method returns false
				// with the defaults untouched.
				recordStore = RecordStore.openRecordStore("hollywood", false);
			}

			if (recordStore != null) {
				// Record 1 is the only record used. The read order below must match saveRecords
				// field for field: version, unlocked level, 25 score/star pairs, points, money,
				// tutorial flag, NUM_HOSPITALS strings, 6 unlock flags, language flag and index.
				byte[] record = recordStore.getRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));

				System.out.println("loading rms data");

				saveVersion = in.readInt();
				unlockedLevel = in.readInt();

				for (int i = 0; i < 25; i++) {
					levelScores[i] = in.readInt();
					levelStars[i] = in.readInt();
				}

				points = in.readInt();
				money = in.readInt();
				tutorialCompleted = in.readBoolean();

				for (int i = 0; i < NUM_HOSPITALS; i++) {
					hospitalUpgrades[i] = in.readUTF();
				}
				for (int i = 0; i < 6; i++) {
					unlockedFlags[i] = in.readBoolean();
				}

				languageChosen = in.readBoolean();
				languageIndex = in.readInt();
				// setLanguage also sets languageChosen to true, so after a successful load the
				// language prompt is never shown again.
				setLanguage(languageIndex);

				in.close();
				// The store is closed and cleared only on success; if a read throws, recordStore
				// stays open and the next load or save reuses it.
				recordStore.closeRecordStore();
				recordStore = null;
				System.gc();

				System.out.println("rms data loaded!");
				System.out.println("lanuage loaded was " + languageIndex);
				return true;
			}

			System.out.println("no rms found to read");

		} catch (Exception e) {
			System.out.println("ERROR in readRS() : " + e);
		}

		return false;
	}

	public void clearSavedData() {
		System.out.println("** WARNING ** CLEARING ALL SAVED DATA!!!");

		saveVersion = 0;
		unlockedLevel = 0;
		for (int i = 0; i < 25; i++) {
			levelScores[i] = 0;
			levelStars[i] = 0;
		}
		points = 0;
		money = 0;
		tutorialCompleted = false;
		for (int i = 0; i < NUM_HOSPITALS; i++) {
			hospitalUpgrades[i] = "";
		}
		for (int i = 0; i < 6; i++) {
			unlockedFlags[i] = false;
		}

		saveRecords();
	}

	public void saveRecords() {
		System.out.println("Saving user data to RMS");

		try {
			if (recordStore == null) {
				recordStore = RecordStore.openRecordStore("hollywood", true);
			}

			if (recordStore != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);

				System.out.println("performing save on data");

				out.writeInt(saveVersion);
				out.writeInt(unlockedLevel);

				for (int i = 0; i < 25; i++) {
					out.writeInt(levelScores[i]);
					out.writeInt(levelStars[i]);
				}

				out.writeInt(points);
				out.writeInt(money);
				out.writeBoolean(tutorialCompleted);

				for (int i = 0; i < NUM_HOSPITALS; i++) {
					// writeUTF throws on a null string, so every hospitalUpgrades entry must stay
					// non-null; the constructor and clearSavedData keep them as empty strings.
					out.writeUTF(hospitalUpgrades[i]);
				}
				for (int i = 0; i < 6; i++) {
					out.writeBoolean(unlockedFlags[i]);
				}

				out.writeBoolean(languageChosen);
				out.writeInt(languageIndex);
				out.flush();

				byte[] data = bytes.toByteArray();
				out.close();

				// The first save adds the record, which takes id 1 in a fresh store; later saves
				// overwrite id 1, matching the id loadRecords reads.
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(data, 0, data.length);
				} else {
					recordStore.setRecord(1, data, 0, data.length);
				}
			}

			// Sits outside the null check but inside the try, so a failure to open leads to an
			// exception that the catch logs; recordStore is then reset to null in every case.
			recordStore.closeRecordStore();

		} catch (Exception e) {
			System.out.println("ERROR in writeRS() : " + e.getMessage());
		}

		recordStore = null;
	}

	public void loadMenuIcons() {
		arrowUpImage = loadImage2("/arrow_up.png");
		arrowDownImage = loadImage2("/arrow_down.png");
		pauseIcon = loadImage2("/pause.png");
	}

	public void clearMenuImages() {
		System.out.println("CLEARING MENU IMAGES");

		shsLogoImage = null;
		otgSplashImage = null;
		zedLogoImage = null;
		backgroundImage = null;
		moreGamesImage = null;
		levelBottomImage = null;

		if (menuImages != null) {
			for (int i = 0; i < menuImages.length; i++) {
				menuImages[i] = null;
			}
		}

		System.gc();
	}

	public void initFont() {
		font = new BitmapFont();
		font.setScreenSize(screenWidth, screenHeight);
		font.loadFonts(screenWidth, screenHeight);
	}

	/**
	 * Map a key code to the index of the key; the soft keys take priority when
	 * a code appears more than once.
	 */
	public static final short mapKey(int keyCode) {
		short key = 0;

		// Scans every pair rather than stopping at the first match: a later mapping wins unless an
		// earlier one resolved to soft key 1 or 2, which returns at once. An unmapped code yields
		// 0, so index 0 collects all unknown keys.
		for (int i = 0; i < keyLookup.length; i += 2) {
			if (keyCode == keyLookup[i]) {
				key = keyLookup[i + 1];
				if (key == 1 || key == 2) {
					return key;
				}
			}
		}
		return key;
	}

	/**
	 * Handle gameplay paused.
	 */
	public void hideNotify() {

		pauseGame();
	}

	/**
	 * Pause the current game, or stop the sound outside the game.
	 */
	public void pauseGame() {
		if (gameState == 0) {
			if (minigame != null) {
				minigame.pauseGame();
			}
		}
		else {
			soundPlayer.stopAll();
		}
		setClockRunning(false);
	}

	/**
	 * Handle unpausing the game.
	 */
	public void showNotify() {
		if (gameState != 0) {
			if (gameState == 1) {
				if (musicPlaying && !suspended) {
					soundPlayer.play(1, 0, 1000, soundVolume);
				}
			} else if (gameState == 3) {
				setClockRunning(true);
			}
		}
		skipNextFrame = true;
		clearJustPressed();
	}

	public static final Image loadImage2(String name) {

		Image img = null;

		try {

			img = Image.createImage(name);
			System.out.println("loaded image " + name);

		} catch (Throwable t) {
			System.out.println("*** exception loading image " + name);

		}

		return img;
	}

	public final int randomInt(int range) {
		if (range == 0) {
			return 0;
		}
		// The remainder of a negative nextInt is negative, so abs maps it into 0..range-1.
		// nextInt() % range can be Integer.MIN_VALUE only if range is 1, and in that case the
		// result is 0.
		return Math.abs(random.nextInt() % range);
	}

	/**
	 * Load a split encoded image -- read in an images palette and data as two
	 * files and recreate the original png.
	 * 
	 * @param fname
	 *            the name of the file with the actual image data in.
	 * @param pName
	 *            the name of the file with the palette for the image in.
	 * @return the image loaded from the named files.
	 */
	public static final Image loadSplitImage(String fname, String pName) {

		Image img = null;

		DataInputStream in;

		try {

			// open the palette file
			System.out.println("Open palette: " + pName);
			in = new DataInputStream(resourceClass.getResourceAsStream(pName));

			// read in the palette for the image
			int palSize = in.readInt();
			byte[] pal = new byte[palSize];
			// read() can return fewer bytes than asked; the buffer is sized from the stored length
			// and any unread tail stays zero.
			in.read(pal);
			in.close();
			in = null;

			// open the actual image data
			System.out.println("Open data: " + fname);
			in = new DataInputStream(resourceClass.getResourceAsStream(fname));

			// read in the image data file
			int dataSize = in.readInt();
			int palPos = in.readInt();
			byte[] dat = new byte[dataSize];
			in.read(dat);

			in.close();
			in = null;

			System.out.println("Reconstruct PNG: " + dat.length + " " + pal.length);

			// recombine the palette and the data
			byte[] png = new byte[dat.length + pal.length];

			// read in part of data, replace palette, read in remaining data
			System.arraycopy(dat, 0, png, 0, palPos);
			System.arraycopy(pal, 0, png, palPos, pal.length);
			System.arraycopy(dat, palPos, png, palPos + pal.length, dat.length
					- palPos);
			pal = null;
			dat = null;

			// and combine the png back together as an image
			img = Image.createImage(png, 0, png.length);
			png = null;

			System.gc();

		} catch (Throwable t) {

			System.out.println("ERROR in loadImage(" + fname + ", " + pName + ") : "
					+ t);

		}

		return img;

	} // end of loadSplitImage

	/**
	 * Paint the background of the current page.
	 */
	public void renderLevelOverlay(Graphics g) {

		drawBackdrop(g);

		switch (currentPage) {

		case 0:

		case 4:

		case 6:

		case 7:

		case 13:
			drawBackdrop(g);
			break;

		default:
			break;

		}
	}

	public String replaceToken(String msg, String token, String val) {
		// find the location of the token
		int loc = msg.indexOf(token);
		int len = token.length();

		// build the new string from 3 pieces
		return msg.substring(0, loc) + val
				+ msg.substring(loc + len, msg.length());
	}

	/**
	 * Render the contents of the current menu page: text pages, menus and the
	 * level select.
	 */
	public void renderMenuTitle(Graphics g) {

		if (currentPage == 10) {
			String ver = midlet.getAppProperty("MIDlet-Version");
			if (ver != null) {
				gameVersion = ver.trim();
				String newMsg = replaceToken(getText(77), "<version>",
						gameVersion);

				drawScrollingText(g, getText(8), newMsg, 0);

			}
		} else if (currentPage == 8) {
			drawScrollingText(g, getText(33), getText(13), 0);
		} else if (currentPage == 9) {
			drawScrollingText(g, getText(36), getText(104), 0);
		}

		else if (currentPage == 0) {

			drawMenu(g, currentMenuItems, selectedItem, 140, "");

		} else if (currentPage == 19) {

			String rsk = "";

			if (HHMidlet.promoAction == 1)
				rsk = getText(127);

			if (HHMidlet.promoAction == 0)
				rsk = getText(128);

			if (HHMidlet.promoLinkState == 1)
				rsk = getText(129);

			drawScrollingText(g, getText(35), rsk, 0);

		} else {

			if (currentPage == 2) {

				// level select: 5 levels per hospital page
				g.setColor(0x1d, 0x39, 0xc1);
				g.fillRect(0, 0, GameController.screenWidth, screenHeight);

				// Levels are grouped five per hospital page: level 13 is page 2, slot 3, shown as
				// "2 - 3"... actually page index 2 is shown as 3, so "3 - 4".
				int idx = (selectedLevel % 5);
				int levelPage = (selectedLevel / 5);

				// keep only the current hospital image loaded
				for (int i = 0; i < hospitalImages.length; i++) {
					if (i != levelPage) {
						hospitalImages[i] = null;
					} else {
						if (hospitalImages[i] == null) {
							hospitalImages[i] = loadImage2("/hospital" + i
									+ ".png");
						}
					}
				}

				font.setFont(2);

				// background image
				if (levelBottomImage == null) {
					levelBottomImage = loadImage2("/levelselect_bottom.png");
				}

				g.drawImage(levelBottomImage, 0, 24 + hospitalImages[levelPage]
						.getHeight(), 0);

				g.drawImage(hospitalImages[levelPage], (GameController.screenWidth - hospitalImages[levelPage].getWidth()) / 2, 24, 0);

				// arrows
				g.drawImage(leftArrowImage, 64, 279, 0);
				if (selectedLevel < 24) {
					g.drawImage(rightArrowImage, GameController.screenWidth - 64
							- rightArrowImage.getWidth(), 279, 0);
				}

				// draw selected level title
				font.drawCentered(g, getText(63) + " " + (levelPage + 1)
						+ " - " + (idx + 1), 250, GameController.screenWidth);

				for (int i = 0; i < 5; i++) {

					int levelIdx = (levelPage * 5) + i;
					int x = ColumnLayout.columnX[i];
					int y = 279;

					Image levelImage = null;
					boolean levelLocked = true;

					// Levels up to and including unlockedLevel can be played; stars 0..3 choose
					// the on or off image, and index 1 marks a locked level.
					if (levelIdx <= unlockedLevel) {
						levelLocked = false;
					}
					int stars = levelStars[levelIdx];

					if (i == idx) // selected
					{
						if (levelLocked) {
							levelImage = levelImagesOn[1];
						} else {
							if (stars == 0) {
								levelImage = levelImagesOn[0];
							} else if (stars == 1) {
								levelImage = levelImagesOn[2];
							} else if (stars == 2) {
								levelImage = levelImagesOn[3];
							} else if (stars == 3) {
								levelImage = levelImagesOn[4];
							}
						}

					} else {
						if (levelLocked) {
							levelImage = levelImagesOff[1];
						} else {
							if (stars == 0) {
								levelImage = levelImagesOff[0];
							} else if (stars == 1) {
								levelImage = levelImagesOff[2];
							} else if (stars == 2) {
								levelImage = levelImagesOff[3];
							} else if (stars == 3) {
								levelImage = levelImagesOff[4];
							}
						}

					}

					if (levelImage != null) {
						g.drawImage(levelImage, x, y, 0);
					}

					// money bar
					drawImageAtY(g, shopBarImage, 0);

					// money amount
					String amount = "$" + money;
					font.setFont(3);
					font.drawString(g, amount, 475, 2);
				}

				return;
			}

			if (currentPage != -1) {

				String title = "";

				if (pageTextIds[currentPage] != -1) {
					title = getText(pageTextIds[currentPage]);
				} else if (currentPage == 19) {
					title = promptText;
				}
				drawMenu(g, currentMenuItems, selectedItem, 0, title);

			}
		}

	}// end of renderMenuTitle()

	/**
	 * Draw the controller soft keys at the bottom of the screen
	 */
	public void paintSoftKeys(Graphics g) {
		String ls = "";

		getText(1);
		font.setFont(0);
		String rs = getText(1);

		if (currentPage == 0) { // main menu
			rs = "";
		}
		else if (currentPage == 19) {
			if (HHMidlet.promoLinkState == 1 && HHMidlet.promoPlacement == 0) {
				System.out.println("111111111111111111111111111111111111111111111111");

				ls = "";
				rs = getText(24);
			}
			else if (HHMidlet.promoLinkState == 1 && HHMidlet.promoPlacement == 1) {
				System.out.println("22222222222222222222222222222222222222222222222222222");

				ls = "";
				rs = getText(1);
			}

			else if (HHMidlet.promoLinkState == 1 && HHMidlet.promoPlacement == 2) {
				System.out.println("333333333333333333333333333333333333333333333333333333333");
				ls = "";

				rs = getText(17);
			}
			else if (HHMidlet.promoLinkState == 0 && HHMidlet.promoPlacement == 2) {
				System.out.println("444444444444444444444444444444444444444444444444444444444444");
				ls = getText(24);

				rs = getText(17);
			}
			else if (HHMidlet.promoLinkState == 0 && HHMidlet.promoPlacement == 1) {
				System.out.println("5555555555555555555555555555555555555555555555555555555555555");
				ls = getText(24);

				rs = getText(1);
			}

			else {
				System.out.println("66666666666666666666666666666666666666666666666666666666666666666");

				ls = getText(24);

				rs = getText(3);
			}
		}

		else if (currentPage == 13) {
			System.out.println("77777777777777777777777777777777777777777777777777777777777777777777");

			rs = "";

		}

		else if (currentPage == 2 && selectedLevel > unlockedLevel) {
			ls = "";
		} else if (currentPage != 9 && currentPage != 8 && currentPage != 10) {

			if (currentPage == 17 && languageChosen == false) {
				System.out.println("888888888888888888888888888888888888888888888888888888888888888888");

				rs = "";
			}
		} else {
			ls = "";
		}

		drawButtons(g, ls, rs);
	}// end of paintSoftKeys()

	/**
	 * Render the menu UI: backdrop, page contents and soft keys.
	 */
	public void renderGame(Graphics g) {

		renderLevelOverlay(g);

		renderMenuTitle(g);

		paintSoftKeys(g);

	} // end of renderGame(Graphics g)

	/**
	 * Render a menu with the specified set of strings.
	 * 
	 * @param menu
	 *            the set of string ids to display as menu options.
	 * @param selection
	 *            the currently selected menu item id.
	 * @param titleHeight
	 *            the y location of the first item when there is no header.
	 * @param headerText
	 *            the header text to display above the menu
	 */
	public void drawMenu(Graphics g, int[] menu, int selection, int titleHeight,
			String headerText) {

		drawBackdrop(g);

		font.setFont(0);

		int y = titleHeight;
		g.setColor(0xff, 0xff, 0xff);

		if (!headerText.equals("")) {
			font.setFont(0);
			y = font
					.drawWrapped(g, headerText, 360, 110, 534,
							screenHeight, 2)
					+ ((font.lineHeight * 2) / 4);

		} // end of if(!headerText.equals(""))

		drawMenuItems(g, menu, selection, 1, 0, y);
	}

	/**
	 * Draw the given list of menu options at the given position, remembering
	 * their bounds for touch input.
	 * 
	 * @param menu
	 *            the set of string ids to display as menu options.
	 * @param selection
	 *            the currently selected menu item id.
	 * @param fontSelected
	 *            the id of the font used for the hovered option.
	 * @param fontUnselected
	 *            the id of the font used for the other options.
	 * @param y
	 *            the y location of the first menu item.
	 * @return the y location of the next menu item.
	 */
	public int drawMenuItems(Graphics g, int[] menu, int selection,
			int fontSelected, int fontUnselected, int y) {

		itemX = new int[menu.length];
		itemY = new int[menu.length];
		itemW = new int[menu.length];
		itemH = new int[menu.length];

		int count = menu.length;
		if (currentPage == 1) {
		}

		for (int i = 0; i < count; i++) {

			if (i == hoveredItem) {
				font.setFont(fontSelected);
			} else {
				font.setFont(fontUnselected);
			}

			String itemText = getText(menu[i]);
			int startX = 360;
			int startY = y;

			int endY = font.drawWrapped(g, itemText, startX, startY, 534,
					screenHeight, 2);
			itemW[i] = font.measureString(itemText);
			itemX[i] = startX + ((534 - startX) - itemW[i]) / 2;
			itemY[i] = startY;
			itemH[i] = endY - startY;

			y = endY + (font.lineHeight / 5);
		}
		return y;
	}

	/**
	 * Ask the main loop to leave the game and return to the menus.
	 * 
	 * @param toMainMenu
	 *            whether the main menu shows next, rather than the level select.
	 */
	public void requestLeaveGame(boolean toMainMenu) {

		quitToMainMenu = toMainMenu;
		pendingPageChange = true;

	}

	/**
	 * Fill the screen with a flat color.
	 * 
	 * @param g
	 *            the graphics context to render to
	 * @param r
	 *            the red color component.
	 * @param gr
	 *            the green color component.
	 * @param b
	 *            the blue color component.
	 */
	public void fillScreen(Graphics g, int r, int gr, int b) {
		g.setColor(r, gr, b);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Clear the screen to black.
	 * 
	 * @param g
	 *            the graphics context to render to
	 */
	public void clearScreen(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Handle the menu related scroll keys.
	 */
	public static void handleScroll() {

		if (consumeKey(6)) {

			if (scrollMax > screenHeight) {
				scrollOffset += 36;

				if (scrollOffset < 0) {
					scrollOffset = 0;
				} else if (scrollOffset > scrollMax - screenHeight) {
					scrollOffset = scrollMax - screenHeight;
				}
			}

			// Down moves the selection but never past the last item, while up stops at 0;
			// scrollOffset is kept within 0..scrollMax-screenHeight.
			int max = currentMenuItems.length - 1;

			if (selectedItem < max) {
				selectedItem++;
			}
		} else if (consumeKey(5)) {

			if (scrollMax > screenHeight) {
				scrollOffset -= 36;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				} else if (scrollOffset > scrollMax - screenHeight) {
					scrollOffset = scrollMax - screenHeight;
				}
			}

			selectedItem--;

			if (selectedItem < 0) {
				selectedItem = 0;
			}

		} else if (consumeKey(8)) {
			if (currentPage == 2) {
				selectedLevel--;

				if (selectedLevel < 0) {
					selectedLevel = 0;
				}
			}
		} else if (consumeKey(9)) {
			if (currentPage == 2) {
				selectedLevel++;

				// selectedLevel is clamped to 0..24, matching the 25 score and star slots.
				if (selectedLevel >= 25) {
					selectedLevel = 24;
				}
			}
		}

	}

	/**
	 * Switch to the loading state so the game gets loaded and started.
	 * 
	 */
	public void startLoading() {
		gameLoaded = false;
		loadingProgress = 0;
		gameState = 0;
	}

	/**
	 * Go to the given menu page, handling the pages that start the game, exit
	 * or open the more-games link.
	 */
	public void gotoPage(int pageNo) {

		scrollMax = -1;
		scrollOffset = 0;

		if (pageNo == 0) {
			menuReset = true;
		}

		transitionTimer = 0;

		System.out.println("going to page: " + pageNo);

		// exit
		if (pageNo == 11) {

			// Exiting is redirected to the promo page when the promo is placed at exit and
			// enabled.
			if (HHMidlet.promoPlacement == 2 && HHMidlet.promoMode != 0)
				pageNo = 19;
			else
				exitApp();
		}

		// Starting a level only works from the level select; startSelectedLevel switches to
		// loading, and the return skips the rest of the page setup.
		if (pageNo == 14) {// start the selected level
			if (currentPage == 2) {
				startSelectedLevel();
				return;
			}
		} else if (pageNo == 15) {// start the tutorial
			tutorialMode = true;
			startLoading();
		}

		if (pageNo == 16) {
			promptText = midlet.getAppProperty("GMG-PROMPT");

			// With no prompt text, or when already on the promo page, the more-games URL opens
			// straight away and the menu shows again; otherwise the prompt page comes first.
			if (currentPage == 19 || promptText == null
					|| promptText.equals("")) {
				if (gmgUrl != null && !gmgUrl.equals("")) {
					openUrl(gmgUrl);
				}

				pageNo = 0;

			} else {

				pageNo = 19;

			}

		}

		if (pageNo == 2) {

			leftArrowImage = loadImage2("/levelselect_leftarrow_on.png");
			rightArrowImage = loadImage2("/levelselect_rightarrow_on.png");

			int imagesInAnim = 5;

			levelImagesOn = new Image[imagesInAnim];
			levelImagesOff = new Image[imagesInAnim];

			for (int i = 0; i < imagesInAnim; i++) {
				levelImagesOn[i] = loadImage2("/level_select" + (i + 1) + "_on.png");
				levelImagesOff[i] = loadImage2("/level_select" + (i + 1) + "_off.png");
			}

			levelBottomImage = loadImage2("/levelselect_bottom.png");

			if (shopBarImage == null) {
				shopBarImage = loadImage2("/shop_bar.png");
			}

		} else {

			for (int i = 0; i < hospitalImages.length; i++)
				hospitalImages[i] = null;

			levelImagesOn = null;
		}

		if (pageNo != -1) {
			currentMenuItems = pageMenuItems[pageNo];

			if (pageNo == 4) {
				if (showLanguagePrompt) {
					// Page 4's links and items are swapped together so the two arrays keep the
					// same length; activateMenuItem indexes the links with the selected item.
					pageNextLinks[4] = tripleItemsB;
					currentMenuItems = tripleItemsA;
				} else {
					pageNextLinks[4] = pairItemsD;
					currentMenuItems = pairItemsC;
				}
			} else if (pageNo == 0) {
				// The main menu's links follow the item order: with a more-games URL the fifth
				// item leads to page 16, otherwise to page 12, and the promo item to page 19.
				if (gmgUrl != null && !gmgUrl.equals("")) {
					int[] items = { 15, 16, 9, 8, 17 };
					int[] links = { 1, 4, 7, 10, 16, 12 };
					pageNextLinks[0] = links;
					currentMenuItems = items;
				} else {

					int[] links = { 1, 4, 7, 10, 12, 19 };
					pageNextLinks[0] = links;

					int[] items = { 15, 16, 9, 8, 17, 35 };
					int[] itemsWithoutPromo = { 15, 16, 9, 8, 17 };

					if (HHMidlet.promoPlacement == 1 && HHMidlet.promoMode != 0)
						currentMenuItems = items;
					else
						currentMenuItems = itemsWithoutPromo;
				}
			}

			loadPageBackground(pageNo);
			selectionX = 0;
			selectionY = 0;
			selectedItem = 0;

			// currentPage is set last, so the checks above still see the page being left, such as
			// startSelectedLevel requiring page 2 and page 16 checking for 19.
			currentPage = pageNo;

			System.out.println("set the actual page going to: " + currentPage);
		}

	}

	/**
	 * Load whatever resources we need for a particular page.
	 * 
	 * @param pageNo
	 *            the page that we are about to go to.
	 */
	public void loadPageBackground(int pageNo) {

		if (backgroundImage == null) {
			backgroundImage = loadImage2("/background_star.png");
		}

		loadButtonImages();

	}

	/**
	 * Return to the page preceding the current page. If the back link is set
	 * to -1, then we shouldn't go anywhere.
	 */
	public void goBack() {

		int backLink = backLinkPages[currentPage];

		// Before a language has been chosen, the language page has no way back, so the first
		// choice cannot be skipped.
		if (currentPage == 17) {

			if (languageChosen == false) {
				backLink = -1;
			}

		}

		System.out.println("back link is " + backLink + " current page is " + currentPage);

		if (backLink != -1) {
			gotoPage(backLink);
		}

	}

	/**
	 * Handle the input in the menus.
	 */
	public void handleMenuInput() {

		handleScroll();

		// select item
		if (consumeKey(7) || consumeKey(10)) {
			activateMenuItem();
		}// back
		else if (consumeKey(11) || consumeRskPress()) {

			goBack();
		}

	}

	public void activateMenuItem() {

		System.out.println("menu link pressed");
		// on the sound pages, switch the music on or off
		if (currentPage == 5 || currentPage == 13) {
			if (selectedItem == 0) {
				// item 0 resets the volume to 50
				soundVolume = 50;
			}

			if (selectedItem == 1) {
				stopMusic();
			} else {
				if (!musicPlaying) {
					soundVolume = 50;
					startMusic();
				} else {// updating volume
					soundPlayer.setVolume(soundVolume);
				}
			}

		}

		if (currentPage == 6) {
			if (selectedItem == 1) {// reset
				clearSavedData();
			}

		}
		else if (currentPage == 17) {// language
			setLanguage(selectedItem);// set the new language
			saveRecords();// make sure we save it
		}

		int nextPage = 0;

		// Once the main menu has been reached, choosing a language returns to it; on first start
		// the choice follows the page's links to the sound page.
		if (currentPage == 17) {
			if (menuReset) {
				nextPage = 0;
			} else {

				nextPage = pageNextLinks[currentPage][selectedItem];
			}
		} else if (currentPage != -1) {
			// Pages with no links, such as the text pages, hold empty link arrays, so selecting
			// there throws ArrayIndexOutOfBoundsException.
			nextPage = pageNextLinks[currentPage][selectedItem];
		}

		resetTouch();

		gotoPage(nextPage);
	}

	/**
	 * Start playing the background music.
	 */
	public void startMusic() {
		if (!musicPlaying) {
			musicPlaying = true;
			soundPlayer.play(1, 0, 1000, soundVolume);
		}
	}

	/**
	 * Stop playing background music.
	 */
	public void stopMusic() {
		musicPlaying = false;
		soundPlayer.stopAll();

	}

	public void setLanguage(int langIndex) {
		System.out.println("setting the language to " + langIndex);
		languageIndex = langIndex;
		languageChosen = true;
		loadText(languageCodes[languageIndex]);
	}

	/**
	 * Run through any user input looking for key-down events that we need to
	 * handle.
	 */
	public void handleInput() {
		if (gameState == 5) {
			if (consumeKey(7)) {
				splashSkipRequested = true;
			}
		} else if (gameState == 1) {
			handleMenuInput();
		}
	}

	public void exitApp() {
		soundPlayer.stopAll();
		midlet.destroyApp(true);
	}

	/**
	 * Draw the scrollable text inside the given limits, with scroll arrows.
	 */
	public void drawScrollingText(Graphics g, String heading, String body, int disp_y) {

		// The top strip of 1.5 arrow heights is repainted with the backdrop before the up arrow,
		// hiding text scrolled under it.
		int yEnd = arrowDownImage.getHeight() * 3 / 2;

		String msg = "\n" + heading + "\n\n\n" + body;

		font.setFont(2);

		int yStart = disp_y;
		yStart -= scrollOffset;

		int xStart = 2;

		// gotoPage sets scrollMax to -1; the text is measured once per page by a draw with a null
		// Graphics, plus a quarter screen of slack at the bottom.
		if (scrollMax == -1) {
			// measure the text height once per page
			scrollMax = font.drawWrapped(null, msg, xStart, 0,
					screenWidth - (xStart), 9000, 2)
					+ (screenHeight / 4);
		}

		font.drawWrapped(g, msg, xStart, yStart, screenWidth - (xStart), screenHeight
				- yEnd, 2);

		if (scrollOffset < (scrollMax - screenHeight)) {// need a down arrow but don't
			// show when we're at the bottom
			g.setClip(0, 0, screenWidth, screenHeight);
			drawImageAtY(g, arrowDownImage, screenHeight - arrowDownImage.getHeight());
		}

		if (scrollOffset > 0) {// need an up arrow when we've scrolled down
			g.setClip(0, 0, screenWidth, yEnd);
			drawBackdrop(g);

			g.setClip(0, 0, screenWidth, screenHeight);
			drawImageAtY(g, arrowUpImage, 0);
		}

		g.setClip(0, 0, screenWidth, screenHeight);

	}

	public static final void collectGarbage() {
		System.gc();
		Runtime.getRuntime().freeMemory();
	}

	/**
	 * Load in a set of menu text for the given language.
	 * 
	 * @param langCode
	 * @return always null; the text is kept in textBuffer
	 */
	public String[] loadText(String langCode) {
		System.out.println("loading text " + langCode);

		DataInputStream in;
		int i;
		int offset = 0;

		textBuffer = new StringBuffer();

		try {

			in = openResource("/" + langCode + ".bin");
			// The file holds a short count then that many modified-UTF-8 strings. All are joined
			// in one buffer with offset and length tables, so 3 strings of lengths 4, 2 and 5 get
			// offsets 0, 4 and 6.
			short textCount = in.readShort();

			System.out.println("textcount is " + textCount);

			textOffsets = new int[textCount];
			textLengths = new int[textCount];

			for (i = 0; i < textCount; i++) {

				String str = in.readUTF();
				int len = str.length();

				textBuffer.append(str);
				textOffsets[i] = offset;
				textLengths[i] = len;

				offset += len;
			}

			in.close();
			in = null;

		} catch (Throwable err) {

			System.out.println("LANG " + langCode);
			System.out.println("ERROR : loading  text -> " + err);

		}

		return null;
	}

	public String getText(int key) {
		String text = "";

		try {
			// An id outside the loaded text, or text that failed to load, gives an empty string
			// rather than an exception.
			int start = textOffsets[key];
			int end = start + textLengths[key];

			String str = textBuffer.toString();

			text = str.substring(start, end);

		} catch (Exception e) {
			System.out.println("exception in getMenuText(" + key + ")");
		}
		return text;
	}

	public static DataInputStream openResource(String item) {
		return new DataInputStream(item.getClass().getResourceAsStream(item));
	}

	/**
	 * Clear any pressed keys from the array to ensure their events cannot be
	 * used for the next frame.
	 */
	public static void clearPressed() {

		for (int i = 0; i < keyHeld.length; i++) {
			keyHeld[i] = false;
		}

	}

	/**
	 * Render the controller soft keys and set their touch areas.
	 * 
	 * @param ls
	 *            the text of the left soft key.
	 * @param rs
	 *            the text of the right soft key.
	 */
	public void drawButtons(Graphics g, String ls, String rs) {

		leftButtonX = 0;
		leftButtonY = screenHeight - backButtonImage.getHeight();
		leftButtonW = backButtonImage.getWidth();
		leftButtonH = backButtonImage.getHeight();

		rightButtonX = GameController.screenWidth - backButtonImage.getWidth();
		rightButtonY = screenHeight - backButtonImage.getHeight();
		rightButtonW = backButtonImage.getWidth();
		rightButtonH = backButtonImage.getHeight();

		// The right key is recognised by comparing its text with the loaded strings, so the touch
		// area depends on the current language's text. Text that matches none leaves the default
		// bottom-right area.
		if (rs.equals(getText(1))) {

			g.drawImage(backButtonImage, GameController.screenWidth
					- backButtonImage.getWidth(), screenHeight
					- backButtonImage.getHeight(), 0);

		}
		else if (rs.equals(getText(3))) {
			System.out.println("999999999999999999999999999999999999999999999999999999999999999");
			rightButtonX = 411;
			rightButtonY = 250;

			g.drawImage(crossImage, rightButtonX, screenHeight
					- backButtonImage.getHeight(), 0);
		}

		else if (rs.equals(getText(17))) {
			System.out.println("10 10 10 10 10 10 10 10 10 1010 10 10 10 10 10 10 10 10 10");

			rightButtonX = 411;
			rightButtonY = 250;

			g.drawImage(crossImage, rightButtonX, screenHeight - backButtonImage.getHeight(),
					0);
		}

		else if (rs.equals(getText(26))) {
			g.drawImage(pauseIcon, GameController.screenWidth - pauseIcon.getWidth(),
					screenHeight - pauseIcon.getHeight(), 0);
		}

		else if (rs.equals(getText(58))) {
			rightButtonX = 0;
			rightButtonY = 0;
			rightButtonW = topLeftImage.getWidth();
			rightButtonH = topLeftImage.getHeight();

			font.setFont(2);

			g.drawImage(topLeftImage, rightButtonX, rightButtonY, 0);

			font.drawString(g, getText(58), (rightButtonX + 4),
					rightButtonY - 2);

		}
		else if (rs.equals(getText(59))) {
			// minigame is read here before any null check; unlike the next branch, this one relies
			// on a game being loaded.
			if (minigame.gameState == 13) {
				rightButtonX = minigame.dialogX + minigame.dialogWidth
						- crossImage.getWidth();
				rightButtonY = minigame.dialogY + minigame.dialogHeight
						- crossImage.getHeight();

			} else if (minigame != null && minigame.gameState == 7) {
				rightButtonX = PageCursor.cursorRight - crossImage.getWidth();
				rightButtonY = PageCursor.cursorY;

			} else {

				rightButtonX = PageCursor.cursorRight - crossImage.getWidth();
				rightButtonY = PageCursor.cursorY;
			}

			g.drawImage(crossImage, rightButtonX, rightButtonY, 0);

		}

		else if (rs.equals("")) {
			// no right key: move its touch area off screen
			rightButtonX = -10000;
			rightButtonY = -10000;
			rightButtonW = 0;
			rightButtonH = 0;
		}

		if (ls.equals(getText(99))) {

			drawImageAtY(g, tickImage, 250);
			leftButtonX = 0;
			leftButtonY = 0;

			// These left-key cases make the whole screen the touch area, so any tap off the right
			// button counts as the left key.
			leftButtonW = GameController.screenWidth;
			leftButtonH = screenHeight;
		}

		else if (ls.equals(getText(48))) {

			leftButtonX = PageCursor.cursorX;
			leftButtonY = PageCursor.cursorY;

			g.drawImage(tickImage, leftButtonX, leftButtonY, 0);

		}

		else if (ls.equals(getText(24))) {
			if (minigame != null && (minigame.gameState == 12
					|| minigame.gameState == 1 || minigame.gameState == 7)) {
				if (minigame.gameState == 7) {
					System.out.println("Here inside okkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk 111111111");

					drawImageAtY(g, tickImage, 250);
				} else {
					System.out.println("Here inside okkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk 222222222");

					drawImageAtY(g, tickImage,
							screenHeight - tickImage.getHeight());
				}

				leftButtonX = 0;
				leftButtonY = 0;

				leftButtonW = GameController.screenWidth;
				leftButtonH = screenHeight;

			} else if (minigame != null
					&& (minigame.gameState == 13 || minigame.gameState == 14)) {

				if (minigame.gameState == 13) {
					leftButtonX = minigame.dialogX;
					leftButtonY = minigame.dialogY + minigame.dialogHeight
							- tickImage.getHeight();

				} else {
					leftButtonX = PageCursor.cursorX;
					leftButtonY = 220;
				}

				g.drawImage(tickImage, leftButtonX, leftButtonY, 0);

			} else if (currentPage == 19 && HHMidlet.promoLinkState == 0) {

				leftButtonX = 0;
				leftButtonY = screenHeight - backButtonImage.getHeight();

				g.drawImage(tickImage, leftButtonX, leftButtonY, 0);

			} else {
				leftButtonX = 320;

				drawImageAtY(g, tickImage, 220);

				leftButtonX = 0;
				leftButtonY = 0;

				leftButtonW = GameController.screenWidth;
				leftButtonH = screenHeight;
			}
		}

	}// end of drawButtons()

	/**
	 * Move the camera so that the map point (x, y) is in the middle of the
	 * screen, kept inside the map.
	 */
	public void centerCameraOn(int x, int y) {
		scrollX = Math.max(0, Math.min(x - screenWidth / 2, mapWidth - screenWidth));
		scrollY = Math.max(0, Math.min(y - screenHeight / 2, mapHeight - screenHeight));
	}

	public void loadButtonImages() {

		if (mainMenuImage == null) {
			mainMenuImage = loadImage2("/mainmenu.png");
			backButtonImage = loadImage2("/back_button.png");
			tickImage = loadImage2("/button_tick.png");
			topLeftImage = loadImage2("/button_topleft.png");
			crossImage = loadImage2("/button_cross.png");
			optionsImage = loadImage2("/mainmenu_bar.png");
		}

	}

	/**
	 * Sort the values and return their original indices in sorted order.
	 */
	public static int[] sortIndices(int[] values) {

		int debug_log_a = 0;
		int[] indices = null;

		try {

			debug_log_a = 1;

			Vector orig = new Vector();
			Vector indexData = new Vector();

			for (int i = 0; i < values.length; i++) {
				orig.addElement(new Integer(values[i]));
				indexData.addElement(new Integer(i));
			}

			Vector newArray = new Vector();
			Vector newIndices = new Vector();

			debug_log_a = 2;

			// sort:
			while (orig.size() > 0) {
				int v = ((Integer) orig.elementAt(0)).intValue();
				int idx = ((Integer) indexData.elementAt(0)).intValue();

				debug_log_a = 3;

				boolean addedFlag = false;

				for (int i = 0; i < newArray.size(); i++) {
					debug_log_a = 4;

					int ov = ((Integer) newArray.elementAt(i)).intValue();

					debug_log_a = 5;

					// Insertion sort: each value goes before the first larger one, so equal values
					// keep their input order. The result lists the original indices from smallest
					// to largest value; for {5, 2, 9} it gives {1, 0, 2}.
					if (v < ov && !addedFlag) {
						debug_log_a = 6;

						// insert element at this point
						newArray.insertElementAt(new Integer(v), i);
						newIndices.insertElementAt(new Integer(idx), i);

						debug_log_a = 7;

						// remove from unsorted array
						orig.removeElementAt(0);
						indexData.removeElementAt(0);
						debug_log_a = 8;

						addedFlag = true;
						debug_log_a = 9;

					}

				}

				debug_log_a = 10;

				if (!addedFlag) {
					// put on the end
					debug_log_a = 11;

					newArray.insertElementAt(new Integer(v), newArray.size());

					debug_log_a = 12;

					newIndices.insertElementAt(new Integer(idx), newIndices
							.size());

					debug_log_a = 13;

					// remove
					orig.removeElementAt(0);

					debug_log_a = 14;

					indexData.removeElementAt(0);
					debug_log_a = 15;

				}

			}

			debug_log_a = 16;

			// copy into an int array:
			indices = new int[newIndices.size()];
			debug_log_a = 17;

			for (int i = 0; i < newIndices.size(); i++) {
				indices[i] = ((Integer) newIndices.elementAt(i)).intValue();
			}

			debug_log_a = 18;

		} catch (Exception e) {
			System.out.println(" exception in sort: " + e);
			System.out.println("a = " + debug_log_a);
		}

		return indices;
	}

	/**
	 * Open the specified URL -- this uses the top-level midlet as the mechanism
	 * for doing this.
	 * 
	 * @param url
	 *            the site URL to open.
	 */
	public void openUrl(String url) {
		System.out.println("shelling out to web/wap link: " + url);
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
			System.out.println("exception in gotoURL " + url + ": " + e);
		}
	}

	public void pointerPressed(int x, int y) {

		pressX = x;
		pressY = y;

		prevPressX = x;
		prevPressY = y;

		lastTouchX = x;
		lastTouchY = y;

		// touching the screen edges browses the promotion images
		if (currentPage == 19 && HHMidlet.promoImagesEnabled)
		{
			// Taps within 20 px of the left or right edge, above the bottom 80 px, act like left
			// and right key presses on the promo images.
			if ((x < 20) && (y < screenHeight - 80)) //<-previouspage
			{
				pendingKeyCode = -3;

			}
			else if ((x > screenWidth - 20) && (y < screenHeight - 80))//nextpage->
			{
				pendingKeyCode = -4;

			}

		}

	} // end of pointerPressed()

	public void pointerReleased(int x, int y) {
		System.out.println("pointer released: " + x + "," + y);

		// remember the release as a tap, reset the press values
		releaseX = x;
		releaseY = y;

		// Only the release is kept; updateDrag turns it into the tap position on the next frame.
		pressX = pressY = 0;
		prevPressX = prevPressY = 0;
		dragDx = dragDy = 0;
		lastTouchX = lastTouchY = -100;
	} // end of pointerReleased()

	public void pointerDragged(int x, int y) {
		pressX = x;
		pressY = y;
		lastTouchX = x;
		lastTouchY = y;
	}

	// ------------------------------------------------------------------
	// -------- TOUCHSCREEN INPUT -------------
	// ------------------------------------------------------------------

	public void handleLevelSelectTouch(int x, int y) {
		int leftArrowX = 0;
		int leftArrowY = 0;
		int rightArrowX = 0;
		int rightArrowY = 0;

		int arrowWidth = leftArrowImage.getWidth() + 6;
		int arrowHeight = leftArrowImage.getHeight() + 2;

		int levelPage = selectedLevel / 5;

		if (selectedLevel > 0) {
			leftArrowX = 58;
			leftArrowY = 277;
			if (x > leftArrowX && x < (leftArrowX + arrowWidth) && y > leftArrowY
					&& y < (leftArrowY + arrowHeight)) {

				// The arrows jump a full page of five and snap to its first level; from level 20 on
				// there is no next page to go to.
				selectedLevel -= 5;
				selectedLevel = (selectedLevel / 5) * 5;
				resetTouch();
			}
		}

		if (selectedLevel < 20) {
			rightArrowX = (screenWidth - 64) - rightArrowImage.getWidth() - 6;
			rightArrowY = 277;
			if (x > rightArrowX && x < (rightArrowX + arrowWidth) && y > rightArrowY
					&& y < (rightArrowY + arrowHeight)) {

				selectedLevel += 5;
				selectedLevel = (selectedLevel / 5) * 5;
				resetTouch();
			}
		}

		// Every level button is taken to be the size of the locked image; levelImagesOn is only
		// loaded by gotoPage(2).
		Image buttonImage = levelImagesOn[1];

		for (int i = 0; i < 5; i++) {

			int idx = (levelPage * 5) + i;

			int hX = ColumnLayout.columnX[i] - 6;
			int hY = 277;

			// check to see where this item was touched
			if (isTouchIn(hX, hY, hX + buttonImage.getWidth() + 6, hY
					+ buttonImage.getHeight() + 2, 2)) {
				selectedLevel = idx;
				resetTouch();
				startSelectedLevel();
			}
		}
	}

	public int findMenuItem(int x, int y) {
		int ret = -1;

		if (itemH != null && itemW != null && itemX != null && itemY != null) {

			for (int i = 0; i < itemH.length; i++) {

				int hX = itemX[i] - 6;
				int hX2 = itemX[i] + itemW[i] + 6;
				int hY = itemY[i] - 2;
				int hY2 = itemY[i] + itemH[i] + 2;

				// No early exit, so when bounds overlap the last matching item wins.
				if (x >= hX && x <= hX2 && y >= hY && y <= hY2) {
					ret = i;
				}
			}
		}

		// A hit uses up the tap so it cannot also trigger a soft key or the level buttons in the
		// same frame.
		if (ret != -1) {
			resetTouch();
		}
		return ret;
	}

	public int findMenuItemAt(int x, int y) {
		int ret = -1;

		if (x < 0 || y < 0)
			return ret;

		if (itemH != null && itemW != null && itemX != null && itemY != null) {

			for (int i = 0; i < itemH.length; i++) {

				int hX = itemX[i] - 6;
				int hX2 = itemX[i] + itemW[i] + 6;
				int hY = itemY[i] - 2;
				int hY2 = itemY[i] + itemH[i] + 2;

				if (x >= hX && x <= hX2 && y >= hY && y <= hY2) {
					ret = i;
				}
			}
		}

		return ret;
	}

	public boolean isTouchIn(int x1, int y1, int x2, int y2, int margin) {
		// The margin widens the box on every side; a hit clears the touch so each tap is reported
		// once.
		if (tapX >= x1 - margin && tapX <= x2 + margin
				&& tapY >= y1 - margin && tapY <= y2 + margin) {
			resetTouch();
			return true;
		}
		return false;
	}

	public void startSelectedLevel() {
		boolean unlocked = true;

		if (selectedLevel > unlockedLevel) {
			unlocked = false;
		}

		if (unlocked) {
			tutorialMode = false;
			startLoading();

		}
	}

	/**
	 * Black out anything outside the screen area.
	 */
	private void paintBorders(Graphics g) {

		// Paints black past the logical screen size, up to 500x500, so larger displays show no
		// stale pixels outside it.
		g.setClip(0, 0, 500, 500);
		g.setColor(0, 0, 0);

		g.fillRect(screenWidth, 0, 500, 500);
		g.fillRect(0, screenHeight, 500, 500);
	}

	public boolean wasTapped() {
		if (isTouchDown()) {
			resetTouch();// make sure we only return true once
			return true;
		}
		return false;
	}

	public boolean isTouchDown() {
		// -100 marks no touch, so a real tap at exactly -100 could not be told apart from none.
		if (tapX != -100 && tapY != -100) {
			return true;
		}
		return false;
	}

	public boolean consumeLskPress() {
		if (lskTouched) {
			System.out.println("LSK touched");

			lskTouched = false;
			resetTouch();

			return true;
		}
		return false;
	}

	public boolean consumeRskPress() {
		if (rskTouched) {
			System.out.println("rsk touched");

			rskTouched = false;
			resetTouch();

			return true;
		}
		return false;
	}

	private void updateDrag() {

		// The deltas are the finger's move since the previous frame; dragging upward gives a
		// positive dy, which scrolls the content down.
		dragDx = prevPressX - pressX;
		prevPressX = pressX;

		if (dragDx != 0) {
			System.out.println("draggedx: " + dragDx);
		}

		dragDy = prevPressY - pressY;
		prevPressY = pressY;
		if (dragDy != 0) {
		}

		// the last release counts as a tap, for this frame only
		tapX = releaseX;
		tapY = releaseY;
		releaseX = releaseY = -100;

		// use drag to handle scrolling...
		scrollByDrag();

	}

	private void checkSoftKeyTouch() {

		lskTouched = rskTouched = false;
		boolean leftTouched = false, rightTouched = false;

		if (currentPage == 19) {
			// On the promo page the soft keys are matched in a 25 px strip at the bottom, with the
			// left area moved 20 px to the left.
			leftTouched = isTouchIn(leftButtonX - 20, screenHeight - 25, leftButtonX
					+ leftButtonW - 20, screenHeight, 1);
			rightTouched = isTouchIn(rightButtonX, screenHeight - 25, rightButtonX
					+ rightButtonW, screenHeight, 1);
		} else {
			// The right area is tested first: a hit clears the touch, so where the two areas
			// overlap (a left key over the whole screen) the right button's own area wins.
			rightTouched = isTouchIn(rightButtonX, rightButtonY, rightButtonX
					+ rightButtonW, rightButtonY + rightButtonH, 1);
			leftTouched = isTouchIn(leftButtonX, leftButtonY, leftButtonX
					+ leftButtonW, leftButtonY + leftButtonH, 1);
		}

		if (leftTouched) {
			resetTouch();
			lskTouched = true;
			if (currentPage == 19) {
				// On the promo page, soft key taps go through keyPressed with the left and right
				// soft key codes so they share the key handling.
				keyPressed(-6);
			}
		} else if (rightTouched) {
			resetTouch();
			rskTouched = true;
			if (currentPage == 19) {
				keyPressed(-7);
			}
		}

	}

	public void resetTouch() {
		pressX = 0;
		pressY = 0;
		releaseX = -100;
		releaseY = -100;
		rskTouched = false;
		lskTouched = false;
		dragDx = 0;
		dragDy = 0;
		prevPressX = 0;
		prevPressY = 0;
		tapX = -100;
		tapY = -100;
		lastTouchX = -100;
		lastTouchY = -100;
	}

	public void scrollByDrag() {
		if (scrollMax > screenHeight) {
			// Drag scrolling only applies when the content is taller than the screen.
			scrollOffset += dragDy;

			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (scrollOffset > scrollMax - screenHeight) {
				scrollOffset = scrollMax - screenHeight;
			}
		}

	}

	public void handleTouchInput() {
		if (gameState == 5) {

			if (wasTapped()) {
				splashSkipRequested = true;
			}
		} else if (gameState == 1) {

			int item = findMenuItem(tapX, tapY);
			if (item != -1) {
				selectedItem = item;
				activateMenuItem();
			}

			// level select only
			if (currentPage == 2) {
				handleLevelSelectTouch(tapX, tapY);
			}

		}

		// same for all states:
		hoveredItem = findMenuItemAt(lastTouchX, lastTouchY);

	}

	public int getTouchX() {
		return tapX;
	}

	public int getTouchY() {
		return tapY;
	}

}// end of GameController class

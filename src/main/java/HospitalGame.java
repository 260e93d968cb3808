/*
 * Runs one level of the hospital game, from loading its map, tile and patient data to drawing and
 * updating every screen of the level. Loading is staged by handleState; loadImages calls loadMap
 * before loadHospitalConfig because the tile parser reads tileUsed, tiles and carpetCount that
 * loadMap fills. Each frame the controller calls updateGame, which dispatches on gameState, and
 * paint, which draws the matching screen. During play, updateStations rebuilds station occupancy,
 * admits arrivals to free chairs and steps the admitted patients, while touch and key handlers
 * route the selected patient or nurse. Selection is shared through mode, selectedPatient,
 * selectedDoctor and doctorIndex, and the camera lives in the controller's scrollX and scrollY.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HospitalGame
{
    /**
     * Width of each black side strip when the screen is wider than the map; paintOverlay sets it
     * and handlePatientClick ignores taps inside these strips.
     */
    public int borderWidth = 0;
    /**
     * dialogX to dialogHeight hold the quit dialog box geometry that paintQuitDialog recomputes on
     * every draw.
     */
    public int dialogX = 0;
    public int dialogY = 0;
    public int dialogWidth = 0;
    public int dialogHeight = 0;
    public Image cachedSpeechImage;
    /**
     * Fixed pool of ten effects; addEffect shifts the entries left and writes the newest at the
     * end, so the oldest is dropped.
     */
    public Effect[] effects = new Effect[10];
    public Image cachedStarImage;
    public int[] starThresholds = new int[4];
    /**
     * Level duration in game milliseconds, doubled from the TIME line of the level file; the large
     * default applies until that line is read.
     */
    public long timeLimit = 9999999L;
    /**
     * Holds the time remaining, timeLimit minus elapsed game time and clamped at 0; paintTopPanel
     * scales the time bar by it.
     */
    public long timePassed;
    public Point receptionPosition;
    /**
     * Stations in map file order. Indices below 3 count as waiting targets in updateStations, and
     * chairs start at index 3, as findFreeChair shows.
     */
    public Sprite[] stations;
    /**
     * Map tiles in file order; the controller's tileOrder holds the draw order as indices into
     * this array.
     */
    public SpritePart[] tiles;
    /**
     * Upgrade screen controller, created by startGame only when the upgrade screen is shown, so it
     * stays null in a level entered straight from the countdown.
     */
    public PageCursor cursor;
    /**
     * Position in pauseMenuLabels of the music label that updatePauseLabels rewrites.
     */
    public static int soundLabelIndex = 2;
    /**
     * Text keys of the pause menu items; updatePauseLabels makes pauseMenuLabels refer to this
     * same array, so rewriting the music label changes this array as well.
     */
    public static int[] pauseMenuBaseLabels = { 14, 23, 28, 17 };
    public static int[] compactLabels = { 14, 23, 17 };
    /**
     * Null until the first pauseGame call runs updatePauseLabels.
     */
    public static int[] pauseMenuLabels;
    /**
     * Game time at which sendPatientTo ran; updateGame clears sendTargetStation and sendPending
     * once 250 ms have passed.
     */
    public long sendStartTime;
    public int sendTargetStation = -1;
    public boolean sendPending = false;
    /**
     * Wall clock time at which the music toggle message opened; handlePauseTouch closes that
     * message 500 ms later.
     */
    public long pauseToggleTime;
    /**
     * Pause menu index of the music toggle; index 0 resumes and index 1 opens the restart
     * confirmation in handlePauseTouch.
     */
    private static int soundItem = 2;
    /**
     * Pause menu index that opens the exit confirmation.
     */
    private static int exitItem;
    /**
     * Money earned in this level, reset to 0 by startGame and compared with starThresholds for the
     * bars and the star rating.
     */
    public int money = 0;
    /**
     * Stars earned, 0 to 3, set by completeLevel and drawn on the level complete screen.
     */
    public int starRating = 0;
    public GameController gameController;
    public boolean levelLoaded = false;
    public int spareValue;
    public boolean gameStarted = false;
    public int frameMillis;
    private int pauseMenuSelection;
    /**
     * Screen state as used here: 0 play, 1 level complete, 2 draws nothing, 3 and 4 draw only
     * buttons, 6 and 8 leave the game, 7 upgrade screen, 9 countdown, 10 tutorial play, 11
     * tutorial page, 12 results, 13 and 14 quit dialogs opened from states 10 and 11.
     */
    public int gameState;
    public boolean paused;
    /**
     * Pause sub-screen: 0 main pause menu, 1 exit confirmation, 2 restart confirmation, 3 music
     * toggle message.
     */
    private int pauseState = 0;
    /**
     * Set to 0 each time play starts, together with GameController.gameTimeMs, so elapsed time is
     * measured from that reset.
     */
    private int levelStartTime = 0;
    public Image cachedImage = null;
    public int pathIndex = 1;
    /**
     * Number of chairs; the chairs are stations 3 to 3 + chairCount - 1.
     */
    public int chairCount;
    /**
     * The first carpetCount draw positions stay in file order, because sortTiles starts there, and
     * are drawn before any character.
     */
    public int carpetCount;
    /**
     * Eight rows read from TREATMENTSTAGES; a row stays null when its line is empty.
     */
    public int[][] treatmentStages;
    /**
     * Scaled screen positions of the path nodes that nodeLinks connects by index.
     */
    public Point[] nodeCoords;
    public int[][] nodeLinks;
    public int exitNode;
    public int firstNode;
    public int patientCount;
    public int patientsCured = 0;
    public int freeChairIndex;
    /**
     * Number of patients admitted so far; updateStations tracks and steps only patients whose
     * index is below this count.
     */
    public int patientsServed;
    public Patient[] patients;
    /**
     * Three waiting slots that hold patient indices, with -1 for an empty slot; compactSlots moves
     * occupants toward slot 0.
     */
    public int[] slotPatients = { -1, -1, -1 };
    public int patientsInWaiting = 0;
    /**
     * Index of the selected patient, or -1 when none is selected.
     */
    public int selectedPatient = -1;
    /**
     * Width and height of the map file's own coordinate space, which scaleX and scaleY convert to
     * the controller's map size.
     */
    public int mapWidth;
    public int mapHeight;
    public Image topPanelImage;
    public Image topPanelOverlayImage;
    public Image borderLeftImage;
    public Image borderRightImage;
    /**
     * Map point the countdown centres on, read from the CAMERA line.
     */
    public Point cameraPosition;
    /**
     * Set whenever the camera is centred on a patient, and cleared when it is centred on a station
     * instead.
     */
    public boolean cameraFollow = false;
    /**
     * Best money previously recorded for this level, copied from levelScores by completeLevel
     * before the new result is stored.
     */
    public int score = 0;
    /**
     * Selection mode: 0 choosing a patient, 1 choosing a station for that patient, 2 nurse
     * selected, 3 choosing a doctor for the nurse.
     */
    public int mode = 0;
    public Doctor[] doctors;
    /**
     * Running minigame, or null; most play input and camera dragging are skipped while it is set.
     */
    public Minigame activeEvent;
    /**
     * Doctor the nurse is assigned to, or -1 when the nurse stands at nursePosition;
     * getNurseTarget reads it.
     */
    public int doctorIndex;
    public int selectedDoctor;
    public Point nursePosition;
    public int nurseCost;
    /**
     * Stands for the nurse. Frame -1 means the level has no nurse; in play it is shown and
     * selectable only when its frame is above 0, and the upgrade screen marks it when its frame is
     * 0.
     */
    public Sprite nurseStation;
    public boolean showBonusText = false;
    public boolean finalLevelReached = false;
    /**
     * Width and height per station type, indexed by stationType; the upgrade markers use the
     * height.
     */
    public Point[] stationSizes;
    public int tutorialStep;
    /**
     * Game time when the current tutorial page was dismissed; the timed tutorial steps measure
     * from it.
     */
    public long pageDismissTime;
    public static final int[] keyTutorialTextKeys;
    public static final int[] touchTutorialTextKeys;
    public int spareCount = 0;
    
    static {
        exitItem = 3;
        keyTutorialTextKeys = new int[] { 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98 };
        touchTutorialTextKeys = new int[] { 80, 81, 82, 83, 102, 103, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98 };
    }
    
    /**
     * Only stores the controller; the level data is loaded later, when handleState reaches loading
     * stage 3.
     */
    public HospitalGame(final GameController gameController) {
        Log.log(1, "creating game");
        this.gameController = gameController;
    }
    
    /**
     * Called while loading progresses: at stage 3 the data loads, at stage 12 the level starts
     * with the upgrade screen only outside the tutorial and when the controller's saved money is
     * nonzero, and at stage 13 progress moves past loading.
     */
    public final void handleState() {
        if (GameController.loadingProgress == 3) {
            this.gameController.finishLoading();
            this.loadImages();
        }
        else if (GameController.loadingProgress == 12) {
            this.gameStarted = true;
            if (!this.gameController.tutorialMode && this.gameController.money != 0) {
                this.startGame(true);
            }
            else {
                this.startGame(false);
            }
        }
        else if (GameController.loadingProgress == 13) {
            GameController.loadingProgress = 999;
        }
    }
    
    /**
     * Resets the per-level counters, selection and timing, then enters one of three start states:
     * upgrade screen 7, tutorial page 11, or countdown 9. A Throwable is only logged, which can
     * leave the level partly reset.
     */
    public final void startGame(final boolean showUpgrades) {
        try {
            this.money = 0;
            Log.log(1, "init game");
            SoundPlayer.stopAll();
            this.pauseMenuSelection = 0;
            // An occupantIndex of -1 marks a station as having no patient; updateStations rebuilds it
            // every frame.
            for (int i = 0; i < this.stations.length; ++i) {
                this.stations[i].occupantIndex = -1;
            }
            this.patientsServed = 0;
            this.patientsCured = 0;
            this.freeChairIndex = -1;
            this.selectedPatient = -1;
            this.patientsInWaiting = 0;
            this.showBonusText = false;
            this.finalLevelReached = false;
            GameController.lastTouchTime = 0L;
            GameController.lastTick = 0L;
            // Records the current scroll as the saved and last scroll so the controller's drag
            // tracking starts from where the view is.
            GameController.savedScrollX = this.gameController.scrollX;
            GameController.savedScrollY = this.gameController.scrollY;
            GameController.lastScrollX = this.gameController.scrollX;
            GameController.lastScrollY = this.gameController.scrollY;
            this.sendTargetStation = -1;
            this.sendPending = false;
            this.levelStartTime = 0;
            GameController.gameTimeMs = 0L;
            // The upgrade screen starts from the map's top left corner.
            if (showUpgrades) {
                (this.cursor = new PageCursor(this)).start();
                this.gameState = 7;
                this.gameController.scrollX = 0;
                this.gameController.scrollY = 0;
            }
            else if (this.gameController.tutorialMode) {
                // -1 so that showNextTutorialPage's increment shows tutorial page 0.
                this.tutorialStep = -1;
                this.showNextTutorialPage();
            }
            else {
                this.gameState = 9;
                this.gameController.centerCameraOn(this.cameraPosition.x, this.cameraPosition.y);
            }
            this.selectedDoctor = -1;
            this.mode = 0;
            // resumeGame keeps the clock stopped for state 7 and starts it otherwise; the
            // updateGame call then runs one frame at once.
            this.resumeGame();
            this.updateGame();
        }
        catch (final Throwable exception) {
            Log.log(1, "exception in intialise game: " + exception);
        }
    }
    
    // Shows the next tutorial page: state 11 shows the text for tutorialStep, and the step is
    // advanced here so the first call moves a fresh tutorial from -1 to page 0.
    public void showNextTutorialPage() {
        this.gameState = 11;
        this.gameController.resetTouch();
        ++this.tutorialStep;
        GameController.setClockRunning(false);
    }
    
    /**
     * Picks song 2 on the upgrade screen and song 0 elsewhere, and plays only while music is
     * switched on.
     */
    public void updateMusic() {
        if (GameController.musicPlaying) {
            int song;
            if (this.gameState == 7) {
                song = 2;
            }
            else {
                song = 0;
            }
            this.gameController.soundPlayer.play(song, 0, 1000, this.gameController.soundVolume);
        }
    }
    
    /**
     * Key 11 or the right soft key toggles pause; inside a pause sub-screen it goes back to the
     * main pause menu instead of resuming.
     */
    public void handleInput() {
        if (GameController.consumeKey(11) || this.gameController.consumeRskPress()) {
            if (this.paused) {
                if (this.pauseState == 0) {
                    this.resumeGame();
                }
                else {
                    this.pauseState = 0;
                    this.pauseMenuSelection = 0;
                }
            }
            else {
                this.pauseGame();
            }
        }
    }
    
    /**
     * On confirm, the final level leads to the results screen 12 and any other level leaves to the
     * menu through state 6.
     */
    private void handleLevelCompleteInput() {
        if (GameController.consumeKey(10) || this.gameController.consumeLskPress()) {
            if (this.finalLevelReached) {
                this.gameState = 12;
            }
            else {
                this.gameState = 6;
            }
        }
    }
    
    private void handleCreditsInput() {
        if (GameController.consumeKey(10) || this.gameController.consumeLskPress()) {
            this.gameState = 6;
        }
    }
    
    /**
     * Lets key 10, key 7 or a tap end the countdown early.
     */
    private void handleCountdownInput() {
        if (GameController.consumeKey(10) || GameController.consumeKey(7) || this.gameController.wasTapped()) {
            this.startPlaying();
        }
    }
    
    /**
     * Maps a touch to a pause menu item with findMenuItem. On the main menu, item 0 resumes, the
     * sound item toggles music and shows its message, the exit item opens the exit confirmation
     * and item 1 opens the restart confirmation. In any confirmation, item 0 goes back and any
     * other item confirms.
     */
    public void handlePauseTouch() {
        if (this.gameController.isTouchDown()) {
            this.pauseMenuSelection = this.gameController.findMenuItem(this.gameController.getTouchX(), this.gameController.getTouchY());
            if (this.pauseState == 0) {
                if (this.pauseMenuSelection == 0) {
                    this.resumeGame();
                }
                else if (this.pauseMenuSelection == HospitalGame.soundItem) {
                    GameController.musicPlaying = !GameController.musicPlaying;
                    this.updatePauseLabels();
                    this.pauseState = 3;
                    this.pauseToggleTime = System.currentTimeMillis();
                }
                else if (this.pauseMenuSelection == HospitalGame.exitItem) {
                    this.pauseState = 1;
                    this.pauseMenuSelection = 0;
                }
                else if (this.pauseMenuSelection == 1) {
                    this.pauseState = 2;
                    this.pauseMenuSelection = 0;
                }
            }
            else if (this.pauseMenuSelection == 0) {
                this.pauseState = 0;
                this.pauseMenuSelection = 0;
            }
            else if (this.pauseState == 1) {
                // Leaving is carried out on the next updateGame, which turns state 8 into
                // requestLeaveGame(true).
                this.gameState = 8;
            }
            else if (this.pauseState == 2) {
                this.resetLevel();
            }
            else if (this.pauseState == 3) {
                this.pauseState = 0;
            }
            this.gameController.resetTouch();
        }
        // The music message closes by itself 500 ms of wall clock time after the toggle, because
        // the game clock is stopped while paused.
        if (this.pauseState == 3 && System.currentTimeMillis() > this.pauseToggleTime + 500L) {
            this.pauseState = 0;
        }
    }
    
    /**
     * Key driven selection for play. Keys 9 and 8 step forward and back, key 7 confirms and key 10
     * cancels; the camera follows each choice.
     */
    private void handleSelection() {
        switch (this.mode) {
            case 0: {
                if (GameController.consumeKey(9)) {
                    this.selectNextPatient();
                }
                else if (GameController.consumeKey(8)) {
                    this.selectPreviousPatient();
                }
                // Key 7 on a patient whose treatment has finished starts that patient's minigame
                // instead of choosing a station.
                if (GameController.consumeKey(7) && this.selectedPatient > -1) {
                    if (this.patients[this.selectedPatient].finished) {
                        this.patients[this.selectedPatient].succeeded = true;
                        this.activateMinigame();
                        break;
                    }
                    // A moving patient cannot be rerouted; otherwise the mode changes to station
                    // choice and the camera jumps to the patient's next station.
                    if (!this.patients[this.selectedPatient].moving) {
                        this.mode = 1;
                        final int nextStation = this.patients[this.selectedPatient].nextStation();
                        if (nextStation > -1) {
                            this.gameController.centerCameraOn(this.stations[nextStation].position.x, this.stations[nextStation].position.y);
                            this.cameraFollow = false;
                        }
                    }
                }
                break;
            }
            case 1: {
                // In station choice, keys 8 and 9 step through the patient's valid stations; a
                // result of -1 means there is none in that direction, and the camera stays put.
                if (GameController.consumeKey(8)) {
                    final int prevValidStation = this.patients[this.selectedPatient].prevValidStation();
                    if (prevValidStation > -1) {
                        this.gameController.centerCameraOn(this.stations[prevValidStation].position.x, this.stations[prevValidStation].position.y);
                        this.cameraFollow = false;
                    }
                }
                else if (GameController.consumeKey(9)) {
                    final int nextValidStation = this.patients[this.selectedPatient].nextValidStation();
                    if (nextValidStation > -1) {
                        this.gameController.centerCameraOn(this.stations[nextValidStation].position.x, this.stations[nextValidStation].position.y);
                        this.cameraFollow = false;
                    }
                }
                if (GameController.consumeKey(7) && this.selectedPatient > -1) {
                    this.finishSend();
                }
                // Cancel returns to patient choice and puts the camera back on the patient.
                if (GameController.consumeKey(10)) {
                    this.mode = 0;
                    this.cameraFollow = true;
                    this.gameController.centerCameraOn(this.patients[this.selectedPatient].posX, this.patients[this.selectedPatient].posY);
                }
                break;
            }
            case 2: {
                if (GameController.consumeKey(9)) {
                    this.selectNextPatient();
                }
                else if (GameController.consumeKey(8)) {
                    this.selectPreviousPatient();
                }
                // Confirming the nurse moves to doctor choice, starting with the doctor after the
                // current one. For example, with three doctors selectedDoctor -1 becomes 0 and 2
                // wraps round to 0.
                if (GameController.consumeKey(7)) {
                    this.mode = 3;
                    ++this.selectedDoctor;
                    if (this.selectedDoctor > this.doctors.length - 1) {
                        this.selectedDoctor = 0;
                    }
                    this.gameController.centerCameraOn(this.doctors[this.selectedDoctor].position.x, this.doctors[this.selectedDoctor].position.y);
                }
                break;
            }
            case 3: {
                if (GameController.consumeKey(9)) {
                    ++this.selectedDoctor;
                    if (this.selectedDoctor > this.doctors.length - 1) {
                        this.selectedDoctor = 0;
                    }
                    this.gameController.centerCameraOn(this.doctors[this.selectedDoctor].position.x, this.doctors[this.selectedDoctor].position.y);
                }
                else if (GameController.consumeKey(8)) {
                    --this.selectedDoctor;
                    if (this.selectedDoctor < 0) {
                        this.selectedDoctor = this.doctors.length - 1;
                    }
                    this.gameController.centerCameraOn(this.doctors[this.selectedDoctor].position.x, this.doctors[this.selectedDoctor].position.y);
                }
                // Confirm assigns the nurse to the highlighted doctor; cancel keeps the old
                // assignment and centres on where the nurse now stands.
                if (GameController.consumeKey(7)) {
                    this.mode = 2;
                    this.doctorIndex = this.selectedDoctor;
                }
                if (GameController.consumeKey(10)) {
                    this.mode = 2;
                    final Point nurseTarget = this.getNurseTarget();
                    this.gameController.centerCameraOn(nurseTarget.x, nurseTarget.y);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Steps the selection to the next entry in position order, where the nurse takes part as an
     * extra entry when present. Patients that are inactive, hidden, not yet arrived or gave up are
     * skipped, and after patientCount failed tries the selection is cleared without moving the
     * camera.
     */
    public void selectNextPatient() {
        // One key per patient plus a last slot for the nurse; if the nurse is absent its key stays
        // 0 and that entry is skipped.
        final int[] sortKeys = new int[this.patientCount + 1];
        final int length = sortKeys.length;
        Point nurseTarget = null;
        if (this.nurseStation.frame > 0) {
            nurseTarget = this.getNurseTarget();
            sortKeys[this.patientCount] = nurseTarget.x * 1000 + nurseTarget.y;
        }
        int i = -1;
        // With nothing selected in patient mode, the search starts from patient 0's place in the
        // order.
        if (this.selectedPatient == -1 && this.mode == 0) {
            this.selectedPatient = 0;
        }
        // The key posX * 1000 + posY orders by x and then y while y stays below 1000; for example
        // (120, 40) gives 120040 and (121, 0) gives 121000.
        for (int k = 0; k < this.patientCount; ++k) {
            sortKeys[k] = this.patients[k].posX * 1000 + this.patients[k].posY;
        }
        final int[] sortIndices = GameController.sortIndices(sortKeys);
        // Finds where the current choice sits in the sorted order; if it is not found, i stays -1
        // and the search starts at the first entry.
        for (int k = 0; k < sortIndices.length; ++k) {
            if (this.mode == 2 && sortIndices[k] == this.patientCount) {
                i = k;
                break;
            }
            if (this.mode == 0 && sortIndices[k] == this.selectedPatient) {
                i = k;
                break;
            }
        }
        int tries = 0;
        while (true) {
            ++i;
            if (i > length - 1) {
                i = 0;
            }
            final int candidate = sortIndices[i];
            // The nurse entry is at index patientCount and only counts when the nurse is active.
            if (candidate == this.patientCount && this.nurseStation.frame > 0) {
                this.mode = 2;
                this.selectedPatient = -1;
                break;
            }
            if (candidate < this.patientCount && this.patients[candidate].active && this.patients[candidate].visible && !this.patients[candidate].gaveUp && this.patients[candidate].arrived) {
                this.mode = 0;
                this.selectedPatient = candidate;
                break;
            }
            ++tries;
            // The order has patientCount + 1 entries, so this bound stops the search after each
            // entry has had a turn.
            if (tries > this.patientCount) {
                this.selectedPatient = -1;
                return;
            }
        }
        if (this.mode == 2) {
            if (this.nurseStation.frame > 0) {
                this.gameController.centerCameraOn(nurseTarget.x, nurseTarget.y);
            }
        }
        else {
            this.gameController.centerCameraOn(this.patients[this.selectedPatient].posX, this.patients[this.selectedPatient].posY);
            this.cameraFollow = true;
        }
    }
    
    /**
     * Mirror of selectNextPatient that steps backwards through the same position order and wraps
     * from the first entry to the last.
     */
    public void selectPreviousPatient() {
        final int[] sortKeys = new int[this.patientCount + 1];
        Point nurseTarget = null;
        if (this.nurseStation.frame > 0) {
            nurseTarget = this.getNurseTarget();
            sortKeys[this.patientCount] = nurseTarget.x * 1000 + nurseTarget.y;
        }
        int i = -1;
        if (this.selectedPatient == -1 && this.mode == 0) {
            this.selectedPatient = 0;
        }
        for (int k = 0; k < this.patientCount; ++k) {
            sortKeys[k] = this.patients[k].posX * 1000 + this.patients[k].posY;
        }
        final int[] sortIndices = GameController.sortIndices(sortKeys);
        for (int k = 0; k < sortIndices.length; ++k) {
            if (this.mode == 2 && sortIndices[k] == this.patientCount) {
                i = k;
                break;
            }
            if (this.mode == 0 && sortIndices[k] == this.selectedPatient) {
                i = k;
                break;
            }
        }
        int tries = 0;
        while (true) {
            --i;
            if (i < 0) {
                // The order holds patientCount + 1 entries, so its last index is patientCount.
                i = this.patientCount;
            }
            final int candidate = sortIndices[i];
            if (candidate == this.patientCount && this.nurseStation.frame > 0) {
                this.mode = 2;
                this.selectedPatient = -1;
                break;
            }
            if (candidate < this.patientCount && this.patients[candidate].active && this.patients[candidate].visible && !this.patients[candidate].gaveUp && this.patients[candidate].arrived) {
                this.mode = 0;
                this.selectedPatient = candidate;
                break;
            }
            ++tries;
            if (tries > this.patientCount) {
                this.selectedPatient = -1;
                return;
            }
        }
        // Nurse mode is only chosen when the nurse frame is above 0, so nurseTarget has been set
        // here.
        if (this.mode == 2) {
            this.gameController.centerCameraOn(nurseTarget.x, nurseTarget.y);
        }
        else {
            this.gameController.centerCameraOn(this.patients[this.selectedPatient].posX, this.patients[this.selectedPatient].posY);
            this.cameraFollow = true;
        }
    }
    
    /**
     * Chooses label 28 or 29 for the music item according to whether music is playing; the pause
     * menu and its hints then show the new label.
     */
    private void updatePauseLabels() {
        System.out.println("SETTING SOUND PAUSE TEXT MUSIC!");
        HospitalGame.pauseMenuLabels = HospitalGame.pauseMenuBaseLabels;
        int musicLabel;
        if (GameController.musicPlaying) {
            musicLabel = 28;
        }
        else {
            musicLabel = 29;
        }
        HospitalGame.pauseMenuLabels[HospitalGame.soundLabelIndex] = musicLabel;
    }
    
    /**
     * Stops the game clock and all sounds, and opens the main pause menu with up-to-date labels;
     * paint draws the pause menu as long as paused is set.
     */
    public void pauseGame() {
        Log.log(1, "pauseGame called");
        GameController.setClockRunning(false);
        this.pauseState = 0;
        this.updatePauseLabels();
        this.paused = true;
        SoundPlayer.stopAll();
    }
    
    /**
     * lastUpdateTime is reset before and after music start so the time spent paused or loading
     * music is not counted as game time. The clock stays stopped on the upgrade screen and in the
     * quit dialogs.
     */
    public void resumeGame() {
        GameController.lastUpdateTime = System.currentTimeMillis();
        if (this.gameState != 7 && this.gameState != 13 && this.gameState != 14) {
            GameController.setClockRunning(true);
        }
        this.paused = false;
        this.updateMusic();
        GameController.lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * Runs one frame: it applies drag scrolling, routes taps, then acts on gameState. The paused
     * check comes before the play states, so nothing in the level advances while paused, and any
     * Throwable is logged so the frame loop keeps running.
     */
    public final void updateGame() {
        try {
            this.scrollCamera();
            // Taps reach the patient and station handlers only without a minigame, outside pause,
            // and while the upgrade cursor has not finished.
            if (this.activeEvent == null && !this.paused && this.gameController.isTouchDown() && (this.cursor == null || !this.cursor.finished)) {
                this.handlePatientClick();
                this.handleStationClick();
            }
            if (this.gameState == 8) {
                System.out.println("exiting game!!");
                this.paused = false;
                this.gameController.requestLeaveGame(true);
            }
            if (this.gameState == 6) {
                System.out.println("exiting game!!");
                this.paused = false;
                this.gameController.requestLeaveGame(false);
            }
            else if (this.paused) {
                this.handleInput();
                this.handlePauseTouch();
            }
            else if (this.gameState == 7) {
                this.cursor.update();
                this.gameController.requestRepaint();
            }
            else if (this.gameState == 9 && !this.paused) {
                // The countdown ends by itself after 4 seconds of game time.
                if (GameController.getGameTime() - this.levelStartTime > 4000L) {
                    this.startPlaying();
                }
                else {
                    this.handleCountdownInput();
                }
            }
            else if (this.gameState == 0) {
                this.updateEffects();
                final long elapsed = GameController.getGameTime() - this.levelStartTime;
                this.timePassed = this.timeLimit - elapsed;
                // When time runs out, patients who have not entered yet are deactivated so that no
                // more arrive; admitted patients keep going.
                if (this.timePassed <= 0L) {
                    this.timePassed = 0L;
                    for (int i = 0; i < this.patients.length; ++i) {
                        if (!this.patients[i].visible) {
                            this.patients[i].active = false;
                        }
                    }
                }
                this.handleInput();
                if (this.activeEvent != null) {
                    this.activeEvent.update();
                }
                // The sent-to-station marker lasts 250 ms of game time.
                if (this.sendPending && GameController.getGameTime() > this.sendStartTime + 250L) {
                    this.sendPending = false;
                    this.sendTargetStation = -1;
                }
                // A finished minigame is dropped before the intro check so that it is not updated
                // again.
                if (this.activeEvent != null && this.activeEvent.isFinished()) {
                    this.activeEvent = null;
                }
                if (this.activeEvent != null && this.activeEvent.introShown) {
                    this.activeEvent.finishIntro();
                }
                boolean repaint = false;
                // Selection input and the world update run when no minigame is active, and the
                // world also keeps updating while a minigame shows its intro.
                if (this.activeEvent == null) {
                    this.handleInput();
                    this.handleSelection();
                    repaint = true;
                }
                else if (!repaint && this.activeEvent.introShown) {
                    repaint = true;
                }
                if (repaint) {
                    this.gameController.requestRepaint();
                    this.updateStations();
                }
            }
            else if (this.gameState == 10) {
                this.handleTutorialInput();
                this.updateEffects();
                this.checkTutorialGoal();
                if (this.sendPending && GameController.getGameTime() > this.sendStartTime + 250L) {
                    this.sendPending = false;
                    this.sendTargetStation = -1;
                }
                this.gameController.requestRepaint();
                this.updateStations();
            }
            else if (this.gameState == 11) {
                this.handleTutorialPageInput();
            }
            else if (this.gameState != 13 && this.gameState != 14) {
                if (this.gameState == 1) {
                    this.handleLevelCompleteInput();
                }
                else if (this.gameState == 12) {
                    this.handleCreditsInput();
                }
            }
            else {
                this.handleQuitDialogInput();
            }
        }
        catch (final Throwable exception) {
            Log.log(1, "exception in updateGame: " + exception);
            exception.printStackTrace();
        }
    }
    
    /**
     * Left soft key or key 10 leaves the game, ending with gameState 6. Right soft key or key 11
     * closes the dialog back to tutorial play 10 when it came from 13, otherwise to tutorial page
     * 11, and restarts the clock.
     */
    public void handleQuitDialogInput() {
        if (GameController.consumeKey(10) || this.gameController.consumeLskPress()) {
            if (this.gameState == 13) {
                this.gameState = 10;
            }
            else {
                this.gameState = 11;
            }
            this.gameState = 6;
            GameController.setClockRunning(true);
        }
        if (GameController.consumeKey(11) || this.gameController.consumeRskPress()) {
            if (this.gameState == 13) {
                this.gameState = 10;
            }
            else {
                this.gameState = 11;
            }
            GameController.setClockRunning(true);
        }
    }
    
    /**
     * Tutorial play input. The right soft key opens the quit dialog; each step then accepts only
     * its scripted action, such as selecting patient 0 or sending the selected patient to one
     * given station, and key 7 also works in steps 4, 5 and 11.
     */
    public void handleTutorialInput() {
        if (GameController.consumeKey(11) || this.gameController.consumeRskPress()) {
            this.gameState = 13;
            GameController.setClockRunning(false);
        }
        switch (this.tutorialStep) {
            case 4: {
                if (!GameController.consumeKey(7) && !this.selectPatientAt(0)) {
                    break;
                }
                // Key 7 does not go through selectPatientAt, so the selection is set here for both
                // paths.
                this.selectedPatient = 0;
                this.showNextTutorialPage();
                break;
            }
            case 5: {
                if (!GameController.consumeKey(7) && !this.isStationClicked(0)) {
                    break;
                }
                // The key path does not run isStationClicked, which is what otherwise sets
                // targetStation, so it is set here for both paths.
                this.patients[this.selectedPatient].targetStation = 0;
                this.sendPatientTo(0);
                this.patients[this.selectedPatient].releaseStation();
                this.gameController.centerCameraOn(this.patients[this.selectedPatient].posX, this.patients[this.selectedPatient].posY);
                this.cameraFollow = true;
                this.mode = 0;
                // Step 5 does not advance the page here; checkTutorialGoal advances it once
                // patient 0 reaches station 0 at treatment stage 1.
                break;
            }
            case 8: {
                if (this.isStationClicked(5)) {
                    this.sendPatientTo(5);
                    this.patients[this.selectedPatient].releaseStation();
                }
                break;
            }
            case 9: {
                if (this.isStationClicked(6)) {
                    this.sendPatientTo(6);
                    this.patients[this.selectedPatient].releaseStation();
                }
                break;
            }
            case 11: {
                if (!GameController.consumeKey(7) && !this.isStationClicked(6)) {
                    break;
                }
                // The page advances before the minigame starts, and step 12 then drives that
                // minigame.
                this.showNextTutorialPage();
                this.activateMinigame();
                break;
            }
            case 12: {
                if (this.activeEvent != null) {
                    this.activeEvent.update();
                }
                break;
            }
            case 13: {
                if (this.isStationClicked(0)) {
                    this.sendPatientTo(0);
                    this.patients[this.selectedPatient].releaseStation();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Advances the tutorial when the current step's goal is met: a time since the page was
     * dismissed for steps 0, 3, 14, 16 and 17, and a patient reaching a path node, a station, a
     * treatment state or a money total for the others. Several goals also change patient 1's
     * health through adjustHealth.
     */
    public void checkTutorialGoal() {
        switch (this.tutorialStep) {
            case 0: {
                if (GameController.gameTimeMs - this.pageDismissTime > 2000L) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 1: {
                if (this.patients[0].nextPathNode == 18) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 2: {
                if (this.patients[0].currentStation == 3) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 3: {
                if (GameController.gameTimeMs - this.pageDismissTime > 2000L) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 5: {
                if (this.patients[0].currentStation == 0 && this.patients[0].treatmentStage == 1) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 6: {
                if (!this.patients[0].inTreatment) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 7: {
                if (this.patients[1].currentStation == 3) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 8: {
                if (this.patients[0].currentStation == 5) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 9: {
                if (this.patients[0].nextPathNode == 14) {
                    this.showNextTutorialPage();
                    this.patients[1].adjustHealth(-200000);
                }
                break;
            }
            case 10: {
                if (this.patients[0].finished) {
                    this.showNextTutorialPage();
                    this.patients[1].adjustHealth(-200000);
                }
                break;
            }
            case 12: {
                if (this.activeEvent == null) {
                    this.showNextTutorialPage();
                    this.patients[1].adjustHealth(-200000);
                    break;
                }
                // Once the minigame is closed successfully, it is cleared and play resumes in
                // state 10; the next frame then finds activeEvent null and shows the next page.
                if (this.activeEvent.introShown) {
                    this.activeEvent.finishIntro();
                }
                if (this.activeEvent.introShown && this.activeEvent.succeeded && this.activeEvent.isFinished()) {
                    this.activeEvent = null;
                    this.gameState = 10;
                    this.patients[0].targetStation = -1;
                }
                break;
            }
            case 13: {
                if (this.money > 0) {
                    this.showNextTutorialPage();
                    this.patients[1].adjustHealth(-200000);
                }
                break;
            }
            case 14: {
                if (GameController.gameTimeMs - this.pageDismissTime > 4000L) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 15: {
                final long elapsed = GameController.gameTimeMs - this.pageDismissTime;
                // the second patient gives up after a second
                if (!this.patients[1].gaveUp && elapsed > 1000L) {
                    this.patients[1].health = -1;
                    this.patients[1].giveUp();
                }
                if (elapsed > 4000L) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 16: {
                if (GameController.gameTimeMs - this.pageDismissTime > 2000L) {
                    this.showNextTutorialPage();
                }
                break;
            }
            case 17: {
                if (GameController.gameTimeMs - this.pageDismissTime > 2000L) {
                    this.showNextTutorialPage();
                }
                break;
            }
            default: {
                break;
            }
        }
        if (this.tutorialStep > 14) {}
    }
    
    /**
     * Tutorial page (state 11): the right soft key opens the quit dialog (14); left, key 10 or
     * key 7 close the page and return to the tutorial in state 10.
     */
    public void handleTutorialPageInput() {
        if (GameController.consumeKey(11) || this.gameController.consumeRskPress()) {
            this.gameState = 14;
            GameController.setClockRunning(false);
        }
        if (GameController.consumeKey(10) || GameController.consumeKey(7) || this.gameController.consumeLskPress()) {
            this.gameState = 10;
            GameController.setClockRunning(true);
            // These steps advance on elapsed time in checkTutorialGoal, so their timer starts when
            // the tutorial page is dismissed, not when it was shown.
            if (this.tutorialStep == 0 || this.tutorialStep == 3 || this.tutorialStep == 14 || this.tutorialStep == 15 || this.tutorialStep == 16 || this.tutorialStep == 17) {
                this.pageDismissTime = GameController.gameTimeMs;
            }
            // Dismissing page 7 admits patient 1, sending it to station 3, and counts it in
            // patientsServed so that updateStations starts stepping it; step 7 then waits for it
            // to arrive.
            if (this.tutorialStep == 7) {
                this.patients[1].targetStation = 3;
                this.patients[1].visible = true;
                this.patients[1].releaseStation();
                ++this.patientsServed;
            }
            // Step 18 is the last tutorial page; confirming it sets state 8, which updateGame
            // turns into requestLeaveGame(true).
            if (this.tutorialStep == 18) {
                this.gameState = 8;
            }
        }
    }
    
    /**
     * Switches to play and restarts game time at 0, so the level timer counts from here rather
     * than from the countdown.
     */
    public void startPlaying() {
        this.gameState = 0;
        this.levelStartTime = 0;
        GameController.gameTimeMs = 0L;
    }
    
    /**
     * Puts the patient into the first empty slot and returns that slot, or -1 when all three slots
     * are taken.
     */
    public int addPatientToSlot(final int patientIndex) {
        int i = -1;
        for (int j = 0; j < this.slotPatients.length; ++j) {
            if (this.slotPatients[j] == -1) {
                this.slotPatients[j] = patientIndex;
                i = j;
                break;
            }
        }
        System.out.println("Adding patient " + patientIndex + " to slot " + i);
        return i;
    }
    
    /**
     * Rebuilds each station's occupantIndex (the patient index using it, -1 if free) every frame
     * from patient positions and targets. Then it admits at most one new arrival and updates all
     * patients that have entered.
     */
    public void updateStations() {
        for (int i = 0; i < this.stations.length; ++i) {
            this.stations[i].occupantIndex = -1;
        }
        this.patientsInWaiting = 0;
        for (int k = 0; k < this.patientsServed; ++k) {
            int currentTarget = this.patients[k].currentTarget();
            // A patient waiting to move does not claim its target, so it occupies only its current
            // station.
            if (this.patients[k].waitingToMove) {
                currentTarget = -1;
            }
            final int currentStation = this.patients[k].currentStation;
            // The first three stations are left out of occupancy by position; only stations 3 and
            // above are marked from currentStation.
            if (currentStation > 2 && currentStation < this.stations.length) {
                this.stations[currentStation].occupantIndex = k;
                // When a station has stationType 3, the doctor station linked through couchStation
                // is marked busy with it.
                if (this.stations[currentStation].stationType == 3) {
                    this.stations[currentStation].occupantIndex = k;
                    for (int l = 0; l < this.doctors.length; ++l) {
                        if (this.doctors[l].couchStation == currentStation) {
                            this.stations[this.doctors[l].stationIndex].occupantIndex = k;
                            break;
                        }
                    }
                }
            }
            if (currentTarget > -1 && currentTarget < this.stations.length) {
                // Patients heading to the first three stations are counted as waiting, and the
                // third one marks station 0 as occupied.
                if (currentTarget < 3) {
                    ++this.patientsInWaiting;
                    if (this.patientsInWaiting == 3) {
                        this.stations[0].occupantIndex = k;
                    }
                }
                else {
                    if (this.stations[currentTarget].stationType == 3) {
                        this.stations[currentTarget].occupantIndex = k;
                        for (int l = 0; l < this.doctors.length; ++l) {
                            if (this.doctors[l].couchStation == currentTarget) {
                                this.stations[this.doctors[l].stationIndex].occupantIndex = k;
                                break;
                            }
                        }
                        continue;
                    }
                    // If another patient has already claimed the target, this patient keeps its
                    // current station marked instead.
                    if (this.stations[currentTarget].occupantIndex < 0) {
                        this.stations[currentTarget].occupantIndex = k;
                    }
                    else if (currentStation > -1) {
                        this.stations[currentStation].occupantIndex = k;
                    }
                }
            }
        }
        // findFreeChair must run after the occupancy rebuild above, since it reads the fresh
        // occupantIndex values.
        this.findFreeChair();
        for (int i = 0; i < this.patients.length; ++i) {
            if (!this.patients[i].visible && this.patients[i].active) {
                final int arrivalTime = this.patients[i].arrivalTime;
                // Only one patient enters per frame, and only when a chair is free.
                if (GameController.getGameTime() > arrivalTime && this.freeChairIndex > -1) {
                    this.patients[i].targetStation = this.freeChairIndex;
                    this.patients[i].visible = true;
                    this.patients[i].releaseStation();
                    ++this.patientsServed;
                    break;
                }
            }
        }
        for (int i = 0; i < this.patientsServed; ++i) {
            this.patients[i].update();
            // Every tenth frame, each patient who gave up gets an effect about three quarters of a
            // frame height above its position.
            if (this.gameController.frameCount % 10 == 0 && this.patients[i].gaveUp) {
                this.addEffect(this.patients[i].posX, this.patients[i].posY - this.patients[i].bodySprite.frameHeight * 3 / 4);
            }
        }
        this.compactSlots();
    }
    
    /**
     * Moves each occupant down at most one slot per call and calls redirect with its new slot. For
     * example [-1, 5, 7] becomes [5, 7, -1] in one call, while [-1, -1, 7] only becomes [-1, 7,
     * -1] and needs another call.
     */
    public void compactSlots() {
        for (int i = 0; i < this.slotPatients.length - 1; ++i) {
            if (this.slotPatients[i] == -1) {
                this.slotPatients[i] = this.slotPatients[i + 1];
                this.slotPatients[i + 1] = -1;
                if (this.slotPatients[i] > -1) {
                    this.patients[this.slotPatients[i]].redirect(i);
                }
            }
        }
    }
    
    /**
     * Picks the lowest numbered chair whose occupantIndex is -1, or leaves -1 when every chair is
     * taken.
     */
    public void findFreeChair() {
        this.freeChairIndex = -1;
        for (int i = 3; i < 3 + this.chairCount; ++i) {
            if (this.stations[i].occupantIndex < 0) {
                this.freeChairIndex = i;
                break;
            }
        }
    }
    
    /**
     * Draws the level result: star line, cured and lost counts, previous best, this run's money,
     * profit over the best, and the controller's saved money. The star background is loaded once
     * and cached on the controller.
     */
    public void paintLevelComplete(final Graphics graphics) {
        this.gameController.clearScreen(graphics);
        if (this.gameController.starBackground == null) {
            this.gameController.starBackground = GameController.loadImage2("/background_star.png");
        }
        this.gameController.drawImageAtY(graphics, this.gameController.starBackground, 0);
        this.gameController.font.setFont(2);
        final int top = GameController.screenHeight / 4 - 10;
        final int lineGap = GameController.screenHeight / 25;
        this.gameController.font.drawWrapped(graphics, this.gameController.getText(64), 0, GameController.screenHeight / 8, GameController.screenWidth, GameController.screenHeight, 2);
        int n = top + lineGap;
        String s = "";
        switch (this.starRating) {
            case 0: {
                s = this.gameController.getText(65);
                break;
            }
            case 1: {
                s = this.gameController.getText(66);
                break;
            }
            case 2: {
                s = this.gameController.getText(67);
                break;
            }
            case 3: {
                s = this.gameController.getText(68);
                break;
            }
            default: {
                break;
            }
        }
        final int measureString = this.gameController.font.measureString(s);
        // Centres the star icon plus its text; the icon sheet has four rows, and row starRating is
        // the one drawn.
        final int iconX = (GameController.screenWidth - this.gameController.iconSheet.getWidth() * 3 - measureString) / 2;
        final int iconHeight = this.gameController.iconSheet.getHeight() / 4;
        GameController.drawRegion(graphics, this.gameController.iconSheet, iconX, n + 2, 0, iconHeight * this.starRating, this.gameController.iconSheet.getWidth(), iconHeight * (1 + this.starRating));
        this.gameController.font.drawCentered(graphics, s, n, GameController.screenWidth);
        n += lineGap * 2 + 10;
        this.gameController.font.drawCentered(graphics, this.gameController.getText(69) + " " + this.patientsCured + " - " + this.gameController.getText(74) + " " + (this.patientsServed - this.patientsCured), n, GameController.screenWidth);
        n += lineGap * 2;
        this.gameController.font.drawCentered(graphics, this.gameController.getText(70) + " $" + this.score, n, GameController.screenWidth);
        n += lineGap * 2;
        this.gameController.font.drawCentered(graphics, this.gameController.getText(71) + " $" + this.money, n, GameController.screenWidth);
        n += lineGap * 2;
        // Profit counts only money above the previous best, so it does not go below 0.
        int profit = this.money - this.score;
        if (profit < 0) {
            profit = 0;
        }
        this.gameController.font.drawCentered(graphics, this.gameController.getText(72) + " $" + profit, n, GameController.screenWidth);
        n += lineGap * 2;
        this.gameController.font.drawCentered(graphics, this.gameController.getText(73) + " $" + this.gameController.money, n, GameController.screenWidth);
        n += lineGap * 2;
        if (this.showBonusText) {
            // completeLevel may already have advanced selectedLevel. For example, a first star on
            // level 9 moves it to 10, so the bonus shows 2; level 24 is not advanced, and 24 / 5 +
            // 1 gives 5.
            int bonus = GameController.selectedLevel / 5;
            if (GameController.selectedLevel == 24) {
                ++bonus;
            }
            final String template = this.gameController.getText(123);
            final String message = this.gameController.replaceToken(template, "$", "" + bonus);
            this.gameController.font.drawCentered(graphics, message, n, GameController.screenWidth);
        }
        this.gameController.drawButtons(graphics, this.gameController.getText(24), "");
    }
    
    /**
     * Results screen, state 12, shown after the final level: one wrapped text and a confirm
     * button.
     */
    public void paintResults(final Graphics graphics) {
        this.gameController.clearScreen(graphics);
        if (this.gameController.starBackground == null) {
            this.gameController.starBackground = GameController.loadImage2("/background_star.png");
        }
        this.gameController.drawImageAtY(graphics, this.gameController.starBackground, 0);
        this.gameController.font.setFont(2);
        this.gameController.font.drawWrapped(graphics, this.gameController.getText(122), 0, GameController.screenHeight / 3, GameController.screenWidth, GameController.screenHeight, 2);
        this.gameController.drawButtons(graphics, this.gameController.getText(24), "");
    }
    
    public void paintPlaceholder(final Graphics graphics) {
        this.gameController.drawButtons(graphics, this.gameController.getText(24), "");
    }
    
    public void paintCredits(final Graphics graphics) {
        this.gameController.drawButtons(graphics, this.gameController.getText(24), "");
    }
    
    /**
     * Draws the screen for the current state, with the pause menu taking priority over all of
     * them; state 2 draws nothing. Soft key hints are added only during play and while paused.
     */
    public void paint(final Graphics g) {
        try {
            if (this.paused) {
                this.paintPauseMenu(g);
            }
            else if (this.gameState == 7) {
                // When the map is narrower than the screen, scrollX is negative so that the map is
                // centred; for example a 640 pixel screen and a 480 pixel map give -80.
                if (GameController.screenWidth > this.gameController.mapWidth) {
                    this.gameController.scrollX = -(GameController.screenWidth - this.gameController.mapWidth) / 2;
                }
                this.cursor.paint(g);
            }
            else if (this.gameState != 2) {
                if (this.gameState == 1) {
                    this.paintLevelComplete(g);
                }
                else if (this.gameState == 12) {
                    this.paintResults(g);
                }
                else if (this.gameState == 3) {
                    this.paintCredits(g);
                }
                else if (this.gameState == 0) {
                    this.paintGameWorld(g);
                }
                else if (this.gameState == 9) {
                    this.paintGameWorld(g);
                    this.paintCountdown(g);
                }
                else if (this.gameState == 10) {
                    this.paintGameWorld(g);
                    this.paintPrompt(g);
                }
                else if (this.gameState == 11) {
                    this.paintGameWorld(g);
                    this.paintTutorialPage(g);
                }
                else if (this.gameState != 13 && this.gameState != 14) {
                    if (this.gameState == 4) {
                        this.paintPlaceholder(g);
                    }
                }
                else {
                    this.paintGameWorld(g);
                    this.paintQuitDialog(g);
                }
            }
            if (this.gameState == 0 || this.paused) {
                this.paintSoftKeyHints(g);
            }
        }
        catch (final Exception exception) {
            Log.log(1, "exception in paintgame: " + exception);
            exception.printStackTrace();
        }
    }
    
    /**
     * Centred box of three fifths of the screen width and eight tenths of its height, with the
     * text placed about two lines above the middle.
     */
    private void paintQuitDialog(final Graphics graphics) {
        this.dialogWidth = GameController.screenWidth * 3 / 5;
        this.dialogX = GameController.screenWidth / 2 - this.dialogWidth / 2;
        this.dialogHeight = GameController.screenHeight * 8 / 10;
        this.dialogY = (GameController.screenHeight - this.dialogHeight) / 2;
        graphics.setColor(68, 102, 119);
        graphics.fillRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);
        this.gameController.font.setFont(2);
        this.gameController.font.drawWrapped(graphics, this.gameController.getText(126), this.dialogX + 5, this.dialogY + this.dialogHeight / 2 - this.gameController.font.lineHeight * 2, this.dialogX + this.dialogWidth - 5, this.dialogY + this.dialogHeight, 2);
        this.gameController.drawButtons(graphics, this.gameController.getText(24), this.gameController.getText(59));
    }
    
    /**
     * In tutorial play the right soft key label is always shown; the left one appears only while a
     * minigame waits for its intro to be confirmed.
     */
    private void paintPrompt(final Graphics graphics) {
        final String rightLabel = this.gameController.getText(1);
        String leftLabel = "";
        if (this.activeEvent != null && !this.activeEvent.introShown) {
            leftLabel = this.gameController.getText(24);
        }
        this.gameController.drawButtons(graphics, leftLabel, rightLabel);
    }
    
    /**
     * Paints in layers: map and characters, top panel, effects, minigame or its prompt, then the
     * side borders over all of them.
     */
    private void paintGameWorld(final Graphics graphics) {
        if (GameController.screenWidth > this.gameController.mapWidth) {
            this.gameController.scrollX = -(GameController.screenWidth - this.gameController.mapWidth) / 2;
        }
        this.paintMap(graphics, false);
        this.paintTopPanel(graphics);
        this.paintEffects(graphics);
        if (this.activeEvent != null) {
            if (this.activeEvent.introShown) {
                this.activeEvent.paint(graphics);
            }
            else {
                this.activeEvent.drawPrompt(graphics, this.getScoreMessage(this.activeEvent.messageIndex));
            }
        }
        this.paintOverlay(graphics);
    }
    
    /**
     * Fills the side strips below the top 24 pixels with black and draws the border images clipped
     * to them, restoring the full screen clip after each strip so later drawing is not cut.
     */
    public void paintOverlay(final Graphics graphics) {
        if (GameController.screenWidth > this.gameController.mapWidth) {
            this.borderWidth = (GameController.screenWidth - this.gameController.mapWidth) / 2;
            graphics.setColor(0);
            graphics.fillRect(0, 24, this.borderWidth, GameController.screenHeight);
            graphics.setClip(0, 24, this.borderWidth, GameController.screenHeight);
            graphics.drawImage(this.borderLeftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
            final int rightX = GameController.screenWidth - this.borderWidth;
            graphics.fillRect(rightX, 24, this.borderWidth, GameController.screenHeight);
            graphics.setClip(rightX, 24, this.borderWidth, GameController.screenHeight);
            graphics.drawImage(this.borderRightImage, rightX, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        }
    }
    
    /**
     * Countdown box of 180 by 180 pixels with the chapter and stage and the three money
     * thresholds. For example, with a screen 360 pixels high the box rests at y 90 and starts at y
     * 360, reaching y 225 after 500 ms.
     */
    private void paintCountdown(final Graphics graphics) {
        final int elapsed = GameController.getGameTime() - this.levelStartTime;
        final int boxX = (GameController.screenWidth - 180) / 2;
        int boxY;
        if (elapsed < 1000) {
            // slides in from below during the first second
            boxY = (GameController.screenHeight - 180) / 2 + (GameController.screenHeight + 180) / 2 * (1000 - elapsed) / 1000;
        }
        else {
            boxY = (GameController.screenHeight - 180) / 2;
        }
        graphics.setColor(75, 102, 127);
        graphics.fillRect(boxX, boxY, 180, 180);
        final int iconHeight = this.gameController.iconSheet.getHeight() / 4;
        this.gameController.font.setFont(2);
        // Shows the chapter and stage from selectedLevel, so level 7 reads 2 - 3.
        this.gameController.font.drawCentered(graphics, this.gameController.getText(63) + " " + (GameController.selectedLevel / 5 + 1) + " - " + (GameController.selectedLevel % 5 + 1), boxY + 5, GameController.screenWidth);
        this.gameController.font.setFont(3);
        // Rows run from the highest threshold down, with row i pairing icon row 3 - i with
        // starThresholds[3 - i].
        for (int i = 0; i < 3; ++i) {
            GameController.drawRegion(graphics, this.gameController.iconSheet, boxX + 20, boxY + 30 * i + 45, 0, iconHeight * (3 - i), this.gameController.iconSheet.getWidth(), iconHeight * (4 - i));
            this.gameController.font.drawWrapped(graphics, "$" + this.starThresholds[3 - i], boxX, boxY + 30 * i + 45, boxX + 180 - 20, boxY + 30 * i + 75, 3);
        }
    }
    
    /**
     * Draws the same box as the quit dialog, holding the text for the current tutorial step.
     */
    private void paintTutorialPage(final Graphics graphics) {
        final int width = GameController.screenWidth * 3 / 5;
        final int x = GameController.screenWidth / 2 - width / 2;
        final int height = GameController.screenHeight * 8 / 10;
        final int y = (GameController.screenHeight - height) / 2;
        graphics.setColor(68, 102, 119);
        graphics.fillRect(x, y, width, height);
        try {
            this.gameController.font.setFont(2);
            // tutorialStep indexes touchTutorialTextKeys, which has 19 entries (steps 0 to 18); any
            // exception from an out-of-range step is swallowed by the catch below, so only the box
            // is drawn.
            final int textKey = HospitalGame.touchTutorialTextKeys[this.tutorialStep];
            this.gameController.font.drawWrapped(graphics, this.gameController.getText(textKey), x, y, x + width, y + height, 2);
            this.gameController.drawButtons(graphics, this.gameController.getText(99), this.gameController.getText(1));
        }
        catch (final Exception ex) {}
    }
    
    /**
     * Draws the base panel, then the overlay image twice through clips so that only the time bar
     * at x 424 and the money bar at x 216 show over it.
     */
    private void paintTopPanel(final Graphics graphics) {
        graphics.drawImage(this.topPanelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int timeBarWidth;
        if (!this.gameController.tutorialMode) {
            // The 124 pixel time bar shrinks with the time left; for example half the time
            // remaining gives 62 pixels.
            timeBarWidth = (int)(124L * this.timePassed / this.timeLimit);
        }
        else {
            timeBarWidth = 124;
        }
        graphics.setClip(424, 0, timeBarWidth, GameController.screenHeight);
        graphics.drawImage(this.topPanelOverlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int moneyBarWidth;
        // each of the three score thresholds fills a third of the bar
        if (this.money > this.starThresholds[3]) {
            moneyBarWidth = 157;
        }
        else if (this.money > this.starThresholds[2]) {
            // The bar has three 157-pixel parts, divided by 3 to give a 157-pixel bar in total.
            // For example, with money halfway between starThresholds[2] and starThresholds[3], the width is
            // (314+78)/3 = 130. It divides by zero if two adjacent thresholds are equal or
            // starThresholds[1] is 0.
            moneyBarWidth = (314 + 157 * (this.money - this.starThresholds[2]) / (this.starThresholds[3] - this.starThresholds[2])) / 3;
        }
        else if (this.money > this.starThresholds[1]) {
            moneyBarWidth = (157 + 157 * (this.money - this.starThresholds[1]) / (this.starThresholds[2] - this.starThresholds[1])) / 3;
        }
        else {
            // Below the first threshold the bar fills its first third; for example money 50 with a
            // threshold of 100 gives 157 * 50 / 100 / 3 = 26.
            moneyBarWidth = 157 * this.money / this.starThresholds[1] / 3;
        }
        graphics.setClip(216, 0, moneyBarWidth, GameController.screenHeight);
        graphics.drawImage(this.topPanelOverlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.gameController.font.setFont(3);
        this.gameController.font.drawString(graphics, new StringBuffer().append("$").append(this.money).toString(), 115, 2);
        graphics.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
    }
    
    /**
     * States 0 and 3 draw the main pause menu, with state 3 adding the music message box; states 1
     * and 2 draw the two item confirmation menu.
     */
    private void paintPauseMenu(final Graphics graphics) {
        this.gameController.drawBackdrop(graphics);
        switch (this.pauseState) {
            case 0:
            case 3: {
                this.gameController.font.setFont(0);
                this.gameController.drawMenu(graphics, HospitalGame.pauseMenuLabels, this.pauseMenuSelection, 110, this.gameController.getText(75));
                if (this.pauseState == 3) {
                    graphics.setColor(75, 102, 127);
                    final int boxY = (GameController.screenHeight - 180) / 2;
                    final int boxX = (GameController.screenWidth - 180) / 2;
                    graphics.fillRect(boxX, boxY, 180, 180);
                    this.gameController.font.setFont(2);
                    String s;
                    if (GameController.musicPlaying) {
                        s = this.gameController.getText(100);
                    }
                    else {
                        s = this.gameController.getText(101);
                    }
                    this.gameController.font.drawWrapped(graphics, s, boxX + 5, boxY + 40, boxX + 180 - 5, boxY + 180, 2);
                }
                break;
            }
            case 1: {
                this.gameController.drawMenu(graphics, new int[] { 3, 2 }, this.pauseMenuSelection, 110, this.gameController.getText(0));
                break;
            }
            case 2: {
                this.gameController.font.setFont(0);
                this.gameController.drawMenu(graphics, new int[] { 3, 2 }, this.pauseMenuSelection, 110, this.gameController.getText(0));
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * While paused only a right label shows; during play the left label confirms a minigame prompt
     * or cancels station or doctor choice, and the right label is always present.
     */
    private void paintSoftKeyHints(final Graphics graphics) {
        String leftLabel = "";
        String rightLabel = "";
        if (this.paused) {
            if (this.pauseState == 3) {
                leftLabel = "";
                rightLabel = this.gameController.getText(1);
            }
            else {
                rightLabel = this.gameController.getText(1);
            }
        }
        else if (this.gameState == 0) {
            if (this.activeEvent != null && !this.activeEvent.introShown) {
                leftLabel = this.gameController.getText(24);
            }
            else if (this.mode == 1 || this.mode == 3) {
                leftLabel = this.gameController.getText(78);
            }
            rightLabel = this.gameController.getText(26);
        }
        this.gameController.drawButtons(graphics, leftLabel, rightLabel);
    }
    
    /**
     * Loads the panel images, and the border images only when the screen is wider than the map,
     * the same condition under which paintOverlay draws them. The map, tile config and level then
     * load in that order; the first failure is logged and skips the loaders after it.
     */
    public void loadImages() {
        Log.log(1, "loadimages");
        this.topPanelImage = GameController.loadImage2("/top_panel.png");
        this.topPanelOverlayImage = GameController.loadImage2("/top_panel_overlay.png");
        this.cachedStarImage = GameController.loadImage2("/star.png");
        this.cachedSpeechImage = GameController.loadImage2("/expletives.png");
        if (GameController.screenWidth > this.gameController.mapWidth) {
            this.borderLeftImage = GameController.loadImage2("/border_left.png");
            this.borderRightImage = GameController.loadImage2("/border_right.png");
        }
        try {
            this.loadMap();
            this.loadHospitalConfig();
            this.loadLevel();
        }
        catch (final Throwable exception) {
            Log.log(1, "exception loading images " + exception);
        }
        Log.log(1, "imageload complete");
    }
    
    /**
     * Reads a whole resource into a string using the platform's default encoding, and returns an
     * empty string on any exception, including a resource that is missing.
     */
    public String readResource(final String name) {
        String s = "";
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                out.write(read);
            }
            resourceAsStream.close();
            s = new String(out.toByteArray());
        }
        catch (final Exception ex) {
            System.out.println(ex);
        }
        return s;
    }
    
    /**
     * Parses the tile config. An IMAGES line gives a count followed by that many lines of name,
     * offset and kind; a STATIONSIZES line gives a count followed by that many width and height
     * lines. The tile draw order is then sorted by y.
     */
    public void loadHospitalConfig() {
        final String[] lines = this.splitString(this.readResource("/tileconfig.cfg"), "\r\n");
        int lineIndex = 0;
        while (lineIndex < lines.length) {
            final String[] words = this.splitString(lines[lineIndex++], " ");
            if (words[0].equals("IMAGES")) {
                System.out.println("Loading Tile Images");
                this.gameController.tileCount = Integer.parseInt(words[1]);
                this.gameController.tileImages = new Image[this.gameController.tileCount];
                this.gameController.tileSprites = new Sprite2[this.gameController.tileCount];
                this.gameController.tileOffsets = new int[this.gameController.tileCount];
                for (int i = 0; i < this.gameController.tileCount; ++i) {
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    // Only tiles that loadMap marked as used are loaded; the others stay null.
                    // Kind "tile" is a plain image, and any other kind is an animated sprite built
                    // from a New0 image and a New data file.
                    if (this.gameController.tileUsed[i]) {
                        final String name = fields[1];
                        final int offset = Integer.parseInt(fields[2]);
                        if (fields[3].equals("tile")) {
                            this.gameController.tileImages[i] = GameController.loadImage2(new StringBuffer().append("/").append(name).append(".png").toString());
                        }
                        else {
                            final Image image = GameController.loadImage2(new StringBuffer().append("/").append(name).append("New0.png").toString());
                            final DataInputStream dataStream = GameController.openResource(new StringBuffer().append("/").append(name).append("New.dat").toString());
                            final Sprite2 tileSprite = new Sprite2();
                            tileSprite.setImage(0, image);
                            tileSprite.load(dataStream);
                            this.gameController.tileSprites[i] = tileSprite;
                        }
                        this.gameController.tileOffsets[i] = offset;
                    }
                }
                continue;
            }
            if (words[0].equals("STATIONSIZES")) {
                System.out.println("Loading Station Sizes");
                final int count = Integer.parseInt(words[1]);
                this.stationSizes = new Point[count];
                for (int j = 0; j < count; ++j) {
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    this.stationSizes[j] = new Point(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
                }
            }
        }
        // Sorting starts at carpetCount, so the carpet tiles keep their file order at the front.
        this.sortTiles(this.gameController.tileOrder, this.carpetCount, this.tiles.length - 1);
    }
    
    /**
     * Reads the patient file for the level, for example /level2-3.pat when selectedLevel is 7, or
     * the tutorial file in tutorial mode.
     */
    public void loadLevel() {
        final int stage = GameController.selectedLevel % 5 + 1;
        final int chapter = GameController.selectedLevel / 5 + 1;
        String text;
        if (this.gameController.tutorialMode) {
            text = this.readResource("/leveltutorial.pat");
        }
        else {
            text = this.readResource(new StringBuffer().append("/level").append(chapter).append("-").append(stage).append(".pat").toString());
        }
        final String[] lines = this.splitString(text, "\r\n");
        int lineIndex = 0;
        while (lineIndex < lines.length) {
            final String[] words = this.splitString(lines[lineIndex++], " ");
            if (words[0].equals("PATIENTS")) {
                System.out.println("loading patients");
                this.patientCount = Integer.parseInt(words[1]);
                this.patients = new Patient[this.patientCount];
                for (int i = 0; i < this.patientCount; ++i) {
                    final String[] fields = this.splitString(lines[lineIndex], ",");
                    final int kind = Integer.parseInt(fields[0]);
                    // Each patient line gives its kind and arrival time; the arrival is doubled,
                    // so 1500 becomes 3000.
                    final int arrival = Integer.parseInt(fields[1]) * 200 / 100;
                    this.patients[i] = new Patient(this, kind, i, arrival);
                    ++lineIndex;
                }
                continue;
            }
            if (words[0].equals("SCORES")) {
                for (int j = 0; j < 3; ++j) {
                    // starThresholds[1..3] are the 1-, 2- and 3-star money thresholds; starThresholds[0] is
                    // unused.
                    this.starThresholds[j + 1] = Integer.parseInt(words[j + 1]);
                }
                continue;
            }
            if (words[0].equals("TIME")) {
                this.timeLimit = Integer.parseInt(words[1]) * 200 / 100;
            }
        }
    }
    
    /**
     * Builds the level's map from its hospital file: stations, tiles, chairs, carpets, treatment
     * stages, path nodes, doctors, nurse, camera and reception. MAPSIZE must come before any
     * coordinates, because scaleX and scaleY divide by it, and STATIONS must come before TILES,
     * which links tiles to stations by index.
     */
    public void loadMap() {
        this.nurseStation = new Sprite(this, null);
        this.nurseStation.frame = -1;
        this.nurseStation.frameCount = -1;
        this.nurseStation.position = new Point(-1, -1);
        this.nurseStation.stationType = 6;
        this.nursePosition = new Point(-100, -100);
        // Thirty slots that the TILES section marks, so that loadHospitalConfig loads only the
        // tile images this map uses.
        this.gameController.tileUsed = new boolean[30];
        for (int i = 0; i < 30; ++i) {
            this.gameController.tileUsed[i] = false;
        }
        final int chapter = GameController.selectedLevel / 5 + 1;
        String text;
        if (this.gameController.tutorialMode) {
            text = this.readResource("/hospitaltutorial.map");
        }
        else {
            text = this.readResource(new StringBuffer().append("/hospital").append(chapter).append(".map").toString());
        }
        final String[] lines = this.splitString(text, "\r\n");
        int lineIndex = 0;
        while (lineIndex < lines.length) {
            final String[] words = this.splitString(lines[lineIndex++], " ");
            if (words[0].equals("MAPSIZE")) {
                System.out.println("Loading MapSize");
                this.mapWidth = Integer.parseInt(words[1]);
                this.mapHeight = Integer.parseInt(words[2]);
            }
            if (words[0].equals("TILES")) {
                System.out.println("Loading Tiles");
                this.tiles = new SpritePart[Integer.parseInt(words[1])];
                this.gameController.tileOrder = new int[this.tiles.length];
                for (int j = 0; j < this.tiles.length; ++j) {
                    final SpritePart spritePart = new SpritePart();
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    spritePart.tileIndex = Integer.parseInt(fields[0]);
                    this.gameController.tileUsed[spritePart.tileIndex] = true;
                    spritePart.x = this.scaleX(Integer.parseInt(fields[1]));
                    spritePart.y = this.scaleY(Integer.parseInt(fields[2]));
                    final int stationIndex = Integer.parseInt(fields[3]);
                    if (stationIndex > -1) {
                        final Sprite station = this.stations[stationIndex];
                        station.addPart(spritePart);
                        spritePart.station = station;
                    }
                    this.gameController.tileOrder[j] = j;
                    this.tiles[j] = spritePart;
                }
                continue;
            }
            if (words[0].equals("CHAIRS")) {
                this.chairCount = Integer.parseInt(words[1]);
                System.out.println(new StringBuffer().append("Number of Chairs = ").append(this.chairCount).toString());
                continue;
            }
            if (words[0].equals("CARPETS")) {
                this.carpetCount = Integer.parseInt(words[1]);
                System.out.println(new StringBuffer().append("Number of Carpets = ").append(this.carpetCount).toString());
                continue;
            }
            if (words[0].equals("STATIONS")) {
                System.out.println("Loading Stations");
                final int count = Integer.parseInt(words[1]);
                this.stations = new Sprite[count];
                for (int k = 0; k < count; ++k) {
                    final Sprite station = new Sprite(this, null);
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    // Station line fields: type, x, y, frame, frame count, patient animation and
                    // four upgrade costs.
                    station.stationType = Integer.parseInt(fields[0]);
                    station.position = new Point(this.scaleX(Integer.parseInt(fields[1])), this.scaleY(Integer.parseInt(fields[2])));
                    station.frame = Integer.parseInt(fields[3]);
                    station.frameCount = Integer.parseInt(fields[4]);
                    station.patientAnimation = Integer.parseInt(fields[5]);
                    for (int l = 0; l < 4; ++l) {
                        station.upgradeCosts[l] = Integer.parseInt(fields[6 + l]);
                        System.out.println(new StringBuffer().append("upgrde cost ").append(l).append(" = ").append(station.upgradeCosts[l]).toString());
                    }
                    this.stations[k] = station;
                }
                continue;
            }
            if (words[0].equals("TREATMENTSTAGES")) {
                System.out.println("loading treatment stages");
                this.treatmentStages = new int[8][];
                for (int i = 0; i < 8; ++i) {
                    final String line = lines[lineIndex++];
                    if (line.length() > 0) {
                        final String[] fields = this.splitString(line, ",");
                        final int length = fields.length;
                        if (length > 0) {
                            this.treatmentStages[i] = new int[length];
                            for (int j = 0; j < length; ++j) {
                                this.treatmentStages[i][j] = Integer.parseInt(fields[j]);
                            }
                        }
                    }
                }
                continue;
            }
            if (words[0].equals("NODECOORDS")) {
                System.out.println("loading node coords");
                final int count = Integer.parseInt(words[1]);
                this.nodeCoords = new Point[count];
                for (int i = 0; i < count; ++i) {
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    this.nodeCoords[i] = new Point(this.scaleX(Integer.parseInt(fields[0])), this.scaleY(Integer.parseInt(fields[1])));
                }
                continue;
            }
            if (words[0].equals("NODELINKS")) {
                System.out.println("loading node links");
                final int count = Integer.parseInt(words[1]);
                this.nodeLinks = new int[count][];
                for (int i = 0; i < count; ++i) {
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    final int length = fields.length;
                    if (length > 0) {
                        this.nodeLinks[i] = new int[length];
                        for (int j = 0; j < length; ++j) {
                            this.nodeLinks[i][j] = Integer.parseInt(fields[j]);
                        }
                    }
                }
                continue;
            }
            if (words[0].equals("EXITNODE")) {
                this.exitNode = Integer.parseInt(words[1]);
                System.out.println(new StringBuffer().append("exit node=").append(this.exitNode).toString());
                continue;
            }
            if (words[0].equals("FIRSTNODE")) {
                this.firstNode = Integer.parseInt(words[1]);
                System.out.println(new StringBuffer().append("first node=").append(this.firstNode).toString());
                continue;
            }
            // Doctor line fields: station index, x, y and couch station; the couch point and hit
            // frame follow only when the couch station is 0 or more.
            if (words[0].equals("DOCTORSTATIONS")) {
                System.out.println("Loading Doctors");
                final int count = Integer.parseInt(words[1]);
                this.doctors = new Doctor[count];
                for (int i = 0; i < count; ++i) {
                    this.doctors[i] = new Doctor(this, i);
                    final String[] fields = this.splitString(lines[lineIndex++], ",");
                    this.doctors[i].stationIndex = Integer.parseInt(fields[0]);
                    this.doctors[i].position = new Point(this.scaleX(Integer.parseInt(fields[1])), this.scaleY(Integer.parseInt(fields[2])));
                    this.doctors[i].couchStation = Integer.parseInt(fields[3]);
                    if (this.doctors[i].couchStation >= 0) {
                        this.doctors[i].couchPosition = new Point(this.scaleX(Integer.parseInt(fields[4])), this.scaleY(Integer.parseInt(fields[5])));
                        this.doctors[i].hitFrame = Integer.parseInt(fields[6]);
                    }
                    this.doctors[i].state = 0;
                    this.doctors[i].patientIndex = -1;
                }
                continue;
            }
            // A NURSE frame above -1 is followed by one line per doctor with entry and exit
            // points, so DOCTORSTATIONS must come first.
            if (words[0].equals("NURSE")) {
                this.nurseStation.frame = Integer.parseInt(words[1]);
                if (this.nurseStation.frame > -1) {
                    this.doctorIndex = -1;
                    this.nursePosition = new Point(this.scaleX(Integer.parseInt(words[2])), this.scaleY(Integer.parseInt(words[3])));
                    this.nurseCost = Integer.parseInt(words[4]);
                    for (int i = 0; i < this.doctors.length; ++i) {
                        final String[] fields = this.splitString(lines[lineIndex++], ",");
                        this.doctors[i].entryPoint = new Point(this.scaleX(Integer.parseInt(fields[0])), this.scaleY(Integer.parseInt(fields[1])));
                        this.doctors[i].exitPoint = new Point(this.scaleX(Integer.parseInt(fields[2])), this.scaleY(Integer.parseInt(fields[3])));
                    }
                    this.nurseStation.upgradeCosts[0] = this.nurseCost;
                    this.nurseStation.frameCount = 1;
                    this.nurseStation.position = this.nursePosition;
                }
                continue;
            }
            if (words[0].equals("CAMERA")) {
                System.out.println("loading camera");
                this.cameraPosition = new Point(this.scaleX(Integer.parseInt(words[1])), this.scaleY(Integer.parseInt(words[2])));
                continue;
            }
            if (words[0].equals("RECEPTION")) {
                System.out.println("loading reception");
                this.receptionPosition = new Point(this.scaleX(Integer.parseInt(words[1])), this.scaleY(Integer.parseInt(words[2])));
                // Clamps the current scroll so that the view does not run past the map's right or
                // bottom edge.
                if (this.gameController.scrollX > this.gameController.mapWidth - GameController.screenWidth) {
                    this.gameController.scrollX = this.gameController.mapWidth - GameController.screenWidth;
                }
                if (this.gameController.scrollY > this.gameController.mapHeight - GameController.screenHeight) {
                    this.gameController.scrollY = this.gameController.mapHeight - GameController.screenHeight;
                }
            }
        }
        // saved upgrade levels of the stations and the nurse for this hospital
        if (!this.gameController.tutorialMode && !this.gameController.hospitalUpgrades[chapter - 1].equals("")) {
            // The saved list holds one frame per station and then the nurse frame, so the station
            // count must match the saved data.
            final String[] saved = this.splitString(this.gameController.hospitalUpgrades[chapter - 1], ",");
            for (int i = 0; i < this.stations.length; ++i) {
                this.stations[i].frame = Integer.parseInt(saved[i]);
            }
            this.nurseStation.frame = Integer.parseInt(saved[this.stations.length]);
        }
    }
    
    /**
     * Restarts the level from the restart confirmation: resets doctors, patients, slots and the
     * minigame, then calls startGame(false), so the upgrade screen is not shown again.
     */
    private void resetLevel() {
        for (int i = 0; i < this.doctors.length; ++i) {
            this.doctors[i].reset();
        }
        this.doctorIndex = -1;
        for (int j = 0; j < this.patients.length; ++j) {
            this.patients[j].reset();
        }
        for (int k = 0; k < this.slotPatients.length; ++k) {
            this.slotPatients[k] = -1;
        }
        this.activeEvent = null;
        this.startGame(false);
    }
    
    /**
     * Splits on each occurrence of the separator and always returns at least one element; an empty
     * text gives one empty string, and "a,b," gives "a", "b" and "".
     */
    private String[] splitString(String text, final String separator) {
        final Vector<String> vector = new Vector<String>();
        for (int indexOf = text.indexOf(separator); indexOf >= 0; indexOf = text.indexOf(separator)) {
            vector.addElement(text.substring(0, indexOf));
            text = text.substring(indexOf + separator.length());
        }
        vector.addElement(text);
        final String[] parts = new String[vector.size()];
        if (vector.size() > 0) {
            for (int i = 0; i < vector.size(); ++i) {
                parts[i] = vector.elementAt(i);
            }
        }
        return parts;
    }
    
    /**
     * The level is done when no patient is active; the tutorial then shows its next page, and
     * otherwise completeLevel records the result.
     */
    public boolean checkLevelDone() {
        boolean done = true;
        for (int i = 0; i < this.patientCount; ++i) {
            if (this.patients[i].active) {
                done = false;
                break;
            }
        }
        if (done) {
            if (this.gameController.tutorialMode) {
                this.showNextTutorialPage();
            }
            else {
                this.completeLevel();
            }
        }
        return done;
    }
    
    // Quicksort partition of tile indices by their y coordinate.
    public int partitionTiles(final int[] array, final int low, final int high) {
        // Hoare partition: i and k move toward each other past tiles already on the correct side
        // of the pivot y, swapping misplaced pairs, and i is returned as the start of the upper
        // part.
        int i = low;
        int k = high;
        final int pivot = this.tiles[array[(low + high) / 2]].y;
        while (i <= k) {
            while (this.tiles[array[i]].y < pivot) {
                ++i;
            }
            while (this.tiles[array[k]].y > pivot) {
                --k;
            }
            if (i <= k) {
                final int swap = array[i];
                array[i] = array[k];
                array[k] = swap;
                ++i;
                --k;
            }
        }
        return i;
    }
    
    /**
     * Recursive quicksort over array[low..high]. For example indices [0, 1, 2] with y values 30,
     * 10 and 20 partition to [1, 0, 2] with split 1, then [1, 2, 0], which orders the y values as
     * 10, 20 and 30.
     */
    public void sortTiles(final int[] array, final int low, final int high) {
        final int split = this.partitionTiles(array, low, high);
        if (low < split - 1) {
            this.sortTiles(array, low, split - 1);
        }
        if (split < high) {
            this.sortTiles(array, split, high);
        }
    }
    
    /**
     * Converts a map file y to controller map pixels; for example file height 800 and map height
     * 480 turn 400 into 240.
     */
    public int scaleY(final int n) {
        return n * this.gameController.mapHeight / this.mapHeight;
    }
    
    public int scaleX(final int n) {
        return n * this.gameController.mapWidth / this.mapWidth;
    }
    
    /**
     * With no assignment the nurse stands at nursePosition. When assigned, it stands at the
     * doctor's exit point while a patient is actually on that doctor's couch, and at the entry
     * point otherwise; nursePosition is (-100, -100) in a level without a nurse.
     */
    public Point getNurseTarget() {
        Point target;
        if (this.doctorIndex == -1) {
            target = this.nursePosition;
        }
        else {
            boolean hasCouch = false;
            final Doctor doctor = this.doctors[this.doctorIndex];
            if (doctor.couchStation >= 0) {
                hasCouch = true;
            }
            final int couchStation = doctor.couchStation;
            if (hasCouch && this.stations[couchStation].occupantIndex > -1 && this.patients[this.stations[couchStation].occupantIndex].currentStation == couchStation) {
                target = this.doctors[this.doctorIndex].exitPoint;
            }
            else {
                target = this.doctors[this.doctorIndex].entryPoint;
            }
        }
        return target;
    }
    
    /**
     * Draws the floor, then the tiles in sorted order, putting reception, nurse, doctors and
     * patients before the first tile lower on screen than they are. editMode, used by the upgrade
     * screen, also shows stations with frame 0 and upgrade markers, and hides patients.
     */
    public void paintMap(final Graphics graphics, final boolean editMode) {
        // From tutorial step 15 the horizontal scroll is fixed: centred when the map is narrower
        // than the screen, at 0 otherwise.
        if (this.tutorialStep > 14) {
            if (GameController.screenWidth > this.gameController.mapWidth) {
                this.gameController.scrollX = -(GameController.screenWidth - this.gameController.mapWidth) / 2;
            }
            else {
                this.gameController.scrollX = 0;
            }
        }
        this.gameController.clearScreen(graphics);
        // The floor image width is used as the tile step on both axes, with one extra row and
        // column to cover the edges.
        final int width = this.gameController.floorImage.getWidth();
        boolean receptionDrawn = false;
        boolean nurseDrawn = false;
        final boolean[] doctorsDrawn = new boolean[this.doctors.length];
        for (int i = 0; i < this.doctors.length; ++i) {
            doctorsDrawn[i] = false;
        }
        final boolean[] patientsDrawn = new boolean[this.patientCount];
        for (int j = 0; j < this.patientCount; ++j) {
            patientsDrawn[j] = false;
        }
        final int[] sortKeys = new int[this.patientCount];
        for (int k = 0; k < this.patientCount; ++k) {
            patientsDrawn[k] = false;
            sortKeys[k] = this.patients[k].posY;
        }
        final int[] sortIndices = GameController.sortIndices(sortKeys);
        for (int i = 0; i < this.gameController.mapWidth / width + 1; ++i) {
            for (int j = 0; j < this.gameController.mapHeight / width + 1; ++j) {
                graphics.drawImage(this.gameController.floorImage, i * width - this.gameController.scrollX, j * width - this.gameController.scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // tiles are drawn back to front; characters are drawn before the first tile below them
        for (int i = 0; i < this.tiles.length; ++i) {
            final int tileIndex = this.gameController.tileOrder[i];
            final SpritePart spritePart = this.tiles[tileIndex];
            int y = spritePart.y;
            // Carpets count as lying above everything, so no character is drawn before them.
            if (i < this.carpetCount) {
                y = -10000;
            }
            if (!receptionDrawn && y > this.receptionPosition.y) {
                receptionDrawn = true;
                graphics.drawImage(this.gameController.receptionImage, this.receptionPosition.x - this.gameController.scrollX - this.gameController.receptionImage.getWidth() / 2, this.receptionPosition.y - this.gameController.scrollY - this.gameController.receptionImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
            }
            boolean showNurse = false;
            if ((editMode && this.nurseStation.frame > -1) || (!editMode && this.nurseStation.frame > 0)) {
                showNurse = true;
            }
            if (showNurse && !nurseDrawn) {
                final Point nurseTarget = this.getNurseTarget();
                if (nurseTarget != null && y > nurseTarget.y) {
                    nurseDrawn = true;
                    final int nurseX = nurseTarget.x - this.gameController.scrollX;
                    final int nurseY = nurseTarget.y - this.gameController.scrollY - this.gameController.nurseSprite.frameHeight + 2;
                    this.gameController.nurseSprite.draw(graphics, this.nurseStation.frame, nurseX - this.gameController.nurseSprite.frameWidth / 2, nurseY, false);
                }
            }
            for (int j = 0; j < this.doctors.length; ++j) {
                if (!doctorsDrawn[j] && y > this.doctors[j].position.y) {
                    doctorsDrawn[j] = true;
                    this.doctors[j].draw(graphics, this.gameController.scrollX, this.gameController.scrollY, false);
                }
            }
            // Patients are hidden during the countdown and on the upgrade screen.
            if (!editMode && this.gameState != 9) {
                for (int j = 0; j < this.patientCount; ++j) {
                    final int patientIndex = sortIndices[j];
                    if (!patientsDrawn[patientIndex] && y > this.patients[patientIndex].posY) {
                        patientsDrawn[patientIndex] = true;
                        this.patients[patientIndex].paint(graphics, this.gameController.scrollX, this.gameController.scrollY);
                    }
                }
            }
            final Sprite station = spritePart.station;
            if (station == null) {
                final Image image = this.gameController.tileImages[spritePart.tileIndex];
                graphics.drawImage(image, spritePart.x - this.gameController.scrollX - image.getWidth() / 2, spritePart.y - this.gameController.scrollY - this.gameController.tileOffsets[spritePart.tileIndex], Graphics.TOP | Graphics.LEFT);
            }
            else {
                final int frame = station.frame;
                boolean visible = false;
                if (editMode) {
                    if (frame > -1) {
                        visible = true;
                    }
                }
                else if (frame > 0) {
                    visible = true;
                }
                if (visible) {
                    final Sprite2 sprite2 = this.gameController.tileSprites[spritePart.tileIndex];
                    final int x = spritePart.x - this.gameController.scrollX;
                    final int y2 = spritePart.y - this.gameController.scrollY - this.gameController.tileOffsets[spritePart.tileIndex];
                    sprite2.draw(graphics, frame, x - sprite2.frameWidth / 2, y2, false);
                }
            }
        }
        if (editMode) {
            for (int i = 0; i < this.stations.length; ++i) {
                if (editMode && this.stations[i].canUpgrade()) {
                    final Point size = this.stationSizes[this.stations[i].stationType];
                    // Upgrade markers sit above each upgradable station, offset by half of the
                    // height for its station type; the nurse marker uses a fixed height of 80.
                    graphics.drawImage(this.cursor.markerImage, this.stations[i].position.x - this.gameController.scrollX - this.cursor.markerImage.getWidth() / 2, this.stations[i].position.y - this.gameController.scrollY - (size.y + this.cursor.markerImage.getHeight()) / 2, 0);
                }
            }
            if (this.nurseStation.frame == 0) {
                graphics.drawImage(this.cursor.markerImage, this.nurseStation.position.x - this.gameController.scrollX - this.cursor.markerImage.getWidth() / 2, this.nurseStation.position.y - this.gameController.scrollY - (80 + this.cursor.markerImage.getHeight()) / 2, 0);
            }
        }
        else if (this.gameState != 9) {
            // Patients below every tile have not been drawn yet and are drawn last, over the
            // tiles.
            for (int i = 0; i < this.patientCount; ++i) {
                final int patientIndex = sortIndices[i];
                if (!patientsDrawn[patientIndex]) {
                    patientsDrawn[patientIndex] = true;
                    this.patients[patientIndex].paint(graphics, this.gameController.scrollX, this.gameController.scrollY);
                }
            }
            this.gameController.paintBottomLayer(graphics);
            this.gameController.paintTopLayer(graphics);
        }
    }
    
    /**
     * Picks either of two minigames with equal chance, passing the station frame through as the
     * level.
     */
    public void startRandomMinigame(final int level) {
        if (this.gameController.randomInt(100) < 50) {
            this.activeEvent = new PillsMinigame(this, level, 2);
        }
        else {
            this.activeEvent = new XRayScreen(this, level, 5);
        }
    }
    
    /**
     * Starts the minigame for the selected patient's type, using the frame of its current station
     * as the level; types 1 and 5 to 9 pick at random. The minigame records the patient index,
     * then begin runs before setUp.
     */
    public void activateMinigame() {
        final Patient patient = this.patients[this.selectedPatient];
        final int type = patient.type;
        final int frame = this.stations[patient.currentStation].frame;
        switch (type) {
            case 0: {
                this.activeEvent = new ScanMinigame(this, frame, 0);
                break;
            }
            case 4: {
                this.activeEvent = new SlapGame(this, frame, 1);
                break;
            }
            case 2: {
                this.activeEvent = new InjectionMinigame(this, frame, 3);
                break;
            }
            case 3: {
                this.activeEvent = new SurgeryMinigame(this, frame, 4);
                break;
            }
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                this.startRandomMinigame(frame);
                break;
            }
            default: {
                break;
            }
        }
        this.activeEvent.patientIndex = this.selectedPatient;
        this.activeEvent.begin();
        this.activeEvent.setUp();
    }
    
    /**
     * Switches the patient to its alternate image and clears succeeded.
     */
    public void curePatient(final int n) {
        System.out.println("CURED CURRENT PATIENT: " + n);
        this.patients[n].setAltImage(true);
        this.patients[n].succeeded = false;
    }
    
    /**
     * Records the level result in state 1. For example, money 500 over a previous best of 300 adds
     * 200 to the controller's points and money and stores 500 as the new best. Money above
     * starThresholds[1] earns at least one star and unlocks the next level; the records are then
     * saved.
     */
    public void completeLevel() {
        this.gameState = 1;
        this.score = this.gameController.levelScores[GameController.selectedLevel];
        final int gain = this.money - this.score;
        if (gain > 0) {
            this.gameController.points += gain;
            this.gameController.money += gain;
            this.gameController.levelScores[GameController.selectedLevel] = this.money;
        }
        System.out.println("level complete");
        if (this.money > this.starThresholds[1]) {
            // The bonus text shows only the first time a fifth stage of a chapter earns a star,
            // and the last stage of chapter 5 also marks the final level as reached.
            if (this.gameController.levelStars[GameController.selectedLevel] == 0 && GameController.selectedLevel % 5 == 4) {
                this.showBonusText = true;
                if (GameController.selectedLevel / 5 == 4) {
                    this.finalLevelReached = true;
                }
            }
            if (this.money > this.starThresholds[3]) {
                this.starRating = 3;
                if (this.gameController.levelStars[GameController.selectedLevel] < 3) {
                    this.gameController.levelStars[GameController.selectedLevel] = 3;
                }
            }
            else if (this.money > this.starThresholds[2]) {
                this.starRating = 2;
                if (this.gameController.levelStars[GameController.selectedLevel] < 2) {
                    this.gameController.levelStars[GameController.selectedLevel] = 2;
                }
            }
            else {
                this.starRating = 1;
                if (this.gameController.levelStars[GameController.selectedLevel] < 1) {
                    this.gameController.levelStars[GameController.selectedLevel] = 1;
                }
            }
            // Advances only when this level was the furthest unlocked one, and stays at 24 at the
            // end.
            if (this.gameController.unlockedLevel <= GameController.selectedLevel) {
                if (GameController.selectedLevel < 24) {
                    ++GameController.selectedLevel;
                }
                this.gameController.unlockedLevel = GameController.selectedLevel;
            }
        }
        else {
            this.starRating = 0;
        }
        this.gameController.saveRecords();
        this.gameController.loadButtonImages();
    }
    
    /**
     * For example, with a full pool the effect in slot 0 is dropped, slots 1 to 9 move down by
     * one, and the new effect takes slot 9.
     */
    public void addEffect(final int x, final int y) {
        for (int i = 1; i < this.effects.length; ++i) {
            this.effects[i - 1] = this.effects[i];
        }
        this.effects[this.effects.length - 1] = new Effect(this, x, y);
    }
    
    public void paintEffects(final Graphics graphics) {
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] != null && this.effects[i].active) {
                this.effects[i].draw(graphics, this.gameController.scrollX, this.gameController.scrollY);
            }
        }
    }
    
    /**
     * Steps every effect that exists and is still active; effects are created by addEffect.
     */
    public void updateEffects() {
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] != null && this.effects[i].active) {
                this.effects[i].update();
            }
        }
    }
    
    /**
     * Maps a minigame message index 0 to 5 to its text; any other index gives an empty string.
     */
    public String getScoreMessage(final int n) {
        String s = "";
        if (n == 1) {
            s = this.gameController.getText(106);
        }
        else if (n == 2) {
            s = this.gameController.getText(108);
        }
        else if (n == 3) {
            s = this.gameController.getText(110);
        }
        else if (n == 0) {
            s = this.gameController.getText(112);
        }
        else if (n == 4) {
            s = this.gameController.getText(114);
        }
        else if (n == 5) {
            s = this.gameController.getText(116);
        }
        return s;
    }
    
    public void scrollCamera() {
        // Drag scrolling applies in play or tutorial play without a minigame, and on the upgrade
        // screen, and only while the cursor has not finished.
        if (this.gameController.dragDx != 0 && ((this.gameState == 0 && this.activeEvent == null) || (this.gameState == 10 && this.activeEvent == null) || this.gameState == 7) && (this.cursor == null || !this.cursor.finished)) {
            this.gameController.scrollX += this.gameController.dragDx;
            if (this.gameController.scrollX < 0) {
                this.gameController.scrollX = 0;
            }
            // When the map is narrower than the screen, maxX is negative and overrides the 0
            // clamp; paintGameWorld then recentres the map.
            final int maxX = this.gameController.mapWidth - GameController.screenWidth;
            if (this.gameController.scrollX > maxX) {
                this.gameController.scrollX = maxX;
            }
        }
        if (this.gameController.dragDy != 0 && ((this.gameState == 0 && this.activeEvent == null) || (this.gameState == 10 && this.activeEvent == null) || this.gameState == 7) && (this.cursor == null || !this.cursor.finished)) {
            this.gameController.scrollY += this.gameController.dragDy;
            if (this.gameController.scrollY < 0) {
                this.gameController.scrollY = 0;
            }
            final int maxY = this.gameController.mapHeight - GameController.screenHeight;
            if (this.gameController.scrollY > maxY) {
                this.gameController.scrollY = maxY;
            }
        }
    }
    
    /**
     * Handles a tap on a station. On the upgrade screen the nurse is checked first and stands for
     * index stations.length in the cursor. In play, nurse mode assigns the doctor whose station
     * was tapped, and patient mode sends the selected patient to a valid station it is not already
     * moving away from.
     */
    public void handleStationClick() {
        if ((this.gameState == 0 || this.gameState == 7) && this.stations != null) {
            boolean handled = false;
            if (this.gameState == 7) {
                final Sprite nurseStation = this.nurseStation;
                final int left = nurseStation.getDrawX() - this.gameController.scrollX;
                final int top = nurseStation.getDrawY() - this.gameController.scrollY;
                final int right = left + nurseStation.getFrameWidth();
                final int bottom = top + nurseStation.getFrameHeight();
                if (this.gameController.isTouchIn(left, top, right, bottom, 1)) {
                    this.cursor.selectedStation = this.stations.length;
                    if (!this.cursor.finished || this.cursor.cursorState != 1) {
                        this.cursor.select();
                    }
                    handled = true;
                }
            }
            if (!handled) {
                for (int i = 0; i < this.stations.length; ++i) {
                    final Sprite sprite = this.stations[i];
                    if (sprite != null) {
                        final int left = sprite.getDrawX() - this.gameController.scrollX;
                        final int top = sprite.getDrawY() - this.gameController.scrollY;
                        final int right = left + sprite.getFrameWidth();
                        final int bottom = top + sprite.getFrameHeight();
                        if (this.gameController.isTouchIn(left, top, right, bottom, 1)) {
                            System.out.println(new StringBuffer().append("clicked station index ").append(i).append(", type ").append(sprite.stationType).toString());
                            if (this.gameState == 7) {
                                this.cursor.selectedStation = i;
                                this.cursor.select();
                            }
                            else if (this.gameState == 0) {
                                if (this.mode == 2) {
                                    if (this.stations[i].stationType == 2) {
                                        this.selectedDoctor = -1;
                                        // If several doctors share the tapped station, the last
                                        // one in the array wins.
                                        for (int j = 0; j < this.doctors.length; ++j) {
                                            if (this.doctors[j].stationIndex == i) {
                                                this.selectedDoctor = j;
                                            }
                                        }
                                        if (this.selectedDoctor > -1) {
                                            this.finishSend();
                                        }
                                    }
                                }
                                else if (this.selectedPatient > -1) {
                                    final Patient patient = this.patients[this.selectedPatient];
                                    final int[] validStations = patient.validStations();
                                    boolean valid = false;
                                    // The list of valid stations ends at its first -1.
                                    for (int k = 0; k < validStations.length && validStations[k] != -1; ++k) {
                                        if (validStations[k] == i && !patient.moving) {
                                            valid = true;
                                        }
                                    }
                                    if (valid) {
                                        patient.targetStation = i;
                                        this.sendPatientTo(i);
                                        this.finishSend();
                                        System.out.println(new StringBuffer().append("SENDING PATIENT ").append(this.selectedPatient).append(" TO STATION ").append(i).toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Records the target and time for the short marker that updateGame clears after 250 ms.
     */
    public void sendPatientTo(final int sendTargetStation) {
        this.sendTargetStation = sendTargetStation;
        this.sendPending = true;
        this.sendStartTime = GameController.getGameTime();
    }
    
    /**
     * Used by the tutorial: returns whether the touch is on the given station with a patient
     * selected, and in that case also sets the patient's targetStation.
     */
    public boolean isStationClicked(final int stationIndex) {
        boolean clicked = false;
        if (this.gameController.isTouchDown() && this.stations != null) {
            final Sprite sprite = this.stations[stationIndex];
            if (sprite != null) {
                final int left = sprite.getDrawX() - this.gameController.scrollX;
                final int top = sprite.getDrawY() - this.gameController.scrollY;
                final int right = left + sprite.getFrameWidth();
                final int bottom = top + sprite.getFrameHeight();
                if (this.gameController.isTouchIn(left, top, right, bottom, 1) && this.selectedPatient > -1) {
                    this.patients[this.selectedPatient].targetStation = stationIndex;
                    clicked = true;
                }
            }
        }
        return clicked;
    }
    
    /**
     * Handles a tap on the nurse or a patient, ignoring taps on the side borders. The nurse's hit
     * box is 35 by 80 pixels with its bottom at the nurse's standing point; when the tap misses
     * it, the last arrived patient under the tap who has not given up is selected.
     */
    public void handlePatientClick() {
        if (this.gameController.tapX > this.borderWidth && this.gameController.tapX < GameController.screenWidth - this.borderWidth && this.gameState == 0 && this.patients != null) {
            boolean handled = false;
            if (this.nurseStation.frame > 0) {
                final int x = this.getNurseTarget().x;
                final int y = this.getNurseTarget().y;
                final int left = x - 17 - this.gameController.scrollX;
                final int top = y - 80 - this.gameController.scrollY;
                if (this.gameController.isTouchIn(left, top, left + 35, top + 80, 1)) {
                    handled = true;
                    this.mode = 2;
                    this.selectedPatient = -1;
                    this.gameController.resetTouch();
                }
            }
            if (!handled) {
                for (int i = 0; i < this.patients.length; ++i) {
                    final Patient patient = this.patients[i];
                    if (patient != null && patient.arrived && !patient.gaveUp) {
                        final int left = patient.getLeft() - this.gameController.scrollX;
                        final int top = patient.getTop() - this.gameController.scrollY;
                        final int right = left + patient.getSpriteWidth();
                        final int bottom = top + patient.getSpriteHeight();
                        if (this.gameController.isTouchIn(left, top, right, bottom, 1)) {
                            this.selectedPatient = i;
                            this.mode = 0;
                            // Tapping a finished patient starts its minigame right away.
                            if (this.patients[this.selectedPatient].finished) {
                                this.patients[this.selectedPatient].succeeded = true;
                                this.activateMinigame();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Used by the tutorial: selects the given patient only if the touch is on it, and starts its
     * minigame when its treatment has finished.
     */
    public boolean selectPatientAt(final int selectedPatient) {
        boolean selected = false;
        if (this.gameController.isTouchDown() && this.patients != null) {
            final Patient patient = this.patients[selectedPatient];
            if (patient != null) {
                final int left = patient.getLeft() - this.gameController.scrollX;
                final int top = patient.getTop() - this.gameController.scrollY;
                final int right = left + patient.getSpriteWidth();
                final int bottom = top + patient.getSpriteHeight();
                if (this.gameController.isTouchIn(left, top, right, bottom, 1)) {
                    selected = true;
                    this.selectedPatient = selectedPatient;
                    if (this.patients[this.selectedPatient].finished) {
                        this.patients[this.selectedPatient].succeeded = true;
                        this.activateMinigame();
                    }
                }
            }
        }
        return selected;
    }
    
    /**
     * Commits the current choice: in nurse mode it assigns the chosen doctor, and otherwise it
     * releases the patient toward its targetStation and the camera follows it. Both paths return
     * to patient mode.
     */
    public void finishSend() {
        if (this.mode == 2) {
            this.doctorIndex = this.selectedDoctor;
            this.mode = 0;
        }
        else {
            this.patients[this.selectedPatient].releaseStation();
            this.gameController.centerCameraOn(this.patients[this.selectedPatient].posX, this.patients[this.selectedPatient].posY);
            this.cameraFollow = true;
            this.mode = 0;
        }
    }
}

/*
 * Runs a pill-ordering minigame: begin makes pillOrder a random permutation of the seven pills and
 * marks all of them on the table, and update, while playing, ticks the countdown and checks
 * touches. Touching a pill still on the table calls advanceSequence, which accepts it only if it
 * is the next one in pillOrder. A correct pick removes it and lengthens the shown sequence until
 * maxSequence is exceeded, which marks success and finishes. paint and handleTouch each rebuild
 * the same layout from the background image size, so their pill positions must stay in step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PillsMinigame extends Minigame {
public Image closedImage;
public Image openImage;
public Image pillsImage;
/**
 * Number of holders shown in the top row; the pill expected next is pillOrder[sequenceLength - 1],
 * so the first target is pillOrder[0].
 */
public int sequenceLength = 1;
/**
 * Table slot of the pill touched most recently.
 */
public int selectedSlot = 0;
/**
 * Correct picks needed to win: the game succeeds once sequenceLength grows past this value.
 */
public int maxSequence;
/**
 * A permutation of 0 to 6 after begin; entry k is the pill expected at step k.
 */
public int[] pillOrder = new int[7];
/**
 * True while that pill is still on the table and can be touched.
 */
public boolean[] pillFilled = new boolean[7];
public int pendingHits = 0;
public int misses = 0;

        /**
         * Levels 2 and 3 need 4 and 2 correct picks; any other level needs 5.
         */
        public PillsMinigame(HospitalGame hospital, int level, int messageIndex)
        {
        super(hospital, level, messageIndex);

        if (level == 2)
        {
            maxSequence = 4;
        }
        else if (level == 3)
        {
            maxSequence = 2;
        }
        else
        {
            maxSequence = 5;
        }
        }

        public void begin()
            {
               // The timer loses 10 on every 25th frame, so 300 lasts 30 ticks.
               timer = 300;
                finished = false;

        for (int p = 0; p < pillOrder.length; p++)
        {
            pillOrder[p] = -1;
            pillFilled[p] = true;
        }

        // shuffle: each step goes to a random free slot
        for (int i = 0; i < pillOrder.length; i++)
        {
        boolean placed = false;

        // Draws random slots until a free one turns up; each of the seven steps still has a free
        // slot, so every slot ends up filled.
        while (!placed)
        {
        int p = hospital.gameController.randomInt(7);

        if (pillOrder[p] == -1)
        {
            pillOrder[p] = i;
            placed = true;
        }
        }
        }
        }

        /**
         * Loads the three images that paint and handleTouch measure, so it must run before either.
         */
        public void setUp()
            {
            closedImage = GameController.loadImage2("/minigame_pills_closed.png");
            openImage = GameController.loadImage2("/minigame_pills_open.png");
            pillsImage = GameController.loadImage2("/minigame_pills_pills.png");
        }

        public void updateTimer()
            {
            int firstIndex = 0;

        for (int i = 0; i < 7; i++)
        {
            if (pillFilled[i])
            {
                firstIndex = i;

                break;
            }
        }

        int lastIndex = 0;

        for (int i = 6; i >= 0; i--)
        {
            if (pillFilled[i])
            {
                lastIndex = i;

                break;
            }
        }

        // Counts down only on frames divisible by 25; at zero or below the game finishes, and it
        // counts as a success only if succeeded was already set.
        if (!finished && hospital.gameController.frameCount % 25 == 0)
        {
            timer -= 10;
            if (timer <= 0)
            {
                finish();
            }
        }
        }

        public void paint(Graphics g)
            {
                Image bg = hospital.gameController.backgroundImage;
                int bgWidth = bg.getWidth();
                int bgHeight = bg.getHeight();
                // The background is centred on screen and every other position is a fraction of
                // its width, so the layout scales with the image.
                int bgX = (GameController.screenWidth - bgWidth) / 2;
                int bgY = (GameController.screenHeight - bgHeight) / 2;
                g.drawImage(bg, bgX, bgY, Graphics.TOP | Graphics.LEFT);

                hospital.gameController.font.setFont(2);
                int fontHeight = hospital.gameController.font.lineHeight;
                int holderStride = openImage.getWidth() + 1;
                // The pills image is a strip of seven equal frames, one per pill.
                int pillStrip = pillsImage.getWidth() / 7;
                int pickHeight = pillsImage.getHeight();
                int closedX = bgX + bgWidth / 15;
                int closedY = bgY + bgWidth / 5;
                int topHolderY = closedY;
                int bottomHolderX = bgX + bgWidth / 15;
                int bottomHolderY = bgY + bgWidth * 2 / 3;
                g.drawImage(closedImage, closedX, closedY, 0);
                g.drawImage(closedImage, bottomHolderX, bottomHolderY, 0);

                int openRowX = bottomHolderX;
                for (int i = 0; i < 7; i++)
                {
                    g.drawImage(openImage, openRowX, bottomHolderY, 0);
                    openRowX = openRowX + holderStride;
                }

                // lower row needs (next-1) of each holder
                int x = closedX + 2;

                // One open holder per sequence step is drawn in the top row with that step's pill;
                // every completed step, all but the current one, is also drawn in the bottom row.
                for (int i = 0; i < sequenceLength; i++)
                {
                    {
                        g.drawImage(openImage, x, topHolderY, 0);
                        drawPillStack(g, pillOrder[i], x, topHolderY + openImage.getHeight() * 4 / 10);
                        if (i < sequenceLength - 1)
                        {
                            drawPillStack(g, pillOrder[i], x, bottomHolderY + openImage.getHeight() * 4 / 10);
                        }
                    }
                    x = x + holderStride;
                }

                // pills still on the table, between the two holders
                int drawX = bottomHolderX + bgWidth / 20;
                // The table row sits midway between the two holder rows, one pill height lower;
                // handleTouch uses the same formula for its hit boxes.
                int drawY = (bottomHolderY - topHolderY) / 2 + topHolderY + pickHeight;

                for (int i = 0; i < 7; i++)
                {
                    if (pillFilled[i])
                    {
                        drawPillStack(g, i, drawX, drawY);
                    }
                    // Slots are pillStrip + 2 pixels apart, matching the spacing handleTouch
                    // tests.
                    drawX = drawX + pillStrip + 2;
                }
                g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);

                // selection marker position (computed but not drawn)
                int selectX = bottomHolderX + bgWidth / 20;
                Image labelImg = hospital.gameController.labelImage;
                int lblW = labelImg.getWidth();
                int lblH = labelImg.getHeight();
                int labelX = selectX - lblW / 2 + (pillStrip + 2) * selectedSlot + pillStrip / 2;
                int labelY = drawY - lblH / 2 + pickHeight / 2;

                if (!finished)
                {
                    // The timer text is centred across the whole screen near the top of the
                    // background.
                    hospital.gameController.font.drawCentered(g, hospital.gameController.getText(76) + " " + timer, bgY + fontHeight / 2, GameController.screenWidth);
                }
        }

        /**
         * Clips to one frame and shifts the strip left so only that frame shows: with a 140-pixel
         * strip each frame is 20 wide and pill 3 is drawn from x - 60. The clip is then reset to
         * the full screen.
         */
        public void drawPillStack(Graphics g, int pill, int x, int y)
            {
            // the pill image is a strip of 7 frames
            int pillStrip = pillsImage.getWidth() / 7;
            int pillHeight = pillsImage.getHeight();
            g.setClip(x, y, pillStrip, pillHeight);
            g.drawImage(pillsImage, x - (pillStrip * pill), y, 0);
            g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
        }

        public void update()
            {
            // Nothing runs unless playing() is true, and the timer is updated before input is
            // read.
            if (!playing()) return;
            updateTimer();
            handleTouch();
        }

        public void handleTouch()
        {
            if (hospital.gameController.isTouchDown())
            {
                // Touches after the game has finished are ignored.
                if (finished)
			{
			return;
			}
            Image bg = hospital.gameController.backgroundImage;
            int bgWidth = bg.getWidth();
            int bgHeight = bg.getHeight();
            int bgX = (GameController.screenWidth - bgWidth) / 2;
            int bgY = (GameController.screenHeight - bgHeight) / 2;
            int closedX = bgX + bgWidth / 15;
            int closedY = bgY + bgWidth / 5;
            int topHolderY = closedY;
            int bottomHolderX = bgX + bgWidth / 15;
            int bottomHolderY = bgY + bgWidth * 2 / 3;
            int pillStrip = pillsImage.getWidth() / 7;
            int pickHeight = pillsImage.getHeight();
            int drawX = bottomHolderX + bgWidth / 20;
            int drawY = topHolderY + (bottomHolderY - topHolderY) / 2 + pickHeight;

            // check if touched on one of the pills
                for (int i = 0; i < 7; i++)
                {
                    // Only pills still on the table are tested, using the same 2-pixel spacing as
                    // paint.
                    if (pillFilled[i] && hospital.gameController.isTouchIn(drawX, drawY, drawX + pillStrip, drawY + pickHeight, 1))
                    {
                        selectedSlot = i;

                        advanceSequence();
                    }
                    drawX = drawX + pillStrip + 2;
                }
            }
        }

        /**
         * Accepts the touched pill only when it is the one expected at the current step; a wrong
         * pick changes nothing. With maxSequence 2, correct picks raise sequenceLength from 1 to 2
         * and then to 3, which exceeds 2 and ends the game as a success.
         */
        public void advanceSequence()
        {
            if (pillFilled[selectedSlot] && selectedSlot == pillOrder[sequenceLength - 1])
            {
                pillFilled[selectedSlot] = false;

                sequenceLength++;
                if (sequenceLength > maxSequence)
                {
                    succeeded = true;
                    finish();
                }
            }
        }
        }

/*
 * Renders text from per-font glyph sheets held in Sprite2 objects, with optional pair kerning read
 * from resource streams. loadFonts (or loadFont for one index) must run first to fill the static
 * fonts and kerningTable arrays and this instance's fontNames. setFont then picks one index,
 * caching its character list, sprite, line height and spacing on the instance and recording it in
 * the static currentFont. Every measuring and drawing path goes through drawChar, which returns a
 * glyph's advance and draws only when a Graphics is given, so measureString reuses it with null.
 * drawWrapped splits text into words, packs them into lines with countFittingWords and hands each
 * line to one of four alignment routines.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer. Each font has an image, a frame data file and an
 * optional table of kerning pairs.
 */

public class BitmapFont {
    public static int fontStyle;
    /**
     * Pixel advance for a space character and for the gap between words, copied from fontSpacing
     * by setFont.
     */
    public int spaceWidth;
    /**
     * Height of one text line, set by setFont from the active sprite; drawWrapped moves down by
     * this much per line.
     */
    public int lineHeight;
    /**
     * The static path, charset, spacing and kerning tables are parallel arrays indexed by font
     * number, six entries each, and loadFonts sizes its arrays from imagePaths.length.
     */
    public static final String[] imagePaths;
    public static final String[] dataPaths;
    public static final String[] fontPageNames;
    /**
     * Per-instance character list for each font, filled by loadFont; a character's position in its
     * string is its glyph frame index.
     */
    public String[] fontNames;
    /**
     * Static, so the kerning lookups of every instance follow the font most recently chosen by any
     * setFont call.
     */
    public static int currentFont;
    public static final int[] letterSpacingOffsets;
    /**
     * kerningTable[font][prev][next] is a signed pixel adjustment added before drawing next after
     * prev, both given as indexes into the font's character list; null until loadFonts.
     */
    public static byte[][][] kerningTable;
    public static final String[] kerningPaths;
    /**
     * Entries are cleared at runtime by loadFont when a kerning file fails to read, so drawing
     * then skips kerning for that font.
     */
    public static final boolean[] kerningEnabled;
    public static final String[] charsets;
    public static final int[] fontSpacing;
    /**
     * Loaded sprite per font index; an entry stays null if its load failed.
     */
    public static Sprite2[] fonts;
    /**
     * Extra pixels added after each glyph's width, taken from letterSpacingOffsets.
     */
    public int letterGap;
    /**
     * activeFont and activeChars stay null until setFont runs.
     */
    public Sprite2 activeFont;
    public String activeChars;

    static {
        BitmapFont.fontStyle = 1;
        BitmapFont.currentFont = 0;
        BitmapFont.kerningTable = null;
        imagePaths = new String[] { "/large.png", "/largeselected.png", "/medium.png", "/score.png", "/body_text.png", "/menu_unselected.png" };
        dataPaths = new String[] { "/large.dat", "/largeselected.dat", "/medium.dat", "/score.dat", "/body_text.dat", "/menu_unselected.dat" };
        kerningPaths = new String[] { "/large.ker", "/largeselected.ker", "/medium.ker", "/score.ker", "/body_text.ker", "/menu_unselected.ker" };
        kerningEnabled = new boolean[] { true, true, true, true, true, true };
        fontSpacing = new int[] { 5, 5, 5, 5, 5, 5 };
        fontPageNames = new String[] { "alphabet.txt", "alphabet.txt", "alphabet.txt", "alphabet_score.txt", "alphabet.txt", "alphabet.txt" };
        letterSpacingOffsets = new int[] { 0, 0, 0, 0, 0, 0 };
        // Each string lists its font's glyphs in frame order; the score font has only digits and
        // '$', so any other character takes no width in it.
        charsets = new String[] { "0123456789',()/?.:!+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00a3_|<>\"\\\u00e7\u00bf\u00fc\u00e1\u00ec\u00ed\u00e9\u00e4\u00c0\u00dc\u00e0\u00f3\u00fa\u00f6;\u00f9\u00f1\u00e8\u00f4\u00ea\u0092\u00a1\u00c7\u00df\u00d6\u00ef\u00c4\u0096\u009c&", "0123456789',()/?.:!+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00a3_|<>\"\\\u00e7\u00bf\u00fc\u00e1\u00ec\u00ed\u00e9\u00e4\u00c0\u00dc\u00e0\u00f3\u00fa\u00f6;\u00f9\u00f1\u00e8\u00f4\u00ea\u0092\u00a1\u00c7\u00df\u00d6\u00ef\u00c4\u0096\u009c&", "0123456789',()/?.:!+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00a3_|<>\"\\\u00e7\u00bf\u00fc\u00e1\u00ec\u00ed\u00e9\u00e4\u00c0\u00dc\u00e0\u00f3\u00fa\u00f6;\u00f9\u00f1\u00e8\u00f4\u00ea\u0092\u00a1\u00c7\u00df\u00d6\u00ef\u00c4\u0096\u009c&", "0123456789$", "0123456789',()/?.:!+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00a3_|<>\"\\\u00e7\u00bf\u00fc\u00e1\u00ec\u00ed\u00e9\u00e4\u00c0\u00dc\u00e0\u00f3\u00fa\u00f6;\u00f9\u00f1\u00e8\u00f4\u00ea\u0092\u00a1\u00c7\u00df\u00d6\u00ef\u00c4\u0096\u009c&", "0123456789',()/?.:!+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00a3_|<>\"\\\u00e7\u00bf\u00fc\u00e1\u00ec\u00ed\u00e9\u00e4\u00c0\u00dc\u00e0\u00f3\u00fa\u00f6;\u00f9\u00f1\u00e8\u00f4\u00ea\u0092\u00a1\u00c7\u00df\u00d6\u00ef\u00c4\u0096\u009c&" };
    }

    public BitmapFont() {
        this.activeFont = null;
        this.spaceWidth = 0;
        this.letterGap = 0;
        this.lineHeight = 0;
        this.activeChars = null;
        // Only the length of fontPageNames is used here, and it matches the six entries of the
        // other tables.
        this.fontNames = new String[BitmapFont.fontPageNames.length];
    }

    /**
     * Centres one unwrapped line in a span that starts at x = 0: width 240 and a 100-pixel string
     * start the text at 70. Returns drawString's drawn width, not an x position.
     */
    public int drawCentered(final Graphics g, final String line, final int y, final int width) {
        return this.drawString(g, line, (width - this.measureString(line)) / 2, y);
    }

    /**
     * Draws a wrapped string of text
     * 
     * @param g
     *            Graphics object
     * @param line
     *            text to draw
     * @param x
     *            left x pixel position of text on screen
     * @param y
     *            top y pixel position of text on screen
     * @param maxX
     *            right x pixel position to wrap the text inside
     * @param maxY
     *            bottom y pixel position below which no line is drawn
     * @param alignment
     *            the text alignment: 0 left, 1 justified, 2 centered, 3 right
     * @return the y position below the last drawn line
     */
    public int drawWrapped(final Graphics g, final String line, final int x, final int y, final int maxX, final int maxY, final int alignment) {
        // Each word costs its measured width plus spaceWidth in countFittingWords, so the last
        // word on a line is also charged a trailing space.
        final int width = maxX - x;
        int startIndex = 0;
        int currentY = y;
        final int currentX = x;
        final Vector words = this.splitWords(line, ' ');
        boolean finished = false;

        // plot (draw) each word, wrapping lines when needed
        try {
            while (!finished) {
                // thisIndex is one past the last word of this line; it equals startIndex only when
                // no words remain, because countFittingWords otherwise takes at least one word.
                final int thisIndex = this.countFittingWords(words, width, startIndex);
                // A line is drawn only if it fits wholly above maxY: with y 10, lineHeight 12 and
                // maxY 30, the line at 10 fits (22 <= 30) but the next at 22 does not (34 > 30).
                if (startIndex != thisIndex && currentY + this.lineHeight <= maxY) {
                    // With a null Graphics nothing is drawn but lines are still counted, so the
                    // returned y gives the wrapped text height.
                    if (g != null) {
                        if (alignment == 0) {
                            this.drawLine(g, words, startIndex, thisIndex, currentX, currentY);
                        } else if (alignment == 2) {
                            this.drawLineCentered(g, words, startIndex, thisIndex, currentX, currentY, width);
                        } else if (alignment == 1) {
                            this.drawLineJustified(g, words, startIndex, thisIndex, currentX, currentY, width);
                        } else if (alignment == 3) {
                            // Right alignment passes maxX because drawLineRight treats its x as
                            // the right edge.
                            this.drawLineRight(g, words, startIndex, thisIndex, maxX, currentY, width);
                        }
                    }
                    currentY += this.lineHeight;
                    startIndex = thisIndex;
                } else {
                    // no more words or no more room
                    finished = true;
                }
            }
        } catch (Exception ex) {
            System.out.println("exception in drawWrappedString: " + ex);
        }
        return currentY;
    }

    /**
     * Gets the index after the last word that fits in the width, starting at the
     * start index
     * 
     * @param words
     *            the vector of words
     * @param width
     *            the width to fit into
     * @param startIndex
     *            index to start from
     */
    public int countFittingWords(final Vector words, final int width, final int startIndex) {
        // endIndex stays one past the last accepted word, so the return value minus startIndex is
        // the number of words taken.
        int endIndex = startIndex;
        int totalWidth = 0;

        // As many words can fit in this line of pixels
        for (int i = startIndex; i < words.size(); i++) {
            final String word = (String) words.elementAt(i);
            // A newline token ends the line and is counted in it, so the next line begins just
            // after it.
            if (word.equals("\n")) {
                endIndex++;
                break;
            }
            // Example: width 100, spaceWidth 5 and three 40-pixel words give totals 45, 90, then
            // 135 > 100, so two words are taken.
            final int wordWidth = this.measureString(word) + this.spaceWidth;
            final int newTotalWidth = totalWidth + wordWidth;

            // stop once the word no longer fits
            if (newTotalWidth > width) {
                // A first word wider than the line is still taken alone, so the caller always
                // advances and its loop ends.
                if (endIndex == startIndex) {
                    // this is the only word
                    endIndex++;
                }
                break;
            }
            totalWidth = newTotalWidth;
            endIndex = i + 1;
        }
        return endIndex;
    }

    /**
     * Splits a string by a separator character
     * 
     * @param line
     *            the string to split
     * @param separator
     *            the separator
     * @return vector of words
     */
    public Vector splitWords(final String line, final char separator) {
        final Vector words = new Vector();

        String word = "";
        final int length = line.length();
        int index = 0;

        for (; index < length; index++) {
            final char c = line.charAt(index);
            if (index < length - 1) {
                if (line.substring(index, index + 1).equals("\n")) {
                    // A newline emits the pending word, even when empty, then a standalone "\n"
                    // token that the line-packing code treats as a forced break.
                    words.addElement(word);
                    words.addElement("\n");
                    word = "";
                    continue;
                }
            }

            // if char is a separator, add the last word
            if (c == separator) {
                // Runs of separators collapse because empty words are not added here.
                if (!word.equals("")) {
                    words.addElement(word);
                    word = "";
                }
            } else {
                word += c;
            }
        }
        // The loop always leaves index at length, so the last word is always appended, even when
        // empty; "a b" gives ["a", "b"].
        if (index >= length) {
            words.addElement(word);
        }
        return words;
    }

    /**
     * Left justified text
     */
    public void drawLine(final Graphics g, final Vector words, final int firstIndex, final int lastIndex, int x, final int y) {
        // draw text to the screen and move to next position each time
        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);
            if (!word.equals("\n")) {
                x = this.drawText(g, word, x, y);
                // drawText returns the x after the word, and a space is added only between words,
                // never after the last.
                if (i < lastIndex - 1) {
                    x += this.spaceWidth;
                }
            }
        }
    }

    /**
     * Measures the words first, then draws them from a start x that centres them in lineWidth; a
     * space is counted only between two real words, so a newline token adds no width.
     */
    public void drawLineCentered(final Graphics g, final Vector words, final int firstIndex, final int lastIndex, final int x, final int y, final int lineWidth) {
        // find the total line width
        int textWidth = 0;

        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);
            if (!word.equals("\n")) {
                textWidth += this.measureString(word);
                if (i < lastIndex - 1) {
                    if (lastIndex - firstIndex > 1) {
                        final String nextWord = (String) words.elementAt(i + 1);
                        if (!nextWord.equals("\n")) {
                            textWidth += this.spaceWidth;
                        }
                    }
                }
            }
        }

        // Example: x 10, lineWidth 200 and textWidth 120 start the text at 10 + 40 = 50.
        int currentX = x + (lineWidth - textWidth) / 2;

        // draw text to the screen and move to next position each time
        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);
            if (!word.equals("\n")) {
                currentX = this.drawText(g, word, currentX, y);
                if (i < lastIndex - 1) {
                    if (lastIndex - firstIndex > 1) {
                        currentX += this.spaceWidth;
                    }
                }
            }
        }
    }

    /**
     * Same measuring pass as drawLineCentered, but x is the right edge, so drawing starts
     * textWidth pixels to its left.
     */
    public void drawLineRight(final Graphics g, final Vector words, final int firstIndex, final int lastIndex, final int x, final int y, final int lineWidth) {
        // find the total line width
        int textWidth = 0;

        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);
            if (!word.equals("\n")) {
                textWidth += this.measureString(word);
                if (i < lastIndex - 1) {
                    if (lastIndex - firstIndex > 1) {
                        final String nextWord = (String) words.elementAt(i + 1);
                        if (!nextWord.equals("\n")) {
                            textWidth += this.spaceWidth;
                        }
                    }
                }
            }
        }

        // Example: x 230 and textWidth 100 start the text at 130.
        int currentX = x - textWidth;

        // draw text to the screen and move to next position each time
        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);
            if (!word.equals("\n")) {
                currentX = this.drawText(g, word, currentX, y);
                if (i < lastIndex - 1) {
                    if (lastIndex - firstIndex > 1) {
                        currentX += this.spaceWidth;
                    }
                }
            }
        }
    }

    /**
     * Spreads the words so the first starts at x and the last ends at x + width, sharing spare
     * pixels evenly among the gaps; a line of one word is drawn at x.
     */
    public void drawLineJustified(final Graphics g, final Vector words, final int firstIndex, int lastIndex, final int x, final int y, final int width) {
        // a line that ends at an explicit newline is justified without the newline token
        if (words.elementAt(lastIndex - 1).equals("\n")) {
            lastIndex--;
        }
        // find the total pixel width of the words
        int lineWidth = 0;
        final int wordCount = lastIndex - firstIndex;

        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);
            lineWidth += this.measureString(word);

            // add space after each word except the last word
            if (i < lastIndex - 1) {
                lineWidth += this.spaceWidth;
            }
        }

        int spaceExtra = 0;
        // Example: width 200, natural width 170 and four words leave 30 spare pixels, so
        // spaceExtra is 3000 / 3 = 1000, ten extra pixels per gap; a line already too wide gets
        // none.
        final int extra = width - lineWidth;

        if (extra > 0) {
            if (wordCount > 1) {
                // extra spacing per gap, in hundredths of a pixel
                spaceExtra = 100 * extra / (wordCount - 1);
            }
        }

        // justify words across the entire line width
        int currentX = x * 100;
        for (int i = firstIndex; i < lastIndex; i++) {
            final String word = (String) words.elementAt(i);

            if (i == lastIndex - 1 && wordCount > 1) {
                System.out.println("right justified last word which is: " + word);
                currentX = x + width - this.measureString(word);
                this.drawText(g, word, currentX, y);
            } else {
                // left justify all words except the last word
                currentX = this.drawText(g, word, currentX / 100, y) * 100;
            }

            if (i < lastIndex - 1) {
                currentX += this.spaceWidth * 100 + spaceExtra;
            }
        }
    }

    /**
     * Returns the x after the last glyph. Before each glyph after the first it adds the kerning
     * byte for the pair, but only when both characters are in the active font.
     */
    public int drawText(final Graphics g, final String text, int currentX, final int y) {
        for (int i = 0; i < text.length(); ++i) {
            if (BitmapFont.kerningEnabled[BitmapFont.currentFont]) {
                if (i > 0) {
                    final int lastLetter = this.activeChars.indexOf(text.charAt(i - 1));
                    final int thisLetter = this.activeChars.indexOf(text.charAt(i));
                    if (lastLetter >= 0 && thisLetter >= 0) {
                        currentX += BitmapFont.kerningTable[BitmapFont.currentFont][lastLetter][thisLetter];
                    }
                }
            }
            // drawChar's advance is glyph width plus letterGap, spaceWidth for a space, and zero
            // for a newline or a character the font lacks.
            currentX += this.drawChar(g, text.charAt(i), currentX, y);
        }
        return currentX;
    }

    public int drawChar(final Graphics g, final char c, final int currentX, final int y) {
        int result = 0;
        int charIndex = -1;
        try {
            // A newline takes no width; wrapping handles it as a separate token.
            if (c == '\n') {
                return result;
            }
            // A space has no glyph; it advances by spaceWidth, the same amount used between words.
            if (c == ' ') {
                return this.spaceWidth;
            }
            charIndex = this.activeChars.indexOf(c);

            // characters missing from the font are skipped
            if (charIndex != -1) {
                // The advance is computed even when g is null, which is how measureString gets
                // widths without drawing.
                result = this.activeFont.widthAt(charIndex) + this.letterGap;

                if (g != null) {
                    this.activeFont.draw(g, charIndex, currentX, y, false);
                }
            }
        } catch (Exception ex) {
            System.out.println("exception in  drawChar2 for char '" + c + "' :" + ex);
        }
        return result;
    }

    /**
     * Same walk as drawText with a null Graphics. Example: "AB" with A 8 wide, B 9 wide, letterGap
     * 1 and a pair kerning of -2 gives 9 - 2 + 10 = 17.
     */
    public int measureString(final String text) {
        int result = 0;
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if (BitmapFont.kerningEnabled[BitmapFont.currentFont] && i > 0) {
                final int lastLetter = this.activeChars.indexOf(text.charAt(i - 1));
                final int thisLetter = this.activeChars.indexOf(text.charAt(i));
                if (lastLetter >= 0 && thisLetter >= 0) {
                    result += BitmapFont.kerningTable[BitmapFont.currentFont][lastLetter][thisLetter];
                }
            }
            result += this.drawChar(null, c, 0, 0);
        }
        return result;
    }

    /**
     * step records how far selection got, so the log shows which lookup failed; fields set before
     * a failure hold the new font's values and the rest keep the previous ones.
     */
    public void setFont(final int index) {
        int step = 0;
        try {
            step = 1;
            this.activeChars = this.fontNames[index];
            step = 2;
            this.activeFont = this.getFont(index);
            step = 3;
            this.lineHeight = this.activeFont.getMaxHeight(0);
            step = 4;
            this.spaceWidth = BitmapFont.fontSpacing[index];
            this.letterGap = BitmapFont.letterSpacingOffsets[index];
            // Set last, so the shared kerning index switches only after every other field is in
            // place.
            BitmapFont.currentFont = index;
        } catch (Exception ex) {
            System.out.println("exception " + step + " in setfont " + index + " : " + ex);
        }
    }

    /**
     * The fonts clip their glyphs to the screen.
     */
    public void setScreenSize(final int width, final int height) {
        // These are static on Sprite2, so the values are shared by every Sprite2 instance.
        Sprite2.screenWidth = width;
        Sprite2.screenHeight = height;
    }

    /**
     * Returns null for a font that failed to load, and throws if loadFonts has not yet created the
     * array.
     */
    public Sprite2 getFont(final int index) {
        return BitmapFont.fonts[index];
    }

    /**
     * Allocates fresh font and kerning arrays, dropping any fonts already loaded, then loads each
     * index in turn; one font failing does not stop the rest. width and height appear only in
     * loadFont's log message.
     */
    public void loadFonts(final int width, final int height) {
        System.out.println("loading fonts");
        BitmapFont.fonts = new Sprite2[BitmapFont.imagePaths.length];
        BitmapFont.kerningTable = new byte[BitmapFont.imagePaths.length][][];

        for (int p = 0; p < BitmapFont.fonts.length; ++p) {
            try {
                this.loadFont(p, width, height);
            } catch (Exception ex) {
                System.out.println("exception loading font " + p);
                System.out.println("filename: " + BitmapFont.imagePaths[p]);
            }
        }
    }

    public void loadFont(final int p, final int width, final int height) {
        try {
            // Skips an index that is already loaded, and does nothing before loadFonts has created
            // the array.
            if (BitmapFont.fonts != null && BitmapFont.fonts[p] == null) {
                // The character list is stored before the image loads, so it stays set even if a
                // later step throws.
                this.fontNames[p] = BitmapFont.charsets[p];
                final String pngPath = BitmapFont.imagePaths[p];
                final String datPath = BitmapFont.dataPaths[p];
                final Image img = loadImage(pngPath);
                final DataInputStream input = openStream(datPath);
                final Sprite2 font = new Sprite2();
                font.setImage(0, img);
                font.load(input);
                BitmapFont.fonts[p] = font;

                // ---- kerning pairs ----
                if (BitmapFont.kerningEnabled[p]) {
                    final DataInputStream kerning = openStream(BitmapFont.kerningPaths[p]);
                    try {
                        // Kerning file layout: a big-endian int n, then n * n signed bytes row by
                        // row, where the row is the previous character and the column the next,
                        // both indexes into this font's character list.
                        final int charCount = kerning.readInt();
                        BitmapFont.kerningTable[p] = new byte[charCount][charCount];
                        for (int k = 0; k < charCount; ++k) {
                            for (int j = 0; j < charCount; ++j) {
                                BitmapFont.kerningTable[p][k][j] = kerning.readByte();
                            }
                        }
                    } catch (Throwable ex2) {
                        System.out.println("failed to load kerning pairs for " + BitmapFont.kerningPaths[p] + " " + ex2);
                        BitmapFont.kerningEnabled[p] = false;
                    }
                    kerning.close();
                }
            }
        } catch (Exception ex) {
            System.out.println("exception in  loadFont(" + p + ", " + width + ", " + height);
        }
    }

    /**
     * Looks up the resource by absolute path through getResourceAsStream on the String class;
     * callers read it with DataInputStream's big-endian methods.
     */
    public static DataInputStream openStream(final String fileName) {
        return new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
    }

    /**
     * Returns null instead of throwing when the image cannot be created.
     */
    public static final Image loadImage(final String imageName) {
        Image img = null;
        try {
            img = Image.createImage(imageName);
        } catch (Throwable t) {
            System.out.println("exception loading image " + imageName + " :" + t);
        }
        return img;
    }

    /**
     * Draws one line without wrapping and returns the width drawn, end x minus start x, whereas
     * drawText returns the end x itself.
     */
    public int drawString(final Graphics g, final String text, final int x, final int y) {
        int currentX = x;
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if (BitmapFont.kerningEnabled[BitmapFont.currentFont] && i > 0) {
                final int lastLetter = this.activeChars.indexOf(text.charAt(i - 1));
                final int thisLetter = this.activeChars.indexOf(c);
                if (lastLetter >= 0 && thisLetter >= 0) {
                    currentX += BitmapFont.kerningTable[BitmapFont.currentFont][lastLetter][thisLetter];
                }
            }
            currentX += this.drawChar(g, c, currentX, y);
        }
        return currentX - x;
    }

}

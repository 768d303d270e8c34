package unnamed;

import javax.microedition.lcdui.Display;

/**
 * All state lives in static fields, so the class acts as one shared renderer. initialize must run
 * before anything reads the buffers it allocates, and destroy drops them again.
 */
final class Renderer
{

    private static int[][] teamRatings;
    private static int[] kitOffsets = new int[2];
    private static int[] playerRatings = new int[6];
    private static byte[] highScoreData;
    private static int newScoreRow;
    protected static int[] frameTopPixels;
    private static int[] frameSidePixels;
    protected static int[] frameBottomPixels;
    private static int[] flagOverlay;
    private static int drawnEntries;
    private static boolean entryVisible = true;
    private static byte[] defaultHighScores;
    public static int[][] groupTables;
    private static int shownGroup;
    public static int gameMode;
    public static int[] gameState;
    public static int competitionType;
    public static int competitionGroup;
    public static int competitionStage;
    public static int viewHeight;
    public static int viewScroll;
    public static boolean animated = false;
    private static ImageWrapper screenImage;
    private static GraphicsWrapper screenGraphics;
    public static ImageWrapper[] badgeImages;
    private static GraphicsWrapper[] badgeSurfaces;
    public static int language = -1;
    private static int savedLanguage = -1;
    public static int soundMode = 0;
    public static int repaintCount;
    public static int mode;
    private static int previousMode = -1;
    private static StringBuffer textBuffer;
    private static StringBuffer nameBuffer;
    private static byte[] screenData;
    private static int dataPos;
    private static int headerPos;
    private static int frameTable;
    private static int commandStart;
    private static int commandEnd;
    private static int pageStart;
    private static byte[] commandData;
    private static int[][] boxStack = new int[8][4];
    private static int boxDepth;
    private static int[] softKeyTexts = new int[2];
    private static GraphicsWrapper graphics;
    public static Sprite[] sprites;
    private static byte[] digitBuffer;
    private static TextBuffer numberText;
    public static int selectedPlayer = 0;
    private static int[] matchStats = new int[7];
    private static int[] pendingPoints = new int[6];
    private static int[] pointProgress = new int[6];
    private static int[] gainedLevels = new int[6];
    private static boolean pointsDone = false;
    public static int[] cellScores = new int[18];
    private static int[] screenPixels;
    private static int fadeAlpha = 0;
    private static short[] lineBreaks;
    public static int totalLines;
    public static int scrollOffset;
    public static int visibleLines;
    public static int[] config;
    public static int[] params;
    private static byte[] counterLimits;
    private static int selectedRow;
    private static int rowCount;
    private static boolean inSelectedRow;
    private static int scriptPos;
    private static int returnScreen;
    public static int currentScreen;
    public static int previousAction;
    private static int[] scrollState = new int[10];
    private static int[] nodeBox = new int[8];
    private static boolean useAlpha = false;
    private static int[] fillBuffer;
    private static int fillColor;
    private static ImageWrapper bannerImage;
    private static int bannerHeight;
    public static int startOverride;
    // -1 forces the font to be reloaded on the next style check
    public static int cachedStyle = -1;
    private static int cachedMode = -1;
    public static TextBuffer decodeBuffer = new TextBuffer(500, 0);
    public static TextBuffer[][] labels;
    private static boolean messageLoaded = false;
    private static int messageLanguage = -1;
    private static TextBuffer counterText;
    private static TextBuffer[] blankTexts = new TextBuffer[2];
    private static TextBuffer timeText;
    static TextBuffer[] teamTexts = new TextBuffer[2];
    public static TextBuffer[] iconLabels = new TextBuffer[2];
    private static TextBuffer nameLabel;
    private static int pointsLeft;
    public static int[] playerFlags;
    private static int fadeMode;
    public static TextBuffer currentText = new TextBuffer();
    private static TextBuffer titleText = new TextBuffer();
    static byte[] teamData;
    static int packageSize;
    private static int[][] colorPalette;
    public static int[] colorPairs;
    private static byte[][] shirtBytes;
    private static byte[] teamSelectPalette;
    private static int[][] formationGrid;
    public static boolean matchInProgress;
    private static byte vibrationSetting = -1;
    private static int[] versionParts = {0, 0, 0};
    private static int[] flagPage = new int[2];
    public static int matchType;
    public static int variant;
    private static int vibrationOption;
    public static int userPoints;
    public static int opponentPoints;
    public static int userPlace;
    public static int matchLength;
    public static int altCount;
    public static int cellHeight;
    private static int rangeId;
    private static int rangeStart;
    private static int rangeEnd;
    private static int rangeLength;
    public static int playerFlagsRecord;
    public static int squadValuesRecord;
    public static int cellScoresRecord;
    public static boolean dirty = false;
    protected static int lesson;
    protected static int step;
    public static int timer;
    public static int phase;
    protected static int flagBase;
    public static boolean[] stepDone = new boolean[13];
    private static final int[] stepCounts = {2, 2, 3, 2, 2, 2};
    public static TextBuffer[][] playerNames;
    public static boolean userAtHome;
    private static byte[] bookingLimits = {2, 3, 5};
    public static int[] squadValues;
    private static int slideLimit;
    private static boolean lightShirt = false;
    static byte[] standingsOrder = new byte[10];
    private static int entryCount;
    private static int[] titleScroller;
    private static TextBuffer welcomeText = new TextBuffer();
    private static int[] sortedIndices;
    private static TextBuffer[] rangeLabels;
    private static int rangeCount = 0;
    private static int rangeSize = 0;
    /**
     * Number of pairs in accentMap: 51 pairs, so 102 chars. It must change together with the
     * table, or lookups miss entries or read past its end.
     */
    private static int accentCount = 51;
    // pairs of accented letter and its plain replacement
    private static final char[] accentMap = {'\u00c0', 'A', '\u00c1', 'A', '\u00c2', 'A', '\u00c3', 'A', '\u00c4', 'A',
            '\u00c7', 'C', '\u00c8', 'E', '\u00c9', 'E', '\u00ca', 'E', '\u00cb', 'E', '\u00cc', 'I', '\u00cd', 'I',
            '\u00ce', 'I', '\u00cf', 'I', '\u00d1', 'N', '\u00d2', 'O', '\u00d3', 'O', '\u00d4', 'O', '\u00d5', 'O',
            '\u00d6', 'O', '\u00d9', 'U', '\u00da', 'U', '\u00db', 'U', '\u00dc', 'U', '\u00e0', 'a', '\u00e1', 'a',
            '\u00e2', 'a', '\u00e3', 'a', '\u00e4', 'a', '\u00e5', 'a', '\u00e7', 'c', '\u00e8', 'e', '\u00e9', 'e',
            '\u00ea', 'e', '\u00eb', 'e', '\u00ec', 'i', '\u00ed', 'i', '\u00ee', 'i', '\u00ef', 'i', '\u00f2', 'o',
            '\u00f3', 'o', '\u00f4', 'o', '\u00f5', 'o', '\u00f6', 'o', '\u00f9', 'u', '\u00fa', 'u', '\u00fb', 'u',
            '\u00fc', 'u', '\u00fd', 'y', '\u00ff', 'y', '\u00f1', 'n'};
    static int listScroll;
    private static int listOffset;
    private static int separatorRow;
    private static int firstOptionRow;
    private static int toggleRow;
    private static int lastRow;
    private static int slideOffset;
    private static byte[] editText;
    private static int caretPos;
    private static int playerSpriteWidth;
    private static int[] kitColorChoices;
    private static int[] skinColorChoices;
    private static Sprite[] playerSprites;
    private static int animFrame;
    private static int iconFrame;
    private static int lastFrameTime;
    private static int animFps;
    private static int animFrameCount;
    static byte[][] cupEntries;
    static byte[] cupState;
    public static int entriesLeft;
    static TextBuffer[] cupNames;
    static int[] cupTeamIds;
    private static int[] pairedEntries;
    public static int[][] formationSlots;
    public static int[][] substitutions;
    public static int[] substitutionsDone;
    public static int[] substitutionsApplied;
    public static int substitutionSide;
    private static TextBuffer[] scorerLists;
    private static TextBuffer[] lastScorerTexts;
    private static int[][] scorerScrollers;
    private static boolean[] scorersVisible;
    private static int[] tilePixels;
    private static String[] landscapeMessages;
    private static TextBuffer landscapeText;
    private static Sprite iconSprite;
    private static Sprite titleSprite;
    private static int[] iconAlphaLeft;
    private static int[] iconAlphaRight;
    private static int[] mainMenuItems;
    private static int carouselSize;
    private static int carouselIndex;
    private static int carouselOffset;
    private static boolean backPressed;
    private static boolean forwardPressed;

    // "Please wait" drawn with rectangles, for 0 to 3 dots: glyphAdvances gives each glyph's advance,
    // waitGlyphs the glyph indices of each variant (-1 is a space) and glyphRects each glyph's
    // x, y, width, height rectangles.
    static byte[] glyphAdvances;
    static byte[][] waitGlyphs;
    static int[][] glyphRects;

    static {
        glyphAdvances = new byte[]{6, 2, 6, 7, 6, 8, 3, 5, 2};
        waitGlyphs = new byte[][]{{0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7}, {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8},
                {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8, 8}, {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8, 8, 8}};
        glyphRects = new int[][]{{0, 0, 1, 10, 1, 0, 3, 1, 1, 5, 3, 1, 4, 1, 1, 4}, {0, 0, 1, 10},
                {0, 4, 1, 5, 1, 3, 3, 1, 1, 6, 3, 1, 1, 9, 3, 1, 4, 4, 1, 2, 4, 8, 1, 1},
                {0, 4, 1, 5, 1, 3, 3, 1, 1, 9, 3, 1, 4, 4, 1, 5, 5, 9, 1, 1},
                {0, 4, 1, 2, 0, 8, 1, 1, 1, 3, 3, 1, 1, 6, 3, 1, 1, 9, 3, 1, 4, 4, 1, 1, 4, 7, 1, 2},
                {0, 3, 1, 6, 3, 3, 1, 6, 6, 3, 1, 6, 1, 9, 2, 1, 4, 9, 2, 1}, {0, 1, 1, 1, 0, 3, 1, 6, 1, 9, 1, 1},
                {0, 3, 3, 1, 1, 0, 1, 9, 2, 9, 2, 1}, {0, 9, 1, 1}};
        separatorRow = -1;
        firstOptionRow = 2;
        toggleRow = 12;
        lastRow = 8;
        editText = new byte[17];
        caretPos = 0;
        kitColorChoices = new int[]{16766881, 9002575, 12884600, 10859450};
        skinColorChoices = new int[]{15654246, 7820353, 2236962, 12679976};
        iconFrame = 0;
        lastFrameTime = 10;
        animFps = 8;
        animFrameCount = 4;
        cupEntries = new byte[16][8];
        cupState = new byte[46];
        cupTeamIds = new int[16];
        pairedEntries = new int[16];
        // Indexed by language number 0 to 4. initialize takes the entry for the resolved language.
        landscapeMessages = new String[]{"Landscape mode is not supported.", "Le mode paysage n'est pas supporte.",
                "Modalita paesaggio non supportata.", "Querformat-Modus wird nicht unterstutzt.",
                "No compatible con el modo panoramico."};
        // English default, used until initialize resolves a language.
        landscapeText = new TextBuffer("Landscape mode is not supported.");
    }

    /**
     * Builds alphabetical range labels over the texts. texts is always sized 104 and indexed by
     * the original text id, even in compact mode, so ids from Cache.subsetIndices must stay
     * below 104. sortedIndices must hold at least count entries and rangeLabels at least
     * rangeCount.
     */
    private static void buildTable(boolean compact) {
        TextBuffer[] texts = new TextBuffer[104];
        int count;
        // rangeCount times rangeSize equals count in both modes (4*8=32, 8*13=104), so the ranges
        // together cover every sorted entry exactly once.
        if (compact) {
            count = 32;
            rangeCount = 4;
            rangeSize = 8;
        } else {
            count = 104;
            rangeCount = 8;
            rangeSize = 13;
        }

        int index;
        int slot;
        for (index = 0; index < count; ++index) {
            if (compact) {
                slot = Cache.subsetIndices[index];
                // The copy lets the folding below edit a separate buffer instead of the loaded
                // text.
                texts[slot] = loadTeamName(Cache.subsetIndices[index]).copy();
                sortedIndices[index] = Cache.subsetIndices[index];
            } else {
                texts[index] = loadTeamName(index).copy();
                sortedIndices[index] = index;
            }
        }

        for (index = 0; index < count; ++index) {
            boolean folded = false;
            decodeBuffer.setLength(0);
            // Same id mapping as the first loop, so a folded text replaces the entry it came from.
            slot = compact ? Cache.subsetIndices[index] : index;
            decodeBuffer.append(texts[slot]);
            int length = decodeBuffer.length();

            // replace accented letters by their plain forms
            for (int pos = 0; pos < length; ++pos) {
                char ch = decodeBuffer.charAt(pos);
                // Any char above 128 marks the text as folded, even when it is not in the map.
                // Such a char keeps its value, but the text is still recopied.
                if (ch > 128) {
                    folded = true;
                    char plain = ch;

                    for (int entry = 0; entry < accentCount; ++entry) {
                        // Keys sit at even indices and replacements at odd ones. Entry 6 reads 'È'
                        // at index 12 and 'E' at index 13.
                        if (ch == accentMap[entry << 1]) {
                            plain = accentMap[(entry << 1) + 1];
                            break;
                        }
                    }

                    decodeBuffer.setCharAt(pos, plain);
                }
            }

            if (folded) {
                texts[slot] = decodeBuffer.copy();
            }
        }

        // bubble sort of the indices by text
        boolean sorted;
        // Compares the folded texts, so accented names sort among their plain letters. Only ids
        // move; texts stay in place. A pass with no swap ends the loop.
        do {
            sorted = true;

            for (index = 1; index < count; ++index) {
                TextBuffer previous = texts[sortedIndices[index - 1]];
                TextBuffer current = texts[sortedIndices[index]];
                if (previous.compareTo(current) > 0) {
                    sorted = false;
                    slot = sortedIndices[index - 1];
                    sortedIndices[index - 1] = sortedIndices[index];
                    sortedIndices[index] = slot;
                }
            }
        } while (!sorted);

        for (index = 0; index < rangeCount; ++index) {
            decodeBuffer.setLength(0);
            // A label joins the first two chars of the first and last text in a range. In full
            // mode, range 1 uses sortedIndices[13] and sortedIndices[25]. Every text needs at
            // least two chars here.
            decodeBuffer.append(texts[sortedIndices[index * rangeSize]].substring(0, 2));
            decodeBuffer.append(" - ");
            decodeBuffer.append(texts[sortedIndices[(index + 1) * rangeSize - 1]].substring(0, 2));
            rangeLabels[index] = decodeBuffer.copy();
        }

        // texts is local; clearing it only drops the references to the copies.
        for (index = 0; index < 104; ++index) {
            if (texts[index] != null) {
                texts[index] = null;
            }
        }

    }

    /**
     * Builds only while bannerImage is null. initialize leaves a 240 by 20 image there, so a new
     * banner is drawn only after clearBanner. A failed build is not retried, as it would fail the
     * same way: the caller goes on, and drawProgressBar draws no banner while bannerImage is null.
     */
    public static void drawBanner() {
        do {
            boolean failed = false;

            try {
                if (bannerImage == null) {
                    ImageLoader.loadText(language, 5, currentText);
                    bannerHeight = lineHeight(1) + 2;
                    int textWidth = measureText(1, currentText, 0, currentText.length());
                    // Two extra pixels each way leave a one-pixel border around the text drawn at
                    // (1,1).
                    bannerImage = ImageLoader.createImage(textWidth + 2, bannerHeight + 2);
                    GraphicsWrapper canvas = bannerImage.getGraphics();
                    canvas.setClip(0, 0, textWidth + 2, bannerHeight + 2);
                    canvas.setColor(12662042);
                    canvas.fillRect(0, 0, textWidth + 2, bannerHeight + 2);
                    drawText(canvas, 1, 1, 1, currentText, 0, currentText.length(), 1, 255, 20);
                }
            } catch (Exception ex) {
                failed = true;
            }

            // one try only
            if (!failed) {
                return;
            }
        } while (false);
    }

    /**
     * Makes the next drawBanner rebuild from the current language's text.
     */
    public static void clearBanner() {
        bannerImage = null;
    }

    public static void initialize(GameView view) {
        textBuffer = new StringBuffer(32);
        nameBuffer = new StringBuffer(32);
        startOverride = -1;
        language = -1;
        savedLanguage = -1;
        fillBuffer = new int[1024];
        fillColor = 0;
        useAlpha = true;

        try {
            // Everything up to the welcome text is one step. Any exception skips the rest
            // silently, which can leave language at -1 and config unallocated.
            byte[] header = SegmentInputStream.readResourceBytes("/hdr", null, 0);
            ImageLoader.setHeader(header);
            config = new int[256];
            mode = 2;
            // The stored language is register 2 only when the load returns 0. Otherwise -1 is
            // passed and the resolver chooses.
            int stored = loadConfig(1) == 0 ? config[2] : -1;
            // Set again after the load so the mode is 2 whatever loadConfig left.
            mode = 2;
            int resolved = ImageLoader.resolveLanguage(stored);
            // A negative result falls back to language 0.
            if (resolved < 0) {
                resolved = 0;
            }

            language = resolved;
            savedLanguage = resolved;
            messageLanguage = resolved;
            // resolved must be below 5, the size of landscapeMessages. A larger value throws here,
            // and the catch then skips the remaining language setup.
            landscapeText = new TextBuffer(landscapeMessages[messageLanguage]);
            ImageLoader.setLanguage(resolved);
            ImageLoader.setTextMode(1);
            ImageLoader.loadText(resolved, 6, welcomeText);
        } catch (Exception ex) {
            ;
        }

        titleScroller = new int[9];
        counterText = new TextBuffer(3, 1);
        // Initial contents fill the 3-char capacity exactly; timeText below does the same with 6.
        counterText.append("000");
        nameLabel = new TextBuffer();

        // destroy drops blankTexts and pairedEntries, so a new start makes them again.
        blankTexts = new TextBuffer[2];
        pairedEntries = new int[16];
        int outer;
        for (outer = 0; outer < 2; ++outer) {
            blankTexts[outer] = new TextBuffer(6, 0);

            for (int inner = 0; inner < 6; ++inner) {
                blankTexts[outer].append(" ");
            }
        }

        timeText = new TextBuffer(6, 1);
        timeText.append(" 00:00");
        playerNames = new TextBuffer[2][18];
        bannerImage = ImageLoader.createImage(240, 20);
        playerFlags = new int[256];

        for (outer = 0; outer < 256; ++outer) {
            playerFlags[outer] = 0;
        }

        squadValues = new int[18];

        for (outer = 0; outer < 18; ++outer) {
            squadValues[outer] = 25600;
        }

        colorPairs = new int[4];
        formationSlots = new int[2][18];
        labels = new TextBuffer[2][39];

        for (outer = 0; outer < 39; ++outer) {
            labels[0][outer] = new TextBuffer();
            labels[1][outer] = new TextBuffer();
        }

        screenPixels = new int[76800];
        substitutionsApplied = new int[2];
        substitutionsDone = new int[2];
        substitutions = new int[2][6];
        initTilePixels();
        badgeImages = new ImageWrapper[2];
        badgeSurfaces = new GraphicsWrapper[2];
    }

    /**
     * Must follow initialize: the loops index playerNames and labels without null checks.
     */
    public static void destroy() {
        textBuffer = null;
        nameBuffer = null;
        fillBuffer = null;
        for (int i = 0; i < 2; i++) {
            blankTexts[i] = null;
            teamTexts[i] = null;
            iconLabels[i] = null;
        }
        titleScroller = null;
        counterText = null;
        nameLabel = null;
        timeText = null;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 18; j++) {
                playerNames[i][j] = null;
            }
        }
        playerNames = null;
        bannerImage = null;
        playerFlags = null;
        squadValues = null;
        highScoreData = null;
        colorPairs = null;
        formationSlots = null;
        sortedIndices = null;
        for (int i = 0; i < 39; i++) {
            labels[0][i] = null;
            labels[1][i] = null;
        }
        labels = null;
        pairedEntries = null;
        groupTables = null;
        gameState = null;
        screenPixels = null;
        tilePixels = null;
        config = null;
        substitutionsApplied = null;
        substitutionsDone = null;
        substitutions = null;
        rangeLabels = null;
        for (int i = 0; i < 2; i++) {
            blankTexts[i] = null;
        }
        blankTexts = null;
        if (badgeImages != null) {
            for (int i = 0; i < 2; i++) {
                badgeImages[i] = null;
            }
            badgeImages = null;
        }
        if (badgeSurfaces != null) {
            for (int i = 0; i < 2; i++) {
                badgeSurfaces[i] = null;
            }
        }
        badgeSurfaces = null;
    }

    /**
     * Runs before each loading transition: drawProgressBar shows bannerImage just above its bar,
     * so the banner is rebuilt from the current language's text.
     */
    public static void reset() {
        clearBanner();
        drawBanner();
    }

    /**
     * Runs when the menu state starts: a text entry still open from the screen left behind would
     * take the menu's keys, so it is closed.
     */
    public static void prepare() {
        TextInput.finish();
    }

    /**
     * Runs when the menu starts outside a match: the title ticker (titleScroller) is laid out afresh on
     * its next draw.
     */
    public static void showTitle() {
        titleScroller[1] = -1;
    }


	public static void loadStep(int newMode, int stage, int command) 
	{
		try 
		{
			switch (stage) 
			{
			case 0:
				cachedStyle = -1;
				cachedMode = -1;
				mode = newMode;
				break;
			case 1:
			{
				// Stop every menu track, then start the one that belongs to the current mode
				int currentMode = mode;
				// Stop all three menu tracks first, so at most one plays after the switch.
				if (ImageLoader.isSoundPlaying(4)) 
				{
					ImageLoader.stopSound(4);
				}
				if (ImageLoader.isSoundPlaying(3)) 
				{
					ImageLoader.stopSound(3);
				}
				if (ImageLoader.isSoundPlaying(2)) 
				{
					ImageLoader.stopSound(2);
				}
				// Mode 1 plays track 2, mode 2 plays track 3 and mode 3 plays track 4. Any other
				// mode leaves the music silent.
				if (currentMode == 1) 
				{
					ImageLoader.playSound(2);
				} 
				else if (currentMode == 2) 
				{
					ImageLoader.playSound(3);
				}
				if (currentMode == 3) 
				{
					ImageLoader.playSound(4);
				}
				break;
			}
			case 2:
			{
				digitBuffer = new byte[128];
				lineBreaks = new short[150];
				params = new int[256];
				counterLimits = new byte[256];
				textBuffer.setLength(0);
				// Characters 5 and 6 are the two digits of "/menu00.bin", so mode 7 loads
				// "/menu07.bin". Only modes 0 to 99 give a valid two-digit name.
				textBuffer.insert(0, "/menu00.bin");
				textBuffer.setCharAt(5, (char) (48 + mode / 10));
				textBuffer.setCharAt(6, (char) (48 + mode % 10));
				screenData = ResourceLoader.readBytes(textBuffer.toString());
				// The reading cursor starts at the little-endian 16-bit offset stored in header
				// bytes 12 and 13.
				dataPos = screenData[12] & 0xff | (screenData[13] & 0xff) << 8;
				int spriteCount = readByte();
				sprites = new Sprite[spriteCount];
				for (int i = 0; i < spriteCount; i++) 
				{
					readString(textBuffer);
					readString(nameBuffer);
					// An empty first name leaves this sprite slot null, which is why release
					// checks each slot before disposing it.
					if (textBuffer.length() > 0) 
					{
						if (nameBuffer.length() > 0) 
						{
							byte[] palette = ResourceLoader.readBytes(nameBuffer.toString());
							// The palette file gives its block size in bytes 4 and 5 after an
							// 8-byte header. A 93-byte block holds 31 RGB colours, so a 194-byte
							// file holds (194 - 8) / 93 = 2 palettes.
							int paletteSize = palette[4] & 0xff | (palette[5] & 0xff) << 8;
							int paletteCount = (palette.length - 8) / paletteSize;
							sprites[i] = Sprite.loadWithBuffer(textBuffer.toString(), palette, 8, paletteSize / 3, paletteCount, true);
						} 
						else 
						{
							sprites[i] = Sprite.load(textBuffer.toString());
						}
					}
					// The third string of each entry is read only to keep dataPos aligned with the
					// next entry.
					readString(textBuffer);
				}
				return;
			}
			case 3:
				if (mode == 1) 
				{
					break;
				}
				return;
			case 4:
				frameTopPixels = Sprite.loadImagePixels("/highlight_top.png", false);
				frameSidePixels = Sprite.loadImagePixels("/highlight_side.png", false);
				frameBottomPixels = Sprite.loadImagePixels("/highlight_bottom.png", false);
				flagOverlay = Sprite.loadImagePixels("/flag_overlay.png", false);
				if (newMode == 1) 
				{
					teamData = ResourceLoader.readBytes("/tdata.bin");
					titleText = resolveText(titleText, 333, 0);
					groupTables = new int[9][137];
					gameState = new int[33];
					if (!loadSeason()) 
					{
						for (int i = 0; i < 9; i++) 
						{
							for (int j = 0; j < 137; j++) 
							{
								groupTables[i][j] = 0;
							}
						}
						for (int i = 0; i < 33; i++) 
						{
							gameState[i] = 0;
						}
					}
					defaultHighScores = ResourceLoader.readBytes("/ad36.bin");
					// No saved record yet: store the defaults
					if ((highScoreData = ImageLoader.load(20)) == null) 
					{
						highScoreData = new byte[200];
						for (int i = 0; i < 200; i++) 
						{
							highScoreData[i] = defaultHighScores[i];
						}
						ResourceLoader.save(20, highScoreData, 200);
					}
					teamRatings = new int[2][6];
					rangeLabels = new TextBuffer[8];
					sortedIndices = new int[104];
					PlayerMenu.init();
					Kit.init();
					playerSprites = new Sprite[5];
					int[] colors = new int[9];
					colors[7] = 0;
					colors[0] = 14428714;
					colors[1] = 14428714;
					colors[2] = 2631720;
					colors[3] = 14428714;
					colors[4] = 15856373;
					String spriteName = "/menuplayer";
					// 372 bytes is room for four 93-byte palettes of 31 colours each. The buffer
					// is reused for every player sprite, so the count passed to Sprite.loadWithBuffer
					// decides how many slots are read.
					byte[] palettes = new byte[372];
					System.arraycopy(Kit.buildPalette(colors), 0, palettes, 0, 93);
					playerSprites[0] = Sprite.loadWithBuffer(spriteName + "_pg00.spr", palettes, 0, 31, 2,
							false);
					// colors is never reset, so each later palette keeps the last value written to
					// slots 5, 6 and 8.
					colors[5] = kitColorChoices[0];
					byte[] firstPalette = Kit.buildPalette(colors);
					colors[5] = kitColorChoices[1];
					byte[] secondPalette = Kit.buildPalette(colors);
					colors[5] = kitColorChoices[2];
					byte[] thirdPalette = Kit.buildPalette(colors);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					playerSprites[1] = Sprite.loadWithBuffer(spriteName + "_pg01.spr", palettes, 0, 31, 3,
							false);
					colors[6] = kitColorChoices[0];
					firstPalette = Kit.buildPalette(colors);
					colors[6] = kitColorChoices[1];
					secondPalette = Kit.buildPalette(colors);
					colors[6] = kitColorChoices[2];
					thirdPalette = Kit.buildPalette(colors);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					playerSprites[2] = Sprite.loadWithBuffer(spriteName + "_pg02.spr", palettes, 0, 31, 3,
							false);
					colors[8] = skinColorChoices[0];
					firstPalette = Kit.buildPalette(colors);
					colors[8] = skinColorChoices[1];
					secondPalette = Kit.buildPalette(colors);
					colors[8] = skinColorChoices[2];
					thirdPalette = Kit.buildPalette(colors);
					colors[8] = skinColorChoices[3];
					byte[] fourthPalette = Kit.buildPalette(colors);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					System.arraycopy(fourthPalette, 0, palettes, 279, 93);
					playerSprites[3] = Sprite.loadWithBuffer(spriteName + "_pg03.spr", palettes, 0, 31, 4,
							false);
					playerSpriteWidth = playerSprites[0].getFrameWidth(0);
					colors[7] = 0;
					firstPalette = Kit.buildPalette(colors);
					colors[7] = 1;
					secondPalette = Kit.buildPalette(colors);
					colors[7] = 2;
					thirdPalette = Kit.buildPalette(colors);
					colors[7] = 3;
					fourthPalette = Kit.buildPalette(colors);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					System.arraycopy(fourthPalette, 0, palettes, 279, 93);
					playerSprites[4] = Sprite.loadWithBuffer(spriteName + "_pg04.spr", palettes, 0, 31, animFrameCount,
							false);
					buildTable(false);
					cupNames = new TextBuffer[16];
					for (int i = 0; i < 16; i++) 
					{
						cupNames[i] = new TextBuffer();
					}
				}
				if (newMode != 1 && newMode != 2) 
				{
					return;
				}
				// 76800 = 240 * 320, one ARGB value per screen pixel for the fade overlay.
				screenPixels = new int[76800];
				fadeMode = 0;
				break;
			case 5:
			{
				// The command table length is the difference between the offsets stored in header
				// bytes 8-9 and 6-7.
				int commandSize = (screenData[8] & 0xff | (screenData[9] & 0xff) << 8)
						- (screenData[6] & 0xff | (screenData[7] & 0xff) << 8);
				commandData = new byte[commandSize];
				int startScreen = initSettings(mode, command);
				if (startScreen < 0) 
				{
					startScreen = screenData[16] & 0xff;
				}
				// A stored startOverride replaces the start page once and is then cleared to -1.
				if (startOverride >= 0) 
				{
					startScreen = startOverride;
					startOverride = -1;
				}
				enterScreen(startScreen);
				repaintCount = 10;
				if (newMode == 3) 
				{
					initScorerLists();
					break;
				}
				return;
			}
			case 6:
			{
				if (mode == 1) 
				{
					iconSprite = Sprite.load("/icons.spr");
					if (language == 1) 
					{
						titleSprite = Sprite.load("/wc_2010_title_fr.png");
					} 
					else 
					{
						titleSprite = Sprite.load("/wc_2010_title.png");
					}
					iconAlphaLeft = Sprite.loadImagePixels("/icons_alpha_l.png", false);
					iconAlphaRight = Sprite.loadImagePixels("/icons_alpha_r.png", false);
					carouselSize = 6;
					resetCarousel();
				}
				if (mode != 1 && mode != 2) 
				{
					return;
				}
				screenImage = ImageLoader.createImage(240, 320);
				screenGraphics = screenImage.getGraphics();
				return;
			}
			default:
				return;
			}
		} 
		catch (Exception e) 
		{
			// Any failure while loading is reported through GameMain.loadFailed rather than thrown.
			GameMain.loadFailed = 1;
		}
	}

	public static void release() 
	{
		try 
		{
			GameMain.ready = false;
			if (screenData != null) 
			{
				switch (mode) 
				{
				case 1:
					if (config != null) 
					{
						// In mode 1, a config[0] of 0 turns sound on. A config[1] of 0 turns
						// vibration on and 1 turns it off; other values keep the previous vibrationSetting.
						GameMain.setSoundEnabled(config[0] == 0);
						soundMode = config[0];
						if (config[1] == 0) 
						{
							vibrationSetting = 1;
						} 
						else if (config[1] == 1) 
						{
							vibrationSetting = 0;
						}
						GameMain.setVibrationEnabled(vibrationSetting == 1);
					}
					// The config is not saved while GameMain.state is 3.
					if (config != null && GameMain.state != 3) 
					{
						saveConfig(1);
					}
					for (int i = 0; i < 16; i++) 
					{
						cupNames[i] = null;
					}
					cupNames = null;
					teamData = null;
					groupTables = null;
					gameState = null;
					defaultHighScores = null;
					highScoreData = null;
					teamRatings = null;
					sortedIndices = null;
					for (int i = 0; i < 8; i++) 
					{
						rangeLabels[i] = null;
					}
					rangeLabels = null;
					if (colorPalette != null) 
					{
						colorPalette[0] = null;
						colorPalette[1] = null;
					}
					colorPalette = null;
					shirtBytes = null;
					teamSelectPalette = null;
					formationGrid = null;
					PlayerMenu.release();
					break;
				case 3:
					if (config != null) 
					{
						saveConfig(3);
						GameMain.setSoundEnabled(config[0] == 1);
						GameMain.setVibrationEnabled((vibrationSetting = (byte) config[16]) == 1);
					}
					break;
				default:
					break;
				}
			}
			if (sprites != null) 
			{
				for (int i = 0; i < sprites.length; i++) 
				{
					if (sprites[i] != null) 
					{
						sprites[i].release();
						sprites[i] = null;
					}
				}
			}
			sprites = null;
			screenData = null;
			commandData = null;
			digitBuffer = null;
			lineBreaks = null;
			params = null;
			counterLimits = null;
			fillColor = 0;
			frameTopPixels = null;
			frameSidePixels = null;
			frameBottomPixels = null;
			flagOverlay = null;
			// The offscreen image exists only in modes 1 and 2, because loadStep creates it only
			// there.
			if (mode == 1 || mode == 2) 
			{
				screenImage = null;
			}
			// Match frame data survives a mode-3 release when an exit has been requested.
			if (mode == 3 && !matchInProgress) 
			{
				if (scorerLists != null) 
				{
					for (int i = 0; i < 2; i++) 
					{
						scorerLists[i] = null;
					}
					scorerLists = null;
				}
				scorerScrollers = null;
				scorersVisible = null;
				if (lastScorerTexts != null) 
				{
					for (int i = 0; i < 2; i++) 
					{
						lastScorerTexts[i] = null;
					}
					lastScorerTexts = null;
				}
			}
			if (playerSprites != null) 
			{
				for (int i = 0; i < 5; i++) 
				{
					playerSprites[i] = null;
				}
				playerSprites = null;
			}
			if (mode == 1) 
			{
				iconSprite = null;
				titleSprite = null;
				iconAlphaLeft = null;
				iconAlphaRight = null;
				mainMenuItems = null;
			}
			screenPixels = null;
			fadeMode = 0;
			Kit.release();
			return;
		} 
		catch (Exception ex) 
		{
			GameMain.loadFailed = 1;
			return;
		}
	}

	public static void handleInput(int keys) 
	{
		// Key 0x200 is mapped to the back or select action of the current screen
		if ((keys & 0x200) != 0 && !TextInput.isActive()) 
		{
			if (mode == 1) 
			{
				if (currentScreen != 1 && currentScreen != 2 && currentScreen != 3) 
				{
					keys |= 0x20;
				} 
				else 
				{
					enterScreen(21);
				}
			} 
			else if (mode == 3) 
			{
				if (GameMain.state == 6) 
				{
					if (currentScreen != 4) 
					{
						keys |= 0x40;
					} 
					else 
					{
						keys |= 0x20;
					}
				} 
				else if (GameMain.state == 7) 
				{
					if (currentScreen == 0 || currentScreen == 6 || currentScreen == 2 || currentScreen == 1 || currentScreen == 7) 
					{
						handleAction(3, 0);
					} 
					else 
					{
						keys |= 0x20;
					}
				}
			}
		}
		// Key 0x10 also raises 0x40, unless text input is active.
		if ((keys & 0x10) != 0 && !TextInput.isActive()) 
		{
			keys |= 0x40;
		}
		switch (mode) 
		{
		case 1:
			switch (currentScreen) 
			{
			case 1:
			case 2:
			case 3:
			{
				// Scroll the icon wheel by one icon
				if (!backPressed && !forwardPressed) 
				{
					break;
				}
				// Each call scrolls 8 pixels, so a full 104-pixel step takes 13 calls.
				// carouselIndex then moves one place and wraps: with 6 icons, -1 becomes 5 and 6
				// becomes 0. Only a single step past either end is corrected.
				int scrollStep = 8;
				if (backPressed) 
				{
					scrollStep = -8;
				}
				if (MathUtil.abs(carouselOffset += scrollStep) >= 104) 
				{
					if ((carouselIndex = backPressed ? carouselIndex + 1 : carouselIndex - 1) < 0) 
					{
						carouselIndex = carouselSize + carouselIndex;
					}
					if (carouselIndex > carouselSize - 1) 
					{
						carouselIndex -= carouselSize;
					}
					backPressed = false;
					forwardPressed = false;
					carouselOffset = 0;
				}
				repaintCount = 1;
				break;
			}
			case 35:
				// Hand out one pending point per call
				if (pointsLeft > 0) 
				{
					for (int i = 0; i < 6; i++) 
					{
						if (pendingPoints[i] != 0) 
						{
							pointsLeft--;
							pointProgress[i]++;
							pendingPoints[i]--;
							int carried = config[i + 39];
							if (config[i + 33] != 100) 
							{
								// Ten points gain a level, counting the carried points in config[i
								// + 39]. For example, with 3 carried, the seventh point raises the
								// level and clears both counts. Levels stop at 100, and progress
								// is then pinned at 10.
								if (pointProgress[i] + carried >= 10) 
								{
									config[i + 33] = MathUtil.min(config[i + 33] + 1, 100);
									pointProgress[i] = 0;
									if (config[i + 33] == 100) 
									{
										pointProgress[i] = 10;
									}
									config[i + 39] = 0;
									gainedLevels[i]++;
									labels[1][i] = textFromString(labels[1][i],
											"+" + gainedLevels[i]);
								}
							} 
							else 
							{
								config[i + 33] = 100;
								pointProgress[i] = 10;
							}
							repaintCount = 1;
							break;
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		TextInput.pollTimeout();
		if (TextInput.isActive()) 
		{
			switch (mode) 
			{
			case 1:
				switch (currentScreen) 
				{
				case 30:
					TextInput.copyTo(editText, 0);
					labels[0][0] = decodeString(editText, 0, 6).copy();
					labels[0][15] = decodeString(editText, 0, 6).copy();
					repaintCount = 1;
					break;
				case 42:
					TextInput.copyTo(editText, 0);
					labels[0][newScoreRow] = decodeString(editText, 0, 16).copy();
					labels[0][15] = decodeString(editText, 0, 16).copy();
					repaintCount = 1;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Menu input is processed only while no fade overlay is showing. Mode 2 advances the fade on
		// every call instead.
		if (fadeMode == 0) 
		{
			processInput(keys);
		}
		if (fadeMode == 2) 
		{
			fadePixels();
			repaintCount = 1;
		}
		if (keys != 0) 
		{
			repaintCount = 1;
			if (mode == 1 && currentScreen == 0) 
			{
				updateStatuses();
			}
		}
	}

	public static void paint(GraphicsWrapper target) 
	{
		drawnEntries = 0;
		if (mode != 1 && mode != 2) 
		{
			graphics = target;
		} 
		else 
		{
			graphics = screenGraphics;
		}
		Resources.setGraphics(graphics);
		// Mode 3 repaints on every frame. Other modes repaint only while repaintCount is positive.
		// Mode 3 also waits on action 17 until GameState.stateId reaches 13, and state 6 waits until
		// the game type is 5.
		if ((repaintCount > 0 || mode == 3) && (mode != 3 || currentScreen != 17 || GameState.stateId == 13) && (GameState.gameType == 5 || GameMain.state != 6)) 
		{
			repaintCount--;
			if (pageStart >= 0) 
			{
				// Page header: soft key style and colour, bar and layout, and the sizes of the blocks to skip
				dataPos = pageStart;
				int labelStyle = readByte();
				int labelColor = readByte();
				readByte();
				readByte();
				readByte();
				readByte();
				int barCommand = readByte();
				int barLayout = readByte();
				readByte();
				int firstBlock = readByte();
				// Two extra bytes follow the first block and are skipped with it. After the three
				// blocks, dataPos points at the page body read by drawScreen.
				dataPos = dataPos + firstBlock + 2;
				int secondBlock = readByte();
				dataPos += secondBlock;
				int thirdBlock = readByte();
				dataPos += thirdBlock;
				copyStream();
				if (mode == 3 && currentScreen == 0 && GameMain.state != 7) 
				{
					return;
				}
				renderNode(0, 0, 0, 0);
				if (mode != 3) 
				{
					drawSoftKeys(labelStyle, labelColor, barCommand, barLayout);
				}
			}
		}
		if (mode == 3) 
		{
			drawSoftKeys(0, 1, 255, 2);
		}
		if (mode == 1 || mode == 2) 
		{
			// Modes 1 and 2 draw into screenImage and copy it to the target in one call.
			target.drawImage(screenImage, 0, 0, Sprite.identity(20));
		}
		if (screenPixels != null && fadeMode != 0) 
		{
			target.drawRGB(screenPixels, 0, 240, 0, 0, 240, 320, true);
		}
	}

	private static void drawSoftKeys(int style, int colorMode, int boxCommand, int layout) 
	{
		// Both label ids being 0 means the page has no soft keys.
		if (softKeyTexts[0] == 0 && softKeyTexts[1] == 0) 
		{
			return;
		}
		if (GameMain.state != 3 && GameMain.state != 5) 
		{
			if (softKeyTexts[0] != 9 || softKeyTexts[1] != 9 || !GameMain.tutorialShown && GameMain.state != 6 || GameMain.state == 6 && GameState.stateId == 1 && (GameState.subState == 11 || GameState.subState == 1)) 
			{
				graphics.setClip(0, 0, 240, 320);
				// A command index of 255 means no command box, so a plain strip is filled behind
				// the labels. Other indices pick a little-endian 16-bit box id from commandData.
				if (boxCommand != 255) 
				{
					copyStream();
					int boxId = commandData[boxCommand << 1] & 0xff | (commandData[(boxCommand << 1) + 1] & 0xff) << 8;
					int height = measureHeight(boxId);
					drawElement(boxId, true, 0, 320 - height, 240, height, 0);
					GraphicsWrapper g = graphics;
					if (mode == 1) 
					{
						if (params[253] == 1) 
						{
							sprites[14].draw(g, 100, 310, 2, 0, 3, 0);
						}
						if (params[254] == 1 && currentScreen != 37) 
						{
							sprites[14].draw(g, 140, 310, 3, 0, 3, 0);
						}
					}
				} 
				else 
				{
					graphics.setColor(12662042);
					graphics.fillRect(0, 299, 240, 320);
				}
				// While points are still being handed out on page 35 in state 4, the soft key
				// labels are not drawn.
				if (GameMain.state == 4 && currentScreen == 35 && !pointsDone) 
				{
					return;
				}
				graphics.setClip(0, 0, 240, 320);
				int leftLength = loadTextInto(currentText, softKeyTexts[0], 0);
				if (Sprite.rotated != 0) 
				{
					drawStyledText(56, 0, style, currentText, 0, leftLength, colorMode, 17);
				} 
				else 
				{
					// layout packs a horizontal margin in its low nibble and a vertical offset in its
					// high nibble. With layout 2, the left label sits at x 2 and y 318.
					drawStyledText(layout & 0xf, 320 - (layout >> 4) - 2, style, currentText, 0, leftLength, colorMode, 36);
				}
				int rightLength = loadTextInto(currentText, softKeyTexts[1], 0);
				if (Sprite.rotated != 0) 
				{
					drawStyledText(56, 217, style, currentText, 0, rightLength, colorMode, 17);
					return;
				}
				drawStyledText(240 - (layout & 0xf), 320 - (layout >> 4) - 2, style, currentText, 0, rightLength, colorMode, 40);
			}
		} 
		else if (GameMain.tutorialShown) 
		{
			return;
		}
	}

	/**
	 * This reads a zero-terminated string from screenData at dataPos. Inserting at the running
	 * index is the same as appending.
	 */
	private static String readString(StringBuffer buffer) 
	{
		buffer.setLength(0);
		int index = 0;
		char ch;
		while ((ch = (char) readByte()) != '\0') 
		{
			buffer.insert(index, ch);
			index++;
		}
		return buffer.toString();
	}

	/**
	 * This uses its own cursor, headerPos, so it never moves dataPos.
	 */
	private static int readHeaderByte() 
	{
		int value = screenData[headerPos] & 0xff;
		headerPos++;
		return value;
	}

	private static int readByte() 
	{
		int value = screenData[dataPos] & 0xff;
		dataPos++;
		return value;
	}

	/**
	 * Loads text base + index into buf. The returned length is what drawStyledText takes as len.
	 */
	public static int loadTextInto(TextBuffer buf, int base, int index) 
	{
		ImageLoader.loadText(base + index, buf);
		return buf.length();
	}

    public static TextBuffer resolveText(TextBuffer buffer, int source, int index) {
        // With bit 0x8000 set, the low 15 bits choose the label table. Otherwise source + index is
        // loaded as text and formatted with labels[0].
        if ((source & 0x8000) != 0) {
            int tableIndex = source & 32767;
            return labels[tableIndex][index].substring(0, labels[tableIndex][index].length());
        } else {
            ImageLoader.loadText(source + index, buffer);
            return buffer.format(labels[0]);
        }
    }

    private static int measureText(int ignored, TextBuffer text, int ignoredStart, int len) {
        Sprite.loadFont();
        // loadFont changes the font, so the cache is cleared to force the next drawStyledText to
        // reload.
        cachedStyle = -1;
        return Resources.textWidth(text, 0, len);
    }

    public static void drawText(GraphicsWrapper g, int x, int y, int style, TextBuffer text, int start, int len, int colorMode, int reserved, int anchor) {
        graphics = g;
        Resources.setGraphics(g);
        drawStyledText(x, y, style, text, start, len, colorMode, anchor);
    }

    public static void drawStyledText(int x, int y, int style, TextBuffer text, int start, int len, int colorMode, int anchor) {
        int drawX, drawY;
        // With rotated set, x and y swap and y counts back from 320, so x = 20 lands at
        // drawY = 300.
        if (Sprite.rotated != 0) {
            drawX = y;
            drawY = 320 - x;
        } else {
            drawX = x;
            drawY = y;
        }

        // The font reloads only when the style or color mode changes.
        if (cachedStyle != style || cachedMode != colorMode) {
            Sprite.loadFont();
            cachedMode = colorMode;
            cachedStyle = style;
        }

        // Slanted text: characters are placed one by one along the angle until x reaches 90,
        // then the rest is drawn in one piece
        if (mode == 1 && style == 3) {
            int originX = drawX;
            int originY = drawY;
            int distance = 0;
            int charX = originX;

            for (int i = start; i < start + len; ++i) {
                // The test uses the previous character's x, so the first character placed at or
                // past 90 is still drawn on its own before the rest is drawn in one piece.
                if (charX < 90) {
                    // cos and sin are scaled by 65536, so each product is shifted right 16 to get
                    // pixels along the slant.
                    charX = originX + (MathUtil.cos(71) * distance >> 16);
                    Resources.drawSubstring(text, i, 1, charX, originY + (MathUtil.sin(71) * distance >> 16), Sprite.identity(anchor));

                    Sprite.loadFont();
                    cachedStyle = -1;

                    int advance = Resources.textWidth(text, i, 1) + 1;

                    // Distance to the next character along the slant
                    int stepX = (MathUtil.cos(71) * advance >> 16) + 2;
                    int stepY = MathUtil.sin(71) * advance >> 16;
                    distance += MathUtil.sqrt(stepX * stepX + stepY * stepY);
                }
                else {
                    int restX = originX + (MathUtil.cos(71) * distance >> 16);
                    int restY = originY + (MathUtil.sin(71) * distance >> 16);
                    Sprite.loadFont();
                    cachedMode = colorMode;
                    // Setting the cache to style 0 means a following style-0 call with the same
                    // color mode skips the font reload.
                    cachedStyle = 0;

                    Resources.drawSubstring(text, i, start + len - i, restX, restY + 2, Sprite.identity(anchor));
                    return;
                }
            }
            return;
        }

        // FONT COLORS
        if (style == 0) {
            if (colorMode == 0 || colorMode == 1 || colorMode == 2 || colorMode == 5) {
                Sprite.fontInstance.setColor(16777215);
            } else if (colorMode == 3) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 4) {
                Sprite.fontInstance.setColor(16485128);
            }
        } else if (style == 1) {
            if (colorMode == 1) {
                Sprite.fontInstance.setColor(16777215);
            } else if (colorMode == 0) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 2) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 3) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 5) {
                Sprite.fontInstance.setColor(16458760);
            }
        } else if (style == 2) {
            if (colorMode == 0) {
                Sprite.fontInstance.setColor(16777215);
            }
        } else if (style == 3) {
            if (colorMode == 0) {
                Sprite.fontInstance.setColor(16777215);
            }
        } else if (mainMenuItems[carouselIndex] == 1) {
            Sprite.fontInstance.setColor(16458760);
        }

        Resources.drawSubstring(text, start, len, drawX, drawY, Sprite.identity(anchor));
    }

    private static int layoutText(int ignored, TextBuffer text, int ignoredStart, int len, int wrapWidth, int heightLimit) {
        Sprite.loadFont();
        cachedStyle = -1;

        char breakChar = '\\';
        int startIndex = 0;

        if (Resources.fontReady) {
            if (Resources.bitmapFont != null) {
                Resources.bitmapFont.setLineBreak(breakChar);
                String substring = text.toString();
                substring = substring.substring(startIndex, startIndex + len);
                short[] breaks = Resources.bitmapFont.wrapText(substring, wrapWidth, true);
                System.arraycopy(breaks, 0, lineBreaks, 0, breaks.length);
            }
        } else {
            ImageLoader.wrapText(text, startIndex, len, lineBreaks, wrapWidth, (short) breakChar);
        }

        int lineHeight = Resources.getLineHeight();
        // This is the number of whole lines that fit, e.g. 100 / 12 = 8.
        visibleLines = heightLimit / lineHeight;
        totalLines = lineBreaks[0];

        // params[253] is 1 only when scrolled below the first line.
        if (scrollOffset <= 0) {
            params[253] = 0;
        } else {
            params[253] = 1;
        }

        // params[254] is 1 while lines remain below the view, e.g. 5 + 8 < 20.
        if (scrollOffset + visibleLines >= totalLines) {
            params[254] = 0;
        } else {
            params[254] = 1;
        }

        // This is the height of all wrapped lines, not just the visible ones.
        return totalLines * lineHeight;
    }

    // Get font height for the active font.
    public static int lineHeight(int style) {
        Sprite.loadFont();
        cachedStyle = -1;
        return Resources.getLineHeight();
    }

    public static void drawWrappedText(GraphicsWrapper g, int start, int x, int y, int fontStyle, TextBuffer text, int colorMode, int anchor) {
        Resources.setGraphics(g);

        if (cachedStyle != fontStyle || cachedMode != colorMode) {
            Sprite.loadFont();
            cachedMode = colorMode;
            cachedStyle = fontStyle;
        }

        int count = visibleLines;
        // count is clamped to the lines left after start, and it is computed before start is
        // adjusted below.
        if (totalLines - start <= count) {
            count = totalLines - start;
        }

        if (start < 1) {
            start = 1;
        }

        // Line entries begin at index 1 because lineBreaks[0] holds the line count.
        if (start != 1) {
            ++start;
        }

        // If start runs past the last line, every line is drawn from the first.
        if (start > totalLines) {
            start = 1;
            count = totalLines;
        }

        g.setColor(16777215);
        Resources.drawLines(text, lineBreaks, start, count, x, y + 2, Sprite.identity(anchor));
    }

    private static void drawTiles(int offset, int x, int y, int width, int height, int columns, int rows) {
        int cellHeight = 0;
        // These arrays hold 3 entries, so columns and rows are at most 3.
        int[] colWidths = new int[]{0, 0, 0};
        int[] rowHeights = new int[]{0, 0, 0};
        // The 2 header bytes of this command are skipped, so offset points at its first child
        // cell.
        offset += 2;
        int firstCell = offset;

        // Column widths come from the first row, row heights from the first column
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                if (row == 0) {
                    colWidths[col] = measureWidth(offset);
                }
                if (col == 0) {
                    rowHeights[row] = measureHeight(offset);
                }
                offset += Renderer.measureSize(offset);
            }
        }

        int cell = firstCell;
        int drawY = y;

        for (int row = 0; row < rows; ++row) {
            // The middle row repeats to fill the height
            int repeatY = 1;
            if (row == 1) {
                // If the middle row height is 0, this division throws. For example, 100 - (10 +
                // 10) = 80 and 80 / 16 + 1 = 6 repeats.
                repeatY = (height - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
            }

            int rowStart = cell; // Save row start

            for (; repeatY > 0; repeatY--) {
                int drawX = x;
                cell = rowStart; // Reset horizontal progress

                for (int col = 0; col < columns; ++col) {
                    // The middle column repeats to fill the width
                    int repeatX = 1;
                    if (col == 1) {
                        // With width 100, side columns 10 and a middle of 16, 80 / 16 + 1 = 6
                        // tiles are drawn. Any tile reaching the right column is clipped.
                        repeatX = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                    }

                    int cellWidth = colWidths[col];
                    if (row == 1 && drawY + rowHeights[row] > y + height - rowHeights[2]) {
                        // The last repeat of the middle row is clipped to the bottom row's top
                        // edge. Every cell height is capped at nodeBox[7].
                        cellHeight = MathUtil.min(y + height - rowHeights[2] - drawY, nodeBox[7]);
                    } else {
                        cellHeight = MathUtil.min(rowHeights[row], nodeBox[7]);
                    }

                    for (; repeatX > 0; repeatX--) {
                        if (col == 1 && drawX + colWidths[col] >= x + width - colWidths[2]) {
                            cellWidth = x + width - colWidths[2] - drawX;
                        }

                        drawElement(cell, false, drawX, drawY, cellWidth, cellHeight, 0);
                        drawX += colWidths[col];
                    }

                    if (col == 1) {
                        // Snaps x to the right column however far the repeats overshot.
                        drawX = x + width - colWidths[2];
                    }

                    cell += Renderer.measureSize(cell);
                }

                drawY += cellHeight;
            }

            if (row == 1) {
                // Snaps y to the bottom row so it always sits flush with y + height.
                drawY = y + height - rowHeights[2];
            }
        }
    }

    private static int measureWidth(int pos) {
        int width = 0;
        // Each command is a type byte, one more byte, then its data. Values are read unsigned, 0
        // to 255.
        int type = commandData[pos] & 255;
        pos += 2;
        if (type == 1) {
            width = sprites[commandData[pos] & 255].getFrameWidth(commandData[pos + 1] & 255);
        } else if (type == 16) {
            width = commandData[pos + 1] & 255;
        } else if (type == 3) {
            width = sprites[commandData[pos] & 255].getFrameWidth(0);
        } else if (type == 6) {
            width = sprites[commandData[pos] & 255].getFrameWidth(0) * (commandData[pos + 1] & 255);
        } else if (type == 12) {
            width = commandData[pos] & 255;
        } else if (type == 7) {
            width = commandData[pos] & 255;
        } else if (type == 5) {
            width = commandData[pos] & 255;
        } else if (type == 8) {
            width = commandData[pos] & 255;
        } else if (type != 4 && type != 10) {
            if (type == 11) {
                width += measureWidth(pos);
            }
        } else {
            for (int i = 0; i < 3; ++i) {
                width += measureWidth(pos);
                pos += Renderer.measureSize(pos);
            }
        }

        return width;
    }

    private static int measureHeight(int pos) {
        int height = 0;
        int type = commandData[pos] & 255;
        pos += 2;
        if (type == 1) {
            height = sprites[commandData[pos] & 255].getFrameHeight(commandData[pos + 1] & 255);
        } else if (type == 16) {
            height = commandData[pos + 3] & 255;
        } else if (type == 3) {
            height = sprites[commandData[pos] & 255].getFrameHeight(0);
        } else if (type == 6) {
            height = sprites[commandData[pos] & 255].getFrameHeight(0);
        } else if (type == 12) {
            height = commandData[pos + 1] & 255;
        } else if (type == 7) {
            height = commandData[pos + 1] & 255;
        } else if (type == 8) {
            height = commandData[pos + 1] & 255;
        } else if (type == 10) {
            height += measureHeight(pos);
        } else if (type == 5) {
            height += commandData[pos + 1] & 255;
        } else if (type == 4) {
            // 3x3 grid: walk down the first column, skipping a whole row each step
            for (int i = 0; i < 3; ++i) {
                height += measureHeight(pos);
                int skipped = 0;

                do {
                    if (skipped >= 3) {
                        break;
                    }

                    pos += Renderer.measureSize(pos);
                    ++skipped;
                } while (true);
            }
        } else if (type == 11) {
            for (int i = 0; i < 3; ++i) {
                height += measureHeight(pos);
                pos += Renderer.measureSize(pos);
            }
        }

        return height;
    }

/*
 * Static drawing for screen elements described by byte command lists. All state lives in static
 * fields, so every draw shares the same scratch buffers and caches.
 */
    // Draws one element of a command list: byte 0 is the element type, byte 1 enables it.
    private static void drawElement(
        int start, boolean useGivenSize, int x, int y, int width, int height, int align) {
        // The clip is reset to the full 240x320 area first, so a clip left by an earlier element
        // or draw call does not cut this one. Align 1 anchors at the right edge and 2 at the
        // horizontal centre; anything else stays left. x is moved to match, and the anchor goes to
        // the draws below.
        graphics.setClip(0, 0, 240, 320);
        int anchor;
        if (align == 1) {
            x += width;
            anchor = 8;
        } else if (align == 2) {
            x += width / 2;
            anchor = 1;
        } else {
            anchor = 4;
        }
        // Types not listed here (2, 9, 13 to 15, and above 16) draw nothing.
        switch (commandData[start] & 0xff) {
            case 1:
                // When Sprite.rotated is set, most types are shifted 40 pixels right and 40 up.
                // Types 4, 6, 10 and 11 are not shifted.
                if (Sprite.rotated != 0) {
                    x += 40;
                    y -= 40;
                }
                // The clip keeps the frame inside the element box. Byte 2 is the sprite slot, byte
                // 3 the frame and byte 4 the variant.
                Sprite.setClip(graphics, x, y, width, height);
                if (commandData[start + 1] != 0
                    && sprites[commandData[start + 2] & 0xff] != null) {
                    sprites[commandData[start + 2] & 0xff].draw(graphics, x,
                        y, commandData[start + 3] & 0xff,
                        commandData[start + 4] & 0xff, anchor, 0);
                }
                break;

            // Same layout as type 1, but always frame 0, with byte 3 as the variant and no clip to
            // the box.
            case 3:
                if (Sprite.rotated != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] == 0
                    || sprites[commandData[start + 2] & 0xff] == null) {
                    break;
                }
                sprites[commandData[start + 2] & 0xff].draw(graphics, x, y,
                    0, commandData[start + 3] & 0xff, anchor, 0);
                break;

            case 4:
                if (commandData[start + 1] != 0) {
                    drawTiles(start, x, y, width, height, 3, 3);
                }
                break;

            case 5:
                if (Sprite.rotated != 0) {
                    // With rotated set, a full-width 240 box is widened to 320 instead of
                    // being shifted. Narrower boxes get the usual 40-pixel shift.
                    if (width == 240) {
                        width = 320;
                    } else {
                        x += 40;
                        y -= 40;
                    }
                }
                if (commandData[start + 1] == 0) {
                    break;
                }
                // Without useGivenSize, the size stored in bytes 2 and 3 (0 to 255)
                // replaces the caller's width and height.
                if (!useGivenSize) {
                    width = commandData[start + 2] & 0xff;
                    height = commandData[start + 3] & 0xff;
                }
                graphics.setClip(0, 0, 240, 320);
                // A negative byte 13 adds a solid block one pixel right and down, drawn before the
                // body so the body covers all but its right and bottom edge.
                if (commandData[start + 13] < 0) {
                    graphics.setColor((commandData[start + 10] & 0xff) << 16
                        | (commandData[start + 11] & 0xff) << 8
                        | commandData[start + 12] & 0xff);
                    Sprite.fillRectangle(graphics, x + 1, y + 1, width, height);
                }
                // Byte 14 is the alpha. 255 always takes the plain fill-and-border path at the
                // end. Other values are blended only while useAlpha is set; otherwise
                // drawTiledBackground paints the box.
                if (useAlpha
                    && (commandData[start + 14] & 0xff) != 255) {
                    // Translucent fill, drawn in 32x32 tiles from a cached pixel block
                    int argb = (commandData[start + 14] & 0xff) << 24
                        | (commandData[start + 4] & 0xff) << 16
                        | (commandData[start + 5] & 0xff) << 8
                        | commandData[start + 6] & 0xff;
                    // Bytes 14, 4, 5, 6 form the ARGB value; alpha 128 with RGB 16, 32, 48 gives
                    // 0x80102030.
                    if (fillColor != argb) {
                        for (int k = 0; k < 1024; k++) {
                            fillBuffer[k] = argb;
                        }
                        fillColor = argb;
                    }
                    Sprite.setClip(graphics, x, y, width, height);
                    // Tiles step in 32-pixel squares from the box origin. The last row and column
                    // may overrun the box and are cut by the clip set just above.
                    for (int px = x; px < x + width; px += 32) {
                        for (int py = y; py < y + height; py += 32) {
                            Sprite.drawPixels(graphics, fillBuffer, px,
                                py, 32, 32, true);
                        }
                    }
                } else if (!useAlpha
                    && (commandData[start + 14] & 0xff) != 255) {
                    drawTiledBackground(graphics, x, y, width, height);
                } else {
                    graphics.setColor((commandData[start + 4] & 0xff) << 16
                        | (commandData[start + 5] & 0xff) << 8
                        | commandData[start + 6] & 0xff);
                    Sprite.fillRectangle(graphics, x, y, width, height);
                    graphics.setColor((commandData[start + 7] & 0xff) << 16
                        | (commandData[start + 8] & 0xff) << 8
                        | commandData[start + 9] & 0xff);
                    // One less than the size, so the outline lies on the filled box's last row and
                    // column.
                    Sprite.drawRectangle(graphics, x, y, width - 1, height - 1);
                }
                break;

            case 6:
                if (commandData[start + 1] == 0) {
                    break;
                }
                // Bytes 5 to 8 hold a big-endian int compared against byte 4, which is read
                // signed. Below that limit the width shrinks in proportion: 3 of 6 on a 120-pixel
                // box gives 60. At or above it, the full width is used.
                int current = (commandData[start + 5] & 0xff) << 24
                    | (commandData[start + 6] & 0xff) << 16
                    | (commandData[start + 7] & 0xff) << 8
                    | commandData[start + 8] & 0xff;
                if (current < commandData[start + 4]) {
                    width = current * width / commandData[start + 4];
                }
                // The clip cuts the row of repeated sprites at the scaled width. Byte 3 sets how
                // many copies are drawn, each advanced by frame 0's width.
                Sprite.setClip(graphics, x, y, width, height);
                for (int count = commandData[start + 3] & 0xff; count > 0; count--) {
                    sprites[commandData[start + 2] & 0xff].draw(graphics, x,
                        y, 0, commandData[start + 9] & 0xff, anchor, 0);
                    x += sprites[commandData[start + 2] & 0xff]
                        .getFrameWidth(0);
                }
                break;

            case 7:
                if (Sprite.rotated != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] != 0) {
                    // Bytes 4 and 5 form a 16-bit text id, and byte 6 is passed along with it. The
                    // line extracted replaces currentText.
                    currentText = resolveText(currentText,
                        (commandData[start + 4] & 0xff) << 8
                            | commandData[start + 5] & 0xff,
                        commandData[start + 6] & 0xff);
                    // In mode 1, a few texts are wrapped into a box when byte 7's font measures
                    // them wider than the element. These are the ones where the id plus byte 6 is
                    // 333, 175 or 94, or whose content equals titleText. Every other text, and one
                    // in font 3, takes the single-line drawStyledText path below.
                    if (mode == 1
                        && (((commandData[start + 4] & 0xff) << 8
                        | commandData[start + 5] & 0xff)
                        + (commandData[start + 6] & 0xff) == 333
                        || ((commandData[start + 4] & 0xff) << 8
                        | commandData[start + 5] & 0xff)
                        + (commandData[start + 6] & 0xff) == 175
                        || ((commandData[start + 4] & 0xff) << 8
                        | commandData[start + 5] & 0xff)
                        + (commandData[start + 6] & 0xff) == 94 || currentText
                        .compareTo(titleText) == 0)
                        && measureText(commandData[start + 7] & 0xff,
                        currentText, 0, currentText.length()) > width) {
                        if ((commandData[start + 7] & 0xff) != 3) {
                            // The box is laid out from its left edge, so a centred position is
                            // moved back by half the width.
                            if (anchor == 1) {
                                x -= width / 2;
                            }
                            // Layout into titleScroller is redone only when titleScroller[1]
                            // differs from y. While it matches, the earlier layout is reused.
                            if (titleScroller[1] != y) {
                                initScroller(titleScroller, 3, x, y, width, height,
                                    currentText,
                                    commandData[start + 7] & 0xff,
                                    false, 1, 0, true);
                            }
                            drawScroller(graphics, x, y, width, height,
                                currentText,
                                commandData[start + 7] & 0xff,
                                commandData[start + 8] & 0xff, titleScroller,
                                1, 0);
                            break;
                        }
                    }
                    drawStyledText(x, y,
                        commandData[start + 7] & 0xff,
                        currentText, 0, currentText.length(),
                        commandData[start + 8] & 0xff, 16 | anchor);
                }
                break;

            case 8:
                if (Sprite.rotated != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] != 0) {
                    currentText = resolveText(currentText,
                        (commandData[start + 4] & 0xff) << 8
                            | commandData[start + 5] & 0xff,
                        commandData[start + 6] & 0xff);
                    // Returns the height the text needs within the given width and height.
                    int textHeight = layoutText(commandData[start + 7] & 0xff,
                        currentText, 0, currentText.length(), width, height);
                    // When byte 9 is zero, the background shrinks to the text and is centred
                    // vertically. Height 60 with text height 24 moves y down 18 and uses height
                    // 24.
                    if (commandData[start + 9] == 0) {
                        if (textHeight < height) {
                            y += (height - textHeight) / 2;
                            height = textHeight;
                        }
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor((commandData[start + 10] & 0xff) << 16
                            | (commandData[start + 11] & 0xff) << 8
                            | commandData[start + 12] & 0xff);
                        // 0xfffffe marks "no background": the colour is set, but the fill is
                        // skipped.
                        if (((commandData[start + 10] & 0xff) << 16
                            | (commandData[start + 11] & 0xff) << 8
                            | commandData[start + 12] & 0xff) != 0xfffffe) {
                            // The fill reaches one pixel left of the box and three pixels past its
                            // right edge.
                            Sprite.fillRectangle(graphics, x - 1, y, width + 4, height);
                        }
                    }
                    drawWrappedText(graphics, scrollOffset, x, y,
                        commandData[start + 7] & 0xff, currentText,
                        commandData[start + 8] & 0xff, 16 | anchor);
                }
                break;

            case 10:
                if (commandData[start + 1] != 0) {
                    drawTiles(start, x, y, width, height, 3, 1);
                }
                break;

            case 11:
                if (commandData[start + 1] != 0) {
                    drawTiles(start, x, y, width, height, 1, 3);
                }
                break;

            case 12:
                if (Sprite.rotated != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] != 0) {
                    // Bytes 6 to 9 hold the number as a big-endian int. Byte 4 is the font and
                    // byte 5 the colour passed to drawStyledText.
                    int number = (commandData[start + 6] & 0xff) << 24
                        | (commandData[start + 7] & 0xff) << 16
                        | (commandData[start + 8] & 0xff) << 8
                        | commandData[start + 9] & 0xff;
                    // Values from -99 to 999, the ones that fit counterText's three chars, take
                    // this short path. For example, -42 gives "-42" with length 3.
                    if (number < 1000 && number > -100) {
                        int pos;
                        if (number < 0) {
                            pos = 1;
                            counterText.setCharAt(0, '-');
                            number = -number;
                        } else {
                            pos = 0;
                        }
                        int length;
                        if (number < 10) {
                            length = pos + 1;
                            counterText.setCharAt(pos, (char) (number + 48));
                        } else if (number < 100) {
                            length = pos + 2;
                            counterText.setCharAt(pos, (char) (number / 10 + 48));
                            counterText.setCharAt(pos + 1, (char) (number % 10 + 48));
                        } else {
                            length = pos + 3;
                            // rest supplies the tens digit; the units digit comes from number % 10
                            // directly.
                            int rest = number % 100;
                            counterText.setCharAt(pos, (char) (number / 100 + 48));
                            counterText.setCharAt(pos + 1, (char) (rest / 10 + 48));
                            counterText.setCharAt(pos + 2, (char) (number % 10 + 48));
                        }
                        drawStyledText(x, y, commandData[start + 4] & 0xff,
                            counterText, 0, length,
                            commandData[start + 5] & 0xff, 16 | anchor);
                        break;
                    }
                    // Larger numbers, and -100 or lower: fixed digit count, leading zeros optional
                    byte[] buffer = digitBuffer;
                    // Byte 2 is how many low-order digits are printed, and byte 3 whether leading
                    // zeros are kept. digitBuffer needs room for that many bytes.
                    byte digitCount = commandData[start + 2];
                    byte keepZeros = commandData[start + 3];
                    int remaining = number;
                    int pos = 0;
                    if (remaining < 0) {
                        buffer[0] = 45;
                        remaining = -remaining;
                        pos = 1;
                    }
                    // divisor starts at 10 to the power digitCount-1. With 5 digits it is 10000,
                    // so 1234 prints "1234", or "01234" when zeros are kept. Digits above the
                    // count are dropped: 123456 with 4 digits prints "3456".
                    int divisor = 1;
                    for (int k = digitCount - 1; k > 0; k--) {
                        divisor *= 10;
                    }
                    for (int k = digitCount; k > 0; k--) {
                        int digit = remaining / divisor % 10;
                        // Once any digit is written, keepZeros is forced on, so inner zeros stay.
                        // The last digit is always written, so zero still shows "0".
                        if (k == 1 || keepZeros != 0 || digit != 0) {
                            buffer[pos] = (byte) (digit + 48);
                            keepZeros = 1;
                            pos++;
                        }
                        divisor /= 10;
                    }
                    numberText = decodeString(digitBuffer, 0, pos).copy();
                    drawStyledText(x, y, commandData[start + 4] & 0xff,
                        numberText, 0, pos,
                        commandData[start + 5] & 0xff, 16 | anchor);
                }
                break;

            case 16:
                if (commandData[start + 1] == 0) {
                    break;
                }
                // The caller's width is kept in mode 3 with action 15 and in mode 1 with action
                // 35. Otherwise byte 2 replaces it.
                if ((mode != 3 || currentScreen != 15)
                    && (mode != 1 || currentScreen != 35)) {
                    width = commandData[start + 2] & 0xff;
                }
                // Byte 3 is the box height and byte 4 the kind. Bytes 5 to 8 and 9 to 12 are
                // big-endian ints for index and value, read by each kind in its own way.
                int boxHeight = commandData[start + 3] & 0xff;
                int kind = commandData[start + 4] & 0xff;
                int index = (commandData[start + 5] & 0xff) << 24
                    | (commandData[start + 6] & 0xff) << 16
                    | (commandData[start + 7] & 0xff) << 8
                    | commandData[start + 8] & 0xff;
                int value = (commandData[start + 9] & 0xff) << 24
                    | (commandData[start + 10] & 0xff) << 16
                    | (commandData[start + 11] & 0xff) << 8
                    | commandData[start + 12] & 0xff;
                // Taken before the rotation shift below, so it uses the unshifted x.
                int centerX = x + width / 2;
                // Rows come in groups of 11 selected by params[144]. Group 2 starts at entry 22 of
                // squadValues, cellScores and formationSlots[0].
                int rowBase = params[144] * 11;
                if (Sprite.rotated != 0) {
                    x += 40;
                    y -= 40;
                }
                // Only modes 1 and 3 draw anything for type 16.
                switch (mode) {
                    case 1:
                        switch (kind) {
                            case 1:
                                switch (index) {
                                    case 0: {
                                        int rating = ratingFor(value, params[1]);
                                        int textColor = params[value + 88];
                                        decodeBuffer.setLength(0);
                                        decodeBuffer.appendNumber(rating);
                                        labels[1][0] = decodeBuffer.copy();
                                        // Anchor 17 is 16 combined with the centring anchor 1 used
                                        // for align 2 above.
                                        drawStyledText(centerX, y - 1, 1, labels[1][0], 0,
                                            decodeBuffer.length(), textColor, 17);
                                        break;
                                    }

                                    case 1: {
                                        // The bar sprite is centred in the box, and the fill is
                                        // inset 2 pixels on every side.
                                        int barX = x + (width - sprites[10].getFrameWidth(0)) / 2;
                                        int barY = y + (boxHeight - sprites[10].getFrameHeight(0)) / 2;
                                        sprites[10].draw(graphics, barX, barY, 0, 0, 20, 0);
                                        barY += 2;
                                        barX += 2;
                                        // squadValues run on a 0 to 25600 scale. 12800 on a frame 54
                                        // pixels wide fills 25 of the 50 inner pixels.
                                        int fillWidth = squadValues[value + rowBase]
                                            * (sprites[10].getFrameWidth(0) - 4) / 25600;
                                        int fillHeight = sprites[10].getFrameHeight(0) - 4;
                                        graphics.setColor(4109637);
                                        graphics.fillRect(barX, barY, fillWidth, fillHeight);
                                        break;
                                    }

                                    case 2: {
                                        int score = cellScores[value + rowBase];
                                        int iconWidth = sprites[9].getFrameWidth(0);
                                        int iconX = x + (width - sprites[9].getFrameWidth(0)) / 2;
                                        int iconY = y + (boxHeight - sprites[9].getFrameHeight(0)) / 2;
                                        sprites[9].draw(graphics, iconX, iconY, 0, 0, 20, 0);
                                        int barOffset;
                                        int mainColor;
                                        int edgeColor;
                                        // Each score unit is a 4-pixel block plus a 1-pixel edge.
                                        // Positive scores grow right, with the edge on each
                                        // block's left; negative ones grow leftward, with the edge
                                        // on the right. With a 40-pixel icon, +2 covers 22 to 31
                                        // and -2 covers 8 to 17, leaving 18 to 21 empty. A zero
                                        // score draws nothing.
                                        if (score > 0) {
                                            barOffset = iconWidth / 2 + 3 - 1;
                                            mainColor = 4109637;
                                            edgeColor = 2054690;
                                        } else {
                                            barOffset = iconWidth / 2 - 3 + 1 - 5 * MathUtil.abs(score);
                                            mainColor = 14492455;
                                            edgeColor = 7213331;
                                        }
                                        int step = 0;
                                        for (int k = 0; k < MathUtil.abs(score); k++) {
                                            if (score > 0) {
                                                graphics.setColor(edgeColor);
                                                graphics.fillRect(iconX + barOffset + step, iconY + 2, 1, 8);
                                                step++;
                                            }
                                            graphics.setColor(mainColor);
                                            graphics.fillRect(iconX + barOffset + step, iconY + 2, 4, 8);
                                            step += 4;
                                            if (score < 0) {
                                                graphics.setColor(edgeColor);
                                                graphics.fillRect(iconX + barOffset + step, iconY + 2, 1, 8);
                                                step++;
                                            }
                                        }
                                        break;
                                    }

                                    case 3: {
                                        // The space left after four frame widths is split into
                                        // three equal gaps between the four icons.
                                        int gap = (width
                                            - sprites[8].getFrameWidth(0)
                                            - sprites[8].getFrameWidth(1)
                                            - sprites[8].getFrameWidth(2)
                                            - sprites[8].getFrameWidth(7)) / 3;
                                        int textColor = params[value + 88];
                                        int secondFrame;
                                        int secondCount;
                                        // A zero count at value+121, +132 or +110 shows an empty
                                        // frame. A separate empty frame is used for the selected
                                        // row, where value equals selectedRow - firstOptionRow. A
                                        // non-zero count shows the filled frame and its number.
                                        if (params[value + 121] == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                secondFrame = 5;
                                            } else {
                                                secondFrame = 3;
                                            }
                                            secondCount = 0;
                                        } else {
                                            secondCount = params[value + 121];
                                            secondFrame = 0;
                                        }
                                        int thirdFrame;
                                        int thirdCount;
                                        if (params[value + 132] == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                thirdFrame = 5;
                                            } else {
                                                thirdFrame = 3;
                                            }
                                            thirdCount = 0;
                                        } else {
                                            thirdCount = params[value + 132];
                                            thirdFrame = 1;
                                        }
                                        int firstFrame;
                                        int firstCount;
                                        if (params[value + 110] == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                firstFrame = 9;
                                            } else {
                                                firstFrame = 8;
                                            }
                                            firstCount = 0;
                                        } else {
                                            firstCount = params[value + 110];
                                            firstFrame = 7;
                                        }
                                        int fourthFrame;
                                        // The fourth icon shows whether any of bits 0x1c0 are set
                                        // in the playerFlags entry for this row. When they are clear,
                                        // the selected row again gets its own frame.
                                        if ((playerFlags[formationSlots[0][value + rowBase]] & 0x1c0) == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                fourthFrame = 6;
                                            } else {
                                                fourthFrame = 4;
                                            }
                                        } else {
                                            fourthFrame = 2;
                                        }
                                        int iconY = y + (boxHeight - sprites[8].getFrameHeight(0)) / 2;
                                        sprites[8].draw(graphics, x, iconY, firstFrame, 0, 20, 0);
                                        if (firstCount != 0) {
                                            // decodeBuffer and labels[1][0] are shared scratch.
                                            // Each count overwrites the previous one, so it must
                                            // be drawn before the next is built.
                                            decodeBuffer.setLength(0);
                                            decodeBuffer.appendNumber(firstCount);
                                            labels[1][0] = decodeBuffer.copy();
                                            drawStyledText(x + sprites[8].getFrameWidth(firstFrame) + 2,
                                                iconY, 1, labels[1][0], 0,
                                                decodeBuffer.length(), textColor, 20);
                                        }
                                        // Positions advance by firstFrame's width, then frame 0's,
                                        // then frame 1's, each plus the gap.
                                        int pos = sprites[8].getFrameWidth(firstFrame) + gap;
                                        sprites[8].draw(graphics, x + pos, iconY, secondFrame, 0, 20, 0);
                                        if (secondCount != 0) {
                                            decodeBuffer.setLength(0);
                                            decodeBuffer.appendNumber(secondCount);
                                            labels[1][0] = decodeBuffer.copy();
                                            drawStyledText(x + pos + sprites[8].getFrameWidth(0) + 2,
                                                iconY, 1, labels[1][0], 0,
                                                decodeBuffer.length(), textColor, 20);
                                        }
                                        pos += sprites[8].getFrameWidth(0) + gap;
                                        sprites[8].draw(graphics, x + pos, iconY, thirdFrame, 0, 20, 0);
                                        if (thirdCount != 0) {
                                            decodeBuffer.setLength(0);
                                            decodeBuffer.appendNumber(thirdCount);
                                            labels[1][0] = decodeBuffer.copy();
                                            drawStyledText(x + pos + sprites[8].getFrameWidth(1) + 2,
                                                iconY, 1, labels[1][0], 0,
                                                decodeBuffer.length(), textColor, 20);
                                        }
                                        pos += sprites[8].getFrameWidth(1) + gap;
                                        sprites[8].draw(graphics, x + pos, iconY, fourthFrame, 0, 20, 0);
                                        break;
                                    }

                                    default:
                                        break;
                                }
                                break;

                            case 2: {
                                int labelHeight = lineHeight(1) + 4;
                                // For selectedRow 0 and 1, an icon with the flagOverlay pixel block is
                                // shown instead of the numbered badge. The block is 50x41 and
                                // offset 13 pixels up and left.
                                if (selectedRow < 2) {
                                    y += 8;
                                    int iconX = x + (width - sprites[2].getFrameWidth(0)) / 2;
                                    int iconY = y + (boxHeight - sprites[2].getFrameWidth(0)
                                        - (labelHeight << 1) - 4) / 2;
                                    Sprite.drawImage(graphics, badgeImages[HudInfo.currentIconIndex()], iconX, iconY);
                                    Sprite.drawPixels(graphics, flagOverlay, iconX - 13, iconY - 13, 50, 41, true);
                                    break;
                                }
                                int badgeX = x + (width - sprites[11].getFrameWidth(0)) / 2;
                                int badgeY = y + (boxHeight - sprites[11].getFrameHeight(0)
                                    - (labelHeight << 1) - 4) / 2;
                                sprites[11].draw(graphics, badgeX, badgeY, 0, 0, 20, 0);
                                int row = selectedRow - firstOptionRow;
                                int shirtNumber = params[row + 77];
                                int variant = lightShirt ? 1 : 0;
                                int numberY = badgeY + sprites[11].getFrameHeight(0) / 2;
                                // One-digit numbers are centred on the badge. Two digits share the
                                // spare width evenly, with the tens digit pulled 1 pixel left.
                                if (shirtNumber < 10) {
                                    sprites[12].draw(graphics, badgeX + sprites[11].getFrameWidth(0) / 2,
                                        numberY, shirtNumber, variant, 3, 0);
                                } else {
                                    int spare = sprites[11].getFrameWidth(0)
                                        - (sprites[12].getFrameWidth(shirtNumber / 10)
                                        + sprites[12].getFrameWidth(shirtNumber % 10));
                                    sprites[12].draw(graphics, badgeX + spare / 2 - 1,
                                        numberY, shirtNumber / 10, variant, 6, 0);
                                    sprites[12].draw(graphics,
                                        badgeX + sprites[12].getFrameWidth(shirtNumber / 10) + spare / 2,
                                        numberY, shirtNumber % 10, variant, 6, 0);
                                }
                                int rating = ratingFor(row, params[1]);
                                int background = params[157];
                                decodeBuffer.setLength(0);
                                // The label reads (rating plus score)/rating. It is coloured 2, 3
                                // or 0 for a positive, negative or zero score.
                                decodeBuffer.appendNumber(rating + cellScores[row + rowBase]);
                                decodeBuffer.append("/");
                                decodeBuffer.appendNumber(rating);
                                labels[1][0] = decodeBuffer.copy();
                                int textColor;
                                if (cellScores[row + rowBase] > 0) {
                                    textColor = 2;
                                } else if (cellScores[row + rowBase] < 0) {
                                    textColor = 3;
                                } else {
                                    textColor = 0;
                                }
                                // Two strips sit at the bottom of the box, widened first by one
                                // pixel to the left. The lower one shows text 27 for
                                // params[row+146]. The upper one, labelHeight+4 higher, shows the
                                // rating label.
                                int labelY = y + boxHeight - labelHeight;
                                x--;
                                width++;
                                graphics.setColor(background);
                                graphics.fillRect(x, labelY, width, labelHeight);
                                loadTextInto(labels[1][1], 27, params[row + 146]);
                                drawStyledText(x + width / 2, labelY + 2, 1, labels[1][1], 0,
                                    labels[1][1].length(), 1, 17);
                                labelY -= labelHeight + 4;
                                graphics.setColor(13750496);
                                graphics.fillRect(x, labelY, width, labelHeight);
                                drawStyledText(x + width / 2, labelY + 2, 1, labels[1][0], 0,
                                    labels[1][0].length(), textColor, 17);
                                break;
                            }

                            case 3:
                                // The text box is laid out only while textBoxState[4] is zero, but
                                // drawn on every call.
                                if (HudInfo.textBoxState[4] == 0) {
                                    initScroller(HudInfo.textBoxState, 3, x, y, width, boxHeight,
                                        HudInfo.infoText, 1, false, 1, 0, false);
                                }
                                drawScroller(graphics, x, y, width, boxHeight, HudInfo.infoText,
                                    1, 0, HudInfo.textBoxState, 1, 0);
                                break;

                            case 4: {
                                // config and pointProgress add up to a 0 to 10 score mapped onto 56
                                // pixels: 7 gives 39, and 10 or more fills the bar. pointProgress
                                // holds 6 entries, so index stays within 0 to 5.
                                int barWidth = (config[index + 39] + pointProgress[index]) * 56 / 10;
                                if (barWidth > 56) {
                                    barWidth = 56;
                                }
                                graphics.setClip(0, 0, 240, 320);
                                sprites[27].draw(graphics, x, y, 2, 0, 20, 0);
                                drawTiledRow(graphics, sprites[27], 3, x + 5, y + 3, barWidth);
                                break;
                            }

                            case 5: {
                                drawTiledBackground(graphics, x, y, width, boxHeight);
                                // Edges are tiled 16 pixels at a time: a 16x8 top piece, a 16x3
                                // bottom piece and 3x16 side pieces. The side pieces start 3
                                // pixels down.
                                for (int px = x; px < x + width; px += 16) {
                                    Sprite.drawPixels(graphics, frameTopPixels,
                                        px, y, 16, 8, true);
                                    Sprite.drawPixels(graphics, frameBottomPixels,
                                        px, y + boxHeight - 3, 16, 3, true);
                                }
                                for (int py = y + 3; py < y + boxHeight; py += 16) {
                                    Sprite.drawPixels(graphics, frameSidePixels, x,
                                        py, 3, 16, true);
                                    Sprite.drawPixels(graphics, frameSidePixels,
                                        x + width - 3, py, 3, 16, true);
                                }
                                // Packed layer variants of the animated player figure
                                int look = (params[2] & 3) << 9
                                    | (params[0] & 3) << 3
                                    | (params[1] & 3) << 1;
                                // The figure's left edge is 24 pixels left of the box centre. Its
                                // top sits 48 pixels above the centre plus half of playerSpriteWidth.
                                int figureY = y + (boxHeight >> 1) + (playerSpriteWidth >> 1) - 48;
                                int frame = animFrame;
                                int figureX = x + (width >> 1) - 24;
                                // look carries params[2] in bits 9-10, params[0] in bits 3-4 and
                                // params[1] in bits 1-2. Values 1, 2, 3 for params[0], [1], [2]
                                // give 1548.
                                int variant4 = look >> 9 & 3;
                                int variant0 = look >> 8 & 1;
                                int variant3 = look >> 3 & 3;
                                int variant12 = look >> 1 & 3;
                                playerSprites[0].draw(graphics, figureX, figureY, frame, variant0, 20, 0);
                                playerSprites[1].draw(graphics, figureX, figureY, frame, variant12, 20, 0);
                                playerSprites[2].draw(graphics, figureX, figureY, frame, variant12, 20, 0);
                                playerSprites[3].draw(graphics, figureX, figureY, frame, variant3, 20, 0);
                                playerSprites[4].draw(graphics, figureX, figureY, frame, variant4, 20, 0);
                                int now = (int) GameView.elapsedTime();
                                // Frames advance at most one per call, once more than 1000/animFps
                                // ms has passed (83 ms at 12 fps), so animFps must not be 0. The
                                // int cast still gives correct differences across wrap-around for
                                // gaps under about 24 days.
                                if (now - lastFrameTime > 1000 / animFps) {
                                    if (++animFrame == animFrameCount) {
                                        animFrame = 0;
                                    }
                                    lastFrameTime = now;
                                }
                                repaintCount = 1;
                                break;
                            }

                            case 6: {
                                graphics.setClip(x, y, width, boxHeight);
                                sprites[23].draw(graphics, x, y, 0, 0, 20, 0);
                                int[][] positions = Tables.buildGrid(params[1],
                                    params[2], width, boxHeight, 10, 1);
                                int frame = 0;
                                // Each of the 11 positions picks frame 8, 10, 12 or 14 from its
                                // third field. The next frame up marks the selected row, but only
                                // in group 0 (params[144] zero).
                                for (int k = 0; k < 11; k++) {
                                    switch (positions[k][2]) {
                                        case 0:
                                            frame = 8;
                                            break;
                                        case 1:
                                            frame = 10;
                                            break;
                                        case 2:
                                            frame = 12;
                                            break;
                                        case 3:
                                            frame = 14;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (selectedRow >= firstOptionRow
                                        && params[144] == 0
                                        && k == selectedRow - firstOptionRow) {
                                        frame++;
                                    }
                                    // Markers in the top half move up one pixel; this changes the
                                    // returned positions array itself.
                                    if (positions[k][1] <= boxHeight / 2) {
                                        positions[k][1]--;
                                    }
                                    sprites[26].draw(graphics, x + positions[k][0],
                                        y + positions[k][1], frame, 0, 3, 0);
                                }
                                break;
                            }

                            case 7: {
                                graphics.setClip(x, y, width, boxHeight);
                                int px = x;
                                // Five frame-1 tiles draw the empty track. The clip then narrows
                                // to the fill width and frame-0 tiles are drawn over them, so only
                                // the filled part shows. The fill never drops below one tile
                                // width.
                                for (int k = 0; k < 5; k++) {
                                    sprites[13].draw(graphics, px, y, 1, 0, 20, 0);
                                    px += sprites[13].getFrameWidth(0);
                                }
                                // computeMorale gives a percentage: 60 on a 100-pixel box fills 60
                                // pixels.
                                int fillWidth = MathUtil.max(width * computeMorale(value) / 100,
                                    sprites[13].getFrameWidth(0));
                                graphics.setClip(x, y, fillWidth, boxHeight);
                                int fillX = x;
                                for (int k = 0; k < 5; k++) {
                                    sprites[13].draw(graphics, fillX, y, 0, 0, 20, 0);
                                    fillX += sprites[13].getFrameWidth(0);
                                }
                                break;
                            }

                            case 8: {
                                graphics.setClip(x, y, width, boxHeight);
                                int px = x;
                                for (int k = 0; k < 5; k++) {
                                    sprites[13].draw(graphics, px, y, 1, 0, 20, 0);
                                    px += sprites[13].getFrameWidth(0);
                                }
                                // config[68] maps 50 to 90 onto the width, so 70 fills half.
                                // Values near or below 50 still show one tile.
                                int fillWidth = MathUtil.max(width * (config[68] - 50) / 40,
                                    sprites[13].getFrameWidth(0));
                                graphics.setClip(x, y, fillWidth, boxHeight);
                                int fillX = x;
                                for (int k = 0; k < 5; k++) {
                                    sprites[13].draw(graphics, fillX, y, 0, 0, 20, 0);
                                    fillX += sprites[13].getFrameWidth(0);
                                }
                                break;
                            }

                            case 9: {
                                // The panel uses the current boxStack entry rather than x and y,
                                // so the rotation shift is applied to those coordinates here.
                                int frameX = boxStack[boxDepth][0];
                                int frameY = boxStack[boxDepth][1];
                                int frameWidth = boxStack[boxDepth][2];
                                int frameHeight = boxStack[boxDepth][3];
                                if (Sprite.rotated != 0) {
                                    frameX += 40;
                                    frameY -= 40;
                                }
                                drawFrameBorder(frameX, frameY, frameWidth, frameHeight);
                                break;
                            }

                            case 10: {
                                // pointsLeft is a percentage of the 173-pixel fill: 50 gives 86.
                                int fillWidth = pointsLeft * 173 / 100;
                                sprites[27].draw(graphics, x, y, 0, 0, 20, 0);
                                drawTiledRow(graphics, sprites[27], 1, x + 5, y + 3, fillWidth);
                                break;
                            }

                            case 11: {
                                // Dividing by at least params[6] keeps the fill within 173 pixels:
                                // 30 of a maximum of 60 gives 86.
                                int max = MathUtil.max(params[6], HudInfo.maxProgress());
                                int fillWidth = params[6] * 173 / max;
                                sprites[27].draw(graphics, x, y, 0, 0, 20, 0);
                                drawTiledRow(graphics, sprites[27], 1, x + 5, y + 3, fillWidth);
                                break;
                            }

                            case 12:
                                Sprite.drawPixels(graphics, flagOverlay, x, y, width, boxHeight, true);
                                break;

                            case 13:
                                // standingsOrder entries are signed bytes used as columns of
                                // groupTables[shownGroup]. index+listScroll must stay below
                                // 10.
                                loadFlagSprite(0, groupTables[shownGroup][standingsOrder[index + listScroll]]);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;

                            case 14: {
                                // Carousel of choices scrolling around the screen centre
                                graphics.setClip(0, 0, 240, 320);
                                int arrowBase = 0;
                                int textId = 0;
                                // Three pairs of items are drawn 96 pixels apart on either side of
                                // x 120, all moved by carouselOffset. k 0 draws the centre item
                                // twice.
                                for (int k = 0; k < 3; k++) {
                                    // arrowBase ends as 175, which puts the arrows at y 183.
                                    arrowBase = 160;
                                    arrowBase += 15;
                                    int leftX = 120 - k * 96 + carouselOffset;
                                    // Items sit lower the nearer they are to x 120: the lift is 12
                                    // at x 120 (y 187) and 2 at x 24 (y 177).
                                    int leftLift = (120 - MathUtil.abs(120 - leftX)) / 10;
                                    int leftIndex = carouselIndex - k;
                                    // Indices wrap once around carouselSize. That is enough while
                                    // carouselIndex is in range and carouselSize is at least 2.
                                    if (leftIndex < 0) {
                                        leftIndex = carouselSize + leftIndex;
                                    }
                                    int rightIndex = carouselIndex + k;
                                    if (rightIndex > carouselSize - 1) {
                                        rightIndex -= carouselSize;
                                    }
                                    iconSprite.draw(graphics, leftX, leftLift + 175,
                                        mainMenuItems[leftIndex], 0, 20, 0);
                                    int rightX = 120 + k * 96 + carouselOffset;
                                    int rightLift = (120 - MathUtil.abs(120 - rightX)) / 10;
                                    iconSprite.draw(graphics, rightX, rightLift + 175,
                                        mainMenuItems[rightIndex], 0, 20, 0);
                                }
                                // The caption and arrows are hidden while backPressed or
                                // forwardPressed is set. The caption follows the centre item's
                                // mainMenuItems value, and an unlisted value leaves text id 0.
                                // Value 1 also changes the font colour, which is reset before the
                                // header text below.
                                if (!backPressed && !forwardPressed) {
                                    switch (mainMenuItems[carouselIndex]) {
                                        case 0:
                                            textId = 63;
                                            break;
                                        case 1:
                                            Sprite.fontInstance.setColor(16458760);
                                            textId = 158;
                                            break;
                                        case 2:
                                            textId = 64;
                                            break;
                                        case 3:
                                            textId = 65;
                                            break;
                                        case 4:
                                            textId = 10;
                                            break;
                                        case 5:
                                            textId = 66;
                                            break;
                                        default:
                                            break;
                                    }
                                    loadTextInto(currentText, textId, 0);
                                    int textX;
                                    int textY;
                                    // With rotated set, the caption moves from (120, 224) to
                                    // (224, 200).
                                    if (Sprite.rotated != 0) {
                                        textX = 224;
                                        textY = 200;
                                    } else {
                                        textX = 120;
                                        textY = 224;
                                    }
                                    Resources.drawSubstring(currentText, 0, currentText.length(),
                                        textX, textY, Sprite.identity(17));
                                    int arrowY = arrowBase + 8;
                                    sprites[14].draw(graphics, 72, arrowY, 0, 0, 2, 0);
                                    sprites[14].draw(graphics, 168, arrowY, 1, 0, 2, 0);
                                }
                                // Centred on (120, 96).
                                titleSprite.draw(graphics,
                                    120 - (titleSprite.getFrameWidth(0) >> 1),
                                    96 - (titleSprite.getFrameHeight(0) >> 1), 0, 0, 20, 0);
                                // 48-pixel strips are tiled every 32 rows down both sides, at x 0
                                // and x 192, so the right one ends at 240.
                                for (int py = 0; py < 320; py += 32) {
                                    Sprite.drawPixels(graphics, iconAlphaLeft, 0, py, 48, 32, true);
                                    Sprite.drawPixels(graphics, iconAlphaRight, 192, py, 48, 32, true);
                                }
                                sprites[5].draw(graphics, 0, 0, 0, 0, 20, 0);
                                loadTextInto(currentText, 89, 0);
                                Sprite.fontInstance.setColor(16777215);
                                drawStyledText(7, 38, 3, currentText, 0,
                                    currentText.length(), 0, 20);
                                break;
                            }

                            case 15:
                                loadFlagSprite(0, gameState[29]);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;

                            case 16: {
                                int flagId;
                                // When gameState[7] is 1, the flag id comes from poolFixtureIds.
                                // Otherwise the slot index is looked up in the groupTables row
                                // gameState[30]. Kind 17 reads column 1 of the same tables.
                                if (gameState[7] == 1) {
                                    flagId = Cache.poolFixtureIds[index][0];
                                } else {
                                    flagId = groupTables[gameState[30]][Cache.roundFixtureColumns[index][0]];
                                }
                                loadFlagSprite(0, flagId);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;
                            }

                            case 17: {
                                int flagId;
                                if (gameState[7] == 1) {
                                    flagId = Cache.poolFixtureIds[index][1];
                                } else {
                                    flagId = groupTables[gameState[30]][Cache.roundFixtureColumns[index][1]];
                                }
                                loadFlagSprite(0, flagId);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;
                            }

                            case 18:
                            case 19: {
                                // Kinds 18 and 19 both draw the flag stored in byte 1 of the
                                // item's row.
                                loadFlagSprite(0, cupEntries[pairedEntries[index]][1]);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;
                            }

                            default:
                                break;
                        }
                        break;

                    case 3:
                        switch (kind) {
                            case 1:
                                Sprite.drawImage(graphics, badgeImages[index], x, y);
                                break;

                            case 2:
                                // The box is laid out once after scorersVisible[index] is set; then the
                                // flag is cleared and scorerScrollers[index][2] reset to 0.
                                // HudInfo.textSet picks scorerLists or lastScorerTexts, and the
                                // layout and the draw below must use the same set.
                                if (scorersVisible[index]) {
                                    if (HudInfo.textSet == 0) {
                                        initScroller(scorerScrollers[index], 3, x, y,
                                            width, boxHeight, scorerLists[index], 1, false,
                                            1, 0, false);
                                        scorersVisible[index] = false;
                                        scorerScrollers[index][2] = 0;
                                    } else {
                                        initScroller(scorerScrollers[index], 3, x, y,
                                            width, boxHeight, lastScorerTexts[index], 1,
                                            false, 1, 0, false);
                                        scorersVisible[index] = false;
                                        scorerScrollers[index][2] = 0;
                                    }
                                }
                                if (HudInfo.textSet == 0) {
                                    drawScroller(graphics, x, y, width, boxHeight,
                                        scorerLists[index], 1, 1,
                                        scorerScrollers[index], 1, 0);
                                } else {
                                    drawScroller(graphics, x, y, width, boxHeight,
                                        lastScorerTexts[index], 1, 1,
                                        scorerScrollers[index], 1, 0);
                                }
                                break;

                            case 3: {
                                int fillWidth = pointsLeft * 173 / 100;
                                sprites[7].draw(graphics, x, y, 0, 0, 20, 0);
                                drawTiledRow(graphics, sprites[7], 1,
                                    x + 5, y + 3, fillWidth);
                                break;
                            }

                            case 4: {
                                int frameX = boxStack[boxDepth][0];
                                int frameY = boxStack[boxDepth][1];
                                int frameWidth = boxStack[boxDepth][2];
                                int frameHeight = boxStack[boxDepth][3];
                                if (Sprite.rotated != 0) {
                                    frameX += 40;
                                    frameY -= 40;
                                }
                                drawFrameBorder(frameX, frameY, frameWidth, frameHeight);
                                break;
                            }

                            case 5:
                                Sprite.drawPixels(graphics, flagOverlay, x, y,
                                    width, boxHeight, true);
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    // Size in bytes of the command entry starting at pos.
    private static int measureSize(int pos) {
        int size = 0;
        // Unknown tags measure as 0 bytes.
        switch (commandData[pos] & 0xFF) {
            case 1:
                size = 5;
                break;
            case 3:
                size = 4;
                break;
            case 4:
                pos += 2;
                size += 2;
                for (int k = 0; k < 9; k++) {
                    int child = measureSize(pos);
                    size += child;
                    pos += child;
                }
                break;
            case 5:
                size = 15;
                break;
            case 6:
                size = 10;
                break;
            case 7:
                size = 9;
                break;
            case 8:
                size = 13;
                break;
            case 10:
            case 11:
                pos += 2;
                size += 2;
                for (int k = 0; k < 3; k++) {
                    int child = measureSize(pos);
                    size += child;
                    pos += child;
                }
                break;
            case 12:
                size = 10;
                break;
            case 16:
                size = 21;
                break;
        }
        return size;
    }

    private static void copyStream() {
        // arraycopy throws if commandEnd is below commandStart.
        System.arraycopy(screenData, commandStart, commandData, 0, commandEnd - commandStart);
    }

    // Patches bytes of the command buffer; the values are read in any case but only stored when write is set.
    private static void decodeFrame(boolean write) {
        int count = readByte();
        for (int i = 0; i < count; i++) {
            int element = readByte();
            // Destination is the 16-bit little-endian base stored at commandData[2*element], plus
            // the offset byte plus 1. For example, base bytes 0x10,0x01 give 272, and an offset
            // byte of 3 gives 276.
            int dst = readByte() + 1
                    + ((commandData[element << 1] & 0xFF) | ((commandData[(element << 1) + 1] & 0xFF) << 8));
            int flags = readByte();
            int paramIndex = 0;
            if ((flags & 0xC0) != 0) {
                paramIndex = readByte();
            }
            int byteIndex = 0;
            // The low 3 bits of flags give how many bytes are written, from 0 to 7. Bit 0x40 wins
            // over 0x80. Bit 0x80 writes params[paramIndex] high byte first. With a count of 4 and
            // 0x01020304, it writes 01, 02, 03, 04.
            while (byteIndex < (flags & 7)) {
                int value;
                if ((flags & 0x40) != 0) {
                    value = 0;
                    if (scrollState[7] > 0 || totalLines > visibleLines) {
                        value = 1;
                    }
                } else if ((flags & 0x80) != 0) {
                    value = (params[paramIndex] >> (((flags & 7) - 1 - byteIndex) << 3)) & 0xFF;
                } else {
                    // This byte is consumed even when write is false, so the stream stays aligned
                    // for the next entry.
                    value = readByte();
                }
                if (write) {
                    commandData[dst] = (byte) value;
                }
                byteIndex++;
                dst++;
            }
        }
    }

    // Draws one node and its children; returns the updated node counter.
    private static int renderNode(int node, int flags, int dx, int dy) {
        int closingElement = 0xFF;
        int[] box = nodeBox;
        int header = readByte();
        for (int k = 0; k < 4; k++) {
            int v = (screenData[dataPos] & 0xFF) | ((screenData[dataPos + 1] & 0xFF) << 8);
            dataPos += 2;
            box[k] = v;
        }
        if ((flags & 1) != 0) {
            flags = 0;
            box[0] -= scrollState[1];
            box[1] -= scrollState[6];
            // This flag makes the node hidden when its row falls outside 0..scrollState[8]. The flag
            // is passed on, so the children are hidden as well.
            if (scrollState[7] > 0 && (box[1] < 0 || box[1] >= scrollState[8])) {
                flags = 2;
            }
        }
        box[0] += dx;
        box[1] += dy;
        int px = box[0];
        int py = box[1];
        int elementId;
        int childCount;
        int placement;
        if ((header & 3) < 2) {
            int selectedElementId = 0xFF;
            elementId = 0xFF;
            childCount = readByte();
            if ((header & 0x80) != 0) {
                elementId = readByte();
            }
            if ((header & 0x40) != 0) {
                selectedElementId = readByte();
            }
            if (inSelectedRow && selectedElementId != 0xFF) {
                elementId = selectedElementId;
            }
            if ((header & 0x20) != 0) {
                readByte();
                // This replaces flags entirely, dropping a hide flag set above. Children then get
                // the scrollState offset.
                flags = 1;
            }
            if ((header & 0x10) != 0) {
                px -= scrollState[1];
            }
            if ((header & 8) != 0) {
                closingElement = readByte();
            }
            // Leaf nodes never refresh box[4..7], so their layout cases below measure against the
            // box last stored here by any container node. For the same reason, nodeBox is one
            // static array shared by every recursion level.
            System.arraycopy(box, 0, box, 4, 4);
            placement = 0;
        } else if ((header & 3) == 3) {
            int frame = readByte();
            // This resets the command buffer before patching. The copy after the subtree restores
            // it, undoing both decodeFrame passes.
            copyStream();
            decodeFrame(true);
            if ((header & 0x80) != 0) {
                // Bit 0x80 sets inSelectedRow only when rowCount is 0 or this node is selectedRow.
                // It then skips 4 bytes and a length-prefixed block, and counts the node.
                if (rowCount == 0 || selectedRow == node) {
                    inSelectedRow = true;
                    scriptPos = dataPos;
                }
                dataPos += 4;
                int skip = readByte();
                dataPos += skip;
                node++;
            }
            int savedPos = dataPos;
            // The table at frameTable holds one 16-bit little-endian start offset per frame.
            dataPos = (screenData[frameTable + (frame << 1)] & 0xFF)
                    | ((screenData[frameTable + (frame << 1) + 1] & 0xFF) << 8);
            readByte();
            decodeFrame(inSelectedRow);
            renderNode(node, flags, px, py);
            // inSelectedRow is cleared after the subtree, so it affects only the referenced
            // frame's patching and element choice.
            inSelectedRow = false;
            copyStream();
            dataPos = savedPos;
            return node;
        } else {
            elementId = readByte();
            placement = readByte();
            childCount = 0;
        }
        // Flag 2 suppresses this node's own drawing and closing element, but its children are still
        // visited.
        if ((flags & 2) != 0) {
            elementId = 0xFF;
            closingElement = 0xFF;
        }
        if (elementId != 0xFF && (flags & 2) == 0) {
            int elementStart = (commandData[elementId << 1] & 0xFF) | ((commandData[(elementId << 1) + 1] & 0xFF) << 8);
            int effect = placement >> 2;
            // Every layout change to box[0] or box[1] moves where drawElement draws this node.
            int bx = box[0];
            int by = box[1];
            int bw = box[2];
            int bh = box[3];
            boolean doDraw = true;
            if (mode == 1 && currentScreen == 20 && !entryVisible) {
                doDraw = false;
            }
            switch (mode) {
                case 1:
                    if (effect == 35) {
                        if (inSelectedRow) {
                            slideLimit = 15;
                        }
                    } else if (effect == 36) {
                        slideLimit = 0;
                    } else if (effect == 40) {
                        Cache.paint(graphics);
                    } else if (effect == 41) {
                        graphics.setClip(bx, by, bw, bh);
                        sprites[25].draw(graphics, bx, by, 0, 0, 20, 0);
                        int bottom = by + bh;
                        int right = bx + bw;
                        for (int n = 1; n < 11; n++) {
                            int hi = 0;
                            // hi selects the alternate sprite frame, so the frame index is twice
                            // the table entry plus hi.
                            if (Tables.choicePosition[params[3]] == Tables.slotCodes[Tables.choiceFormation[params[3]]][n]) {
                                hi = 1;
                            }
                            sprites[26].draw(graphics, right - formationGrid[n][0], bottom - formationGrid[n][1],
                                    (formationGrid[n][2] << 1) + hi, 0, 3, 0);
                        }
                    } else if (effect == 47) {
                        drawnEntries++;
                        entryVisible = true;
                        // drawnEntries counts these elements. Once it passes entryCount, this one
                        // is hidden, and on screen 20 so is all that follows until effect 48.
                        if (drawnEntries > entryCount) {
                            entryVisible = false;
                            doDraw = false;
                        }
                    } else if (effect == 48) {
                        entryVisible = true;
                    } else if (effect == 44 || effect == 45) {
                        int[] pts = new int[12];
                        int cx = bx + (bw >> 1) - 1;
                        int cy = by + (bh >> 1) - 1;
                        int[] order = {3, 0, 4, 1, 5, 2};
                        // This resets the clip to the full 240x320 area, undoing any box clip set
                        // earlier.
                        graphics.setClip(0, 0, 240, 320);
                        sprites[20].draw(graphics, bx, by, 0, 0, 20, 0);
                        sprites[20].draw(graphics, bx, by, language + 1, 0, 20, 0);
                        if (effect == 44) {
                            graphics.setColor(16763955);
                            int idx = 0;
                            for (int a = 0; a < 3; a++) {
                                for (int b = 0; b < 2; b++) {
                                    int slot = order[idx];
                                    // The value is clamped to 55..100 and scaled to 0..28. For
                                    // example, 100 gives 28, 80 gives 25*28/45 = 15, and 55 or
                                    // less gives 0.
                                    int len = (MathUtil.max(MathUtil.min(config[slot + 33], 100), 55) - 55) * 28 / 45;
                                    int sign = (b == 0) ? 1 : -1;
                                    pts[slot << 1] = cx + sign * ((len * MathUtil.cos(a * 42)) >> 16);
                                    pts[(slot << 1) + 1] = cy + sign * ((len * MathUtil.sin(a * 42)) >> 16);
                                    idx++;
                                }
                            }
                            for (int a = 0; a < 6; a++) {
                                int x1 = pts[a << 1];
                                int y1 = pts[(a << 1) + 1];
                                int x2;
                                int y2;
                                if (a == 5) {
                                    x2 = pts[0];
                                    y2 = pts[1];
                                } else {
                                    x2 = pts[(a + 1) << 1];
                                    y2 = pts[((a + 1) << 1) + 1];
                                }
                                graphics.drawLine(x1, y1, x2, y2);
                            }
                        } else {
                            int count;
                            if (currentScreen == 16 || currentScreen == 37) {
                                count = 2;
                            } else {
                                count = 1;
                            }
                            int[] src = teamRatings[0];
                            if (currentScreen == 0 && selectedRow >= firstOptionRow) {
                                playerRatings[0] = params[33 + (selectedRow - 2)];
                                playerRatings[1] = params[44 + (selectedRow - 2)];
                                playerRatings[2] = params[55 + (selectedRow - 2)];
                                playerRatings[3] = params[66 + (selectedRow - 2)];
                                playerRatings[4] = params[55 + (selectedRow - 2)];
                                playerRatings[5] = params[55 + (selectedRow - 2)];
                                src = playerRatings;
                            }
                            for (int a = 0; a < count; a++) {
                                if (currentScreen != 0 || selectedRow < firstOptionRow) {
                                    src = teamRatings[a];
                                }
                                if ((colorPairs[a << 1] & 0xFF) > (colorPairs[a << 1] >> 16)
                                        && ((colorPairs[a << 1] >> 8) & 0xFF) > (colorPairs[a << 1] & 0xFF)) {
                                    graphics.setColor(colorPairs[(a << 1) + 1]);
                                } else {
                                    graphics.setColor(colorPairs[a << 1]);
                                }
                                int slotIdx = 0;
                                for (int b = 0; b < 3; b++) {
                                    for (int c = 0; c < 2; c++) {
                                        int slot = order[slotIdx];
                                        // Values scale by 28/90, so 90 gives 28 and 45 gives 14.
                                        int len = src[slotIdx] * 28 / 90;
                                        int sign = (c == 0) ? 1 : -1;
                                        pts[slot << 1] = cx + sign * ((len * MathUtil.cos(b * 42)) >> 16);
                                        pts[(slot << 1) + 1] = cy + sign * ((len * MathUtil.sin(b * 42)) >> 16);
                                        slotIdx++;
                                    }
                                }
                                for (int b = 0; b < 6; b++) {
                                    int x1 = pts[b << 1];
                                    int y1 = pts[(b << 1) + 1];
                                    int x2;
                                    int y2;
                                    if (b == 5) {
                                        x2 = pts[0];
                                        y2 = pts[1];
                                    } else {
                                        x2 = pts[(b + 1) << 1];
                                        y2 = pts[((b + 1) << 1) + 1];
                                    }
                                    int dx1 = MathUtil.cos(b * 42) >> 16;
                                    int dy1 = MathUtil.sin(b * 42) >> 16;
                                    int dx2;
                                    int dy2;
                                    if (b == 5) {
                                        dx2 = MathUtil.cos(0) >> 16;
                                        dy2 = MathUtil.sin(0) >> 16;
                                    } else {
                                        dx2 = MathUtil.cos((b + 1) * 42) >> 16;
                                        dy2 = MathUtil.sin((b + 1) * 42) >> 16;
                                    }
                                    graphics.drawLine(x1, y1, x2, y2);
                                    graphics.drawLine(x1 + dx1, y1 + dy1, x2 + dx2, y2 + dy2);
                                }
                            }
                        }
                    }
                    if (effect == 1) {
                        box[0] = (short) box[4];
                        // This centres vertically in the stored box. For example, y 100, box
                        // height 40 and element height 10 give 115.
                        box[1] = (short) (box[5] + box[7] / 2 - box[3] / 2);
                    }
                    if (effect >= 2 && effect <= 11) {
                        int gx = 0;
                        int gy = 0;
                        int rows = Tables.rowSizes[params[1]][0];
                        int col = 0;
                        // effect becomes 1..10. The loop subtracts row sizes to find the column col,
                        // the index gx within that row and the row size gy. If effect lies past
                        // every row, gx and gy stay 0 and y stays at box[5].
                        effect--;
                        for (int n = 0; n < rows; n++) {
                            if (effect <= Tables.rowSizes[params[1]][n + 1]) {
                                gx = effect;
                                gy = Tables.rowSizes[params[1]][n + 1];
                                break;
                            }
                            effect -= Tables.rowSizes[params[1]][n + 1];
                            col++;
                        }
                        // Scaling by 32015 and back keeps precision in integer math. For example,
                        // with rows 3, col 0 and width 100: 32015/4 = 8003, then 8003*100/32015 =
                        // 24.
                        box[0] = (short) (box[4] + 32015 * (col + 1) / (rows + 1) * box[6] / 32015);
                        box[1] = (short) (box[5] + gx * Pitch.WIDTH / (gy + 1) * box[7] / Pitch.WIDTH);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16711680);
                        graphics.drawRect(box[0], box[1], 1, 1);
                        // The red 1x1 mark shows the anchor. The element is then raised so it sits
                        // about centred on it.
                        box[1] -= box[3] / 2 - 1;
                    }
                    if (effect == 30) {
                        box[0] = (short) (box[4] + (box[6] - box[2]) / 2);
                        box[1] = (short) (box[5] + (box[7] - box[3]) / 4);
                        if (params[1] == 4) {
                            box[1] -= (box[7] - box[3]) / 6;
                        }
                        if (params[1] == 3) {
                            box[1] -= (box[7] - box[3]) / 8;
                        }
                    } else if (effect == 31) {
                        box[0] = (short) (box[4] + (box[6] - box[2]) / 2);
                        box[1] = (short) (box[5] + (box[7] - box[3]) * 3 / 4);
                        if (params[1] == 4) {
                            box[1] += (box[7] - box[3]) / 4;
                        }
                        if (params[1] == 3) {
                            box[1] += (box[7] - box[3]) / 8;
                        }
                    } else if (effect == 32) {
                        box[0] = (short) (box[4] + (box[6] - box[2]) * 3 / 4);
                        box[1] = (short) (box[5] + (box[7] - box[3]) / 2);
                        if (params[1] == 3) {
                            box[0] -= (box[6] - box[2]) / 8;
                        }
                    }
                    if (params[1] == 1 && effect >= 30 && effect <= 32) {
                        box[0] -= (box[6] - box[2]) / 8;
                    }
                    break;
                case 3:
                    if (effect == 35) {
                        if (inSelectedRow) {
                            slideLimit = 10;
                        }
                        break;
                    }
                    if (effect == 36) {
                        slideLimit = 0;
                        break;
                    }
                    if (effect == 10) {
                        int[] teamRow = Pitch.players[GameState.userSide()][Pitch.selectedIndex];
                        // Bits 5-6 of teamRow[53] move to bits 9-10, the team goes to bit 8
                        // upward, and bits 0-4 keep their positions.
                        int packed = ((teamRow[53] >> 5) & 3) << 9
                                | (GameState.userSide() << 8)
                                | (((teamRow[53] >> 3) & 3) << 3)
                                | (((teamRow[53] >> 1) & 3) << 1)
                                | (teamRow[53] & 1);
                        NetLink.draw(graphics, bx - NetLink.offsetX + bw / 2, by, 131, packed, false);
                    }
                    break;
            }
            if (slideLimit > 0) {
                box[0] += slideOffset;
            }
            // slideOffset grows by one per draw until it reaches slideLimit. Clearing slideLimit
            // stops the x shift but does not reset slideOffset.
            if (slideOffset < slideLimit) {
                slideOffset++;
                repaintCount = 3;
            }
            if (doDraw) {
                drawElement(elementStart, placement != 2, box[0], box[1], box[2], box[3], placement & 3);
            }
        }
        if (closingElement != 0xFF && boxDepth < 8) {
            // The box is copied out because nodeBox is shared and the children rendered below
            // overwrite it. The push happens only with a slot set and fewer than 8 entries.
            // Otherwise the slot is cleared, so the pop after the children stays paired with this
            // push.
            System.arraycopy(box, 0, boxStack[boxDepth++], 0, 4);
        } else {
            closingElement = 0xFF;
        }
        for (int c = 0; c < childCount; c++) {
            node = renderNode(node, flags, px, py);
        }
        if (closingElement != 0xFF) {
            int[] saved = boxStack[--boxDepth];
            // The pop draws with the box saved before the children, its height reduced by
            // listOffset.
            drawElement((commandData[closingElement << 1] & 0xFF) | ((commandData[(closingElement << 1) + 1] & 0xFF) << 8), placement != 2, saved[0],
                    saved[1], saved[2], saved[3] - listOffset, placement & 3);
        }
        return node;
    }

    // Copies values between config and params as listed in the table at pageStart.
    private static void applyTable(boolean write) {
        // A negative pageStart means there is no table, and nothing is changed.
        if (pageStart >= 0) {
            int savedPos = dataPos;
            dataPos = pageStart;
            dataPos += 9;
            // Each entry is 6 bytes: an index, a flag byte and a 32-bit little-endian value. The
            // first 9 bytes of the block are skipped.
            int count = readByte() / 6;
            for (int i = 0; i < count; i++) {
                int idx = readByte();
                int flags = readByte();
                // The low 6 bits of the flag byte are stored with the high bit set.
                counterLimits[idx] = (byte) ((flags & 63) | 0x80);
                int value = (screenData[dataPos] & 0xFF) | ((screenData[dataPos + 1] & 0xFF) << 8)
                        | ((screenData[dataPos + 2] & 0xFF) << 16) | ((screenData[dataPos + 3] & 0xFF) << 24);
                dataPos += 4;
                // With bit 64 set, the value is a config index. A write copies params to config
                // and a read copies back. Without that bit, a read loads the value itself as a
                // constant.
                if ((flags & 64) != 0) {
                    if (write) {
                        config[value] = params[idx];
                    } else {
                        params[idx] = config[value];
                    }
                } else if (!write) {
                    params[idx] = value;
                }
            }
            dataPos = savedPos;
        }
    }

    public static void setSoftKeys(int left, int right) {
        // In state 6 a zero label id becomes 9.
        if (GameMain.state == 6) {
            if (left == 0) {
                left = 9;
            }
            if (right == 0) {
                right = 9;
            }
        }
        if (GameMain.state == 6 && GameState.stateId == 1 && (GameState.subState == 11 || GameState.subState == 1) && left == 9 && right == 9) {
            softKeyTexts[1] = 9;
            softKeyTexts[0] = 9;
            return;
        }
        softKeyTexts[0] = left;
        softKeyTexts[1] = right;
    }

  /**
   * Runs exit work for the current action when mode has not changed, then resets per-screen state.
   * It then parses the block for nextScreen from the screen script and runs entry work keyed by
   * mode and the new action.
   */
  public static void enterScreen(int nextScreen) {
    // In mode 1 with gameState[7] equal to 1, a request for screen 17 is redirected to 31.
    if (mode == 1 && gameState[7] == 1 && nextScreen == 17) {
      nextScreen = 31;
    }
    listOffset = 0;
    if (screenImage != null) {
      // The arguments give offset 0, row stride 240 and a 240 by 320 region, taken into
      // screenPixels before render mode 2 is set.
      screenImage.getRGB(screenPixels, 0, 240, 0, 0, 240, 320);
      setFadeMode(2);
    }
    // Exit work for the previous action runs only when mode is unchanged since the last call. The
    // first call, with previousMode at -1, skips it.
    if (previousMode == mode) {
      // && binds tighter than ||, so totalLines is reset for mode 1, or for mode 3 only while
      // NetLink.state is 5.
      if (mode == 1 || mode == 3 && NetLink.state == 5) {
        totalLines = 0;
      }
      scrollOffset = 0;
      // A plain break leaves only the inner switch, so returnScreen is then set to 10 below.
      // break modeSwitch skips that assignment.
      modeSwitch: switch (mode) {
        case 1:
          switch (currentScreen) {
            case 0:
              {
                // Both branches copy the same 18 formationSlots and the config[202]/config[203] pair.
                // Branch 2 writes gameState[9..26], [5] and [6]. Branch 4 writes cupState[4..21],
                // [1] and [2], cut to bytes.
                if (config[194] == 2 && !matchInProgress) {
                  for (int idx = 0; idx < 18; idx++) {
                    gameState[idx + 9] = formationSlots[0][idx];
                  }
                  gameState[5] = config[202];
                  gameState[6] = config[203];
                } else if (config[194] == 4 && !matchInProgress) {
                  for (int idx = 0; idx < 18; idx++) {
                    cupState[idx + 4] = (byte) formationSlots[0][idx];
                  }
                  cupState[1] = (byte) config[202];
                  cupState[2] = (byte) config[203];
                }
                // Saving happens only when matchType is 1 or 3 and dirty is false; any other case
                // leaves the switch here.
                if (matchType != 1 && matchType != 3 || dirty) {
                  break modeSwitch;
                }
                writeInts(playerFlags, 256, playerFlagsRecord, false);
                writeInts(squadValues, 18, squadValuesRecord, false);
                if (variant == 1) {
                  writeInts(cellScores, 18, cellScoresRecord, false);
                }
                break modeSwitch;
              }
            case 9:
              {
                altCount = config[10];
                saveConfig(1);
                break modeSwitch;
              }
            case 10:
              break;
            case 11:
              returnScreen = 11;
              break modeSwitch;
            case 13:
              if (GameState.gameType != 5) {
                if (gameMode != 3) {
                  returnScreen = 11;
                  break modeSwitch;
                }
                returnScreen = 10;
              }
              break;
            case 14:
              returnScreen = 0;
              break modeSwitch;
            case 16:
              {
                // The cell is looked up row-major: params[0] * rangeSize + params[1]. For
                // example, row 2 and column 3 with rangeSize 5 read entry 13. The result goes to
                // config[200], config[233] and params[1].
                int firstTeam =
                    sortedIndices[params[0] * rangeSize + params[1]];
                config[200] = firstTeam;
                config[233] = firstTeam;
                params[1] = firstTeam;
                int secondTeam =
                    sortedIndices[params[2] * rangeSize + params[3]];
                config[201] = secondTeam;
                config[234] = secondTeam;
                params[3] = secondTeam;
                // The row coordinates and their config copies are cleared after both lookups
                // have used them.
                config[230] = 0;
                params[0] = 0;
                config[232] = 0;
                params[2] = 0;
                config[196] = MathUtil.random() % 10;
                resetState(false, false);
                resetOrder();
                prepareRound();
                if (GameState.gameType == 3) {
                  matchType = 2;
                  handleAction(mode, 0);
                }
                break modeSwitch;
              }
            case 19:
              {
                saveConfig(1);
                break modeSwitch;
              }
            case 30:
              {
                int wordIdx = 0;
                int nonZero = 0;
                for (int i = 0; i < 6; i++) {
                  if (editText[i] != 0) {
                    nonZero = 1;
                    break;
                  }
                }
                // When the first six name bytes are all zero, the name is filled from text 624,
                // bounded by both the text length and the array length.
                if (nonZero == 0) {
                  int textLen = loadTextInto(currentText, 624, 0);
                  for (int i = 0; i < textLen && i < editText.length; i++) {
                    editText[i] = (byte) currentText.charAt(i);
                  }
                }
                nameLabel = copyText(nameLabel, decodeString(editText, 0, 6));
                // Pack the name bytes big-endian into config words
                for (int i = 0; i < 6; i += 4) {
                  config[wordIdx + 18] =
                      (editText[i] & 0xff) << 24 | (editText[i + 1] & 0xff) << 16
                          | (editText[i + 2] & 0xff) << 8 | editText[i + 3] & 0xff;
                  wordIdx++;
                }
                int formation = Tables.choiceFormation[params[3]];
                int position = Tables.choicePosition[params[3]];
                int slot = 0;
                int proSlot;
                // This is a linear search of position in the 11 slots of the formation; proSlot
                // stays -1 when it is absent. config[22] receives that slot or -1.
                checkIdx:
                {
                  while (slot < 11) {
                    if (position == Tables.slotCodes[formation][slot]) {
                      proSlot = slot;
                      break checkIdx;
                    }
                    slot++;
                  }
                  proSlot = -1;
                }
                config[22] = proSlot;
                gameState[5] = Tables.choiceFormation[params[3]];
                for (int i = 0; i < 6; i++) {
                  config[i + 39] = 0;
                }
                // Only categories 1 to 3 set config[33..38]. Any other category keeps their
                // previous values, while config[39..44] has just been zeroed.
                switch (Tables.categoryOf(Tables.choicePosition[params[3]])) {
                  case 1:
                    config[33] = 62;
                    config[34] = 80;
                    config[38] = 79;
                    config[37] = 80;
                    config[36] = 79;
                    config[35] = 75;
                    break;
                  case 2:
                    config[33] = 74;
                    config[34] = 70;
                    config[38] = 79;
                    config[37] = 78;
                    config[36] = 79;
                    config[35] = 75;
                    break;
                  case 3:
                    config[33] = 83;
                    config[34] = 60;
                    config[38] = 78;
                    config[37] = 75;
                    config[36] = 84;
                    config[35] = 75;
                    break;
                }
                saveConfig(mode);
                break modeSwitch;
              }
            case 35:
              applyBaseAttributes();
              break modeSwitch;
            case 36:
              gameState[0] = 0;
              saveSeason();
              break modeSwitch;
            case 38:
              returnScreen = 38;
              break modeSwitch;
            default:
              break modeSwitch;
          }
          returnScreen = 10;
          break;
        case 3:
          switch (currentScreen) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
              {
                setSoftKeys(9, 9);
                saveConfig(3);
                // config[16] is read while mode 3's registers are current. The mode 1 set is then
                // loaded, has config[1] set to the inverse flag and is saved, and mode 3 is
                // restored. Changing this order would mix the two register sets.
                int flagValue = config[16];
                int savedMode = mode;
                mode = 1;
                loadConfig(1);
                if (flagValue == 0) {
                  config[1] = 1;
                } else {
                  config[1] = 0;
                }
                saveConfig(1);
                mode = savedMode;
                loadConfig(3);
                break;
              }
            case 13:
              // selection[1] is 1-based and params[2] is 0-based. The change flag must be computed
              // before the assignment below.
              GameState.selectionChanged = Pitch.selection[1] != params[2] + 1;
              Pitch.selection[1] = params[2] + 1;
              // An open screen 9/26, 9/27 or 6/17 is replaced by 9/25 or 6/16 when the selection
              // changes. The mark is dropped if it equals the new selection.
              if (GameState.selectionChanged && GameState.stateId == 9
                  && (GameState.subState == 26 || GameState.subState == 27)) {
                GameState.releaseTaker();
                if (GameState.markedIndex == Pitch.selection[1]) {
                  GameState.markedIndex = -1;
                }
                GameState.setState(9, 25, -1, -1);
                break;
              } else if (GameState.selectionChanged && GameState.stateId == 6
                  && GameState.subState == 17) {
                GameState.releaseTaker();
                if (GameState.markedIndex == Pitch.selection[1]) {
                  GameState.markedIndex = -1;
                }
                GameState.setState(6, 16, -1, -1);
                break;
              }
              break;
            default:
              setSoftKeys(9, 9);
              break;
          }
          break;
      }
    }
    previousMode = mode;
    // In mode 1 a request for screen 1 sets config[208] and config[198] and is turned into a
    // request for screen 2.
    if (mode == 1 && nextScreen == 1) {
      config[208] = 158;
      config[198] = 1;
      nextScreen = 2;
    }
    scrollOffset = 0;
    if (mode == 1) {
      visibleLines = 0;
    }
    selectedRow = 0;
    inSelectedRow = false;
    scriptPos = -1;
    currentScreen = nextScreen;
    repaintCount = 1;
    // Little-endian header words of the screen script
    frameTable = screenData[4] & 0xff | (screenData[5] & 0xff) << 8;
    commandStart = screenData[6] & 0xff | (screenData[7] & 0xff) << 8;
    commandEnd = screenData[8] & 0xff | (screenData[9] & 0xff) << 8;
    headerPos = screenData[2] & 0xff | (screenData[3] & 0xff) << 8;
    // The first byte at the table offset is the entry count. Each entry is a little-endian 16-bit
    // block offset starting one byte after the count, so action n sits at table + 1 + 2n. For
    // example, with the table at 100, action 3 reads bytes 107 and 108.
    if (currentScreen < (screenData[headerPos] & 0xff)) {
      headerPos++;
      int blockPos =
          screenData[headerPos + (currentScreen << 1)] & 0xff | (screenData[headerPos + (currentScreen
              << 1) + 1] & 0xff) << 8;
      pageStart = blockPos;
      // The block's own 8-byte header is skipped here. pageStart still points at its start for
      // the big-endian reads below.
      headerPos = blockPos + 8;
      rowCount = readHeaderByte();
      int skipCount = readHeaderByte();
      // The second value read is a byte count; that many bytes plus two more are skipped before
      // the scroll entries.
      headerPos += skipCount;
      headerPos += 2;
      // These two header words are read big-endian, unlike the little-endian script header words
      // above.
      setSoftKeys((screenData[pageStart + 2] & 0xff) << 8 | screenData[pageStart + 3] & 0xff,
          (screenData[pageStart + 4] & 0xff) << 8 | screenData[pageStart + 5] & 0xff);
      // This fills two scroll slots of five ints each in scrollState[0..9]. An absent entry (size 0)
      // leaves a slot as 0, 0, -1. scrollState[7] is the second slot's byte value, which later entry
      // cases reduce.
      int pairIdx = 0;
      int slotBase = 0;
      while (pairIdx < 2) {
        scrollState[slotBase] = 0;
        scrollState[slotBase + 1] = 0;
        scrollState[slotBase + 2] = -1;
        int entrySize;
        if ((entrySize = readHeaderByte()) > 0) {
          scrollState[slotBase + 2] = readHeaderByte();
          scrollState[slotBase + 3] = screenData[headerPos] & 0xff | (screenData[headerPos + 1] & 0xff) << 8;
          headerPos += 2;
          scrollState[slotBase + 4] = headerPos;
          // entrySize - 3 accounts for the byte and the 16-bit word already taken, so headerPos
          // lands on the next entry.
          headerPos += entrySize - 3;
        }
        pairIdx++;
        slotBase += 5;
      }
    } else {
      // -1 marks that the script has no block for this action.
      pageStart = -1;
    }
    // params and counterLimits must each hold at least 256 entries.
    for (int idx = 0; idx < 256; idx++) {
      params[idx] = 0;
      counterLimits[idx] = 0;
    }
    applyTable(false);
    // A cached index is applied once in mode 1 and then cleared.
    if (savedLanguage >= 0 && mode == 1) {
      config[2] = language = savedLanguage;
      savedLanguage = -1;
    }
    updateStatusFlags();
    switch (mode) {
      case 1:
        switch (currentScreen) {
          case 0:
            {
              switch (matchType) {
                case 1:
                  params[1] = gameState[5];
                  params[2] = gameState[6];
                  break;
                case 2:
                  params[1] = config[202];
                  params[2] = config[203];
                  break;
                case 3:
                  params[1] = cupState[1];
                  params[2] = cupState[2];
                  break;
              }
              if (dirty) {
                params[1] = config[202];
                params[2] = config[203];
                if (GameState.userSide() == 1) {
                  params[4] = config[201];
                }
                loadFlagSprite(0, config[200]);
                params[3] = 99;
                loadColors(params[4], -1, false, true, true);
                sprites[11] = null;
                sprites[11] =
                    Sprite.loadWithBuffer("/teamselshirt.png", teamSelectPalette, 0, 13, 1, false);
              } else {
                prepareRound();
                params[4] = userAtHome ? config[200] : config[201];
                loadFlagSprite(0, config[200]);
                params[3] = 91;
                params[9] = 255;
                if (GameState.gameType == 5) {
                  selectedRow = firstOptionRow + 1;
                }
                kitOffsets[1] = 0;
                kitOffsets[0] = 0;
                loadColors(params[4], -1, false, true, true);
                sprites[11] = null;
                sprites[11] =
                    Sprite.loadWithBuffer("/teamselshirt.png", teamSelectPalette, 0, 13, 1, false);
              }
              int red = colorPalette[0][0] >> 16 & 0xff;
              int green = colorPalette[0][0] >> 8 & 0xff;
              int blue = colorPalette[0][0] & 0xff;
              // Weighted luma of the primary team colour
              int brightness =
                  (red * 54 + green * 183 + blue * 18 >> 8);
              if (brightness >= 190) {
                lightShirt = true;
              } else {
                lightShirt = false;
              }
              params[10] = 0;
              params[158] = 0;
              params[159] = 1;
              params[145] = 1;
              params[143] = 0;
              updateStatuses();
              loadUnits(false);
              // With an injured player to replace, the line-up opens with him marked in params[9],
              // and params[10] is set to 3.
              if (hasInjuredPlayer() && Pitch.markedPlayer != null) {
                params[9] = Pitch.markedPlayer[9];
                params[10] = 3;
                break;
              }
              break;
            }
            case 1:
            case 2:
            case 3:
              rowCount = 0;
              break;
            case 6:
              {
                decodeBuffer.setLength(0);
                decodeBuffer.append(versionParts[0] + "." + versionParts[1] + "." + versionParts[2]);
                labels[0][0] = copyText(labels[0][0], decodeBuffer);
                break;
              }
            case 7:
              params[0] = rangeId;
              params[1] = rangeStart;
              params[2] = 0;
              // Setting bit 7 and casting to byte stores a negative value; rangeLength 3 becomes
              // 0x83, read back as -125.
              counterLimits[2] = (byte) (rangeLength | 0x80);
              params[3] = rangeEnd;
              break;
            case 8:
              params[0] = rangeId;
              params[3] = rangeEnd;
              rangeLength = 0;
              break;
            case 10:
              variant = 0;
              params[1] = 0;
              break;
            case 12:
            case 13:
              // Masking to 16 bits keeps the value non-negative, so params[2] is always 0, 1 or 2.
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              if (GameState.gameType == 5) {
                loadTextInto(labels[0][0], 320, 0);
                loadTextInto(labels[0][1], 320, 0);
                break;
              }
              switch (matchType) {
                case 1:
                  if (variant == 1) {
                    loadTextInto(labels[0][0], 15, 0);
                    loadTextInto(labels[0][1], 94, 0);
                    break;
                  }
                  loadTextInto(labels[0][0], 56, 0);
                  loadTextInto(labels[0][1], 96, 0);
                  break;
                case 3:
                  loadTextInto(labels[0][0], 9, 0);
                  loadTextInto(labels[0][1], 95, 0);
                  break;
              }
              break;
            case 14:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              labels[0][0] = copyText(labels[0][0], entryBySlot(getSubstitutedPlayer(GameState.userSide(), substitutionsDone[GameState.userSide()]), true));
              labels[0][1] = copyText(labels[0][1], entryBySlot(getReplacementPlayer(GameState.userSide(), substitutionsDone[GameState.userSide()]), true));
              break;
            case 15:
            case 16:
              if (matchType == 1 && (gameMode == 1 || gameMode == 3)) {
                buildTable(true);
              } else {
                buildTable(false);
              }
              // Masking with 0xff already gives 0..255. rangeCount and rangeSize must be nonzero
              // here, or % throws ArithmeticException. Both start at 0, so buildTable must have
              // set them.
              params[0] = MathUtil.abs(MathUtil.nextRandom() & 0xff) % rangeCount;
              params[1] = MathUtil.abs(MathUtil.nextRandom() & 0xff) % rangeSize;
              params[2] = MathUtil.abs(MathUtil.nextRandom() & 0xff) % rangeCount;
              params[3] = MathUtil.abs(MathUtil.nextRandom() & 0xff) % rangeSize;
              for (int idx = 0; idx < 18; idx++) {
                squadValues[idx] = 25600;
              }
              // Any Exception from reloading shirts is ignored, so screen entry continues without
              // it.
              try {
                setupTeamSelect(currentScreen == 16);
              } catch (Exception ex) {
              }
              break;
            case 17:
              labels[0][5] = textFromString(labels[0][5], "***");
              matchType = 1;
              arrangeTableRound();
              prepareRound();
              break;
            case 18:
              params[5] = 0;
              params[6] = 1;
              Cache.openTable(groupTables[gameState[30]]);
              params[0] = playerFlags[61];
              params[2] = playerFlags[63];
              params[4] = playerFlags[65];
              params[5] = playerFlags[66];
              params[6] = playerFlags[67];
              params[8] = playerFlags[69];
              params[9] = playerFlags[70];
              params[10] = playerFlags[71];
              params[11] = Cache.teamAt(groupTables[gameState[30]], playerFlags[72]);
              params[7] = Cache.teamAt(groupTables[gameState[30]], playerFlags[68]);
              params[3] = Cache.teamAt(groupTables[gameState[30]], playerFlags[64]);
              params[1] = Cache.teamAt(groupTables[gameState[30]], playerFlags[62]);
              // The derived flags are params[13] for params[2] > 0, params[12] for params[0] > 0,
              // and params[14] and params[15] for params[4] and params[8] at least -100.
              if (params[2] <= 0) {
                params[13] = 0;
              } else {
                params[13] = 1;
              }
              if (params[0] <= 0) {
                params[12] = 0;
              } else {
                params[12] = 1;
              }
              if (params[4] < -100) {
                params[14] = 0;
              } else {
                params[14] = 1;
              }
              if (params[8] < -100) {
                params[15] = 0;
              } else {
                params[15] = 1;
              }
              break;
            case 20:
              setFadeMode(0);
              listScroll = 0;
              Cache.recomputeTable(groupTables[gameState[30]]);
              Cache.sortTable(groupTables[gameState[30]]);
              shownGroup = gameState[30];
              rowCount = (entryCount = groupTables[shownGroup][10]) + 1;
              selectedRow = 1;
              Cache.writeTitle(gameState[7], shownGroup, gameState[31], 10);
              // Fewer than six entries shift the list by the missing rows. For example, a frame
              // height of 20 with 4 entries gives 40.
              if (entryCount < 6) {
                listOffset = sprites[17].getFrameHeight(0) * (6 - entryCount);
              }
              break;
            case 22:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              gameState[0] = 0;
              saveSeason();
              labels[0][0] = copyText(labels[0][0], decodeString(editText, 0, 16));
              params[5] = gameState[29];
              if (Cache.isEliminated(cupState[0], 0)) {
                params[0] = 1;
                break;
              }
              params[0] = 0;
              break;
            case 23:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              if (gameState[7] == 2) {
                params[0] = 1;
              } else {
                params[0] = 0;
              }
              gameState[0] = 0;
              saveSeason();
              break;
            case 24:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              if (gameState[7] == 1) {
                params[0] = 1;
                switch (gameState[31]) {
                  case 1:
                    if (gameState[8] == 1) {
                      loadTextInto(labels[0][0], 342, 0);
                      break;
                    }
                    loadTextInto(labels[0][0], 344, 0);
                    break;
                  case 2:
                    loadTextInto(labels[0][0], 341, 0);
                    break;
                  case 3:
                  case 4:
                    loadTextInto(labels[0][0], 343, 0);
                    break;
                  case 5:
                    loadTextInto(labels[0][0], 344, 0);
                    break;
                }
                break;
              }
              params[0] = 0;
              break;
            case 25:
            case 28:
            case 41:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              break;
            case 26:
              params[5] = 0;
              params[6] = 1;
              if (gameState[7] == 1) {
                Cache.playRound();
                Cache.updateStandings();
                Cache.sortStandings();
                // Team 0's score fills the low 16 bits and team 1's the high 16. A 2-1 score packs
                // to 0x00010002 = 65538, so each score must fit in 16 bits.
                Cache.recordPoolScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                scrollState[7] -= 5 - Cache.roundsPlayed;
                animated = true;
                break;
              }
              Cache.scheduleRound(groupTables[gameState[30]],
                  gameState[1],
                  groupTables[gameState[30]][10]);
              // For example, an entry count of 6 in groupTables[...][10] lowers the second clip
              // slot's value by (10 - 6) / 2 = 2.
              scrollState[7] -= (10 - groupTables[gameState[30]][10]) / 2;
              animated = true;
              Cache.playFixture(groupTables[gameState[30]]);
              Cache.recordMatchScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
              saveSeason();
              Cache.scheduleRound(groupTables[gameState[30]],
                  gameState[1] - 1,
                  groupTables[gameState[30]][10]);
              params[0] = 0;
              if (gameState[1] >= groupTables[gameState[30]][10] - 1) {
                params[0] = 1;
                break;
              }
              break;
            case 27:
              int offset = 0;
              Cache.recordCupScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
              Cache.drawCupRound();
              for (int idx = 0; idx < 16; idx++) {
                pairedEntries[idx] = 0;
              }
              int pair;
              // cupState[29] >> 1 pairs are filled, each taking the next active entry after the
              // previous right-hand one. pairedEntries has 16 slots, so cupState[29] must not exceed
              // 16. For example, 8 gives four pairs, with params[74..77] set to 1 and
              // params[78..81] set to 0.
              for (pair = 0; pair < cupState[29] >> 1; pair++) {
                int leftId = Cache.nextActive(offset);
                int rightId = Cache.nextActive(leftId + 1);
                offset = rightId + 1;
                pairedEntries[pair << 1] = leftId;
                pairedEntries[(pair << 1) + 1] = rightId;
                labels[0][pair] = copyText(labels[0][pair], cupNames[leftId]);
                labels[1][pair] = copyText(labels[1][pair], cupNames[rightId]);
                params[(pair << 2) + 12] = cupEntries[leftId][3 + cupState[25]];
                params[(pair << 2) + 13] = cupEntries[rightId][3 + cupState[25]];
                params[pair + 74] = 1;
              }
              for (; pair < 8; pair++) {
                params[pair + 74] = 0;
              }
              // For example, cupState[29] of 4 lowers the second scroll slot's value by (16 - 4) /
              // 2 = 6.
              scrollState[7] -= (16 - cupState[29]) / 2;
              animated = true;
              Cache.finishCupRound();
              // The cup is treated as done when Cache reports it finished or when a single entry
              // remains.
              if (!Cache.isEliminated(cupState[0], 0) && cupState[29] != 1) {
                break;
              }
              params[0] = 1;
              gameState[0] = 0;
              saveSeason();
              break;
            case 30:
              {
                animFrame = 0;
                // Only the first six name bytes are cleared; the entry timer starts from the
                // current elapsed time.
                for (int idx = 0; idx < 6; idx++) {
                  editText[idx] = 0;
                }
                labels[0][0] = textFromString(labels[0][0], "");
                lastFrameTime = (int) GameView.elapsedTime();
                loadTextInto(labels[0][1], 27, params[3] + 1);
                formationGrid = null;
                formationGrid = Tables.buildGrid(Tables.choiceFormation[params[3]],
                    1,
                    sprites[25].getFrameWidth(0),
                    sprites[25].getFrameHeight(0),
                    0,
                    0);
                break;
              }
            case 31:
              matchType = 1;
              arrangeTableRound();
              prepareRound();
              break;
            case 32:
              arrangeKnockoutRound();
              break;
            case 33:
              Cache.cursorIndex = 0;
              Cache.pageIndex = 0;
              Cache.selectPage(0);
              break;
            case 34:
              buildLayout();
              prepareRound();
              params[16] = config[45];
              params[17] = config[46];
              params[18] = config[47];
              params[19] = config[49];
              params[20] = config[48];
              break;
            case 35:
              distributePoints(pointsLeft);
              params[200] = Pitch.teamStats[0][6];
              params[201] = Pitch.teamStats[1][6];
              params[0] = config[230];
              params[1] = config[233];
              params[2] = config[232];
              params[3] = config[234];
              labels[0][18] = copyText(labels[0][18], loadTeamName(params[1]));
              labels[0][19] = copyText(labels[0][19], loadTeamName(params[3]));
              loadFlagSprite(0, config[233]);
              loadFlagSprite(1, config[234]);
              setLabelNumber(0, 20, gameState[1] + 1);
              labels[0][17] = resolveText(labels[0][17], 155, 0);
              for (int idx = 0; idx < 6; idx++) {
                pointProgress[idx] = config[idx + 39];
                loadTextInto(labels[1][idx], 9, 0);
                setLabelNumber(1, idx + 6, config[idx + 33]);
                gainedLevels[idx] = 0;
              }
              break;
            case 36:
              {
                resolveText(labels[0][16], 9, 0);
                resolveText(labels[0][17], 9, 0);
                gameState[0] = 0;
                saveSeason();
                break;
              }
            case 37:
              {
                int[] offsets = {0, 0};
                int[] kits = {0, 0};
                offsets[0] = readOffset(config[200]);
                offsets[1] = readOffset(config[201]);
                // Kit offsets are tried as (0,0), then (0,4), then (4,0). Each later pair is set only
                // when sameClass accepted the previous one, and if (4,0) is also accepted the pair
                // settles on (0,4).
                if (sameClass(offsets[0], offsets[1], kits[0], kits[1])) {
                  kits[1] = 4;
                  if (sameClass(offsets[0], offsets[1], kits[0], kits[1])) {
                    kits[0] = 4;
                    kits[1] = 0;
                    if (sameClass(offsets[0], offsets[1], kits[0], kits[1])) {
                      kits[1] = 4;
                      kits[0] = 0;
                    }
                  }
                }
                kitOffsets[0] = kits[0];
                kitOffsets[1] = kits[1];
                loadColors(config[200], config[201], true, true, false);
                params[20] = config[196];
                loadTextInto(labels[1][30], 602, config[196]);
                if (matchType == 2) {
                  loadTextInto(labels[0][16], 14, 0);
                  loadTextInto(labels[0][17], 9, 0);
                } else if (matchType == 1) {
                  Cache.writeTitle(gameState[7],
                      gameState[30],
                      gameState[31],
                      16);
                  setLabelNumber(0, 20, gameState[1] + 1);
                  labels[0][17] = resolveText(labels[0][17], 155, 0);
                } else if (matchType == 3) {
                  loadTextInto(labels[0][16], 9, 0);
                  int roundIdx = 0;
                  // 2, 4 and 8 entries map to indices 3, 2 and 1. More than 8, or any other count,
                  // uses 0.
                  if (cupState[29] > 8) {
                    roundIdx = 0;
                  } else {
                    switch (cupState[29]) {
                      case 2:
                        roundIdx = 3;
                        break;
                      case 4:
                        roundIdx = 2;
                        break;
                      case 8:
                        roundIdx = 1;
                        break;
                    }
                  }
                  setLabelNumber(0, 19, cupState[25] + 1);
                  labels[0][17] = resolveText(labels[0][17], 57, roundIdx);
                }
                for (int side = 0; side < 2; side++) {
                  loadFlagSprite(side, config[side + 200]);
                  // Side 0 writes labels[1][14] from params[1], and side 1 writes labels[0][15]
                  // from params[3].
                  labels[1 - side][side + 14] = copyText(labels[1 - side][side + 14], loadTeamName(params[(side << 1) + 1]));
                }
                if (matchType == 1 && gameState[7] != 2) {
                  labels[1][31] = copyText(labels[1][31], loadTeamName(params[1]));
                } else {
                  loadTextInto(labels[1][31], 614, config[196]);
                }
                sprites[0] = null;
                sprites[0] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[0], 0, 17, 1, false);
                sprites[1] = null;
                sprites[1] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[1], 0, 17, 1, false);
                for (int side = 0; side < 2; side++) {
                  teamRatings[side] = null;
                  teamRatings[side] = stats(params[(side << 1) + 1]);
                }
                break;
              }
            case 39:
              {
                GameState.endMatch();
                GameState.exitState = 1;
                saveGlobalStats();
                break;
              }
            case 42:
              loadHighScores();
              newScoreRow = rankForScore(GameState.finalScore());
              // The ten edit markers in params[177..186] are cleared before a new one is set for
              // the inserted row.
              for (int idx = 0; idx < 10; idx++) {
                params[idx + 177] = 0;
              }
              if (newScoreRow > -1) {
                // Shift the lower entries down one row of 20 bytes
                for (int row = 9; row > newScoreRow; row--) {
                  for (int col = 0; col < 20; col++) {
                    highScoreData[row * 20 + col] = highScoreData[(row - 1) * 20 + col];
                  }
                }
                loadHighScores();
                params[newScoreRow] = GameState.finalScore();
                TextInput.start(0, 16, editText, 0);
                params[177 + newScoreRow] = 5;
              }
              break;
            case 43:
              loadHighScores();
              break;
            case 44:
              {
                labels[0][0] = copyText(labels[0][0], nameLabel);
                labels[0][1] = copyText(labels[0][1], loadTeamName(gameState[29]));
                int baseIdx;
                int span;
                // Win, draw and loss each split by pointsLeft above 70, above 50, or less. The nine
                // ranges cover line indices 0..31 without gaps. For example, a draw with pointsLeft
                // 60 picks from 15..18.
                if (Pitch.teamStats[GameState.userSide()][6] > Pitch.teamStats[GameState.userSide() ^ 1][6]) {
                  if (pointsLeft > 70) {
                    baseIdx = 0;
                    span = 5;
                  } else if (pointsLeft > 50) {
                    baseIdx = 5;
                    span = 4;
                  } else {
                    baseIdx = 9;
                    span = 3;
                  }
                } else if (Pitch.teamStats[GameState.userSide()][6] == Pitch.teamStats[GameState.userSide() ^ 1][6]) {
                  if (pointsLeft > 70) {
                    baseIdx = 12;
                    span = 3;
                  } else if (pointsLeft > 50) {
                    baseIdx = 15;
                    span = 4;
                  } else {
                    baseIdx = 19;
                    span = 3;
                  }
                } else if (pointsLeft > 70) {
                  baseIdx = 22;
                  span = 4;
                } else if (pointsLeft > 50) {
                  baseIdx = 26;
                  span = 3;
                } else {
                  baseIdx = 29;
                  span = 3;
                }
                int picked = baseIdx + (MathUtil.nextRandom() & 0xff) % span;
                labels[1][0] = resolveText(labels[1][0], 556, picked);
                break;
              }
            case 45:
              labels[0][0] = copyText(labels[0][0], nameLabel);
              labels[0][1] = copyText(labels[0][1], loadTeamName(gameState[29]));
              labels[1][1] = textFromString(labels[1][1], "1 JUNE 2010");
              params[0] = 556;
              params[1] = 32;
              params[2] = 556;
              params[3] = 33;
              break;
          }
          break;
        case 2:
          switch (currentScreen) {
            case 0:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              break;
          }
          break;
        case 3:
          switch (currentScreen) {
            case -25:
            case 15:
              setSoftKeys(9, 9);
              labels[0][10] = copyText(labels[0][10], iconLabels[0]);
              labels[0][11] = copyText(labels[0][11], iconLabels[1]);
              params[0] = Pitch.teamStats[0][6];
              params[1] = Pitch.teamStats[1][6];
              showScorerLists();
              break;
            case -24:
            case -23:
            case 5:
              updateStatsText();
              setSoftKeys(17, 9);
              break;
            case 0:
            case 1:
            case 2:
            case 6:
              GameMain.keyMapped = 0;
              // The stop the menu opens on: 0 at full time, 2 at half time, 1 in play.
              params[5] = GameState.isFinished() ? 0 : GameState.isHalfTime() ? 2 : 1;
              setSoftKeys(7, 9);
              break;
            case 3:
              setSoftKeys(19, 20);
              break;
            case 7:
              returnScreen = 17;
              break;
            case 8:
            case 9:
              params[0] = 674;
              // params[1] ends in 0..6 but is never 1.
              do {
                params[1] = (MathUtil.nextRandom() & 0xffff) % 7;
              } while (params[1] == 1);
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              setSoftKeys(9, 9);
              break;
            case 10:
              if (NetLink.state == 5) {
                NetLink.setLinkState(6);
                NetLink.sendEvent(0,
                    NetLink.peerId,
                    3,
                    config[2],
                    config[3],
                    1,
                    1,
                    false);
              }
              break;
            case 11:
              setSubstitutionLabels();
              break;
            case 12:
              {
                int foundIdx = -1;
                // foundIdx stays -1 when the man of the match's id is not among the 18 cells. The number
                // and name are appended only when it is found.
                for (int idx = 0; idx < 18; idx++) {
                  if (formationSlots[0][idx] == Pitch.manOfMatchId) {
                    foundIdx = idx;
                    break;
                  }
                }
                decodeBuffer.setLength(0);
                if (foundIdx != -1) {
                  decodeBuffer.append(shirtNumber(foundIdx, true) + ". ");
                  decodeBuffer.append(entryBySlot(foundIdx, true));
                }
                labels[0][0] = copyText(labels[0][0], decodeBuffer);
                Pitch.clearManOfMatch();
                setSoftKeys(17, 9);
                break;
              }
            case 13:
              if (GameState.gameType == 5) {
                Pitch.selection[1] = 1;
              }
              params[0] = GameState.controlMode;
              params[1] = GameState.speedSetting;
              // The title: 1 when the user's penalty opened the page (state 10).
              params[5] = GameMain.state == 10 ? 1 : 0;
              params[2] = Pitch.selection[1] - 1;
              // Player rows are 1-based, and the index wraps within 0..9 past rows whose field 52
              // is 2. At least one of the ten rows must differ from 2, or this loop does not end.
              while (Pitch.players[GameState.userSide()][params[2] + 1][52] == 2) {
                params[2] = (params[2] + 1) % 10;
              }
              if (GameState.controlMode == 1) {
                params[3] = 971;
              } else {
                params[3] = 975;
              }
              for (int idx = 0; idx < 10; idx++) {
                int[] rowData = Pitch.players[GameState.userSide()][idx + 1];
                labels[1][idx] = copyText(labels[1][idx], entryFor(rowData));
              }
              setSoftKeys(7, 9);
              break;
            case 14:
              if (lesson != -1) {
                // Stage 0..5 maps to rows 1..6 and stage 6 to row 0, so lesson must be
                // -1..6.
                int[] order = {1, 2, 3, 4, 5, 6, 0};
                selectedRow = order[lesson];
              }
              break;
            case 16:
              setSoftKeys(9, 9);
              switch (matchType) {
                case 1:
                  if (gameMode == 3) {
                    loadTextInto(labels[0][0], 56, 0);
                    break;
                  }
                  Cache.writeTitle(competitionType,
                      competitionGroup,
                      competitionStage,
                      0);
                  break;
                case 2:
                  loadTextInto(labels[0][0], 14, 0);
                  break;
                case 3:
                  if (gameMode == 3) {
                    loadTextInto(labels[0][0], 56, 0);
                    break;
                  }
                  int roundIdx = 0;
                  if (cupState[29] > 8) {
                    roundIdx = 0;
                  } else {
                    switch (cupState[29]) {
                      case 2:
                        roundIdx = 3;
                        break;
                      case 4:
                        roundIdx = 2;
                        break;
                      case 8:
                        roundIdx = 1;
                        break;
                    }
                  }
                  setLabelNumber(0, 19, cupState[25] + 1);
                  labels[0][0] = resolveText(labels[0][0], 57, roundIdx);
                  labels[0][0] = resolveText(labels[0][0], 57, roundIdx);
                  break;
              }
              labels[0][1] = copyText(labels[0][1], iconLabels[0]);
              labels[0][2] = copyText(labels[0][2], iconLabels[1]);
              break;
            case 18:
              {
                labels[0][0] = copyText(labels[0][0], nameLabel);
                int[] rowData = Pitch.players[GameState.userSide()][selectedPlayer];
                int pct = 0;
                params[0] = rowData[69];
                params[1] = rowData[68] + rowData[67];
                params[2] = rowData[65];
                params[3] = rowData[70];
                // The percentage is integer division, guarded against a zero total; for example, 7
                // of 20 gives 35.
                if (Pitch.teamStats[GameState.userSide()][7] > 0) {
                  pct = Pitch.players[GameState.userSide()][selectedPlayer][76] * 100 / Pitch.teamStats[GameState.userSide()][7];
                }
                labels[1][0] = textFromString(labels[1][0], pct + "%");
                pointsLeft = computeRating();
                // pointsLeft is in tenths, so 73 prints as "7.3".
                labels[1][1] = textFromString(labels[1][1], pointsLeft / 10 + "." + pointsLeft % 10);
                break;
              }
          }
          break;
      }
    // repaintCount is set to 1 again after all entry work.
    repaintCount = 1;
  }

/*
 * Static menu and match state shared across screens. handleEvent maps menu key presses onto this
 * state and onto game logic.
 */
    // keys is a bit mask of pressed keys: 0x50 confirms, 0x20 goes back, bits 1 and 2 step through options.
    // Returns the key mask, cleared where the event was consumed.
    private static int handleEvent(int group, int row, int keys, int itemId) {
        // The row switch and the itemId switch both run for one event, so one press can act twice.
        switch (group) {
            case 1:
                switch (row) {
                    case 26:
                        if ((keys & 0x50) != 0) {
                            Cache.advance();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (group) {
            case 1:
                switch (itemId) {
                    case 2:
                        if ((keys & 0x50) != 0) {
                            gameMode = -1;
                            config[194] = 1;
                            GameState.gameType = 1;
                            matchType = 2;
                            initTeamSelect();
                            int offset = readOffset(config[200]);
                            // & binds after >>, so the byte's sign is masked off. For example,
                            // byte 0xE3 (-29) gives high nibble 14, clamped to 12 below, and low
                            // nibble 3.
                            config[202] = teamData[offset + 27] >> 4 & 0xf;
                            config[202] = MathUtil.min(config[202], 12);
                            config[203] = 1;
                            config[5] = teamData[offset + 28] & 0xf;
                            config[6] = teamData[offset + 28] >> 4 & 0xf;
                            config[7] = teamData[offset + 27] & 0xf;
                        }
                        break;
                    case 27:
                        if ((keys & 0x50) != 0) {
                            gameMode = 0;
                            matchType = 2;
                            config[194] = 0;
                            GameState.gameType = 3;
                            resetOrder();
                        }
                        break;
                    case 28:
                        if ((keys & 3) != 0) {
                            changeTeamSelection(1);
                        }
                        if ((keys & 0x20) != 0) {
                            enterScreen(returnScreen);
                        }
                        if ((keys & 0x50) != 0) {
                            // Career team selection stores the team in config and returns to
                            // screen 0. The break skips the gameState setup below.
                            if (GameState.gameType == 5 && matchType == 2) {
                                // The grid is row-major: row params[0] times rangeSize plus
                                // column params[1]. For example, row 2, column 1 with 3
                                // columns picks sortedIndices[7].
                                config[200] = sortedIndices[params[0] * rangeSize + params[1]];
                                config[230] = 0;
                                config[232] = 0;
                                config[201] = 1;
                                config[233] = config[200];
                                config[234] = config[201];
                                resetState(false, false);
                                resetOrder();
                                resetKitOffsets();
                                enterScreen(0);
                                break;
                            }
                            gameState[29] = sortedIndices[params[0] * rangeSize + params[1]];
                            config[194] = 2;
                            int offset = readOffset(gameState[29]);
                            // In gameMode 3, gameState[5] keeps its earlier value, and only the
                            // other nibbles are read.
                            if (gameMode != 3) {
                                gameState[5] = teamData[offset + 27] >> 4 & 0xf;
                            }
                            gameState[6] = 1;
                            gameState[2] = teamData[offset + 28] & 0xf;
                            gameState[3] = teamData[offset + 28] >> 4 & 0xf;
                            gameState[4] = teamData[offset + 27] & 0xf;
                            // Starting order is the identity 0..17, both in gameState[9..26] and
                            // in each side's lineup.
                            for (int i = 0; i < 18; i++) {
                                gameState[i + 9] = i;
                            }
                            for (int i = 0; i < 2; i++) {
                                for (int j = 0; j < 18; j++) {
                                    formationSlots[i][j] = j;
                                }
                            }
                            switch (gameMode) {
                                case 0:
                                    Cache.prepareLeague();
                                    for (int i = 0; i < gameState[32]; i++) {
                                        Cache.clearResults(groupTables[i], groupTables[0][10] - 1);
                                    }
                                    if (groupTables[gameState[30]][10] == 5) {
                                        Cache.resetSeason();
                                        Cache.recordMatchScore(0);
                                    }
                                    gameState[7] = 0;
                                    gameState[0] = 1;
                                    saveSeason();
                                    break;
                                case 1:
                                case 3:
                                    // Only the first 32 entries of finalists are copied to
                                    // drawOrder before fixtures are prepared.
                                    System.arraycopy(Cache.finalists, 0, Cache.drawOrder, 0, 32);
                                    Cache.prepareFixtures();
                                    break;
                                case 2:
                                    Cache.prepareCup();
                                    Cache.prepareFixtures();
                                    break;
                                default:
                                    break;
                            }
                            // A new career passes through the pro's first day (45) to its hub.
                            enterScreen(gameMode == 3 ? 45 : roundScreen());
                        }
                        break;
                    case 29:
                        if ((keys & 3) != 0) {
                            changeTeamSelection(2);
                            break;
                        }
                        if ((keys & 0x20) != 0) {
                            GameState.gameType = 0;
                            break;
                        }
                        if ((keys & 0x50) != 0) {
                            int offset = readOffset(sortedIndices[params[0] * rangeSize + params[1]]);
                            config[202] = teamData[offset + 27] >> 4 & 0xf;
                            config[202] = MathUtil.min(config[202], 12);
                        }
                        break;
                    case 33:
                        if ((keys & 3) != 0) {
                            // Here music is on when params[0] is 0, while group 3 item 1 turns
                            // it on when the value is 1.
                            boolean enabled = params[0] == 0;
                            GameMain.setSoundEnabled(enabled);
                            if (enabled) {
                                // The track played is 0 when sound 0 is loaded, and 1
                                // otherwise.
                                if (GameMain.isSoundLoaded(0)) {
                                    GameState.playMusic(0);
                                    break;
                                }
                                GameState.playMusic(1);
                                break;
                            }
                            GameMain.stopAudio();
                        }
                        break;
                    case 35:
                        if ((keys & 3) != 0) {
                            // Here vibration is on when params[1] is 0, while group 3 item 4
                            // turns it on when params[2] is 1. Turning it on also vibrates
                            // once.
                            GameMain.setVibrationEnabled((vibrationOption = params[1]) == 0);
                            if (vibrationOption == 0) {
                                GameMain.vibrate(200);
                            }
                        }
                        break;
                    case 61:
                        if ((keys & 0x50) != 0) {
                            gameMode = 0;
                            playerFlagsRecord = 8;
                            squadValuesRecord = 12;
                            cellScoresRecord = 16;
                            matchType = 1;
                            variant = 1;
                            startLeague();
                        }
                        break;
                    case 62:
                        if ((keys & 0x50) != 0) {
                            gameMode = 3;
                            matchType = 1;
                            variant = 2;
                            playerFlagsRecord = 11;
                            squadValuesRecord = 15;
                            cellScoresRecord = 19;
                            startLeague();
                        }
                        break;
                    case 63:
                        if ((keys & 0x50) != 0) {
                            gameMode = 2;
                            playerFlagsRecord = 10;
                            squadValuesRecord = 14;
                            cellScoresRecord = 18;
                            matchType = 1;
                            variant = 1;
                            startLeague();
                        }
                        break;
                    case 64:
                        if ((keys & 0x20) != 0) {
                            enterScreen(returnScreen);
                        }
                        if ((keys & 0x50) != 0) {
                            if (GameState.gameType == 5) {
                                // Career play reuses item 69's confirm path with the same keys, so
                                // 0x50 is still set there.
                                handleEvent(group, row, keys, 69);
                                break;
                            }
                            if (config[194] == 4) {
                                config[230] = 0;
                                config[200] = cupState[0];
                                packState();
                                if (gameMode == 3) {
                                    labels[0][0] = decodeString(editText, 0, 6).copy();
                                    nameLabel = labels[0][0].copy();
                                    enterScreen(34);
                                    break;
                                }
                                enterScreen(32);
                                break;
                            }
                            resetOrder();
                            matchType = 1;
                            if (variant == 2) {
                                loadTextInto(labels[0][1], 9, 0);
                                packState();
                                labels[0][0] = decodeString(editText, 0, 6).copy();
                                nameLabel = labels[0][0].copy();
                            }
                            if (gameState[7] == 3) {
                                for (int i = 0; i < 16; i++) {
                                    // The squad ids come from column 1 of the first 16 squad rows.
                                    cupTeamIds[i] = cupEntries[i][1];
                                }
                                Cache.loadEntryNames();
                                matchType = 3;
                                config[200] = cupState[0];
                                if (gameMode == 3) {
                                    enterScreen(34);
                                    break;
                                }
                                enterScreen(32);
                                break;
                            }
                            if (gameState[7] == 1) {
                                Cache.playRound();
                                Cache.listPoolResults();
                                prepareRound();
                                resetKitOffsets();
                                enterScreen(roundScreen());
                                break;
                            }
                            Cache.advance();
                        }
                        break;
                    case 65:
                        if ((keys & 0x50) != 0) {
                            config[200] = 0;
                            config[230] = 0;
                            config[232] = 0;
                            config[201] = 1;
                            config[233] = config[200];
                            config[234] = config[201];
                            GameState.gameType = 2;
                            gameMode = -1;
                            matchType = 2;
                            config[194] = 0;
                            resetState(false, false);
                            resetOrder();
                            prepareRound();
                            resetKitOffsets();
                            lesson = -1;
                        }
                        break;
                    case 67:
                        if ((keys & 0x50) != 0) {
                            if (GameState.gameType == 5) {
                                // Item 68 runs its reset and then item 69's setup. careerActive is
                                // cleared afterwards, overriding the 1 that item 69 sets.
                                handleEvent(group, row, keys, 68);
                                GameState.careerActive = 0;
                                saveGlobalStats();
                                break;
                            }
                            resetState(true, false);
                            // A new game clears 33 gameState entries and 137 values in each of 9
                            // records before the records are shown.
                            for (int i = 0; i < 33; i++) {
                                gameState[i] = 0;
                            }
                            for (int i = 0; i < 9; i++) {
                                for (int j = 0; j < 137; j++) {
                                    groupTables[i][j] = 0;
                                }
                            }
                            gameState[0] = 0;
                            saveSeason();
                            // variant 1 continues on screen 15, any other type on screen
                            // 30.
                            enterScreen(variant == 1 ? 15 : 30);
                        }
                        break;
                    case 68:
                        if ((keys & 0x50) != 0) {
                            GameState.careerTeam = 0;
                            GameState.careerActive = 0;
                            GameState.resetCareer();
                        }
                        // falls through to 69
                    case 69:
                        if ((keys & 0x50) != 0) {
                            config[230] = 0;
                            config[232] = 0;
                            config[201] = 1;
                            config[233] = config[200];
                            config[234] = config[201];
                            config[194] = 0;
                            matchType = 2;
                            resetState(false, false);
                            resetOrder();
                            resetKitOffsets();
                            if (GameState.careerPrevTeam != GameState.careerTeam) {
                                placeCareerPlayer();
                            }
                            Pitch.teamIds[1] = GameState.careerTeam;
                            GameState.speedSetting = 3;
                            GameState.gameType = 5;
                            GameState.careerActive = 1;
                            if (itemId == 68) {
                                GameState.careerRound = 0;
                                enterScreen(15);
                            } else if (GameState.careerRound >= 12) {
                                GameState.careerActive = 0;
                                saveGlobalStats();
                                enterScreen(41);
                            } else {
                                handleAction(mode, 0);
                            }
                        }
                        break;
                    case 71:
                        if ((keys & 0x50) != 0) {
                            gameMode = 1;
                            playerFlagsRecord = 9;
                            squadValuesRecord = 13;
                            cellScoresRecord = 17;
                            matchType = 1;
                            variant = 1;
                            startLeague();
                        }
                        break;
                    case 72:
                        // Cycling needs more than one record. Bit 1 steps back and bit 2 steps
                        // forward, both wrapping, e.g. with 4 records, back from 0 lands on 3.
                        if ((keys & 3) != 0 && gameState[32] > 1) {
                            if ((keys & 1) != 0) {
                                if (shownGroup == 0) {
                                    shownGroup = gameState[32] - 1;
                                } else {
                                    shownGroup--;
                                }
                            } else if (shownGroup == gameState[32] - 1) {
                                shownGroup = 0;
                            } else {
                                shownGroup++;
                            }
                            selectedRow = 1;
                            // entryCount keeps the group's team count, and rowCount starts one
                            // above it.
                            entryCount = rowCount = groupTables[shownGroup][10];
                            rowCount++;
                            Cache.recomputeTable(groupTables[shownGroup]);
                            Cache.sortTable(groupTables[shownGroup]);
                            Cache.writeTitle(gameState[7], shownGroup, gameState[31], 10);
                            // The list is one frame of sheet 17 tall per team below 6, e.g. frame
                            // height 10 and 2 teams gives 40.
                            listOffset = sprites[17].getFrameHeight(0) * (6 - entryCount);
                        }
                        break;
                    case 78:
                        if ((keys & 0x50) != 0) {
                            if (gameMode == 3) {
                                enterScreen(34);
                                break;
                            }
                            enterScreen(32);
                        }
                        break;
                    case 79:
                        if ((keys & 0x50) != 0) {
                            loadEntry(0, true);
                        }
                        break;
                    case 81:
                        // Items 81..84 set their range on every event, whatever keys hold.
                        rangeId = 72;
                        rangeStart = 173;
                        rangeEnd = 179;
                        rangeLength = 178 - rangeStart + 1;
                        break;
                    case 82:
                        rangeId = 73;
                        rangeStart = 185;
                        rangeEnd = 201;
                        rangeLength = 15;
                        break;
                    case 83:
                        // Items 83 and 84 change only rangeId and rangeEnd, so rangeStart and
                        // rangeLength keep their earlier values.
                        rangeId = 71;
                        rangeEnd = 152;
                        break;
                    case 84:
                        rangeId = 12;
                        rangeEnd = 153;
                        break;
                    case 86:
                        // An option step here is consumed. Both the returned mask and
                        // GameMain.keyMapped are cleared, so nothing else sees it.
                        if ((keys & 3) != 0 && rangeLength != 0) {
                            scrollOffset = 0;
                            keys = 0;
                            GameMain.keyMapped = 0;
                        }
                        break;
                    case 87:
                        // The top byte of a target selects: 0 = screen, 2 = menu item, other = menu
                        if ((keys & 0x50) != 0 && params[2] != -1) {
                            // The arithmetic shift keeps the top byte, and the low 24 bits carry
                            // the id, e.g. 0x02000005 runs item 5. -1 means the key has no target.
                            if (params[2] >> 24 != 0) {
                                if (params[2] >> 24 == 2) {
                                    handleEvent(mode, currentScreen, keys, params[2] & 0xffffff);
                                } else {
                                    handleAction(mode, params[2] & 0xffffff);
                                }
                            } else {
                                // A confirm target whose top byte is 0 goes to the screen in
                                // config[253], not to the value itself. The back target below
                                // uses its own value as the screen.
                                enterScreen(config[253]);
                            }
                        }
                        if ((keys & 0x20) != 0 && params[3] != -1) {
                            if (params[3] >> 24 != 0) {
                                if (params[3] >> 24 == 2) {
                                    handleEvent(mode, currentScreen, keys, params[3] & 0xffffff);
                                    break;
                                }
                                handleAction(mode, params[3] & 0xffffff);
                                break;
                            }
                            enterScreen(params[3]);
                        }
                        break;
                    case 99:
                        if ((keys & 0x50) != 0) {
                            // The first confirm opens the editor. Clearing keys and keyMapped
                            // keeps the same press from reaching the editor or the caller.
                            if (TextInput.isActive()) {
                                if ((keys & 0x40) != 0) {
                                    selectedRow++;
                                    TextInput.finish();
                                    caretPos = TextInput.getPosition();
                                    // a '-' at the caret is cut off as the end of the name
                                    if (editText[caretPos] == 45) {
                                        editText[caretPos] = 0;
                                        labels[0][0] = decodeString(editText, 0, caretPos).copy();
                                    }
                                }
                            } else {
                                TextInput.start(0, 6, editText, caretPos);
                                keys = 0;
                                GameMain.keyMapped = 0;
                            }
                        } else if ((keys & 0x20) != 0) {
                            TextInput.finish();
                            enterScreen(10);
                        }
                        // While the editor is open, every key except 0x40 is swallowed, so 0x10
                        // alone neither confirms nor leaves.
                        if (TextInput.isActive() && (keys & 0x40) == 0) {
                            keys = 0;
                        }
                        break;
                    case 102:
                        Cache.handleKeys(keys);
                        break;
                    case 103:
                        if ((keys & 3) != 0) {
                            loadTextInto(labels[0][1], 27, params[3] + 1);
                            // release the previous preview before loading the next one
                            formationGrid = null;
                            formationGrid = Tables.buildGrid(Tables.choiceFormation[params[3]], 1, sprites[25].getFrameWidth(0), sprites[25].getFrameHeight(0), 0, 0);
                        }
                        break;
                    case 104:
                        {
                            // Scoring is done when nothing is pending, or when all six rating
                            // scores are zero.
                            boolean allClear = true;
                            if (pointsLeft > 0) {
                                for (int i = 0; i < 6; i++) {
                                    if (pendingPoints[i] != 0) {
                                        allClear = false;
                                        break;
                                    }
                                }
                            }
                            pointsDone = allClear;
                            if ((keys & 0x50) != 0 && pointsDone) {
                                // both teams' goals packed into one value
                                if (gameState[7] == 1) {
                                    Cache.playRound();
                                    // Goals must fit in 16 bits. For example, 2 and 1 goals pack
                                    // to 0x00010002 = 65538.
                                    Cache.recordPoolScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                                } else if (gameState[7] == 3) {
                                    Cache.recordCupScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                                    Cache.drawCupRound();
                                    Cache.finishCupRound();
                                } else {
                                    Cache.scheduleRound(groupTables[gameState[30]], gameState[1], groupTables[gameState[30]][10]);
                                    Cache.recordMatchScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                                    saveSeason();
                                }
                                // These totals add up the figures that item 18 stores into
                                // matchStats for gameMode 3.
                                config[45]++;
                                config[46] += matchStats[2];
                                config[47] += matchStats[0];
                                config[49] += matchStats[3];
                                config[48] += matchStats[1];
                                applyBaseAttributes();
                                int total = 0;
                                for (int i = 0; i < 6; i++) {
                                    total += config[i + 33];
                                }
                                // The mean of config[33..38] is truncated, e.g. a total of 20
                                // gives 3.
                                config[68] = total / 6;
                                saveConfig(mode);
                                for (int i = 0; i < 18; i++) {
                                    squadValues[i] = 25600;
                                }
                                writeInts(squadValues, 18, squadValuesRecord, false);
                                if (gameState[7] != 3) {
                                    Cache.advance();
                                    break;
                                }
                                // A tour continues on screen 34 unless the team is eliminated or
                                // cupState[29] is 1. Otherwise it ends on screen 22.
                                if (!Cache.isEliminated(cupState[0], 0) && cupState[29] != 1) {
                                    enterScreen(34);
                                    break;
                                }
                                enterScreen(22);
                            }
                            // The block ends with a break, so item 104 never runs into item 107.
                            break;
                        }
                    case 107:
                        if ((keys & 0x50) != 0) {
                            if (TextInput.isActive()) {
                                if ((keys & 0x40) != 0) {
                                    TextInput.finish();
                                    caretPos = TextInput.getPosition();
                                    if (editText[caretPos] == 45) {
                                        editText[caretPos] = 0;
                                        labels[0][newScoreRow] = decodeString(editText, 0, caretPos).copy();
                                    }
                                    // Slot n starts at byte n * 20. For example, slot 3 holds its
                                    // name in bytes 60..75 and its timestamp in 76..79.
                                    for (int i = 0; i < 16; i++) {
                                        highScoreData[newScoreRow * 20 + i] = editText[i];
                                    }
                                    // The timestamp is stored high byte first, e.g. 0x12345678 is
                                    // stored as 12 34 56 78.
                                    highScoreData[newScoreRow * 20 + 16] = (byte) (GameState.finalScore() >>> 24);
                                    highScoreData[newScoreRow * 20 + 16 + 1] = (byte) (GameState.finalScore() >> 16);
                                    highScoreData[newScoreRow * 20 + 16 + 2] = (byte) (GameState.finalScore() >> 8);
                                    highScoreData[newScoreRow * 20 + 16 + 3] = (byte) GameState.finalScore();
                                }
                                break;
                            }
                            // A confirm while the editor is closed leaves the screen and writes
                            // all slots to storage.
                            enterScreen(1);
                            ResourceLoader.save(20, highScoreData, 200);
                        }
                        break;
                    case 111:
                        if ((keys & 1) != 0) {
                            toggleKit(0);
                            break;
                        }
                        if ((keys & 2) != 0) {
                            toggleKit(1);
                            break;
                        }
                        if ((keys & 0x50) != 0) {
                            handleAction(mode, 0);
                        }
                        break;
                    case 112:
                        if ((keys & 3) != 0) {
                            // The 11 formation slots of params[1] are copied to
                            // params[11..21], and then the item is handled as 113.
                            for (int i = 0; i < 11; i++) {
                                params[i + 11] = Tables.playerOrder[params[1]][i];
                            }
                        }
                        // falls through to 113
                    case 113:
                        // Case 113 acts on a back press, or on a confirm press only when no match
                        // is running and matchType is 2. Case 112 reaches here too, after its
                        // copy.
                        if ((keys & 0x20) == 0 && ((keys & 0x50) == 0 || dirty || matchType != 2)) {
                            break;
                        }
                        // This is reachable here only through a back press, so back during a match
                        // always cancels.
                        if (dirty) {
                            leaveLineUp();
                            break;
                        }
                        returnScreen = currentScreen;
                        applyTable(true);
                        switch (matchType) {
                            case 1:
                                gameState[5] = params[1];
                                gameState[6] = params[2];
                                enterScreen(roundScreen());
                                break;
                            case 2:
                                // In context 2, back cancels, and confirm stores the choice in
                                // config[202] and [203].
                                if (!dirty && (keys & 0x20) != 0) {
                                    leaveLineUp();
                                    break;
                                }
                                config[202] = params[1];
                                config[203] = params[2];
                                enterScreen(37);
                                break;
                            case 3:
                                cupState[1] = (byte) params[1];
                                cupState[2] = (byte) params[2];
                                enterScreen(32);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 116:
                        if ((keys & 0x20) != 0) {
                            enterScreen(returnScreen);
                        }
                        if ((keys & 0x50) != 0) {
                            enterScreen(13);
                        }
                        break;
                    case 117:
                        if ((keys & 0x50) != 0) {
                            gameMode = 0;
                            GameState.gameType = 5;
                            loadGlobalStats();
                            if (GameState.careerActive != 0 && GameState.careerTeam != 0) {
                                returnScreen = currentScreen;
                                enterScreen(12);
                                break;
                            }
                            handleEvent(group, row, keys, 68);
                        }
                        break;
                    case 118:
                        // While either movement flag is set, keys are ignored here.
                        if (!backPressed && !forwardPressed) {
                            if ((keys & 3) != 0) {
                                if ((keys & 1) != 0) {
                                    forwardPressed = true;
                                    break;
                                }
                                backPressed = true;
                                break;
                            }
                            if ((keys & 0x50) != 0) {
                                returnScreen = currentScreen;
                                // The action is chosen by mainMenuItems at the current index, not
                                // by the index itself.
                                switch (mainMenuItems[carouselIndex]) {
                                    case 0:
                                        GameState.newGame = true;
                                        GameState.resumable = false;
                                        enterScreen(10);
                                        break;
                                    case 1:
                                        new ExitCanvas(Display.getDisplay(AppBase.instance), GameMain.canvas, null, false);
                                        break;
                                    case 2:
                                        enterScreen(9);
                                        break;
                                    case 3:
                                        enterScreen(6);
                                        break;
                                    case 4:
                                        enterScreen(5);
                                        break;
                                    case 5:
                                        enterScreen(21);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 138:
                    case 139:
                        if ((keys & 0x50) != 0) {
                            int index;
                            // Item 138 checks config[208] and item 139 checks [209]. Only the
                            // value 158 opens the link screen.
                            if (itemId == 138) {
                                index = 208;
                            } else {
                                index = 209;
                            }
                            if (config[index] == 158) {
                                new ExitCanvas(Display.getDisplay(AppBase.instance), GameMain.canvas, null, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Items 5..24 pick a player or team from the list
                if (itemId >= 5 && itemId <= 24) {
                    if ((keys & 0x50) != 0) {
                        if (GameState.gameType == 5) {
                            // In career play, item 5 is ignored, and a higher item makes itemId -
                            // 5 the career team.
                            if (itemId > 5) {
                                GameState.careerPrevTeam = GameState.careerTeam = itemId - 5;
                                if (params[144] == 1) {
                                    // careerPrevTeam keeps the index with 11 added, while
                                    // careerTeam becomes 8, so the two differ afterwards.
                                    GameState.careerPrevTeam = GameState.careerTeam += 11;
                                    GameState.careerTeam = 8;
                                    placeCareerPlayer();
                                }
                                GameState.careerActive = 1;
                                saveGlobalStats();
                                handleAction(1, 0);
                            }
                            break;
                        }
                        // Items 5..24 map to indexes 0..19. Add 11 when params[144] is 1, e.g.
                        // item 8 gives 3, or 14 with the offset.
                        int picked = itemId - 5;
                        if (params[144] == 1) {
                            picked += 11;
                        }
                        // 255 means no player is marked yet
                        int marked = params[9];
                        int side = GameState.userSide();
                        int conflict;
                        // statusIconFor returns -1 when the pick is allowed. Any other value goes
                        // to the dialog below, and the mark is left unchanged.
                        if ((conflict = statusIconFor(picked, side)) == -1) {
                            // The first pick only marks a player. The second pick clears the mark
                            // and then swaps or substitutes. Picking the same player twice just
                            // clears the mark.
                            if (marked == 255) {
                                params[9] = picked;
                                break;
                            }
                            boolean refresh = true;
                            params[9] = 255;
                            if (picked != marked) {
                                // During a match, a pair with one index below 11 and one at 11 or
                                // above becomes a substitution rather than a swap. The higher
                                // index goes to setReplacementPlayer, the lower to setSubstitutedPlayer,
                                // and screen 14 replaces the lineup refresh.
                                if (matchInProgress && (picked >= 11 || marked >= 11) && (picked < 11 || marked < 11)) {
                                    if (picked > marked) {
                                        setReplacementPlayer(substitutionsDone[GameState.userSide()], picked, GameState.userSide());
                                        setSubstitutedPlayer(substitutionsDone[GameState.userSide()], marked, GameState.userSide());
                                    } else {
                                        setReplacementPlayer(substitutionsDone[GameState.userSide()], marked, GameState.userSide());
                                        setSubstitutedPlayer(substitutionsDone[GameState.userSide()], picked, GameState.userSide());
                                    }
                                    switch (matchType) {
                                        case 1:
                                            gameState[5] = params[1];
                                            gameState[6] = params[2];
                                            break;
                                        case 2:
                                            config[202] = params[1];
                                            config[203] = params[2];
                                            break;
                                        case 3:
                                            cupState[1] = (byte) params[1];
                                            cupState[2] = (byte) params[2];
                                            break;
                                        default:
                                            break;
                                    }
                                    config[202] = params[1];
                                    config[203] = params[2];
                                    enterScreen(14);
                                    refresh = false;
                                } else {
                                    swapPlayers(picked, marked, side);
                                }
                            }
                            if (refresh) {
                                loadUnits(false);
                            }
                            break;
                        }
                        switch (matchType) {
                            case 1:
                                gameState[5] = params[1];
                                gameState[6] = params[2];
                                break;
                            case 2:
                                config[202] = params[1];
                                config[203] = params[2];
                                break;
                            case 3:
                                cupState[1] = (byte) params[1];
                                cupState[2] = (byte) params[2];
                                break;
                            default:
                                break;
                        }
                        config[202] = params[1];
                        config[203] = params[2];
                        openDialog(220, conflict, 17, 9, 0, 0, -1, 0, 219);
                        break;
                    }
                    if ((keys & 0x20) != 0) {
                        leaveLineUp();
                    }
                }
                break;
            case 2:
                switch (itemId) {
                    case 7:
                        if ((keys & 0x40) != 0) {
                            applyTable(true);
                            handleAction(group, config[0]);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (itemId) {
                    case 1:
                        if ((keys & 0x40) != 0) {
                            GameMain.setSoundEnabled(params[0] == 1);
                            GameState.playMusic(1);
                        }
                        break;
                    case 4:
                        if ((keys & 0x40) != 0) {
                            GameMain.setVibrationEnabled((vibrationOption = params[2]) == 1);
                            if (vibrationOption == 1) {
                                GameMain.vibrate(200);
                            }
                        }
                        break;
                    case 8:
                        {
                            if (GameState.gameType != 5) {
                                if ((keys & 3) != 0) {
                                    // XOR flips params[0] between 0 and 1. In career play the
                                    // value is left alone.
                                    params[0] ^= 1;
                                }
                            } else {
                                params[4] = 0;
                            }
                            boolean lockedState = GameState.stateId == 6;
                            boolean opponent = GameState.hasOpponent();
                            // controlMode 0 is kept only with an opponent present and stateId not
                            // 6. Otherwise it is forced to 1 and repaintCount is set.
                            if ((GameState.controlMode = params[0]) == 0 && (!opponent || lockedState)) {
                                GameState.controlMode = 1;
                                params[0] = 1;
                                repaintCount = 1;
                            }
                            if (opponent && !lockedState && GameState.gameType != 5) {
                                params[4] = 1;
                            } else {
                                params[4] = 0;
                            }
                            if (GameState.controlMode == 1) {
                                params[3] = 971;
                            } else {
                                params[3] = 975;
                            }
                            // When stateId is 9, subState is moved between 26 and 27 to follow
                            // controlMode, mode 1 with 26 and mode 0 with 27.
                            if (GameState.controlMode == 1 && GameState.stateId == 9 && GameState.subState == 27) {
                                GameState.setState(9, 26, -1, -1);
                                break;
                            }
                            if (GameState.controlMode == 0 && GameState.stateId == 9 && GameState.subState == 26) {
                                GameState.setState(9, 27, -1, -1);
                            }
                            break;
                        }
                    case 9:
                        if (GameState.gameType == 5) {
                            params[4] = 0;
                        } else {
                            params[4] = 1;
                        }
                        // This skips players whose entry 52 is 2, wrapping params[2] within
                        // 0..9. playerStats is indexed one higher, so it covers entries 1..10.
                        while (Pitch.players[GameState.userSide()][params[2] + 1][52] == 2) {
                            params[2] = (params[2] + 1) % 10;
                        }
                        break;
                    case 10:
                        // The chosen speed applies only when the user's side is in control and the
                        // active side is not human. Otherwise it is reset to 3.
                        if (GameState.controllingSide == GameState.userSide() && !GameState.isHuman(GameState.activeSide())) {
                            params[4] = 1;
                            GameState.speedSetting = params[1];
                            break;
                        }
                        params[4] = 0;
                        params[1] = 3;
                        GameState.speedSetting = 3;
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        if ((keys & 0x50) != 0) {
                            // lesson is read before startLesson, so whether screen 7 opens
                            // depends on the lesson before this pick.
                            boolean noLesson = lesson == -1;
                            startLesson(itemId - 11);
                            if (!noLesson) {
                                enterScreen(7);
                            }
                            break;
                        }
                        if ((keys & 0x20) != 0) {
                            if (lesson == -1) {
                                handleAction(mode, 1);
                            } else {
                                if (GameMain.state != 7) {
                                    GameMain.state = 7;
                                }
                                enterScreen(7);
                            }
                        }
                        break;
                    case 18:
                        if (GameState.stateId != 7) {
                            if ((keys & 0x50) != 0) {
                                if (gameMode == 3) {
                                    enterScreen(6);
                                } else if (GameState.launchMode == 3) {
                                    enterScreen(2);
                                } else {
                                    enterScreen(0);
                                }
                            }
                            break;
                        }
                        if ((keys & 0x50) != 0) {
                            // Only gameMode 3 outside those contexts fills in the statistics.
                            // Other modes move on to the next match or end play.
                            if (matchType == 1 && variant == 1 || matchType == 3 && gameMode != 3) {
                                enterScreen(12);
                            } else if (gameMode == 3) {
                                // match statistics and rating scores of the followed player
                                int side = GameState.userSide();
                                matchStats[2] = Pitch.players[side][selectedPlayer][69];
                                matchStats[0] = Pitch.players[side][selectedPlayer][65];
                                matchStats[4] = Pitch.players[side][selectedPlayer][77];
                                matchStats[3] = Pitch.players[side][selectedPlayer][67] + Pitch.players[side][selectedPlayer][68];
                                matchStats[1] = Pitch.players[side][selectedPlayer][70];
                                matchStats[6] = Pitch.players[side][selectedPlayer][78];
                                // This is the player's percentage of the team's stat 7, and it is
                                // 0 when the team's total is 0.
                                matchStats[5] = Pitch.teamStats[side][7] == 0 ? 0 : Pitch.players[side][selectedPlayer][76] * 100 / Pitch.teamStats[side][7];
                                pendingPoints[0] = matchStats[3] * 5 + Pitch.teamStats[side][9] * 3 + Pitch.teamStats[side][6] * 5;
                                pendingPoints[5] = Pitch.teamStats[side][16] * 3 + matchStats[0] * 5;
                                // The team's share of stat 7 is counted in whole tens and worth 5
                                // each. For example, 60 against 40 gives 60%, so 6 * 5 = 30.
                                int share = Pitch.teamStats[side][7] * 100 / (Pitch.teamStats[side][7] + Pitch.teamStats[side ^ 1][7]) / 10 * 5;
                                if (Pitch.teamStats[side][7] > 0) {
                                    // The player's part of the team total is added the same way,
                                    // e.g. 25 of 60 gives 41%, which adds 4 * 5 = 20.
                                    share += Pitch.players[side][selectedPlayer][76] * 100 / Pitch.teamStats[side][7] / 10 * 5;
                                }
                                pendingPoints[4] = share;
                                pendingPoints[2] = Pitch.teamStats[side][18] * 5 + Pitch.players[side][selectedPlayer][77] * 5;
                                pendingPoints[1] = Pitch.teamStats[side][17] * 3 + matchStats[1] * 5;
                                pendingPoints[3] = Pitch.players[side][selectedPlayer][78] * 5;
                                int bonus = 0;
                                // The bonus is 5 for a win or 3 for a draw, plus 2 if the other
                                // side scored nothing, plus 10 per matchStats[2]. It is added to
                                // all six scores.
                                if (Pitch.teamStats[side][6] > Pitch.teamStats[side ^ 1][6]) {
                                    bonus += 5;
                                } else if (Pitch.teamStats[side][6] == Pitch.teamStats[side ^ 1][6]) {
                                    bonus += 3;
                                }
                                if (Pitch.teamStats[side ^ 1][6] == 0) {
                                    bonus += 2;
                                }
                                bonus += matchStats[2] * 10;
                                for (int i = 0; i < 6; i++) {
                                    pendingPoints[i] += bonus;
                                }
                                enterScreen(18);
                            } else if (Cache.hasNextMatch()) {
                                Overlay.shown = false;
                                enterScreen(17);
                                GameState.setState(19, -1, -1, -1);
                                startSequence(0);
                            } else {
                                finishMatch();
                                GameState.returnToMenu();
                                startOverride = -1;
                                matchInProgress = false;
                                GameMain.setState(3);
                                dirty = false;
                            }
                        }
                        break;
                    case 20:
                        if ((keys & 0x50) != 0) {
                            if (Cache.hasNextMatch()) {
                                Overlay.shown = false;
                                GameState.setState(19, -1, -1, -1);
                                enterScreen(17);
                                startSequence(0);
                            } else {
                                finishMatch();
                                GameState.returnToMenu();
                                startOverride = -1;
                                matchInProgress = false;
                                GameMain.setState(3);
                                dirty = false;
                            }
                        }
                        break;
                    case 21:
                        if ((keys & 0x50) != 0) {
                            if (Cache.hasNextMatch()) {
                                Overlay.shown = false;
                                GameState.setState(19, -1, -1, -1);
                                enterScreen(17);
                                startSequence(0);
                            } else {
                                finishMatch();
                                GameState.returnToMenu();
                                startOverride = -1;
                                matchInProgress = false;
                                GameMain.setState(3);
                                dirty = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Callers get the mask with consumed bits cleared. Only cases 86, 99 and the editor
        // opening of 99 clear it.
        return keys;
    }

    // Item 2 sets up a match of the team in config[200] against team 1, as items 65 and 69 do.
    private static void initTeamSelect() {
        config[230] = 0;
        config[232] = 0;
        config[201] = 1;
        config[233] = config[200];
        config[234] = config[201];
        resetState(false, false);
        resetOrder();
        resetKitOffsets();
    }

    // Puts the name of player index of the user's side (own) or the other side in the first label.
    private static void loadEntry(int index, boolean own) {
        labels[0][0] = entryAt(index, own).copy();
    }

    // The career player picked from the bench (careerPrevTeam) takes line-up slot careerTeam. The
    // swap is made again each time the line-up order has been reset.
    private static void placeCareerPlayer() {
        int slot = formationSlots[0][GameState.careerTeam];
        formationSlots[0][GameState.careerTeam] = formationSlots[0][GameState.careerPrevTeam];
        formationSlots[0][GameState.careerPrevTeam] = slot;
    }

    // The next match of the sequence starts with no substitutions and empty scorer lists.
    private static void startSequence(int unused) {
        resetSubstitutions();
        initScorerLists();
    }

    private static void restoreMenu() {
        openMenu(GameState.savedState[0], GameState.savedState[1], 0);
    }

    // Reopens the in-match state and sub-state that GameState saved when it pushed a menu.
    private static void openMenu(int state, int sub, int unused) {
        GameState.releaseTaker();
        GameState.setState(state, sub, -1, -1);
    }

    private static void handleAction(int group, int action) {
        // The loop exists only so that group 1 action 4 can re-run the switch as action 2; every
        // other path returns or falls to the final return.
        while (true) {
            switch (group) {
                case 1:
                    switch (action) {
                        case 0: {
                            NetLink.frameCount = 0;
                            altCount = config[10];
                            resetSubstitutions();
                            matchInProgress = false;
                            // The competition's type, group and stage, for the match card at full time
                            // (gameState goes with the front end).
                            competitionType = matchType == 1 ? gameState[7] : 0;
                            competitionGroup = gameState[30];
                            competitionStage = gameState[31];
                            if (config[194] != 4 && competitionType != 1) {
                                GameState.skillLevel = config[9];
                            } else {
                                GameState.skillLevel = 3;
                            }
                            if (matchType == 3) {
                                entriesLeft = cupState[29];
                            }
                            for (int side = 0; side < 2; side++) {
                                for (int player = 0; player < 11; player++) {
                                    Pitch.players[side][player][52] = 0;
                                    Pitch.players[side][player][61] = 0;
                                }
                            }
                            GameState.cachedState = null;
                            GameState.init();
                            switch (matchType) {
                                case 2:
                                    if (config[195] != 2) {
                                        NetLink.kickoffSide = config[195];
                                        break;
                                    }
                                    // no fixed kick-off side: pick one at random
                                case 1:
                                case 3:
                                case 4:
                                    // Masking with 1 gives side 0 or 1.
                                    NetLink.kickoffSide = MathUtil.random() & 1;
                                    break;
                                default:
                                    break;
                            }
                            GameState.matchTimer = 245;
                            buildBadges(config[200], config[201]);
                            GameState.setFlag(24, true);
                            // Captured before the config[200] rewrite below, which must still see
                            // the original away team.
                            int awayTeam = config[201];
                            // team id and kit index for each side
                            int[] teamSlots = {config[200], config[230], awayTeam, config[232]};
                            matchLength = 3 - config[4];
                            Pitch.prepareStats();
                            if (gameMode == 3) {
                                selectedPlayer = config[22];
                            }
                            if (matchType == 2) {
                                GameState.setHumanSide(0);
                            }
                            for (int side = 0; side < 2; side++) {
                                short[] team = Pitch.teamStats[side];
                                // teamSlots holds {team, kit} per side, so side << 1 gives 0 or 2
                                // and the kit follows it.
                                int teamId = teamSlots[side << 1];
                                int kitIndex = teamSlots[(side << 1) + 1];
                                // Little-endian 16-bit offset of the kit's table, read at 1 + 2 *
                                // kitIndex; kitIndex 3 reads bytes 7 and 8.
                                int tableOffset = teamData[1 + (kitIndex << 1)] & 0xff
                                        | (teamData[1 + (kitIndex << 1) + 1] & 0xff) << 8;
                                // Inside that table, a second little-endian offset picks the team
                                // record at tableOffset + 1 + 2 * teamId.
                                int recordOffset = teamData[tableOffset + 1 + (teamId << 1)] & 0xff
                                        | (teamData[tableOffset + 1 + (teamId << 1) + 1] & 0xff) << 8;
                                team[14] = (short) (teamData[recordOffset + 29] & 0xff);
                                team[2] = 3;
                                team[1] = 0;
                                team[10] = 0;
                                team[7] = 0;
                                team[11] = 0;
                                team[9] = 0;
                                team[16] = 0;
                                team[17] = 0;
                                team[8] = 0;
                                team[12] = 0;
                                team[6] = 0;
                                if (config[194] == 2) {
                                    if (teamSlots[side << 1] == gameState[29]) {
                                        team[0] |= 2;
                                        GameState.setHumanSide(side);
                                    }
                                } else if (config[194] == 4) {
                                    if (teamSlots[side << 1] == cupState[0]) {
                                        team[0] |= 2;
                                        GameState.setHumanSide(side);
                                    }
                                } else {
                                    team[0] |= side == 0 ? 2 : 0;
                                }
                                // assign each player the formation line he plays in
                                Pitch.players[side][0][50] = 0;
                                int slot = 1;
                                // Tables.rowSizes[f][0] holds the number of lines and
                                // Tables.rowSizes[f][line] the player count of each line.
                                for (int line = 1; line < Tables.rowSizes[team[4]][0] + 1; line++) {
                                    for (int n = 0; n < Tables.rowSizes[team[4]][line]; n++) {
                                        Pitch.players[side][slot++][50] = line;
                                    }
                                }
                                // Only in gameMode 3, the human side's slots 11 to 17 take their
                                // lines from params[146] to params[152].
                                if (side == GameState.userSide() && gameMode == 3) {
                                    params[144] = 1;
                                    loadUnits(false);
                                    int player = 11;
                                    int index = 0;
                                    while (player < 18) {
                                        Pitch.players[side][player][50] = Tables.unitOf(params[index + 146]);
                                        player++;
                                        index++;
                                    }
                                }
                            }
                            // true when the human controls side 0; it picks which colour source
                            // each side uses below and is passed inverted for the away kit.
                            userAtHome = GameState.userSide() == 0;
                            int homeId = config[200];
                            int awayId = config[201];
                            // The same array is reused for both sides; indices 0 to 10 are all
                            // rewritten before the second setTeamInfo call, and index 11 is never
                            // set.
                            int[] info = new int[12];
                            loadColors(homeId, awayId, true, false, false);
                            int homeOffset = readOffset(homeId);
                            // The high nibble of record byte 27; the mask keeps the result in 0 to
                            // 15 even when the byte is negative.
                            int homeColor = teamData[homeOffset + 27] >> 4 & 0xf;
                            teamTexts[0] = loadTeamText(homeId).copy();
                            iconLabels[0] = loadTeamName(homeId).copy();
                            info[0] = 1;
                            if (config[194] == 2) {
                                if (homeId == gameState[29]) {
                                    // The byte cast keeps only the low 8 bits, so config values
                                    // above 127 become negative.
                                    info[1] = (byte) config[202];
                                    info[2] = (byte) config[203];
                                } else {
                                    info[1] = teamData[homeOffset + 27] >> 4 & 0xf;
                                    info[2] = 1;
                                }
                            } else if (userAtHome) {
                                info[1] = (byte) config[202];
                                info[2] = (byte) config[203];
                            } else {
                                info[1] = homeColor;
                                info[2] = (byte) config[203];
                            }
                            info[3] = 0;
                            info[4] = 0;
                            for (int n = 0; n < 5; n++) {
                                info[n + 5] = colorPalette[0][n];
                            }
                            info[10] = computeMorale(homeId);
                            GameState.setTeamInfo(0, info);
                            // loadPlayers reads from 30 bytes past the record start, beyond the
                            // fields at 27 and 29 read here.
                            homeOffset += 30;
                            loadPlayers(0, homeOffset, userAtHome, true);
                            int awayOffset = readOffset(awayId);
                            int awayColor = teamData[awayOffset + 27] >> 4 & 0xf;
                            info[0] = 0;
                            if (config[194] == 2) {
                                if (awayId != gameState[29]) {
                                    info[1] = teamData[awayOffset + 27] >> 4 & 0xf;
                                    info[2] = 1;
                                } else {
                                    info[1] = (byte) config[202];
                                    info[2] = (byte) config[203];
                                }
                            } else if (userAtHome) {
                                info[1] = awayColor;
                                info[2] = (byte) config[203];
                            } else {
                                info[1] = (byte) config[202];
                                info[2] = (byte) config[203];
                            }
                            iconLabels[1] = loadTeamName(awayId).copy();
                            teamTexts[1] = loadTeamText(awayId).copy();
                            info[3] = 1;
                            info[4] = 0;
                            for (int n = 0; n < 5; n++) {
                                info[n + 5] = colorPalette[1][n];
                            }
                            info[10] = computeMorale(awayId);
                            GameState.setTeamInfo(1, info);
                            awayOffset += 30;
                            loadPlayers(1, awayOffset, !userAtHome, true);
                            // When the human's team plays away, it is written back as the home
                            // team together with its stored colours, after both sides have been
                            // set up from the old values.
                            if (config[194] == 2 && awayTeam == gameState[29]) {
                                config[200] = awayTeam;
                                config[202] = gameState[5];
                                config[203] = gameState[6];
                            } else if (config[194] == 4 && awayTeam == cupState[0]) {
                                config[200] = awayTeam;
                                config[202] = cupState[1];
                                config[203] = cupState[2];
                            }
                            // With config[194] at 0, pitchCondition is always 0; otherwise config[196]
                            // values outside 0 to 11 leave it unchanged.
                            if (config[194] != 0) {
                                switch (config[196]) {
                                    case 0:
                                    case 8:
                                    case 10:
                                        NetLink.pitchCondition = 1;
                                        break;
                                    case 1:
                                    case 2:
                                        NetLink.pitchCondition = 2;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 9:
                                    case 11:
                                        NetLink.pitchCondition = 0;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                NetLink.pitchCondition = 0;
                            }
                            // config[3] must be 0, 1 or 2, giving a limit of 2, 3 or 5.
                            GameState.setBookingLimit(bookingLimits[config[3]]);
                            break;
                        }
                        case 1:
                            if (config != null) {
                                saveConfig(1);
                            }
                            // Settings are stored before the exit screen is created; this path
                            // returns without the match setup below.
                            new ExitCanvas(Display.getDisplay(AppBase.instance), GameMain.canvas, null, true);
                            return;
                        case 2:
                            break;
                        case 3:
                            matchInProgress = false;
                            GameMain.pendingCommand = 1;
                            GameMain.setState(3);
                            dirty = false;
                            enterScreen(1);
                            return;
                        case 4:
                            if (matchInProgress) {
                                action = 2;
                                // With a prompt pending (openPrompt sets matchInProgress), action 4
                                // is treated as action 2, which falls through to the match screen
                                // setup below.
                                continue;
                            }
                            enterScreen(1);
                            return;
                        case 5:
                            if (config != null) {
                                saveConfig(1);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only by group 1 actions 0 and 2; actions 1, 3, 4 without a prompt,
                    // and 5 return before here.
                    vibrationOption = config[1];
                    GameMain.setState(5);
                    // Selection slots are stored one above the config value, so config 0 becomes
                    // 1.
                    Pitch.selectedKits[0] = (byte) (config[5] + 1);
                    Pitch.selectedKits[1] = (byte) (config[6] + 1);
                    Pitch.selectedKits[2] = (byte) (config[7] + 1);
                    break;
                case 2:
                    GameMain.pendingCommand = -1;
                    // Only action 0 turns sound on; the action also becomes the sound setting.
                    GameMain.setSoundEnabled(action == 0);
                    soundMode = action;
                    reset();
                    GameMain.setState(2);
                    return;
                case 3:
                    switch (action) {
                        case 0:
                            GameState.resume();
                            resetTurn();
                            GameMain.keyMapped = 0;
                            GameMain.keyHeld = 0;
                            break;
                        case 1: {
                            matchInProgress = false;
                            writeInts(playerFlags, 256, playerFlagsRecord, false);
                            writeInts(squadValues, 18, squadValuesRecord, false);
                            GameMain.pendingCommand = -1;
                            GameMain.setState(3);
                            dirty = false;
                            break;
                        }
                        case 2:
                            openPrompt(0);
                            break;
                        case 3:
                            openPrompt(4);
                            break;
                        case 4:
                            resetTurn();
                            GameMain.keyMapped = 0;
                            GameMain.keyHeld = 0;
                            GameState.setState(13, 33, GameState.stateId, GameState.subState);
                            break;
                        default:
                            break;
                    }
                    // Soft keys are chosen by priority: link play first, then the two specific
                    // menu states, then the default pair.
                    if (NetLink.active) {
                        setSoftKeys(641, 9);
                        // Clearing held directions keeps a press made before the menu from
                        // carrying into play.
                        NetLink.upPressed = false;
                        NetLink.downPressed = false;
                        NetLink.leftPressed = false;
                        NetLink.rightPressed = false;
                        return;
                    }
                    if (GameState.stateId == 1 && (GameState.subState == 11 || GameState.subState == 1)) {
                        setSoftKeys(9, 642);
                        return;
                    }
                    if (GameState.stateId == 6 && GameState.subState == 18) {
                        setSoftKeys(9, 8);
                        return;
                    }
                    setSoftKeys(9, 9);
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * After the last match of a sequence, a competition's match (matchType 1 for a table stage,
     * 3 for a knock-out) opens the front end on the screen that takes up its result: the pro's
     * comment, the round's results or the cup round. Other matches open it on its start page.
     */
    private static void finishMatch() {
        if (matchType == 1 || matchType == 3) {
            GameMain.pendingCommand = gameMode == 3 ? 44 : matchType == 3 ? 27 : 26;
        }
    }

    // Leaving play for the menus drops the player marked for a substitution swap.
    private static void clearSelection() {
        GameState.markedIndex = -1;
    }

    /**
     * Sets matchInProgress, so a following group 1 action 4 proceeds as action 2.
     */
    public static void openPrompt(int command) {
        clearSelection();
        GameMain.pendingCommand = command;
        matchInProgress = true;
        GameMain.setState(3);
    }

    private static void startLeague() {
        GameState.gameType = 1;
        config[194] = 2;
        // A loaded season whose first total is non-zero is kept and only a message is shown;
        // otherwise the 9 x 137 table and all 33 totals are cleared before the new season.
        if (loadSeason() && gameState[0] != 0) {
            enterScreen(12);
            return;
        }
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 137; col++) {
                groupTables[row][col] = 0;
            }
        }
        for (int n = 0; n < 33; n++) {
            gameState[n] = 0;
        }
        resetState(true, false);
        if (variant == 1) {
            enterScreen(15);
            return;
        }
        enterScreen(30);
    }

    private static boolean loadSeason() {
        // gameState is loaded first because its element 7 decides which format the rest is stored
        // in.
        loadModeValues(gameState, 33, false);
        int result;
        if (gameState[7] == 3) {
            result = loadHeader(cupState, 46);
        } else {
            result = loadTable(groupTables, 9, 137);
        }
        // True only when the loader returns 0.
        if (result == 0) {
            return true;
        }
        return false;
    }

    static int roundScreen() {
        // The screen a prepared round is played from: 34 for gameMode 3, 17 for every other mode.
        if (gameMode == 3) {
            return 34;
        }
        return 17;
    }

    public static void saveSeason() {
        int slot = 0;
        // Totals go to slots 4 to 7 by gameMode; any other mode leaves slot 0.
        switch (gameMode) {
            case 0:
                slot = 4;
                break;
            case 1:
                slot = 5;
                break;
            case 2:
                slot = 6;
                break;
            case 3:
                slot = 7;
                break;
            default:
                break;
        }
        // 33 ints, stored big-endian
        byte[] data = new byte[264];
        int pos = 0;
        for (int n = 0; n < 33; n++) {
            // The byte cast keeps only the low 8 bits, so >>> and >> give the same byte here.
            data[pos] = (byte) (gameState[n] >>> 24);
            data[pos + 1] = (byte) (gameState[n] >> 16);
            data[pos + 2] = (byte) (gameState[n] >> 8);
            data[pos + 3] = (byte) gameState[n];
            pos += 4;
        }
        ResourceLoader.save(slot, data, 264);
        // gameState[7] == 3 selects the knock-out block instead of the table, matching the format
        // check in loadSeason; both share slots 0 to 3.
        if (gameState[7] == 3) {
            int cupSlot = 0;
            switch (gameMode) {
                case 0:
                    cupSlot = 0;
                    break;
                case 1:
                    cupSlot = 1;
                    break;
                case 2:
                    cupSlot = 2;
                    break;
                case 3:
                    cupSlot = 3;
                    break;
                default:
                    break;
            }
            // 46 header bytes followed by 16 rows of 8 bytes
            byte[] cupData = new byte[174];
            for (int n = 0; n < 46; n++) {
                cupData[n] = cupState[n];
            }
            int offset = 46;
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 8; col++) {
                    cupData[col + offset] = cupEntries[row][col];
                }
                offset += 8;
            }
            ResourceLoader.save(cupSlot, cupData, 174);
            return;
        }
        int tableSlot = 0;
        switch (gameMode) {
            case 0:
                tableSlot = 0;
                break;
            case 1:
                tableSlot = 1;
                break;
            case 2:
                tableSlot = 2;
                break;
            case 3:
                tableSlot = 3;
                break;
            default:
                break;
        }
        // 9 x 137 ints, stored big-endian
        byte[] tableData = new byte[4932];
        int offset = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 137; col++) {
                tableData[offset] = (byte) (groupTables[row][col] >>> 24);
                tableData[offset + 1] = (byte) (groupTables[row][col] >> 16);
                tableData[offset + 2] = (byte) (groupTables[row][col] >> 8);
                tableData[offset + 3] = (byte) groupTables[row][col];
                offset += 4;
            }
        }
        ResourceLoader.save(tableSlot, tableData, 4932);
    }

    public static void setLabelNumber(int row, int col, int value) {
        // decodeBuffer is shared scratch space, so the label keeps a copy rather than the buffer
        // itself.
        decodeBuffer.setLength(0);
        decodeBuffer.appendNumber(value);
        labels[row][col] = decodeBuffer.copy();
    }

    private static void setupTeamSelect(boolean bothTeams) {
        int homeColumn = params[1];
        // The limit is stored with bit 7 set, so counterLimits entries are negative bytes; slots 0
        // and 2 take the row count and slots 1 and 3 the column count.
        counterLimits[0] = counterLimits[2] = (byte) (rangeCount | 0x80);
        for (int n = 0; n < rangeCount; n++) {
            labels[1][n] = rangeLabels[n].copy();
        }
        // sortedIndices is laid out row by row: entry row * rangeSize + column gives a team
        // id.
        labels[0][0] = loadTeamName(sortedIndices[params[0] * rangeSize + homeColumn]).copy();
        counterLimits[1] = (byte) (rangeSize | 0x80);
        if (bothTeams) {
            labels[0][1] = loadTeamName(sortedIndices[params[2] * rangeSize + params[3]]).copy();
            counterLimits[3] = (byte) (rangeSize | 0x80);
        }
        // params[100] and params[101] hold the resolved team ids of the two selections.
        params[100] = sortedIndices[params[0] * rangeSize + params[1]];
        params[101] = sortedIndices[params[2] * rangeSize + params[3]];
        loadColors(params[100], params[101], bothTeams, true, false);
        loadColors(params[100], params[101], bothTeams, true, true);
        loadFlagSprite(0, sortedIndices[params[0] * rangeSize + params[1]]);
        if (bothTeams) {
            loadFlagSprite(1, sortedIndices[params[2] * rangeSize + params[3]]);
        }
        for (int n = 0; n < 2; n++) {
            teamRatings[n] = null;
            // from the resolved team ids, as changeTeamSelection does
            teamRatings[n] = stats(params[n + 100]);
        }
        // The old sprite is released before its replacement loads, so both are not referenced at
        // once.
        sprites[0] = null;
        sprites[11] = null;
        sprites[0] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[0], 0, 17, 1, false);
        sprites[11] = Sprite.loadWithBuffer("/teamselshirt.png", teamSelectPalette, 0, 13, 1, false);
        if (bothTeams) {
            sprites[1] = null;
            sprites[1] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[1], 0, 17, 1, false);
        }
    }

    private static void changeTeamSelection(int teams) {
        // Rows 0 and 1 edit params[1], rows 2 and 3 edit params[3]; row 3 gives 3 / 2 = 1, then 1
        // << 1 = 2, and + 1 = 3.
        int index = (selectedRow / 2 << 1) + 1;
        // Number of columns, read from the tile data; as a signed byte it must stay below 128.
        byte limit = teamData[readInt(1)];
        // Even rows change the group, so the column restarts at 0.
        if ((selectedRow & 1) == 0) {
            params[index] = 0;
        }
        labels[0][selectedRow / 2] = loadTeamName(sortedIndices[params[index - 1] * rangeSize + params[index]]).copy();
        // wrap the selection around
        if (params[index] < 0) {
            params[index] = limit - 1;
        }
        if (params[index] >= limit) {
            params[index] = 0;
        }
        params[100] = sortedIndices[params[0] * rangeSize + params[1]];
        params[101] = sortedIndices[params[2] * rangeSize + params[3]];
        loadColors(params[100], params[101], teams == 2, true, false);
        loadColors(params[100], params[101], teams == 2, true, true);
        sprites[0] = null;
        sprites[0] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[0], 0, 17, 1, false);
        sprites[11] = null;
        sprites[11] = Sprite.loadWithBuffer("/teamselshirt.png", teamSelectPalette, 0, 13, 1, false);
        loadFlagSprite(0, sortedIndices[params[0] * rangeSize + params[1]]);
        if (teams == 2) {
            loadFlagSprite(1, sortedIndices[params[2] * rangeSize + params[3]]);
        }
        if (teams == 2) {
            sprites[1] = null;
            sprites[1] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[1], 0, 17, 1, false);
        }
        // Only the first `teams` entries are rebuilt, from the resolved team ids rather than the
        // kit columns.
        for (int n = 0; n < teams; n++) {
            teamRatings[n] = null;
            teamRatings[n] = stats(params[n + 100]);
        }
    }

    static void prepareRound() {

        int leftKit, rightKit, leftId, rightId;
        userAtHome = true;
        Pitch.prepareStats();
        int[] info = new int[12];
        leftKit = config[230];
        rightKit = config[232];

        leftId = config[200];
        rightId = config[201];

        if (matchType == 3) {
            leftId = config[233];
            rightId = config[234];

            if (leftId != cupState[0])
                userAtHome = false;
        }
        if (config[194] == 2) {
            // matchType becomes 1 here, so the matchType == 2 branch below is not taken and
            // players are marked by id instead.
            matchType = 1;
            if (gameState[7] == 0 || gameState[7] == 2) {
                Cache.openTable(groupTables[gameState[30]]);

                leftId = config[233];
                rightId = config[234];
                int leftEntry = Cache.findEntry(groupTables[gameState[30]], leftId);
                int rightEntry = Cache.findEntry(groupTables[gameState[30]], rightId);
                Cache.closeTable(groupTables[gameState[30]]);

                if (gameState[29] == leftId) {
                    userPoints = Cache.pointsOf(groupTables[gameState[30]], leftId);
                    opponentPoints = Cache.pointsOf(groupTables[gameState[30]], rightId);
                    userPlace = Cache.placeOf(leftEntry, groupTables[gameState[30]]);
                    matchLength = Cache.placeOf(rightEntry, groupTables[gameState[30]]);

                    // The low byte holds the id and the next byte holds the kit; id 5 with kit 2
                    // gives 0x205. An id above 255 would spill into the kit field.
                    playerFlags[60] = rightId | (rightKit << 8);
                }
                // sides swapped
                else {
                    // Here gameState[29] is not leftId, so points and places are read for the
                    // other id.
                    userAtHome = false;
                    userPoints = Cache.pointsOf(groupTables[gameState[30]], rightId);
                    opponentPoints = Cache.pointsOf(groupTables[gameState[30]], leftId);
                    userPlace = Cache.placeOf(rightEntry, groupTables[gameState[30]]);
                    matchLength = Cache.placeOf(leftEntry, groupTables[gameState[30]]);

                    playerFlags[60] = leftId | (leftKit << 8);

                }
            } else if (gameState[7] == 1) {
                Cache.openPoolFixture();
                if (config[200] == gameState[29])
                    userAtHome = true;
                else
                    userAtHome = false;
            }
        }

        loadColors(leftId, rightId, true, false, false);


        // left side
        int leftOffset = readOffset(leftId);

        teamTexts[0] = loadTeamText(leftId).copy();
        iconLabels[0] = loadTeamName(leftId).copy();
        info[0] = 1;

        if (config[194] == 2 && leftId != gameState[29]) {
            // The shift sign-extends a negative byte, and the mask still yields 0..15; a byte of
            // 0xA3 gives 10.
            info[1] = teamData[leftOffset + 27] >> 4 & 0xf;
            info[2] = 1;
        } else {
            info[1] = (byte) (config[202]);
            info[2] = (byte) (config[203]);
        }

        info[3] = 0;
        info[4] = 0;
        for (int n = 0; n < 5; n++)
            info[5 + n] = colorPalette[0][n];

        info[10] = computeMorale(leftId);
        // info is reused for the right side, and slots 0 to 10 are all rewritten before the second
        // setTeamInfo call.
        GameState.setTeamInfo(0, info);

        leftOffset += 30;
        loadPlayers(0, leftOffset, userAtHome, false);

        // right side
		int rightOffset = readOffset(rightId);

		iconLabels[1] = loadTeamName(rightId).copy();
        teamTexts[1] = loadTeamText(rightId).copy();
        info[0] = 0;

        if (config[194] == 2 && rightId != gameState[29]) {
            info[1] = teamData[rightOffset + 27] >> 4 & 0xf;
            info[2] = 1;
        } else {
            info[1] = (byte) (config[202]);
            info[2] = (byte) (config[203]);
        }

        info[3] = 1;
        info[4] = 0;
        for (int n = 0; n < 5; n++)
            info[5 + n] = colorPalette[1][n];
        info[10] = computeMorale(rightId);
        GameState.setTeamInfo(1,
                info
        );

        rightOffset += 30;
        // The right side gets the opposite of userAtHome, so the two sides are always set up with
        // different values.
        loadPlayers(1, rightOffset, !userAtHome, false);



        int[] teamSlots = {config[200], config[230], config[201], config[232]};

        if (matchType == 2)
            GameState.setHumanSide(0);
        else {
            for (int side = 0; side < 2; side++) {
                if (config[194] == 2) {
                    // Even entries of teamSlots hold the team ids, so side << 1 picks config[200]
                    // for side 0 and config[201] for side 1.
                    if (teamSlots[side << 1] == gameState[29])
                        GameState.setHumanSide(side);
                }
                else if (config[194] == 4) {
                    if (teamSlots[side << 1] == cupState[0])
                        GameState.setHumanSide(side);
                }
            }
        }

        buildBadges(config[200], config[201]);


    }

    public static void reloadTables() {
        // With active false, resetState writes nothing, so only playerFlags are saved here;
        // squadValues and cellScores stay as last saved.
        resetState(false, true);
        writeInts(playerFlags, 256, playerFlagsRecord, false);

    }


    public static void resetState(boolean active, boolean keepSkills) {

        int i, skills[] = new int[18], otherSkills[] = new int[18];

        clearHistory();


        if (keepSkills) {

            // keep bits 3..5 of the first 18 entries and the low byte of entries 20..37
            for (i = 0; i < 18; i++) {
                // Both parts are read before the loop below zeroes flags; clearing earlier would
                // lose them.
                skills[i] = (playerFlags[i] & 0x38) >> 3;
                otherSkills[i] = playerFlags[i + 20] & 0xff;
            }

            for (i = 0; i < 256; i++)
                playerFlags[i] = 0;


            for (i = 0; i < 18; i++) {
                playerFlags[i] |= skills[i] << 3;
                playerFlags[i + 20] |= otherSkills[i];
            }

        } else {
            for (i = 0; i < 256; i++)
                playerFlags[i] = 0;
        }

        // Every squadValues entry restarts at 100 << 8, which is 25600, the same value clearHistory
        // puts in Pitch.players[..][..][79].
        for (i = 0; i < 18; i++)
            squadValues[i] = 100 << 8;
        playerFlags[0x3d] = 0 | (0 << 8);
        playerFlags[0x3f] = 0 | (0 << 8);
        playerFlags[0x41] = -101;
        playerFlags[0x45] = -101;





        // Only a full reset in game mode 3 clears config[45..49].
        if (gameMode == 3 && !keepSkills) {
            config[45] = 0;
            config[46] = 0;
            config[47] = 0;
            config[49] = 0;
            config[48] = 0;

        }

        // random value from 1 to 10
        int roll = MathUtil.random();
        // Masking to the low byte before the remainder keeps a negative random from giving a
        // negative result; 0xFFFFFFF7 becomes 247, 247 % 10 is 7, and playerFlags[0x49] gets 8.
        roll &= 0xff;
        roll %= 10;
        roll += 1;
        playerFlags[0x49] = roll;

        randomizeOffsets();

        if (active) {
            writeInts(playerFlags, 256, playerFlagsRecord, false);
            writeInts(squadValues, 18, squadValuesRecord, false);

            // In game mode 3, cellScores are not saved.
            if (gameMode != 3)
                writeInts(cellScores, 18, cellScoresRecord, false);
        }

        refreshFlags(false);


    }



    // sets the 0/1 flags in params[251..254]
    private static void updateStatusFlags() {

        // Each pair of flags comes from a triple in scrollState: [5], [6], [7] here and [0], [1],
        // [2] below. A negative third value clears both flags, a zero second value gives (0, 1), a
        // first value at or past the third gives (1, 0), and otherwise both are 1.
        if (rowCount == 0) {
            if (scrollState[7] < 0) {
                params[253] = 0;
                params[254] = 0;
            } else if (scrollState[6] == 0) {
                params[253] = 0;
                params[254] = 1;
            } else if (scrollState[5] >= scrollState[7]) {
                params[253] = 1;
                params[254] = 0;
            } else {
                params[253] = 1;
                params[254] = 1;
            }
            if (mode == 1) {
                if (currentScreen == 26 || currentScreen == 27) {
                    if (!animated || scrollState[7] <= 0) {
                        params[253] = 0;
                        params[254] = 0;
                    }
                }
            }


        } else if (rowCount == 1) {
            if (scrollOffset <= 0)
                params[253] = 0;
            else
                params[253] = 1;
            // With scrollOffset 5, visibleLines 3 and totalLines 8 the sum reaches 8, so params[254] is 0.
            if (scrollOffset + visibleLines >= totalLines)
                params[254] = 0;
            else
                params[254] = 1;
        } else {
            params[253] = 1;
            params[254] = 1;
        }

        if (mode == 1) {
            if (currentScreen == 20) {
                if (gameState[32] > 1) {
                    params[251] = 1;
                    params[252] = 1;
                } else {
                    params[251] = 0;
                    params[252] = 0;
                }

            }
        }

        // For screen 20 in mode 1, params[251] and [252] keep the values set from gameState[32]
        // above, and only one of [253] and [254] may be cleared.
        if (mode == 1 && currentScreen == 20) {
            if (listScroll > 0) {
                if (entryCount == selectedRow + listScroll)
                    params[254] = 0;
            } else
            {
                if (selectedRow >= rowCount - 1)
                    params[254] = 0;
                else if (selectedRow <= 1)
                    params[253] = 0;
            }
        } else if (scrollState[2] < 0) {
            params[251] = 0;
            params[252] = 0;
        } else if (scrollState[1] == 0) {
            params[251] = 0;
            params[252] = 1;
        } else if (scrollState[0] >= scrollState[2]) {
            params[251] = 1;
            params[252] = 0;
        } else {
            params[251] = 1;
            params[252] = 1;
        }





        // These overrides run last, so screens 42, 43 and 0 in mode 1 win over every earlier
        // setting of params[253] and [254].
        if (mode == 1 && (currentScreen == 42 || currentScreen == 43)) {
            params[253] = 0;
            params[254] = 0;
        }


        if (mode == 1 && currentScreen == 0) {
            if (params[144] == 0) {
                params[253] = 0;
                params[254] = 1;
            } else {
                params[253] = 1;
                params[254] = 0;
            }
        }


    }

    private static void updateStatsText() {
        labels[0][0] = teamTexts[0].copy();
        labels[0][1] = teamTexts[1].copy();


        // share of the first side in percent
        if (Pitch.teamStats[0][7] > 0)
            params[100] = Pitch.teamStats[0][7] * 100 / (Pitch.teamStats[0][7] + Pitch.teamStats[1][7]);
        else
            params[100] = 0;
        // Only the first side's value is checked, so when it is 0 the second side shows 100 even
        // if both are 0. With 30 and 10 the first share is 3000 / 40 = 75 and this gives 25;
        // taking the rest from 100 keeps the pair summing to 100 despite truncation.
        params[101] = 100 - params[100];
        params[102] = Pitch.teamStats[0][6];
        params[103] = Pitch.teamStats[1][6];
        params[104] = Pitch.teamStats[0][8];
        params[105] = Pitch.teamStats[1][8];
        params[106] = Pitch.teamStats[0][9];
        params[107] = Pitch.teamStats[1][9];
        params[108] = Pitch.teamStats[0][10];
        params[109] = Pitch.teamStats[1][10];
        int k = 100;
        int i;
        // params[100..109] go to entries 2..11 in order.
        for (i = 0; i < 10; i++) {
            setLabelNumber(0, 2 + i, params[k++]);
        }

        // decodeBuffer is shared, so each result is copied out before the buffer is cleared again.
        decodeBuffer.setLength(0);
        decodeBuffer.append(teamTexts[0]);
        decodeBuffer.append(" ");
        loadTextInto(currentText, 48, 0);
        decodeBuffer.append(currentText);
        decodeBuffer.append(" ");
        decodeBuffer.append(teamTexts[1]);
        labels[0][1] = decodeBuffer.copy();


        for (i = 0; i < 2; i++) {
            decodeBuffer.setLength(0);
            decodeBuffer.appendNumber(params[100 + i]);
            decodeBuffer.append("%");
            labels[0][10 + i] = decodeBuffer.copy();

        }
    }


    private static void clearHistory() {

        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 18; i++) {
                Pitch.players[side][i][6] = 0;
                Pitch.players[side][i][52] = 0;
                Pitch.players[side][i][61] = 0;
                Pitch.players[side][i][79] = 100 << 8;
            }
        }


        GameState.cachedState = null;


    }




    private static void openDialog(int messageId, int reason, int unusedA, int unusedB, int unusedC, int unusedD, int unusedE, int unusedF, int unusedG) {
        config[206] = messageId;
        config[207] = reason;
        config[253] = 0;
        enterScreen(28);
        params[4] = 219;
        params[3] = -1;
        setSoftKeys(17, 9);
    }

    private static void resetTurn() {
        GameState.agents[0].exitRequested = GameState.agents[1].exitRequested = false;

        GameMain.keyMapped = 0;
        int i;

        for (i = 0; i < 2; i++) {
            if (GameState.agents[i].gauge.isActive())
                GameState.agents[i].gauge.stop();
        }
        // A positive config[1] advances GameState.counter once and is then cleared, so the counter
        // moves at most one step per turn.
        if (config[1] > 0) {
            GameState.updateCounter(++GameState.counter);
            config[1] = 0;
        }

        if (GameState.phase == 5)
            GameState.startTime = (int) GameView.elapsedTime();

        Tables.applyFormation(GameState.userSide(), Pitch.teamStats[GameState.userSide()][4]);


        GameMain.setState(6);
        if (previousAction >= 0)
            enterScreen(previousAction);
        else
            enterScreen(17);
        repaintCount = 0;
    }


    private static void packState() {
        // big-endian packing of config[18..] into editText

        int k = 0;
        // pos takes only 0 and 4, so this writes eight bytes, most significant first: config[18]
        // into editText[0..3] and config[19] into [4..7]. 0x01020304 gives 01 02 03 04, and
        // editText must hold at least eight bytes.
        for (int pos = 0; pos < 6; pos += 4, k++) {
            editText[pos] = (byte) (config[k + 18] >>> 24);
            editText[pos + 1] = (byte) (config[k + 18] >> 16);
            editText[pos + 2] = (byte) (config[k + 18] >> 8);
            editText[pos + 3] = (byte) (config[k + 18]);
        }
    }


    static void arrangeTableRound() {

        int i, k;
        userAtHome = true;

        config[200] = gameState[29];
        // config[194] = 2 makes prepareRound take the player's id from gameState[29].
        config[194] = 2;
        gameState[0] = 1;
        if (variant == 1) {
            readInts(playerFlags, 256, playerFlagsRecord, false);
            readInts(squadValues, 18, squadValuesRecord, false);
            readInts(cellScores, 18, cellScoresRecord, false);
        } else {
            readInts(playerFlags, 256, playerFlagsRecord, false);
            readInts(squadValues, 18, squadValuesRecord, false);
        }

        for (i = 0; i < 18; i++)
            formationSlots[0][i] = gameState[i + 9];

        for (i = 0; i < 18; i++) {
            int player = formationSlots[0][i];
            int starterUnit, benchSlot;

            // only the first 11 slots whose entry has any of the bits 0x1f8 set
            if ((i >= 11) || (playerFlags[player] & 0x1f8) == 0)
                continue;
            {
                // starterUnit is read while params[144] is 0. Setting it back to 1 and reloading
                // leaves params as the candidate test reads them, with slot 11 at params[146] up to
                // slot 17 at params[152].
                params[144] = 0;
                loadUnits(false);
                starterUnit = Tables.unitOf(params[i + 11]);
                params[144] = 1;
                loadUnits(false);
            }
            // look for a slot from 11 on that fits, relaxing the match level up to 2
            benchSlot = 11;
            int level = 0;
            // Match level starts strict at 0. Each time benchSlot runs to 18 the level is
            // relaxed and the scan restarts at 11; once level is 2 and nothing fits, the loop ends
            // with benchSlot at 18.
            while (true) {
                int rejected = 0;
                for (k = 0; k < 11; k++) {
                    if (formationSlots[0][k] == benchSlot || ((playerFlags[formationSlots[0][benchSlot]] & 0x1f8) > 0) || !isAllowed(starterUnit, Tables.unitOf(params[146 + (benchSlot - 11)]), level)) {
                        rejected = 1;
                        benchSlot++;
                        break;
                    }
                }
                if (benchSlot == 18 && level != 2) {
                    level++;
                    benchSlot = 11;
                }
                //found something to exchange
                if (rejected == 0 || benchSlot >= 18)
                    break;
            }
            // nothing fits: the starter stays where he is
            if (benchSlot >= 18)
                continue;
            //exchange the two slots
            {
                k = formationSlots[0][i];
                formationSlots[0][i] = formationSlots[0][benchSlot];
                formationSlots[0][benchSlot] = k;


                // gameState[9..26] mirrors formationSlots[0], so both ends of the swap are written
                // back.
                gameState[i+9]=formationSlots[0][i];
                gameState[benchSlot+9]=formationSlots[0][benchSlot];
            }
        }
        refreshFlags(true);

        config[202] = gameState[5];
        config[203] = gameState[6];
        config[5] = gameState[2];
        config[6] = gameState[3];
        config[7] = gameState[4];

        if (gameState[7] == 1)
            Cache.openPoolFixture();
        else
            Cache.openTable(groupTables[gameState[30]]);

        saveSeason();
    }

    private static void arrangeKnockoutRound() {


        // This is set before prepareRound runs below, which then marks the player by cupState[0].
        config[194] = 4;
        config[230] = 0;
        config[200] = cupState[0];
        userAtHome = true;




        cupState[24] = 1;

        readInts(playerFlags, 256, playerFlagsRecord, false);
        readInts(squadValues, 18, squadValuesRecord, false);
        if (variant == 1)
            readInts(cellScores, 18, cellScoresRecord, false);

        int i, k;
        for (i = 0; i < 18; i++)
            formationSlots[0][i] = cupState[4 + i];

        int level;
        for (i = 0; i < 18; i++) {
            int player = formationSlots[0][i];
            int starterUnit, benchSlot;
            // only the first 11 slots whose entry has any of the bits 0x1f8 set
            if ((i >= 11) || ((playerFlags[player] & 0x1f8) == 0))
                continue;
            {
                params[144] = 0;
                loadUnits(false);
                starterUnit = Tables.unitOf(params[i + 11]);
                params[144] = 1;
                loadUnits(false);
            }
            // look for a slot from 11 on that fits, relaxing the match level up to 2
            benchSlot = 11;
            level = 0;
            while (true) {
                int rejected = 0;
                for (k = 0; k < 11; k++) {
                    if (formationSlots[0][k] == benchSlot || ((playerFlags[formationSlots[0][benchSlot]] & 0x1f8) > 0) || !isAllowed(starterUnit, Tables.unitOf(params[146 + (benchSlot - 11)]), level)) {
                        rejected = 1;
                        benchSlot++;
                        break;
                    }
                }
                if (benchSlot == 18 && level != 2) {
                    level++;
                    benchSlot = 11;
                }
                //found something to exchange
                if (rejected == 0 || benchSlot >= 18)
                    break;
            }
            // nothing fits: the starter stays where he is
            if (benchSlot >= 18)
                continue;
            //exchange the two slots
            {
                k = formationSlots[0][i];
                formationSlots[0][i] = formationSlots[0][benchSlot];
                formationSlots[0][benchSlot] = k;

                // cupState keeps entries as bytes, so slot values must fit in -128..127.
                cupState[4 + i] = (byte) formationSlots[0][i];
                cupState[4 + benchSlot] = (byte) formationSlots[0][benchSlot];

            }
        }

        refreshFlags(true);

        config[202] = cupState[1];
        config[203] = cupState[2];
        config[5] = cupState[26];
        config[6] = cupState[27];
        config[7] = cupState[28];


        Cache.openCupFixture();




        prepareRound();



        saveSeason();
    }



    private static void buildLayout() {

        if (gameState[7] == 3) {
            Cache.loadKnockout();
            arrangeKnockoutRound();
        } else
            arrangeTableRound();

        params[0] = 0;
        params[1] = config[233];

        params[2] = 0;
        params[3] = config[234];

        setLabelNumber(0, 20, (gameState[1] + 1));
        setLabelNumber(0, 16, (gameState[1] + 1));

        config[200] = params[1];
        config[230] = params[0];
        config[201] = params[3];
        config[232] = params[2];

        for (int i = 0; i < 2; i++) {

            labels[1 - i][14 + i] = loadTeamName(params[(i << 1) + 1]).copy();
            // config[200] and [201] were set just above from params[1] and params[3].
            loadFlagSprite(i, config[200 + i]);

        }
        // labels[1][0] takes nameLabel before it is replaced two lines below, so it holds the
        // previous value.
        labels[1][0] = nameLabel.copy();
        labels[0][1] = loadTeamName(gameState[29]).copy();

        labels[0][0] = decodeString(editText, 0, 6).copy();
        nameLabel = labels[0][0].copy();
        labels[0][15] = loadTeamName(params[3]).copy();
        if (gameState[7] == 3) {
            int row = 0;
            // cupState[29] is a single bit: 1, 2, 4 and 8 map to rows 0, 3, 2 and 1, and any
            // other value keeps row 0.
            switch (cupState[29]) {
                case 1:
                    row = 0;
                    break;

                case 2:
                    row = 3;
                    break;

                case 4:
                    row = 2;
                    break;

                case 8:
                    row = 1;
                    break;
            }
            setLabelNumber(0, 19, cupState[25] + 1);
            labels[0][16] = resolveText(labels[0][16], 57, row);
            labels[0][17] = resolveText(labels[0][17], 248, 0);
        }
        else {
            Cache.writeTitle(gameState[7], gameState[30], gameState[31], 16);
            labels[0][17] = resolveText(labels[0][17], 155, 0);
        }


    }


     // loads the flag sheet holding the given code (26 flags per sheet) when it changes
     private static void loadFlagSprite(int index, int code){
    	int page=0;
    	final String FLAGS="/flags0";
    	final String EX=".spr";
    	String fileName="";
    	final int FLAGS_PER=26;
    	// Codes are split 26 to a sheet, with sheet numbers from 1. Code 30 gives page 1, file
    	// "/flags02.spr" and frame 4 in params[5 + index], while code 25 stays in "/flags01.spr"
    	// as frame 25.
    	page=code/FLAGS_PER;
    	fileName=FLAGS+(page+1)+EX;
    	params[5+index]=code-page*FLAGS_PER;
    	// The sheet is reloaded only when its page differs from the one recorded for this index,
    	// and flagPage starts at 0 for both indexes.
    	if(flagPage[index]!=page){
    		flagPage[index]=page;
			// Clearing the slot first drops the reference to the old sheet before the new one is
			// loaded.
			sprites[2+index]=null;
    		sprites[2+index]=Sprite.load(fileName);
    	}

 }

	private static void startLesson(int newLesson) {
		// Read before lesson is overwritten below. A value of -1 means no lesson was running, and
		// only then does the game state and screen change at the end.
		boolean noLesson = Renderer.lesson == -1;
		GameState.actions[0].target = null;
		GameState.actions[0].reset();
		GameState.pendingPass = 0;
		GameState.holdTicks = 0;
		GameState.pressTicks = 0;
		NetLink.clear();
		NetLink.lineCount = 0;
		// Everyone is first set to 2 in slot 52, and each lesson below sets only its own
		// participants back to 0.
		for (int side = 0; side < 2; ++side) {
			for (int i = 0; i < 18; ++i) {
				Pitch.players[side][i][52] = 2;
				Pitch.players[side][i][28] = 0;
			}
		}
		Renderer.clearFlags();
		if (BallControl.isActive()) {
			BallControl.setMotion(Pitch.ball, 0);
		}
		Pitch.resetBall(Pitch.ball);
		Pitch.ball[6] = 0;
		switch (newLesson) {
			case 0: {
				for (int i = 0; i < 18; ++i) {
					Pitch.setAnimation(Pitch.players[0][i], 0, 0, 0);
					Pitch.players[0][i][52] = 0;
				}
				break;
			}
			case 1: {
				Pitch.players[0][2][52] = 0;
				Pitch.players[0][3][52] = 0;
				Pitch.players[1][9][52] = 0;
				break;
			}
			case 2: {
				Pitch.players[0][9][52] = 0;
				break;
			}
			case 3: {
				for (int i = 0; i < 11; ++i) {
					Pitch.setAnimation(Pitch.players[0][i + 1], 0, 0, 0);
					Pitch.players[0][i + 1][52] = 0;
				}
				break;
			}
			case 4: {
				for (int i = 0; i < 18; ++i) {
					Pitch.setAnimation(Pitch.players[0][i], 0, 0, 0);
					Pitch.players[0][i][52] = 0;
				}
				break;
			}
			case 5: {
				for (int i = 0; i < 11; ++i) {
					Pitch.players[0][i][52] = 0;
					Pitch.setAnimation(Pitch.players[0][i], 0, 0, 0);
				}
				Pitch.players[1][0][52] = 0;
				Pitch.setAnimation(Pitch.players[1][0], 0, 0, 0);
				break;
			}
			case 6: {
				for (int i = 0; i < 18; ++i) {
					Pitch.setAnimation(Pitch.players[0][i], 0, 0, 0);
					Pitch.players[0][i][52] = 0;
				}
				Pitch.players[1][0][52] = 0;
				break;
			}
		}
		Renderer.lesson = newLesson;
		// After cancelStep (phase 5) the step is kept, so a retry restarts the same step.
		// Otherwise the lesson starts again from step 0.
		if (Renderer.phase != 5) {
			Renderer.step = 0;
		}
		Renderer.phase = 0;
		Renderer.timer = GameMain.frameRate * 20;
		GameState.setState(2, -1, -1, -1);
		// Must run after lesson is assigned, because setupStage switches on it.
		Renderer.setupStage();
		NetLink.show(true);
		if (noLesson) {
			GameMain.setState(6);
			Renderer.enterScreen(17);
		}
	}

	private static void setupStage() {
		GameState.actions[0].target = null;
		GameState.actions[0].reset();
		Pitch.passTarget = null;
		for (int i = 0; i < 11; ++i) {
			Pitch.place(Pitch.players[0][i], Pitch.players[0][i][25], Pitch.players[0][i][26], 0);
			Pitch.players[0][i][28] = 0;
		}
		Pitch.resetBall(Pitch.ball);
		Pitch.ball[6] = 0;
		Pitch.ball[2] = 0;
		switch (Renderer.lesson) {
			case 0: {
				Tables.clearMarks();
				Pitch.attachBall(Pitch.players[0][7], 0);
				Renderer.flagBase = 0;
				break;
			}
			case 1: {
				Pitch.place(Pitch.players[0][3], 14359, 8003, 0);
				Pitch.place(Pitch.players[0][2], 14359, 16007, 0);
				Pitch.setAnimation(Pitch.players[0][2], 0, 0, 13);
				Pitch.place(Pitch.players[1][9], 12311, 21127, 0);
				Pitch.attachBall(Pitch.players[1][9], 1);
				Pitch.setAnimation(Pitch.players[1][9], 0, 0, 9);
				Renderer.flagBase = 2;
				// The step starts again with its instruction and a fresh 20 seconds.
				Renderer.phase = 0;
				Renderer.timer = GameMain.frameRate * 20;
				NetLink.clear();
				break;
			}
			case 2: {
				GameState.setState(2, -1, -1, -1);
				Pitch.place(Pitch.players[0][9], 12311, 27126, 0);
				Pitch.ball[11] = 0;
				Pitch.players[0][9][22] = 0;
				Pitch.setAnimation(Pitch.players[0][9], 0, 0, 13);
				Pitch.attachBall(Pitch.players[0][9], 0);
				Pitch.players[0][9][22] = 0;
				Pitch.place(Pitch.players[1][0], 12311, 31247, 0);
				Pitch.players[0][9][32] = -1;
				Pitch.players[0][9][33] = -1;
				Renderer.flagBase = 4;
				break;
			}
			case 3: {
				Tables.resetLines();
				Tables.clearMarks();
				GameState.setState(2, -1, -1, -1);
				Pitch.place(Pitch.players[0][2], 12311, 7193, 0);
				Pitch.ball[11] = 0;
				Pitch.setAnimation(Pitch.players[0][2], 0, 0, 13);
				Pitch.attachBall(Pitch.players[0][2], 0);
				Pitch.players[0][2][22] = 0;
				Renderer.flagBase = 7;
				break;
			}
			case 4: {
				Pitch.place(Pitch.players[0][7], 6155, 24012, 0);
				Pitch.setAnimation(Pitch.players[0][7], 0, 0, 13);
				Pitch.attachBall(Pitch.players[0][7], 0);
				Renderer.flagBase = 9;
				break;
			}
			case 5: {
				Renderer.flagBase = 11;
				Pitch.place(Pitch.players[1][0], 12311, 32015, 0);
				Pitch.setAnimation(Pitch.players[1][0], 0, 0, 0);
				GameState.pendingPass = 0;
				Pitch.teamState[1] = 5;
				GameState.setPieceTaker = Pitch.players[0][5];
				GameState.passStep = 0;
				GameState.activePlayer = Pitch.players[0][5];
				GameState.opponentPlayer = Pitch.players[1][5];
				// stepCounts[5] is 2, so only steps 0 and 1 exist. The ball position and the
				// GameState target are always set to the same point.
				switch (Renderer.step) {
					case 0: {
						Pitch.place(Pitch.players[0][5], 12311, 6723, 0);
						Pitch.ball[0] = 12311;
						GameState.targetX = 12311;
						Pitch.ball[1] = 8003;
						GameState.targetY = 8003;
						break;
					}
					case 1: {
						Pitch.place(Pitch.players[0][5], 12311, 22732, 0);
						Pitch.ball[0] = 12311;
						GameState.targetX = 12311;
						Pitch.ball[1] = 24012;
						GameState.targetY = 24012;
						for (int i = 2; i < 4; ++i) {
							Pitch.players[0][i + 5][52] = 2;
						}
						break;
					}
				}
				GameState.setState(9, 25, -1, -1);
				break;
			}
			case 6: {
				Pitch.place(Pitch.players[0][9], 14359, 16007, 0);
				Pitch.attachBall(Pitch.players[0][9], 0);
				break;
			}
		}
	}

	public static void cancelStep() {
		Renderer.timer = 0;
		// Phase 5 is what updateStage and startLesson treat as "cancelled, waiting for an answer".
		Renderer.phase = 5;
		NetLink.state = 3;
		NetLink.show(false);
	}

	public static void clearTimer() {
		Renderer.timer = 0;
		// Only state 2 is moved to 3; every other NetLink state is left alone.
		if (NetLink.state == 2) {
			NetLink.state = 3;
		}
	}

	public static void handleBallEvent(int zone, int event, Actor actor) {
		switch (zone) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				if (event == 2 && actor.target != null && !actor.isLoose && (!actor.player.isControlled() || actor.player.kind != 0)) {
					Renderer.stepDone[0] = true;
				}
			}
			// falls through: zones 0-7 also get the zone 8 checks
			case 8: {
				switch (event) {
					case 3: {
						if (actor.isPass && actor.arrived) {
							if (actor.player.kind == 2) {
								if (GameState.stateId == 9) {
									if (actor.player.area() == 2) {
										Renderer.stepDone[11] = true;
									} else {
										Renderer.cancelStep();
									}
								}
								Renderer.stepDone[8] = true;
								break;
							}
						} else if (actor.isShot && actor.arrived) {
							if (Renderer.lesson == 4) {
								if (actor.player.area() == 2 || actor.player.area() == 3) {
									Renderer.stepDone[9] = true;
								} else {
									Renderer.cancelStep();
								}
							}
							break;
						}
						if (actor.isPass && !actor.arrived) {
							if (GameState.gameType == 2) {
								Renderer.stepDone[7] = true;
							}
							if (GameState.stateId == 9 && GameState.subState == 28 && GameState.isInBox(GameState.ballOwner())) {
								Renderer.stepDone[11] = true;
								break;
							}
							break;
						}
						break;
					}
				}
				break;
			}
			case 9: {
				switch (event) {
					case 3: {
						if (actor.isDone) {
							if (Pitch.shotResult == 0 || Pitch.shotResult == 3) {
								if (actor.player.area() == 2) {
									Renderer.stepDone[12] = true;
									Renderer.stepDone[4] = true;
								}
							} else if (Pitch.shotResult == 2) {
								Renderer.stepDone[5] = true;
							} else if (Pitch.shotResult == 1) {
								Renderer.stepDone[6] = true;
							}
							if (Pitch.checkScored()) {
								Renderer.stepDone[10] = true;
								Renderer.timer = 4 * GameMain.frameRate;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	public static void retryStage() {
		// Lesson 6 is never cancelled.
		if (Renderer.lesson != 6) {
			Renderer.cancelStep();
		}
	}

	public static void checkAdvance() {
		// In game type 2, lesson 1 is cancelled if it ends without its step flag set.
		if (GameState.gameType == 2 && Renderer.lesson == 1 && !Renderer.isFlagSet()) {
			Renderer.cancelStep();
		}
	}

	public static boolean isFlagSet() {
		return Renderer.stepDone[Renderer.flagBase + Renderer.step];
	}

	public static int updateStage() {
		// Lesson 6 has no flagBase or step count, so it never runs the step logic.
		if (Renderer.lesson == 6) {
			return -1;
		}
		--Renderer.timer;
		// Success is only recognised while a step is running. It is not taken in phase 0 (not yet
		// opened), phase 2 (already showing success) or phase 5 (cancelled).
		if (Renderer.isFlagSet() && Renderer.phase != 2 && Renderer.phase != 5 && Renderer.phase != 0 && NetLink.state == 5) {
			Renderer.phase = 2;
			// Success is shown for 3 seconds' worth of calls. When that runs out, the step
			// advances.
			Renderer.timer = 3 * GameMain.frameRate;
			// The flag index is returned only on the call that enters phase 1 or 2; every other
			// call returns -1.
			return Renderer.flagBase + Renderer.step;
		}
		if (Renderer.phase == 0 && NetLink.state == 5) {
			NetLink.open();
			Renderer.phase = 1;
			return Renderer.flagBase + Renderer.step;
		}
		if (Renderer.timer <= 0) {
			if (Renderer.phase == 2 && NetLink.state == 5) {
				Renderer.clearFlags();
				// flagBase plus step indexes stepDone, so each lesson's flagBase must equal the sum
				// of stepCounts before it (0, 2, 4, 7, 9, 11), and the total of 13 must match the
				// length of stepDone.
				if (++Renderer.step >= Renderer.stepCounts[Renderer.lesson]) {
					Renderer.lesson = -1;
					GameMain.setState(7);
				} else if (Renderer.lesson != 3 && Renderer.lesson != 0) {
					Renderer.clearTimer();
					Renderer.phase = 4;
					NetLink.show(false);
				} else {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			} else if (Renderer.phase != 4 && Renderer.phase != 5 && NetLink.state == 5) {
				// When a step times out, lesson 5 asks via the prompt; the other lessons simply
				// restart the step with a fresh 20-second timer.
				if (Renderer.lesson == 5) {
					Renderer.phase = 4;
					NetLink.show(false);
				} else {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			} else if (Renderer.phase == 4) {
				if (NetLink.answer == 1) {
					// Answer 1 rebuilds the current step in place and leaves phase at 4.
					Renderer.setupStage();
					NetLink.show(true);
				}
				if (NetLink.answer == 2) {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			} else if (Renderer.phase == 5) {
				if (NetLink.answer == 1) {
					// Answer 1 after a cancel does the full reset. Since phase is still 5 here,
					// startLesson keeps the current step.
					Renderer.startLesson(Renderer.lesson);
					NetLink.show(true);
				}
				if (NetLink.answer == 2) {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			}
		}
		return -1;
	}

	private static void clearFlags() {
		for (int i = 0; i < 13; ++i) {
			Renderer.stepDone[i] = false;
		}
	}

	private static int[] stats(int team) {
		int offset = Renderer.readOffset(team);
		int formation = Renderer.teamData[offset + 27] >> 4 & 0xF;
		offset += 30;
		int[] values = new int[12];
		int[] sums = new int[6];
		int[] counts = new int[6];
		// Entry 0 is skipped; only entries 1 to 10 feed the averages.
		for (int player = 1; player < 11; ++player) {
			// skip the entries of the players before this one
			int pos = offset;
			// Entries have variable length, so every pass rescans from the first entry. Each entry
			// is one length byte, the name, then 6 more bytes, and a zero length nibble means 16.
			for (int skipped = 0; skipped < player; ++skipped) {
				int length = Renderer.teamData[pos] & 0xF;
				if (length == 0) {
					length = 16;
				}
				pos += length + 1 + 6;
			}
			int nameLength = Renderer.teamData[pos] & 0xF;
			if (nameLength == 0) {
				nameLength = 16;
			}
			int statsPos = pos + (nameLength + 1);
			int packed = Renderer.readInt(statsPos);
			int shift = 0;
			// ten 3-bit attributes, scaled to 10..100
			for (int attr = 0; attr < 10; ++attr) {
				values[attr] = packed >> shift & 0x7;
				// For a 3-bit raw value v, (7v+4)/7 is v, so the result is (v+3)*10: raw 0 gives
				// 30 and raw 7 gives 100. The clamp below never changes these.
				values[attr] = (values[attr] * 7 + 4) / 7 + 3;
				values[attr] *= 10;
				values[attr] = MathUtil.max(values[attr], 10);
				values[attr] = MathUtil.min(values[attr], 100);
				if (attr == 5) {
					// Attribute 5 is stretched to 63..210 and attribute 6 shrunk to 12..40.
					// Attribute 5's average is halved at the end, so raw 7 ends up as 105.
					values[attr] = values[attr] * 210 / 100;
				} else if (attr == 6) {
					values[attr] = values[attr] * 40 / 100;
				}
				shift += 3;
			}
			if (Tables.isDefender(formation, player)) {
				sums[3] += values[8];
				++counts[3];
			} else if (Tables.isForward(formation, player)) {
				sums[1] += values[1];
				++counts[1];
			}
			sums[4] += values[7];
			++counts[4];
			sums[0] += values[5];
			++counts[0];
			sums[2] += values[9];
			++counts[2];
			sums[5] += values[2];
			++counts[5];
		}
		for (int i = 0; i < 6; ++i) {
			// Counts 0, 2, 4 and 5 are always 10. Counts 1 and 3 are only non-zero if the
			// formation has a forward and a defender among entries 1-10, and a zero count makes
			// this division throw.
			sums[i] /= counts[i];
		}
		sums[0] >>= 1;
		return sums;
	}

	private static void loadLabels() {
		for (int i = 0; i < 39; ++i) {
			Renderer.labels[0][i] = null;
			Renderer.labels[0][i] = new TextBuffer("");
		}
		Renderer.loadTextInto(Renderer.labels[0][24], 294, 0);
		Renderer.loadTextInto(Renderer.labels[0][25], 295, 0);
		Renderer.loadTextInto(Renderer.labels[0][26], 306, 0);
		// Labels 26 and 27 both get text 306.
		Renderer.loadTextInto(Renderer.labels[0][27], 306, 0);
		Renderer.loadTextInto(Renderer.labels[0][28], 307, 0);
		Renderer.loadTextInto(Renderer.labels[0][29], 296, 0);
		Renderer.loadTextInto(Renderer.labels[0][30], 297, 0);
		Renderer.loadTextInto(Renderer.labels[0][31], 298, 0);
		Renderer.loadTextInto(Renderer.labels[0][32], 299, 0);
		Renderer.loadTextInto(Renderer.labels[0][33], 300, 0);
		Renderer.loadTextInto(Renderer.labels[0][34], 301, 0);
		Renderer.loadTextInto(Renderer.labels[0][35], 302, 0);
		Renderer.loadTextInto(Renderer.labels[0][36], 303, 0);
		Renderer.loadTextInto(Renderer.labels[0][37], 304, 0);
		Renderer.loadTextInto(Renderer.labels[0][38], 305, 0);
	}

	private static void toggleKit(int team) {
		// Any non-zero style becomes 0, so the style only ever toggles between 0 and 4.
		if (Renderer.kitOffsets[team] != 0) {
			Renderer.kitOffsets[team] = 0;
		} else {
			Renderer.kitOffsets[team] = 4;
		}
		Renderer.loadColors(Renderer.params[1], Renderer.params[3], true, true, false);
		Renderer.sprites[0] = null;
		Renderer.sprites[0] = Sprite.loadWithBuffer("/mshirt.png", Renderer.shirtBytes[0], 0, 17, 1, false);
		Renderer.sprites[1] = null;
		Renderer.sprites[1] = Sprite.loadWithBuffer("/mshirt.png", Renderer.shirtBytes[1], 0, 17, 1, false);
	}

	public static void randomizeOffsets() {
		for (int i = 0; i < 18; ++i) {
			int score = MathUtil.nextRandom() % 6;
			if ((MathUtil.nextRandom() & 1) == 0) {
				score = -score;
			}
			if (Renderer.dirty) {
				// Example: a draw of 3 with a rating difference of +4 gives 7, which is clamped to
				// 5. Outside versus mode the value comes straight from the draw.
				score = score + (Pitch.teamStats[GameState.userSide()][6] - Pitch.teamStats[GameState.otherSide()][6]);
				score = MathUtil.min(score, 5);
				score = MathUtil.max(score, -5);
			}
			Renderer.cellScores[i] = score;
		}
	}

	private static int ratingFor(int player, int formation) {
		int rating = 0;
		// When params[144] is 0 the role comes from the formation; otherwise it comes from the
		// per-player code at player+146. Each role also writes its own value to params[157].
		if (Renderer.params[144] == 0) {
			if (Tables.isForward(formation, player)) {
				rating = (Renderer.params[player + 33] + Renderer.params[player + 44]) / 2;
				Renderer.params[157] = 15478582;
			} else if (Tables.isDefender(formation, player)) {
				rating = (Renderer.params[player + 33] + Renderer.params[player + 66]) / 2;
				Renderer.params[157] = 1094478;
			} else if (Tables.isMidfielder(formation, player)) {
				rating = (Renderer.params[player + 33] + Renderer.params[player + 55]) / 2;
				Renderer.params[157] = 2663930;
			} else {
				rating = Renderer.params[player + 55];
				Renderer.params[157] = 12355349;
			}
		} else {
			// Role codes outside 0 to 17 return 0 and leave params[157] unchanged.
			switch (Renderer.params[player + 146]) {
				case 0: {
					rating = Renderer.params[player + 55];
					Renderer.params[157] = 12355349;
					break;
				}
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 14: {
					rating = (Renderer.params[player + 33] + Renderer.params[player + 55]) / 2;
					Renderer.params[157] = 2663930;
					break;
				}
				case 11:
				case 12:
				case 13:
				case 15:
				case 16:
				case 17: {
					rating = (Renderer.params[player + 33] + Renderer.params[player + 44]) / 2;
					Renderer.params[157] = 15478582;
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4:
				case 5: {
					rating = (Renderer.params[player + 33] + Renderer.params[player + 66]) / 2;
					Renderer.params[157] = 1094478;
				}
			}
		}
		return rating;
	}

	private static void buildBadges(int first, int second) {
		// Both badges use the size of sprite 2; sprites 2 and 3 are tinted with params[5] and
		// params[6].
		int width = Renderer.sprites[2].getFrameWidth(0);
		int height = Renderer.sprites[2].getFrameHeight(0);
		for (int i = 0; i < 2; ++i) {
			if (Renderer.badgeImages[i] != null) {
				Renderer.badgeImages[i] = null;
			}
			Renderer.badgeImages[i] = ImageLoader.createImage(width, height);
			Renderer.badgeSurfaces[i] = Renderer.badgeImages[i].getGraphics();
			Renderer.loadFlagSprite(i, i == 0 ? first : second);
			int color = Renderer.params[i + 5];
			Renderer.sprites[i + 2].draw(Renderer.badgeSurfaces[i], 0, 0, color, 0, 20, 0);
		}
	}

	public static void copySquadValues() {
		int team = GameState.userSide();
		for (int i = 0; i < 18; ++i) {
			Renderer.squadValues[i] = Pitch.players[team][i][79];
		}
	}

	private static void fadePixels() {
		for (int i = 0; i < 76800; ++i) {
			int blue = Renderer.screenPixels[i] & 0xFF;
			int green = Renderer.screenPixels[i] >> 8 & 0xFF;
			int red = Renderer.screenPixels[i] >> 16 & 0xFF;
			// The alpha written is the value before the decrement. Starting from 255 the frames
			// use 255, 205, 155, 105, 55 and 5, and then the fade ends.
			Renderer.screenPixels[i] = Renderer.fadeAlpha << 24 | red << 16 | green << 8 | blue;
		}
		Renderer.fadeAlpha -= 50;
		if (Renderer.fadeAlpha < 0) {
			Renderer.setFadeMode(0);
		}
	}

	private static void setFadeMode(int mode) {
		Renderer.fadeMode = mode;
		// Modes other than 0, 1 and 2 set fadeMode but leave fadeAlpha as it was.
		switch (mode) {
			case 0: {
				Renderer.fadeAlpha = 0;
				break;
			}
			case 1:
			case 2: {
				Renderer.fadeAlpha = 255;
				break;
			}
		}
	}

	public static TextBuffer entryFor(int[] player) {
		return Renderer.playerNames[player[12]][player[11]];
	}

	private static TextBuffer entryBySlot(int slot, boolean own) {
		int[] order = null;
		int team = 0;
		// Own entries go through order row 0 and the other team's through row 1, whichever team
		// index each maps to.
		if (own) {
			order = Renderer.formationSlots[0];
			team = GameState.userSide();
		} else {
			order = Renderer.formationSlots[1];
			team = GameState.otherSide();
		}
		return Renderer.playerNames[team][order[slot]];
	}

	public static TextBuffer entryAt(int index, boolean own) {
		int team = 0;
		if (own) {
			team = GameState.userSide();
		} else {
			team = GameState.otherSide();
		}
		return Renderer.playerNames[team][index];
	}

	public static TextBuffer cellAt(int index) {
		return ImageLoader.loadText(index + 27, null);
	}

	private static void resetOrder() {
		for (int row = 0; row < 2; ++row) {
			for (int i = 0; i < 18; ++i) {
				// Identity order: slot i shows entry i.
				Renderer.formationSlots[row][i] = i;
			}
		}
	}

	private static void leaveLineUp() {
		// This branch returns early, so none of the screen choices below apply when it is taken.
		// The forced substitution is finished once the marked player's replacement is chosen; the
		// engine makes it on the way back to play.
		if (Renderer.hasInjuredPlayer() && (Pitch.injuredPlayer[6] & 0x700000) == 0
				&& Renderer.getSubstitutedPlayer(GameState.userSide(), Renderer.substitutionsDone[GameState.userSide()]) != Pitch.injuredPlayer[9]) {
			Renderer.openDialog(228, 0, 17, 9, 0, 0, -1, 0, 219);
			return;
		}
		Renderer.applyTable(true);
		if (Renderer.dirty) {
			switch (Renderer.matchType) {
				case 1: {
					Renderer.gameState[5] = Renderer.params[1];
					Renderer.gameState[6] = Renderer.params[2];
					break;
				}
				case 3: {
					Renderer.cupState[1] = (byte) Renderer.params[1];
					Renderer.cupState[2] = (byte) Renderer.params[2];
					break;
				}
			}
			Pitch.teamStats[GameState.userSide()][4] = (short) Renderer.config[202];
			Renderer.handleAction(Renderer.mode, 2);
			return;
		}
		// The checks are in priority order: game type 5, then entry modes 2, 3 and 1, then the
		// saved return screen.
		if (GameState.gameType == 5) {
			Renderer.enterScreen(15);
			return;
		}
		if (Renderer.matchType == 2) {
			Renderer.enterScreen(19);
			return;
		}
		if (Renderer.matchType == 3) {
			Renderer.enterScreen(32);
			return;
		}
		if (Renderer.matchType == 1) {
			Renderer.enterScreen(Renderer.roundScreen());
			return;
		}
		Renderer.enterScreen(Renderer.returnScreen);
	}

	private static int statusIconFor(int player, int team) {
		int icon = -1;
		int[] row = Pitch.players[team][player];
		// Flags are looked up through the first team's order whatever team is passed.
		int banned = Renderer.playerFlags[Renderer.formationSlots[0][player]] & 0x38;
		int injured = Renderer.playerFlags[Renderer.formationSlots[0][player]] & 0x1C0;
		// The checks are ordered by priority and the first match wins. The result is -1 when none
		// applies.
		if (Renderer.matchInProgress) {
			int status = row[6];
			int bookings = row[61];
			if ((status & 0x700000) != 0) {
				// Any of the 0x700000 bits gives icon 2 or 3, and 0x400000 takes precedence.
				if ((status & 0x400000) != 0) {
					icon = 2;
				} else {
					icon = 3;
				}
			} else if (player < 11) {
				if (Renderer.params[9] != 255 && Pitch.injuredPlayer != null && (Pitch.injuredPlayer[6] & 0x40000) != 0) {
					icon = 7;
				} else if (Renderer.params[9] == 0 && player != 0 || player == 0 && Renderer.params[9] != 255 && Renderer.params[9] != player && Renderer.params[9] < 11) {
					icon = 6;
				} else if (Renderer.substitutionsDone[team] >= 3 && Renderer.params[9] != 255 && Renderer.params[9] >= 11) {
					icon = 4;
				} else if (bookings == 2) {
					icon = 1;
				}
			} else if (banned != 0) {
				icon = 5;
			} else if (injured != 0 || (status & 0x40000) != 0) {
				icon = 0;
			} else if (Renderer.substitutionsDone[team] >= 3 && Renderer.params[9] != 255 && Renderer.params[9] < 11) {
				icon = 4;
			}
		} else if (injured != 0) {
			icon = 0;
		} else if (banned != 0) {
			icon = 5;
		}
		return icon;
	}

    private static void swapPlayers(int first, int second, int side) {
        int index = side == GameState.userSide() ? 0 : 1;
        // Ordering the indices makes the result the same whichever order they are passed in.
        if (first > second) {
            int tmp = first;
            first = second;
            second = tmp;
        }
        if (matchInProgress) {
            // If the selected row is one of the two, the selection switches to the other one.
            if (Pitch.selected() == Pitch.players[side][first]) {
                Pitch.setSelected(Pitch.players[side][second]);
            } else if (Pitch.selected() == Pitch.players[side][second]) {
                Pitch.setSelected(Pitch.players[side][first]);
            }
        }
        int slot = formationSlots[index][first];
        formationSlots[index][first] = formationSlots[index][second];
        formationSlots[index][second] = slot;
        int score = cellScores[first];
        cellScores[first] = cellScores[second];
        cellScores[second] = score;
        int value = squadValues[first];
        squadValues[first] = squadValues[second];
        squadValues[second] = value;
        int[] firstPlayer = Pitch.players[side][first];
        int[] secondPlayer = Pitch.players[side][second];
        // Only fields 9, 10 and 55 are exchanged, and every other field stays with its row.
        swapAt(firstPlayer, secondPlayer, 9);
        swapAt(firstPlayer, secondPlayer, 10);
        swapAt(firstPlayer, secondPlayer, 55);
        // Each row is stored back under its (now swapped) index.
        Pitch.players[side][firstPlayer[9]] = firstPlayer;
        Pitch.players[side][secondPlayer[9]] = secondPlayer;
    }

    public static void swapAt(int[] first, int[] second, int index) {
        int tmp = first[index];
        first[index] = second[index];
        second[index] = tmp;
    }

    public static void resetSubstitutions() {
        for (int side = 0; side < 2; side++) {
            substitutionsApplied[side] = 0;
            substitutionsDone[side] = 0;
        }
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 6; slot++) {
                // -1 marks an empty slot. The six slots hold three pairs.
                substitutions[side][slot] = -1;
            }
        }
    }

    public static boolean hasPendingSubstitutions() {
        boolean pending = false;
        for (int side = 0; side < 2; side++) {
            // Pending means the applied and done counts differ on either side.
            if (substitutionsApplied[side] != substitutionsDone[side]) {
                pending = true;
            }
        }
        return pending;
    }

    private static boolean hasInjuredPlayer() {
        if (matchInProgress && Pitch.injuredPlayer != null) {
            return true;
        }
        return false;
    }

    private static void applySubstitution(int index, boolean unused) {
        boolean home = index == 0;
        int team = home ? GameState.userSide() : GameState.otherSide();
        int replacement = getReplacementPlayer(team, substitutionsDone[team]);
        int substituted = getSubstitutedPlayer(team, substitutionsDone[team]);
        int[] replacementRow = Pitch.players[team][replacement];
        int[] substitutedRow = Pitch.players[team][substituted];
        // These bits in field 6 mark one row as having come on (0x200000) and the other as having
        // gone off (0x100000).
        replacementRow[6] |= 0x200000;
        substitutedRow[6] |= 0x100000;
        swapAt(replacementRow, substitutedRow, 10);
        int slot = formationSlots[index][replacement];
        formationSlots[index][replacement] = formationSlots[index][substituted];
        formationSlots[index][substituted] = slot;
        // cellScores and squadValues are swapped by field 11, and only for the home side.
        if (home) {
            int score = cellScores[replacementRow[11]];
            cellScores[replacementRow[11]] = cellScores[substitutedRow[11]];
            cellScores[substitutedRow[11]] = score;
            int value = squadValues[replacementRow[11]];
            squadValues[replacementRow[11]] = squadValues[substitutedRow[11]];
            squadValues[substitutedRow[11]] = value;
        }
        if (hasInjuredPlayer()) {
            Pitch.targetPlayer = null;
        }
        substitutionsDone[team]++;
    }

    private static void setReplacementPlayer(int count, int player, int team) {
        // Pair k occupies slots 2k (substituted) and 2k + 1 (replacement), so count 1 uses slots 2
        // and 3.
        substitutions[team][(count << 1) + 1] = player;
    }

    private static void setSubstitutedPlayer(int count, int player, int team) {
        substitutions[team][count << 1] = player;
    }

    public static int getReplacementPlayer(int team, int count) {
        return substitutions[team][(count << 1) + 1];
    }

    public static int getSubstitutedPlayer(int team, int count) {
        return substitutions[team][count << 1];
    }

    public static void queueSubstitution(int substituted, int replacement, int index) {
        int team = index == 0 ? GameState.userSide() : GameState.otherSide();
        // The pair is stored at the current done count and applied at once, which advances that
        // count.
        setReplacementPlayer(substitutionsDone[team], replacement, team);
        setSubstitutedPlayer(substitutionsDone[team], substituted, team);
        applySubstitution(index, false);
    }

    /**
     * Prepares a scrolling-text state array: mode 2 scrolls vertically, mode 3 horizontally.
     */
    public static void initScroller(int[] state, int mode, int x, int y, int width, int height, TextBuffer text,
            int font, boolean small, int speed, int delay, boolean centered) {
        // State layout: [0] x, [1] y, [2] visible lines or characters, [3] first line or
        // character, [4] mode, [5] speed, [6] delay in calls, [7] set to 1 once vertical text
        // fits, [8] 1 when small.
        int totalHeight = 0;
        state[8] = small ? 1 : 0;
        state[7] = 0;
        state[4] = mode;
        state[5] = speed;
        state[6] = delay;
        state[2] = 0;
        if (cachedStyle != font) {
            Sprite.loadFont();
            cachedMode = 0;
            cachedStyle = font;
        }
        switch (mode) {
            case 2:
                {
                    layoutText(font, text, 0, text.length(), width, height);
                    state[0] = x;
                    state[1] = y;
                    state[3] = 0;
                    // Empty text leaves state[2] at 0.
                    if (text.length() == 0) {
                        return;
                    }
                    // At least one line is counted, then lines are added until they cover the
                    // height plus 40 pixels or run out. The margin lets lines enter and leave
                    // while scrolling.
                    do {
                        state[2]++;
                    } while ((totalHeight += lineHeight(font)) < height + 40 && state[2] < totalLines);
                    break;
                }
            case 3:
                state[1] = y;
                if (centered) {
                    // Horizontal text starts 20 pixels right of the box edge, or of its centre
                    // when centred, so it scrolls in from outside.
                    state[0] = x + 20 + width / 2;
                } else {
                    state[0] = x + width + 20;
                }
                state[3] = 0;
                if (text.length() == 0) {
                    return;
                }
                // Characters are counted until their width reaches width + 40 pixels or the text
                // ends.
                do {
                    state[2]++;
                    if (Resources.textWidth(text, state[3], state[2]) >= width + 40) {
                        return;
                    }
                } while (state[2] < text.length());
                return;
            case 4:
                return;
            default:
                break;
        }
    }

    public static void drawScroller(GraphicsWrapper g, int x, int y, int width, int height, TextBuffer text, int font,
            int style, int[] state, int speed, int delay) {
        if (text.length() == 0) {
            return;
        }
        // Colour 17 is used for scrollers set up as small, and 20 otherwise.
        int colorIndex = state[8] == 0 ? 20 : 17;
        Sprite.setClip(g, x, y, width, height);
        if (cachedStyle != font) {
            Sprite.loadFont();
            cachedMode = style;
            cachedStyle = font;
        }
        switch (state[4]) {
            case 2:
                {
                    boolean scroll = false;
                    // While the delay in state[6] is positive it is only counted down, and nothing
                    // scrolls.
                    if (state[6] <= 0) {
                        // Scrolling happens only when there are more lines than fit in the height;
                        // otherwise state[7] marks the text as fully shown. state[5] is used as a
                        // modulus, so it must not be 0.
                        if (state[2] > height / lineHeight(font) + 1) {
                            if (Game.frameCount % state[5] == 0) {
                                scroll = true;
                            }
                            if (GameMain.state == 7) {
                                scroll = false;
                            }
                        } else {
                            state[7] = 1;
                        }
                    } else {
                        state[6]--;
                    }
                    if (scroll) {
                        // Once the top line is more than 20 pixels above y it is dropped: y moves
                        // down one line height so the rest stays in place, and the first line
                        // advances. When no lines remain beyond the window, the visible count
                        // shrinks as well.
                        if (state[1] < y - 20 && state[3] + state[2] < totalLines) {
                            state[1] += lineHeight(font);
                            state[3]++;
                        } else if (state[1] < y - 20) {
                            state[1] += lineHeight(font);
                            state[3]++;
                            state[2]--;
                        }
                    }
                    int firstLine = state[3];
                    int lineCount = state[2];
                    int textX = state[0];
                    int textY = state[1];
                    Resources.setGraphics(g);
                    if (cachedStyle != font || cachedMode != style) {
                        Sprite.loadFont();
                        cachedMode = style;
                        cachedStyle = font;
                    }
                    graphics.setColor(16777215);
                    Resources.drawLines(text, lineBreaks, firstLine + 1, lineCount, textX, textY,
                            Sprite.identity(colorIndex));
                    if (scroll) {
                        // Text moves up one pixel per scroll step, applied after drawing.
                        state[1]--;
                    }
                    break;
                }
            case 3:
                // A count of 0 means the ticker is new or every character has left, so it is laid
                // out again from the right, which repeats the text.
                if (state[2] == 0) {
                    initScroller(state, state[4], x, y, width, height, text, font, false, speed, delay, false);
                }
                // Per character, as in the vertical case: the leftmost character is dropped once x
                // is more than 20 pixels left of the box, and x advances by that character's
                // width.
                if (state[0] < x - 20 && state[3] + state[2] < text.length()) {
                    state[0] += Resources.textWidth(text, state[3], 1);
                    state[3]++;
                } else if (state[0] < x - 20) {
                    state[0] += Resources.textWidth(text, state[3], 1);
                    state[3]++;
                    state[2]--;
                }
                drawText(g, state[0], y, font, text, state[3], state[2], style, 255, 20);
                // Horizontal text moves one pixel on every call, with no speed or delay check.
                state[0]--;
                break;
            default:
                break;
        }
        repaintCount = 1;
    }

    public static void drawTiledRow(GraphicsWrapper g, Sprite sprite, int frame, int x, int y, int width) {
        int frameWidth = sprite.getFrameWidth(frame);
        sprite.getFrameHeight(frame);
        int clipY = g.getClipY();
        // The clip runs from the current clip top down to y 320. The frame width must be positive
        // or the loop never ends.
        Sprite.setClip(g, x, clipY, width, 320 - clipY);
        for (int tileX = x; tileX < x + width; tileX += frameWidth) {
            sprite.draw(g, tileX, y, frame, 0, 20, 0);
        }
    }

    /** Draws a box from a 3x3 frame sprite, repeating the edge frames to fill the size. */
    public static void drawNinePatch(GraphicsWrapper g, Sprite sprite, int x, int y, int width, int height, int anchor,
            int flags) {
        int[] widths = {0, 0, 0};
        int[] heights = {0, 0, 0};
        // Frames 0-7 are the eight border cells in reading order, and the centre cell gets -1.
        int[] frames = {0, 1, 2, 3, -1, 4, 5, 6, 7};
        int rowHeight = 0;
        int top = Sprite.getClipY(g);
        for (int i = 0; i < 3; i++) {
            widths[i] = sprite.getFrameWidth(i);
        }
        // Row heights come from the left column (frames 0, 3, 5), as widths from the top row.
        for (int i = 0; i < 3; i++) {
            heights[i] = sprite.getFrameHeight(frames[i * 3]);
        }
        int drawY = y;
        for (int row = 0; row < 3; row++) {
            int repeatY = 1;
            if (row == 1) {
                // The middle row repeats enough tiles to cover the space between the corners, plus
                // one, and the last tile is clipped at the bottom edge. With height 50 and row
                // heights 8, 10 and 8, that is (50 - 16) / 10 + 1 = 4 tiles of 10, 10, 10 and 4
                // pixels.
                repeatY = (height - (heights[0] + heights[2])) / heights[1] + 1;
            }
            for (; repeatY > 0; repeatY--) {
                int drawX = x;
                for (int col = 0; col < 3; col++) {
                    int repeatX = 1;
                    if (col == 1) {
                        repeatX = (width - (widths[0] + widths[2])) / widths[1] + 1;
                    }
                    int clipWidth = widths[col];
                    // A middle-row tile that would reach into the bottom row is shortened so it
                    // ends exactly where the bottom row starts.
                    if (row == 1 && drawY + heights[row] > y + height - heights[2]) {
                        rowHeight = y + height - heights[2] - drawY;
                    } else {
                        rowHeight = heights[row];
                    }
                    for (; repeatX > 0; repeatX--) {
                        if (col == 1 && drawX + widths[col] >= x + width - widths[2]) {
                            clipWidth = x + width - widths[2] - drawX;
                        }
                        int clipY = drawY;
                        int clipHeight = rowHeight;
                        // Rows above the current clip top are trimmed, so the new clip never
                        // reaches above it.
                        if (drawY < top) {
                            clipHeight -= top - drawY;
                            clipY = top;
                        }
                        Sprite.setClip(g, drawX, clipY, clipWidth, clipHeight);
                        sprite.draw(g, drawX, drawY, frames[row * 3 + col], 0, 20, 0);
                        drawX += widths[col];
                    }
                    if (col == 1) {
                        // The right column always starts its own width in from the right edge,
                        // independent of how the middle tiles ended.
                        drawX = x + width - widths[2];
                    }
                }
                drawY += rowHeight;
            }
            if (row == 1) {
                // After the middle row, drawing resumes at the bottom edge, whatever height the
                // last middle tile had.
                drawY = y + height - heights[2];
            }
        }
    }

    public static void drawFrameBorder(int x, int y, int width, int height) {
        Sprite.setClip(graphics, x, y, width, height);
        // The top strip is 8 pixels tall and the bottom strip 3. The sides are 3 wide and start 3
        // below the top. The clip cuts the last tiles to the box.
        for (int tileX = x; tileX < x + width; tileX += 16) {
            Sprite.drawPixels(graphics, frameTopPixels, tileX, y, 16, 8, true);
            Sprite.drawPixels(graphics, frameBottomPixels, tileX, y + height - 3, 16, 3, true);
        }
        for (int tileY = y + 3; tileY < y + height; tileY += 16) {
            Sprite.drawPixels(graphics, frameSidePixels, x, tileY, 3, 16, true);
            Sprite.drawPixels(graphics, frameSidePixels, x + width - 3, tileY, 3, 16, true);
        }
    }

    public static void resetKitOffsets() {
        kitOffsets[0] = 0;
        kitOffsets[1] = 0;
    }

    private static void initScorerLists() {
        scorerLists = new TextBuffer[2];
        lastScorerTexts = new TextBuffer[2];
        scorerScrollers = new int[2][9];
        scorersVisible = new boolean[2];
        for (int side = 0; side < 2; side++) {
            scorerLists[side] = new TextBuffer(1024, 0);
            scorerLists[side].setLength(0);
            scorersVisible[side] = false;
            lastScorerTexts[side] = new TextBuffer(1024, 0);
            lastScorerTexts[side].setLength(0);
        }
    }

    public static void addScorer() {
        if (Pitch.lastScorer != null) {
            int side = Pitch.lastScorer[12];
            // Event type 9 credits the goal to the side opposite the scorer's field 12 and adds
            // text 658 (643 + 15, loadTextInto adds its two ids) in brackets.
            if (GameState.eventType == 9) {
                side ^= 1;
            }
            // The separator goes only between entries, never before the first.
            if (scorerLists[side].length() > 0) {
                scorerLists[side].append(",  ");
            }
            scorerLists[side].append(entryFor(Pitch.lastScorer));
            // Both sides are rebuilt on every goal, so only the scoring side shows a name.
            for (int i = 0; i < 2; i++) {
                lastScorerTexts[i] = new TextBuffer(500, 0);
                lastScorerTexts[i].setLength(0);
                if (i == side) {
                    lastScorerTexts[i].append(entryFor(Pitch.lastScorer));
                }
            }
            if (GameState.eventType == 9) {
                scorerLists[side].append(" (");
                loadTextInto(currentText, 643, 15);
                scorerLists[side].append(currentText);
                scorerLists[side].append(")");
                lastScorerTexts[side].append(" (");
                loadTextInto(currentText, 643, 15);
                lastScorerTexts[side].append(currentText);
                lastScorerTexts[side].append(")");
            }
            scorerLists[side].append(" ");
            scorerLists[side].append(Game.timeLabel);
            lastScorerTexts[side].append(" ");
            lastScorerTexts[side].append(Game.timeLabel);
        }
    }

    private static void showScorerLists() {
        for (int side = 0; side < 2; side++) {
            scorersVisible[side] = true;
        }
    }

    /**
     * Mode 2 allows everything, mode 0 allows only equal kinds, and kind 0 is allowed in every
     * mode. In mode 1, kinds 1 and 3 also accept other 2, and kind 2 accepts anything but 0.
     */
    public static boolean isAllowed(int kind, int other, int mode) {
        if (mode == 2) {
            return true;
        }
        if (mode == 0 && kind == other) {
            return true;
        }
        switch (kind) {
            case 0:
                return true;
            case 1:
                if (mode == 1 && (kind == other || other == 2)) {
                    return true;
                }
                break;
            case 2:
                if (mode == 1 && other != 0) {
                    return true;
                }
                break;
            case 3:
                if (mode == 1 && (kind == other || other == 2)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private static void applyBaseAttributes() {
        for (int i = 0; i < 6; i++) {
            // An attribute at 100 sets the matching slot 39 + i to 10, and the other slots take
            // pointProgress.
            if (config[i + 33] == 100) {
                config[i + 33] = 100;
                config[i + 39] = 10;
            } else {
                config[i + 39] = pointProgress[i];
            }
        }
    }

    public static void updatePlayerStats(int[] player) {
        int id = player[11];
        player[61]++;
        if (player[12] == GameState.userSide()) {
            // playerFlags[id] keeps a call count in bits 0-2 and a level in bits 3-5.
            // playerFlags[id + 20] keeps a total in bits 8-15 and a second counter in bits 16-23.
            // Only home-team players are tracked.
            int count = playerFlags[id] & 7;
            count++;
            playerFlags[id] &= ~7;
            // Every second call resets the count and raises the level. From count 1 and level 0,
            // the next call leaves count 0 and level 2.
            if (count >= 2) {
                int level = (playerFlags[id] & 0x38) >> 3;
                playerFlags[id] &= ~0x38;
                // A level of 0 counts as 1, so the first raise always gives 2.
                if (level == 0) {
                    level++;
                }
                playerFlags[id] |= level + 1 << 3;
                count = 0;
            }
            playerFlags[id] |= count;
            int total = playerFlags[id + 20] >> 8 & 0xff;
            total++;
            playerFlags[id + 20] &= ~0xff00;
            playerFlags[id + 20] |= total << 8;
            // player[61] counts calls for this player. On its second call the level is raised once
            // more and the counter in bits 16-23 goes up.
            if (player[61] == 2) {
                int level = (playerFlags[id] & 0x38) >> 3;
                playerFlags[id] &= ~0x38;
                if (level == 0) {
                    level++;
                }
                playerFlags[id] |= level + 1 << 3;
                int doubles = playerFlags[id + 20] >> 16 & 0xff;
                doubles++;
                playerFlags[id + 20] &= ~0xff0000;
                playerFlags[id + 20] |= doubles << 16;
            }
        }
    }

    private static void initTilePixels() {
        // 64 × 48 = 3072 pixels, the tile size used by drawTiledBackground.
        tilePixels = new int[3072];
        for (int i = 0; i < 3072; i++) {
            tilePixels[i] = 1711298858;
        }
    }

    public static void drawTiledBackground(GraphicsWrapper g, int x, int y, int width, int height) {
        Sprite.setClip(g, x, y, width, height);
        // Both loops draw one tile past the area, and the clip trims the overhang.
        for (int offsetX = 0; offsetX <= width + 64; offsetX += 64) {
            for (int offsetY = 0; offsetY <= height + 48; offsetY += 48) {
                Sprite.drawPixels(g, tilePixels, x + offsetX, y + offsetY, 64, 48, true);
            }
        }
    }

    public static void drawMessageScreen(GraphicsWrapper g, int x, int y) {
        g.setClip(0, 0, 320, 240);
        g.setColor(12662042);
        g.fillRect(0, 0, 320, 240);
        // The message is rebuilt only when language changes. language starts at -1 and
        // must be a valid index into landscapeMessages before the first call.
        if (messageLanguage != language) {
            messageLanguage = language;
            messageLoaded = false;
        }
        if (!messageLoaded) {
            landscapeText = new TextBuffer(landscapeMessages[messageLanguage]);
            messageLoaded = true;
        }
        drawText(g, 160, 120, 0, landscapeText, 0, landscapeText.length(), 5, 255, 3);
    }

    private static void loadHighScores() {
        for (int i = 0; i < 10; i++) {
            labels[0][i] = decodeString(highScoreData, i * 20, 16).copy();
            // The score is stored big-endian in bytes 16-19 of each 20-byte record, so the bytes
            // 00 00 01 2C give 300.
            params[i] = (highScoreData[i * 20 + 16] & 0xff) << 24 | (highScoreData[i * 20 + 16 + 1] & 0xff) << 16
                    | (highScoreData[i * 20 + 16 + 2] & 0xff) << 8 | highScoreData[i * 20 + 16 + 3] & 0xff;
        }
    }

    private static int rankForScore(int score) {
        for (int rank = 0; rank < 10; rank++) {
            // The comparison is strict, so a score equal to an entry ranks below it. The result is
            // -1 when the score beats no entry.
            if (score > params[rank]) {
                return rank;
            }
        }
        return -1;
    }

    /** Weighted 0-100 rating of the selected player, using weights for the player's role. */
    private static int computeRating() {
        int share = 0;
        int team = GameState.userSide();
        int[] player = Pitch.players[GameState.userSide()][selectedPlayer];
        int role = Tables.unitOf(player[55]);
        int combined = player[68] + player[67];
        // Each role uses its own row of six weights. Role 2 gives base 6 and weights 10, 3, 7, 10,
        // 4, -20. A role outside 1-3 would index past the table.
        int base = (role - 1) * 6;
        int[] weights = {10, 3, 5, 15, 3, -20, 10, 3, 7, 10, 4, -20, 15, 6, 5, 6, 2, -20};
        int rating = player[69] * weights[base + 0] + combined * weights[base + 1] + player[65] * weights[base + 2]
                + player[70] * weights[base + 3];
        // The share is player[76] as a percentage of team stat 7. It stays 0 when the team total
        // is 0, which avoids dividing by zero.
        if (Pitch.teamStats[GameState.userSide()][7] > 0) {
            share = Pitch.players[GameState.userSide()][selectedPlayer][76] * 100
                    / Pitch.teamStats[GameState.userSide()][7];
        }
        rating += share * weights[base + 4];
        rating += player[73] * weights[base + 5];
        // Adds 15 when this team's stat 6 beats the opponent's and 8 when they are equal.
        if (Pitch.teamStats[team][6] > Pitch.teamStats[team ^ 1][6]) {
            rating += 15;
        } else if (Pitch.teamStats[team][6] == Pitch.teamStats[team ^ 1][6]) {
            rating += 8;
        }
        if (Pitch.teamStats[team ^ 1][6] == 0 && role == 1) {
            rating += 10;
        }
        // Clamped, so the result is always between 0 and 100.
        return MathUtil.min(MathUtil.max(rating, 0), 100);
    }

    /**
     * The attribute checked for 100 is config[33 + i], where i is the index that gets
     * the largest share. Roles other than 1-3 leave pendingPoints untouched.
     */
    private static void distributePoints(int points) {
        int[] player = Pitch.players[GameState.userSide()][selectedPlayer];
        switch (Tables.unitOf(player[55])) {
            case 1:
                if (config[34] != 100) {
                    // Points are split in tenths as 3/2/2/1/1/1, and the remainder goes to the
                    // three-tenths attribute. For 47 points that gives 12 + 7 = 19, then 8, 8, 4,
                    // 4, 4.
                    pendingPoints[1] = points / 10 * 3;
                    pendingPoints[5] = points / 10 << 1;
                    pendingPoints[3] = points / 10 << 1;
                    pendingPoints[0] = points / 10;
                    pendingPoints[2] = points / 10;
                    pendingPoints[4] = points / 10;
                    pendingPoints[1] += points % 10;
                    return;
                }
                // When that attribute is already 100 it gets nothing, and the ten tenths are
                // shared as 3/3/2/1/1 among the others.
                pendingPoints[1] = 0;
                pendingPoints[5] = points / 10 * 3;
                pendingPoints[3] = points / 10 * 3;
                pendingPoints[0] = points / 10 << 1;
                pendingPoints[2] = points / 10;
                pendingPoints[4] = points / 10;
                pendingPoints[5] += points % 10;
                break;
            case 2:
                if (config[38] != 100) {
                    pendingPoints[5] = points / 10 * 3;
                    pendingPoints[3] = points / 10 << 1;
                    pendingPoints[0] = points / 10 << 1;
                    pendingPoints[2] = points / 10;
                    pendingPoints[1] = points / 10;
                    pendingPoints[4] = points / 10;
                    pendingPoints[5] += points % 10;
                    return;
                }
                pendingPoints[5] = 0;
                pendingPoints[3] = points / 10 * 3;
                pendingPoints[0] = points / 10 * 3;
                pendingPoints[2] = points / 10 << 1;
                pendingPoints[1] = points / 10;
                pendingPoints[4] = points / 10;
                pendingPoints[0] += points % 10;
                return;
            case 3:
                if (config[33] != 100) {
                    pendingPoints[0] = points / 10 * 3;
                    pendingPoints[3] = points / 10 << 1;
                    pendingPoints[2] = points / 10 << 1;
                    pendingPoints[5] = points / 10;
                    pendingPoints[1] = points / 10;
                    pendingPoints[4] = points / 10;
                    pendingPoints[0] += points % 10;
                    return;
                }
                pendingPoints[0] = 0;
                pendingPoints[3] = points / 10 * 3;
                pendingPoints[2] = points / 10 * 3;
                pendingPoints[5] = points / 10 << 1;
                pendingPoints[1] = points / 10;
                pendingPoints[4] = points / 10;
                pendingPoints[3] += points % 10;
                return;
            default:
                break;
        }
    }

    /**
     * target is ignored, so callers must use the returned buffer.
     */
    public static TextBuffer textFromString(TextBuffer target, String value) {
        return new TextBuffer(value);
    }

    /**
     * target is ignored, so callers must use the returned copy.
     */
    public static TextBuffer copyText(TextBuffer target, TextBuffer source) {
        return source.copy();
    }

    private static void resetCarousel() {
        carouselIndex = 0;
        forwardPressed = false;
        backPressed = false;
        // A fresh identity order 0 to carouselSize - 1 is built on every call.
        mainMenuItems = new int[carouselSize];
        for (int i = 0; i < carouselSize; i++) {
            mainMenuItems[i] = i;
        }
    }

/*
 * What follows: the menu script, row selection and scrolling, and the record load/save
 * helpers. Every load helper returns 0 on success and 1 when the record is missing or reading it
 * throws.
 */
   /**
    * Runs the menu script at scriptPos against the pressed key bits and returns the keys left
    * over. A scriptPos below 1 means there is no script, and only the scrolling below applies.
    */
   private static int processInput(int keys) {
      // Screen 11 of mode 3 ignores the 4 and 8 keys, so row stepping never happens there.
      if (mode == 3 && currentScreen == 11) {
         keys &= ~4;
         keys &= ~8;
      }

      // When key 64 is down, key 32 is dropped in the same frame.
      if ((keys & 64) != 0) {
         keys &= ~32;
      }

      if (scriptPos > 0) {
         dataPos = scriptPos;
         int transition = 0;
         int transitionTarget = 0;
         int nextScreen = -1;
         int handled = 0;
         // Script header: the low bits hold row deltas, the top byte selects the key filter
         int header = screenData[dataPos] & 255
            | (screenData[dataPos + 1] & 255) << 8
            | (screenData[dataPos + 2] & 255) << 16
            | (screenData[dataPos + 3] & 255) << 24;
         dataPos += 4;
         int rowDeltas = header;
         int filterId = header >>> 24;

         // The first byte counts the script bytes still to read. A plain entry takes 2 of them, a
         // conditional entry takes 2 more, and actions 7 to 9 take 1 more. The count must match
         // the stream exactly, or later reads go out of step.
         for (int remaining = readByte(); remaining > 0; remaining -= 2) {
            int opcode = readByte();
            int operand = readByte();
            int extra = 0;
            // High opcode bit: read a condition index and an alternate operand, and use the
            // alternate when params[condition] is 0.
            if ((opcode & 128) != 0) {
               int condition = readByte();
               extra = readByte();
               remaining -= 2;
               if (params[condition] == 0) {
                  operand = extra;
               }
            }

            // The low 4 bits give the action and bits 4 to 6 give which key bit triggers it.
            int action = opcode & 15;
            int keyBit = opcode >> 4 & 7;
            if (action == 7 || action == 9 || action == 8) {
               extra = readByte();
               remaining--;
            }

            if ((keys & 1 << keyBit) != 0) {
               switch (action) {
                  // Action 0 applies the table and then does everything action 1 does. Action 1
                  // saves the current screen as the return target for actions 2 and 3.
                  case 0:
                     applyTable(true);
                     // falls through
                  case 1:
                     returnScreen = currentScreen;
                     nextScreen = operand;
                     TextInput.finish();
                     break;
                  case 2:
                     applyTable(true);
                     // falls through
                  case 3:
                     nextScreen = returnScreen;
                     TextInput.finish();
                     break;
                  // The low 7 bits of counterLimits give the limit. With the high bit set the
                  // counter wraps, otherwise it clamps. For example, limit byte 0x85 (limit 5,
                  // wrap) takes 4 up to 0, while 0x05 keeps it at 4.
                  case 4:
                     params[operand]++;
                     if (params[operand] >= (counterLimits[operand] & 127)) {
                        if ((counterLimits[operand] & 128) == 0) {
                           params[operand] = (counterLimits[operand] & 127) - 1;
                        } else {
                           params[operand] -= counterLimits[operand] & 127;
                        }
                     }
                     break;
                  case 5:
                     params[operand]--;
                     if (params[operand] < 0) {
                        if ((counterLimits[operand] & 128) == 0) {
                           params[operand] = 0;
                        } else {
                           params[operand] = (counterLimits[operand] & 127) - 1;
                        }
                     }
                     break;
                  case 6:
                     transition = 1;
                     transitionTarget = operand;
                     applyTable(true);
                     break;
                  case 7:
                  case 8:
                  case 9:
                     config[extra] = operand;
                     break;
                  default:
                     break;
               }

               // Keys that matched an entry are collected here. They are removed only after
               // handleEvent, so the filter still sees them.
               handled |= 1 << keyBit;
            }
         }

         if (filterId != 255) {
            keys = handleEvent(mode, currentScreen, keys, filterId);
         }

         keys &= ~handled;
         if (nextScreen >= 0) {
            enterScreen(nextScreen);
         }

         // A state transition returns at once, skipping row movement, list scrolling and
         // updateStatusFlags.
         if (transition != 0) {
            handleAction(mode, transitionTarget);
            return keys;
         }

         int previousRow = selectedRow;
         // Bits 12 to 17 and 18 to 23 of the header are signed 6-bit row steps for keys 1 and 2
         // (range -32 to 31). Bits 24 to 31 are the filter id, and 255 means no filter. These
         // steps are added without wrapping.
         if (rowCount != 0) {
            if ((keys & 1) != 0) {
               selectedRow += rowDeltas << 14 >> 26;
            }

            if ((keys & 2) != 0) {
               selectedRow += rowDeltas << 8 >> 26;
            }

            // Keys 4 and 8 move by one and wrap at both ends. They also restart slideOffset.
            if ((keys & 4) != 0) {
               if (selectedRow > 0) {
                  selectedRow--;
               } else {
                  selectedRow = rowCount - 1;
               }

               slideOffset = 0;
            }

            if ((keys & 8) != 0) {
               if (selectedRow < rowCount - 1) {
                  selectedRow++;
               } else {
                  selectedRow = 0;
               }

               slideOffset = 0;
            }

            int newRow = selectedRow;
            // The cases below may override the wrapped row from previousRow, the row before this
            // frame's movement.
            switch (mode) {
               case 1:
                  switch (currentScreen) {
                     // Rows either side of separatorRow form two groups, and params[144]/[145]
                     // record which group is active. The row never rests on the separator:
                     // crossing it flips both params and reloads the units.
                     case 0:
                        if ((keys & 4) != 0) {
                           if (previousRow == 0) {
                              newRow = 0;
                              params[143] = 0;
                           } else if (previousRow == firstOptionRow + 1 && GameState.gameType == 5) {
                              if (params[144] == 1) {
                                 params[144] = 0;
                                 newRow = toggleRow;
                                 params[145] = 1;
                                 loadUnits(false);
                              } else {
                                 newRow = firstOptionRow + 1;
                              }
                           }

                           if (newRow == separatorRow) {
                              --newRow;
                           }
                        }

                        if ((keys & 8) != 0 && params[144] == 0) {
                           if (previousRow == toggleRow) {
                              params[143] = 1;
                              params[144] = 1;
                              params[145] = 0;
                              if (GameState.gameType == 5) {
                                 newRow = firstOptionRow + 1;
                              } else {
                                 newRow = firstOptionRow;
                              }

                              loadUnits(false);
                           }

                           if (newRow == separatorRow) {
                              ++newRow;
                           }
                        }

                        if ((keys & 4) != 0 && params[144] == 1 && previousRow == firstOptionRow) {
                           params[145] = 1;
                           params[143] = 1;
                           params[144] = 0;
                           newRow = toggleRow;
                           loadUnits(false);
                        }

                        if ((keys & 8) != 0 && params[144] == 1 && previousRow == lastRow) {
                           params[143] = 1;
                           newRow = lastRow;
                        }

                        if (newRow == separatorRow) {
                           if (GameState.gameType == 5) {
                              newRow = firstOptionRow + 1;
                           } else {
                              newRow = firstOptionRow;
                           }

                           if (params[144] == 1) {
                              params[144] = 0;
                              params[145] = 1;
                           } else {
                              params[144] = 1;
                              params[145] = 0;
                           }

                           selectedRow = newRow;
                           loadUnits(false);
                           updateStatuses();
                        }

                        // params[143] is 1 exactly when the row is at or below firstOptionRow.
                        if (newRow >= firstOptionRow) {
                           setSoftKeys(7, 8);
                           params[143] = 1;
                        } else {
                           if (!dirty && matchType == 2) {
                              setSoftKeys(17, 8);
                           } else {
                              setSoftKeys(9, 8);
                           }

                           params[143] = 0;
                        }
                        break;
                     // Rows 1 to 6 form a window over a list of entryCount entries, and listScroll is
                     // how far it is scrolled. At the window edges the row stays put and listScroll
                     // moves instead, and the cached animation is rebuilt. For example, entryCount 10,
                     // listScroll 3, row 6: 6 + 3 is not 10, so listScroll becomes 4.
                     case 20:
                        if ((keys & 4) != 0) {
                           if (previousRow == 1) {
                              newRow = 1;
                           }

                           if (previousRow == 1 && listScroll != 0) {
                              --listScroll;
                              Cache.recomputeTable(groupTables[shownGroup]);
                              Cache.sortTable(groupTables[shownGroup]);
                           }
                        } else if ((keys & 8) != 0 && (entryCount == previousRow + listScroll || previousRow == 6)) {
                           newRow = previousRow;
                           if (entryCount != previousRow + listScroll) {
                              ++listScroll;
                              Cache.recomputeTable(groupTables[shownGroup]);
                              Cache.sortTable(groupTables[shownGroup]);
                           }
                        }
                        break;
                     case 30:
                        if (newRow == 0) {
                           if (TextInput.isActive()) {
                              setSoftKeys(17, 8);
                           } else {
                              setSoftKeys(74, 8);
                           }
                        } else {
                           setSoftKeys(75, 8);
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }

            selectedRow = newRow;
            // scrollState[5..9] hold the first visible row, its position, the last row index, the
            // window height and the screenData offset of a table of 2-byte little-endian row
            // positions. A positive scrollState[7] enables row clipping.
            if (scrollState[7] > 0) {
               // Scroll the visible window so that the selected row stays inside it
               int rowPosition = screenData[scrollState[9] + (selectedRow << 1)] & 255
                  | (screenData[scrollState[9] + (selectedRow << 1) + 1] & 255) << 8;
               while (rowPosition < scrollState[6] && scrollState[5] > 0) {
                  scrollState[5]--;
                  scrollState[6] = screenData[scrollState[9] + (scrollState[5] << 1)] & 255
                     | (screenData[scrollState[9] + (scrollState[5] << 1) + 1] & 255) << 8;
               }

               while (rowPosition > scrollState[6] + scrollState[8] && scrollState[5] < scrollState[7]) {
                  scrollState[5]++;
                  scrollState[6] = screenData[scrollState[9] + (scrollState[5] << 1)] & 255
                     | (screenData[scrollState[9] + (scrollState[5] << 1) + 1] & 255) << 8;
               }
            }
         }
      } else if (mode == 1 && currentScreen == 26) {
         keys = handleEvent(mode, currentScreen, keys, -1);
      }

      // A negative scrollState[7] switches to free scrolling: scrollOffset moves by visibleLines, never
      // goes below 0, and only steps down while the next step still ends before totalLines.
      if (scrollState[7] < 0) {
         if ((keys & 4) != 0) {
            if (scrollOffset > 0) {
               scrollOffset -= visibleLines;
               GameMain.keyMapped = 0;
            }

            if (scrollOffset < 0) {
               scrollOffset = 0;
            }
         }

         if ((keys & 8) != 0 && scrollOffset + visibleLines < totalLines) {
            scrollOffset += visibleLines;
            GameMain.keyMapped = 0;
         }
      }

      // Keys 1 and 2 scroll scrollState[0..4]. Only when there are no selectable rows do keys 4 and
      // 8 scroll scrollState[5..9].
      scrollList(keys, 1, 0);
      if (rowCount == 0) {
         scrollList(keys, 4, 5);
      }

      updateStatusFlags();
      return keys;
   }

   /**
    * Steps index scrollState[base] up with keyMask or down with the next key bit (keyMask +
    * keyMask), and clamps it to 0..scrollState[base + 2]. It then reloads scrollState[base + 1] from
    * the 2-byte little-endian table at scrollState[base + 4]. It does nothing unless scrollState[base
    * + 2] is positive.
    */
   private static void scrollList(int keys, int keyMask, int base) {
      if (scrollState[base + 2] > 0) {
         if ((keys & keyMask) != 0) {
            scrollState[base]--;
            if (scrollState[base] < 0) {
               scrollState[base] = 0;
            }
         }

         if ((keys & keyMask + keyMask) != 0) {
            scrollState[base]++;
            if (scrollState[base] > scrollState[base + 2]) {
               scrollState[base] = scrollState[base + 2];
            }
         }

         scrollState[base + 1] = screenData[scrollState[base + 4] + (scrollState[base] << 1)] & 255
            | (screenData[scrollState[base + 4] + (scrollState[base] << 1) + 1] & 255) << 8;
      }
   }

   /**
    * Reads count big-endian ints from the record. A short record throws and returns 1, but ints
    * already read stay in values.
    */
   public static int readInts(int[] values, int count, int recordId, boolean withHeader) {
      int offset = 0;
      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            // The two header bytes are skipped in mode 3. Records must be read in the same mode
            // category they were written in, or every int is shifted by two bytes.
            if (withHeader && mode != 3) {
               offset++;
               language = data[0];
               offset++;
               soundMode = data[1];
            }

            int index = 0;
            while (index < count) {
               values[index] = (data[offset] & 255) << 24
                  | (data[offset + 1] & 255) << 16
                  | (data[offset + 2] & 255) << 8
                  | data[offset + 3] & 255;
               index++;
               offset += 4;
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * 24 bytes holding six big-endian ints. The order must match saveGlobalStats exactly.
    */
   private static int loadGlobalStats() {
      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(25)) != null) {
            GameState.totalScore = (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255;
            config[200] = (data[4] & 255) << 24 | (data[5] & 255) << 16 | (data[6] & 255) << 8 | data[7] & 255;
            GameState.bestScore = (data[8] & 255) << 24 | (data[9] & 255) << 16 | (data[10] & 255) << 8 | data[11] & 255;
            GameState.playCount = (data[12] & 255) << 24 | (data[13] & 255) << 16 | (data[14] & 255) << 8 | data[15] & 255;
            GameState.winCount = (data[16] & 255) << 24 | (data[17] & 255) << 16 | (data[18] & 255) << 8 | data[19] & 255;
            GameState.playTime = (data[20] & 255) << 24 | (data[21] & 255) << 16 | (data[22] & 255) << 8 | data[23] & 255;
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Reads 9 x 137 big-endian ints (4932 bytes). gameMode 0 to 3 selects records 0 to 3, and any
    * other value falls back to record 0.
    */
   private static int loadTable(int[][] table, int unusedA, int unusedB) {
      int offset = 0;
      int recordId = 0;
      switch (gameMode) {
         case 0:
            recordId = 0;
            break;
         case 1:
            recordId = 1;
            break;
         case 2:
            recordId = 2;
            break;
         case 3:
            recordId = 3;
            break;
         default:
            break;
      }

      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            for (int row = 0; row < 9; row++) {
               int column = 0;
               while (column < 137) {
                  table[row][column] = (data[offset] & 255) << 24
                     | (data[offset + 1] & 255) << 16
                     | (data[offset + 2] & 255) << 8
                     | data[offset + 3] & 255;
                  column++;
                  offset += 4;
               }
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Reads 46 bytes into target, then 16 rows of 8 bytes into cupEntries, 174 bytes in total. Both
    * arrays must already be at least that large.
    */
   private static int loadHeader(byte[] target, int unused) {
      int recordId = 0;
      switch (gameMode) {
         case 0:
            recordId = 0;
            break;
         case 1:
            recordId = 1;
            break;
         case 2:
            recordId = 2;
            break;
         case 3:
            recordId = 3;
            break;
         default:
            break;
      }

      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            for (int i = 0; i < 46; i++) {
               target[i] = data[i];
            }

            int offset = 46;
            int row = 0;
            while (row < 16) {
               for (int column = 0; column < 8; column++) {
                  cupEntries[row][column] = data[column + offset];
               }

               row++;
               offset += 8;
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Reads 33 ints from records 4 to 7 by gameMode. Any other gameMode leaves the record at 0.
    */
   private static int loadModeValues(int[] values, int unused, boolean unusedFlag) {
      int offset = 0;
      int recordId = 0;
      switch (gameMode) {
         case 0:
            recordId = 4;
            break;
         case 1:
            recordId = 5;
            break;
         case 2:
            recordId = 6;
            break;
         case 3:
            recordId = 7;
            break;
         default:
            break;
      }

      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            int index = 0;
            while (index < 33) {
               values[index] = (data[offset] & 255) << 24
                  | (data[offset + 1] & 255) << 16
                  | (data[offset + 2] & 255) << 8
                  | data[offset + 3] & 255;
               index++;
               offset += 4;
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Slot n maps to record n + 21, holding 256 ints plus the 2 header bytes (1026 bytes).
    */
   private static int saveConfig(int slot) {
      return writeInts(config, 256, slot + 21, true);
   }

   private static int loadConfig(int slot) {
      return readInts(config, 256, slot + 21, true);
   }

   /**
    * The layout must match loadGlobalStats. Always returns 0.
    */
   public static int saveGlobalStats() {
      byte[] data = new byte[24];
      data[0] = (byte)(GameState.totalScore >>> 24);
      data[1] = (byte)(GameState.totalScore >> 16);
      data[2] = (byte)(GameState.totalScore >> 8);
      data[3] = (byte)GameState.totalScore;
      data[4] = (byte)(config[200] >>> 24);
      data[5] = (byte)(config[200] >> 16);
      data[6] = (byte)(config[200] >> 8);
      data[7] = (byte)config[200];
      data[8] = (byte)(GameState.bestScore >>> 24);
      data[9] = (byte)(GameState.bestScore >> 16);
      data[10] = (byte)(GameState.bestScore >> 8);
      data[11] = (byte)GameState.bestScore;
      data[12] = (byte)(GameState.playCount >>> 24);
      data[13] = (byte)(GameState.playCount >> 16);
      data[14] = (byte)(GameState.playCount >> 8);
      data[15] = (byte)GameState.playCount;
      data[16] = (byte)(GameState.winCount >>> 24);
      data[17] = (byte)(GameState.winCount >> 16);
      data[18] = (byte)(GameState.winCount >> 8);
      data[19] = (byte)GameState.winCount;
      data[20] = (byte)(GameState.playTime >>> 24);
      data[21] = (byte)(GameState.playTime >> 16);
      data[22] = (byte)(GameState.playTime >> 8);
      data[23] = (byte)GameState.playTime;
      ResourceLoader.save(25, data, 24);
      return 0;
   }

   public static int writeInts(int[] values, int count, int recordId, boolean withHeader) {
      int offset = 0;
      int length;
      // The buffer always reserves the 2 header bytes. In mode 3 they are left zero at the end
      // instead of the start.
      byte[] data = new byte[length = withHeader ? (count << 2) + 2 : count << 2];
      if (withHeader && mode != 3) {
         offset++;
         data[0] = (byte)language;
         offset++;
         data[1] = (byte)soundMode;
      }

      int index = 0;
      while (index < count) {
         data[offset] = (byte)(values[index] >>> 24);
         data[offset + 1] = (byte)(values[index] >> 16);
         data[offset + 2] = (byte)(values[index] >> 8);
         data[offset + 3] = (byte)values[index];
         index++;
         offset += 4;
      }

      ResourceLoader.save(recordId, data, length);
      return 0;
   }

   /**
    * Draws on a fixed 240 x 320 screen. total must be positive whenever progress is above 0.
    */
   public static void drawProgressBar(GraphicsWrapper g, int progress, int total) {
      g.setColor(12662042);
      g.setClip(0, 0, 240, 320);
      if (GameMain.splashImage != null) {
         g.drawImage(GameMain.splashImage, 120, 160, Sprite.identity(3));
      } else {
         g.fillRect(0, 0, 240, 320);
      }

      if (GameMain.state == 3 || GameMain.state == 5) {
         if (GameMain.state == 5) {
            setSoftKeys(9, 9);
         }

         g.setColor(9510664);
         g.fillRect(59, 310, 123, 5);
         g.setColor(0);
         g.drawRect(59, 310, 123, 5);
         if (progress > 0) {
            if (progress > total) {
               progress = total;
            }

            g.setColor(16305949);
            g.setClip(60, 311, 122, 4);
            // A finished bar adds 128 so the fill overruns and the clip trims it to the full 122
            // pixels rather than 120. For example, total 10 gives 138 * 120 / 10 = 1656, clipped
            // to 122.
            if (progress == total) {
               progress += 128;
            }

            g.fillRect(60, 311, progress * 120 / total, 4);
         }

         g.setClip(0, 0, 240, 320);
         if (bannerImage != null) {
            g.drawImage(bannerImage, 120, 308 - bannerHeight, Sprite.identity(17));
         }
      }
   }

   private static int initSettings(int phase, int result) {
      try {
         switch (phase) {
            case 1:
               try {
                  String version;
                  if ((version = AppBase.getProperty("MIDlet-Version")) != null) {
                     int dot;
                     // Parses "a.b.c", so "1.2.3" gives {1, 2, 3}. A version with fewer dots
                     // throws inside substring, leaving the parts not yet parsed unchanged. The
                     // exception is swallowed.
                     versionParts[0] = Integer.parseInt(version.substring(0, dot = version.indexOf('.', 0)));
                     dot++;
                     int secondDot;
                     versionParts[1] = Integer.parseInt(version.substring(dot, secondDot = version.indexOf('.', dot)));
                     secondDot++;
                     versionParts[2] = Integer.parseInt(version.substring(secondDot, version.length()));
                  }
               } catch (Exception ex) {
               }

               try {
                  colorPalette = new int[2][10];
                  shirtBytes = new byte[2][51];
                  teamSelectPalette = new byte[39];
                  formationGrid = new int[11][2];
               } catch (Exception ex) {
               }

               for (int i = 0; i < 2; i++) {
                  flagPage[i] = -1;
               }

               // Defaults are set before loadConfig so they survive a missing record. A failed
               // read leaves config untouched.
               config[0] = 0;
               config[1] = 0;
               config[3] = 1;
               config[195] = 2;
               config[4] = 1;
               config[2] = language;
               config[10] = 1;
               loadConfig(1);
               if (GameMain.isSoundEnabled()) {
                  config[0] = 0;
               } else {
                  config[0] = 1;
               }

               // A vibrationSetting of -1 keeps whatever value was loaded.
               if (vibrationSetting == 1) {
                  config[1] = 0;
               } else if (vibrationSetting == 0) {
                  config[1] = 1;
               }

               saveConfig(1);
               break;
            case 2:
               loadConfig(1);
               result = 0;
               break;
            case 3:
               loadConfig(3);
               if (GameMain.isSoundEnabled()) {
                  config[0] = 1;
               } else {
                  config[0] = 0;
               }

               if (vibrationSetting == 1) {
                  config[16] = 1;
               } else {
                  config[16] = 0;
               }
               break;
            default:
               break;
         }
      } catch (Exception ex) {
         GameMain.loadFailed = 1;
      } catch (Error ex) {
         GameMain.loadFailed = 1;
      }

      return result;
   }

   public static void setSubstitutionLabels() {
      boolean local;
      // side must be 0 or 1, since it indexes teamTexts. Entries are copied so that later edits
      // to labels leave the source entries unchanged.
      int side = (local = substitutionSide == GameState.userSide()) ? GameState.userSide() : GameState.otherSide();
      labels[0][0] = teamTexts[side].copy();
      setLabelNumber(0, 1, shirtNumber(Pitch.comingOn[10], local));
      labels[0][2] = entryBySlot(Pitch.goingOff[10], local).copy();
      setLabelNumber(0, 3, shirtNumber(Pitch.goingOff[10], local));
      labels[0][4] = entryBySlot(Pitch.comingOn[10], local).copy();
      params[0] = side;
   }

   public static int shirtNumber(int slot, boolean local) {
      int side = local ? GameState.userSide() : GameState.otherSide();
      return Pitch.players[side][slot][13];
   }

   /**
    * Returns the first of the 18 leading columns of formationSlots[0] equal to value, or -1.
    */
   private static int findColumn(int value) {
      int[] row = formationSlots[0];

      for (int i = 0; i < 18; i++) {
         if (row[i] == value) {
            return i;
         }
      }

      return -1;
   }

   private static void loadColors(int firstTeam, int secondTeam, boolean bothTeams, boolean ignoreGameType, boolean singleShade) {
      int[] offsets = new int[]{0, 0};
      int[] kits = new int[]{0, 0};
      offsets[0] = readOffset(firstTeam);
      if (bothTeams) {
         offsets[1] = readOffset(secondTeam);
      }

      // Each palette entry is 4 bytes. The low 6 bits of a kit byte select one. With teamData[0] =
      // 2 and index 5, the entry starts at 9 + 20 = 29.
      int paletteBase = (teamData[0] << 2) + 1;

      for(int team = 0; team < 2; ++team) {
         kits[team] = kitOffsets[team];
         // In game type 2 both teams get fixed colors, and colorPairs keeps its previous values.
         if (!ignoreGameType && GameState.gameType == 2) {
            if (team == 0) {
               colorPalette[team][0] = 15369786;
               colorPalette[team][1] = 15369786;
               colorPalette[team][3] = 15856373;
               colorPalette[team][2] = 15856373;
               colorPalette[team][4] = 15856373;
            } else {
               colorPalette[team][0] = 12971621;
               colorPalette[team][1] = 12971621;
               colorPalette[team][3] = 2631720;
               colorPalette[team][2] = 2631720;
               colorPalette[team][4] = 2631720;
            }
         } else {
            // The top two bits of the kit byte pick a style. Style 2 replaces color 3 with the
            // secondary color, and style 1 replaces colors 3 and 1.
            int kitStyle = teamData[offsets[team] + 20 + kits[team]] >> 6 & 3;
            colorPalette[team][0] = readInt(paletteBase + ((teamData[offsets[team] + 20 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][3] = readInt(paletteBase + ((teamData[offsets[team] + 20 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][1] = readInt(paletteBase + ((teamData[offsets[team] + 20 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][4] = readInt(paletteBase + ((teamData[offsets[team] + 22 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][2] = readInt(paletteBase + ((teamData[offsets[team] + 19 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPairs[team << 1] = colorPalette[team][0];
            colorPairs[(team << 1) + 1] = readInt(paletteBase + ((teamData[offsets[team] + 21 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            if (kitStyle == 2) {
               colorPalette[team][3] = colorPairs[(team << 1) + 1];
            } else if (kitStyle == 1) {
               colorPalette[team][3] = colorPairs[(team << 1) + 1];
               colorPalette[team][1] = colorPairs[(team << 1) + 1];
            }
         }
      }

      int shades;
      int teams;
      if (singleShade) {
         shades = 3;
         teams = 1;
      } else {
         shades = 4;
         teams = 2;
      }

      for(int team = 0; team < teams; ++team) {
         byte[] target;
         if (singleShade) {
            target = teamSelectPalette;
         } else {
            target = shirtBytes[team];
         }

         int index;
         // The first three bytes are zeroed, and shades start at index 3. The target must hold 3 +
         // 4*shades*3 bytes: 51 for four shades, 39 for three.
         for(index = 0; index < 3; ++index) {
            target[index] = 0;
         }

         // each color is written as darker and darker RGB shades
         for(int color = 0; color < 4; ++color) {
            for(int shade = 0; shade < shades; ++shade) {
               for(int channel = 0; channel < 3; ++channel) {
                  target[index] = (byte)(colorPalette[team][color] >> ((2 - channel) << 3));
                  // The shade s darkens each channel by (50-5s)*s, which is 0, 45, 80 and 105. It
                  // clamps at 0 instead of wrapping.
                  if ((target[index] & 255) - (50 - shade * 5) * shade < 0) {
                     target[index] = 0;
                  } else {
                     target[index] -= (50 - shade * 5) * shade;
                  }

                  ++index;
               }
            }
         }
      }

   }

   private static void updateStatuses() {
      int side = params[1];
      int rows;
      boolean homeTeam;
      // params[144] selects the side. A value of 0 shows units 0 to 10, and 1 shows the 7 units
      // from 11 to 17.
      if (params[144] == 0) {
         rows = 11;
         homeTeam = true;
      } else {
         rows = 7;
         homeTeam = false;
      }

      for(int row = 0; row < rows; ++row) {
         ratingFor(row, side);
         params[row + 22] = params[157];
         params[row + 88] = 0;
      }

      for(int row = 0; row < 11; ++row) {
         int status;
         if (Tables.isForward(side, row)) {
            status = 7;
         } else if (Tables.isDefender(side, row)) {
            status = 5;
         } else if (Tables.isMidfielder(side, row)) {
            status = 6;
         } else {
            status = 4;
         }

         // The selected row gets its status raised by 4. The offset applies only on the first
         // side.
         if (selectedRow - firstOptionRow == row && params[144] == 0) {
            status += 4;
         }

         params[row + 99] = status;
      }

      for(int unit = 0; unit < 18; ++unit) {
         int action = statusIconFor(unit, GameState.userSide());
         // In game type 5, units 0 and 11 are always treated as having an action.
         if (GameState.gameType == 5 && (unit == 0 || unit == 11)) {
            action = 6;
         }

         if (action != -1) {
            if (homeTeam) {
               if (unit < 11) {
                  params[unit + 88] = 6;
               }
            } else if (unit >= 11) {
               params[unit + 88 - 11] = 6;
            }
         }
      }

      int target = params[9];
      int selected = selectedRow - firstOptionRow;
      boolean ownTarget = false;
      // A target of 255 means none. The target counts only when it lies on the shown side, and on
      // the second side it is rebased to a row index.
      if ((target >= 11 && params[144] == 1 || target < 11 && params[144] == 0) && target != 255) {
         ownTarget = true;
         if (params[144] == 1) {
            target -= 11;
         }
      }

      if (selected >= 0) {
         // When the selected row is the target, it gets status 5 and the target logic below is
         // skipped.
         if (target == selected && ownTarget) {
            params[selected + 88] = 5;
            return;
         }

         if (params[selected + 88] != 6) {
            params[selected + 88] = 1;
         }

         if (target != 255 && ownTarget) {
            params[target + 88] = 5;
         }
      }
   }

   /**
    * Reads a little-endian 32-bit value from four bytes of teamData. Position through position+3
    * must be in range.
    */
   private static int readInt(int position) {
      return teamData[position] & 255 | (teamData[position + 1] & 255) << 8 | (teamData[position + 2] & 255) << 16 | (teamData[position + 3] & 255) << 24;
   }

   static int computeMorale(int team) {
      int offset = readOffset(team);
      int morale;
      // A byte of 80 gives 90. The result is capped at 100 but has no lower bound, so bytes below
      // 50 give negative values.
      morale = (teamData[offset + 29] - 50) * 3;
      return MathUtil.min(morale, 100);
   }

   public static int readOffset(int team) {
      // The team table starts one byte after the 32-bit value at index 1, and each team has a
      // 16-bit little-endian offset. For example, with readInt(1) = 100, team 3 reads bytes 107
      // and 108.
      int position = (team << 1) + readInt(1) + 1;
      return teamData[position] & 255 | (teamData[position + 1] & 255) << 8;
   }

   static TextBuffer loadTeamText(int team) {
      // Returns the shared currentText, which the next load overwrites.
      loadTextInto(currentText, 450, team);
      return currentText;
   }

   static TextBuffer loadTeamName(int team) {
      loadTextInto(currentText, 346, team);
      return currentText;
   }

   private static int getBlockOffset(boolean wantFlipped) {
      boolean sameSide = wantFlipped == userAtHome;
      // The config[200] team is used when wantFlipped matches userAtHome, otherwise config[201]. The
      // first 30 bytes of the team block come before the player entries.
      int team = sameSide ? config[200] : config[201];
      return readOffset(team) + 30;
   }

   static void loadUnits(boolean refresh) {
      int[] stats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      int rows;
      int base;
      if (params[144] == 0) {
         rows = 11;
         base = 0;
      } else {
         rows = 7;
         base = 11;
      }

      for(int row = 0; row < rows; ++row) {
         if (dirty) {
            int unit;
            // For units with action type 3, the row is remapped through findColumn before
            // reading from Pitch.players.
            if (statusIconFor(base + row, GameState.userSide()) == 3) {
               unit = findColumn(base + row);
               unit -= base;
            } else {
               unit = row;
            }

            params[row + 110] = Pitch.players[GameState.userSide()][base + unit][69];
            params[row + 110 + 11] = Pitch.players[GameState.userSide()][base + unit][61];
            // The third block is 1 only when the second value is 2.
            if (params[row + 110 + 11] == 2) {
               params[row + 110 + 11 + 11] = 1;
            } else {
               params[row + 110 + 11 + 11] = 0;
            }
         } else {
            // Otherwise the three values are the low three bytes of one packed playerFlags entry.
            params[row + 110] = playerFlags[20 + formationSlots[0][row + base]] & 255;
            params[row + 110 + 11] = playerFlags[20 + formationSlots[0][row + base]] >> 8 & 255;
            params[row + 110 + 11 + 11] = playerFlags[20 + formationSlots[0][row + base]] >> 16 & 255;
         }
      }

      int blockStart = getBlockOffset(true);
      int sideBase = params[144] * 11;
      int shown;
      if (params[144] == 0) {
         shown = 11;
      } else {
         shown = 7;
      }

      for(int row = 0; row < shown; ++row) {
         int entry = blockStart;

         for(int skipped = 0; skipped < formationSlots[0][row + sideBase]; ++skipped) {
            int skipLength;
            if ((skipLength = teamData[entry] & 15) == 0) {
               skipLength = 16;
            }

            // Each entry is one header byte (name length in the low nibble, 0 meaning 16), then
            // the name, then 6 more bytes. A 5-byte name makes a 12-byte entry.
            entry += skipLength + 1 + 6;
         }

         params[row + 146] = teamData[entry] >> 4 & 15;
         // A high nibble of 0 becomes 8 on every row except row 0.
         if (params[row + 146] == 0 && row != 0) {
            params[row + 146] = 8;
         }

         int nameLength;
         if ((nameLength = teamData[entry++] & 15) == 0) {
            nameLength = 16;
         }

         // In game mode 3, the config[22] unit uses the 6-byte fallback name.
         if (gameMode == 3 && row + sideBase == config[22]) {
            labels[0][row] = decodeString(editText, 0, 6).copy();
         } else {
            int length = nameLength;
            int offset = entry;
            char[] chars = new char[length];

            // decode multi-byte characters up to the first zero byte
            for(int index = 0; index < length; ++index) {
               if ((teamData[index + offset] & 128) != 0) {
                  int lead = 1;

                  // Counts the leading one bits of the lead byte to get the sequence length,
                  // stopping at 7.
                  while((teamData[index + offset] & 1 << 7 - lead) != 0 && lead < 7) {
                     ++lead;
                  }

                  int codePoint = teamData[index + offset] & (1 << 7 - lead) - 1;

                  while(lead > 1) {
                     codePoint = codePoint << 6 | teamData[index + offset + 1] & 63;
                     // Each continuation byte consumed shortens the char count and shifts later
                     // reads by one. This keeps chars aligned with decoded characters.
                     --length;
                     --lead;
                     ++offset;
                  }

                  chars[index] = (char)codePoint;
               } else {
                  chars[index] = (char)teamData[index + offset];
               }

               // Decoding stops at the first zero byte, and the name is cut to the characters
               // before it.
               if (teamData[index + offset] == 0) {
                  length = index;
                  break;
               }
            }

            labels[0][row] = (new TextBuffer(chars, 0, length)).copy();
         }

         int position = entry + nameLength;
         int shift = 0;
         int packed = readInt(position);

         // The ten 3-bit fields fill bits 0 to 29 of the packed int.
         for(int stat = 0; stat < 10; ++stat) {
            stats[stat] = packed >> shift & 7;
            // The 3-bit field v gives (7v+4)/7 = v, so the result ranges from 30 (v=0) to 100
            // (v=7). For example, v=5 gives 80.
            stats[stat] = (stats[stat] * 7 + 4) / 7 + 3;
            stats[stat] *= 10;
            stats[stat] = MathUtil.max(stats[stat], 10);
            stats[stat] = MathUtil.min(stats[stat], 100);
            shift += 3;
         }

         position += 4;
         params[row + 33] = stats[5];
         params[row + 33 + 11] = stats[0];
         params[row + 33 + 11 + 11] = stats[7];
         params[row + 33 + 11 + 11 + 11] = stats[8];
         // The params blocks are 11 apart, starting at 33: stats 5, 0, 7 and 8, then the 7-bit
         // shirt number.
         params[row + 33 + 11 + 11 + 11 + 11] = teamData[position] & 127;
      }

      if (sideBase == 0) {
         int target = 11;
         int order = config[202];

         for(int player = 0; player < 11; ++player) {
            params[target] = Tables.playerOrder[order][player];
            ++target;
         }
      } else {
         int target = 11;

         for(int player = 0; player < 11; ++player) {
            // On the second side, every order slot is set to 18.
            params[target] = 18;
            ++target;
         }
      }

   }

   private static void loadPlayers(int side, int nameOffset, boolean remapped, boolean namesOnly) {
      char[] rawName = new char[17];

      for(int slot = 0; slot < 18; ++slot) {
         int unit = remapped ? findColumn(slot) : slot;
         int[] player = Pitch.players[side][unit];
         int[] stats = new int[12];
         int entry = getBlockOffset(remapped);

         for(int skipped = 0; skipped < slot; ++skipped) {
            int skipLength;
            if ((skipLength = teamData[entry] & 15) == 0) {
               skipLength = 16;
            }

            entry += skipLength + 1 + 6;
         }

         int entryNameLength;
         if ((entryNameLength = teamData[entry] & 15) == 0) {
            entryNameLength = 16;
         }

         int position = entry + (entryNameLength + 1);
         int packed = readInt(position);
         position += 4;
         int shift = 0;

         for(int stat = 0; stat < 10; ++stat) {
            stats[stat] = packed >> shift & 7;
            stats[stat] = (stats[stat] * 7 + 4) / 7 + 3;
            stats[stat] *= 10;
            stats[stat] = MathUtil.max(stats[stat], 10);
            stats[stat] = MathUtil.min(stats[stat], 100);
            if (stat == 5) {
               // Stat 5 is scaled by 2.1 and stat 6 by 0.4, so 80 becomes 168 and 32.
               stats[stat] = stats[stat] * 210 / 100;
            } else if (stat == 6) {
               stats[stat] = stats[stat] * 40 / 100;
            }

            shift += 3;
         }

         // Bits 30 and 31 of the packed int are left after the ten 3-bit stats.
         byte packedExtra = (byte)(packed >> shift & 3);
         byte shirtNumber = (byte)(teamData[position++] & 127);
         byte lowBits = (byte)(teamData[position] & 7);
         byte flagBit = (byte)(teamData[position] >> 4 & 1);
         byte highBits = (byte)(teamData[position] >> 6 & 3);
         if (remapped && gameMode == 3 && unit == config[22]) {
            // Layout: bits 5-6 are the high bits, bits 3-4 the low bits, and bits 1-2 the packed
            // extra. Bit 0 is the flag, which is always 0 on this branch.
            stats[10] = (config[14] & 3) << 5 | (config[12] & 3) << 3 | (config[13] & 3) << 1;
         } else {
            stats[10] = (highBits & 3) << 5 | (lowBits & 3) << 3 | (packedExtra & 3) << 1 | flagBit & 1;
         }

         stats[11] = shirtNumber;
         int length;
         if ((length = teamData[nameOffset++] & 15) == 0) {
            length = 16;
         }

         if (remapped && gameMode == 3 && unit == config[22]) {
            int copied;
            for(copied = 0; copied < 6; ++copied) {
               rawName[copied] = (char)(editText[copied] & 255);
            }

            // The name table is still advanced by its own length, so the next slot reads from the
            // right place.
            nameOffset += length;
            length = copied;
         } else {
            for(int copied = 0; copied < length; ++copied) {
               rawName[copied] = (char)(teamData[nameOffset++] & 255);
            }
         }

         int decodedLength = length;
         int skip = 0;
         if (decodedLength == -1) {
            for(int index = 0; rawName[index] != 0; ++index) {
               decodedLength = index + 1;
            }
         }

         char[] decoded = new char[decodedLength];

         // decode multi-byte characters up to the first zero
         for(int index = 0; index < decodedLength; ++index) {
            if ((rawName[index + skip] & 128) != 0) {
               int lead = 1;

               while((rawName[index + skip] & 1 << 7 - lead) != 0 && lead < 7) {
                  ++lead;
               }

               int codePoint = rawName[index + skip] & (1 << 7 - lead) - 1;

               while(lead > 1) {
                  codePoint = codePoint << 6 | rawName[index + skip + 1] & 63;
                  --decodedLength;
                  --lead;
                  ++skip;
               }

               decoded[index] = (char)codePoint;
            } else {
               decoded[index] = rawName[index + skip];
            }

            if (rawName[index + skip] == 0) {
               decodedLength = index;
               break;
            }
         }

         playerNames[side][slot] = (new TextBuffer(decoded, 0, decodedLength)).copy();
         if (!namesOnly) {
            // Boosting adds 10 to four stats and sets bit 19. Stat 46 is capped at 255 afterwards.
            boolean boosted = remapped && playerFlags[73] == slot;
            player[9] = unit;
            player[10] = unit;
            player[11] = slot;
            player[12] = side;
            player[13] = stats[11];
            player[52] = 0;
            player[61] = 0;
            player[14] = Pitch.sideKind(side) == 1 ? 128 : 0;
            player[7] = 217;
            player[8] = 486;
            player[32] = -1;
            player[33] = -1;
            player[38] = stats[0];
            player[39] = stats[1];
            player[40] = stats[2];
            player[42] = stats[3];
            player[43] = stats[4];
            // 150 plus scaled stat 5 times 100/256. A value of 168 gives 150 + 65 = 215.
            player[49] = 150 + (stats[5] * 100 >> 8);
            player[44] = stats[6];
            player[45] = stats[7];
            player[46] = stats[8];
            player[47] = stats[9];
            player[53] = stats[10];
            player[54] = player[38];
            if (boosted) {
               player[6] |= 524288;
               player[46] += 10;
               player[38] += 10;
               player[45] += 10;
               player[39] += 10;
            }

            player[46] = MathUtil.min(player[46], 255);
            player[51] = player[42];
            player[41] = player[40];
            boolean useSquadValue;
            // The current side uses squadValues only at matchType 1 or 3. Every other case gets
            // 25600.
            if (GameState.userSide() == side && (matchType == 3 || matchType == 1)) {
               useSquadValue = true;
            } else {
               useSquadValue = false;
            }

            player[79] = useSquadValue ? squadValues[unit] : 25600;
         }

         // Skips the 6 trailing bytes of this name-table entry. This keeps nameOffset in step with
         // the entry layout.
         nameOffset += 6;
      }

   }

   public static void refreshFlags(boolean applyFlags) {
      // History is cleared even when applyFlags is false.
      clearHistory();
      if (applyFlags) {
         for(int unit = 0; unit < 18; ++unit) {
            // Any of bits 6 to 8 (448) sets bit 18. A nonzero playerFlags[40+n] sets bit 19.
            if ((playerFlags[formationSlots[0][unit]] & 448) != 0) {
               Pitch.players[GameState.userSide()][unit][6] |= 262144;
            }

            if (playerFlags[40 + formationSlots[0][unit]] != 0) {
               Pitch.players[GameState.userSide()][unit][6] |= 524288;
            }
         }
      }

   }

   private static boolean sameClass(int firstOffset, int secondOffset, int firstKit, int secondKit) {
      byte[] classes = new byte[2];
      // The +3 reads the last byte of the 4-byte palette entry as a class.
      int paletteBase = (teamData[0] << 2) + 1 + 3;
      int firstStyle = teamData[firstOffset + 20 + firstKit] >> 6 & 3;
      int secondStyle = teamData[secondOffset + 20 + secondKit] >> 6 & 3;
      int firstField;
      // Style 1 compares the secondary color's class, and other styles compare the primary.
      if (firstStyle == 1) {
         firstField = 21;
      } else {
         firstField = 20;
      }

      int secondField;
      if (secondStyle == 1) {
         secondField = 21;
      } else {
         secondField = 20;
      }

      classes[0] = teamData[paletteBase + ((teamData[firstOffset + firstField + firstKit] & 63) << 2)];
      classes[1] = teamData[paletteBase + ((teamData[secondOffset + secondField + secondKit] & 63) << 2)];

      int index;
      for(index = 0; index < 2; ++index) {
         // Class 8 counts as class 1, and class 9 matches 2 or 9 in either order.
         if (classes[index] == 8) {
            classes[index] = 1;
         }
      }

      if (classes[0] == classes[1]) {
         return true;
      } else {
         for(index = 0; index < 2; ++index) {
            if (classes[index] == 9 && (classes[index ^ 1] == 2 || classes[index ^ 1] == 9)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Bytes are taken as chars 0 to 255 and stop at the first zero. The shared decodeBuffer is
    * overwritten by the next call, so callers snapshot it.
    */
   private static TextBuffer decodeString(byte[] source, int offset, int length) {
      for(int index = 0; index < length; ++index) {
         if (source[index + offset] == 0) {
            length = index;
            break;
         }
      }

      decodeBuffer.setLength(length);

      for(int index = 0; index < length; ++index) {
         decodeBuffer.setCharAt(index, (char)(source[index + offset] & 255));
      }

      return decodeBuffer;
   }
}

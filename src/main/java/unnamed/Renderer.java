package unnamed;

/**
 * All state lives in static fields, so the class acts as one shared renderer. initialize must run
 * before anything reads the buffers it allocates, and destroy drops them again.
 */
final class Renderer
{

    private static int[][] boardCells;
    private static int[] sideCounters = new int[2];
    private static int[] scoreSlots = new int[6];
    private static byte[] highScoreData;
    private static int saveSlotIndex;
    protected static int[] frameTopPixels;
    private static int[] frameSidePixels;
    protected static int[] frameBottomPixels;
    private static int[] colorTable;
    private static int layerIndex;
    private static boolean soundOn = true;
    private static byte[] realImageCache;
    public static int[][] playerRecords;
    private static int recordCursor;
    public static int gameMode;
    public static int[] gameState;
    public static int difficulty2;
    public static int lastOption;
    public static int anchorIndex;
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
    private static int stepCount;
    private static int imageCount;
    private static int frameDelay;
    private static int activeMode;
    private static int pageStart;
    private static byte[] commandData;
    private static int[][] clipStack = new int[8][4];
    private static int clipDepth;
    private static int[] cursorPos = new int[2];
    private static GraphicsWrapper graphics;
    public static Sprite[] sprites;
    private static byte[] stateFlags;
    private static TextBuffer currentFrame;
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
    public static int maxLines;
    public static int scrollOffset;
    public static int duration;
    public static int[] config;
    public static int[] params;
    private static byte[] counterLimits;
    private static int selectedRow;
    private static int bitCount;
    private static boolean hasData;
    private static int hintCount;
    private static int returnScreen;
    public static int currentScreen;
    public static int previousAction;
    private static int[] clipState = new int[10];
    private static int[] rBuffer = new int[8];
    private static boolean paused = false;
    private static int[] fillBuffer;
    private static int workLength;
    private static ImageWrapper bannerImage;
    private static int bannerHeight;
    public static int selectedItem;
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
    private static TextBuffer[] teamTexts = new TextBuffer[2];
    public static TextBuffer[] iconLabels = new TextBuffer[2];
    private static TextBuffer nameLabel;
    private static int pointsLeft;
    public static int[] playerFlags;
    private static int overlayState;
    public static TextBuffer currentText = new TextBuffer();
    private static TextBuffer titleText = new TextBuffer();
    static byte[] teamData;
    static int packageSize;
    private static int[][] colorPalette;
    public static int[] colorPairs;
    private static byte[][] shirtBytes;
    private static byte[] animData;
    private static int[][] animTable;
    public static boolean matchInProgress;
    private static byte marker = -1;
    private static int[] versionParts = {0, 0, 0};
    private static int[] flagPage = new int[2];
    public static int difficulty;
    public static int variant;
    private static int toggleValue;
    public static int leftTimer;
    public static int rightTimer;
    public static int endHour;
    public static int rightCursor;
    public static int altCount;
    public static int cellHeight;
    private static int rangeId;
    private static int rangeStart;
    private static int rangeEnd;
    private static int rangeLength;
    public static int scrollX;
    public static int scrollY;
    public static int bias;
    public static boolean dirty = false;
    protected static int lesson;
    protected static int step;
    public static int timer;
    public static int phase;
    protected static int flagBase;
    public static boolean[] visibleFlags = new boolean[13];
    private static final int[] stepCounts = {2, 2, 3, 2, 2, 2};
    public static TextBuffer[][] playerNames;
    public static boolean flipped;
    private static byte[] primes = {2, 3, 5};
    public static int[] squadValues;
    private static int counterB;
    private static boolean isDarkTeam = false;
    static byte[] bufferBytes = new byte[10];
    private static int countC;
    private static int[] barRow;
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
    static int styleIndex;
    private static int listOffset;
    private static int separatorRow;
    private static int firstOptionRow;
    private static int toggleRow;
    private static int lastRow;
    private static int animTimer;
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
    static byte[][] squadRows;
    static byte[] byteBlock;
    public static int patternIndex;
    static TextBuffer[] entryCache;
    static int[] squadIds;
    private static int[] itemIndex;
    public static int[][] formationSlots;
    public static int[][] substitutions;
    public static int[] substitutionsDone;
    public static int[] substitutionsApplied;
    public static int playerIndex;
    private static TextBuffer[] scorerLists;
    private static TextBuffer[] lastScorerTexts;
    private static int[][] teamEventTable;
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

    // "Please wait" drawn with rectangles, for 0 to 3 dots: rowLengths gives each glyph's advance,
    // layoutCodes the glyph indices of each variant (-1 is a space) and regionCodes each glyph's
    // x, y, width, height rectangles.
    static byte[] rowLengths;
    static byte[][] layoutCodes;
    static int[][] regionCodes;

    static {
        rowLengths = new byte[]{6, 2, 6, 7, 6, 8, 3, 5, 2};
        layoutCodes = new byte[][]{{0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7}, {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8},
                {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8, 8}, {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8, 8, 8}};
        regionCodes = new int[][]{{0, 0, 1, 10, 1, 0, 3, 1, 1, 5, 3, 1, 4, 1, 1, 4}, {0, 0, 1, 10},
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
        squadRows = new byte[16][8];
        byteBlock = new byte[46];
        squadIds = new int[16];
        itemIndex = new int[16];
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
                texts[slot] = loadAltText(Cache.subsetIndices[index]).copy();
                sortedIndices[index] = Cache.subsetIndices[index];
            } else {
                texts[index] = loadAltText(index).copy();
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
                char ch;
                // Any char above 128 marks the text as folded, even when it is not in the map.
                // Such a char keeps its value, but the text is still recopied.
                if ((ch = decodeBuffer.charAt(pos)) > 128) {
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
     * banner is drawn only after clearBanner. The retry has no limit: if building fails every
     * time, this never returns.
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
                    GraphicsWrapper canvas;
                    (canvas = bannerImage.getGraphics()).setClip(0, 0, textWidth + 2, bannerHeight + 2);
                    canvas.setColor(12662042);
                    canvas.fillRect(0, 0, textWidth + 2, bannerHeight + 2);
                    drawText(canvas, 1, 1, 1, currentText, 0, currentText.length(), 1, 255, 20);
                }
            } catch (Exception ex) {
                failed = true;
            }

            // retry until the banner could be built
            if (!failed) {
                return;
            }
        } while (true);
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
        selectedItem = -1;
        language = -1;
        savedLanguage = -1;
        fillBuffer = new int[1024];
        workLength = 0;
        paused = true;

        try {
            // Everything up to the welcome text is one step. Any exception skips the rest
            // silently, which can leave language at -1 and config unallocated.
            byte[] header = SegmentInputStream.readResourceBytes("/hdr", null, 0);
            ImageLoader.setHeader(header);
            config = new int[256];
            mode = 2;
            // The stored language is register 2 only when the load returns 0. Otherwise -1 is
            // passed and the resolver chooses.
            int stored = loadRegisters(1) == 0 ? config[2] : -1;
            // Set again after the load so the mode is 2 whatever loadRegisters left.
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

        barRow = new int[9];
        counterText = new TextBuffer(3, 1);
        // Initial contents fill the 3-char capacity exactly; timeText below does the same with 6.
        counterText.append("000");
        nameLabel = new TextBuffer();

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
        for (int i1 = 0; i1 < 2; i1++) {
            blankTexts[i1] = null;
            teamTexts[i1] = null;
            iconLabels[i1] = null;
        }
        barRow = null;
        counterText = null;
        nameLabel = null;
        timeText = null;
        for (int i1 = 0; i1 < 2; i1++) {
            for (int i2 = 0; i2 < 18; i2++) {
                playerNames[i1][i2] = null;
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
        for (int i1 = 0; i1 < 39; i1++) {
            labels[0][i1] = null;
            labels[1][i1] = null;
        }
        labels = null;
        itemIndex = null;
        playerRecords = null;
        gameState = null;
        screenPixels = null;
        tilePixels = null;
        config = null;
        substitutionsApplied = null;
        substitutionsDone = null;
        substitutions = null;
        rangeLabels = null;
        for (int i1 = 0; i1 < 2; i1++) {
            blankTexts[i1] = null;
        }
        blankTexts = null;
        if (badgeImages != null) {
            for (int i1 = 0; i1 < 2; i1++) {
                badgeImages[i1] = null;
            }
            badgeImages = null;
        }
        if (badgeSurfaces != null) {
            for (int i1 = 0; i1 < 2; i1++) {
                badgeSurfaces[i1] = null;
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
     * Runs when the menu starts outside a match: the title ticker (barRow) is laid out afresh on
     * its next draw.
     */
    public static void showTitle() {
        barRow[1] = -1;
    }

}

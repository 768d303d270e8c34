package unnamed;

/**
 * All state lives in static fields, so the class acts as one shared renderer. initialize must run
 * before anything reads the buffers it allocates, and destroy drops them again.
 */
final class Renderer
{

    private static int[][] grid;
    private static int[] pair = new int[2];
    private static int[] sixSlots = new int[6];
    private static byte[] rawBytes;
    private static int counter;
    protected static int[] sharedInts;
    private static int[] indexList;
    protected static int[] sharedValues;
    private static int[] valueList;
    private static int cursor;
    private static boolean enabled = true;
    private static byte[] dataBytes;
    public static int[][] textIds;
    private static int offset;
    public static int position;
    public static int[] values;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int viewScroll;
    public static boolean pendingFlag = false;
    private static Bitmap image;
    private static GraphicsWrapper graphics;
    public static Bitmap[] panelImages;
    private static GraphicsWrapper[] panelGraphics;
    public static int language = -1;
    private static int savedLanguage = -1;
    public static int stage = 0;
    public static int selection;
    public static int registerMode;
    private static int lastIndex = -1;
    private static StringBuffer textBuffer;
    private static StringBuffer lineBuffer;
    private static byte[] chunk;
    private static int readPos;
    private static int readEnd;
    private static int frameIndex;
    private static int frameCount;
    private static int tickCount;
    private static int delay;
    private static byte[] frameData;
    private static int[][] rects = new int[8][4];
    private static int rectCount;
    private static int[] scrollPair = new int[2];
    private static GraphicsWrapper backGraphics;
    public static SpriteData[] sprites;
    private static byte[] spriteData;
    private static TextBuffer title;
    public static int score = 0;
    private static int[] columnValues = new int[7];
    private static int[] firstRow = new int[6];
    private static int[] secondRow = new int[6];
    private static int[] thirdRow = new int[6];
    private static boolean dirty = false;
    public static int[] itemValues = new int[18];
    private static int[] screenPixels;
    private static int frameCounter = 0;
    private static short[] shortTable;
    public static int menuIndex;
    public static int menuCount;
    public static int menuTop;
    public static int[] registers;
    public static int[] registerCopy;
    private static byte[] saveData;
    private static int saveOffset;
    private static int saveLength;
    private static boolean saving;
    private static int keyState;
    private static int keyPressed;
    public static int pointerX;
    public static int pointerY;
    private static int[] digits = new int[10];
    private static int[] channelValues = new int[8];
    private static boolean started = false;
    private static int[] workBuffer;
    private static int workLength;
    private static Bitmap bannerImage;
    private static int bannerHeight;
    public static int selectedItem;
    public static int nextScreen = -1;
    private static int previousScreen = -1;
    public static TextBuffer scratchText = new TextBuffer(500, 0);
    public static TextBuffer[][] textSlots;
    private static boolean textReady = false;
    private static int messageLanguage = -1;
    private static TextBuffer counterText;
    private static TextBuffer[] blankTexts = new TextBuffer[2];
    private static TextBuffer timeText;
    private static TextBuffer[] labelTexts = new TextBuffer[2];
    public static TextBuffer[] captionTexts = new TextBuffer[2];
    private static TextBuffer emptyText;
    private static int timerValue;
    public static int[] counters;
    private static int counterIndex;
    public static TextBuffer bannerText = new TextBuffer();
    private static TextBuffer tempText = new TextBuffer();
    static byte[] packageBytes;
    static int packageSize;
    private static int[][] offsets;
    public static int[] limits;
    private static byte[][] chunks;
    private static byte[] chunkData;
    private static int[][] chunkTable;
    public static boolean soundOn;
    private static byte lastKey = -1;
    private static int[] triple = {0, 0, 0};
    private static int[] pairB = new int[2];
    public static int cameraX;
    public static int cameraY;
    private static int cameraStep;
    public static int boardX;
    public static int boardY;
    public static int boardWidth;
    public static int boardHeight;
    public static int cellWidth;
    public static int cellHeight;
    private static int marginLeft;
    private static int marginTop;
    private static int marginRight;
    private static int marginBottom;
    public static int cardX;
    public static int cardY;
    public static int cardStep;
    public static boolean showHints = false;
    protected static int clipX;
    protected static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    protected static int clipMode;
    public static boolean[] visibleFlags = new boolean[13];
    private static final int[] segmentWidths = {2, 2, 3, 2, 2, 2};
    public static TextBuffer[][] rowTexts;
    public static boolean rowsReady;
    private static byte[] steps = {2, 3, 5};
    public static int[] rowValues;
    private static int rowCount;
    private static boolean rowsDirty = false;
    static byte[] keyBuffer = new byte[10];
    private static int keyCount;
    private static int[] slotValues;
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
    private static int fontStyle;
    private static int fontColorIndex;
    private static int fontPadding;
    private static int fontSize;
    private static int lineSpacing;
    private static int fontBaseline;
    private static byte[] glyphRow;
    private static int glyphCount;
    private static int glyphOffset;
    private static int[] highlightColors;
    private static int[] shadeColors;
    private static SpriteData[] iconSprites;
    private static int iconIndex;
    private static int iconFrame;
    private static int iconSpacing;
    private static int iconWidth;
    private static int iconHeight;
    static byte[][] patterns;
    static byte[] patternData;
    public static int patternIndex;
    static TextBuffer[] menuTexts;
    static int[] menuValues;
    private static int[] menuOrder;
    public static int[][] playerValues;
    public static int[][] playerStats;
    public static int[] playerScores;
    public static int[] playerTotals;
    public static int playerIndex;
    private static TextBuffer[] leftLabels;
    private static TextBuffer[] rightLabels;
    private static int[][] labelPositions;
    private static boolean[] labelFlags;
    private static int[] labelColors;
    private static String[] landscapeMessages;
    private static TextBuffer landscapeText;
    private static SpriteData arrowSprite;
    private static SpriteData cursorSprite;
    private static int[] frameX;
    private static int[] frameY;
    private static int[] frameTimes;
    private static int popupX;
    private static int popupY;
    private static int popupTimer;
    private static boolean popupVisible;
    private static boolean popupClosing;

    static {
        byte[] rowLengths = {6, 2, 6, 7, 6, 8, 3, 5, 2};
        byte[][] layoutCodes = {{0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7}, {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8},
                {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8, 8}, {0, 1, 2, 3, 4, 2, -1, 5, 3, 6, 7, 8, 8, 8}};
        int[][] regionCodes = {{0, 0, 1, 10, 1, 0, 3, 1, 1, 5, 3, 1, 4, 1, 1, 4}, {0, 0, 1, 10},
                {0, 4, 1, 5, 1, 3, 3, 1, 1, 6, 3, 1, 1, 9, 3, 1, 4, 4, 1, 2, 4, 8, 1, 1},
                {0, 4, 1, 5, 1, 3, 3, 1, 1, 9, 3, 1, 4, 4, 1, 5, 5, 9, 1, 1},
                {0, 4, 1, 2, 0, 8, 1, 1, 1, 3, 3, 1, 1, 6, 3, 1, 1, 9, 3, 1, 4, 4, 1, 1, 4, 7, 1, 2},
                {0, 3, 1, 6, 3, 3, 1, 6, 6, 3, 1, 6, 1, 9, 2, 1, 4, 9, 2, 1}, {0, 1, 1, 1, 0, 3, 1, 6, 1, 9, 1, 1},
                {0, 3, 3, 1, 1, 0, 1, 9, 2, 9, 2, 1}, {0, 9, 1, 1}};
        fontColorIndex = -1;
        fontPadding = 2;
        fontSize = 12;
        lineSpacing = 8;
        glyphRow = new byte[17];
        glyphCount = 0;
        highlightColors = new int[]{16766881, 9002575, 12884600, 10859450};
        shadeColors = new int[]{15654246, 7820353, 2236962, 12679976};
        iconFrame = 0;
        iconSpacing = 10;
        iconWidth = 8;
        iconHeight = 4;
        patterns = new byte[16][8];
        patternData = new byte[46];
        menuValues = new int[16];
        menuOrder = new int[16];
        // Indexed by language number 0 to 4. initialize takes the entry for the resolved language.
        landscapeMessages = new String[]{"Landscape mode is not supported.", "Le mode paysage n'est pas supporte.",
                "Modalita paesaggio non supportata.", "Querformat-Modus wird nicht unterstutzt.",
                "No compatible con el modo panoramico."};
        // English default, used until initialize resolves a language.
        landscapeText = new TextBuffer("Landscape mode is not supported.");
    }

    /**
     * Builds alphabetical range labels over the texts. texts is always sized 104 and indexed by
     * the original text id, even in compact mode, so ids from Painter.subsetIndices must stay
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
                slot = Painter.subsetIndices[index];
                // The copy lets the folding below edit a separate buffer instead of the loaded
                // text.
                texts[slot] = loadAltText(Painter.subsetIndices[index]).copy();
                sortedIndices[index] = Painter.subsetIndices[index];
            } else {
                texts[index] = loadAltText(index).copy();
                sortedIndices[index] = index;
            }
        }

        for (index = 0; index < count; ++index) {
            boolean folded = false;
            scratchText.setLength(0);
            // Same id mapping as the first loop, so a folded text replaces the entry it came from.
            slot = compact ? Painter.subsetIndices[index] : index;
            scratchText.append(texts[slot]);
            int length = scratchText.length();

            // replace accented letters by their plain forms
            for (int pos = 0; pos < length; ++pos) {
                char ch;
                // Any char above 128 marks the text as folded, even when it is not in the map.
                // Such a char keeps its value, but the text is still recopied.
                if ((ch = scratchText.charAt(pos)) > 128) {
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

                    scratchText.setCharAt(pos, plain);
                }
            }

            if (folded) {
                texts[slot] = scratchText.copy();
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
            scratchText.setLength(0);
            // A label joins the first two chars of the first and last text in a range. In full
            // mode, range 1 uses sortedIndices[13] and sortedIndices[25]. Every text needs at
            // least two chars here.
            scratchText.append(texts[sortedIndices[index * rangeSize]].substring(0, 2));
            scratchText.append(" - ");
            scratchText.append(texts[sortedIndices[(index + 1) * rangeSize - 1]].substring(0, 2));
            rangeLabels[index] = scratchText.copy();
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
                    ImageLoader.loadText(language, 5, bannerText);
                    bannerHeight = lineHeight(1) + 2;
                    int textWidth = measureText(1, bannerText, 0, bannerText.length());
                    // Two extra pixels each way leave a one-pixel border around the text drawn at
                    // (1,1).
                    bannerImage = ImageLoader.createImage(textWidth + 2, bannerHeight + 2);
                    GraphicsWrapper canvas;
                    (canvas = bannerImage.getGraphics()).setClip(0, 0, textWidth + 2, bannerHeight + 2);
                    canvas.setColor(12662042);
                    canvas.fillRect(0, 0, textWidth + 2, bannerHeight + 2);
                    drawText(canvas, 1, 1, 1, bannerText, 0, bannerText.length(), 1, 255, 20);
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
        lineBuffer = new StringBuffer(32);
        selectedItem = -1;
        language = -1;
        savedLanguage = -1;
        workBuffer = new int[1024];
        workLength = 0;
        started = true;

        try {
            // Everything up to the welcome text is one step. Any exception skips the rest
            // silently, which can leave language at -1 and registers unallocated.
            byte[] header = SegmentInputStream.readResource("/hdr", null, 0);
            ImageLoader.setHeader(header);
            registers = new int[256];
            registerMode = 2;
            // The stored language is register 2 only when the load returns 0. Otherwise -1 is
            // passed and the resolver chooses.
            int stored = loadRegisters(1) == 0 ? registers[2] : -1;
            // Set again after the load so the mode is 2 whatever loadRegisters left.
            registerMode = 2;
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

        slotValues = new int[9];
        counterText = new TextBuffer(3, 1);
        // Initial contents fill the 3-char capacity exactly; timeText below does the same with 6.
        counterText.append("000");
        emptyText = new TextBuffer();

        int outer;
        for (outer = 0; outer < 2; ++outer) {
            blankTexts[outer] = new TextBuffer(6, 0);

            for (int inner = 0; inner < 6; ++inner) {
                blankTexts[outer].append(" ");
            }
        }

        timeText = new TextBuffer(6, 1);
        timeText.append(" 00:00");
        rowTexts = new TextBuffer[2][18];
        bannerImage = ImageLoader.createImage(240, 20);
        counters = new int[256];

        for (outer = 0; outer < 256; ++outer) {
            counters[outer] = 0;
        }

        rowValues = new int[18];

        for (outer = 0; outer < 18; ++outer) {
            rowValues[outer] = 25600;
        }

        limits = new int[4];
        playerValues = new int[2][18];
        textSlots = new TextBuffer[2][39];

        for (outer = 0; outer < 39; ++outer) {
            textSlots[0][outer] = new TextBuffer();
            textSlots[1][outer] = new TextBuffer();
        }

        screenPixels = new int[76800];
        playerTotals = new int[2];
        playerScores = new int[2];
        playerStats = new int[2][6];
        initBuffers();
        panelImages = new Bitmap[2];
        panelGraphics = new GraphicsWrapper[2];
    }

    /**
     * Must follow initialize: the loops index rowTexts and textSlots without null checks.
     */
    public static void destroy() {
        textBuffer = null;
        lineBuffer = null;
        workBuffer = null;
        for (int i1 = 0; i1 < 2; i1++) {
            blankTexts[i1] = null;
            labelTexts[i1] = null;
            captionTexts[i1] = null;
        }
        slotValues = null;
        counterText = null;
        emptyText = null;
        timeText = null;
        for (int i1 = 0; i1 < 2; i1++) {
            for (int i2 = 0; i2 < 18; i2++) {
                rowTexts[i1][i2] = null;
            }
        }
        rowTexts = null;
        bannerImage = null;
        counters = null;
        rowValues = null;
        rawBytes = null;
        limits = null;
        playerValues = null;
        sortedIndices = null;
        for (int i1 = 0; i1 < 39; i1++) {
            textSlots[0][i1] = null;
            textSlots[1][i1] = null;
        }
        textSlots = null;
        menuOrder = null;
        textIds = null;
        values = null;
        screenPixels = null;
        labelColors = null;
        registers = null;
        playerTotals = null;
        playerScores = null;
        playerStats = null;
        rangeLabels = null;
        for (int i1 = 0; i1 < 2; i1++) {
            blankTexts[i1] = null;
        }
        blankTexts = null;
        if (panelImages != null) {
            for (int i1 = 0; i1 < 2; i1++) {
                panelImages[i1] = null;
            }
            panelImages = null;
        }
        if (panelGraphics != null) {
            for (int i1 = 0; i1 < 2; i1++) {
                panelGraphics[i1] = null;
            }
        }
        panelGraphics = null;
    }

}

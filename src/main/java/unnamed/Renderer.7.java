package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Static menu and match state shared across screens. handleEvent maps menu key presses onto this
 * state and onto game logic.
 */
final class Renderer {
    private static int[][] boardCells;
    private static int[] sideCounters = new int[2];
    // Save slots of 20 bytes each: 16 name bytes followed by a 4-byte timestamp
    private static byte[] highScoreData;
    private static int saveSlotIndex;
    protected static int[] frameTopPixels;
    private static int[] frameSidePixels;
    private static byte[] realImageCache;
    public static int[][] playerRecords;
    private static int recordCursor;
    public static int gameMode;
    public static int[] gameState;
    public static int difficulty2;
    public static int lastOption;
    public static int anchorIndex;
    public static int language = -1;
    private static int savedLanguage = -1;
    public static int repaintCount;
    public static int mode;
    private static int dataPos;
    private static byte[] commandData;
    public static Sprite[] sprites;
    private static byte[] stateFlags;
    public static int selectedPlayer = 0;
    private static int[] matchStats = new int[7];
    private static int[] pendingPoints = new int[6];
    private static boolean pointsDone = false;
    private static int fadeAlpha = 0;
    private static short[] lineBreaks;
    public static int maxLines;
    public static int scrollOffset;
    public static int[] config;
    public static int[] params;
    private static byte[] counterLimits;
    private static int selectedRow;
    private static int bitCount;
    private static int hintCount;
    private static int returnScreen;
    public static int currentScreen;
    public static int previousAction;
    private static int workLength;
    private static int bannerHeight;
    public static int selectedItem;
    public static TextBuffer[][] labels;
    private static TextBuffer nameLabel;
    private static int pointsLeft;
    private static int overlayState;
    static byte[] teamData;
    private static int[][] colorPalette;
    public static boolean matchInProgress;
    public static int difficulty;
    public static int variant;
    private static int toggleValue;
    public static int rightTimer;
    public static int endHour;
    private static int rangeId;
    private static int rangeStart;
    private static int rangeEnd;
    private static int rangeLength;
    public static int scrollX;
    public static int scrollY;
    public static int bias;
    public static boolean dirty = false;
    protected static int lesson;
    public static int[] squadValues;
    private static int counterB;
    private static int countC;
    private static int[] sortedIndices;
    private static int rangeSize = 0;
    private static int accentCount = 51;
    private static int listOffset;
    private static int firstOptionRow;
    private static byte[] editText;
    private static int caretPos;
    static byte[][] squadRows;
    static byte[] byteBlock;
    static int[] squadIds;
    public static int[][] formationSlots;
    public static int[] substitutionsDone;
    private static int[] mainMenuItems;
    private static int carouselIndex;
    private static boolean backPressed;
    private static boolean forwardPressed;

    // keys is a bit mask of pressed keys: 0x50 confirms, 0x20 goes back, bits 1 and 2 step through options.
    // Returns the key mask, cleared where the event was consumed.
    private static int handleEvent(int group, int row, int keys, int itemId) {
        // The row switch and the itemId switch both run for one event, so one press can act twice.
        switch (group) {
            case 1:
                switch (row) {
                    case 26:
                        if ((keys & 0x50) != 0) {
                            GameLogic.advance();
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
                            Engine.playMode = 1;
                            difficulty = 2;
                            initTeamSelect();
                            int offset = recordOffset(config[200]);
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
                            difficulty = 2;
                            config[194] = 0;
                            Engine.playMode = 3;
                            loadTeams();
                        }
                        break;
                    case 28:
                        if ((keys & 3) != 0) {
                            scrollList(1);
                        }
                        if ((keys & 0x20) != 0) {
                            switchToScreen(returnScreen);
                        }
                        if ((keys & 0x50) != 0) {
                            // Career team selection stores the team in matchConfig and returns to
                            // screen 0. The break skips the gameState setup below.
                            if (Engine.playMode == 5 && difficulty == 2) {
                                // The grid is row-major: row menuParams[0] times gridColumns plus
                                // column menuParams[1]. For example, row 2, column 1 with 3
                                // columns picks gridItems[7].
                                config[200] = sortedIndices[params[0] * rangeSize + params[1]];
                                config[230] = 0;
                                config[232] = 0;
                                config[201] = 1;
                                config[233] = config[200];
                                config[234] = config[201];
                                prepareSquads(false, false);
                                loadTeams();
                                resetView();
                                switchToScreen(0);
                                break;
                            }
                            gameState[29] = sortedIndices[params[0] * rangeSize + params[1]];
                            config[194] = 2;
                            int offset = recordOffset(gameState[29]);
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
                                    GameLogic.prepareLeague();
                                    for (int i = 0; i < gameState[32]; i++) {
                                        GameLogic.setupRecord(playerRecords[i], playerRecords[0][10] - 1);
                                    }
                                    if (playerRecords[gameState[30]][10] == 5) {
                                        GameLogic.resetSeason();
                                        GameLogic.submitScore(0);
                                    }
                                    gameState[7] = 0;
                                    gameState[0] = 1;
                                    refreshRecords();
                                    break;
                                case 1:
                                case 3:
                                    // Only the first 32 entries of savedState are copied to
                                    // workingState before fixtures are prepared.
                                    System.arraycopy(GameLogic.savedState, 0, GameLogic.workingState, 0, 32);
                                    GameLogic.prepareFixtures();
                                    break;
                                case 2:
                                    GameLogic.prepareCup();
                                    GameLogic.prepareFixtures();
                                    break;
                                default:
                                    break;
                            }
                            switchToScreen(nextScreen());
                        }
                        break;
                    case 29:
                        if ((keys & 3) != 0) {
                            scrollList(2);
                            break;
                        }
                        if ((keys & 0x20) != 0) {
                            Engine.playMode = 0;
                            break;
                        }
                        if ((keys & 0x50) != 0) {
                            int offset = recordOffset(sortedIndices[params[0] * rangeSize + params[1]]);
                            config[202] = teamData[offset + 27] >> 4 & 0xf;
                            config[202] = MathUtil.min(config[202], 12);
                        }
                        break;
                    case 33:
                        if ((keys & 3) != 0) {
                            // Here music is on when menuParams[0] is 0, while group 3 item 1 turns
                            // it on when the value is 1.
                            boolean enabled = params[0] == 0;
                            MainCanvas.setMusic(enabled);
                            if (enabled) {
                                // The option saved is 0 when sound 0 is already playing, and 1
                                // otherwise.
                                if (MainCanvas.isPlaying(0)) {
                                    Engine.saveOptions(0);
                                    break;
                                }
                                Engine.saveOptions(1);
                                break;
                            }
                            MainCanvas.stopMusic();
                        }
                        break;
                    case 35:
                        if ((keys & 3) != 0) {
                            // Here vibration is on when menuParams[1] is 0, while group 3 item 4
                            // turns it on when menuParams[2] is 1. Turning it on also vibrates
                            // once.
                            MainCanvas.setVibration((toggleValue = params[1]) == 0);
                            if (toggleValue == 0) {
                                MainCanvas.vibrate(200);
                            }
                        }
                        break;
                    case 61:
                        if ((keys & 0x50) != 0) {
                            gameMode = 0;
                            scrollX = 8;
                            scrollY = 12;
                            bias = 16;
                            difficulty = 1;
                            variant = 1;
                            startMode();
                        }
                        break;
                    case 62:
                        if ((keys & 0x50) != 0) {
                            gameMode = 3;
                            difficulty = 1;
                            variant = 2;
                            scrollX = 11;
                            scrollY = 15;
                            bias = 19;
                            startMode();
                        }
                        break;
                    case 63:
                        if ((keys & 0x50) != 0) {
                            gameMode = 2;
                            scrollX = 10;
                            scrollY = 14;
                            bias = 18;
                            difficulty = 1;
                            variant = 1;
                            startMode();
                        }
                        break;
                    case 64:
                        if ((keys & 0x20) != 0) {
                            switchToScreen(returnScreen);
                        }
                        if ((keys & 0x50) != 0) {
                            if (Engine.playMode == 5) {
                                // Career play reuses item 69's confirm path with the same keys, so
                                // 0x50 is still set there.
                                handleEvent(group, row, keys, 69);
                                break;
                            }
                            if (config[194] == 4) {
                                config[230] = 0;
                                config[200] = byteBlock[0];
                                preparePlayers();
                                if (gameMode == 3) {
                                    labels[0][0] = createLabel(editText, 0, 6).copy();
                                    nameLabel = labels[0][0].copy();
                                    switchToScreen(34);
                                    break;
                                }
                                switchToScreen(32);
                                break;
                            }
                            loadTeams();
                            difficulty = 1;
                            if (variant == 2) {
                                setLabel(labels[0][1], 9, 0);
                                preparePlayers();
                                labels[0][0] = createLabel(editText, 0, 6).copy();
                                nameLabel = labels[0][0].copy();
                            }
                            if (gameState[7] == 3) {
                                for (int i = 0; i < 16; i++) {
                                    // The squad ids come from column 1 of the first 16 squad rows.
                                    squadIds[i] = squadRows[i][1];
                                }
                                GameLogic.prepareTour();
                                difficulty = 3;
                                config[200] = byteBlock[0];
                                if (gameMode == 3) {
                                    switchToScreen(34);
                                    break;
                                }
                                switchToScreen(32);
                                break;
                            }
                            if (gameState[7] == 1) {
                                GameLogic.beginRound();
                                GameLogic.drawFixtures();
                                prepareRound();
                                resetView();
                                switchToScreen(nextScreen());
                                break;
                            }
                            GameLogic.advance();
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
                            Engine.playMode = 2;
                            gameMode = -1;
                            difficulty = 2;
                            config[194] = 0;
                            prepareSquads(false, false);
                            loadTeams();
                            resetView();
                            lesson = -1;
                        }
                        break;
                    case 67:
                        if ((keys & 0x50) != 0) {
                            if (Engine.playMode == 5) {
                                // Item 68 runs its reset and then item 69's setup. careerActive is
                                // cleared afterwards, overriding the 1 that item 69 sets.
                                handleEvent(group, row, keys, 68);
                                Engine.careerActive = 0;
                                syncMode();
                                break;
                            }
                            prepareSquads(true, false);
                            // A new game clears 33 gameState entries and 137 values in each of 9
                            // records before the records are shown.
                            for (int i = 0; i < 33; i++) {
                                gameState[i] = 0;
                            }
                            for (int i = 0; i < 9; i++) {
                                for (int j = 0; j < 137; j++) {
                                    playerRecords[i][j] = 0;
                                }
                            }
                            gameState[0] = 0;
                            refreshRecords();
                            // competitionType 1 continues on screen 15, any other type on screen
                            // 30.
                            switchToScreen(variant == 1 ? 15 : 30);
                        }
                        break;
                    case 68:
                        if ((keys & 0x50) != 0) {
                            Engine.careerTeam = 0;
                            Engine.careerActive = 0;
                            Engine.resetCareer();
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
                            difficulty = 2;
                            prepareSquads(false, false);
                            loadTeams();
                            resetView();
                            if (Engine.careerPrevTeam != Engine.careerTeam) {
                                reloadTeam();
                            }
                            MatchStats.teamIds[1] = Engine.careerTeam;
                            Engine.speedSetting = 3;
                            Engine.playMode = 5;
                            Engine.careerActive = 1;
                            if (itemId == 68) {
                                Engine.careerRound = 0;
                                switchToScreen(15);
                            } else if (Engine.careerRound >= 12) {
                                Engine.careerActive = 0;
                                syncMode();
                                switchToScreen(41);
                            } else {
                                openMenu(mode, 0);
                            }
                        }
                        break;
                    case 71:
                        if ((keys & 0x50) != 0) {
                            gameMode = 1;
                            scrollX = 9;
                            scrollY = 13;
                            bias = 17;
                            difficulty = 1;
                            variant = 1;
                            startMode();
                        }
                        break;
                    case 72:
                        // Cycling needs more than one record. Bit 1 steps back and bit 2 steps
                        // forward, both wrapping, e.g. with 4 records, back from 0 lands on 3.
                        if ((keys & 3) != 0 && gameState[32] > 1) {
                            if ((keys & 1) != 0) {
                                if (recordCursor == 0) {
                                    recordCursor = gameState[32] - 1;
                                } else {
                                    recordCursor--;
                                }
                            } else if (recordCursor == gameState[32] - 1) {
                                recordCursor = 0;
                            } else {
                                recordCursor++;
                            }
                            selectedRow = 1;
                            // originalLevel keeps the record's level, and selectedLevel starts one
                            // above it.
                            countC = bitCount = playerRecords[recordCursor][10];
                            bitCount++;
                            GameLogic.loadRecord(playerRecords[recordCursor]);
                            GameLogic.applyRecord(playerRecords[recordCursor]);
                            GameLogic.updateTable(gameState[7], recordCursor, gameState[31], 10);
                            // The list is one frame of sheet 17 tall per level below 6, e.g. frame
                            // height 10 and level 2 gives 40.
                            listOffset = sprites[17].frameHeight(0) * (6 - countC);
                        }
                        break;
                    case 78:
                        if ((keys & 0x50) != 0) {
                            if (gameMode == 3) {
                                switchToScreen(34);
                                break;
                            }
                            switchToScreen(32);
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
                        // MainCanvas.pressedKeys are cleared, so nothing else sees it.
                        if ((keys & 3) != 0 && rangeLength != 0) {
                            scrollOffset = 0;
                            keys = 0;
                            MainCanvas.pressedKeys = 0;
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
                                    openMenu(mode, params[2] & 0xffffff);
                                }
                            } else {
                                // A confirm target whose top byte is 0 goes to the screen in
                                // matchConfig[253], not to the value itself. The back target below
                                // uses its own value as the screen.
                                switchToScreen(config[253]);
                            }
                        }
                        if ((keys & 0x20) != 0 && params[3] != -1) {
                            if (params[3] >> 24 != 0) {
                                if (params[3] >> 24 == 2) {
                                    handleEvent(mode, currentScreen, keys, params[3] & 0xffffff);
                                    break;
                                }
                                openMenu(mode, params[3] & 0xffffff);
                                break;
                            }
                            switchToScreen(params[3]);
                        }
                        break;
                    case 99:
                        if ((keys & 0x50) != 0) {
                            // The first confirm opens the editor. Clearing keys and pressedKeys
                            // keeps the same press from reaching the editor or the caller.
                            if (TextInput.isActive()) {
                                if ((keys & 0x40) != 0) {
                                    selectedRow++;
                                    TextInput.stop();
                                    caretPos = TextInput.cursor();
                                    // a '-' at the caret is cut off as the end of the name
                                    if (editText[caretPos] == 45) {
                                        editText[caretPos] = 0;
                                        labels[0][0] = createLabel(editText, 0, caretPos).copy();
                                    }
                                }
                            } else {
                                TextInput.open(0, 6, editText, caretPos);
                                keys = 0;
                                MainCanvas.pressedKeys = 0;
                            }
                        } else if ((keys & 0x20) != 0) {
                            TextInput.stop();
                            switchToScreen(10);
                        }
                        // While the editor is open, every key except 0x40 is swallowed, so 0x10
                        // alone neither confirms nor leaves.
                        if (TextInput.isActive() && (keys & 0x40) == 0) {
                            keys = 0;
                        }
                        break;
                    case 102:
                        GameLogic.handleKeys(keys);
                        break;
                    case 103:
                        if ((keys & 3) != 0) {
                            setLabel(labels[0][1], 27, params[3] + 1);
                            // release the previous preview before loading the next one
                            colorPalette = null;
                            colorPalette = ImageUtil.loadScaled(ImageUtil.kitImages[params[3]], 1, sprites[25].frameWidth(0), sprites[25].frameHeight(0), 0, 0);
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
                                    GameLogic.beginRound();
                                    // Goals must fit in 16 bits. For example, 2 and 1 goals pack
                                    // to 0x00010002 = 65538.
                                    GameLogic.submitCupScore(MatchStats.teamStats[0][6] | MatchStats.teamStats[1][6] << 16);
                                } else if (gameState[7] == 3) {
                                    GameLogic.submitTourScore(MatchStats.teamStats[0][6] | MatchStats.teamStats[1][6] << 16);
                                    GameLogic.finishTour();
                                } else {
                                    GameLogic.recordResult(playerRecords[gameState[30]], gameState[1], playerRecords[gameState[30]][10]);
                                    GameLogic.submitScore(MatchStats.teamStats[0][6] | MatchStats.teamStats[1][6] << 16);
                                    refreshRecords();
                                }
                                // These totals add up the figures that item 18 stores into
                                // matchStats for gameMode 3.
                                config[45]++;
                                config[46] += matchStats[2];
                                config[47] += matchStats[0];
                                config[49] += matchStats[3];
                                config[48] += matchStats[1];
                                recordResults();
                                int total = 0;
                                for (int i = 0; i < 6; i++) {
                                    total += config[i + 33];
                                }
                                // The mean of matchConfig[33..38] is truncated, e.g. a total of 20
                                // gives 3.
                                config[68] = total / 6;
                                updateMenu(mode);
                                for (int i = 0; i < 18; i++) {
                                    squadValues[i] = 25600;
                                }
                                applyValues(squadValues, 18, scrollY, false);
                                if (gameState[7] != 3) {
                                    GameLogic.advance();
                                    break;
                                }
                                // A tour continues on screen 34 unless the team is eliminated or
                                // squadInfo[29] is 1. Otherwise it ends on screen 22.
                                if (!GameLogic.isEliminated(byteBlock[0], 0) && byteBlock[29] != 1) {
                                    switchToScreen(34);
                                    break;
                                }
                                switchToScreen(22);
                            }
                            // The block ends with a break, so item 104 never runs into item 107.
                            break;
                        }
                    case 107:
                        if ((keys & 0x50) != 0) {
                            if (TextInput.isActive()) {
                                if ((keys & 0x40) != 0) {
                                    TextInput.stop();
                                    caretPos = TextInput.cursor();
                                    if (editText[caretPos] == 45) {
                                        editText[caretPos] = 0;
                                        labels[0][saveSlotIndex] = createLabel(editText, 0, caretPos).copy();
                                    }
                                    // Slot n starts at byte n * 20. For example, slot 3 holds its
                                    // name in bytes 60..75 and its timestamp in 76..79.
                                    for (int i = 0; i < 16; i++) {
                                        highScoreData[saveSlotIndex * 20 + i] = editText[i];
                                    }
                                    // The timestamp is stored high byte first, e.g. 0x12345678 is
                                    // stored as 12 34 56 78.
                                    highScoreData[saveSlotIndex * 20 + 16] = (byte) (Engine.timestamp() >>> 24);
                                    highScoreData[saveSlotIndex * 20 + 16 + 1] = (byte) (Engine.timestamp() >> 16);
                                    highScoreData[saveSlotIndex * 20 + 16 + 2] = (byte) (Engine.timestamp() >> 8);
                                    highScoreData[saveSlotIndex * 20 + 16 + 3] = (byte) Engine.timestamp();
                                }
                                break;
                            }
                            // A confirm while the editor is closed leaves the screen and writes
                            // all slots to storage.
                            switchToScreen(1);
                            Storage.write(20, highScoreData, 200);
                        }
                        break;
                    case 111:
                        if ((keys & 1) != 0) {
                            shiftPage(0);
                            break;
                        }
                        if ((keys & 2) != 0) {
                            shiftPage(1);
                            break;
                        }
                        if ((keys & 0x50) != 0) {
                            openMenu(mode, 0);
                        }
                        break;
                    case 112:
                        if ((keys & 3) != 0) {
                            // The 11 formation slots of menuParams[1] are copied to
                            // menuParams[11..21], and then the item is handled as 113.
                            for (int i = 0; i < 11; i++) {
                                params[i + 11] = ImageUtil.formationSlots[params[1]][i];
                            }
                        }
                        // falls through to 113
                    case 113:
                        // Case 113 acts on a back press, or on a confirm press only when no match
                        // is running and selectContext is 2. Case 112 reaches here too, after its
                        // copy.
                        if ((keys & 0x20) == 0 && ((keys & 0x50) == 0 || dirty || difficulty != 2)) {
                            break;
                        }
                        // This is reachable here only through a back press, so back during a match
                        // always cancels.
                        if (dirty) {
                            cancelSelection();
                            break;
                        }
                        returnScreen = currentScreen;
                        commitChanges(true);
                        switch (difficulty) {
                            case 1:
                                gameState[5] = params[1];
                                gameState[6] = params[2];
                                switchToScreen(17);
                                break;
                            case 2:
                                // In context 2, back cancels, and confirm stores the choice in
                                // matchConfig[202] and [203].
                                if (!dirty && (keys & 0x20) != 0) {
                                    cancelSelection();
                                    break;
                                }
                                config[202] = params[1];
                                config[203] = params[2];
                                switchToScreen(37);
                                break;
                            case 3:
                                byteBlock[1] = (byte) params[1];
                                byteBlock[2] = (byte) params[2];
                                switchToScreen(32);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 116:
                        if ((keys & 0x20) != 0) {
                            switchToScreen(returnScreen);
                        }
                        if ((keys & 0x50) != 0) {
                            switchToScreen(13);
                        }
                        break;
                    case 117:
                        if ((keys & 0x50) != 0) {
                            gameMode = 0;
                            Engine.playMode = 5;
                            pollStatus();
                            if (Engine.careerActive != 0 && Engine.careerTeam != 0) {
                                returnScreen = currentScreen;
                                switchToScreen(12);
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
                                        Engine.newGame = true;
                                        Engine.resumable = false;
                                        switchToScreen(10);
                                        break;
                                    case 1:
                                        new LinkScreen(Display.getDisplay(GameMidlet.instance), MainCanvas.displayable, null, false);
                                        break;
                                    case 2:
                                        switchToScreen(9);
                                        break;
                                    case 3:
                                        switchToScreen(6);
                                        break;
                                    case 4:
                                        switchToScreen(5);
                                        break;
                                    case 5:
                                        switchToScreen(21);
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
                            // Item 138 checks matchConfig[208] and item 139 checks [209]. Only the
                            // value 158 opens the link screen.
                            if (itemId == 138) {
                                index = 208;
                            } else {
                                index = 209;
                            }
                            if (config[index] == 158) {
                                new LinkScreen(Display.getDisplay(GameMidlet.instance), MainCanvas.displayable, null, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Items 5..24 pick a player or team from the list
                if (itemId >= 5 && itemId <= 24) {
                    if ((keys & 0x50) != 0) {
                        if (Engine.playMode == 5) {
                            // In career play, item 5 is ignored, and a higher item makes itemId -
                            // 5 the career team.
                            if (itemId > 5) {
                                Engine.careerPrevTeam = Engine.careerTeam = itemId - 5;
                                if (params[144] == 1) {
                                    // careerPrevTeam keeps the index with 11 added, while
                                    // careerTeam becomes 8, so the two differ afterwards.
                                    Engine.careerPrevTeam = Engine.careerTeam += 11;
                                    Engine.careerTeam = 8;
                                    reloadTeam();
                                }
                                Engine.careerActive = 1;
                                syncMode();
                                openMenu(1, 0);
                            }
                            break;
                        }
                        // Items 5..24 map to indexes 0..19. Add 11 when menuParams[144] is 1, e.g.
                        // item 8 gives 3, or 14 with the offset.
                        int picked = itemId - 5;
                        if (params[144] == 1) {
                            picked += 11;
                        }
                        // 255 means no player is marked yet
                        int marked = params[9];
                        int side = Engine.userSide();
                        int conflict;
                        // findConflict returns -1 when the pick is allowed. Any other value goes
                        // to the dialog below, and the mark is left unchanged.
                        if ((conflict = findConflict(picked, side)) == -1) {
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
                                // index goes to updateLineupSlot, the lower to updateBenchSlot,
                                // and screen 14 replaces the lineup refresh.
                                if (matchInProgress && (picked >= 11 || marked >= 11) && (picked < 11 || marked < 11)) {
                                    if (picked > marked) {
                                        updateLineupSlot(substitutionsDone[Engine.userSide()], picked, Engine.userSide());
                                        updateBenchSlot(substitutionsDone[Engine.userSide()], marked, Engine.userSide());
                                    } else {
                                        updateLineupSlot(substitutionsDone[Engine.userSide()], marked, Engine.userSide());
                                        updateBenchSlot(substitutionsDone[Engine.userSide()], picked, Engine.userSide());
                                    }
                                    switch (difficulty) {
                                        case 1:
                                            gameState[5] = params[1];
                                            gameState[6] = params[2];
                                            break;
                                        case 2:
                                            config[202] = params[1];
                                            config[203] = params[2];
                                            break;
                                        case 3:
                                            byteBlock[1] = (byte) params[1];
                                            byteBlock[2] = (byte) params[2];
                                            break;
                                        default:
                                            break;
                                    }
                                    config[202] = params[1];
                                    config[203] = params[2];
                                    switchToScreen(14);
                                    refresh = false;
                                } else {
                                    swapPlayers(picked, marked, side);
                                }
                            }
                            if (refresh) {
                                refreshLineup(false);
                            }
                            break;
                        }
                        switch (difficulty) {
                            case 1:
                                gameState[5] = params[1];
                                gameState[6] = params[2];
                                break;
                            case 2:
                                config[202] = params[1];
                                config[203] = params[2];
                                break;
                            case 3:
                                byteBlock[1] = (byte) params[1];
                                byteBlock[2] = (byte) params[2];
                                break;
                            default:
                                break;
                        }
                        config[202] = params[1];
                        config[203] = params[2];
                        showDialog(220, conflict, 17, 9, 0, 0, -1, 0, 219);
                        break;
                    }
                    if ((keys & 0x20) != 0) {
                        cancelSelection();
                    }
                }
                break;
            case 2:
                switch (itemId) {
                    case 7:
                        if ((keys & 0x40) != 0) {
                            commitChanges(true);
                            openMenu(group, config[0]);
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
                            MainCanvas.setMusic(params[0] == 1);
                            Engine.saveOptions(1);
                        }
                        break;
                    case 4:
                        if ((keys & 0x40) != 0) {
                            MainCanvas.setVibration((toggleValue = params[2]) == 1);
                            if (toggleValue == 1) {
                                MainCanvas.vibrate(200);
                            }
                        }
                        break;
                    case 8:
                        {
                            if (Engine.playMode != 5) {
                                if ((keys & 3) != 0) {
                                    // XOR flips menuParams[0] between 0 and 1. In career play the
                                    // value is left alone.
                                    params[0] ^= 1;
                                }
                            } else {
                                params[4] = 0;
                            }
                            boolean lockedState = Engine.stateId == 6;
                            boolean opponent = Engine.hasOpponent();
                            // controlMode 0 is kept only with an opponent present and stateId not
                            // 6. Otherwise it is forced to 1 and modeFlag is set.
                            if ((Engine.controlMode = params[0]) == 0 && (!opponent || lockedState)) {
                                Engine.controlMode = 1;
                                params[0] = 1;
                                repaintCount = 1;
                            }
                            if (opponent && !lockedState && Engine.playMode != 5) {
                                params[4] = 1;
                            } else {
                                params[4] = 0;
                            }
                            if (Engine.controlMode == 1) {
                                params[3] = 971;
                            } else {
                                params[3] = 975;
                            }
                            // When stateId is 9, subState is moved between 26 and 27 to follow
                            // controlMode, mode 1 with 26 and mode 0 with 27.
                            if (Engine.controlMode == 1 && Engine.stateId == 9 && Engine.subState == 27) {
                                Engine.setState(9, 26, -1, -1);
                                break;
                            }
                            if (Engine.controlMode == 0 && Engine.stateId == 9 && Engine.subState == 26) {
                                Engine.setState(9, 27, -1, -1);
                            }
                            break;
                        }
                    case 9:
                        if (Engine.playMode == 5) {
                            params[4] = 0;
                        } else {
                            params[4] = 1;
                        }
                        // This skips players whose entry 52 is 2, wrapping menuParams[2] within
                        // 0..9. playerStats is indexed one higher, so it covers entries 1..10.
                        while (MatchStats.playerStats[Engine.userSide()][params[2] + 1][52] == 2) {
                            params[2] = (params[2] + 1) % 10;
                        }
                        break;
                    case 10:
                        // The chosen speed applies only when the user's side is in control and the
                        // active side is not human. Otherwise it is reset to 3.
                        if (Engine.controllingSide == Engine.userSide() && !Engine.isHuman(Engine.activeSide())) {
                            params[4] = 1;
                            Engine.speedSetting = params[1];
                            break;
                        }
                        params[4] = 0;
                        params[1] = 3;
                        Engine.speedSetting = 3;
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        if ((keys & 0x50) != 0) {
                            // activeSlot is read before selectSlot, so whether screen 7 opens
                            // depends on the slot state before this pick.
                            boolean noSlot = lesson == -1;
                            selectSlot(itemId - 11);
                            if (!noSlot) {
                                switchToScreen(7);
                            }
                            break;
                        }
                        if ((keys & 0x20) != 0) {
                            if (lesson == -1) {
                                openMenu(mode, 1);
                            } else {
                                if (MainCanvas.transition != 7) {
                                    MainCanvas.transition = 7;
                                }
                                switchToScreen(7);
                            }
                        }
                        break;
                    case 18:
                        if (Engine.stateId != 7) {
                            if ((keys & 0x50) != 0) {
                                if (gameMode == 3) {
                                    switchToScreen(6);
                                } else if (Engine.launchMode == 3) {
                                    switchToScreen(2);
                                } else {
                                    switchToScreen(0);
                                }
                            }
                            break;
                        }
                        if ((keys & 0x50) != 0) {
                            // Only gameMode 3 outside those contexts fills in the statistics.
                            // Other modes move on to the next match or end play.
                            if (difficulty == 1 && variant == 1 || difficulty == 3 && gameMode != 3) {
                                switchToScreen(12);
                            } else if (gameMode == 3) {
                                // match statistics and rating scores of the followed player
                                int side = Engine.userSide();
                                matchStats[2] = MatchStats.playerStats[side][selectedPlayer][69];
                                matchStats[0] = MatchStats.playerStats[side][selectedPlayer][65];
                                matchStats[4] = MatchStats.playerStats[side][selectedPlayer][77];
                                matchStats[3] = MatchStats.playerStats[side][selectedPlayer][67] + MatchStats.playerStats[side][selectedPlayer][68];
                                matchStats[1] = MatchStats.playerStats[side][selectedPlayer][70];
                                matchStats[6] = MatchStats.playerStats[side][selectedPlayer][78];
                                // This is the player's percentage of the team's stat 7, and it is
                                // 0 when the team's total is 0.
                                matchStats[5] = MatchStats.teamStats[side][7] == 0 ? 0 : MatchStats.playerStats[side][selectedPlayer][76] * 100 / MatchStats.teamStats[side][7];
                                pendingPoints[0] = 0 + matchStats[3] * 5 + MatchStats.teamStats[side][9] * 3 + MatchStats.teamStats[side][6] * 5;
                                pendingPoints[5] = 0 + MatchStats.teamStats[side][16] * 3 + matchStats[0] * 5;
                                // The team's share of stat 7 is counted in whole tens and worth 5
                                // each. For example, 60 against 40 gives 60%, so 6 * 5 = 30.
                                int share = 0 + MatchStats.teamStats[side][7] * 100 / (MatchStats.teamStats[side][7] + MatchStats.teamStats[side ^ 1][7]) / 10 * 5;
                                if (MatchStats.teamStats[side][7] > 0) {
                                    // The player's part of the team total is added the same way,
                                    // e.g. 25 of 60 gives 41%, which adds 4 * 5 = 20.
                                    share += MatchStats.playerStats[side][selectedPlayer][76] * 100 / MatchStats.teamStats[side][7] / 10 * 5;
                                }
                                pendingPoints[4] = share;
                                pendingPoints[2] = 0 + MatchStats.teamStats[side][18] * 5 + MatchStats.playerStats[side][selectedPlayer][77] * 5;
                                pendingPoints[1] = 0 + MatchStats.teamStats[side][17] * 3 + matchStats[1] * 5;
                                pendingPoints[3] = 0 + MatchStats.playerStats[side][selectedPlayer][78] * 5;
                                int bonus = 0;
                                // The bonus is 5 for a win or 3 for a draw, plus 2 if the other
                                // side scored nothing, plus 10 per matchStats[2]. It is added to
                                // all six scores.
                                if (MatchStats.teamStats[side][6] > MatchStats.teamStats[side ^ 1][6]) {
                                    bonus += 5;
                                } else if (MatchStats.teamStats[side][6] == MatchStats.teamStats[side ^ 1][6]) {
                                    bonus += 3;
                                }
                                if (MatchStats.teamStats[side ^ 1][6] == 0) {
                                    bonus += 2;
                                }
                                bonus += matchStats[2] * 10;
                                for (int i = 0; i < 6; i++) {
                                    pendingPoints[i] += bonus;
                                }
                                switchToScreen(18);
                            } else if (GameLogic.hasNextMatch()) {
                                Overlay.shown = false;
                                switchToScreen(17);
                                Engine.setState(19, -1, -1, -1);
                                startSequence(0);
                            } else {
                                finishMatch();
                                Engine.returnToMenu();
                                selectedItem = -1;
                                matchInProgress = false;
                                MainCanvas.setTransition(3);
                                dirty = false;
                            }
                        }
                        break;
                    case 20:
                        if ((keys & 0x50) != 0) {
                            if (GameLogic.hasNextMatch()) {
                                Overlay.shown = false;
                                Engine.setState(19, -1, -1, -1);
                                switchToScreen(17);
                                startSequence(0);
                            } else {
                                finishMatch();
                                Engine.returnToMenu();
                                selectedItem = -1;
                                matchInProgress = false;
                                MainCanvas.setTransition(3);
                                dirty = false;
                            }
                        }
                        break;
                    case 21:
                        if ((keys & 0x50) != 0) {
                            if (GameLogic.hasNextMatch()) {
                                Overlay.shown = false;
                                Engine.setState(19, -1, -1, -1);
                                switchToScreen(17);
                                startSequence(0);
                            } else {
                                finishMatch();
                                Engine.returnToMenu();
                                selectedItem = -1;
                                matchInProgress = false;
                                MainCanvas.setTransition(3);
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
}

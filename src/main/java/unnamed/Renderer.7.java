package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Static menu and match state shared across screens. handleEvent maps menu key presses onto this
 * state and onto game logic.
 */
final class Renderer {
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
                            difficulty = 2;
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
                            difficulty = 2;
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
                            if (GameState.gameType == 5 && difficulty == 2) {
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
                                resetSideCounters();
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
                                        Cache.setupRecord(playerRecords[i], playerRecords[0][10] - 1);
                                    }
                                    if (playerRecords[gameState[30]][10] == 5) {
                                        Cache.resetSeason();
                                        Cache.recordMatchScore(0);
                                    }
                                    gameState[7] = 0;
                                    gameState[0] = 1;
                                    saveSeason();
                                    break;
                                case 1:
                                case 3:
                                    // Only the first 32 entries of savedState are copied to
                                    // workingState before fixtures are prepared.
                                    System.arraycopy(Cache.savedState, 0, Cache.workingState, 0, 32);
                                    Cache.prepareFixtures();
                                    break;
                                case 2:
                                    Cache.prepareCup();
                                    Cache.prepareFixtures();
                                    break;
                                default:
                                    break;
                            }
                            enterScreen(roundCount());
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
                            GameMain.setAudioMuted(enabled);
                            if (enabled) {
                                // The option saved is 0 when sound 0 is already playing, and 1
                                // otherwise.
                                if (GameMain.isSoundLoaded(0)) {
                                    GameState.saveOptions(0);
                                    break;
                                }
                                GameState.saveOptions(1);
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
                            GameMain.setSoundEnabled((toggleValue = params[1]) == 0);
                            if (toggleValue == 0) {
                                GameMain.setVolume(200);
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
                            startLeague();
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
                            startLeague();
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
                                config[200] = byteBlock[0];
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
                            difficulty = 1;
                            if (variant == 2) {
                                drawTextAt(labels[0][1], 9, 0);
                                packState();
                                labels[0][0] = decodeString(editText, 0, 6).copy();
                                nameLabel = labels[0][0].copy();
                            }
                            if (gameState[7] == 3) {
                                for (int i = 0; i < 16; i++) {
                                    // The squad ids come from column 1 of the first 16 squad rows.
                                    squadIds[i] = squadRows[i][1];
                                }
                                Cache.prepareTour();
                                difficulty = 3;
                                config[200] = byteBlock[0];
                                if (gameMode == 3) {
                                    enterScreen(34);
                                    break;
                                }
                                enterScreen(32);
                                break;
                            }
                            if (gameState[7] == 1) {
                                Cache.playRound();
                                Cache.drawFixtures();
                                prepareRound();
                                resetSideCounters();
                                enterScreen(roundCount());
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
                            difficulty = 2;
                            config[194] = 0;
                            resetState(false, false);
                            resetOrder();
                            resetSideCounters();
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
                                    playerRecords[i][j] = 0;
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
                            difficulty = 2;
                            resetState(false, false);
                            resetOrder();
                            resetSideCounters();
                            if (GameState.careerPrevTeam != GameState.careerTeam) {
                                reloadTeam();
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
                            scrollX = 9;
                            scrollY = 13;
                            bias = 17;
                            difficulty = 1;
                            variant = 1;
                            startLeague();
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
                            // countC keeps the record's level, and bitCount starts one
                            // above it.
                            countC = bitCount = playerRecords[recordCursor][10];
                            bitCount++;
                            Cache.recomputeTable(playerRecords[recordCursor]);
                            Cache.sortTable(playerRecords[recordCursor]);
                            Cache.writeTitle(gameState[7], recordCursor, gameState[31], 10);
                            // The list is one frame of sheet 17 tall per level below 6, e.g. frame
                            // height 10 and level 2 gives 40.
                            listOffset = sprites[17].getFrameHeight(0) * (6 - countC);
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
                            // The first confirm opens the editor. Clearing keys and pressedKeys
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
                            drawTextAt(labels[0][1], 27, params[3] + 1);
                            // release the previous preview before loading the next one
                            animTable = null;
                            animTable = Tables.buildGrid(Tables.setIndex[params[3]], 1, sprites[25].getFrameWidth(0), sprites[25].getFrameHeight(0), 0, 0);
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
                                    Cache.recordType1Score(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                                } else if (gameState[7] == 3) {
                                    Cache.recordType3Score(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                                    Cache.drawCupRound();
                                } else {
                                    Cache.scheduleRound(playerRecords[gameState[30]], gameState[1], playerRecords[gameState[30]][10]);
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
                                saveRegisters(mode);
                                for (int i = 0; i < 18; i++) {
                                    squadValues[i] = 25600;
                                }
                                writeInts(squadValues, 18, scrollY, false);
                                if (gameState[7] != 3) {
                                    Cache.advance();
                                    break;
                                }
                                // A tour continues on screen 34 unless the team is eliminated or
                                // byteBlock[29] is 1. Otherwise it ends on screen 22.
                                if (!Cache.isEliminated(byteBlock[0], 0) && byteBlock[29] != 1) {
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
                                        labels[0][saveSlotIndex] = decodeString(editText, 0, caretPos).copy();
                                    }
                                    // Slot n starts at byte n * 20. For example, slot 3 holds its
                                    // name in bytes 60..75 and its timestamp in 76..79.
                                    for (int i = 0; i < 16; i++) {
                                        highScoreData[saveSlotIndex * 20 + i] = editText[i];
                                    }
                                    // The timestamp is stored high byte first, e.g. 0x12345678 is
                                    // stored as 12 34 56 78.
                                    highScoreData[saveSlotIndex * 20 + 16] = (byte) (GameState.finalScore() >>> 24);
                                    highScoreData[saveSlotIndex * 20 + 16 + 1] = (byte) (GameState.finalScore() >> 16);
                                    highScoreData[saveSlotIndex * 20 + 16 + 2] = (byte) (GameState.finalScore() >> 8);
                                    highScoreData[saveSlotIndex * 20 + 16 + 3] = (byte) GameState.finalScore();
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
                            seed(0);
                            break;
                        }
                        if ((keys & 2) != 0) {
                            seed(1);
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
                        // is running and difficulty is 2. Case 112 reaches here too, after its
                        // copy.
                        if ((keys & 0x20) == 0 && ((keys & 0x50) == 0 || dirty || difficulty != 2)) {
                            break;
                        }
                        // This is reachable here only through a back press, so back during a match
                        // always cancels.
                        if (dirty) {
                            startBattleMenu();
                            break;
                        }
                        returnScreen = currentScreen;
                        applyTable(true);
                        switch (difficulty) {
                            case 1:
                                gameState[5] = params[1];
                                gameState[6] = params[2];
                                enterScreen(17);
                                break;
                            case 2:
                                // In context 2, back cancels, and confirm stores the choice in
                                // config[202] and [203].
                                if (!dirty && (keys & 0x20) != 0) {
                                    startBattleMenu();
                                    break;
                                }
                                config[202] = params[1];
                                config[203] = params[2];
                                enterScreen(37);
                                break;
                            case 3:
                                byteBlock[1] = (byte) params[1];
                                byteBlock[2] = (byte) params[2];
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
                                        new ExitCanvas(Display.getDisplay(AppBase.instance), GameMain.midlet, null, false);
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
                                new ExitCanvas(Display.getDisplay(AppBase.instance), GameMain.midlet, null, false);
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
                                    reloadTeam();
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
                        // findConflict returns -1 when the pick is allowed. Any other value goes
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
                                // index goes to updateLineupSlot, the lower to updateBenchSlot,
                                // and screen 14 replaces the lineup refresh.
                                if (matchInProgress && (picked >= 11 || marked >= 11) && (picked < 11 || marked < 11)) {
                                    if (picked > marked) {
                                        setReplacementPlayer(substitutionsDone[GameState.userSide()], picked, GameState.userSide());
                                        setSubstitutedPlayer(substitutionsDone[GameState.userSide()], marked, GameState.userSide());
                                    } else {
                                        setReplacementPlayer(substitutionsDone[GameState.userSide()], marked, GameState.userSide());
                                        setSubstitutedPlayer(substitutionsDone[GameState.userSide()], picked, GameState.userSide());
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
                                    enterScreen(14);
                                    refresh = false;
                                } else {
                                    swapEntries2(picked, marked, side);
                                }
                            }
                            if (refresh) {
                                loadUnits(false);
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
                        initRound(220, conflict, 17, 9, 0, 0, -1, 0, 219);
                        break;
                    }
                    if ((keys & 0x20) != 0) {
                        startBattleMenu();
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
                            GameMain.setAudioMuted(params[0] == 1);
                            GameState.saveOptions(1);
                        }
                        break;
                    case 4:
                        if ((keys & 0x40) != 0) {
                            GameMain.setSoundEnabled((toggleValue = params[2]) == 1);
                            if (toggleValue == 1) {
                                GameMain.setVolume(200);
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
                            // lesson is read before stopState, so whether screen 7 opens
                            // depends on the slot state before this pick.
                            boolean noSlot = lesson == -1;
                            stopState(itemId - 11);
                            if (!noSlot) {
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
                            if (difficulty == 1 && variant == 1 || difficulty == 3 && gameMode != 3) {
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
                                pendingPoints[0] = 0 + matchStats[3] * 5 + Pitch.teamStats[side][9] * 3 + Pitch.teamStats[side][6] * 5;
                                pendingPoints[5] = 0 + Pitch.teamStats[side][16] * 3 + matchStats[0] * 5;
                                // The team's share of stat 7 is counted in whole tens and worth 5
                                // each. For example, 60 against 40 gives 60%, so 6 * 5 = 30.
                                int share = 0 + Pitch.teamStats[side][7] * 100 / (Pitch.teamStats[side][7] + Pitch.teamStats[side ^ 1][7]) / 10 * 5;
                                if (Pitch.teamStats[side][7] > 0) {
                                    // The player's part of the team total is added the same way,
                                    // e.g. 25 of 60 gives 41%, which adds 4 * 5 = 20.
                                    share += Pitch.players[side][selectedPlayer][76] * 100 / Pitch.teamStats[side][7] / 10 * 5;
                                }
                                pendingPoints[4] = share;
                                pendingPoints[2] = 0 + Pitch.teamStats[side][18] * 5 + Pitch.players[side][selectedPlayer][77] * 5;
                                pendingPoints[1] = 0 + Pitch.teamStats[side][17] * 3 + matchStats[1] * 5;
                                pendingPoints[3] = 0 + Pitch.players[side][selectedPlayer][78] * 5;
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
                                reloadTables();
                                GameState.returnToMenu();
                                selectedItem = -1;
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
                                reloadTables();
                                GameState.returnToMenu();
                                selectedItem = -1;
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
                                reloadTables();
                                GameState.returnToMenu();
                                selectedItem = -1;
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
        resetSideCounters();
    }

    // Puts the name of player index of the user's side (own) or the other side in the first label.
    private static void loadEntry(int index, boolean own) {
        labels[0][0] = entryAt(index, own).copy();
    }

    // The career player picked from the bench (careerPrevTeam) takes line-up slot careerTeam. The
    // swap is made again each time the line-up order has been reset.
    private static void reloadTeam() {
        int slot = formationSlots[0][GameState.careerTeam];
        formationSlots[0][GameState.careerTeam] = formationSlots[0][GameState.careerPrevTeam];
        formationSlots[0][GameState.careerPrevTeam] = slot;
    }

    // The next match of the sequence starts with no substitutions and empty scorer lists.
    private static void startSequence(int unused) {
        resetSubstitutions();
        initScorerLists();
    }
}

package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Shared static state for menus, team selection, match setup and season saves; every member is
 * static, so calls anywhere in the program see the same arrays.
 */
final class Renderer {
    private static void restoreMenu() {
        openMenu(GameState.savedState[0], GameState.savedState[1], 0);
    }

    // Reopens the in-match state and sub-state that GameState saved when it pushed a menu.
    private static void openMenu(int state, int sub, int unused) {
        GameState.closeScreen();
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
                            if (config[194] != 4 && difficulty2 != 1) {
                                GameState.skillLevel = config[9];
                            } else {
                                GameState.skillLevel = 3;
                            }
                            if (difficulty == 3) {
                                patternIndex = byteBlock[29];
                            }
                            for (int side = 0; side < 2; side++) {
                                for (int player = 0; player < 11; player++) {
                                    Pitch.players[side][player][52] = 0;
                                    Pitch.players[side][player][61] = 0;
                                }
                            }
                            GameState.cachedState = null;
                            GameState.init();
                            switch (difficulty) {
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
                            rightCursor = 3 - config[4];
                            Pitch.prepareStats();
                            if (gameMode == 3) {
                                selectedPlayer = config[22];
                            }
                            if (difficulty == 2) {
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
                                    if (teamSlots[side << 1] == byteBlock[0]) {
                                        team[0] |= 2;
                                        GameState.setHumanSide(side);
                                    }
                                } else {
                                    team[0] |= (short) (side == 0 ? 2 : 0);
                                }
                                // assign each player the formation line he plays in
                                Pitch.players[side][0][50] = 0;
                                int slot = 1;
                                // formations[f][0] holds the number of lines and
                                // formations[f][line] the player count of each line.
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
                                        Pitch.players[side][player][50] = Tables.positionOf(params[index + 146]);
                                        player++;
                                        index++;
                                    }
                                }
                            }
                            // true when the human controls side 0; it picks which colour source
                            // each side uses below and is passed inverted for the away kit.
                            flipped = GameState.userSide() == 0;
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
                            teamTexts[0] = loadText(homeId).copy();
                            iconLabels[0] = loadAltText(homeId).copy();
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
                            } else if (flipped) {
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
                            // applyKit reads from 30 bytes past the record start, beyond the
                            // fields at 27 and 29 read here.
                            homeOffset += 30;
                            loadSpriteNames(0, homeOffset, flipped, true);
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
                            } else if (flipped) {
                                info[1] = awayColor;
                                info[2] = (byte) config[203];
                            } else {
                                info[1] = (byte) config[202];
                                info[2] = (byte) config[203];
                            }
                            iconLabels[1] = loadAltText(awayId).copy();
                            teamTexts[1] = loadText(awayId).copy();
                            info[3] = 1;
                            info[4] = 0;
                            for (int n = 0; n < 5; n++) {
                                info[n + 5] = colorPalette[1][n];
                            }
                            info[10] = computeMorale(awayId);
                            GameState.setTeamInfo(1, info);
                            awayOffset += 30;
                            loadSpriteNames(1, awayOffset, !flipped, true);
                            // When the human's team plays away, it is written back as the home
                            // team together with its stored colours, after both sides have been
                            // set up from the old values.
                            if (config[194] == 2 && awayTeam == gameState[29]) {
                                config[200] = awayTeam;
                                config[202] = gameState[5];
                                config[203] = gameState[6];
                            } else if (config[194] == 4 && awayTeam == byteBlock[0]) {
                                config[200] = awayTeam;
                                config[202] = byteBlock[1];
                                config[203] = byteBlock[2];
                            }
                            // With config[194] at 0, formation is always 0; otherwise config[196]
                            // values outside 0 to 11 leave it unchanged.
                            if (config[194] != 0) {
                                switch (config[196]) {
                                    case 0:
                                    case 8:
                                    case 10:
                                        NetLink.formation = 1;
                                        break;
                                    case 1:
                                    case 2:
                                        NetLink.formation = 2;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 9:
                                    case 11:
                                        NetLink.formation = 0;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                NetLink.formation = 0;
                            }
                            // config[3] must be 0, 1 or 2, giving a limit of 2, 3 or 5.
                            GameState.setBookingLimit(primes[config[3]]);
                            break;
                        }
                        case 1:
                            if (config != null) {
                                saveRegisters(1);
                            }
                            // Settings are stored before the exit screen is created; this path
                            // returns without the match setup below.
                            new ExitCanvas(Display.getDisplay(AppBase.instance), GameMain.midlet, null, true);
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
                                saveRegisters(1);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only by group 1 actions 0 and 2; actions 1, 3, 4 without a prompt,
                    // and 5 return before here.
                    toggleValue = config[1];
                    GameMain.setState(5);
                    // Selection slots are stored one above the config value, so config 0 becomes
                    // 1.
                    Pitch.selectedKits[0] = (byte) (config[5] + 1);
                    Pitch.selectedKits[1] = (byte) (config[6] + 1);
                    Pitch.selectedKits[2] = (byte) (config[7] + 1);
                    break;
                case 2:
                    GameMain.pendingCommand = -1;
                    // Only action 0 enables menu mode; the action also becomes the new menu level.
                    GameMain.setAudioMuted(action == 0);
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
                            GameMain.keyReleased = 0;
                            break;
                        case 1: {
                            matchInProgress = false;
                            writeInts(playerFlags, 256, scrollX, false);
                            writeInts(squadValues, 18, scrollY, false);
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
                            GameMain.keyReleased = 0;
                            GameState.setState(13, 33, GameState.stateId, GameState.subState);
                            break;
                        default:
                            break;
                    }
                    // Soft keys are chosen by priority: link play first, then the two specific
                    // menu states, then the default pair.
                    if (NetLink.active) {
                        setOffset(641, 9);
                        // Clearing held directions keeps a press made before the menu from
                        // carrying into play.
                        NetLink.upPressed = false;
                        NetLink.downPressed = false;
                        NetLink.leftPressed = false;
                        NetLink.rightPressed = false;
                        return;
                    }
                    if (GameState.stateId == 1 && (GameState.subState == 11 || GameState.subState == 1)) {
                        setOffset(9, 642);
                        return;
                    }
                    if (GameState.stateId == 6 && GameState.subState == 18) {
                        setOffset(9, 8);
                        return;
                    }
                    setOffset(9, 9);
                    break;
                default:
                    break;
            }
            return;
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
        GameState.competitionType = 1;
        config[194] = 2;
        // A loaded season whose first total is non-zero is kept and only a message is shown;
        // otherwise the 9 x 137 table and all 33 totals are cleared before the new season.
        if (loadSeason() && gameState[0] != 0) {
            enterScreen(12);
            return;
        }
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 137; col++) {
                playerRecords[row][col] = 0;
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
            result = loadHeader(byteBlock, 46);
        } else {
            result = loadTable(playerRecords, 9, 137);
        }
        // True only when the loader returns 0.
        if (result == 0) {
            return true;
        }
        return false;
    }

    static int roundCount() {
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
        // gameState[7] == 3 selects the career block instead of the table, matching the format
        // check in loadSeason; both share slots 0 to 3.
        if (gameState[7] == 3) {
            int careerSlot = 0;
            switch (gameMode) {
                case 0:
                    careerSlot = 0;
                    break;
                case 1:
                    careerSlot = 1;
                    break;
                case 2:
                    careerSlot = 2;
                    break;
                case 3:
                    careerSlot = 3;
                    break;
                default:
                    break;
            }
            // 46 header bytes followed by 16 rows of 8 bytes
            byte[] careerData = new byte[174];
            for (int n = 0; n < 46; n++) {
                careerData[n] = byteBlock[n];
            }
            int offset = 46;
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 8; col++) {
                    careerData[col + offset] = squadRows[row][col];
                }
                offset += 8;
            }
            ResourceLoader.save(careerSlot, careerData, 174);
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
                tableData[offset] = (byte) (playerRecords[row][col] >>> 24);
                tableData[offset + 1] = (byte) (playerRecords[row][col] >> 16);
                tableData[offset + 2] = (byte) (playerRecords[row][col] >> 8);
                tableData[offset + 3] = (byte) playerRecords[row][col];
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
        int homeKit = params[1];
        // The limit is stored with bit 7 set, so counterLimits entries are negative bytes; slots 0
        // and 2 take the row count and slots 1 and 3 the column count.
        counterLimits[0] = counterLimits[2] = (byte) (rangeCount | 0x80);
        for (int n = 0; n < rangeCount; n++) {
            labels[1][n] = rangeLabels[n].copy();
        }
        // sortedIndices is laid out row by row: entry row * rangeSize + column gives a team
        // id.
        labels[0][0] = loadAltText(sortedIndices[params[0] * rangeSize + homeKit]).copy();
        counterLimits[1] = (byte) (rangeSize | 0x80);
        if (bothTeams) {
            int awayKit = params[3];
            labels[0][1] = loadAltText(sortedIndices[params[2] * rangeSize + awayKit]).copy();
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
            boardCells[n] = null;
            // from the resolved team ids, as changeTeamSelection does
            boardCells[n] = stats(params[n + 100]);
        }
        // The old sprite is released before its replacement loads, so both are not referenced at
        // once.
        sprites[0] = null;
        sprites[11] = null;
        sprites[0] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[0], 0, 17, 1, false);
        sprites[11] = Sprite.loadWithBuffer("/teamselshirt.png", animData, 0, 13, 1, false);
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
        labels[0][selectedRow / 2] = loadAltText(sortedIndices[params[index - 1] * rangeSize + params[index]]).copy();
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
        sprites[11] = Sprite.loadWithBuffer("/teamselshirt.png", animData, 0, 13, 1, false);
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
            boardCells[n] = null;
            boardCells[n] = stats(params[n + 100]);
        }
    }
}

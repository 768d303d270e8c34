package unnamed;

/**
 * All state is static, and methods share arrays such as config, params, flags and rowTotals by
 * fixed index, so an index written in one method is read in others.
 */
final class Renderer {

    static void prepareRound() {

        int topLeft2, topRight2, leftId, rightId;
        flipped = true;
        Pitch.prepareStats();
        int[] dum = new int[12];
        topLeft2 = config[230];
        topRight2 = config[232];

        leftId = config[200];
        rightId = config[201];

        if (difficulty == 3) {
            leftId = config[233];
            rightId = config[234];

            if (leftId != byteBlock[0])
                flipped = false;
        }
        if (config[194] == 2) {
            // difficulty becomes 1 here, so the difficulty == 2 branch below is not taken and
            // players are marked by id instead.
            difficulty = 1;
            if (gameState[7] == 0 || gameState[7] == 2) {
                Cache.openTable(playerRecords[gameState[30]]);

                leftId = config[233];
                rightId = config[234];
                int g1 = Cache.findEntry(playerRecords[gameState[30]], leftId);
                int g2 = Cache.findEntry(playerRecords[gameState[30]], rightId);
                Cache.closeTable(playerRecords[gameState[30]]);

                if (gameState[29] == leftId) {
                    leftTimer = Cache.readEntry(playerRecords[gameState[30]], leftId);
                    rightTimer = Cache.readEntry(playerRecords[gameState[30]], rightId);
                    endHour = Cache.entryValue(g1, playerRecords[gameState[30]]);
                    rightCursor = Cache.entryValue(g2, playerRecords[gameState[30]]);

                    // The low byte holds the id and the next byte holds the top value; id 5 with
                    // top value 2 gives 0x205. An id above 255 would spill into the top field.
                    playerFlags[60] = rightId | (topRight2 << 8);
                }
                // sides swapped
                else {
                    // Here rowTotals[29] is not leftId, so each timer and cursor is read for the
                    // other id.
                    flipped = false;
                    leftTimer = Cache.readEntry(playerRecords[gameState[30]], rightId);
                    rightTimer = Cache.readEntry(playerRecords[gameState[30]], leftId);
                    endHour = Cache.entryValue(g2, playerRecords[gameState[30]]);
                    rightCursor = Cache.entryValue(g1, playerRecords[gameState[30]]);

                    playerFlags[60] = leftId | (topLeft2 << 8);

                }
            } else if (gameState[7] == 1) {
                Cache.setupDefault();
                if (config[200] == gameState[29])
                    flipped = true;
                else
                    flipped = false;
            }
        }

        loadColors(leftId, rightId, true, false, false);

        int leftLoadId = leftId, rightLoadId = rightId;

        // left side
        int l = readOffset(leftId);

        teamTexts[0] = loadText(leftId).copy();
        iconLabels[0] = loadAltText(leftId).copy();
        dum[0] = 1;

        if (config[194] == 2 && leftId != gameState[29]) {
            // The shift sign-extends a negative byte, and the mask still yields 0..15; a byte of
            // 0xA3 gives 10.
            dum[1] = teamData[l + 27] >> 4 & 0xf;
            dum[2] = 1;
        } else {
            dum[1] = (byte) (config[202]);
            dum[2] = (byte) (config[203]);
        }

        dum[3] = 0;
        dum[4] = 0;
        for (int ps = 0; ps < 5; ps++)
            dum[5 + ps] = colorPalette[0][ps];

        dum[10] = computeMorale(leftLoadId);
        // dum is reused for the right side, and slots 0 to 10 are all rewritten before the second
        // setupSide call.
        GameState.setTeamInfo(0, dum);

        l += 30;
        loadSpriteNames(0, l, flipped, false);

        // right side
		int k = readOffset(rightId);

		iconLabels[1] = loadAltText(rightId).copy();
        teamTexts[1] = loadText(rightId).copy();
        dum[0] = 0;

        if (config[194] == 2 && rightId != gameState[29]) {
            dum[1] = teamData[k + 27] >> 4 & 0xf;
            dum[2] = 1;
        } else {
            dum[1] = (byte) (config[202]);
            dum[2] = (byte) (config[203]);
        }

        dum[3] = 1;
        dum[4] = 0;
        for (int ps = 0; ps < 5; ps++)
            dum[5 + ps] = colorPalette[1][ps];
        dum[10] = computeMorale(rightLoadId);
        GameState.setTeamInfo(1,
                dum
        );

        k += 30;
        // The right side gets the opposite of flipped, so the two sides are always set up with
        // different values.
        loadSpriteNames(1, k, !flipped, false);



        int[] xx = {config[200], config[230], config[201], config[232]};

        if (difficulty == 2)
            GameState.setHumanSide(0);
        else {
            for (int xi = 0; xi < 2; xi++) {
                if (config[194] == 2) {
                    // Even entries of xx hold the side ids, so xi << 1 picks config[200] for side
                    // 0 and config[201] for side 1.
                    if (xx[xi << 1] == gameState[29])
                        GameState.setHumanSide(xi);
                }
                else if (config[194] == 4) {
                    if (xx[xi << 1] == byteBlock[0])
                        GameState.setHumanSide(xi);
                }
            }
        }

        buildBadges(config[200], config[201]);


    }

    public static void reloadTables() {
        // With active false, resetState writes nothing, so only flags are saved here; yValues and
        // cellScores stay as last saved.
        resetState(false, true);
        writeInts(playerFlags, 256, scrollX, false);

    }


    public static void resetState(boolean active, boolean keepSkills) {

        int i, skills[] = new int[18], otherSkills[] = new int[18];

        clearHistory();


        if (keepSkills) {

            // keep bits 3..5 of the first 18 entries and the low byte of entries 20..37
            for (i = 0; i < 18; i++) {
                // Both parts are read before the loop below zeroes flags; clearing earlier would
                // lose them.
                skills[i] = (playerFlags[i + 0] & 0x38) >> 3;
                otherSkills[i] = playerFlags[i + 20] & 0xff;
            }

            for (i = 0; i < 256; i++)
                playerFlags[i] = 0;


            for (i = 0; i < 18; i++) {
                playerFlags[i + 0] |= skills[i] << 3;
                playerFlags[i + 20] |= otherSkills[i];
            }

        } else {
            for (i = 0; i < 256; i++)
                playerFlags[i] = 0;
        }

        // Every yValues entry restarts at 100 << 8, which is 25600, the same value clearHistory
        // puts in playerStats[..][79].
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
        int bvx = MathUtil.random();
        // Masking to the low byte before the remainder keeps a negative random from giving a
        // negative result; 0xFFFFFFF7 becomes 247, 247 % 10 is 7, and flags[0x49] gets 8.
        bvx &= 0xff;
        bvx %= 10;
        bvx += 1;
        playerFlags[0x49] = bvx;

        randomizeOffsets();

        if (active) {
            writeInts(playerFlags, 256, scrollX, false);
            writeInts(squadValues, 18, scrollY, false);

            // In game mode 3, cellScores are not saved.
            if (gameMode != 3)
                writeInts(cellScores, 18, bias, false);
        }

        refreshFlags(false);


    }



    // sets the 0/1 flags in params[251..254]
    private static void updateStatusFlags() {

        final int mainRow = 0;

        // Each pair of flags comes from a triple in clipState: [5], [6], [7] here and [0], [1],
        // [2] below. A negative third value clears both flags, a zero second value gives (0, 1), a
        // first value at or past the third gives (1, 0), and otherwise both are 1.
        if (bitCount == mainRow) {
            if (clipState[7] < 0) {
                params[253] = 0;
                params[254] = 0;
            } else if (clipState[6] == 0) {
                params[253] = 0;
                params[254] = 1;
            } else if (clipState[5] >= clipState[7]) {
                params[253] = 1;
                params[254] = 0;
            } else {
                params[253] = 1;
                params[254] = 1;
            }
            if (mode == 1) {
                if (currentScreen == 26 || currentScreen == 27) {
                    if (!animated || clipState[7] <= 0) {
                        params[253] = 0;
                        params[254] = 0;
                    }
                }
            }


        } else if (bitCount == 1) {
            if (scrollOffset <= 0)
                params[253] = 0;
            else
                params[253] = 1;
            // With scrollOffset 5, duration 3 and maxLines 8 the sum reaches 8, so params[254] is 0.
            if (scrollOffset + duration >= maxLines)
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

        // For action 20 in mode 1, params[251] and [252] keep the values set from rowTotals[32]
        // above, and only one of [253] and [254] may be cleared.
        if (mode == 1 && currentScreen == 20) {
            if (styleIndex > 0) {
                if (countC == selectedRow + styleIndex)
                    params[254] = 0;
            } else
            {
                if (selectedRow >= bitCount - 1)
                    params[254] = 0;
                else if (selectedRow <= 1)
                    params[253] = 0;
            }
        } else if (clipState[2] < 0) {
            params[251] = 0;
            params[252] = 0;
        } else if (clipState[1] == 0) {
            params[251] = 0;
            params[252] = 1;
        } else if (clipState[0] >= clipState[2]) {
            params[251] = 1;
            params[252] = 0;
        } else {
            params[251] = 1;
            params[252] = 1;
        }





        // These overrides run last, so actions 42, 43 and 0 in mode 1 win over every earlier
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
        drawTextAt(currentText, 48, 0);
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

        for (int dir = 0; dir < 2; dir++) {
            for (int i = 0; i < 18; i++) {
                Pitch.players[dir][i][6] = 0;
                Pitch.players[dir][i][52] = 0;
                Pitch.players[dir][i][61] = 0;
                Pitch.players[dir][i][79] = 100 << 8;
            }
        }


        GameState.cachedState = null;


    }




    private static void initRound(int nextRound, int time, int right, int top, int left, int bottom, int futFrame, int ftime, int type) {
        config[206] = nextRound;
        config[207] = time;
        config[253] = 0;
        enterScreen(28);
        params[4] = 219;
        params[3] = -1;
        setOffset(17, 9);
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

        Tables.record(GameState.userSide(), Pitch.teamStats[GameState.userSide()][4]);


        GameMain.setState(6);
        if (previousAction >= 0)
            enterScreen(previousAction);
        else
            enterScreen(17);
        repaintCount = 0;
    }


    private static void packState() {
        // big-endian packing of config[18..] into fallbackName

        int k = 0;
        // vv takes only 0 and 4, so this writes eight bytes, most significant first: config[18]
        // into fallbackName[0..3] and config[19] into [4..7]. 0x01020304 gives 01 02 03 04, and
        // fallbackName must hold at least eight bytes.
        for (int vv = 0; vv < 6; vv += 4, k++) {
            editText[vv] = (byte) (config[k + 18] >>> 24);
            editText[vv + 1] = (byte) (config[k + 18] >> 16);
            editText[vv + 2] = (byte) (config[k + 18] >> 8);
            editText[vv + 3] = (byte) (config[k + 18]);
        }
    }


    static void arrangeRandom() {

        int i, k;
        flipped = true;

        config[200] = gameState[29];
        // config[194] = 2 makes prepareRound take the player's id from rowTotals[29].
        config[194] = 2;
        gameState[0] = 1;
        if (variant == 1) {
            readInts(playerFlags, 256, scrollX, false);
            readInts(squadValues, 18, scrollY, false);
            readInts(cellScores, 18, bias, false);
        } else {
            readInts(playerFlags, 256, scrollX, false);
            readInts(squadValues, 18, scrollY, false);
        }

        for (i = 0; i < 18; i++)
            formationSlots[0][i] = gameState[i + 9];

        for (i = 0; i < 18; i++) {
            int cVal = formationSlots[0][i];
            int unit1, unit2;

            // only the first 11 slots whose entry has any of the bits 0x1f8 set
            if ((i >= 11) || (playerFlags[cVal] & 0x1f8) == 0)
                continue;
            {
                // unit1 is read while params[144] is 0. Setting it back to 1 and reloading leaves
                // params as the candidate test reads them, with slot 11 at params[146] up to slot
                // 17 at params[152].
                params[144] = 0;
                loadUnits(false);
                unit1 = Tables.positionOf(params[i + 11]);
                params[144] = 1;
                loadUnits(false);
            }
            // look for a slot from 11 on that fits, relaxing the match level r up to 2
            unit2 = 11;
            int r = 0;
            // Match level r starts strict at 0. Each time unit2 runs to 18 the level is relaxed
            // and the scan restarts at 11; once r is 2 and nothing fits, the loop ends with unit2
            // at 18.
            while (true) {
                int k1 = 0;
                for (k = 0; k < 11; k++) {
                    if (formationSlots[0][k] == unit2 || ((playerFlags[formationSlots[0][unit2]] & 0x1f8) > 0) || !isAllowed(unit1, Tables.positionOf(params[146 + (unit2 - 11)]), r)) {
                        k1 = 1;
                        unit2++;
                        break;
                    }
                }
                if (unit2 == 18 && r != 2) {
                    r++;
                    unit2 = 11;
                }
                //found something to exchange
                if (k1 == 0 || unit2 >= 18)
                    break;
            }
            //exchange the two slots
            {
                k = formationSlots[0][i];
                formationSlots[0][i] = formationSlots[0][unit2];
                formationSlots[0][unit2] = k;


                // rowTotals[9..26] mirrors cellFlags[0], so both ends of the swap are written
                // back.
                gameState[i+9]=formationSlots[0][i];
                gameState[unit2+9]=formationSlots[0][unit2];
            }
        }
        refreshFlags(true);

        config[202] = gameState[5];
        config[203] = gameState[6];
        config[5] = gameState[2];
        config[6] = gameState[3];
        config[7] = gameState[4];

        if (gameState[7] == 1)
            Cache.setupDefault();
        else
            Cache.openTable(playerRecords[gameState[30]]);

        saveSeason();
    }

    private static void arrangeFromSave() {


        // This is set before prepareRound runs below, which then marks the player by byteBlock[0].
        config[194] = 4;
        config[230] = 0;
        config[200] = byteBlock[0];
        flipped = true;




        final int SPEED_ATTACK_TRIES = 1;
        byteBlock[24] = SPEED_ATTACK_TRIES;

        readInts(playerFlags, 256, scrollX, false);
        readInts(squadValues, 18, scrollY, false);
        if (variant == 1)
            readInts(cellScores, 18, bias, false);

        int i, k;
        for (i = 0; i < 18; i++)
            formationSlots[0][i] = byteBlock[4 + i];

        int r;
        for (i = 0; i < 18; i++) {
            int cVal = formationSlots[0][i];
            int unit1, unit2;
            // only the first 11 slots whose entry has any of the bits 0x1f8 set
            if ((i >= 11) || ((playerFlags[cVal] & 0x1f8) == 0))
                continue;
            {
                params[144] = 0;
                loadUnits(false);
                unit1 = Tables.positionOf(params[i + 11]);
                params[144] = 1;
                loadUnits(false);
            }
            // look for a slot from 11 on that fits, relaxing the match level r up to 2
            unit2 = 11;
            r = 0;
            while (true) {
                int k1 = 0;
                for (k = 0; k < 11; k++) {
                    if (formationSlots[0][k] == unit2 || ((playerFlags[formationSlots[0][unit2]] & 0x1f8) > 0) || !isAllowed(unit1, Tables.positionOf(params[146 + (unit2 - 11)]), r)) {
                        k1 = 1;
                        unit2++;
                        break;
                    }
                }
                if (unit2 == 18 && r != 2) {
                    r++;
                    unit2 = 11;
                }
                //found something to exchange
                if (k1 == 0 || unit2 >= 18)
                    break;
            }
            //exchange the two slots
            {
                k = formationSlots[0][i];
                formationSlots[0][i] = formationSlots[0][unit2];
                formationSlots[0][unit2] = k;

                // byteBlock keeps entries as bytes, so slot values must fit in -128..127.
                byteBlock[4 + i] = (byte) formationSlots[0][i];
                byteBlock[4 + unit2] = (byte) formationSlots[0][unit2];

            }
        }

        refreshFlags(true);

        config[202] = byteBlock[1];
        config[203] = byteBlock[2];
        config[5] = byteBlock[26];
        config[6] = byteBlock[27];
        config[7] = byteBlock[28];


        Cache.setupSaved();




        prepareRound();



        saveSeason();
    }



    private static void buildLayout() {

        if (gameState[7] == 3) {
            Cache.loadSaved();
            arrangeFromSave();
        } else
            arrangeRandom();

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

            labels[1 - i][14 + i] = loadAltText(params[(i << 1) + 1]).copy();
            // config[200] and [201] were set just above from params[1] and params[3].
            loadFlagSprite(i, config[200 + i]);

        }
        // labels[1][0] takes emptyText before it is replaced two lines below, so it holds the
        // previous value.
        labels[1][0] = nameLabel.copy();
        labels[0][1] = loadAltText(gameState[29]).copy();

        labels[0][0] = decodeString(editText, 0, 6).copy();
        nameLabel = labels[0][0].copy();
        labels[0][15] = loadAltText(params[3]).copy();
        if (gameState[7] == 3) {
            int row2 = 0;
            // byteBlock[29] is a single bit: 1, 2, 4 and 8 map to rows 0, 3, 2 and 1, and any
            // other value keeps row 0.
            switch (byteBlock[29]) {
                case 1:
                    row2 = 0;
                    break;

                case 2:
                    row2 = 3;
                    break;

                case 4:
                    row2 = 2;
                    break;

                case 8:
                    row2 = 1;
                    break;
            }
            setLabelNumber(0, 19, byteBlock[25] + 1);
            labels[0][16] = extractLine(labels[0][16], 57, row2);
            labels[0][17] = extractLine(labels[0][17], 248, 0);
        }
        else {
            Cache.writeTitle(gameState[7], gameState[30], gameState[31], 16);
            labels[0][17] = extractLine(labels[0][17], 155, 0);
        }


    }


     // loads the flag sheet holding the given code (26 flags per sheet) when it changes
     private static void loadFlagSprite(int index, int code){
    	int flagMod=0;
    	final String FLAGS="/flags0";
    	final String EX=".spr";
    	String name2="";
    	int k=code;
    	final int FLAGS_PER=26;
    	// Codes are split 26 to a sheet, with sheet numbers from 1. Code 30 gives flagMod 1, file
    	// "/flags02.spr" and frame 4 in params[5 + index], while code 25 stays in "/flags01.spr"
    	// as frame 25.
    	flagMod=(k/FLAGS_PER);
    	name2=FLAGS+new StringBuffer().append("").append(flagMod+1).toString()+EX;
    	params[5+index]=k-flagMod*FLAGS_PER;
    	// The sheet is reloaded only when its page differs from the one recorded for this index,
    	// and flagPage starts at 0 for both indexes.
    	if(flagPage[index]!=flagMod){
    		flagPage[index]=flagMod;
			// Clearing the slot first drops the reference to the old sheet before the new one is
			// loaded.
			sprites[2+index]=null;
    		sprites[2+index]=Sprite.load(name2);
    	}

 }


}

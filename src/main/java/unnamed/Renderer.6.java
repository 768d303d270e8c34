package unnamed;

final class Renderer {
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
      int curMode;
      int curAction;
      curMode = mode;
      curAction = currentScreen;
      int modeValue = curMode;
      // && binds tighter than ||, so maxLines is reset for mode 1, or for mode 3 only while
      // NetLink.state is 5.
      if (curMode == 1 || modeValue == 3 && NetLink.state == 5) {
        maxLines = 0;
      }
      scrollOffset = 0;
      // A plain break leaves only the inner switch, so returnScreen is then set to 10 below.
      // break modeSwitch skips that assignment.
      modeSwitch: switch (modeValue) {
        case 1:
          switch (curAction) {
            case 0:
              {
                // Both branches copy the same 18 formationSlots and the config[202]/config[203] pair.
                // Branch 2 writes gameState[9..26], [5] and [6]. Branch 4 writes byteBlock[4..21],
                // [1] and [2], cut to bytes.
                if (config[194] == 2 && !matchInProgress) {
                  for (int idx = 0; idx < 18; idx++) {
                    gameState[idx + 9] = formationSlots[0][idx];
                  }
                  gameState[5] = config[202];
                  gameState[6] = config[203];
                } else if (config[194] == 4 && !matchInProgress) {
                  for (int idx = 0; idx < 18; idx++) {
                    byteBlock[idx + 4] = (byte) formationSlots[0][idx];
                  }
                  byteBlock[1] = (byte) config[202];
                  byteBlock[2] = (byte) config[203];
                }
                // Saving happens only when difficulty is 1 or 3 and dirty is false; any other case
                // leaves the switch here.
                if (difficulty != 1 && difficulty != 3 || dirty) {
                  break modeSwitch;
                }
                writeInts(playerFlags, 256, scrollX, false);
                writeInts(squadValues, 18, scrollY, false);
                if (variant == 1) {
                  writeInts(cellScores, 18, bias, false);
                }
                break modeSwitch;
              }
            case 9:
              {
                altCount = config[10];
                saveRegisters(1);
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
                int[] pRef1 = params;
                int[] cRef1 = config;
                int cell1;
                int[] cRef2 = config;
                // The cell is looked up row-major: params[0] * rangeSize + params[1]. For
                // example, row 2 and column 3 with rangeSize 5 read entry 13. The result goes to
                // config[200], config[233] and params[1].
                cell1 =
                    sortedIndices[params[0] * rangeSize + params[1]];
                cRef2[200] = cell1;
                cRef1[233] = cell1;
                pRef1[1] = cell1;
                int[] pRef2 = params;
                int[] cRef3 = config;
                int cell2;
                int[] cRef4 = config;
                cell2 =
                    sortedIndices[params[2] * rangeSize + params[3]];
                cRef4[201] = cell2;
                cRef3[234] = cell2;
                pRef2[3] = cell2;
                pRef3:
                {
                  // The row coordinates and their config copies are cleared after both lookups
                  // have used them.
                  int[] pRef3 = params;
                  config[230] = 0;
                  pRef3[0] = 0;
                }
                pRef4:
                {
                  int[] pRef4 = params;
                  config[232] = 0;
                  pRef4[2] = 0;
                }
                config[196] = MathUtil.random() % 10;
                resetState(false, false);
                resetOrder();
                prepareRound();
                if (GameState.gameType == 3) {
                  difficulty = 2;
                  handleAction(mode, 0);
                }
                break modeSwitch;
              }
            case 19:
              {
                saveRegisters(1);
                break modeSwitch;
              }
            case 30:
              {
                int keyIdx = 0;
                int nonZero = 0;
                for (int bi = 0; bi < 6; bi++) {
                  if (editText[bi] != 0) {
                    nonZero = 1;
                    break;
                  }
                }
                // When the first six name bytes are all zero, the name is filled from text 624,
                // bounded by both the text length and the array length.
                if (nonZero == 0) {
                  int textLen = drawTextAt(currentText, 624, 0);
                  for (int bj = 0; bj < textLen && bj < editText.length; bj++) {
                    editText[bj] = (byte) currentText.charAt(bj);
                  }
                }
                nameLabel = copyText(nameLabel, decodeString(editText, 0, 6));
                // Pack the name bytes big-endian into config words
                for (int bi = 0; bi < 6; bi += 4) {
                  config[keyIdx + 18] =
                      (editText[bi] & 0xff) << 24 | (editText[bi + 1] & 0xff) << 16
                          | (editText[bi + 2] & 0xff) << 8 | editText[bi + 3] & 0xff;
                  keyIdx++;
                }
                int rowCode;
                int colCode;
                int matchIdx;
                rowCode = Tables.setIndex[params[3]];
                colCode = Tables.chosenValue[params[3]];
                int rowRef = rowCode;
                int colIdx;
                int match;
                colIdx = 0;
                // This is a linear search of colCode in the first 11 items of its group; match
                // stays -1 when it is absent. config[22] receives that index or -1.
                checkIdx:
                {
                  while (colIdx < 11) {
                    if (colCode == Tables.setValues[rowRef][colIdx]) {
                      match = colIdx;
                      break checkIdx;
                    }
                    colIdx++;
                  }
                  match = -1;
                }
                matchIdx = match;
                config[22] = matchIdx;
                gameState[5] = Tables.setIndex[params[3]];
                for (int slot = 0; slot < 6; slot++) {
                  config[slot + 39] = 0;
                }
                // Only categories 1 to 3 set config[33..38]. Any other category keeps their
                // previous values, while config[39..44] has just been zeroed.
                switch (Tables.categoryOf(Tables.chosenValue[params[3]])) {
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
                saveRegisters(mode);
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
          switch (curAction) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
              {
                setOffset(9, 9);
                saveRegisters(3);
                // config[16] is read while mode 3's registers are current. The mode 1 set is then
                // loaded, has config[1] set to the inverse flag and is saved, and mode 3 is
                // restored. Changing this order would mix the two register sets.
                int flagValue = config[16];
                int savedMode = mode;
                mode = 1;
                loadRegisters(1);
                if (flagValue == 0) {
                  config[1] = 1;
                } else {
                  config[1] = 0;
                }
                saveRegisters(1);
                mode = savedMode;
                loadRegisters(3);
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
                GameState.closeScreen();
                if (GameState.markedIndex == Pitch.selection[1]) {
                  GameState.markedIndex = -1;
                }
                GameState.setState(9, 25, -1, -1);
                break;
              } else if (GameState.selectionChanged && GameState.stateId == 6
                  && GameState.subState == 17) {
                GameState.closeScreen();
                if (GameState.markedIndex == Pitch.selection[1]) {
                  GameState.markedIndex = -1;
                }
                GameState.setState(6, 16, -1, -1);
                break;
              }
              break;
            default:
              setOffset(9, 9);
              break;
          }
          break;
      }
    }
    previousMode = mode;
    int extra = 0;
    // In mode 1 a request for screen 1 sets config[208] and config[198], and extra ends at 6,
    // which turns the request into screen 2.
    if (mode == 1 && nextScreen == 1) {
      extra = 5;
      config[208] = 158;
      extra++;
      config[198] = 1;
    }
    switch (extra) {
      case 6:
        nextScreen = 2;
        break;
      case 7:
        nextScreen = 3;
        break;
    }
    scrollOffset = 0;
    if (mode == 1) {
      duration = 0;
    }
    selectedRow = 0;
    hasData = false;
    hintCount = -1;
    currentScreen = nextScreen;
    repaintCount = 1;
    // Little-endian header words of the screen script
    imageCount = screenData[4] & 0xff | (screenData[5] & 0xff) << 8;
    frameDelay = screenData[6] & 0xff | (screenData[7] & 0xff) << 8;
    activeMode = screenData[8] & 0xff | (screenData[9] & 0xff) << 8;
    stepCount = screenData[2] & 0xff | (screenData[3] & 0xff) << 8;
    int blockPos;
    // The first byte at the table offset is the entry count. Each entry is a little-endian 16-bit
    // block offset starting one byte after the count, so action n sits at table + 1 + 2n. For
    // example, with the table at 100, action 3 reads bytes 107 and 108.
    if (currentScreen < (screenData[stepCount] & 0xff)) {
      stepCount++;
      blockPos =
          screenData[stepCount + (currentScreen << 1)] & 0xff | (screenData[stepCount + (currentScreen
              << 1) + 1] & 0xff) << 8;
      pageStart = blockPos;
      stepCount = blockPos;
      // The block's own 8-byte header is skipped here. pageStart still points at its start for
      // the big-endian reads below.
      stepCount = blockPos + 8;
      bitCount = readAltByte();
      int altByte = readAltByte();
      // The second value read is a byte count; that many bytes plus two more are skipped before
      // the clip entries.
      stepCount += altByte;
      stepCount += 2;
      // These two header words are read big-endian, unlike the little-endian script header words
      // above.
      setOffset((screenData[pageStart + 2] & 0xff) << 8 | screenData[pageStart + 3] & 0xff,
          (screenData[pageStart + 4] & 0xff) << 8 | screenData[pageStart + 5] & 0xff);
      // This fills two clip slots of five ints each in clipState[0..9]. An absent entry (size 0)
      // leaves a slot as 0, 0, -1. clipState[7] is the second slot's byte value, which later entry
      // cases reduce.
      int pairIdx = 0;
      int slotBase = 0;
      while (pairIdx < 2) {
        clipState[slotBase] = 0;
        clipState[slotBase + 1] = 0;
        clipState[slotBase + 2] = -1;
        int entrySize;
        if ((entrySize = readAltByte()) > 0) {
          clipState[slotBase + 2] = readAltByte();
          int[] clip = clipState;
          int stepVal = screenData[stepCount] & 0xff | (screenData[stepCount + 1] & 0xff) << 8;
          stepCount += 2;
          clip[slotBase + 3] = stepVal;
          clipState[slotBase + 4] = stepCount;
          // entrySize - 3 accounts for the byte and the 16-bit word already taken, so stepCount
          // lands on the next entry.
          stepCount += entrySize - 3;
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
    int actionNow;
    int modeNow;
    modeNow = mode;
    actionNow = currentScreen;
    int stateId = modeNow;
    updateStatusFlags();
    switch (stateId) {
      case 1:
        switch (actionNow) {
          case 0:
            {
              switch (difficulty) {
                case 1:
                  params[1] = gameState[5];
                  params[2] = gameState[6];
                  break;
                case 2:
                  params[1] = config[202];
                  params[2] = config[203];
                  break;
                case 3:
                  params[1] = byteBlock[1];
                  params[2] = byteBlock[2];
                  break;
              }
              int shirtSel;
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
                    Sprite.loadWithBuffer("/teamselshirt.png", animData, 0, 13, 1, false);
              } else {
                prepareRound();
                shirtSel = flipped ? config[200] : config[201];
                params[4] = shirtSel;
                loadFlagSprite(0, config[200]);
                params[3] = 91;
                params[9] = 255;
                if (GameState.gameType == 5) {
                  selectedRow = firstOptionRow + 1;
                }
                int[] levelsRef = sideCounters;
                sideCounters[1] = 0;
                int levelZero = 0;
                levelsRef[0] = levelZero;
                loadColors(params[4], -1, false, true, true);
                sprites[11] = null;
                sprites[11] =
                    Sprite.loadWithBuffer("/teamselshirt.png", animData, 0, 13, 1, false);
              }
              int red;
              int green;
              int blue;
              red = colorPalette[0][0] >> 16 & 0xff;
              green = colorPalette[0][0] >> 8 & 0xff;
              blue = colorPalette[0][0] & 0xff;
              int greenCopy;
              int redCopy;
              redCopy = red;
              greenCopy = green;
              // Weighted luma of the primary team colour
              int brightness =
                  (redCopy * 54 + greenCopy * 183 + blue * 18 >> 8);
              if (brightness >= 190) {
                isDarkTeam = true;
              } else {
                isDarkTeam = false;
              }
              params[10] = 0;
              params[158] = 0;
              params[159] = 1;
              params[145] = 1;
              params[143] = 0;
              updateStatuses();
              loadUnits(false);
              // A saved match restores params[9] and sets params[10] to 3.
              if (hasFocusPlayer() && Pitch.savedMatch != null) {
                params[9] = Pitch.savedMatch[9];
                params[10] = 3;
                break;
              }
              break;
            }
            case 1:
            case 2:
            case 3:
              bitCount = 0;
              break;
            case 6:
              {
                decodeBuffer.setLength(0);
                decodeBuffer.append(new StringBuffer().append(versionParts[0]).append(".").append(versionParts[1]).append(".").append(versionParts[2]).toString());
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
                drawTextAt(labels[0][0], 320, 0);
                drawTextAt(labels[0][1], 320, 0);
                break;
              }
              switch (difficulty) {
                case 1:
                  if (variant == 1) {
                    drawTextAt(labels[0][0], 15, 0);
                    drawTextAt(labels[0][1], 94, 0);
                    break;
                  }
                  drawTextAt(labels[0][0], 56, 0);
                  drawTextAt(labels[0][1], 56, 0);
                  break;
                case 3:
                  drawTextAt(labels[0][0], 9, 0);
                  drawTextAt(labels[0][1], 95, 0);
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
              if (difficulty == 1 && (gameMode == 1 || gameMode == 3)) {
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
                setupTeamSelect(actionNow == 16);
              } catch (Exception ex) {
              }
              break;
            case 17:
              labels[0][5] = textFromString(labels[0][5], "***");
              difficulty = 1;
              arrangeRandom();
              prepareRound();
              break;
            case 18:
              params[5] = 0;
              params[6] = 1;
              Cache.openTable(playerRecords[gameState[30]]);
              params[0] = playerFlags[61];
              params[2] = playerFlags[63];
              params[4] = playerFlags[65];
              params[5] = playerFlags[66];
              params[6] = playerFlags[67];
              params[8] = playerFlags[69];
              params[9] = playerFlags[70];
              params[10] = playerFlags[71];
              params[11] = Cache.resolve(playerRecords[gameState[30]], playerFlags[72]);
              params[7] = Cache.resolve(playerRecords[gameState[30]], playerFlags[68]);
              params[3] = Cache.resolve(playerRecords[gameState[30]], playerFlags[64]);
              params[1] = Cache.resolve(playerRecords[gameState[30]], playerFlags[62]);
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
              styleIndex = 0;
              Cache.recomputeTable(playerRecords[gameState[30]]);
              Cache.sortTable(playerRecords[gameState[30]]);
              recordCursor = gameState[30];
              bitCount = (countC = playerRecords[recordCursor][10]) + 1;
              selectedRow = 1;
              Cache.writeTitle(gameState[7], recordCursor, gameState[31], 10);
              // Fewer than six entries shift the list by the missing rows. For example, a frame
              // height of 20 with 4 entries gives 40.
              if (countC < 6) {
                listOffset = sprites[17].getFrameHeight(0) * (6 - countC);
              }
              break;
            case 22:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              gameState[0] = 0;
              saveSeason();
              labels[0][0] = copyText(labels[0][0], decodeString(editText, 0, 16));
              params[5] = gameState[29];
              if (Cache.isEliminated(byteBlock[0], 0)) {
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
                      drawTextAt(labels[0][0], 342, 0);
                      break;
                    }
                    drawTextAt(labels[0][0], 344, 0);
                    break;
                  case 2:
                    drawTextAt(labels[0][0], 341, 0);
                    break;
                  case 3:
                  case 4:
                    drawTextAt(labels[0][0], 343, 0);
                    break;
                  case 5:
                    drawTextAt(labels[0][0], 344, 0);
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
                Cache.recordType1Score(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
                clipState[7] -= 5 - Cache.roundsPlayed;
                animated = true;
                break;
              }
              Cache.scheduleRound(playerRecords[gameState[30]],
                  gameState[1],
                  playerRecords[gameState[30]][10]);
              // For example, an entry count of 6 in playerRecords[...][10] lowers the second clip
              // slot's value by (10 - 6) / 2 = 2.
              clipState[7] -= (10 - playerRecords[gameState[30]][10]) / 2;
              animated = true;
              Cache.playFixture(playerRecords[gameState[30]]);
              Cache.recordMatchScore(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
              saveSeason();
              Cache.scheduleRound(playerRecords[gameState[30]],
                  gameState[1] - 1,
                  playerRecords[gameState[30]][10]);
              params[0] = 0;
              if (gameState[1] >= playerRecords[gameState[30]][10] - 1) {
                params[0] = 1;
                break;
              }
              break;
            case 27:
              int offset;
              offset = 0;
              Cache.recordType3Score(Pitch.teamStats[0][6] | Pitch.teamStats[1][6] << 16);
              Cache.drawCupRound();
              for (int idx = 0; idx < 16; idx++) {
                itemIndex[idx] = 0;
              }
              int idx2;
              // byteBlock[29] >> 1 pairs are filled, each taking the next active entry after the
              // previous right-hand one. itemIndex has 16 slots, so byteBlock[29] must not exceed
              // 16. For example, 8 gives four pairs, with params[74..77] set to 1 and
              // params[78..81] set to 0.
              for (idx2 = 0; idx2 < byteBlock[29] >> 1; idx2++) {
                int leftId;
                int rightNext;
                int rightId;
                leftId = Cache.nextActive(offset);
                rightNext = leftId + 1;
                rightId = Cache.nextActive(rightNext);
                offset = rightId + 1;
                itemIndex[idx2 << 1] = leftId;
                itemIndex[(idx2 << 1) + 1] = rightId;
                labels[0][idx2] = copyText(labels[0][idx2], entryCache[leftId]);
                labels[1][idx2] = copyText(labels[1][idx2], entryCache[rightId]);
                params[(idx2 << 2) + 12] = squadRows[leftId][3 + byteBlock[25]];
                params[(idx2 << 2) + 13] = squadRows[rightId][3 + byteBlock[25]];
                params[idx2 + 74] = 1;
              }
              for (; idx2 < 8; idx2++) {
                params[idx2 + 74] = 0;
              }
              // For example, byteBlock[29] of 4 lowers the second clip slot's value by (16 - 4) /
              // 2 = 6.
              clipState[7] -= (16 - byteBlock[29]) / 2;
              animated = true;
              Cache.finishCupRound();
              // The cup is treated as done when Cache reports it finished or when a single entry
              // remains.
              if (!Cache.isEliminated(byteBlock[0], 0) && byteBlock[29] != 1) {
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
                drawTextAt(labels[0][1], 27, params[3] + 1);
                animTable = null;
                animTable = Tables.buildGrid(Tables.setIndex[params[3]],
                    1,
                    sprites[25].getFrameWidth(0),
                    sprites[25].getFrameHeight(0),
                    0,
                    0);
                break;
              }
            case 31:
              difficulty = 1;
              arrangeRandom();
              prepareRound();
              break;
            case 32:
              arrangeFromSave();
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
              labels[0][18] = copyText(labels[0][18], loadAltText(params[1]));
              labels[0][19] = copyText(labels[0][19], loadAltText(params[3]));
              loadFlagSprite(0, config[233]);
              loadFlagSprite(1, config[234]);
              setLabelNumber(0, 20, gameState[1] + 1);
              labels[0][17] = extractLine(labels[0][17], 155, 0);
              for (int idx = 0; idx < 6; idx++) {
                pointProgress[idx] = config[idx + 39];
                drawTextAt(labels[1][idx + 0], 9, 0);
                setLabelNumber(1, idx + 6, config[idx + 33]);
                gainedLevels[idx] = 0;
              }
              break;
            case 36:
              {
                extractLine(labels[0][16], 9, 0);
                extractLine(labels[0][17], 9, 0);
                gameState[0] = 0;
                saveSeason();
                break;
              }
            case 37:
              {
                int[] keys = {0, 0};
                int[] result = {0, 0};
                keys[0] = readOffset(config[200]);
                keys[1] = readOffset(config[201]);
                // Offsets are tried as (0,0), then (0,4), then (4,0). Each later pair is set only
                // when sameClass accepted the previous one, and if (4,0) is also accepted the pair
                // settles on (0,4).
                if (sameClass(keys[0], keys[1], result[0], result[1])) {
                  result[1] = 4;
                  if (sameClass(keys[0], keys[1], result[0], result[1])) {
                    result[0] = 4;
                    result[1] = 0;
                    if (sameClass(keys[0], keys[1], result[0], result[1])) {
                      result[1] = 4;
                      result[0] = 0;
                    }
                  }
                }
                sideCounters[0] = result[0];
                sideCounters[1] = result[1];
                loadColors(config[200], config[201], true, true, false);
                params[20] = config[196];
                drawTextAt(labels[1][30], 602, config[196]);
                if (difficulty == 2) {
                  drawTextAt(labels[0][16], 14, 0);
                  drawTextAt(labels[0][17], 9, 0);
                } else if (difficulty == 1) {
                  Cache.writeTitle(gameState[7],
                      gameState[30],
                      gameState[31],
                      16);
                  setLabelNumber(0, 20, gameState[1] + 1);
                  labels[0][17] = extractLine(labels[0][17], 155, 0);
                } else if (difficulty == 3) {
                  drawTextAt(labels[0][16], 9, 0);
                  int shirtIdx = 0;
                  // 2, 4 and 8 entries map to indices 3, 2 and 1. More than 8, or any other count,
                  // uses 0.
                  if (byteBlock[29] > 8) {
                    shirtIdx = 0;
                  } else {
                    switch (byteBlock[29]) {
                      case 2:
                        shirtIdx = 3;
                        break;
                      case 4:
                        shirtIdx = 2;
                        break;
                      case 8:
                        shirtIdx = 1;
                        break;
                    }
                  }
                  setLabelNumber(0, 19, byteBlock[25] + 1);
                  labels[0][17] = extractLine(labels[0][17], 57, shirtIdx);
                }
                for (int side = 0; side < 2; side++) {
                  loadFlagSprite(side, config[side + 200]);
                  // Side 0 writes labels[1][14] from params[1], and side 1 writes labels[0][15]
                  // from params[3].
                  labels[1 - side][side + 14] = copyText(labels[1 - side][side + 14], loadAltText(params[(side << 1) + 1]));
                }
                if (difficulty == 1 && gameState[7] != 2) {
                  labels[1][31] = copyText(labels[1][31], loadAltText(params[1]));
                } else {
                  drawTextAt(labels[1][31], 614, config[196]);
                }
                sprites[0] = null;
                sprites[0] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[0], 0, 17, 1, false);
                sprites[1] = null;
                sprites[1] = Sprite.loadWithBuffer("/mshirt.png", shirtBytes[1], 0, 17, 1, false);
                for (int side = 0; side < 2; side++) {
                  boardCells[side] = null;
                  boardCells[side] = stats(params[(side << 1) + 1]);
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
              saveSlotIndex = rankForScore(GameState.finalScore());
              // The ten edit markers in params[177..186] are cleared before a new one is set for
              // the inserted row.
              for (int idx = 0; idx < 10; idx++) {
                params[idx + 177] = 0;
              }
              if (saveSlotIndex > -1) {
                // Shift the lower entries down one row of 20 bytes
                for (int row = 9; row > saveSlotIndex; row--) {
                  for (int col = 0; col < 20; col++) {
                    highScoreData[row * 20 + col] = highScoreData[(row - 1) * 20 + col];
                  }
                }
                loadHighScores();
                params[saveSlotIndex] = GameState.finalScore();
                TextInput.start(0, 16, editText, 0);
                params[177 + saveSlotIndex] = 5;
              }
              break;
            case 43:
              loadHighScores();
              break;
            case 44:
              {
                labels[0][0] = copyText(labels[0][0], nameLabel);
                labels[0][1] = copyText(labels[0][1], loadAltText(gameState[29]));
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
                int picked;
                picked = baseIdx + (MathUtil.nextRandom() & 0xff) % span;
                labels[1][0] = extractLine(labels[1][0], 556, picked);
                break;
              }
            case 45:
              labels[0][0] = copyText(labels[0][0], nameLabel);
              labels[0][1] = copyText(labels[0][1], loadAltText(gameState[29]));
              labels[1][1] = textFromString(labels[1][1], "1 JUNE 2010");
              params[0] = 556;
              params[1] = 32;
              params[2] = 556;
              params[3] = 33;
              break;
          }
          break;
        case 2:
          switch (actionNow) {
            case 0:
              params[2] = (MathUtil.nextRandom() & 0xffff) % 3;
              break;
          }
          break;
        case 3:
          switch (actionNow) {
            case -25:
            case 15:
              setOffset(9, 9);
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
              if (GameState.stateId == 7) {
                setOffset(17, 9);
                break;
              }
              setOffset(17, 9);
              break;
            case 0:
            case 1:
            case 2:
            case 6:
              GameMain.keyMapped = 0;
              setOffset(7, 9);
              break;
            case 3:
              setOffset(19, 20);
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
              setOffset(9, 9);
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
              initFrames();
              break;
            case 12:
              {
                int foundIdx = -1;
                // foundIdx stays -1 when the highlighted id is not among the 18 cells. The number
                // and name are appended only when it is found.
                for (int idx = 0; idx < 18; idx++) {
                  if (formationSlots[0][idx] == Pitch.highlightId) {
                    foundIdx = idx;
                    break;
                  }
                }
                decodeBuffer.setLength(0);
                if (foundIdx != -1) {
                  decodeBuffer.append(new StringBuffer().append(slotStat(foundIdx, true)).append(". ").toString());
                  decodeBuffer.append(entryBySlot(foundIdx, true));
                }
                labels[0][0] = copyText(labels[0][0], decodeBuffer);
                Pitch.clearHighlight();
                setOffset(17, 9);
                break;
              }
            case 13:
              if (GameState.gameType == 5) {
                Pitch.selection[1] = 1;
              }
              params[0] = GameState.controlMode;
              params[1] = GameState.speedSetting;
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
              setOffset(7, 9);
              break;
            case 14:
              if (lesson != -1) {
                int[] order;
                // Stage 0..5 maps to rows 1..6 and stage 6 to row 0, so lesson must be
                // -1..6.
                order = new int[] {1, 2, 3, 4, 5, 6, 0};
                selectedRow = order[lesson];
              }
              break;
            case 16:
              setOffset(9, 9);
              switch (difficulty) {
                case 1:
                  if (gameMode == 3) {
                    drawTextAt(labels[0][0], 56, 0);
                    break;
                  }
                  Cache.writeTitle(difficulty2,
                      lastOption,
                      anchorIndex,
                      0);
                  break;
                case 2:
                  drawTextAt(labels[0][0], 14, 0);
                  break;
                case 3:
                  if (gameMode == 3) {
                    drawTextAt(labels[0][0], 56, 0);
                    break;
                  }
                  int shirtIdx = 0;
                  if (byteBlock[29] > 8) {
                    shirtIdx = 0;
                  } else {
                    switch (byteBlock[29]) {
                      case 2:
                        shirtIdx = 3;
                        break;
                      case 4:
                        shirtIdx = 2;
                        break;
                      case 8:
                        shirtIdx = 1;
                        break;
                    }
                  }
                  setLabelNumber(0, 19, byteBlock[25] + 1);
                  labels[0][0] = extractLine(labels[0][0], 57, shirtIdx);
                  TextBuffer[] textArr = labels[0];
                  int modeSaved;
                  TextBuffer textRef = labels[0][0];
                  modeSaved = mode;
                  textArr[0] = extractLine(textRef, 57, shirtIdx);
                  break;
              }
              labels[0][1] = copyText(labels[0][1], iconLabels[0]);
              labels[0][2] = copyText(labels[0][2], iconLabels[1]);
              break;
            case 18:
              {
                labels[0][0] = copyText(labels[0][0], nameLabel);
                int[] rowData;
                rowData = Pitch.players[GameState.userSide()][selectedPlayer];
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
                labels[1][0] = textFromString(labels[1][0], new StringBuffer().append(pct).append("%").toString());
                pointsLeft = computeRating();
                // pointsLeft is in tenths, so 73 prints as "7.3".
                labels[1][1] = textFromString(labels[1][1], new StringBuffer().append(pointsLeft / 10).append(".").append(pointsLeft % 10).toString());
                break;
              }
          }
          break;
      }
    // repaintCount is set to 1 again after all entry work.
    repaintCount = 1;
  }

}

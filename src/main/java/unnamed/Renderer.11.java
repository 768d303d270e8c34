package unnamed;

final class Renderer {

    private static void swapEntries2(int first, int second, int side) {
        int index = side == GameState.userSide() ? 0 : 1;
        // Ordering the indices makes the result the same whichever order they are passed in.
        if (first > second) {
            int tmp = first;
            first = second;
            second = tmp;
        }
        if (matchInProgress) {
            // If the selected row is one of the two, the selection switches to the other one.
            if (Pitch.selectedId() == Pitch.players[side][first]) {
                Pitch.setSelected(Pitch.players[side][second]);
            } else if (Pitch.selectedId() == Pitch.players[side][second]) {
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

    private static boolean hasFocusPlayer() {
        if (matchInProgress && Pitch.focusPlayer != null) {
            return true;
        }
        return false;
    }

    private static void applySubstitution(int index, boolean flag) {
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
        // axisScores and squadValues are swapped by field 11, and only for the home side.
        if (home) {
            int score = cellScores[replacementRow[11]];
            cellScores[replacementRow[11]] = cellScores[substitutedRow[11]];
            cellScores[substitutedRow[11]] = score;
            int value = squadValues[replacementRow[11]];
            squadValues[replacementRow[11]] = squadValues[substitutedRow[11]];
            squadValues[substitutedRow[11]] = value;
        }
        if (hasFocusPlayer()) {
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
                    } while ((totalHeight += lineHeight(font)) < height + 40 && state[2] < maxLines);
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
                        if (state[1] < y - 20 && state[3] + state[2] < maxLines) {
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

    public static void resetSideCounters() {
        sideCounters[0] = 0;
        sideCounters[1] = 0;
    }

    private static void initScorerLists() {
        scorerLists = new TextBuffer[2];
        lastScorerTexts = new TextBuffer[2];
        teamEventTable = new int[2][9];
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
            // text 658 (643 + 15, drawTextAt adds its two ids) in brackets.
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
                drawTextAt(currentText, 643, 15);
                scorerLists[side].append(currentText);
                scorerLists[side].append(")");
                lastScorerTexts[side].append(" (");
                drawTextAt(currentText, 643, 15);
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
            // baseAttributes.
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
            // playerStats[id] keeps a call count in bits 0-2 and a level in bits 3-5.
            // playerStats[id + 20] keeps a total in bits 8-15 and a second counter in bits 16-23.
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
                int tileY = y + offsetY;
                int tileX = x + offsetX;
                Sprite.drawPixels(g, tilePixels, tileX, tileY, 64, 48, true);
            }
        }
    }

    public static void drawMessageScreen(GraphicsWrapper g, int x, int y) {
        g.setClip(0, 0, 320, 240);
        g.setColor(12662042);
        g.fillRect(0, 0, 320, 240);
        // The message is rebuilt only when messageIndex changes. messageIndex starts at -1 and
        // must be a valid index into messages before the first call.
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
        int role = Tables.positionOf(player[55]);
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
     * The attribute checked for 100 is playerAttributes[33 + i], where i is the index that gets
     * the largest share. Roles other than 1-3 leave attributePoints untouched.
     */
    private static void distributePoints(int points) {
        int[] player = Pitch.players[GameState.userSide()][selectedPlayer];
        switch (Tables.positionOf(player[55])) {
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

    private static void resetSequence() {
        carouselIndex = 0;
        forwardPressed = false;
        backPressed = false;
        // A fresh identity order 0 to sequenceLength - 1 is built on every call.
        mainMenuItems = new int[carouselSize];
        for (int i = 0; i < carouselSize; i++) {
            mainMenuItems[i] = i;
        }
    }
}

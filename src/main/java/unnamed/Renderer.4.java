package unnamed;

/**
 * Static drawing for screen elements described by byte command lists. All state lives in static
 * fields, so every draw shares the same scratch buffers and caches.
 */
final class Renderer {
    // Draws one element of a command list: byte 0 is the element type, byte 1 enables it.
    private static void drawElement(
        int start, boolean rowSelected, int x, int y, int width, int height, int align) {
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
                // When Sprite.mirrorFlag is set, most types are shifted 40 pixels right and 40 up.
                // Types 4, 6, 10 and 11 are not shifted.
                if (Sprite.mirrorFlag != 0) {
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
                if (Sprite.mirrorFlag != 0) {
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
                if (Sprite.mirrorFlag != 0) {
                    // With the mirror flag, a full-width 240 box is widened to 320 instead of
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
                // When the row is not selected, the size stored in bytes 2 and 3 (0 to 255)
                // replaces the caller's width and height.
                if (!rowSelected) {
                    width = commandData[start + 2] & 0xff;
                    height = commandData[start + 3] & 0xff;
                }
                graphics.setClip(0, 0, 240, 320);
                // A negative byte 13 adds a solid block one pixel right and down, drawn before the
                // body so the body covers all but its right and bottom edge.
                if (commandData[start + 13] < 0) {
                    graphics.setColor(commandData[start + 10] & 0xff0000
                        | commandData[start + 11] & 65280
                        | commandData[start + 12] & 0xff);
                    Sprite.fillRectangle(graphics, x + 1, y + 1, width, height);
                }
                // Byte 14 is the alpha. 255 always takes the plain fill-and-border path at the
                // end. Other values are blended only while paused is set; otherwise
                // drawTiledBackground paints the box.
                if (paused
                    && (commandData[start + 14] & 0xff) != 255) {
                    // Translucent fill, drawn in 32x32 tiles from a cached pixel block
                    int argb = (commandData[start + 14] & 0xff) << 24
                        | (commandData[start + 4] & 0xff) << 16
                        | (commandData[start + 5] & 0xff) << 8
                        | commandData[start + 6] & 0xff;
                    // Bytes 14, 4, 5, 6 form the ARGB value; alpha 128 with RGB 16, 32, 48 gives
                    // 0x80102030.
                    if (workLength != argb) {
                        for (int k = 0; k < 1024; k++) {
                            fillBuffer[k] = argb;
                        }
                        workLength = argb;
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
                } else if (!paused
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
                int current;
                // Bytes 5 to 8 hold a big-endian int compared against byte 4, which is read
                // signed. Below that limit the width shrinks in proportion: 3 of 6 on a 120-pixel
                // box gives 60. At or above it, the full width is used.
                if ((current = (commandData[start + 5] & 0xff) << 24
                    | (commandData[start + 6] & 0xff) << 16
                    | (commandData[start + 7] & 0xff) << 8
                    | commandData[start + 8] & 0xff) < commandData[start + 4]) {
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
                if (Sprite.mirrorFlag != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] != 0) {
                    // Bytes 4 and 5 form a 16-bit text id, and byte 6 is passed along with it. The
                    // line extracted replaces currentText.
                    currentText = extractLine(currentText,
                        (commandData[start + 4] & 0xff) << 8
                            | commandData[start + 5] & 0xff,
                        commandData[start + 6] & 0xff);
                    // In mode 1, a few texts are wrapped into a box when byte 7's font measures
                    // them wider than the element. These are the ones where the id plus byte 6 is
                    // 333, 175 or 94, or whose content equals titleText. Every other text, and one
                    // in font 3, takes the single-line renderPanel path below.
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
                            // Layout into barRow is redone only when barRow[1] differs from y.
                            // While it matches, the earlier layout is reused.
                            if (barRow[1] != y) {
                                initScroller(barRow, 3, x, y, width, height,
                                    currentText,
                                    commandData[start + 7] & 0xff,
                                    false, 1, 0, true);
                            }
                            drawScroller(graphics, x, y, width, height,
                                currentText,
                                commandData[start + 7] & 0xff,
                                commandData[start + 8] & 0xff, barRow,
                                1, 0);
                            break;
                        }
                    }
                    renderPanel(x, y,
                        commandData[start + 7] & 0xff,
                        currentText, 0, currentText.length(),
                        commandData[start + 8] & 0xff, 16 | anchor);
                }
                break;

            case 8:
                if (Sprite.mirrorFlag != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] != 0) {
                    currentText = extractLine(currentText,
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
                    drawHighlight(graphics, scrollOffset, x, y,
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
                if (Sprite.mirrorFlag != 0) {
                    x += 40;
                    y -= 40;
                }
                if (commandData[start + 1] != 0) {
                    // Bytes 6 to 9 hold the number as a big-endian int. Byte 4 is the font and
                    // byte 5 the colour passed to renderPanel.
                    int number = (commandData[start + 6] & 0xff) << 24
                        | (commandData[start + 7] & 0xff) << 16
                        | (commandData[start + 8] & 0xff) << 8
                        | commandData[start + 9] & 0xff;
                    // Every value below 1000, negatives included, takes this short path into
                    // counterText. For example, -42 gives "-42" with length 3.
                    if (number < 1000) {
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
                        renderPanel(x, y, commandData[start + 4] & 0xff,
                            counterText, 0, length,
                            commandData[start + 5] & 0xff, 16 | anchor);
                        break;
                    }
                    // Larger numbers: fixed digit count, leading zeros optional
                    byte[] buffer = stateFlags;
                    // Byte 2 is how many low-order digits are printed, and byte 3 whether leading
                    // zeros are kept. stateFlags needs room for that many bytes.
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
                    TextBuffer decoded = decodeString(stateFlags, 0, pos);
                    currentFrame = decoded.copy();
                    renderPanel(x, y, commandData[start + 4] & 0xff,
                        currentFrame, 0, pos,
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
                // Taken before the mirror shift below, so it uses the unshifted x.
                int centerX = x + width / 2;
                // Rows come in groups of 11 selected by params[144]. Group 2 starts at entry 22 of
                // squadValues, cellScores and formationSlots[0].
                int rowBase = params[144] * 11;
                if (Sprite.mirrorFlag != 0) {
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
                                        renderPanel(centerX, y - 1, 1, labels[1][0], 0,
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
                                        int frameA;
                                        int countA;
                                        // A zero count at value+121, +132 or +110 shows an empty
                                        // frame. A separate empty frame is used for the selected
                                        // row, where value equals selectedRow - firstOptionRow. A
                                        // non-zero count shows the filled frame and its number.
                                        if (params[value + 121] == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                frameA = 5;
                                            } else {
                                                frameA = 3;
                                            }
                                            countA = 0;
                                        } else {
                                            countA = params[value + 121];
                                            frameA = 0;
                                        }
                                        int frameB;
                                        int countB;
                                        if (params[value + 132] == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                frameB = 5;
                                            } else {
                                                frameB = 3;
                                            }
                                            countB = 0;
                                        } else {
                                            countB = params[value + 132];
                                            frameB = 1;
                                        }
                                        int frameC;
                                        int countC;
                                        if (params[value + 110] == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                frameC = 9;
                                            } else {
                                                frameC = 8;
                                            }
                                            countC = 0;
                                        } else {
                                            countC = params[value + 110];
                                            frameC = 7;
                                        }
                                        int frameD;
                                        // The fourth icon shows whether any of bits 0x1c0 are set
                                        // in the playerFlags entry for this row. When they are clear,
                                        // the selected row again gets its own frame.
                                        if ((playerFlags[formationSlots[0][value + rowBase]] & 0x1c0) == 0) {
                                            if (value == selectedRow - firstOptionRow) {
                                                frameD = 6;
                                            } else {
                                                frameD = 4;
                                            }
                                        } else {
                                            frameD = 2;
                                        }
                                        int iconY = y + (boxHeight - sprites[8].getFrameHeight(0)) / 2;
                                        sprites[8].draw(graphics, x, iconY, frameC, 0, 20, 0);
                                        if (countC != 0) {
                                            // decodeBuffer and labels[1][0] are shared scratch.
                                            // Each count overwrites the previous one, so it must
                                            // be drawn before the next is built.
                                            decodeBuffer.setLength(0);
                                            decodeBuffer.appendNumber(countC);
                                            labels[1][0] = decodeBuffer.copy();
                                            renderPanel(x + sprites[8].getFrameWidth(frameC) + 2,
                                                iconY, 1, labels[1][0], 0,
                                                decodeBuffer.length(), textColor, 20);
                                        }
                                        // Positions advance by frameC's width, then frame 0's,
                                        // then frame 1's, each plus the gap.
                                        int pos = sprites[8].getFrameWidth(frameC) + gap;
                                        sprites[8].draw(graphics, x + pos, iconY, frameA, 0, 20, 0);
                                        if (countA != 0) {
                                            decodeBuffer.setLength(0);
                                            decodeBuffer.appendNumber(countA);
                                            labels[1][0] = decodeBuffer.copy();
                                            renderPanel(x + pos + sprites[8].getFrameWidth(0) + 2,
                                                iconY, 1, labels[1][0], 0,
                                                decodeBuffer.length(), textColor, 20);
                                        }
                                        pos += sprites[8].getFrameWidth(0) + gap;
                                        sprites[8].draw(graphics, x + pos, iconY, frameB, 0, 20, 0);
                                        if (countB != 0) {
                                            decodeBuffer.setLength(0);
                                            decodeBuffer.appendNumber(countB);
                                            labels[1][0] = decodeBuffer.copy();
                                            renderPanel(x + pos + sprites[8].getFrameWidth(0) + 2,
                                                iconY, 1, labels[1][0], 0,
                                                decodeBuffer.length(), textColor, 20);
                                        }
                                        pos += sprites[8].getFrameWidth(1) + gap;
                                        sprites[8].draw(graphics, x + pos, iconY, frameD, 0, 20, 0);
                                        break;
                                    }

                                    default:
                                        break;
                                }
                                break;

                            case 2: {
                                int labelHeight = lineHeight(1) + 4;
                                // For selectedRow 0 and 1, an icon with the colorTable pixel block is
                                // shown instead of the numbered badge. The block is 50x41 and
                                // offset 13 pixels up and left.
                                if (selectedRow < 2) {
                                    y += 8;
                                    int iconX = x + (width - sprites[2].getFrameWidth(0)) / 2;
                                    int iconY = y + (boxHeight - sprites[2].getFrameWidth(0)
                                        - (labelHeight << 1) - 4) / 2;
                                    int iconIndex = HudInfo.currentIconIndex();
                                    Sprite.drawImage(graphics, badgeImages[iconIndex], iconX, iconY);
                                    Sprite.drawPixels(graphics, colorTable, iconX - 13, iconY - 13, 50, 41, true);
                                    break;
                                }
                                int badgeX = x + (width - sprites[11].getFrameWidth(0)) / 2;
                                int badgeY = y + (boxHeight - sprites[11].getFrameHeight(0)
                                    - (labelHeight << 1) - 4) / 2;
                                sprites[11].draw(graphics, badgeX, badgeY, 0, 0, 20, 0);
                                int row = selectedRow - firstOptionRow;
                                int shirtNumber = params[row + 77];
                                int variant = isDarkTeam ? 1 : 0;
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
                                drawTextAt(labels[1][1], 27, params[row + 146]);
                                renderPanel(x + width / 2, labelY + 2, 1, labels[1][1], 0,
                                    labels[1][1].length(), 1, 17);
                                labelY -= labelHeight + 4;
                                graphics.setColor(13750496);
                                graphics.fillRect(x, labelY, width, labelHeight);
                                renderPanel(x + width / 2, labelY + 2, 1, labels[1][0], 0,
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
                                int now;
                                // Frames advance at most one per call, once more than 1000/animFps
                                // ms has passed (83 ms at 12 fps), so animFps must not be 0. The
                                // int cast still gives correct differences across wrap-around for
                                // gaps under about 24 days.
                                if ((now = (int) GameView.elapsedTime()) - lastFrameTime > 1000 / animFps) {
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
                                // The panel uses the current clipStack entry rather than x and y,
                                // so the mirror shift is applied to those coordinates here.
                                int clipX = clipStack[clipDepth][0];
                                int clipY = clipStack[clipDepth][1];
                                int clipWidth = clipStack[clipDepth][2];
                                int clipHeight = clipStack[clipDepth][3];
                                if (Sprite.mirrorFlag != 0) {
                                    clipX += 40;
                                    clipY -= 40;
                                }
                                drawFrameBorder(clipX, clipY, clipWidth, clipHeight);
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
                                Sprite.drawPixels(graphics, colorTable, x, y, width, boxHeight, true);
                                break;

                            case 13:
                                // bufferBytes entries are signed bytes used as columns of
                                // playerRecords[recordCursor]. index+styleIndex must stay below
                                // 10.
                                loadFlagSprite(0, playerRecords[recordCursor][0
                                    + bufferBytes[index + styleIndex]]);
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
                                    int leftIndex;
                                    // Indices wrap once around carouselSize. That is enough while
                                    // carouselIndex is in range and carouselSize is at least 2.
                                    if ((leftIndex = carouselIndex - k) < 0) {
                                        leftIndex = carouselSize + leftIndex;
                                    }
                                    int rightIndex;
                                    if ((rightIndex = carouselIndex + k) > carouselSize - 1) {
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
                                    drawTextAt(currentText, textId, 0);
                                    int textX;
                                    int textY;
                                    // With the mirror flag, the caption moves from (120, 224) to
                                    // (224, 200).
                                    if (Sprite.mirrorFlag != 0) {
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
                                drawTextAt(currentText, 89, 0);
                                Sprite.fontInstance.setColor(16777215);
                                renderPanel(7, 38, 3, currentText, 0,
                                    currentText.length(), 0, 20);
                                break;
                            }

                            case 15:
                                loadFlagSprite(0, gameState[29]);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;

                            case 16: {
                                int flagId;
                                // When gameState[7] is 1, the flag id comes from the fixed table.
                                // Otherwise the slot index is looked up in the playerRecords row
                                // gameState[30]. Kind 17 reads column 1 of the same tables.
                                if (gameState[7] == 1) {
                                    flagId = Cache.fixedIds[index][0];
                                } else {
                                    flagId = playerRecords[gameState[30]][0 + Cache.slotIndices[index][0]];
                                }
                                loadFlagSprite(0, flagId);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;
                            }

                            case 17: {
                                int flagId;
                                if (gameState[7] == 1) {
                                    flagId = Cache.fixedIds[index][1];
                                } else {
                                    flagId = playerRecords[gameState[30]][0 + Cache.slotIndices[index][1]];
                                }
                                loadFlagSprite(0, flagId);
                                sprites[2].draw(graphics, x, y, params[5], 0, 20, 0);
                                break;
                            }

                            case 18:
                            case 19: {
                                // Kinds 18 and 19 both draw the flag stored in byte 1 of the
                                // item's row.
                                int item = itemIndex[index];
                                loadFlagSprite(0, squadRows[item][1]);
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
                                // flag is cleared and teamEventTable[index][2] reset to 0.
                                // HudInfo.textSet picks scorerLists or lastScorerTexts, and the
                                // layout and the draw below must use the same set.
                                if (scorersVisible[index]) {
                                    if (HudInfo.textSet == 0) {
                                        initScroller(teamEventTable[index], 3, x, y,
                                            width, boxHeight, scorerLists[index], 1, false,
                                            1, 0, false);
                                        scorersVisible[index] = false;
                                        teamEventTable[index][2] = 0;
                                    } else {
                                        initScroller(teamEventTable[index], 3, x, y,
                                            width, boxHeight, lastScorerTexts[index], 1,
                                            false, 1, 0, false);
                                        scorersVisible[index] = false;
                                        teamEventTable[index][2] = 0;
                                    }
                                }
                                if (HudInfo.textSet == 0) {
                                    drawScroller(graphics, x, y, width, boxHeight,
                                        scorerLists[index], 1, 1,
                                        teamEventTable[index], 1, 0);
                                } else {
                                    drawScroller(graphics, x, y, width, boxHeight,
                                        lastScorerTexts[index], 1, 1,
                                        teamEventTable[index], 1, 0);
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
                                int clipX = clipStack[clipDepth][0];
                                int clipY = clipStack[clipDepth][1];
                                int clipWidth = clipStack[clipDepth][2];
                                int clipHeight = clipStack[clipDepth][3];
                                if (Sprite.mirrorFlag != 0) {
                                    clipX += 40;
                                    clipY -= 40;
                                }
                                drawFrameBorder(clipX, clipY, clipWidth, clipHeight);
                                break;
                            }

                            case 5:
                                Sprite.drawPixels(graphics, colorTable, x, y,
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
}

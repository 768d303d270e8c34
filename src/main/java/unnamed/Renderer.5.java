package unnamed;

// Part of the renderer: reads node data from the command buffer and draws it. The remaining
// members of this class, among them readByte() and drawElement(...), are declared in other parts.
final class Renderer {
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
            case 16:
                size = 21;
                break;
        }
        return size;
    }

    private static void copyStream() {
        // arraycopy throws if activeMode is below frameDelay.
        int len = activeMode - frameDelay;
        System.arraycopy(screenData, frameDelay, commandData, 0, len);
    }

    // Patches bytes of the command buffer; the values are read in any case but only stored when write is set.
    private static void decodeFrame(boolean write) {
        int count = readByte();
        for (int i = 0; i < count; i++) {
            int tag = readByte();
            int span;
            // Destination is the 16-bit little-endian base stored at commandData[2*tag], plus the
            // span byte plus 1. For example, base bytes 0x10,0x01 give 272, and a span byte of 3
            // gives 276.
            int dst = (span = readByte() + 1)
                    + ((commandData[tag << 1] & 0xFF) | ((commandData[(tag << 1) + 1] & 0xFF) << 8));
            int flags = readByte();
            int extra = 0;
            if ((flags & 0xC0) != 0) {
                extra = readByte();
            }
            int bit = 0;
            // The low 3 bits of flags give how many bytes are written, from 0 to 7. Bit 0x40 wins
            // over 0x80. Bit 0x80 writes params[extra] high byte first. With a count of 4 and
            // 0x01020304, it writes 01, 02, 03, 04.
            while (bit < (flags & 7)) {
                int value;
                if ((flags & 0x40) != 0) {
                    value = 0;
                    if (clipState[7] > 0 || maxLines > duration) {
                        value = 1;
                    }
                } else if ((flags & 0x80) != 0) {
                    value = (params[extra] >> (((flags & 7) - 1 - bit) << 3)) & 0xFF;
                } else {
                    // This byte is consumed even when write is false, so the stream stays aligned
                    // for the next entry.
                    value = readByte();
                }
                if (write) {
                    commandData[dst] = (byte) value;
                }
                bit++;
                dst++;
            }
        }
    }

    // Draws one node and its children; returns the updated node counter.
    private static int renderNode(int node, int flags, int dx, int dy) {
        int clipSlot = 0xFF;
        int[] regs = rBuffer;
        int header = readByte();
        for (int k = 0; k < 4; k++) {
            int v = (screenData[dataPos] & 0xFF) | ((screenData[dataPos + 1] & 0xFF) << 8);
            dataPos += 2;
            regs[k] = v;
        }
        if ((flags & 1) != 0) {
            flags = 0;
            regs[0] -= clipState[1];
            regs[1] -= clipState[6];
            // This flag makes the node hidden when its row falls outside 0..clipState[8]. The flag
            // is passed on, so the children are hidden as well.
            if (clipState[7] > 0 && (regs[1] < 0 || regs[1] >= clipState[8])) {
                flags = 2;
            }
        }
        regs[0] += dx;
        regs[1] += dy;
        int px = regs[0];
        int py = regs[1];
        int paletteA;
        int childCount;
        int layer;
        if ((header & 3) < 2) {
            int paletteB = 0xFF;
            paletteA = 0xFF;
            childCount = readByte();
            if ((header & 0x80) != 0) {
                paletteA = readByte();
            }
            if ((header & 0x40) != 0) {
                paletteB = readByte();
            }
            if (hasData && paletteB != 0xFF) {
                paletteA = paletteB;
            }
            if ((header & 0x20) != 0) {
                readByte();
                // This replaces flags entirely, dropping a hide flag set above. Children then get
                // the clipState offset.
                flags = 1;
            }
            if ((header & 0x10) != 0) {
                px -= clipState[1];
            }
            if ((header & 8) != 0) {
                clipSlot = readByte();
            }
            // Leaf nodes never refresh regs[4..7], so their layout cases below measure against the
            // box last stored here by any container node. For the same reason, rBuffer is one
            // static array shared by every recursion level.
            System.arraycopy(regs, 0, regs, 4, 4);
            layer = 0;
        } else if ((header & 3) == 3) {
            int frame = readByte();
            // This resets the command buffer before patching. The copy at 204 restores it after
            // the subtree, undoing both decodeFrame passes.
            copyStream();
            decodeFrame(true);
            if ((header & 0x80) != 0) {
                // Bit 0x80 arms hasData only when bitCount is 0 or this node is selectedRow. It
                // then skips 4 bytes and a length-prefixed block, and counts the node.
                if (bitCount == 0 || selectedRow == node) {
                    hasData = true;
                    hintCount = dataPos;
                }
                dataPos += 4;
                int skip = readByte();
                dataPos += skip;
                node++;
            }
            int savedPos = dataPos;
            // The frame table at imageCount holds one 16-bit little-endian start offset per frame.
            dataPos = (screenData[imageCount + (frame << 1)] & 0xFF)
                    | ((screenData[imageCount + (frame << 1) + 1] & 0xFF) << 8);
            readByte();
            decodeFrame(hasData);
            renderNode(node, flags, px, py);
            // hasData is cleared after the subtree, so it affects only the referenced frame's
            // patching and palette choice.
            hasData = false;
            copyStream();
            dataPos = savedPos;
            return node;
        } else {
            paletteA = readByte();
            layer = readByte();
            childCount = 0;
        }
        // Flag 2 suppresses this node's own drawing and clip slot, but its children are still
        // visited.
        if ((flags & 2) != 0) {
            paletteA = 0xFF;
            clipSlot = 0xFF;
        }
        if (paletteA != 0xFF && (flags & 2) == 0) {
            int colorA = (commandData[paletteA << 1] & 0xFF) | ((commandData[(paletteA << 1) + 1] & 0xFF) << 8);
            int mode = Renderer.mode;
            int half = layer >> 2;
            // box aliases regs, so every layout change to box[0] or box[1] moves where drawElement
            // draws this node.
            int[] box = regs;
            int modeSel = mode;
            int bx = box[0];
            int by = box[1];
            int bw = box[2];
            int bh = box[3];
            boolean doDraw = true;
            if (modeSel == 1 && currentScreen == 20 && !soundOn) {
                doDraw = false;
            }
            switch (modeSel) {
                case 1:
                    if (half == 35) {
                        if (hasData) {
                            counterB = 15;
                        }
                    } else if (half == 36) {
                        counterB = 0;
                    } else if (half == 40) {
                        Cache.paint(graphics);
                    } else if (half == 41) {
                        graphics.setClip(bx, by, bw, bh);
                        sprites[25].draw(graphics, bx, by, 0, 0, 20, 0);
                        int bottom = by + bh;
                        int right = bx + bw;
                        for (int n = 1; n < 11; n++) {
                            int hi = 0;
                            // hi selects the alternate sprite frame, so the frame index is twice
                            // the table entry plus hi.
                            if (Tables.chosenValue[params[3]] == Tables.setValues[Tables.setIndex[params[3]]][n]) {
                                hi = 1;
                            }
                            sprites[26].draw(graphics, right - animTable[n][0], bottom - animTable[n][1],
                                    (animTable[n][2] << 1) + hi, 0, 3, 0);
                        }
                    } else if (half == 47) {
                        layerIndex++;
                        soundOn = true;
                        // layerIndex counts draws. Once it passes countC, sound is turned off
                        // and this element is hidden.
                        if (layerIndex > countC) {
                            soundOn = false;
                            doDraw = false;
                        }
                    } else if (half == 48) {
                        soundOn = true;
                    } else if (half == 44 || half == 45) {
                        int[] pts = new int[12];
                        int cx = bx + (bw >> 1) - 1;
                        int cy = by + (bh >> 1) - 1;
                        int[] order = {3, 0, 4, 1, 5, 2};
                        // This resets the clip to the full 240x320 area, undoing any box clip set
                        // earlier.
                        graphics.setClip(0, 0, 240, 320);
                        sprites[20].draw(graphics, bx, by, 0, 0, 20, 0);
                        sprites[20].draw(graphics, bx, by, language + 1, 0, 20, 0);
                        if (half == 44) {
                            graphics.setColor(16763955);
                            int idx = 0;
                            for (int a = 0; a < 3; a++) {
                                for (int b = 0; b < 2; b++) {
                                    int slot = order[idx];
                                    int val, min, max;
                                    // The value is clamped to 55..100 and scaled to 0..28. For
                                    // example, 100 gives 28, 80 gives 25*28/45 = 15, and 55 or
                                    // less gives 0.
                                    int len = ((max = MathUtil
                                        .max(min = MathUtil.min(val = config[slot + 33], 100), 55)) - 55) * 28 / 45;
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
                            int[] src = boardCells[0];
                            if (currentScreen == 0 && selectedRow >= firstOptionRow) {
                                scoreSlots[0] = params[33 + (selectedRow - 2)];
                                scoreSlots[1] = params[44 + (selectedRow - 2)];
                                scoreSlots[2] = params[55 + (selectedRow - 2)];
                                scoreSlots[3] = params[66 + (selectedRow - 2)];
                                scoreSlots[4] = params[55 + (selectedRow - 2)];
                                scoreSlots[5] = params[55 + (selectedRow - 2)];
                                src = scoreSlots;
                            }
                            for (int a = 0; a < count; a++) {
                                if (currentScreen != 0 || selectedRow < firstOptionRow) {
                                    src = boardCells[a];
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
                                        dx2 = MathUtil.cos(b * 42) >> 16;
                                        dy2 = MathUtil.sin(b * 42) >> 16;
                                    }
                                    graphics.drawLine(x1, y1, x2, y2);
                                    graphics.drawLine(x1 + dx1, y1 + dy1, x2 + dx2, y2 + dy2);
                                }
                            }
                        }
                    }
                    if (half == 1) {
                        box[0] = (short) box[4];
                        // This centres vertically in the stored box. For example, y 100, box
                        // height 40 and element height 10 give 115.
                        box[1] = (short) (box[5] + box[7] / 2 - box[3] / 2);
                    }
                    if (half >= 2 && half <= 11) {
                        int gx = 0;
                        int gy = 0;
                        int rows = Tables.rowSizes[params[1]][0];
                        int col = 0;
                        // half becomes 1..10. The loop subtracts row sizes to find the column col,
                        // the index gx within that row and the row size gy. If half lies past
                        // every row, gx and gy stay 0 and y stays at box[5].
                        half--;
                        for (int n = 0; n < rows; n++) {
                            if (half <= Tables.rowSizes[params[1]][n + 1]) {
                                gx = half;
                                gy = Tables.rowSizes[params[1]][n + 1];
                                break;
                            }
                            half -= Tables.rowSizes[params[1]][n + 1];
                            col++;
                        }
                        // Scaling by 32015 and back keeps precision in integer math. For example,
                        // with rows 3, col 0 and width 100: 32015/4 = 8003, then 8003*100/32015 =
                        // 24.
                        box[0] = (short) (box[4] + 32015 * (col + 1) / (rows + 1) * box[6] / 32015);
                        box[1] = (short) (box[5] + gx * 24622 / (gy + 1) * box[7] / 24622);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16711680);
                        graphics.drawRect(box[0], box[1], 1, 1);
                        // The red 1x1 mark shows the anchor. The element is then raised so it sits
                        // about centred on it.
                        box[1] -= box[3] / 2 - 1;
                    }
                    if (half == 30) {
                        box[0] = (short) (box[4] + (box[6] - box[2]) / 2);
                        box[1] = (short) (box[5] + (box[7] - box[3]) / 4);
                        if (params[1] == 4) {
                            box[1] -= (short) ((box[7] - box[3]) / 6);
                        }
                        if (params[1] == 3) {
                            box[1] -= (short) ((box[7] - box[3]) / 8);
                        }
                    } else if (half == 31) {
                        box[0] = (short) (box[4] + (box[6] - box[2]) / 2);
                        box[1] = (short) (box[5] + (box[7] - box[3]) * 3 / 4);
                        if (params[1] == 4) {
                            box[1] += (short) ((box[7] - box[3]) / 4);
                        }
                        if (params[1] == 3) {
                            box[1] += (short) ((box[7] - box[3]) / 8);
                        }
                    } else if (half == 32) {
                        box[0] = (short) (box[4] + (box[6] - box[2]) * 3 / 4);
                        box[1] = (short) (box[5] + (box[7] - box[3]) / 2);
                        if (params[1] == 3) {
                            box[0] -= (short) ((box[6] - box[2]) / 8);
                        }
                    }
                    if (params[1] == 1 && half >= 30 && half <= 32) {
                        box[0] -= (short) ((box[6] - box[2]) / 8);
                    }
                    break;
                case 3:
                    if (half == 35) {
                        if (hasData) {
                            counterB = 10;
                        }
                        break;
                    }
                    if (half == 36) {
                        counterB = 0;
                        break;
                    }
                    if (half == 10) {
                        int[] teamRow;
                        // Bits 5-6 of teamRow[53] move to bits 9-10, the team goes to bit 8
                        // upward, and bits 0-4 keep their positions.
                        int packed = (((teamRow = Pitch.players[GameState.userSide()][Pitch.selectedIndex])[53] >> 5) & 3) << 9
                                | (GameState.userSide() << 8)
                                | (((teamRow[53] >> 3) & 3) << 3)
                                | (((teamRow[53] >> 1) & 3) << 1)
                                | (teamRow[53] & 1);
                        NetLink.draw(graphics, bx - NetLink.offsetX + bw / 2, by, 131, packed, false);
                    }
                    break;
            }
            if (counterB > 0) {
                box[0] += animTimer;
            }
            // animTimer grows by one per draw until it reaches counterB. Clearing counterB stops
            // the x shift but does not reset animTimer.
            if (animTimer < counterB) {
                animTimer++;
                repaintCount = 3;
            }
            if (doDraw) {
                drawElement(colorA, layer != 2, regs[0], regs[1], regs[2], regs[3], layer & 3);
            }
        }
        if (clipSlot != 0xFF && clipDepth < 8) {
            // The box is copied out because rBuffer is shared and the children rendered below
            // overwrite it. The push happens only with a slot set and fewer than 8 entries.
            // Otherwise the slot is cleared, so the pop after the children stays paired with this
            // push.
            System.arraycopy(regs, 0, clipStack[clipDepth++], 0, 4);
        } else {
            clipSlot = 0xFF;
        }
        for (int c = 0; c < childCount; c++) {
            node = renderNode(node, flags, px, py);
        }
        if (clipSlot != 0xFF) {
            int[] saved = clipStack[--clipDepth];
            int colorC;
            // The pop draws with the box saved before the children, its height reduced by
            // listOffset.
            drawElement(colorC = ((commandData[clipSlot << 1] & 0xFF) | ((commandData[(clipSlot << 1) + 1] & 0xFF) << 8)), layer != 2, saved[0],
                    saved[1], saved[2], saved[3] - listOffset, layer & 3);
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
                int raw = readByte();
                // The low 6 bits of the flag byte are stored with the high bit set.
                counterLimits[idx] = (byte) ((raw & 63) | 0x80);
                int packed = (screenData[dataPos] & 0xFF) | ((screenData[dataPos + 1] & 0xFF) << 8)
                        | ((screenData[dataPos + 2] & 0xFF) << 16) | ((screenData[dataPos + 3] & 0xFF) << 24);
                dataPos += 4;
                int entry = packed;
                // With bit 64 set, the value is a config index. A write copies params to config
                // and a read copies back. Without that bit, a read loads the value itself as a
                // constant.
                if ((raw & 64) != 0) {
                    if (write) {
                        config[entry] = params[idx];
                    } else {
                        params[idx] = config[entry];
                    }
                } else if (!write) {
                    params[idx] = entry;
                }
            }
            dataPos = savedPos;
        }
    }

    public static void setOffset(int x, int y) {
        // In state 6 a zero coordinate becomes 9.
        if (GameMain.state == 6) {
            if (x == 0) {
                x = 9;
            }
            if (y == 0) {
                y = 9;
            }
        }
        if (GameMain.state == 6 && GameState.stateId == 1 && (GameState.subState == 11 || GameState.subState == 1) && x == 9 && y == 9) {
            int[] cur = cursorPos;
            cursorPos[1] = 9;
            cur[0] = 9;
            return;
        }
        cursorPos[0] = x;
        cursorPos[1] = y;
    }
}

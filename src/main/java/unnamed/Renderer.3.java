package unnamed;

final class Renderer {

    public static TextBuffer extractLine(TextBuffer buffer, int limit, int index) {
        // With bit 0x8000 set, the low 15 bits choose the label table. Otherwise limit + index is
        // loaded as text and formatted with labels[0].
        if ((limit & 0x8000) != 0) {
            int tableIndex = limit & 32767;
            return labels[tableIndex][index].substring(0, labels[tableIndex][index].length());
        } else {
            ImageLoader.loadText(limit + index, buffer);
            return buffer.format(labels[0]);
        }
    }

    private static int measureText(int ignored, TextBuffer text, int start, int len) {
        Sprite.loadFont();
        // loadFont changes the font, so the cache is cleared to force the next renderPanel to
        // reload.
        cachedStyle = -1;
        return Resources.textWidth(text, 0, len);
    }

    public static void drawText(GraphicsWrapper g, int x, int y, int style, TextBuffer text, int start, int len, int color, int reserved, int width) {
        graphics = g;
        Resources.setGraphics(g);
        renderPanel(x, y, style, text, start, len, color, width);
    }

    public static void renderPanel(int x, int y, int style, TextBuffer text, int start, int len, int colorMode, int fontId) {
        int drawX, drawY;
        // With the mirror flag set, x and y swap and y counts back from 320, so x = 20 lands at
        // drawY = 300.
        if (Sprite.mirrorFlag != 0) {
            drawX = y;
            drawY = 320 - x;
        } else {
            drawX = x;
            drawY = y;
        }

        // The font reloads only when the style or color mode changes.
        if (cachedStyle != style || cachedMode != colorMode) {
            Sprite.loadFont();
            cachedMode = colorMode;
            cachedStyle = style;
        }

        // Slanted text: characters are placed one by one along the angle until x reaches 90,
        // then the rest is drawn in one piece
        if (mode == 1 && style == 3) {
            int originX = drawX;
            int originY = drawY;
            int distance = 0;
            int charX = originX;

            for (int i = 0; i < len; ++i) {
                // The test uses the previous character's x, so the first character placed at or
                // past 90 is still drawn on its own before the rest is drawn in one piece.
                if (charX < 90) {
                    // cos and sin are scaled by 65536, so each product is shifted right 16 to get
                    // pixels along the slant.
                    charX = originX + (MathUtil.cos(71) * distance >> 16);
                    Resources.drawSubstring(text, i, 1, charX, originY + (MathUtil.sin(71) * distance >> 16), Sprite.identity(fontId));

                    Sprite.loadFont();
                    cachedStyle = -1;

                    int advance = Resources.textWidth(text, i, 1) + 1;

                    // Distance to the next character along the slant
                    int stepX = (MathUtil.cos(71) * advance >> 16) + 2;
                    int stepY = MathUtil.sin(71) * advance >> 16;
                    distance += MathUtil.sqrt(stepX * stepX + stepY * stepY);
                }
                else {
                    int restX = originX + (MathUtil.cos(71) * distance >> 16);
                    int restY = originY + (MathUtil.sin(71) * distance >> 16);
                    Sprite.loadFont();
                    cachedMode = colorMode;
                    // Setting the cache to style 0 means a following style-0 call with the same
                    // color mode skips the font reload.
                    cachedStyle = 0;

                    Resources.drawSubstring(text, i, len - i, restX, restY + 2, Sprite.identity(fontId));
                    return;
                }
            }
            return;
        }

        // FONT COLORS
        if (style == 0) {
            if (colorMode == 0 || colorMode == 1 || colorMode == 2 || colorMode == 5) {
                Sprite.fontInstance.setColor(16777215);
            } else if (colorMode == 3) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 4) {
                Sprite.fontInstance.setColor(16485128);
            }
        } else if (style == 1) {
            if (colorMode == 1) {
                Sprite.fontInstance.setColor(16777215);
            } else if (colorMode == 0) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 2) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 3) {
                Sprite.fontInstance.setColor(0);
            } else if (colorMode == 5) {
                Sprite.fontInstance.setColor(16458760);
            }
        } else if (style == 2) {
            if (colorMode == 0) {
                Sprite.fontInstance.setColor(16777215);
            }
        } else if (style == 3) {
            if (colorMode == 0) {
                Sprite.fontInstance.setColor(16777215);
            }
        } else if (mainMenuItems[carouselIndex] == 1) {
            Sprite.fontInstance.setColor(16458760);
        }

        Resources.drawSubstring(text, start, len, drawX, drawY, Sprite.identity(fontId));
    }

    private static int layoutText(int ignored, TextBuffer text, int ignoredStart, int len, int page, int widthLimit) {
        Sprite.loadFont();
        cachedStyle = -1;

        short[] wordPos = lineBreaks;
        char fill = '\\';
        int startIndex = 0;

        if (Resources.fontReady) {
            if (Resources.bitmapFont != null) {
                Resources.bitmapFont.setLineBreak(fill);
                String substring = text.toString();
                substring = substring.substring(startIndex, startIndex + len);
                short[] tempPage = Resources.bitmapFont.wrapText(substring, page, true);
                System.arraycopy(tempPage, 0, wordPos, 0, tempPage.length);
            }
        } else {
            ImageLoader.wrapText(text, startIndex, len, wordPos, page, (short) fill);
        }

        int lineHeight = Resources.getLineHeight();
        // This is the number of whole lines that fit, e.g. 100 / 12 = 8.
        duration = widthLimit / lineHeight;
        maxLines = lineBreaks[0];

        // params[253] is 1 only when scrolled below the first line.
        if (scrollOffset <= 0) {
            params[253] = 0;
        } else {
            params[253] = 1;
        }

        // params[254] is 1 while lines remain below the view, e.g. 5 + 8 < 20.
        if (scrollOffset + duration >= maxLines) {
            params[254] = 0;
        } else {
            params[254] = 1;
        }

        // This is the height of all wrapped lines, not just the visible ones.
        return maxLines * lineHeight;
    }

    // Get font height for the active font.
    public static int lineHeight(int style) {
        Sprite.loadFont();
        cachedStyle = -1;
        return Resources.getLineHeight();
    }

    public static void drawHighlight(GraphicsWrapper g, int start, int x, int y, int fontStyle, TextBuffer text, int colorMode, int fontID) {
        Resources.setGraphics(g);

        if (cachedStyle != fontStyle || cachedMode != colorMode) {
            Sprite.loadFont();
            cachedMode = colorMode;
            cachedStyle = fontStyle;
        }

        int count = duration;
        // count is clamped to the lines left after start, and it is computed before start is
        // adjusted below.
        if (maxLines - start <= count) {
            count = maxLines - start;
        }

        if (start < 1) {
            start = 1;
        }

        // Line entries begin at index 1 because lineBreaks[0] holds the line count.
        if (start != 1) {
            ++start;
        }

        // If start runs past the last line, every line is drawn from the first.
        if (start > maxLines) {
            start = 1;
            count = maxLines;
        }

        graphics.setColor(16777215);
        // graphics is only assigned in drawText, so drawText must have run before this call.
        Resources.drawLines(text, lineBreaks, start, count, x, y - -2, Sprite.identity(fontID));
    }

    private static void drawTiles(int offset, int x, int y, int width, int height, int columns, int rows) {
        int cellHeight = 0;
        // These arrays hold 3 entries, so columns and rows are at most 3.
        int[] colWidths = new int[]{0, 0, 0};
        int[] rowHeights = new int[]{0, 0, 0};
        // The 2 header bytes of this command are skipped, so offset points at its first child
        // cell.
        offset += 2;
        int firstCell = offset;

        // Column widths come from the first row, row heights from the first column
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                if (row == 0) {
                    colWidths[col] = measureWidth(offset);
                }
                if (col == 0) {
                    rowHeights[row] = measureHeight(offset);
                }
                offset += Renderer.measureSize(offset);
            }
        }

        int cell = firstCell;
        int drawY = y;

        for (int row = 0; row < rows; ++row) {
            // The middle row repeats to fill the height
            int repeatY = 1;
            if (row == 1) {
                // If the middle row height is 0, this division throws. For example, 100 - (10 +
                // 10) = 80 and 80 / 16 + 1 = 6 repeats.
                repeatY = (height - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
            }

            int rowStart = cell; // Save row start

            for (; repeatY > 0; repeatY--) {
                int drawX = x;
                cell = rowStart; // Reset horizontal progress

                for (int col = 0; col < columns; ++col) {
                    // The middle column repeats to fill the width
                    int repeatX = 1;
                    if (col == 1) {
                        // With width 100, side columns 10 and a middle of 16, 80 / 16 + 1 = 6
                        // tiles are drawn. Any tile reaching the right column is clipped.
                        repeatX = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                    }

                    int cellWidth = colWidths[col];
                    if (row == 1 && drawY + rowHeights[row] > y + height - rowHeights[2]) {
                        // The last repeat of the middle row is clipped to the bottom row's top
                        // edge. Every cell height is capped at rBuffer[7].
                        cellHeight = MathUtil.min(y + height - rowHeights[2] - drawY, rBuffer[7]);
                    } else {
                        cellHeight = MathUtil.min(rowHeights[row], rBuffer[7]);
                    }

                    for (; repeatX > 0; repeatX--) {
                        if (col == 1 && drawX + colWidths[col] >= x + width - colWidths[2]) {
                            cellWidth = x + width - colWidths[2] - drawX;
                        }

                        drawElement(cell, false, drawX, drawY, cellWidth, cellHeight, 0);
                        drawX += colWidths[col];
                    }

                    if (col == 1) {
                        // Snaps x to the right column however far the repeats overshot.
                        drawX = x + width - colWidths[2];
                    }

                    cell += Renderer.measureSize(cell);
                }

                drawY += cellHeight;
            }

            if (row == 1) {
                // Snaps y to the bottom row so it always sits flush with y + height.
                drawY = y + height - rowHeights[2];
            }
        }
    }

    private static int measureWidth(int pos) {
        int width = 0;
        // Each command is a type byte, one more byte, then its data. Values are read unsigned, 0
        // to 255.
        int type = commandData[pos] & 255;
        pos += 2;
        if (type == 1) {
            width = sprites[commandData[pos] & 255].getFrameWidth(commandData[pos + 1] & 255);
        } else if (type == 16) {
            width = commandData[pos + 1] & 255;
        } else if (type == 3) {
            width = sprites[commandData[pos] & 255].getFrameWidth(0);
        } else if (type == 6) {
            int frameWidth = sprites[commandData[pos] & 255].getFrameWidth(0);
            width = frameWidth * (commandData[pos + 1] & 255);
        } else if (type == 12) {
            width = commandData[pos] & 255;
        } else if (type == 7) {
            width = commandData[pos] & 255;
        } else if (type == 5) {
            width = commandData[pos] & 255;
        } else if (type == 8) {
            width = commandData[pos] & 255;
        } else if (type != 4 && type != 10) {
            if (type == 11) {
                width += measureWidth(pos);
            }
        } else {
            for (int i = 0; i < 3; ++i) {
                width += measureWidth(pos);
                pos += Renderer.measureSize(pos);
            }
        }

        return width;
    }

    private static int measureHeight(int pos) {
        int height = 0;
        int type = commandData[pos] & 255;
        pos += 2;
        if (type == 1) {
            height = sprites[commandData[pos] & 255].getFrameHeight(commandData[pos + 1] & 255);
        } else if (type == 16) {
            height = commandData[pos + 3] & 255;
        } else if (type == 3) {
            height = sprites[commandData[pos] & 255].getFrameHeight(0);
        } else if (type == 6) {
            height = sprites[commandData[pos] & 255].getFrameHeight(0);
        } else if (type == 12) {
            height = commandData[pos + 1] & 255;
        } else if (type == 7) {
            height = commandData[pos + 1] & 255;
        } else if (type == 8) {
            height = commandData[pos + 1] & 255;
        } else if (type == 10) {
            height += measureHeight(pos);
        } else if (type == 5) {
            height += commandData[pos + 1] & 255;
        } else if (type == 4) {
            // 3x3 grid: walk down the first column, skipping a whole row each step
            for (int i = 0; i < 3; ++i) {
                height += measureHeight(pos);
                int skipped = 0;

                do {
                    if (skipped >= 3) {
                        break;
                    }

                    pos += Renderer.measureSize(pos);
                    ++skipped;
                } while (true);
            }
        } else if (type == 11) {
            for (int i = 0; i < 3; ++i) {
                height += measureHeight(pos);
                pos += Renderer.measureSize(pos);
            }
        }

        return height;
    }
}

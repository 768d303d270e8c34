/*
 * Loads and draws sprite resources, choosing a mode by file name: font.png and fft.png read a
 * companion .rff file, .spr files are parsed into tagged chunks that describe each frame as a list
 * of rectangular parts cut from one or more PNG sheets, and any other file is one whole image.
 * loadSprite fills the section tables and then loadFrames loads the sheets into
 * frames[variant][sheet]. Given a palette buffer, it makes one row per variant by patching each
 * PNG's PLTE chunk and recomputing its CRC. draw and the size queries read the parts straight from
 * the .spr bytes. The static rotated flag and the shared nameBuffer affect every instance.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵资源：从 .spr 数据及对应的 PNG 加载帧图像，也处理 font/fft 图片。
 */
final class Sprite {
    /**
     * .spr 文件中 10 个数据块的标签
     */
    private static final char[][] tagTable = {
        {'H', 'D'},
        {'F', 'R'},
        {'F', 'M'},
        {'F', 'b'},
        {'S', 'b'},
        {'D', 'b'},
        {'O', 'b'},
        {'f', 'H'},
        {'f', 'A'},
        {'f', 'U'}
    };
    /**
     * Scratch buffer reused by every load call to build .rff and .png names from the requested
     * file name; each use resets it first.
     */
    private static StringBuffer nameBuffer = new StringBuffer(32);
    /**
     * Indexed [variant][sheet]: rowCount rows of columnCount images; whole images and .rff
     * resources draw only [0][0].
     */
    public ImageWrapper[][] frames;  // 帧精灵图片
    private byte[] data;  // .spr 文件字节
    /**
     * Aliased frames receive their source frame's value.
     */
    private short[] frameOffsets;  // 每帧在部件表中的起始序号
    /**
     * Absent chunks hold -1, and a found chunk's data always starts past offset 4, so the code
     * tests > 0 for presence.
     */
    private int[] sectionOffsets;  // 各数据块的起始偏移 (10)
    /**
     * 2 for byte-pair tables, 4 when a 'b' tag was found only under its 's' form, meaning the
     * entries are 16-bit pairs.
     */
    private byte[] sectionStrides;  // 各数据块的元素字节数 (10)
    /**
     * Filled only when chunk 7 exists; getFrameWidth then returns these values instead of
     * measuring the parts.
     */
    private short[] frameWidths;  // 预计算的帧宽度（可选）
    /**
     * Number of PNG sheets, read from the header; 1 for non-.spr files. Every sheet index a part
     * selects must stay below it.
     */
    private int columnCount;  // 列数
    /**
     * Frame count from the header, or 1 for whole images and .rff resources.
     */
    private int frameTotal;
    /**
     * 1, or variantCount when a palette buffer was given.
     */
    private int rowCount;
    /**
     * Non-null only for font.png and fft.png resources; together with data it decides whether a
     * sprite is handled as .spr or as one image.
     */
    private Object rffData;

    public static BitmapFont fontInstance = null;
    /**
     * Size of the image last decoded by loadImagePixels, packed as height << 12 | width; 100 wide
     * by 50 high gives 204900.
     */
    public static int lastSize = 0;

    /**
     * When non-zero, draw maps every .spr part into rotated screen coordinates and uses transform
     * 6 or 4 in place of the caller's.
     */
    public static int rotated = 0;

    public Sprite() {
        frames = null;
        data = null;
        frameOffsets = null;
        sectionOffsets = null;
        sectionStrides = null;
        frameWidths = null;
        columnCount = 0;
        frameTotal = 0;
        rowCount = 0;
        rffData = null;
    }

    /**
     * 原样返回参数
     */
    public static int identity(int value) {
        return value;
    }

    /**
     * 释放资源。
     */
    public final void release() {
        // Cells and rows are cleared before the arrays are dropped; rowCount and columnCount keep
        // their values.
        if (frames != null) {
            for (int y = 0; y < rowCount; y++) {
                for (int x = 0; x < columnCount; x++) {
                    frames[y][x] = null;
                }
                frames[y] = null;
            }
        }
        frames = null;
        data = null;
        frameOffsets = null;
        sectionOffsets = null;
        sectionStrides = null;
        frameWidths = null;
        rffData = null;
    }

    /**
     * @param sprFileName .spr 文件名，其它文件只按文件名加载图片。
     */
    public static Sprite load(String sprFileName) {
        // Returns null when loadSprite reports failure, so callers must check the result.
        Sprite sprite = new Sprite();
        if (!loadSprite(sprFileName, sprite, null, 0, 0, 0, false)) {
            sprite = null;
        }
        return sprite;
    }

    /**
     * 与 load 类似，但用缓冲区中的调色板数据替换 PNG 的 PLTE 块，生成多组图像。
     *
     * @param palette 调色板数据
     * @param paletteOffset 第一组调色板数据的起始位置
     * @param colorCount 每组的颜色数
     * @param variantCount 生成的图像组数
     * @param strideInHeader 为 true 时组间步长取自 palette[4..5]，否则为 colorCount * 3
     */
    public static Sprite loadWithBuffer(String sprFileName, byte[] palette, int paletteOffset,
            int colorCount, int variantCount, boolean strideInHeader) {
        Sprite sprite = new Sprite();
        if (!loadSprite(sprFileName, sprite, palette, paletteOffset, colorCount, variantCount, strideInHeader)) {
            sprite = null;
        }
        return sprite;
    }

    /**
     * 获取精灵帧总数。
     */
    public final int getFrameCount() {
        // .spr data without rffData counts its frames; whole images and .rff resources count as
        // one frame.
        if (data != null && rffData == null) {
            return frameTotal;
        }
        return 1;
    }

    /**
     * 计算指定帧的宽度。
     */
    public final int getFrameWidth(int frame) {
        int w = -1;
        // Returns -1 when the frame is out of range or there are no sheets.
        if (frame >= 0 && frame < frameTotal && columnCount > 0) {
            if (data != null && rffData == null) {
                if (frameWidths != null) {
                    w = frameWidths[frame];
                } else {
                    // The low five bits of the frame's flag byte give its part count, so a frame
                    // has at most 31 parts; size and offset reads start at the frame's first part.
                    int count = data[sectionOffsets[1] + frame] & 0x1F;
                    int sizePos = sectionOffsets[5] + frameOffsets[frame] * sectionStrides[5];
                    int offsetPos = sectionOffsets[6] + frameOffsets[frame] * sectionStrides[6];
                    int minX = 0;
                    int maxX = 0;
                    int offsetX = 0;
                    for (int f = 0; f < count; f++) {
                        int size;
                        // Sizes are stored doubled with the low bit used as a sheet selector, so
                        // >> 1 gives pixels. Offset width follows the size table's stride, so both
                        // tables must share it; a 16-bit offset keeps its high byte signed.
                        if (sectionStrides[5] == 4) {
                            size = ((data[sizePos] & 0xFF) | ((data[sizePos + 1] & 0xFF) << 8)) >> 1;
                            // Without an offset table every part sits at 0.
                            if (sectionOffsets[6] > 0) {
                                offsetX = (data[offsetPos] & 0xFF) | (data[offsetPos + 1] << 8);
                            }
                        } else {
                            size = (data[sizePos] & 0xFF) >> 1;
                            if (sectionOffsets[6] > 0) {
                                offsetX = data[offsetPos];
                            }
                        }
                        if (f == 0 || offsetX < minX) {
                            minX = offsetX;
                        }
                        if (f == 0 || offsetX + size > maxX) {
                            maxX = offsetX + size;
                        }
                        sizePos += sectionStrides[5];
                        offsetPos += sectionStrides[6];
                    }
                    // Width is the span from the leftmost offset to the farthest right edge.
                    // Example: parts at -3 with size 10 and at 4 with size 5 give minX -3, maxX 9,
                    // width 12.
                    w = maxX - minX;
                }
            } else {
                // Whole images and .rff resources report the single image's width.
                w = frames[0][0].getWidth();
            }
        }
        return w;
    }

    /**
     * 计算指定帧的高度。
     */
    public final int getFrameHeight(int frame) {
        int h = -1;
        if (frame >= 0 && frame < frameTotal && columnCount > 0) {
            if (data != null && rffData == null) {
                // Same walk as getFrameWidth but over the second field of each size and offset
                // entry; heights are never cached.
                int count = data[sectionOffsets[1] + frame] & 0x1F;
                int sizePos = sectionOffsets[5] + frameOffsets[frame] * sectionStrides[5];
                int offsetPos = sectionOffsets[6] + frameOffsets[frame] * sectionStrides[6];
                int minY = 0;
                int maxY = 0;
                int offsetY = 0;
                for (int f = 0; f < count; f++) {
                    int size;
                    if (sectionStrides[5] == 4) {
                        size = ((data[sizePos + 2] & 0xFF) | ((data[sizePos + 3] & 0xFF) << 8)) >> 1;
                        if (sectionOffsets[6] > 0) {
                            offsetY = (data[offsetPos + 2] & 0xFF) | (data[offsetPos + 3] << 8);
                        }
                    } else {
                        size = (data[sizePos + 1] & 0xFF) >> 1;
                        if (sectionOffsets[6] > 0) {
                            offsetY = data[offsetPos + 1];
                        }
                    }
                    if (f == 0 || offsetY < minY) {
                        minY = offsetY;
                    }
                    if (f == 0 || offsetY + size > maxY) {
                        maxY = offsetY + size;
                    }
                    sizePos += sectionStrides[5];
                    offsetPos += sectionStrides[6];
                }
                // Example: parts at offset 2 with size 8 and at -1 with size 4 give minY -1, maxY
                // 10, height 11.
                h = maxY - minY;
            } else {
                h = frames[0][0].getHeight();
            }
        }
        return h;
    }

    /**
     * 获取最大帧的宽度或高度。
     */
    public final int getMaxDimension(boolean isWidth) {
        int max = 0;
        // A frame that returns -1 never raises the result, and a sprite with no frames gives 0.
        for (int f = 0; f < getFrameCount(); f++) {
            int v;
            if (isWidth) {
                v = getFrameWidth(f);
            } else {
                v = getFrameHeight(f);
            }
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /**
     * 绘制指定帧；非 .spr 资源直接绘制整张图片。
     */
    public final void draw(GraphicsWrapper g, int x, int y, int frameNumber, int variant, int anchor, int baseTransform) {
        int transform = baseTransform;
        if (data != null && rffData == null) {
            // An out-of-range frame or variant draws nothing.
            if (frameNumber < 0 || frameNumber >= frameTotal || variant < 0 || variant >= rowCount) {
                return;
            }
            // Anchor flags shift only .spr frames, using the measured frame size; HCENTER wins
            // over RIGHT and VCENTER over BOTTOM. Example: HCENTER with a 12-pixel-wide frame
            // moves x left by 6.
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= getFrameWidth(frameNumber) >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= getFrameWidth(frameNumber);
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= getFrameHeight(frameNumber) >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= getFrameHeight(frameNumber);
            }
            int partCount = data[sectionOffsets[1] + frameNumber] & 0x1F;
            // 帧标志字节最高位表示翻转
            boolean flipped = (((data[sectionOffsets[1] + frameNumber] >> 7) & 0x1) == 1);
            // The transform comes from the flip bit and rotated: flipped gives 2, rotated
            // alone gives 6, both give 4. Otherwise the caller's baseTransform is kept.
            if (flipped) {
                if (rotated != 0) {
                    transform = 4;
                } else {
                    transform = 2;
                }
            } else if (rotated != 0) {
                transform = 6;
            }
            int pivotX = 0;
            int pivotY = 0;
            // The pivot is stored per frame, unsigned, and subtracted so that it lands on x, y;
            // without chunk 3 it is 0, 0.
            if (sectionOffsets[3] > 0) {
                int pivotPos = sectionOffsets[3] + frameNumber * sectionStrides[3];
                if (sectionStrides[3] == 4) {
                    pivotX = (data[pivotPos] & 0xFF) | ((data[pivotPos + 1] & 0xFF) << 8);
                    pivotY = (data[pivotPos + 2] & 0xFF) | ((data[pivotPos + 3] & 0xFF) << 8);
                } else {
                    pivotX = data[pivotPos] & 0xFF;
                    pivotY = data[pivotPos + 1] & 0xFF;
                }
            }
            // The frame's parts start at its first-part index in each of tables 4, 5 and 6.
            short firstPart = frameOffsets[frameNumber];
            int sourcePos = sectionOffsets[4] + firstPart * sectionStrides[4];
            int sizePos = sectionOffsets[5] + firstPart * sectionStrides[5];
            int offsetPos = sectionOffsets[6] + firstPart * sectionStrides[6];
            int offsetX = 0, offsetY = 0;
            // The source table's stride decides 16-bit or 8-bit reads for the source, size and
            // offset tables alike.
            if (sectionStrides[4] == 4) {
                for (int p = 0; p < partCount; p++) {
                    int sourceX = (data[sourcePos] & 0xFF) | ((data[sourcePos + 1] & 0xFF) << 8);
                    int sourceY = (data[sourcePos + 2] & 0xFF) | ((data[sourcePos + 3] & 0xFF) << 8);
                    int packedWidth = (data[sizePos] & 0xFF) | ((data[sizePos + 1] & 0xFF) << 8);
                    int packedHeight = (data[sizePos + 2] & 0xFF) | ((data[sizePos + 3] & 0xFF) << 8);
                    if (sectionOffsets[6] > 0) {
                        offsetX = (data[offsetPos] & 0xFF) | (data[offsetPos + 1] << 8);
                        offsetY = (data[offsetPos + 2] & 0xFF) | (data[offsetPos + 3] << 8);
                    }
                    // The low bits of the two size fields select one of four sheets: the width bit is
                    // worth 2 and the height bit 1. Example: packedWidth 0x15 and packedHeight 0x0C
                    // give w 10, h 6, sheet 2. columnCount must exceed the largest index used.
                    int sheet = ((packedWidth & 0x1) << 1) | (packedHeight & 0x1);
                    int w = packedWidth >> 1;
                    int h = packedHeight >> 1;
                    if (flipped) {
                        if (rotated != 0) {
                            // A flipped part is placed from the right, so its right edge sits at x
                            // - offsetX + pivotX. With rotated set, screen x takes the y value and
                            // screen y becomes 320 minus the part's far edge.
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, y + offsetY - pivotY, 320 - (x - w - offsetX + pivotX) - w, 20);
                        } else {
                            // Example: x 100, w 10, offsetX -3 and pivotX 5 give a left edge of
                            // 98, so the right edge lands at 108.
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, x - w - offsetX + pivotX, y + offsetY - pivotY, 20);
                        }
                    } else {
                        if (rotated != 0) {
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, y + offsetY - pivotY, 320 - (x + offsetX - pivotX) - w, 20);
                        } else {
                            // Example: x 100, offsetX -3 and pivotX 5 give a left edge of 92;
                            // every part uses anchor 20, TOP | LEFT.
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, x + offsetX - pivotX, y + offsetY - pivotY, 20);
                        }
                    }
                    sourcePos += sectionStrides[4];
                    sizePos += sectionStrides[5];
                    offsetPos += sectionStrides[6];
                }
            } else {
                // Byte form: source and size fields are unsigned, while offsets are signed bytes,
                // so a part can sit at most 128 pixels left of or above the pivot.
                for (int p = 0; p < partCount; p++) {
                    int sourceX = data[sourcePos] & 0xFF;
                    int sourceY = data[sourcePos + 1] & 0xFF;
                    int packedWidth = data[sizePos] & 0xFF;
                    int packedHeight = data[sizePos + 1] & 0xFF;
                    if (sectionOffsets[6] > 0) {
                        offsetX = data[offsetPos];
                        offsetY = data[offsetPos + 1];
                    }
                    int sheet = ((packedWidth & 0x1) << 1) | (packedHeight & 0x1);
                    int w = packedWidth >> 1;
                    int h = packedHeight >> 1;
                    if (flipped) {
                        if (rotated != 0) {
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, y + offsetY - pivotY, 320 - (x - w - offsetX + pivotX) - w, 20);
                        } else {
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, x - w - offsetX + pivotX, y + offsetY - pivotY, 20);
                        }
                    } else {
                        if (rotated != 0) {
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, y + offsetY - pivotY, 320 - (x + offsetX - pivotX) - w, 20);
                        } else {
                            g.drawRegion(frames[variant][sheet], sourceX, sourceY, w, h, transform, x + offsetX - pivotX, y + offsetY - pivotY, 20);
                        }
                    }
                    sourcePos += sectionStrides[4];
                    sizePos += sectionStrides[5];
                    offsetPos += sectionStrides[6];
                }
            }
        } else if (frames != null && frames[0] != null) {
            // Whole-image fallback. A non-zero baseTransform is passed as the drawRegion transform.
            if (baseTransform == 0) {
                g.drawImage(frames[0][0], x, y, 20);
            } else {
                g.drawRegion(frames[0][0], 0, 0, frames[0][0].getWidth(), frames[0][0].getHeight(), baseTransform, x, y, 20);
            }
        }
    }

    /**
     * 加载位图字体
     */
    public static Object loadFont() {
        // The font is created only once. If loading throws, the trace is printed and fontInstance
        // stays set, so later calls never retry; what they return then depends on
        // Resources.fontReady.
        if (fontInstance == null) {
            fontInstance = new BitmapFont();
            fontInstance.setSpacing(3);
            try {
                InputStream in = ".".getClass().getResourceAsStream("/font.dat");
                fontInstance.load(in);
                in.close();
                fontInstance.setLineBreak('\\');
                BitmapFont font = fontInstance;
                if (font instanceof BitmapFont) {
                    Resources.fontReady = true;
                    Resources.bitmapFont = font;
                } else {
                    ImageLoader.registerFont(font);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the bitmap font when it is ready, otherwise whatever
        // ImageLoader.loadFallbackFont supplies.
        if (Resources.fontReady) {
            return Resources.bitmapFont;
        }
        return ImageLoader.loadFallbackFont();
    }

    /**
     * 在 SPR 数据中查找指定标签的数据块位置。
     * @param data SPR 文件数据
     * @param tagChar1 标签字符1
     * @param tagChar2 标签字符2
     * @return 标签数据块的起始位置（跳过4字节头），未找到返回-1
     */
    private static int findChunk(byte[] data, char tagChar1, char tagChar2) {
        int pos = 4; // 跳过4字节文件头

        // Each chunk is a 2-byte tag, a 2-byte little-endian data length and the data. Example: a
        // chunk at 4 with length 6 returns 8 if its tag matches, otherwise the search moves to 14.
        while (pos < data.length) {
            // 检查当前位置的标签是否匹配
            if (data[pos] == (byte) tagChar1 && data[pos + 1] == (byte) tagChar2) {
                return pos + 4; // 跳过标签和长度
            }

            // 读取块大小，跳过整个数据块
            int chunkSize = (data[pos + 2] & 0xFF) | ((data[pos + 3] & 0xFF) << 8);
            pos += chunkSize + 4;
        }

        return -1; // 未找到
    }

    /**
     * 从加载的 SPR 数据中读取无符号 16 位整数值（小端）
     *
     * @param pos 读取位置
     * @return 读取的 16 位整数值
     */
    private static int readU16(Sprite sprite, int pos) {
        return (sprite.data[pos] & 0xFF)
             | ((sprite.data[pos + 1] & 0xFF) << 8);
    }

    /**
     * Fills sprite according to the file type, sets rowCount, then loads the sheets; returns false
     * when the .spr bytes cannot be read or loadFrames fails.
     */
    private static boolean loadSprite(String fileName, Sprite sprite,
            byte[] palette, int paletteOffset, int colorCount, int variantCount, boolean strideInHeader) {
        boolean result = false;
        if (fileName.endsWith("font.png") || fileName.endsWith("fft.png")) {
            nameBuffer.setLength(0);
            nameBuffer.append(fileName);
            // Drops the four-character extension, so font.png becomes font.rff.
            nameBuffer.setLength(fileName.length() - 4);
            nameBuffer.append(".rff");
            sprite.data = ResourceLoader.readBytes(nameBuffer.toString());
            // Decoded only while no bitmap font is ready; otherwise the raw bytes still mark the
            // sprite as one whole image, as a null rffData would make it a .spr.
            Object rff = sprite.data;
            if (!Resources.fontReady) {
                rff = ImageLoader.decodeRff(null, sprite.data);
            }
            sprite.rffData = rff;
            sprite.columnCount = 1;
            sprite.frameTotal = 1;
            result = true;
        } else if (fileName.endsWith(".spr")) {
            result = false;
            // If the bytes are missing, result stays false, which skips table building and
            // loadFrames.
            sprite.data = ResourceLoader.readBytes(fileName);
            if (sprite.data != null) {
                sprite.sectionOffsets = new int[10];
                sprite.sectionStrides = new byte[10];
                for (int tagIdx = 0; tagIdx < 10; tagIdx++) {
                    sprite.sectionOffsets[tagIdx] =
                            findChunk(sprite.data, tagTable[tagIdx][0], tagTable[tagIdx][1]);
                    // Tables default to two-byte entries; a missing 'b' tag is retried with 's' in
                    // its place, and then the entries are four bytes.
                    sprite.sectionStrides[tagIdx] = 2;
                    if (tagTable[tagIdx][1] == 'b' && sprite.sectionOffsets[tagIdx] == -1) {
                        sprite.sectionOffsets[tagIdx] =
                                findChunk(sprite.data, tagTable[tagIdx][0], 's');
                        sprite.sectionStrides[tagIdx] = 4;
                    }
                }
                result = true;
                if (sprite.sectionOffsets[0] > 0) {
                    // The sheet count is the header's fifth data byte; without a header chunk it
                    // stays 0, so no sheets load and the size queries return -1.
                    sprite.columnCount = sprite.data[sprite.sectionOffsets[0] + 4] & 0xFF;
                }
            }
            if (result) {
                // 帧总数
                int totalFrames = readU16(sprite, sprite.sectionOffsets[0]);
                // 共用其它帧数据的映射条数
                int aliasCount = readU16(sprite, sprite.sectionOffsets[0] + 2);
                sprite.frameTotal = totalFrames;
                sprite.frameOffsets = new short[totalFrames];
                int offset = 0;
                int countPos = sprite.sectionOffsets[1];
                int nextAlias = sprite.sectionOffsets[2];
                // Gives each non-aliased frame the running part index, summing part counts from
                // chunk 1. Alias entries are 4 bytes, the alias frame then its source frame, and
                // only the next entry is compared, so entries must be sorted by alias frame.
                // Example: counts 2, x, 3 with alias (1, 0) give frame 0 offset 0 and frame 2
                // offset 2.
                for (int s = 0; s < totalFrames; ) {
                    if (aliasCount > 0 && readU16(sprite, nextAlias) == s) {
                        nextAlias += 4;
                    } else {
                        sprite.frameOffsets[s] = (short)offset;
                        offset += sprite.data[countPos] & 31;
                    }
                    s++;
                    // countPos also advances for aliased frames, so their count bytes are skipped
                    // rather than summed.
                    countPos++;
                }
                int s = 0;
                int aliasPos = sprite.sectionOffsets[2];
                // Second pass copies each source frame's offset to its alias, so frame 1 in the
                // example gets 0.
                for (; s < aliasCount; aliasPos += 4) {
                    sprite.frameOffsets[readU16(sprite, aliasPos)] =
                            sprite.frameOffsets[readU16(sprite, aliasPos + 2)];
                    s++;
                }
                // Computed before frameWidths is assigned, so getFrameWidth measures the parts
                // instead of reading the cache.
                if (sprite.sectionOffsets[7] > 0) {
                    short[] widths = new short[totalFrames];
                    for (int f = 0; f < totalFrames; f++) {
                        widths[f] = (short)sprite.getFrameWidth(f);
                    }
                    sprite.frameWidths = widths;
                }
                result = true;
            }
        } else {
            // Any other file is one whole image: one sheet and one frame.
            sprite.columnCount = 1;
            sprite.frameTotal = 1;
            result = true;
        }
        // rowCount must be set before loadFrames, which sizes frames from it; with a palette each
        // variant gets its own row.
        sprite.rowCount = 1;
        if (palette != null) {
            sprite.rowCount = variantCount;
        }
        if (result) {
            // The palette buffer goes in as loadFrames' palette, and its unused parameter
            // before it receives null.
            result = loadFrames(fileName, sprite, null, palette, paletteOffset, colorCount, variantCount, strideInHeader);
        }
        return result;
    }

    /**
     * 重新计算 PNG 数据块的 CRC32 并写回块尾，pos 为块数据起始位置。
     */
    public static int crc32Chunk(byte[] data, int pos) {
        // pos is the chunk's data start; stepping back 4 reaches its type, and the big-endian
        // length sits in the 4 bytes before that.
        pos -= 4;
        int length = ((data[pos - 4] & 0xFF) << 24 | (data[pos - 3] & 0xFF) << 16
                | (data[pos - 2] & 0xFF) << 8 | data[pos - 1] & 0xFF);
        // The CRC covers the type plus the data, hence length + 4 bytes.
        length += 4;

        // Bitwise CRC-32 with reflected polynomial 0xEDB88320 and initial and final inversion, the
        // checksum PNG chunks carry.
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[pos + i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = ((crc >>> 1) ^ 0xEDB88320);
                } else {
                    crc = crc >>> 1;
                }
            }
        }

        crc = ~crc;

        // Stored big-endian right after the data, overwriting the chunk's old CRC; the same value
        // is returned.
        data[pos + length] = (byte)(crc >>> 24);
        data[pos + length + 1] = (byte)(crc >> 16);
        data[pos + length + 2] = (byte)(crc >> 8);
        data[pos + length + 3] = (byte)crc;

        return crc;
    }


    private static boolean loadFrames(String fileName, Sprite sprite,
            byte[] unused, byte[] palette, int paletteOffset,
            int colorCount, int variantCount, boolean strideInHeader) {
        int digitIndex = 0;
        boolean result = true;
        // Example: hero.spr with three sheets gives hero_0.png, hero_1.png and hero_2.png; a
        // single sheet gives hero.png.
        nameBuffer.setLength(0);
        nameBuffer.append(fileName);
        nameBuffer.setLength(fileName.length() - 4);
        // digitIndex is the digit's index, rewritten for each sheet.
        if (sprite.columnCount > 1) {
            nameBuffer.append("_0");
            digitIndex = nameBuffer.length() - 1;
        }
        nameBuffer.append(".png");
        // Rows are palette variants and columns are sheets; without a palette only row 0 is
        // filled.
        sprite.frames = new ImageWrapper[sprite.rowCount][sprite.columnCount];
        try {
            for (int i = 0; i < sprite.columnCount; i++) {
                if (sprite.columnCount > 1) {
                    // The sheet index is written as the single character '0' + i.
                    nameBuffer.setCharAt(digitIndex, (char)(i + 48));
                }
                if (palette == null) {
                    // 读取 PNG 文件到 Image
                    sprite.frames[0][i] = ResourceLoader.loadImage(nameBuffer.toString());
                } else {
                    // The size from getSize bounds the chunk scan and the decoded length; a null
                    // read leaves this sheet's cells null without failing the load.
                    int len = ResourceLoader.getSize(nameBuffer.toString());
                    byte[] png;
                    png = ResourceLoader.readBytes(nameBuffer.toString());
                    if (png != null) {
                        int pltePos = -1;
                        int pngDataPos = 8; // 跳过PNG签名
                        // Walks PNG chunks from just past the 8-byte signature; if no PLTE is
                        // found, pltePos stays -1 and every variant is decoded unchanged.
                        while (pngDataPos < len)
                        {
                            if (png[pngDataPos + 4] == (byte)'P' && // 0x50
                                png[pngDataPos + 5] == (byte)'L' && // 0x4C
                                png[pngDataPos + 6] == (byte)'T' && // 0x54
                                png[pngDataPos + 7] == (byte)'E')   // 0x45
                            {
                                pltePos = pngDataPos + 8; // 调色板开始位置
                                break;
                            }
                            // 跳过当前数据块：4字节长度 + 4字节类型 + 数据 + 4字节CRC
                            int chunkLength = (png[pngDataPos] & 0xFF) << 24
                                    | (png[pngDataPos + 1] & 0xFF) << 16
                                    | (png[pngDataPos + 2] & 0xFF) << 8
                                    | png[pngDataPos + 3] & 0xFF;
                            pngDataPos += 8 + chunkLength + 4; // 8字节头 + 数据 + 4字节CRC
                        }

                        byte[] tempData = new byte[png.length];
                        System.arraycopy(png, 0, tempData, 0, png.length);

                        int paletteStride;
                        if (!strideInHeader) {
                            // Palettes are packed back to back at colorCount × 3 bytes. Example:
                            // 16 colors give 48 bytes per variant.
                            paletteStride = colorCount * 3;
                        } else {
                            // The stride is read little-endian from palette bytes 4-5.
                            paletteStride = palette[4] & 0xFF | (palette[5] & 0xFF) << 8;
                        }
                        int srcOffset = paletteOffset;
                        int variant = 0;
                        // Variant v takes its colors from paletteOffset + v × paletteStride.
                        // Example: offset 6 with stride 48 reads at 6, 54 and 102.
                        while (variant < variantCount) {
                            // Each variant starts from a fresh copy, so patches from earlier
                            // variants never carry over.
                            byte[] frameCopy = new byte[tempData.length];
                            System.arraycopy(tempData, 0, frameCopy, 0, tempData.length);
                            if (pltePos > 0)
                            {
                                // 从srcOffset位置读取RGB数据，替换PNG的PLTE块
                                for (int k = 0; k < colorCount * 3; k++)
                                {
                                    // Copies colorCount RGB triples, so colorCount must not exceed the
                                    // PLTE entry count.
                                    frameCopy[pltePos + k] = palette[srcOffset + k];
                                }

                                // Recomputed after patching so that the modified PLTE chunk
                                // carries a matching CRC.
                                crc32Chunk(frameCopy, pltePos);
                            }
                            // 将修改后的PNG数据转换为Image
                            sprite.frames[variant][i] = ImageLoader.createImage(frameCopy, 0, len);
                            sprite.frames[variant][i].getWidth();
                            variant++;
                            srcOffset += paletteStride;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception fails the whole load, although sheets decoded earlier stay in frames.
            result = false;
        }
        return result;
    }

    public static int[] loadImagePixels(String fileName, boolean rgb) {
        // Decodes the whole file and returns its pixels from getRGB row by row, w values per row;
        // the size is also left in lastSize.
        byte[] png = ResourceLoader.readBytes(fileName);
        int len = ResourceLoader.getSize(fileName);

        ImageWrapper img = ImageLoader.createImage(png, 0, len);
        int w = img.getWidth();
        int h = img.getHeight();
        lastSize = h << 12 | w;
        int[] rgbBuf = new int[w * h];
        img.getRGB(rgbBuf, 0, w, 0, 0, w, h);
        return rgbBuf;
    }
    public static int[] passThrough(int[] value, boolean rgb) {
        return value;
    }
    public static void setClip(GraphicsWrapper g, int cx, int cy, int cw, int ch) {
        g.setClip(cx, cy, cw, ch);
    }
    public static void drawPixels(GraphicsWrapper g, int[] pixels, int x, int y, int width, int height,
            boolean processAlpha) {
        // Scan length equals width, so pixels must hold width × height values in row order.
        g.drawRGB(pixels, 0, width, x, y, width, height, processAlpha);
    }
    public static void drawImage(GraphicsWrapper g, ImageWrapper img, int x, int y) {
        // Anchor 20 places x, y at the image's top-left corner.
        g.drawImage(img, x, y, 20);
    }
    public static void drawRegion(GraphicsWrapper g, ImageWrapper img, int destX, int destY, int srcW, int srcH,
            int srcX, int srcY, int anchor) {
        // Draws only when the source rectangle ends within the image's right and bottom edges.
        // Arguments come in the order destination, size, then source origin.
        if (srcX + srcW <= img.getWidth() && srcY + srcH <= img.getHeight()) {
            g.drawRegion(img, srcX, srcY, srcW, srcH, 0, destX, destY, 20);
        }
    }
    public static int getClipY(GraphicsWrapper g) {
        return g.getClipY();
    }
    public static void fillRectangle(GraphicsWrapper g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }
    public static void drawRectangle(GraphicsWrapper g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }
}

/*
 * Exposes one packed resource as a bounded InputStream. An index file, read on first construction
 * into static arrays, maps an id to a block file named df<block>_<kind> plus a byte offset and
 * length, and each instance reads only that window of the block. close keeps the underlying stream
 * open in a single static cache, so the next instance for the same block at an equal or later
 * offset skips forward instead of reopening. Static helpers load a whole segment as bytes or as an
 * image, or read a classpath resource of unknown size.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SegmentInputStream extends InputStream {
   private InputStream stream;
   private int readPos = 0;
   private static String cachedName;
   private static boolean indexLoaded;
   private static int entryCount;
   private static int offsetSize;
   private static int frameCount;
   private static int[] entryIds;
   private static int[][] entryOffsets;
   private static int recordCount;
   private static boolean[][] recordFlags;
   private static int[] recordOffsets;
   private static int[][] recordIndices;
   private int dataOffset;
   private int dataLength;
   private int blockIndex;
   private int blockKind;
   private static InputStream cachedStream;
   private static int cachedBlockIndex;
   private static int cachedPosition;
   private static int cachedBlockKind;
   private String resourcePath;

   /**
    * Counts the resource's bytes in a first pass, then reopens it and reads them one at a time
    * into a new array. A missing or empty resource, or an IOException, returns the data argument
    * unchanged.
    */
   public static byte[] readResourceBytes(String path, byte[] data, int sizeHint) {
      try {
         InputStream input = path.getClass().getResourceAsStream(path);
         if (input != null) {
            int size = 0;

            // The resource length is unknown, so it is counted first and read again afterwards.
            while (input.read() != -1) {
               size++;
            }

            if (size > 0) {
               data = new byte[size];
               input.close();
               input = path.getClass().getResourceAsStream(path);

               for (int offset = 0; offset < size; offset += input.read(data, offset, 1)) {
               }
            }

            input.close();
         }
      } catch (IOException e) {
      }

      return data;
   }

   /**
    * Reads byteCount bytes with the first as the lowest; the bytes 0x34, 0x12 with a count of 2
    * give 0x1234.
    */
   private static int readLittleEndian(InputStream input, int byteCount) throws IOException {
      int value = 0;
      int bitCount = byteCount << 3;

      for (int shift = 0; shift < bitCount; shift += 8) {
         value |= (input.read() & 255) << shift;
      }

      return value;
   }

   /**
    * Index layout, all little-endian: one skipped byte, a 2-byte entry count, the offset width in
    * bytes and a frame count. Each entry has a 2-byte id, frameCount+1 offsets and one more
    * skipped offset. A 2-byte record count follows, and each record has its frame flag bits, its
    * offset and one offset per set flag.
    */
   private static void loadIndex() {
      InputStream input = AppBase.instance.getClass().getResourceAsStream("/" + Streams.BASE + "index");

      try {
         readLittleEndian(input, 1);
         entryCount = readLittleEndian(input, 2);
         offsetSize = readLittleEndian(input, 1);
         frameCount = readLittleEndian(input, 1);
         entryIds = new int[entryCount];
         entryOffsets = new int[entryCount][frameCount + 1];

         for (int entry = 0; entry < entryCount; entry++) {
            entryIds[entry] = readLittleEndian(input, 2);

            for (int frame = 0; frame < frameCount + 1; frame++) {
               entryOffsets[entry][frame] = readLittleEndian(input, offsetSize);
            }

            readLittleEndian(input, offsetSize);
         }

         recordCount = readLittleEndian(input, 2);
         // Number of bytes holding one flag bit per frame.
         int flagBytes = frameCount / 8;
         // For example, 10 frames need 2 bytes.
         if (frameCount % 8 > 0) {
            flagBytes++;
         }

         recordFlags = new boolean[recordCount][frameCount];
         recordOffsets = new int[recordCount];
         recordIndices = new int[recordCount][];

         for (int record = 0; record < recordCount; record++) {
            int flags = readLittleEndian(input, flagBytes);
            int setCount = 0;

            for (int frame = 0; frame < frameCount; frame++) {
               recordFlags[record][frame] = (flags & 1 << frame) != 0;
               if (recordFlags[record][frame]) {
                  setCount++;
               }
            }

            recordOffsets[record] = readLittleEndian(input, offsetSize);
            recordIndices[record] = new int[setCount];
            setCount = 0;

            for (int frame = 0; frame < frameCount; frame++) {
               if (recordFlags[record][frame]) {
                  recordIndices[record][setCount++] = readLittleEndian(input, offsetSize);
               }
            }
         }

         input.close();
      } catch (IOException e) {
      }

      // Set even after an IOException, so a failed index is not read again.
      indexLoaded = true;
   }

   /**
    * Returns {entry, offset, length, kind}, with kind always 0. The entry is the first index above
    * 0 whose id is at least the record while the previous id is below it, else 0. With entry ids
    * {3, 7}, record 5 picks entry 1 and its length runs to record 6's offset. Record 7 equals that
    * id, so its length runs to entryOffsets[1][0].
    */
   private static int[] findEntry(int record) {
      int offset = recordOffsets[record];
      int entry = 0;

      for (int index = 0; index < entryCount; index++) {
         if (entryIds[index] >= record && index > 0 && entryIds[index - 1] < record) {
            entry = index;
            break;
         }
      }

      int length = 0;
      if (record == entryIds[entry]) {
         length = entryOffsets[entry][0] - offset;
      } else if (++record < recordCount) {
         length = recordOffsets[record] - offset;
      }

      return new int[]{entry, offset, length, 0};
   }

   /**
    * Reads the whole segment with one read call and returns null on IOException.
    */
   public static byte[] loadBytes(int id) {
      try {
         SegmentInputStream input = new SegmentInputStream(id);
         byte[] data = new byte[input.dataLength];
         input.read(data);
         input.close();
         return data;
      } catch (IOException e) {
         return null;
      }
   }

   public static ImageWrapper loadImage(int id) {
      try {
         SegmentInputStream input = new SegmentInputStream(id);
         ImageWrapper image = Streams.readImage(input);
         input.close();
         return image;
      } catch (Throwable e) {
         return null;
      }
   }

   public SegmentInputStream(int id) throws IOException {
      if (!indexLoaded) {
         loadIndex();
      }

      int[] entry = findEntry(id);
      this.blockIndex = entry[0];
      this.dataOffset = entry[1];
      this.dataLength = entry[2];
      this.blockKind = entry[3];
      this.resourcePath = "/" + Streams.BASE + "df" + this.blockIndex + "_" + this.blockKind;
      // Reuse the stream left open by the last close() when it can still seek forward to this segment.
      if (cachedStream != null && this.blockIndex == cachedBlockIndex && this.blockKind == cachedBlockKind && cachedPosition <= this.dataOffset) {
         this.stream = cachedStream;
         cachedStream = null;
         Streams.skipBlock(this.stream, this.dataOffset - cachedPosition);
      } else {
         this.stream = AppBase.instance.getClass().getResourceAsStream(this.resourcePath);
         if (this.dataOffset > 0) {
            Streams.skipBlock(this.stream, this.dataOffset);
         }
      }

      this.readPos = 0;
   }

   /**
    * Leaves this stream open and stores it, with its block and the absolute position reached, as
    * the static cache; a different stream cached earlier is closed first.
    */
   public final void close() throws IOException {
      if (cachedStream != null && cachedStream != this.stream) {
         cachedStream.close();
      }

      cachedStream = this.stream;
      cachedBlockIndex = this.blockIndex;
      cachedPosition = this.dataOffset + this.readPos;
      cachedBlockKind = this.blockKind;
   }

   public final int read() throws IOException {
      if (this.readPos >= this.dataLength) {
         return -1;
      } else {
         this.readPos++;
         return this.stream.read();
      }
   }

   public final int read(byte[] buffer) throws IOException {
      return this.read(buffer, 0, buffer.length);
   }

   /**
    * Clamps to the window: at readPos 8 of a 10-byte segment, a request for 5 reads at most 2.
    */
   public final int read(byte[] buffer, int offset, int length) throws IOException {
      if (this.readPos >= this.dataLength) {
         return -1;
      } else {
         if (this.readPos + length > this.dataLength) {
            length = this.dataLength - this.readPos;
         }

         length = Streams.readBlock(this.stream, buffer, offset, length);
         if (length != -1) {
            this.readPos += length;
         }

         return length;
      }
   }

   public final short readShort() throws IOException {
      return (short)(this.read() & 255 | (this.read() & 255) << 8);
   }

   public final short readShortBE() throws IOException {
      return (short)((this.read() & 255) << 8 | this.read() & 255);
   }

   /**
    * Little-endian: the first byte read is the lowest.
    */
   public final int readInt() throws IOException {
      return this.read() | this.read() << 8 | this.read() << 16 | this.read() << 24;
   }

   public final int readIntBE() throws IOException {
      return (this.read() & 255) << 24 | (this.read() & 255) << 16 | (this.read() & 255) << 8 | this.read() & 255;
   }

   public final int getLength() {
      return this.dataLength;
   }

   public final int available() {
      return this.dataLength - this.readPos;
   }

   public final long skip(long count) throws IOException {
      long skipped = Streams.skipBlock(this.stream, count);
      if (skipped > 0L) {
         this.readPos = (int)(this.readPos + skipped);
      }

      return skipped;
   }

   /**
    * Reopens the block file and skips to the segment start without using the cache.
    */
   public final void reset() throws IOException {
      this.stream.close();
      this.stream = AppBase.instance.getClass().getResourceAsStream(this.resourcePath);
      Streams.skipBlock(this.stream, this.dataOffset);
      this.readPos = 0;
   }

   static {
      // -1 matches no block, so the first instance opens its block file directly.
      indexLoaded = false;
      cachedStream = null;
      cachedBlockIndex = -1;
      cachedPosition = -1;
      cachedBlockKind = -1;
   }
}

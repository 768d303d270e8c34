package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The device side of the game: images and graphics, records, the language and its texts, the
 * system font that stands in for a missing bitmap font, and the menu music.
 */
public final class ImageLoader {
   // /hdr: byte 0 is the language count, then a two-letter code for each language.
   private static byte[] header;
   private static int language = -1;
   // Text i of the current language, from /text<language>.bin.
   private static String[] texts;
   private static int textMode;
   private static Object fallbackFont;

   public static GraphicsWrapper createGraphics() {
      return new GraphicsWrapper();
   }

   /**
    * The screen graphics of this frame become the target of text drawing until a caller sets
    * another one.
    */
   public static void bindGraphics(GraphicsWrapper g) {
      Resources.setGraphics(g);
   }

   public static ImageWrapper createImage(int w, int h) {
      return new ImageWrapper(Image.createImage(w, h));
   }

   public static ImageWrapper createImage(byte[] png, int off, int len) {
      return new ImageWrapper(Image.createImage(png, off, len));
   }

   /**
    * Logical record recordId (ResourceLoader.openRecord maps it), or null when it is absent.
    */
   public static byte[] load(int recordId) {
      try {
         RecordStore store = ResourceLoader.openRecord(recordId, false);
         byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
         store.closeRecordStore();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   public static void setHeader(byte[] hdr) {
      header = hdr;
   }

   /**
    * stored when it names a language, else the language whose code the device locale starts
    * with, else -1.
    */
   public static int resolveLanguage(int stored) {
      int count = header[0];
      if (stored >= 0 && stored < count) {
         return stored;
      }

      String locale = System.getProperty("microedition.locale");
      for (int i = 0; locale != null && i < count; i++) {
         if (locale.startsWith(new String(header, 1 + i * 2, 2))) {
            return i;
         }
      }

      return -1;
   }

   public static void setLanguage(int lang) {
      texts = readTexts(lang);
      language = lang;
   }

   public static void setTextMode(int mode) {
      textMode = mode;
   }

   public static void loadText(int lang, int id, TextBuffer out) {
      copyText(lang == language ? texts : readTexts(lang), id, out);
   }

   /**
    * Text id of the current language, copied into out (a new buffer when out is null).
    */
   public static TextBuffer loadText(int id, TextBuffer out) {
      if (out == null) {
         out = new TextBuffer();
      }

      copyText(texts, id, out);
      return out;
   }

   private static void copyText(String[] table, int id, TextBuffer out) {
      out.setLength(0);
      out.append(table[id]);
   }

   /**
    * /text<lang>.bin: a big-endian u16 count, then that many writeUTF strings, string i being
    * text i.
    */
   private static String[] readTexts(int lang) {
      String[] table = null;
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readBytes("/text" + lang + ".bin")));
         table = new String[in.readUnsignedShort()];
         for (int i = 0; i < table.length; i++) {
            table[i] = in.readUTF();
         }
      } catch (IOException e) {
      }

      return table;
   }

   /**
    * Breaks t[start, start + len) into lines of at most width pixels in the system font, after
    * breakChar and else at the last space, and fills out as BitmapFont.wrapText does: the line
    * count n, the start of each line, the end, then breakChar.
    */
   public static void wrapText(TextBuffer t, int start, int len, short[] out, int width, short breakChar) {
      Font font = (Font)loadFallbackFont();
      String s = t.toString();
      int end = start + len;
      int lineStart = start;
      int space = -1;
      int n = 0;
      for (int i = start; i < end; i++) {
         char c = s.charAt(i);
         if (c == breakChar) {
            out[++n] = (short)lineStart;
            lineStart = i + 1;
            space = -1;
         } else {
            if (c == ' ') {
               space = i;
            }

            if (i > lineStart && font.substringWidth(s, lineStart, i + 1 - lineStart) > width) {
               out[++n] = (short)lineStart;
               // The space ends the line it breaks; a line with no space breaks before char i.
               lineStart = space > lineStart ? space + 1 : i;
               space = -1;
            }
         }
      }

      out[++n] = (short)lineStart;
      out[0] = (short)n;
      out[n + 1] = (short)end;
      out[n + 2] = breakChar;
   }

   /**
    * The system font draws the font sprites' texts, so the metrics file is kept as it is; being
    * non-null it marks the sprite as one whole image.
    */
   public static Object decodeRff(Object unused, byte[] rff) {
      return rff;
   }

   public static void registerFont(Object font) {
      fallbackFont = font;
   }

   /**
    * The font Resources uses while no bitmap font is loaded: the small proportional system font
    * unless another one was registered.
    */
   public static Object loadFallbackFont() {
      if (fallbackFont == null) {
         fallbackFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      }

      return fallbackFont;
   }

   /*
    * Menu tracks 2 to 5 are GameMain's sounds 0 to 3 (/snd0 to /snd3): 2 the front end, 3 the
    * start-up prompt, 4 the in-match menus and 5 the pause overlay. One sound plays at a time, and
    * starting one stops the one before.
    */
   public static boolean isSoundPlaying(int track) {
      return WorkerThread.getInstance().currentId == track - 2;
   }

   public static void stopSound(int track) {
      if (isSoundPlaying(track)) {
         GameMain.stopAudio();
      }
   }

   // Music loops (flag 2).
   public static void playSound(int track) {
      GameMain.playSound(track - 2, 2);
   }
}

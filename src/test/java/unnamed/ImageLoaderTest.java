package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class ImageLoaderTest {
   // A stored language in range wins; else the code the device locale starts with; else -1.
   @Test
   public void languageFromStoredOrLocale() {
      String locale = System.getProperty("microedition.locale");
      ImageLoader.setHeader(("\2zz" + locale.substring(0, 2)).getBytes());
      assertEquals(0, ImageLoader.resolveLanguage(0));
      assertEquals(1, ImageLoader.resolveLanguage(2));
      ImageLoader.setHeader("\1zz".getBytes());
      assertEquals(-1, ImageLoader.resolveLanguage(-1));
   }

   // /text9.bin holds "Nine" and "{0} v {1}".
   @Test
   public void textsOfTheLanguage() {
      ImageLoader.setLanguage(9);
      assertEquals("{0} v {1}", ImageLoader.loadText(1, null).toString());
      TextBuffer out = new TextBuffer("old text");
      assertEquals("Nine", ImageLoader.loadText(0, out).toString());
      ImageLoader.loadText(9, 1, out);
      assertEquals("{0} v {1}", out.toString());
   }

   // Record ids start at 0 in the code; a record is created, then replaced. An id never written
   // reads as null.
   @Test
   public void recordsWrittenAndReadBack() throws Exception {
      assertNull(ImageLoader.load(99));
      try {
         ResourceLoader.save(0, new byte[] {1, 2, 3, 4}, 3);
         assertArrayEquals(new byte[] {1, 2, 3}, ImageLoader.load(0));
         ResourceLoader.save(0, new byte[] {9}, 1);
         assertArrayEquals(new byte[] {9}, ImageLoader.load(0));
      } finally {
         RecordStore.deleteRecordStore("rec0");
      }
   }
}

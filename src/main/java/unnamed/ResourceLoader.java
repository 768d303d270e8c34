package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads resources of the suite and writes records. values and pairCount hold data segment 0
 * (GameMain.init).
 */
public final class ResourceLoader {
   public static int[] values;
   public static int pairCount;

   /**
    * The whole resource, or null when it is missing.
    */
   public static byte[] readBytes(String path) {
      InputStream in = path.getClass().getResourceAsStream(path);
      if (in == null) {
         return null;
      }

      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int n;
         while ((n = in.read(chunk, 0, chunk.length)) > 0) {
            out.write(chunk, 0, n);
         }

         in.close();
         return out.toByteArray();
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * A PNG of the suite, or null when it is missing.
    */
   public static ImageWrapper loadImage(String path) {
      byte[] png = readBytes(path);
      return png == null ? null : new ImageWrapper(Image.createImage(png, 0, png.length));
   }

   public static int getSize(String path) {
      byte[] data = readBytes(path);
      return data == null ? 0 : data.length;
   }

   /**
    * Writes data[0..length) as logical record recordId, creating or replacing it.
    */
   public static void save(int recordId, byte[] data, int length) {
      try {
         RecordStore store = openRecord(recordId, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, length);
         } else {
            store.setRecord(1, data, 0, length);
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
      }
   }

   /**
    * The one mapping of the code's record ids (0 and up) onto RMS, for save and ImageLoader.load:
    * logical record n is record 1 (RMS ids start at 1) of the store "rec<n>".
    */
   static RecordStore openRecord(int recordId, boolean create) throws RecordStoreException {
      return RecordStore.openRecordStore("rec" + recordId, create);
   }
}

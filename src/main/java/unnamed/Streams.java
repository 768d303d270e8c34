package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Stream helpers of SegmentInputStream. BASE is the name prefix of the packed files /<BASE>index
 * and /<BASE>df<N>_<K>.
 */
public final class Streams {
   public static String BASE = "";

   /**
    * Skips exactly n bytes unless the stream ends first; returns the count skipped.
    */
   public static long skipBlock(InputStream in, long n) throws IOException {
      long done = 0;
      while (done < n) {
         long step = in.skip(n - done);
         // skip may stop short; a byte read tells a pause from the end of the stream.
         if (step <= 0) {
            if (in.read() < 0) {
               break;
            }

            step = 1;
         }

         done += step;
      }

      return done;
   }

   /**
    * Reads len bytes unless the stream ends first; returns the count, or -1 at the end.
    */
   public static int readBlock(InputStream in, byte[] b, int off, int len) throws IOException {
      int done = 0;
      while (done < len) {
         int step = in.read(b, off + done, len - done);
         if (step < 0) {
            return done == 0 ? -1 : done;
         }

         done += step;
      }

      return done;
   }

   public static ImageWrapper readImage(InputStream in) throws IOException {
      return new ImageWrapper(Image.createImage(in));
   }
}

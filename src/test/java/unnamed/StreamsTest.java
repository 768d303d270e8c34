/*
 * Checks that Streams.skipBlock and readBlock still move the whole count over a stream that gives
 * one byte per read and skips nothing, or report how far they got.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StreamsTest {
   // A stream that reads one byte at a time and never skips, as resource streams may.
   private static InputStream trickle(byte[] data) {
      return new ByteArrayInputStream(data) {
         public synchronized int read(byte[] b, int off, int len) {
            return super.read(b, off, Math.min(len, 1));
         }

         // With skip always 0, skipBlock can only pass over bytes by reading them.
         public synchronized long skip(long n) {
            return 0;
         }
      };
   }

   @Test
   public void blocksAreWholeEvenWhenTheStreamStopsShort() throws Exception {
      InputStream in = trickle(new byte[] {1, 2, 3, 4, 5, 6, 7});
      assertEquals(2, Streams.skipBlock(in, 2));
      byte[] block = new byte[4];
      assertEquals(4, Streams.readBlock(in, block, 0, 4));
      assertArrayEquals(new byte[] {3, 4, 5, 6}, block);
      // Only byte 7 remains, so a skip of 5 reports 1 and the next read finds nothing and gives
      // -1.
      assertEquals(1, Streams.skipBlock(in, 5));
      assertEquals(-1, Streams.readBlock(in, block, 0, 4));
   }
}

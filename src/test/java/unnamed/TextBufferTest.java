package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TextBufferTest {
   // Renderer.resolveText formats a loaded text with labels[0], and callers keep using the buffer.
   @Test
   public void formatFillsPlaceholdersInPlace() {
      TextBuffer[] args = new TextBuffer[12];
      args[0] = new TextBuffer("{11}");
      args[11] = new TextBuffer("Italy");
      TextBuffer text = new TextBuffer("{0} v {11}!");
      assertSame(text, text.format(args));
      assertEquals("{11} v Italy!", text.toString());
   }

   // The name decoder sets the length first and then each char; the team sort compares copies.
   @Test
   public void charsLengthCopiesAndOrder() {
      TextBuffer name = new TextBuffer(6, 0);
      name.setLength(2);
      name.setCharAt(0, 'B');
      name.setCharAt(1, 'A');
      TextBuffer copy = name.copy();
      name.setCharAt(0, 'Z');
      assertEquals("BA", copy.toString());
      assertTrue(copy.compareTo(new TextBuffer("BB")) < 0);
      assertTrue(new TextBuffer("BB").compareTo(copy) > 0);
      assertEquals("Z-12", name.substring(0, 1).append("-").appendNumber(12).toString());
   }
}

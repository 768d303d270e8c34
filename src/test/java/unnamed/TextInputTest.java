package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TextInputTest {
   private static final int KEY_2 = 1 << 9, KEY_3 = 1 << 10, KEY_4 = 1 << 11, STAR = 1 << 17;

   @Before
   public void open() {
      AppBase.instance = new AppBase();
      AppBase.instance.startTime = System.currentTimeMillis();
      TextInput.start(0, 6, null, 0);
   }

   private static String text() {
      byte[] out = new byte[7];
      TextInput.copyTo(out, 0);
      return new String(out).trim();
   }

   // Repeated presses cycle a key's letters; another key, '*' or a second's pause commits them.
   @Test
   public void multiTapEntry() {
      assertEquals(0, TextInput.handleKey(KEY_2));
      TextInput.handleKey(KEY_2);
      assertEquals("B", text());
      TextInput.handleKey(KEY_3);
      TextInput.handleKey(STAR);
      assertEquals("BD-", text());
      TextInput.handleKey(KEY_4);
      AppBase.instance.startTime -= 2000;
      TextInput.pollTimeout();
      assertEquals("BD-G-", text());
      TextInput.finish();
      assertEquals(4, TextInput.getPosition());
   }

   // A value longer than the field is cut to it; the clear key then takes its last letter.
   @Test
   public void aLongerValueIsCutToTheField() {
      TextInput.start(0, 6, "ABCDEFGH".getBytes(), 8);
      TextInput.handleKey(1 << 23);
      assertEquals("ABCDE-", text());
   }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Formations as the formation pitch and the line-up screens use them. */
@RunWith(MidletRunner.class)
public class TablesTest {
   /** A /tdata.bin of 104 teams sharing one record, whose 18 players play these position codes. */
   static byte[] teams(int[] codes) {
      int record = 214;
      byte[] data = new byte[record + 30 + 18 * 8];
      data[0] = 1;
      data[1] = 5;
      for (int team = 0; team < 104; team++) {
         data[6 + 2 * team] = (byte) record;
      }
      data[record + 29] = 50;
      for (int i = 0; i < 18; i++) {
         data[record + 30 + i * 8] = (byte) (codes[i] << 4 | 1);
         data[record + 31 + i * 8] = 'A';
      }
      return data;
   }

   @Before
   public void boot() {
      // As GameMain.init sets them up.
      Tables.initialize();
      Tables.buildChoices();
      Pitch.initialize();
   }

   @Test
   public void aFormationsSlotsStandInItsLinesFromTheKeeperForward() {
      // The formation pitch of R4: 4-4-2 in a 200 x 100 box with a margin of 10.
      int[][] normal = Tables.buildGrid(0, 1, 200, 100, 10, 1);
      int[][] attacking = Tables.buildGrid(0, 2, 200, 100, 10, 1);
      int[] units = new int[4];
      for (int slot = 0; slot < 11; slot++) {
         units[normal[slot][2]]++;
         assertTrue(normal[slot][1] > 10 && normal[slot][1] < 90);
         if (slot > 0) {
            assertTrue(normal[slot][0] > normal[0][0]);
            assertTrue(attacking[slot][0] > normal[slot][0]);
            assertTrue(normal[slot][0] >= normal[slot - 1][0]);
         }
      }
      assertEquals(1, units[0]);
      assertEquals(4, units[1]);
      assertEquals(4, units[2]);
      assertEquals(2, units[3]);
      assertEquals(normal[0][0], attacking[0][0]);
      // On the pitch, side 1 stands where side 0 stands, turned round.
      Tables.applyFormation(0, 0);
      Tables.applyFormation(1, 0);
      for (int slot = 0; slot < 11; slot++) {
         assertEquals(24622, Pitch.players[0][slot][25] + Pitch.players[1][slot][25]);
         assertEquals(32015, Pitch.players[0][slot][26] + Pitch.players[1][slot][26]);
         assertTrue(Pitch.players[0][slot][26] < 16008);
      }
   }

   @Test
   public void everyCreateAPlayerChoiceHasItsSlotInItsFormation() {
      // Screen 30 looks the choice up in its formation's slots; -1 would leave no slot.
      for (int p = 0; p < Tables.choicePosition.length; p++) {
         int code = Tables.choicePosition[p];
         int slot = -1;
         for (int n = 10; n >= 0; n--) {
            if (Tables.slotCodes[Tables.choiceFormation[p]][n] == code) {
               slot = n;
            }
         }
         assertTrue(slot > 0);
         int category = Tables.categoryOf(code);
         assertTrue(category >= 1 && category <= 3);
         assertEquals(Tables.unitOf(Tables.playerOrder[Tables.choiceFormation[p]][slot]), category);
      }
   }

   @Test
   public void anUnavailableStarterSwapsWithTheFirstBenchPlayerOfHisUnit() {
      // 4-4-2; the bench holds two forwards, then a centre back.
      Renderer.teamData = teams(new int[]{0, 1, 2, 2, 3, 6, 8, 8, 7, 12, 13, 12, 13, 2, 8, 0, 1, 3});
      Renderer.groupTables = new int[9][137];
      Renderer.gameState = new int[33];
      Renderer.config = new int[256];
      Renderer.params = new int[256];
      Renderer.playerFlags = new int[256];
      Renderer.labels = new TextBuffer[2][39];
      for (int i = 0; i < 39; i++) {
         Renderer.labels[0][i] = new TextBuffer();
         Renderer.labels[1][i] = new TextBuffer();
      }
      Renderer.formationSlots = new int[2][18];
      Renderer.squadValues = new int[18];
      Renderer.variant = 2;
      Renderer.playerFlagsRecord = 9;
      Renderer.squadValuesRecord = 13;
      int[] gs = Renderer.gameState;
      gs[29] = 5;
      for (int i = 0; i < 18; i++) {
         gs[9 + i] = i;
      }
      System.arraycopy(Cache.finalists, 0, Cache.drawOrder, 0, 32);
      Cache.prepareFixtures();
      // The centre back in slot 2 is suspended.
      Renderer.playerFlags[2] = 0x08;
      Renderer.arrangeTableRound();
      assertEquals(13, gs[9 + 2]);
      assertEquals(2, gs[9 + 13]);
      for (int i = 0; i < 18; i++) {
         if (i != 2 && i != 13) {
            assertEquals(i, gs[9 + i]);
         }
      }
   }
}

package unnamed;

/**
 * The match data: 18 player rows a side (slot 0 the keeper, 11..17 the bench), the per-side
 * counts, the ball and the players the screens single out. Pitch units: x runs 0..24622 across,
 * y 0..32014 from side 0's goal line to side 1's, so side 0 attacks towards y = 32014.
 * Row columns the engine keeps: [0] x, [1] y, [2] z, [3] [4] last step, [5] facing, [15] action
 * (0 free, 9 run at goal, 13 hold), [16] frame, [22] kick wait, [25] [26] home spot, [28] tackle
 * wait, [50] line, [55] position code; match counts [61] bookings, [65] passes, [67] shots on
 * target, [68] shots off, [69] goals, [70] tackles won, [73] fouls, [76] steps on the ball, [77]
 * interceptions, [78] saves. Team counts (19 a side, the screens read up to [18]): [0] bit 2
 * human, [4] formation, [6] goals, [7] steps on the ball, [8] shots, [9] on target, [10] fouls,
 * [16] passes, [17] tackles won, [18] interceptions.
 */
public final class Pitch {
   static final int WIDTH = 24622;
   static final int LENGTH = 32014;
   static final int GOAL = 1400;
   public static int[][][] players;
   public static short[][] teamStats;
   public static int[] teamIds;
   // [0] x, [1] y, [2] height, [3] [4] [5] speed, [6] 1 while moving, [11] side of the last touch
   public static int[] ball;
   public static int[] passTarget;
   // 5 holds a side in place
   public static int[] teamState;
   public static int shotResult;
   public static int[] ballHolder;
   public static int[] lastHolder;
   public static int[] lastScorer;
   // the player the user controls (selected, setSelected)
   private static int[] controlled;
   // a player who must be substituted before the line-up is left (one injured, see GameState);
   // markedPlayer is the row the line-up then marks
   public static int[] injuredPlayer;
   // the team-mate the user's pass would go to
   public static int[] targetPlayer;
   public static int[] selection;
   public static byte[] selectedKits;
   public static int selectedIndex;
   // [10]: the rows coming on and going off in the last substitution
   public static int[] comingOn;
   public static int[] goingOff;
   public static int manOfMatchId = -1;
   public static int[] markedPlayer;
   // the scorer while a goal is being celebrated
   public static Object celebratedScorer;
   static boolean scored;

   public static void initialize() {
      players = new int[2][18][80];
      teamStats = new short[2][19];
      teamIds = new int[2];
      ball = new int[12];
      teamState = new int[2];
      selection = new int[]{0, 1};
      selectedKits = new byte[3];
      comingOn = new int[11];
      goingOff = new int[11];
   }

   public static void destroy() {
      players = null;
      teamStats = null;
      teamIds = null;
      ball = null;
      teamState = null;
      selection = null;
      selectedKits = null;
      comingOn = null;
      goingOff = null;
      passTarget = ballHolder = lastHolder = lastScorer = injuredPlayer = controlled = targetPlayer = null;
      celebratedScorer = null;
   }

   /**
    * Clears the counts and the marks of the last match (substituted, sent off, kept out injured);
    * the formation in teamStats[.][4] stays.
    */
   public static void prepareStats() {
      for (int side = 0; side < 2; side++) {
         for (int i = 0; i < 19; i++) {
            if (i != 4) {
               teamStats[side][i] = 0;
            }
         }

         for (int i = 0; i < 18; i++) {
            int[] row = players[side][i];
            row[61] = 0;
            for (int c = 65; c < 79; c++) {
               row[c] = 0;
            }

            row[6] &= ~0x740000;
         }
      }
   }

   public static void resetBall(int[] ball) {
      BallControl.setMotion(ball, 0);
      ball[0] = WIDTH / 2;
      ball[1] = LENGTH / 2;
      ball[2] = 0;
      ballHolder = null;
      passTarget = null;
   }

   public static void place(int[] row, int x, int y, int z) {
      row[0] = x;
      row[1] = y;
      row[2] = z;
      row[32] = row[33] = -1;
   }

   public static void setAnimation(int[] row, int facing, int frame, int anim) {
      row[5] = facing;
      row[16] = frame;
      row[15] = anim;
   }

   public static void attachBall(int[] row, int side) {
      BallControl.setMotion(ball, 0);
      ballHolder = row;
      ball[11] = side;
      ball[0] = row[0];
      ball[1] = row[1];
      ball[2] = 0;
   }

   public static boolean checkScored() {
      return scored;
   }

   public static int[] selected() {
      return controlled;
   }

   public static void setSelected(int[] row) {
      controlled = row;
      Scene.player = row;
   }

   public static void clearManOfMatch() {
      manOfMatchId = -1;
   }

   /**
    * 2 for an event the user answers on the selection screen (his penalty), 1 for a goal, 0
    * otherwise.
    */
   public static int typeOf(int event) {
      return event == GameState.EVENT_PENALTY ? 2 : (event == GameState.EVENT_GOAL ? 1 : 0);
   }

   /**
    * 1 for a side the user plays, 0 for one the computer plays.
    */
   public static int sideKind(int side) {
      return GameState.isHuman(side) ? 1 : 0;
   }
}

package unnamed;

/**
 * The match: its state machine, the two sides and the simulation that plays them (see Pitch for
 * the units and the row columns). stateId, which is also level, is 1 in play (subState 11 while a
 * kick-off waits, 1 otherwise), 2 in a training lesson, 9 at a set piece (subState 25 while the
 * taker walks to the ball, 26 or 27 while he waits, 28 until his kick is settled), 6 at a penalty
 * (16 walking, 17 waiting), 7 at full time and 13 while the substitutions the user chose are made.
 * currentHalf is the half (0, 1; 4 at full time) and progress[currentHalf] the clock left in it.
 */
public final class GameState {
   static final int EVENT_GOAL = 1;
   static final int EVENT_PENALTY = 2;
   static final int EVENT_SENT_OFF = 3;
   static final int BOX_WIDTH = 7300;
   static final int BOX_DEPTH = 5030;
   static final int BAR = 700;
   public static Agent[] agents;
   public static Actor[] actions;
   public static int stateId;
   public static int subState;
   // [0] the state and [1] the subState to return to after state 13
   public static int[] savedState;
   public static int level;
   public static int currentHalf;
   public static int[] progress;
   public static int progressOffset;
   public static boolean completed;
   public static int result;
   // 5 while a goal is celebrated, timed from startTime
   public static int phase;
   public static int startTime;
   public static int counter;
   public static int eventType;
   // the match's length in seconds at the normal length (Renderer.matchLength 2; 3 long, 1 short)
   public static int matchTimer = 245;
   public static int skillLevel;
   public static Object cachedState;
   public static int exitState;
   public static int gameType;
   public static int controllingSide;
   public static int controlMode = 1;
   // the pace of the clock: it runs speedSetting + 1 units a step, 3 being the normal pace
   public static int speedSetting = 3;
   public static int launchMode;
   public static int markedIndex = -1;
   public static boolean selectionChanged;
   public static int careerActive;
   public static int careerTeam;
   public static int careerPrevTeam;
   public static int careerRound;
   public static boolean newGame;
   public static boolean resumable;
   public static int totalScore;
   public static int bestScore;
   public static int playCount;
   public static int winCount;
   public static int playTime;
   // a pass the user asked for before the ball reached him
   public static int pendingPass;
   // frames fire has been held
   public static int holdTicks;
   public static int pressTicks;
   // the set piece taker, and the opponent who guards the ball
   public static int[] setPieceTaker;
   public static int[] activePlayer;
   public static int[] opponentPlayer;
   // 1 once the taker has the ball
   public static int passStep;
   public static int targetX;
   public static int targetY;
   // each side's set-up: [1] formation, [2] tactic, [5..9] kit colours, [10] strength
   static int[][] info;
   private static int bookingLimit = 2;
   private static int options;
   private static int restartSide;
   private static int waitTicks;
   private static boolean fresh;
   private static boolean shotLive;
   private static boolean passLive;
   private static boolean charging;
   private static int dribbleTicks;
   private static int moveX;
   private static int moveY;

   public static void initialize() {
      agents = new Agent[]{new Agent(), new Agent()};
      actions = new Actor[]{new Actor()};
      savedState = new int[2];
      progress = new int[5];
      info = new int[2][12];
      for (int i = 0; i < 2; i++) {
         // Zones of the kick gauge: 40..79 a placed kick, 80 and over a power kick.
         System.arraycopy(new int[]{0, 39, 0, 40, 79, 1, 80, 100, 2}, 0, agents[i].gauge.thresholds, 0, 9);
      }
   }

   public static void destroy() {
      agents = null;
      actions = null;
      savedState = null;
      progress = null;
      info = null;
      setPieceTaker = activePlayer = opponentPlayer = null;
      cachedState = null;
   }

   /**
    * Drops what is held between frames; the match itself stays, so a suspended match goes on.
    */
   public static void clear() {
      resetControls(0);
      actions[0].reset();
   }

   /**
    * A new match: the menus then set the sides, and loadStep places them.
    */
   public static void init() {
      fresh = true;
      setState(1, 11, -1, -1);
      currentHalf = 0;
      progressOffset = 0;
      completed = false;
      result = 0;
      phase = 0;
      eventType = 0;
      launchMode = gameType;
      markedIndex = -1;
      bookingLimit = 2;
      shotLive = passLive = false;
      agents[0].eventPending = agents[1].eventPending = false;
      Pitch.lastScorer = Pitch.ballHolder = Pitch.lastHolder = Pitch.passTarget = Pitch.targetPlayer = Pitch.injuredPlayer = null;
      Pitch.setSelected(null);
      Pitch.celebratedScorer = null;
      Pitch.teamState[0] = Pitch.teamState[1] = 0;
      Pitch.manOfMatchId = -1;
      Pitch.scored = false;
      NetLink.clear();
      NetLink.active = false;
      Renderer.resetSubstitutions();
   }

   /**
    * Steps 0 to 2 of the match loading: home spots, then the kick-off, then the in-play screen. A
    * suspended match is left as it was.
    */
   public static void loadStep(int step) {
      if (!fresh) {
         return;
      }

      switch (step) {
         case 0:
            for (int side = 0; side < 2; side++) {
               for (int i = 0; i < 18; i++) {
                  home(Pitch.players[side][i]);
               }
            }
            break;
         case 1:
            progress[0] = progress[1] = halfLength();
            if (gameType == 2) {
               Pitch.resetBall(Pitch.ball);
            } else {
               // An injured (career word bits 6-8) or banned (bits 3-5) player of the user's sits
               // this match out: one match of each is served, and the line-up keeps him out
               // (0x40000).
               for (int i = 0; i < 18; i++) {
                  int[] row = Pitch.players[userSide()][i];
                  int flags = Renderer.playerFlags[row[11]];
                  if ((flags & 0x1f8) != 0) {
                     Renderer.playerFlags[row[11]] -= ((flags & 0x1c0) != 0 ? 0x40 : 0) + ((flags & 0x38) != 0 ? 8 : 0);
                     row[6] |= 0x40000;
                  }
               }

               kickOff(NetLink.kickoffSide);
            }
            break;
         case 2:
            fresh = false;
            Renderer.enterScreen(17);
            break;
      }
   }

   public static void update() {
      Game.frameCount++;
      NetLink.frameCount++;
      int keys = GameMain.keyMapped;
      NetLink.leftPressed = (keys & 1) != 0;
      NetLink.rightPressed = (keys & 2) != 0;
      NetLink.upPressed = (keys & 4) != 0;
      NetLink.downPressed = (keys & 8) != 0;
      // Screen directions; the view turns so that up is always towards the goal the user attacks.
      moveX = (NetLink.rightPressed ? 1 : 0) - (NetLink.leftPressed ? 1 : 0);
      moveY = (NetLink.upPressed ? 1 : 0) - (NetLink.downPressed ? 1 : 0);
      if (userSide() == 1) {
         moveX = -moveX;
         moveY = -moveY;
      }

      if (stateId == 13) {
         // The substitutions are made one at a time, each with its notice.
         if (applySubstitutions()) {
            return;
         }

         setState(savedState[0], savedState[1], -1, -1);
      }

      if (isFinished() && !completed || isHalfTime()) {
         // Half time and full time stay stops: play goes on only through the menu's resume.
         agents[0].exitRequested = true;
         return;
      }

      if (gameType == 2) {
         if (Renderer.lesson == -1) {
            // No lesson is running: the lesson menu is shown.
            agents[0].exitRequested = true;
            return;
         }

         // The step's time runs while it is played, not while its instruction is read.
         if (NetLink.state != 2) {
            Renderer.updateStage();
         }

         if (!NetLink.active || NetLink.state != 5) {
            return;
         }
      }

      if ((keys & 16) != 0) {
         holdTicks++;
      } else if (holdTicks > 0) {
         release();
         holdTicks = 0;
      }

      GaugeState gauge = agents[userSide()].gauge;
      if (gauge.isActive()) {
         gauge.update();
      }

      for (int n = 24 / GameMain.frameRate; n > 0; n--) {
         step();
      }
   }

   /**
    * Raw key bits of each press during play: a soft key opens the in-match menu, fire kicks,
    * tackles or changes the player; in a lesson the keys answer its prompt first.
    */
   public static void handleKey(int keys) {
      if (GameMain.state != 6) {
         return;
      }

      boolean fire = (keys & (16 | 4096)) != 0;
      if ((keys & (32 | 64 | 0x80000)) != 0 && Renderer.currentScreen == 17) {
         agents[userSide()].exitRequested = true;
      } else if (gameType == 2 && Renderer.lesson != -1 && NetLink.state == 2) {
         if (fire) {
            NetLink.state = 5;
         }
      } else if (gameType == 2 && Renderer.lesson != -1 && !NetLink.active) {
         if ((keys & (4 | 2048)) != 0) {
            NetLink.answer = 1;
         } else if (fire || (keys & (8 | 8192)) != 0) {
            NetLink.answer = 2;
         }

         if (NetLink.answer != 0) {
            NetLink.state = 5;
         }
      } else if (fire) {
         press();
      }
   }

   /**
    * Mode 0: the controls start afresh after a pause (no held key, no running gauge).
    */
   public static void resetControls(int mode) {
      for (int i = 0; i < 2; i++) {
         agents[i].gauge.reset();
      }

      holdTicks = 0;
      charging = false;
      NetLink.upPressed = NetLink.downPressed = NetLink.leftPressed = NetLink.rightPressed = false;
   }

   /**
    * Back from the in-match menu: after half time the second half kicks off, and the chosen
    * substitutions are made first (state 13).
    */
   public static void resume() {
      resetControls(0);
      if (isHalfTime()) {
         currentHalf = 1;
         kickOff(1 - NetLink.kickoffSide);
      }

      if (stateId != 13 && (queued(0) || queued(1))) {
         setState(13, 33, stateId, subState);
      }
   }

   public static void endMatch() {
      currentHalf = 4;
      setState(7, -1, -1, -1);
   }

   public static void returnToMenu() {
      setState(0, 0, -1, -1);
      currentHalf = 0;
      phase = 0;
      fresh = false;
      Pitch.celebratedScorer = null;
   }

   public static boolean isFinished() {
      return currentHalf == 4;
   }

   public static boolean isHalfTime() {
      return currentHalf == 0 && progress[0] + progressOffset <= 0;
   }

   /**
    * state and sub become stateId and subState; a and b, when not -1, are kept in savedState.
    * Play goes on, so a side's request to leave it is dropped.
    */
   public static void setState(int state, int sub, int a, int b) {
      stateId = level = state;
      subState = sub;
      if (a != -1) {
         savedState[0] = a;
         savedState[1] = b;
      }

      agents[0].exitRequested = agents[1].exitRequested = false;
      if (state == 2) {
         // Lesson play holds no side in place; a lesson's set piece holds one until it is played.
         Pitch.teamState[0] = Pitch.teamState[1] = 0;
      }
   }

   /**
    * The set piece taker gives the ball back, so that another can be sent to it.
    */
   public static void releaseTaker() {
      if (Pitch.ballHolder == setPieceTaker) {
         Pitch.ballHolder = null;
      }

      passStep = 0;
   }

   public static void updateCounter(int value) {
      counter = value;
   }

   public static void setFlag(int bit, boolean on) {
      if (on) {
         options |= 1 << bit;
      } else {
         options &= ~(1 << bit);
      }
   }

   public static void setBookingLimit(int n) {
      bookingLimit = n;
   }

   /**
    * The user's points for the match: 100 a goal, 300 for a win or 100 for a draw, 50 for a clean
    * sheet.
    */
   public static int finalScore() {
      int own = Pitch.teamStats[userSide()][6];
      int other = Pitch.teamStats[otherSide()][6];
      return own * 100 + (own > other ? 300 : (own == other ? 100 : 0)) + (other == 0 ? 50 : 0);
   }

   public static int userSide() {
      return !isHuman(0) && isHuman(1) ? 1 : 0;
   }

   public static int otherSide() {
      return 1 - userSide();
   }

   public static void setHumanSide(int side) {
      Pitch.teamStats[side][0] |= 2;
      controllingSide = side;
   }

   public static void setTeamInfo(int side, int[] info) {
      System.arraycopy(info, 0, GameState.info[side], 0, 12);
      Pitch.teamStats[side][4] = (short)info[1];
   }

   public static boolean isHuman(int side) {
      return (Pitch.teamStats[side][0] & 2) != 0;
   }

   /**
    * The side that plays against the one this phone controls: the computer's, or a linked phone's.
    */
   public static int activeSide() {
      return 1 - controllingSide;
   }

   public static boolean hasOpponent() {
      return isHuman(0) && isHuman(1);
   }

   public static void resetCareer() {
      careerActive = careerTeam = careerPrevTeam = careerRound = 0;
   }

   /**
    * Music goes on again: sound track, looped.
    */
   public static void playMusic(int track) {
      GameMain.playSound(track, 2);
   }

   /**
    * In the penalty area the player attacks.
    */
   public static boolean isInBox(int[] row) {
      return (row[12] == 0 ? Pitch.LENGTH - row[1] : row[1]) < BOX_DEPTH && MathUtil.abs(row[0] - Pitch.WIDTH / 2) < BOX_WIDTH;
   }

   /**
    * The player on the ball, or while it is loose the last one who played it.
    */
   public static int[] ballOwner() {
      return Pitch.ballHolder != null ? Pitch.ballHolder : Pitch.lastHolder;
   }

   static int distance(int dx, int dy) {
      return MathUtil.sqrt(dx * dx + dy * dy);
   }

   private static int distance(int[] a, int[] b) {
      return distance(a[0] - b[0], a[1] - b[1]);
   }

   private static int playState() {
      return gameType == 2 ? 2 : 1;
   }

   private static boolean onPitch(int[] row) {
      return row[10] < 11 && row[52] != 2;
   }

   /**
    * Puts the row's home spot in its own half, and its position code, from its slot in the side's
    * formation: the lines from the back, each spread across the pitch.
    */
   private static void home(int[] row) {
      int side = row[12];
      int slot = row[10];
      int formation = Pitch.teamStats[side][4];
      int x = Pitch.WIDTH / 2;
      int y = 900;
      if (slot >= 11) {
         return;
      }

      if (slot > 0) {
         int[] lines = Tables.rowSizes[formation];
         int n = slot - 1;
         int line = 1;
         while (n >= lines[line]) {
            n -= lines[line++];
         }

         x = Pitch.WIDTH * (n + 1) / (lines[line] + 1);
         y = 3000 + (line - 1) * 10500 / MathUtil.max(1, lines[0] - 1);
      }

      row[25] = side == 0 ? x : Pitch.WIDTH - x;
      row[26] = side == 0 ? y : Pitch.LENGTH - y;
      row[55] = Tables.playerOrder[formation][slot];
   }

   private static void kickOff(int side) {
      int[] taker = null;
      for (int s = 0; s < 2; s++) {
         for (int i = 0; i < 18; i++) {
            int[] row = Pitch.players[s][i];
            home(row);
            Pitch.place(row, row[25], row[26], 0);
            // The side's player whose spot is nearest the centre takes the kick-off.
            if (s == side && onPitch(row) && (taker == null || MathUtil.abs(row[26] - Pitch.LENGTH / 2)
                  < MathUtil.abs(taker[26] - Pitch.LENGTH / 2))) {
               taker = row;
            }
         }
      }

      Pitch.resetBall(Pitch.ball);
      Pitch.place(taker, Pitch.WIDTH / 2, Pitch.LENGTH / 2 + (side == 0 ? -150 : 150), 0);
      Pitch.attachBall(taker, side);
      if (isHuman(side)) {
         switchTo(taker);
      }

      shotLive = passLive = false;
      restartSide = side;
      waitTicks = 24;
      setState(playState(), 11, -1, -1);
   }

   /**
    * The ball goes dead at (x, y) and side restarts from there. The user's penalty goes to the
    * selection screen first, where he may pick the taker.
    */
   private static void setPiece(int side, int x, int y, boolean penalty) {
      // Taken a step inside the lines, where the players can reach it.
      x = MathUtil.max(150, MathUtil.min(Pitch.WIDTH - 150, x));
      y = MathUtil.max(150, MathUtil.min(Pitch.LENGTH - 150, y));
      BallControl.setMotion(Pitch.ball, 0);
      Pitch.ballHolder = Pitch.passTarget = null;
      Pitch.ball[0] = targetX = x;
      Pitch.ball[1] = targetY = y;
      Pitch.ball[2] = 0;
      shotLive = passLive = false;
      restartSide = side;
      passStep = 0;
      setPieceTaker = activePlayer = nearest(side, x, y, MathUtil.abs(y - (side == 0 ? 0 : Pitch.LENGTH)) < 2000);
      opponentPlayer = nearest(1 - side, x, y, false);
      waitTicks = 24;
      if (penalty) {
         setState(6, 16, -1, -1);
      } else {
         setState(9, 25, -1, -1);
      }

      if (penalty && isHuman(side)) {
         result = EVENT_PENALTY;
         agents[side].eventPending = true;
      }
   }

   private static int[] nearest(int side, int x, int y, boolean keeper) {
      int[] best = null;
      int bestDistance = Integer.MAX_VALUE;
      for (int i = keeper ? 0 : 1; i < 18; i++) {
         int[] row = Pitch.players[side][i];
         int d = distance(row[0] - x, row[1] - y);
         if (onPitch(row) && (keeper || row[10] != 0) && d < bestDistance) {
            best = row;
            bestDistance = d;
         }
      }

      return best;
   }

   private static void switchTo(int[] row) {
      Pitch.setSelected(row);
      Pitch.selectedIndex = row[9];
   }

   /**
    * One step of play at 24 steps a second.
    */
   private static void step() {
      if (stateId == 19) {
         // The next match of a Challenge series: the same sides kick off afresh.
         int limit = bookingLimit;
         init();
         bookingLimit = limit;
         Pitch.prepareStats();
         for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 11; i++) {
               Pitch.players[side][i][52] = 0;
            }
         }

         for (int i = 0; i < 3; i++) {
            loadStep(i);
         }
      }

      boolean playing = stateId == 1 || stateId == 2 || stateId == 6 || stateId == 9;
      if (!playing || currentHalf > 1 || progress[currentHalf] + progressOffset <= 0 && gameType != 2) {
         return;
      }

      if (phase == 5) {
         // The goal is celebrated for 2.5 seconds of play.
         if (GameView.elapsedTime() - startTime > 2500) {
            phase = 0;
            Pitch.celebratedScorer = null;
            kickOff(restartSide);
         }

         return;
      }

      if (subState != 11 && gameType != 2) {
         progress[currentHalf] -= speedSetting + 1;
         // The half does not end while a penalty waits or a shot is in flight.
         if (stateId == 6 || shotLive) {
            progress[currentHalf] = MathUtil.max(progress[currentHalf], 1 - progressOffset);
         }

         if (progress[currentHalf] + progressOffset <= 0) {
            endHalf();
            return;
         }
      }

      int[] holder = Pitch.ballHolder;
      if (holder != null && !restartWaits()) {
         holder[76]++;
         Pitch.teamStats[holder[12]][7]++;
      }

      restart();
      for (int side = 0; side < 2 && (stateId != 1 || subState != 11); side++) {
         // Nobody chases the ball his side has, nor a pass his side has played to a team-mate.
         boolean ours = holder != null ? holder[12] == side : passLive && Pitch.passTarget != null && Pitch.passTarget[12] == side;
         int[] chaser = ours ? null : nearest(side, Pitch.ball[0], Pitch.ball[1], false);
         for (int i = 0; i < 18; i++) {
            int[] row = Pitch.players[side][i];
            if (onPitch(row)) {
               if (row[22] > 0) {
                  row[22]--;
               }

               if (row[28] > 0) {
                  row[28]--;
               } else if (row == setPieceTaker && passStep == 0 && (stateId == 9 || stateId == 6)) {
                  // restart() walks the taker to the ball
               } else if (row == Pitch.selected()) {
                  moveUser(row);
               } else if (row == Pitch.ballHolder) {
                  carry(row);
               } else if (Pitch.teamState[side] != 5 && row[15] != 13) {
                  moveFree(row, row == chaser);
               }
            }
         }
      }

      if (Pitch.ballHolder != null) {
         holder = Pitch.ballHolder;
         int ahead = holder[12] == 0 ? 1 : -1;
         Pitch.ball[0] = holder[0] + holder[3] * 3;
         Pitch.ball[1] = holder[1] + holder[4] * 3 + ahead * 60;
      } else {
         BallControl.move(Pitch.ball);
         touch();
         checkOut();
         if (shotLive && !BallControl.isActive()) {
            // A shot that comes to rest is over, off target.
            endShot(Pitch.lastHolder, false, false);
         }
      }

      if (controlMode == 1 || Pitch.selected() == null || !onPitch(Pitch.selected())) {
         pickUserPlayer();
      }

      boolean userBall = Pitch.ballHolder != null && Pitch.ballHolder == Pitch.selected();
      Pitch.targetPlayer = userBall ? receiver(Pitch.selected(), moveX, moveY, false) : null;
   }

   /**
    * Kick-offs and set pieces: the taker walks to the ball, and the computer takes its own after a
    * second.
    */
   private static void restart() {
      if ((stateId == 9 && subState == 25 || stateId == 6 && subState == 16) && setPieceTaker != null) {
         int side = setPieceTaker[12];
         int[] chosen = Pitch.players[side][Pitch.selection[1]];
         // The user's penalty, or a set piece whose taker he has just changed, goes to the player
         // picked on the selection screen.
         if (isHuman(side) && gameType != 2 && (stateId == 6 || selectionChanged) && onPitch(chosen)) {
            setPieceTaker = activePlayer = chosen;
         }

         if (walk(setPieceTaker, targetX, targetY - (side == 0 ? 200 : -200), speed(setPieceTaker))) {
            Pitch.attachBall(setPieceTaker, side);
            passStep = 1;
            selectionChanged = false;
            subState = stateId == 6 ? 17 : (controlMode == 1 ? 26 : 27);
            if (isHuman(side)) {
               switchTo(setPieceTaker);
            }
         }
      } else if (takerWaits() && Pitch.ballHolder != null && !isHuman(Pitch.ballHolder[12]) && --waitTicks <= 0) {
         if (stateId == 6) {
            shoot(Pitch.ballHolder, 60 + MathUtil.random() % 40, 1 + MathUtil.random() % 2, MathUtil.random() % 3 - 1);
         } else {
            pass(Pitch.ballHolder, 0, 0, false);
         }
      }
   }

   /**
    * The kick-off or set piece taker stands on the ball.
    */
   static boolean takerWaits() {
      return subState == 11 || subState == 17 || subState == 26 || subState == 27;
   }

   private static boolean restartWaits() {
      return subState == 11 || stateId == 6 || stateId == 9 && subState != 28;
   }

   private static int speed(int[] row) {
      int speed = row[49] * 2 / 5 * (128 + (row[79] >> 8)) / 228;
      return isHuman(row[12]) ? speed : speed * (80 + skillLevel * 7) / 100;
   }

   /**
    * Moves the row up to step units towards (x, y); true once it is there.
    */
   private static boolean walk(int[] row, int x, int y, int step) {
      int dx = x - row[0];
      int dy = y - row[1];
      int d = distance(dx, dy);
      if (d <= step) {
         row[3] = row[4] = 0;
         row[0] = x;
         row[1] = y;
         return true;
      }

      row[3] = dx * step / d;
      row[4] = dy * step / d;
      row[0] = MathUtil.max(150, MathUtil.min(Pitch.WIDTH - 150, row[0] + row[3]));
      row[1] = MathUtil.max(150, MathUtil.min(Pitch.LENGTH - 150, row[1] + row[4]));
      row[16]++;
      if (row[79] > 12800) {
         row[79]--;
      }

      return false;
   }

   private static void moveUser(int[] row) {
      if (restartWaits() && (row == Pitch.ballHolder || row == setPieceTaker)) {
         return;
      }

      if (moveX == 0 && moveY == 0 && row == Pitch.passTarget && passLive) {
         // Left alone, the player a pass is meant for runs onto it.
         walk(row, Pitch.ball[0] + Pitch.ball[3] * 6, Pitch.ball[1] + Pitch.ball[4] * 6, speed(row));
         return;
      } else if (moveX == 0 && moveY == 0) {
         row[3] = row[4] = 0;
         dribbleTicks = 0;
         return;
      }

      int step = speed(row) * (moveX != 0 && moveY != 0 ? 70 : 100) / 100;
      if (row == Pitch.ballHolder) {
         step = step * 85 / 100;
         // A lesson asks for a two-second run with the ball.
         if (gameType == 2 && ++dribbleTicks == 48) {
            Renderer.stepDone[1] = true;
         }
      }

      walk(row, row[0] + moveX * 1000, row[1] + moveY * 1000, step);
   }

   /**
    * The computer's player on the ball runs at goal, passes when pressed, and shoots in range.
    */
   private static void carry(int[] row) {
      int side = row[12];
      if (isHuman(side) && row[10] != 0 || restartWaits()) {
         return;
      }

      int goalY = side == 0 ? Pitch.LENGTH : 0;
      int range = MathUtil.abs(goalY - row[1]);
      if (row[22] == 0) {
         row[22] = 6;
         int roll = MathUtil.random() % 100;
         int[] marker = nearest(1 - side, row[0], row[1], false);
         if (row[10] == 0) {
            pass(row, 0, 0, true);
            return;
         } else if (range < 7000 + skillLevel * 500 && MathUtil.abs(row[0] - Pitch.WIDTH / 2) < BOX_WIDTH && roll < 20) {
            shoot(row, 55 + MathUtil.random() % 45, 1 + MathUtil.random() % 2, MathUtil.random() % 3 - 1);
            return;
         } else if (marker != null && distance(marker, row) < 900 && roll < 45 || roll < 3) {
            pass(row, 0, 0, false);
            return;
         }
      }

      if (row[10] != 0) {
         walk(row, Pitch.WIDTH / 2 + (row[9] % 3 - 1) * 2500, goalY, speed(row) * 85 / 100);
      }
   }

   /**
    * Players off the ball: the keeper guards his goal, the chaser runs at the ball, and the others
    * keep their place in the formation, moved with the ball.
    */
   private static void moveFree(int[] row, boolean chaser) {
      int side = row[12];
      int ownGoal = side == 0 ? 0 : Pitch.LENGTH;
      int[] ball = Pitch.ball;
      int[] holder = Pitch.ballHolder;
      int x;
      int y;
      int step = speed(row);
      if (row[10] == 0) {
         x = Pitch.WIDTH / 2 + MathUtil.max(-Pitch.GOAL, MathUtil.min(Pitch.GOAL, (ball[0] - Pitch.WIDTH / 2) / 5));
         y = ownGoal + (side == 0 ? 500 : -500) + (MathUtil.abs(ball[1] - ownGoal) < 9000 ? (ball[1] - ownGoal) / 6 : 0);
         if (shotLive && ball[4] != 0 && (ball[4] < 0) == (side == 0)) {
            // A shot at his goal: he moves to where it will cross the line.
            x = MathUtil.max(-Pitch.GOAL, MathUtil.min(Pitch.GOAL, ball[0] + ball[3] * (ownGoal - ball[1]) / ball[4] - Pitch.WIDTH / 2)) + Pitch.WIDTH / 2;
            step = step * 3 / 2;
         }
      } else if (chaser && !restartWaits()) {
         x = ball[0] + ball[3] * 4;
         y = ball[1] + ball[4] * 4;
         int tackles = isHuman(side) ? 2 : 3 + skillLevel * 2;
         if (holder != null && holder[12] != side && distance(row, holder) < 450 && !behind(row, holder) && MathUtil.random() % 100 < tackles) {
            tackle(row, holder);
            return;
         }
      } else if (Pitch.passTarget == row && passLive) {
         x = ball[0] + ball[3] * 6;
         y = ball[1] + ball[4] * 6;
      } else {
         int ahead = side == 0 ? 1 : -1;
         x = row[25] + (ball[0] - Pitch.WIDTH / 2) / 3;
         y = row[26] + (ball[1] - Pitch.LENGTH / 2) / 2 + ahead * (info[side][2] - 1) * 800;
         if (holder != null && holder[12] == side) {
            y += ahead * 3000;
         }

         step = step * 3 / 4;
         if (restartWaits() && side != setPieceTaker[12] && distance(x - ball[0], y - ball[1]) < 1800) {
            y = ball[1] - ahead * 1800;
         }
      }

      if (stateId == 6 && row[10] != 0 && row != setPieceTaker) {
         // At a penalty everyone else waits outside the area.
         y = setPieceTaker[12] == 0 ? MathUtil.min(y, Pitch.LENGTH - BOX_DEPTH - 400) : MathUtil.max(y, BOX_DEPTH + 400);
      }

      walk(row, x, y, step);
   }

   /**
    * The user's team-mate a pass goes to: the best placed in the direction held (forward when none
    * is), or null for a kick into space.
    */
   private static int[] receiver(int[] row, int dx, int dy, boolean lofted) {
      int side = row[12];
      int[] best = null;
      int bestScore = Integer.MIN_VALUE;
      for (int i = 1; i < 18; i++) {
         int[] mate = Pitch.players[side][i];
         int vx = mate[0] - row[0];
         int vy = mate[1] - row[1];
         int d = distance(vx, vy);
         if (mate != row && onPitch(mate) && d > 600 && d < (lofted ? 22000 : 13000)) {
            int score = dx != 0 || dy != 0 ? (vx * dx + vy * dy) / (d / 100) * 2 : (side == 0 ? vy : -vy) / 60;
            int[] marker = nearest(1 - side, mate[0], mate[1], false);
            score -= d / 200 + (marker != null && distance(marker, mate) < 900 ? 60 : 0);
            if ((dx == 0 && dy == 0 || score > 0) && score > bestScore) {
               best = mate;
               bestScore = score;
            }
         }
      }

      return best;
   }

   private static void pass(int[] row, int dx, int dy, boolean lofted) {
      int[] mate = receiver(row, dx, dy, lofted);
      int x;
      int y;
      if (mate == null) {
         if (dx == 0 && dy == 0) {
            dy = row[12] == 0 ? 1 : -1;
         }

         x = row[0] + dx * 5000;
         y = row[1] + dy * 5000;
      } else {
         x = mate[0] + mate[3] * 10;
         y = mate[1] + mate[4] * 10;
      }

      // The lesson hears of the pass as it is played.
      Actor actor = ballAction(row, mate);
      actor.isPass = true;
      tutorial(3, actor);
      int d = distance(x - row[0], y - row[1]);
      int miss = (105 - row[40]) * d / 600 + 1;
      x += MathUtil.random() % miss - miss / 2;
      y += MathUtil.random() % miss - miss / 2;
      kick(row, x, y, MathUtil.min(40 + d / 45, 240), lofted || d > 9000 ? 60 : 0);
      Pitch.passTarget = mate;
      passLive = true;
   }

   /**
    * A shot at the goal row attacks: power 0..100 from the gauge; rating 0 plain, 1 placed, 2
    * power, 3 mis-hit; aim -1, 0 or 1 for the near post, the middle or the far post.
    */
   private static void shoot(int[] row, int power, int rating, int aim) {
      int side = row[12];
      int spread = (110 - row[39]) * (rating == 3 ? 80 : (rating == 2 ? 50 : 30)) + 1;
      int x = Pitch.WIDTH / 2 + aim * Pitch.GOAL * 3 / 4 + MathUtil.random() % spread - spread / 2;
      kick(row, x, side == 0 ? Pitch.LENGTH + 400 : -400, 150 + power * 3 / 2, 10 + MathUtil.random() % 20 + (rating == 3 ? 40 : 0));
      Pitch.shotResult = rating;
      Pitch.scored = false;
      shotLive = true;
      Pitch.teamStats[side][8]++;
   }

   private static void kick(int[] row, int x, int y, int speed, int lift) {
      Pitch.lastHolder = row;
      Pitch.ballHolder = null;
      Pitch.passTarget = null;
      Pitch.ball[11] = row[12];
      row[22] = 8;
      BallControl.kick(Pitch.ball, x, y, speed, lift);
      passLive = shotLive = false;
      if (subState == 11 || stateId == 6) {
         setState(playState(), 1, -1, -1);
      } else if (stateId == 9 && subState != 28) {
         subState = 28;
      }
   }

   /**
    * The user presses fire: with the ball the gauge starts; near an opponent on the ball he
    * tackles, once up from his last tackle; with a pass coming to him he asks for a first-time
    * pass; otherwise he takes the team-mate nearest the ball.
    */
   private static void press() {
      int[] row = Pitch.selected();
      int[] holder = Pitch.ballHolder;
      if (row == null) {
         return;
      }

      if (holder == row) {
         agents[row[12]].gauge.start(null, 3, 0, 1, 0);
         charging = true;
      } else if (holder != null && holder[12] != row[12] && distance(row, holder) < 550 && row[28] == 0 && !restartWaits()) {
         tackle(row, holder);
      } else if (holder == null && Pitch.passTarget == row) {
         pendingPass = 1;
      } else if (!restartWaits()) {
         switchTo(nearest(row[12], Pitch.ball[0], Pitch.ball[1], false));
      }
   }

   /**
    * Fire let go: a tap passes, a held kick shoots in the half the user attacks and plays a long
    * ball in his own.
    */
   private static void release() {
      int[] row = Pitch.selected();
      GaugeState gauge = agents[userSide()].gauge;
      int power = gauge.level;
      gauge.reset();
      if (!charging || row == null || row != Pitch.ballHolder) {
         charging = false;
         return;
      }

      charging = false;
      boolean attacking = (row[12] == 0 ? row[1] : Pitch.LENGTH - row[1]) > Pitch.LENGTH / 2;
      if (holdTicks < 5 && stateId != 6) {
         pass(row, moveX, moveY, false);
      } else if (attacking || stateId == 6) {
         // Let go low in the gauge's first band, the shot is a plain one.
         shoot(row, power, gauge.getZone() == 0 && gauge.getPhase() == 1 ? 0 : gauge.getPhase(), moveX);
      } else {
         pass(row, moveX, moveY, true);
      }
   }

   /**
    * A loose ball is taken by the nearest player who reaches it; a keeper may save a shot that
    * would go in, and lets a wide one go.
    */
   private static void touch() {
      int[] ball = Pitch.ball;
      int[] best = null;
      int bestDistance = Integer.MAX_VALUE;
      for (int side = 0; side < 2; side++) {
         int line = side == 0 ? 0 : Pitch.LENGTH;
         boolean wide = ball[4] == 0 || MathUtil.abs(ball[0] + ball[3] * (line - ball[1]) / ball[4] - Pitch.WIDTH / 2) > Pitch.GOAL;
         for (int i = 0; i < 18; i++) {
            int[] row = Pitch.players[side][i];
            boolean keeper = row[10] == 0 && MathUtil.abs(row[1] - (side == 0 ? 0 : Pitch.LENGTH)) < BOX_DEPTH;
            int d = distance(row, ball);
            if (onPitch(row) && row[22] == 0 && d < (keeper ? 700 : 320) && ball[2] < (keeper ? 900 : 220) && d < bestDistance
                  && (!shotLive || keeper && !wide || MathUtil.abs(ball[3]) + MathUtil.abs(ball[4]) < 80)) {
               best = row;
               bestDistance = d;
            }
         }
      }

      if (best == null) {
         return;
      }

      int side = best[12];
      int[] kicker = Pitch.lastHolder;
      if (shotLive && kicker != null && kicker[12] != side) {
         int chance = 65 + best[44] + (isHuman(side) ? 10 : skillLevel * 5) - (MathUtil.abs(ball[3]) + MathUtil.abs(ball[4])) / 6;
         if (MathUtil.random() % 100 >= chance) {
            // Beaten: he cannot reach it again on this shot.
            best[22] = 24;
            return;
         }

         best[78]++;
         endShot(kicker, true, false);
      } else if (shotLive) {
         endShot(kicker, false, false);
      } else if (passLive && kicker != null) {
         Actor actor = ballAction(kicker[12] == side ? best : kicker, Pitch.passTarget);
         actor.isPass = true;
         actor.arrived = kicker[12] == side;
         if (actor.arrived) {
            kicker[65]++;
            Pitch.teamStats[side][16]++;
            tutorial(2, actor);
         } else {
            best[77]++;
            Pitch.teamStats[side][18]++;
            if (gameType == 2 && isHuman(side)) {
               Renderer.stepDone[3] = true;
            }
         }

         tutorial(3, actor);
      }

      passLive = false;
      Pitch.passTarget = null;
      Pitch.attachBall(best, side);
      // A keeper holds the ball for a second and a quarter.
      best[22] = best[10] == 0 ? 30 : 0;
      if (stateId == 9 && subState == 28) {
         setState(playState(), 1, -1, -1);
      }

      if (best == Pitch.selected() && pendingPass > 0) {
         pendingPass = 0;
         pass(best, moveX, moveY, false);
      }
   }

   /**
    * The ball over a line: a goal, a goal kick, a corner or a throw-in. In a lesson the ball just
    * stops, and the step fails unless it is done.
    */
   private static void checkOut() {
      int[] ball = Pitch.ball;
      if (ball[1] >= 0 && ball[1] <= Pitch.LENGTH && ball[0] >= 0 && ball[0] <= Pitch.WIDTH) {
         return;
      }

      int end = ball[1] > Pitch.LENGTH ? 1 : 0;
      int[] kicker = Pitch.lastHolder;
      boolean goal = (ball[1] < 0 || ball[1] > Pitch.LENGTH) && MathUtil.abs(ball[0] - Pitch.WIDTH / 2) < Pitch.GOAL && ball[2] < BAR;
      if (shotLive) {
         endShot(kicker, goal, goal);
      }

      passLive = false;
      if (goal) {
         goal(1 - end, kicker);
      }

      if (gameType == 2) {
         BallControl.setMotion(ball, 0);
         ball[0] = MathUtil.max(0, MathUtil.min(Pitch.WIDTH, ball[0]));
         ball[1] = MathUtil.max(0, MathUtil.min(Pitch.LENGTH, ball[1]));
         if (!Renderer.isFlagSet()) {
            Renderer.retryStage();
         }
      } else if (goal) {
         return;
      } else if (ball[1] < 0 || ball[1] > Pitch.LENGTH) {
         int line = end == 0 ? 0 : Pitch.LENGTH;
         if (ball[11] == end) {
            setPiece(1 - end, ball[0] < Pitch.WIDTH / 2 ? 0 : Pitch.WIDTH, line, false);
         } else {
            setPiece(end, Pitch.WIDTH / 2, end == 0 ? 1600 : Pitch.LENGTH - 1600, false);
         }
      } else {
         setPiece(1 - ball[11], ball[0], ball[1], false);
      }
   }

   private static void goal(int side, int[] kicker) {
      eventType = kicker != null && kicker[12] != side ? 9 : 1;
      Pitch.teamStats[side][6]++;
      if (eventType == 1 && kicker != null) {
         kicker[69]++;
      }

      Pitch.lastScorer = kicker;
      Game.timeLabel = minuteText();
      Renderer.addScorer();
      if (kicker != null) {
         TextBuffer text = new TextBuffer();
         text.append(Renderer.entryFor(kicker));
         text.append(" ");
         text.append(Game.timeLabel);
         HudInfo.infoText = text;
         HudInfo.textBoxState = new int[9];
      }

      HudInfo.textSet = 1;
      result = EVENT_GOAL;
      agents[side].eventPending = true;
      BallControl.setMotion(Pitch.ball, 0);
      if (gameType != 2) {
         restartSide = 1 - side;
         phase = 5;
         startTime = (int)GameView.elapsedTime();
         Pitch.celebratedScorer = kicker;
      }
   }

   /**
    * A shot is over: it counts on or off target, and the lesson hears of it.
    */
   private static void endShot(int[] kicker, boolean onTarget, boolean goal) {
      shotLive = false;
      Pitch.scored = goal;
      if (kicker == null) {
         return;
      }

      if (onTarget) {
         kicker[67]++;
         Pitch.teamStats[kicker[12]][9]++;
      } else {
         kicker[68]++;
      }

      Actor actor = ballAction(kicker, null);
      actor.isShot = true;
      actor.arrived = onTarget;
      tutorial(3, actor);
      actor.isDone = true;
      if (gameType == 2) {
         Renderer.handleBallEvent(9, 3, actor);
         if (!isHuman(kicker[12])) {
            Renderer.checkAdvance();
         }
      }
   }

   private static Actor ballAction(int[] row, int[] target) {
      Actor actor = actions[0];
      actor.reset();
      actor.player.row = row;
      actor.player.kind = Tables.unitOf(row[55]);
      actor.target = target;
      return actor;
   }

   /**
    * Hands a ball event to the lesson, with the zone (0..7) of the pitch the player is in,
    * counted in eighths from his own goal.
    */
   private static void tutorial(int event, Actor actor) {
      if (gameType == 2) {
         int[] row = actor.player.row;
         int zone = (row[12] == 0 ? row[1] : Pitch.LENGTH - row[1]) * 8 / (Pitch.LENGTH + 1);
         Renderer.handleBallEvent(MathUtil.max(0, MathUtil.min(7, zone)), event, actor);
      }
   }

   /** The player comes at the holder's back: over half a metre behind him, and more than beside. */
   private static boolean behind(int[] row, int[] holder) {
      return (holder[12] == 0 ? holder[1] - row[1] : row[1] - holder[1]) > 150 + MathUtil.abs(holder[0] - row[0]);
   }

   /**
    * A tackle from behind is a foul and a booking. From the front it wins the ball by the players'
    * skills, misses, or one time in ten is a foul that may be booked. A foul gives a free kick, or
    * a penalty in the tackler's own area.
    */
   private static void tackle(int[] row, int[] holder) {
      int side = row[12];
      boolean behind = behind(row, holder);
      int chance = 40 + (row[46] - holder[47]) / 2 + (isHuman(side) ? 10 : skillLevel * 4);
      int roll = MathUtil.random() % 100;
      row[28] = 12;
      // The user's player may be hurt while he can still be replaced: a substitution is left and
      // he has not come on as one.
      if (holder[12] == userSide() && gameType != 2 && Renderer.substitutionsDone[holder[12]] < 3 && (holder[6] & 0x200000) == 0
            && MathUtil.random() % 100 < 2) {
         injure(holder);
      }

      if (!behind && roll < chance) {
         row[70]++;
         row[28] = 0;
         holder[28] = 12;
         Pitch.teamStats[side][17]++;
         Pitch.lastHolder = holder;
         Pitch.attachBall(row, side);
         passLive = shotLive = false;
         if (gameType == 2 && isHuman(side)) {
            Renderer.stepDone[2] = true;
         }
      } else if ((behind || roll >= 90) && gameType != 2) {
         row[73]++;
         Pitch.teamStats[side][10]++;
         if (behind || MathUtil.random() % 100 < 35) {
            Renderer.updatePlayerStats(row);
            if (row[61] >= bookingLimit) {
               sendOff(row);
            }
         }

         if (isInBox(holder)) {
            setPiece(1 - side, Pitch.WIDTH / 2, side == 0 ? 3660 : Pitch.LENGTH - 3660, true);
         } else {
            setPiece(1 - side, holder[0], holder[1], false);
         }
      }
   }

   /**
    * The user's player is hurt: he misses the next one to three matches (career word bits 6-8),
    * and the line-up opens with him marked, to be replaced before play goes on.
    */
   private static void injure(int[] row) {
      Renderer.playerFlags[row[11]] |= (1 + MathUtil.random() % 3) << 6;
      row[6] |= 0x40000;
      Pitch.injuredPlayer = Pitch.markedPlayer = row;
      Renderer.openPrompt(0);
   }

   private static void sendOff(int[] row) {
      row[52] = 2;
      row[6] |= 0x400000;
      Pitch.place(row, -2000, row[1], 0);
      result = EVENT_SENT_OFF;
      if (row == Pitch.selected()) {
         pickUserPlayer();
      }
   }

   private static void pickUserPlayer() {
      int side = userSide();
      int[] row = Pitch.selected();
      int[] holder = Pitch.ballHolder;
      if (holder != null && holder[12] == side && holder[10] != 0) {
         row = holder;
      } else if (Pitch.passTarget != null && Pitch.passTarget[12] == side) {
         row = Pitch.passTarget;
      } else if (holder == null || holder[12] != side) {
         int[] near = nearest(side, Pitch.ball[0], Pitch.ball[1], false);
         if (row == null || row[52] == 2 || row[10] >= 11 || near != null && distance(near, Pitch.ball) + 800 < distance(row, Pitch.ball)) {
            row = near;
         }
      }

      if (row != Pitch.selected() && row != null) {
         switchTo(row);
      }
   }

   /**
    * The next pair the line-up screen queued is made, the player coming on runs in, and the
    * substitution's notice (screen 11) names the side. False when no pair waits.
    */
   private static boolean applySubstitutions() {
      for (int index = 0; index < 2; index++) {
         int team = index == 0 ? userSide() : otherSide();
         if (queued(index)) {
            int k = Renderer.substitutionsDone[team];
            Renderer.queueSubstitution(Renderer.getSubstitutedPlayer(team, k), Renderer.getReplacementPlayer(team, k), index);
            Renderer.substitutionsApplied[team]++;
            int[] off = Pitch.players[team][Renderer.getSubstitutedPlayer(team, k)];
            int[] on = Pitch.players[team][Renderer.getReplacementPlayer(team, k)];
            off[52] = 2;
            on[52] = 0;
            home(on);
            Pitch.place(on, 0, on[26], 0);
            Pitch.place(off, -2000, off[1], 0);
            if (Pitch.ballHolder == off) {
               Pitch.ballHolder = null;
            }

            if (Pitch.injuredPlayer == off) {
               Pitch.injuredPlayer = null;
            }

            Pitch.comingOn[10] = on[9];
            Pitch.goingOff[10] = off[9];
            pickUserPlayer();
            Renderer.substitutionSide = team;
            GameMain.setState(7);
            Renderer.enterScreen(11);
            return true;
         }
      }

      return false;
   }

   private static boolean queued(int index) {
      int team = index == 0 ? userSide() : otherSide();
      int done = Renderer.substitutionsDone[team];
      return done < 3 && Renderer.getSubstitutedPlayer(team, done) != -1;
   }

   private static void endHalf() {
      progress[currentHalf] = -progressOffset;
      BallControl.setMotion(Pitch.ball, 0);
      HudInfo.textSet = 0;
      if (currentHalf == 0) {
         setState(1, 11, -1, -1);
      } else {
         currentHalf = 4;
         setState(7, -1, -1, -1);
         int own = Pitch.teamStats[userSide()][6];
         int score = finalScore();
         playCount++;
         totalScore += score;
         bestScore = MathUtil.max(bestScore, score);
         playTime += matchTimer;
         if (own > Pitch.teamStats[otherSide()][6]) {
            winCount++;
         }

         if (gameType == 5) {
            careerRound++;
            // A Challenge match ends over the match view on the man of the match, who leads on
            // to the next match of the series (stateId 19).
            completed = true;
         }

         // The man of the match: the user's player with the most goals (counted twice), shots,
         // passes, tackles won, interceptions and saves.
         int[] best = null;
         int top = -1;
         for (int i = 0; i < 18; i++) {
            int[] row = Pitch.players[userSide()][i];
            int rating = row[69] * 2 + row[65] + row[67] + row[68] + row[70] + row[77] + row[78];
            if (rating > top) {
               best = row;
               top = rating;
            }
         }

         Pitch.manOfMatchId = best[11];
         Renderer.copySquadValues();
         if (completed) {
            Renderer.enterScreen(12);
         }
      }

      agents[0].exitRequested = agents[1].exitRequested = !completed;
   }

   /**
    * The match minute, e.g. "23'".
    */
   private static TextBuffer minuteText() {
      TextBuffer text = new TextBuffer();
      text.appendNumber(clockSeconds() / 60 + 1);
      text.append("'");
      return text;
   }

   /**
    * A half's clock units: matchTimer seconds at the normal length, half as long again or half as
    * short by the options' length (Renderer.matchLength 3, 2, 1).
    */
   private static int halfLength() {
      return matchTimer * 24 * Renderer.matchLength;
   }

   /**
    * Seconds of match time played: 45 minutes a half.
    */
   static int clockSeconds() {
      if (currentHalf > 1) {
         return 5400;
      }

      int half = halfLength();
      return currentHalf * 2700 + (half - progress[currentHalf] - progressOffset) * 2700 / MathUtil.max(1, half);
   }
}

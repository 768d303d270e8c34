/*
 * Drives the game's frame loop as a state machine over the static state field. init builds shared
 * lookup tables and enters the splash state; update folds keys into actions, advances the current
 * state and sleeps to pace frames; render draws whatever that state shows. setState runs each
 * state's entry step. States 0, 3 and 5 are timed loading phases that run one load step per frame
 * and then jump to nextState. Key callbacks collect raw bits that update maps through mapKeys into
 * keyMapped once per frame, while sound and vibration go through one shared WorkerThread for which
 * this object also supplies sound data.
 */
package unnamed;

public final class GameMain implements GameCallbacks, Loader {
   public static int frameRate = 24;
   public static int state;
   public static ImageWrapper splashImage;
   private static int splashStep;
   private static int splashTime;
   private static int stateTimer;
   private static int stateDuration;
   private static int nextState;
   private static int loadMode;
   public static int pendingCommand = -1;
   /**
    * Cleared at the start of each loading frame; a nonzero value left after a load step restarts
    * the count from step 0.
    */
   public static int loadFailed;
   public static boolean ready;
   public static boolean tutorialShown = false;
   /**
    * Decremented every update. resume sets it to frameRate, so it reaches 0 once, frameRate
    * updates later, which is when states 4 and 8 reset controls.
    */
   private static int frameCountdown = -1;
   private static int unusedCounterA = 0;
   private static int unusedCounterB = 0;
   private static WorkerThread soundManager;
   private static final String[] soundExtensions = new String[]{".wav", ".mid"};
   private static boolean[] soundLoaded = new boolean[4];
   private static boolean vibrationEnabled;
   public static GameView canvas;
   /**
    * keyPressed and keyReleased gather edges between updates and are cleared by update. keyHeld
    * follows the keys currently down, and keyMapped holds this frame's action bits from mapKeys.
    */
   private static int keyPressed;
   private static int keyReleased;
   public static int keyHeld;
   public static int keyMapped;
   private static Overlay overlay;
   private static volatile int unusedVolatile;
   private boolean resized = false;
   private boolean wideScreen = false;
   private static boolean gameStarted;
   private static long lastFrameTime;

   /**
    * Tries /snd<index>.wav, then /snd<index>.mid, and only a file hit marks the index as loaded,
    * which playSound requires. Otherwise the bytes come from segment <index>, or are null if that
    * read fails.
    */
   public final byte[] loadSound(int index) {
      byte[] data = null;

      for (int i = 0; i < 2; i++) {
         if ((data = ResourceLoader.readBytes("/snd" + index + soundExtensions[i])) != null) {
            soundLoaded[index] = true;
            return data;
         }
      }

      return SegmentInputStream.loadBytes(index);
   }

   public GameMain(GameView view) {
      canvas = view;
      soundManager = WorkerThread.getInstance();
      soundManager.setLoader(this);
   }

   /**
    * Builds the static tables used by MathUtil and ResourceLoader, initializes the modules,
    * applies the audio setting and enters state 2; update and render rely on this having run.
    */
   public final void init() {
      SplashScreen splash = new SplashScreen(0);
      splash.resident = true;
      Menu menu = new Menu(0);
      menu.resident = true;

      try {
         SegmentInputStream input = new SegmentInputStream(0);
         // The segment holds 32-bit values. For example, a 40-byte segment gives 10 ints, and
         // ResourceLoader.pairCount becomes 5, counting pairs.
         int count = input.getLength() >> 2;
         ResourceLoader.pairCount = count >> 1;
         ResourceLoader.values = new int[count];

         for (int i = 0; i < count; i++) {
            ResourceLoader.values[i] = input.readInt();
         }
      } catch (Exception e) {
      }

      byte[] sinData = ResourceLoader.readBytes("/sintab.bin");
      int[] sinTable = new int[256];
      if (sinData != null) {
         // The file holds a quarter wave; it is mirrored and negated into a full period.
         int out = 0;

         for (int half = 0; half < 2; half++) {
            int step = 2;
            int count = 0;

            // Trace of one half: entries 0 to 63 are the 16-bit little-endian values at bytes 0,
            // 2, ..., 126. Entry 64 is 65536 and reverses the step, and entries 65 to 127 read
            // bytes 126 down to 2, repeating values 63 down to 1. The second half repeats all of
            // this negated, for 256 entries.
            for (int pos = 0; count < 128; pos += step) {
               int value;
               if (count == 64) {
                  value = 65536;
                  step = -step;
               } else {
                  value = (sinData[pos] & 255) | (sinData[pos + 1] & 255) << 8;
               }

               if (half == 1) {
                  value = -value;
               }

               sinTable[out++] = value;
               count++;
            }
         }
      }

      MathUtil.sinTable = sinTable;
      byte[] atanData = ResourceLoader.readBytes("/atan.bin");
      byte[] atanTable = new byte[520];
      System.arraycopy(atanData, 24, atanTable, 512, 8);
      int pair = 0;
      int base = 0;

      // Each start/delta pair expands into 64 entries, stepping where the bit mask is set.
      for (; pair < 16; pair += 2) {
         byte delta = atanData[pair + 1];
         int value = atanData[pair];
         // maskIndex restarts at 16 for every pair, so all eight 64-entry segments step on the
         // same 64 mask bits in bytes 16 to 23, read from bit 7 of each byte down. Each segment
         // starts from its signed start byte.
         int maskIndex = 16;
         int bit = 7;

         for (int i = 0; i < 64; i++) {
            atanTable[i + base] = (byte)value;
            if ((atanData[maskIndex] & 1 << bit) != 0) {
               value += delta;
            }

            if (--bit < 0) {
               bit = 7;
               maskIndex++;
            }
         }

         base += 64;
      }

      MathUtil.atanTable = atanTable;
      MathUtil.state = new int[4][2];
      MathUtil.buffer = new int[9];
      // The fixed seed is then advanced 0 to 65535 times, using the low 16 bits of the elapsed
      // time as the count.
      MathUtil.seed = -739132197L;

      // Advances the generator by a time-dependent amount.
      for (int i = ((int)GameView.elapsedTime()) & 0xffff; i > 0; i--) {
         MathUtil.nextRandom();
      }

      GameState.initialize();
      Tables.initialize();
      Tables.buildChoices();
      Pitch.initialize();
      Helper.table = new int[2][13];
      Renderer.initialize(canvas);
      // 0 when audio is on and 1 when it is off; only 0 enables the worker, and Renderer keeps the
      // same value.
      int soundOption = MenuScreen.audioOn ? 0 : 1;
      soundManager.setEnabled(soundOption == 0);
      Renderer.soundMode = soundOption;
      Renderer.reset();
      setState(2);

      for (int i = 0; i < 4; i++) {
         soundManager.prepare(i);
      }
   }

   public final void onKeyRelease(int keys, long time) {
      if (state != 3 && state != 5) {
         keyReleased |= keys;
         keyHeld &= ~keys;
      }
   }

   public final void onKeyPress(int keys, long time) {
      if (state != 3 && state != 5) {
         keyPressed |= keys;
         keyHeld |= keys;
         // When bits 32 and 4096 are both pressed in one frame, 32 is dropped from pressed and
         // held (-33 is ~32).
         if ((keyPressed & 32) != 0 && (keyPressed & 4096) != 0) {
            keyPressed &= -33;
            keyHeld &= -33;
         }

         if (state == 8) {
            overlay.handleKey(keys);
         } else {
            GameState.handleKey(keys);
         }
      }
   }

   /**
    * A width above 240 replaces everything with a message screen drawn at 320 by 240 and cancels
    * the current sound. pause and then resume run once per switch to that width, and a narrower
    * width rearms them.
    */
   public final void render(GraphicsWrapper graphics) {
      Viewport.apply(graphics);
      if (canvas.getWidth() > 240) {
         this.wideScreen = true;

         try {
            soundManager.cancelCurrent();
         } catch (Exception e) {
         }
      } else {
         this.wideScreen = false;
         this.resized = false;
      }

      if (this.wideScreen) {
         Renderer.drawMessageScreen(graphics, 320, 240);
         if (!this.resized) {
            this.resized = true;
            this.pause();
            this.resume();
         }

         return;
      }

      // States 1 and 4, and states 7 and 10 after their optional scene paint, fall through to
      // Renderer.paint below. Every other case returns.
      switch (state) {
         case 0:
         case 3:
            Renderer.drawProgressBar(graphics, stateTimer, stateDuration);
            return;
         case 1:
         case 4:
            break;
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            if (splashImage != null) {
               graphics.setClip(0, 0, 240, 320);
               graphics.drawImage(splashImage, 120, 160, Sprite.identity(3));
            }

            return;
         case 5:
            Renderer.drawProgressBar(graphics, stateTimer, stateDuration);
            if (tutorialShown) {
               Renderer.repaintCount = 1;
               Renderer.paint(graphics);
            }

            return;
         case 6:
            try {
               Scenes.paint(graphics);
            } catch (Exception e) {
            }

            return;
         case 7:
         case 10:
            if (Renderer.repaintCount > 0) {
               try {
                  Scenes.paint(graphics);
               } catch (Exception e) {
               }
            }

            break;
         case 8:
            if (overlay.isActive()) {
               overlay.paint(graphics);
            }

            return;
         default:
            return;
      }

      Renderer.paint(graphics);
   }

   /**
    * Clears keyMapped so no action carries into the new state, then runs that state's entry step.
    * Loading states 0, 3 and 5 set stateTimer to -2, stateDuration to 16, a loadMode and the state
    * to follow.
    */
   public static void setState(int newState) {
      int previousState = state;
      keyMapped = 0;
      state = newState;
      switch (newState) {
         case 0:
            stateTimer = -2;
            loadMode = 2;
            stateDuration = 16;
            nextState = 1;
            return;
         case 2:
            splashStep = -1;
            splashImage = null;
            return;
         case 3:
            Layout.scrollX = 0;
            Renderer.reset();
            stateTimer = -2;
            loadMode = 1;
            stateDuration = 16;
            nextState = 4;
            soundManager.cancelCurrent();
            return;
         case 4:
            if (splashImage != null) {
               splashImage = null;
            }

            Renderer.lesson = -1;
            if (previousState != 8) {
               GameState.resetControls(0);
            }

            Renderer.prepare();
            if (!Renderer.dirty) {
               Renderer.showTitle();
            }

            return;
         case 5:
            Layout.scrollX = 0;
            Renderer.reset();
            stateTimer = -2;
            loadMode = 3;
            loadFailed = 0;
            stateDuration = 16;
            if (Renderer.matchInProgress) {
               nextState = 7;
            } else {
               nextState = 6;
            }

            tutorialShown = false;
            soundManager.cancelCurrent();
            return;
         case 6:
            Renderer.dirty = true;
            return;
         case 7:
            // Leaving play stops any active gauge of either agent.
            if (previousState == 6) {
               Renderer.previousAction = -1;

               for (int i = 0; i < 2; i++) {
                  if (GameState.agents[i].gauge.isActive()) {
                     GameState.agents[i].gauge.stop();
                  }
               }
            }

            // Screen choice: type 3 gives 2, and type 2 gives 14 when startOverride is -1, else 7.
            // Type 5 gives 2 unless completed, and then none; type 1 in mode 3 gives 6. For other
            // types, levels 4 and 15 give 6, a finished game or half 4 gives 1, and a celebrated
            // scorer gives 6. Level 1 with nothing remaining gives 2, levels 3, 5, 6, 10, 11, 14
            // and 17 give 1, and the rest give 0.
            if (GameState.gameType != 3 && GameState.gameType != 2) {
               if (GameState.gameType != 3 && GameState.gameType != 5 && (GameState.gameType != 1 || Renderer.mode != 3)) {
                  if (previousState == 6) {
                     Renderer.previousAction = Renderer.currentScreen;
                  }

                  if (GameState.level != 4 && GameState.level != 15) {
                     if (!GameState.isFinished() && GameState.currentHalf != 4) {
                        if (Pitch.celebratedScorer != null) {
                           Renderer.enterScreen(6);
                           return;
                        }

                        int remaining = GameState.progress[GameState.currentHalf] + GameState.progressOffset;
                        if (GameState.level == 1 && remaining == 0) {
                           Renderer.enterScreen(2);
                           return;
                        }

                        if (GameState.level != 3 && GameState.level != 5 && GameState.level != 6 && GameState.level != 10 && GameState.level != 11 && GameState.level != 14 && GameState.level != 17) {
                           Renderer.enterScreen(0);
                           return;
                        }

                        Renderer.enterScreen(1);
                        return;
                     }

                     Renderer.enterScreen(1);
                     return;
                  }

                  Renderer.enterScreen(6);
                  return;
               }

               if (previousState == 6) {
                  Renderer.previousAction = Renderer.currentScreen;
               }

               if (GameState.gameType == 5) {
                  if (!GameState.completed) {
                     Renderer.enterScreen(2);
                  }

                  return;
               }

               Renderer.enterScreen(6);
               return;
            }

            if (GameState.gameType == 3) {
               Renderer.enterScreen(2);
               return;
            }

            if (Renderer.startOverride == -1) {
               Renderer.enterScreen(14);
               return;
            }

            if (GameState.gameType == 2) {
               Renderer.enterScreen(7);
               return;
            }

            Renderer.enterScreen(6);
            return;
         case 8:
            Renderer.setSoftKeys(9, 9);
            ImageLoader.playSound(5);
            overlay = new Overlay();
            overlay.open("mnu");
            return;
         case 10:
            Renderer.previousAction = 17;
            Renderer.enterScreen(13);
            return;
         case 11:
            // Through the fall-through, match types 1, 2 and 3 all end with soft keys (13, 9); any
            // other type leaves them unchanged.
            switch (Renderer.matchType) {
               case 2:
                  Renderer.setSoftKeys(17, 9);
               case 1:
                  Renderer.setSoftKeys(13, 9);
                  break;
               case 3:
                  break;
               default:
                  return;
            }

            Renderer.setSoftKeys(13, 9);
            return;
         default:
            return;
      }
   }

   public final void update(long time) {
      frameCountdown--;
      // While text input is active it filters keyHeld, bit 4096 is stripped (-4097 is ~4096), and
      // the held keys stand in as this frame's presses.
      if (TextInput.isActive()) {
         keyHeld = TextInput.handleKey(keyHeld);
         if ((keyHeld & 4096) != 0) {
            keyHeld &= -4097;
         }

         keyPressed = keyHeld;
      }

      // Outside play, only new presses map to actions. In play, held keys plus keys both pressed
      // and released since the last frame are mapped, so a tap shorter than a frame still counts.
      // On screens 18 and 12, a press of exactly 32768, 512, 1 or 2 leaves keyMapped as it was.
      if (state != 6) {
         keyMapped = mapKeys(keyPressed);
      } else if (Renderer.currentScreen != 18 && Renderer.currentScreen != 12) {
         keyMapped = mapKeys((keyPressed & keyReleased) | keyHeld);
      } else if (keyPressed != 32768 && keyPressed != 512 && keyPressed != 1 && keyPressed != 2) {
         keyMapped = mapKeys(keyPressed);
      }

      keyPressed = 0;
      keyReleased = 0;
      switch (state) {
         case 0:
         case 3:
         case 5:
            // Trace with stateDuration 16: stateTimer goes from -2 to -1 (idle), then 0 (modules
            // cleared, first load step), up to 15 (last load step). It is idle at 16 and 17, and
            // at 18 the state changes.
            stateTimer++;
            loadFailed = 0;
            // The first counted frame of a transition drops the overlay and clears all modules. A
            // set loadFailed restarts the count.
            if (stateTimer == 0) {
               switch (state) {
                  case 0:
                  case 3:
                  case 5:
                     overlay = null;
                     Renderer.release();
                     Scenes.clear();
                     GameState.clear();
                     break;
                  default:
                     break;
               }

               if (loadFailed != 0) {
                  stateTimer = -1;
               }
            }

            if (isStateTimerExpired()) {
               pendingCommand = -1;
               setState(nextState);
            } else if (stateTimer >= 0 && stateTimer < stateDuration) {
               switch (state) {
                  case 0:
                  case 3:
                     Renderer.loadStep(loadMode, stateTimer, pendingCommand);
                     break;
                  case 5:
                     // Loading is spread over frames: interface, then scenes, then sprites.
                     if (stateTimer < 6) {
                        Renderer.loadStep(loadMode, stateTimer, pendingCommand);
                        // From here render paints screen 8 over the progress bar.
                        if (stateTimer == 5) {
                           Renderer.enterScreen(8);
                           tutorialShown = true;
                        }
                     } else if (stateTimer < 13) {
                        Scenes.loadStep(stateTimer - 6);
                     } else if (stateTimer < 16) {
                        GameState.loadStep(stateTimer - 13);
                     }

                     Thread.yield();
                     break;
                  default:
                     break;
               }
            }

            // A failure reported by a load step sends the timer back to -1, so the next frame
            // reruns from step 0.
            if (loadFailed != 0 && stateTimer > 0) {
               stateTimer = -1;
            }
            break;
         case 1:
         case 4:
         case 7:
         case 10:
            if (state == 7 || state == 10) {
               Renderer.repaintCount = 1;
            }

            if (state == 4 && frameCountdown == 0) {
               GameState.resetControls(0);
            }

            Renderer.handleInput(keyMapped);
            clearKeys();
            break;
         case 2:
            int next = -1;
            // Splash trace: on the first update splashStep goes from -1 to 0 and /logo1.png is
            // loaded. More than 3000 ms later it goes to 1, keeps the image and moves to state 3.
            int elapsed = ((int)GameView.elapsedTime()) - splashTime;
            if (splashStep < 0) {
               Renderer.release();
            }

            if (elapsed > 3000 || splashStep < 0) {
               splashStep++;
               if (splashStep != 1) {
                  splashImage = null;
               }

               if (splashStep >= 1) {
                  next = 3;
               } else {
                  splashImage = ResourceLoader.loadImage("/logo1.png");
               }

               splashTime = ((int)GameView.elapsedTime());
            }

            if (next >= 0) {
               setState(next);
            }
            break;
         case 6:
            gameStarted = true;
            if (Renderer.currentScreen == 18 || Renderer.currentScreen == 12 || Renderer.currentScreen == 5 || Renderer.currentScreen == -24 || Renderer.currentScreen == -23) {
               Renderer.handleInput(keyMapped);
            }

            if (GameState.agents[0].exitRequested || GameState.agents[1].exitRequested) {
               setState(7);
               break;
            }

            // A pending event skips this frame's game update; it moves to state 10 only when the
            // result's type is 2, and both flags are cleared either way.
            if (GameState.agents[0].eventPending || GameState.agents[1].eventPending) {
               if (Pitch.typeOf(GameState.result) == 2) {
                  setState(10);
               }

               GameState.agents[0].eventPending = false;
               GameState.agents[1].eventPending = false;
               break;
            }

            GameState.update();
            Scenes.update();
            break;
         case 8:
            if (frameCountdown == 0) {
               GameState.resetControls(0);
            }

            if (overlay.isActive()) {
               overlay.update();
            } else {
               ImageLoader.playSound(2);
               setState(4);
               Renderer.enterScreen(1);
            }
            break;
         default:
            break;
      }

      // Time since the previous update ended, covering this frame's work and any time between
      // calls; the elapsedTime result here is discarded.
      long frameTime = 0L;
      if (gameStarted) {
         frameTime = System.currentTimeMillis();
         frameTime -= lastFrameTime;
         GameView.elapsedTime();
      }

      long sleepTime = 1L;
      // Play is paced to 1 + 1000/rate ms per frame. At rate 24, (24 + 1000) / 24 is 42, so 10 ms
      // of work sleeps 32 ms, and a rate of 12 is treated as 11, giving 91. Other states sleep 1
      // ms.
      if (state == 6 && gameStarted) {
         int rate = frameRate;
         if (rate == 12) {
            rate = 11;
         }

         sleepTime = (rate + 1000) / rate - frameTime;
      }

      try {
         if (sleepTime > 0L) {
            Thread.sleep(sleepTime);
         }
      } catch (Exception e) {
      }

      if (gameStarted) {
         lastFrameTime = System.currentTimeMillis();
      }
   }

   /**
    * Stops and disables sound and pauses scenes. During play, except on levels 7, 13, 16 and 19
    * and in a completed type 5 game, both agents are flagged to exit, so the next update leaves
    * play through state 7 with the current screen kept as previousAction.
    */
   public final void pause() {
      soundManager.cancelCurrent();
      soundManager.setEnabled(false);
      Scenes.pause();
      Renderer.previousAction = -1;
      if (state == 6) {
         if (GameState.level != 7 && GameState.level != 16 && GameState.level != 19 && GameState.level != 13 && (GameState.gameType != 5 || !GameState.completed)) {
            Renderer.playerFlags[1] = 0;
            GameState.agents[1].exitRequested = true;
            GameState.agents[0].exitRequested = true;
            Renderer.previousAction = Renderer.currentScreen;
         }
      }
   }

   public final void resume() {
      Renderer.repaintCount = 1;
      clearKeys();
      keyReleased = 0;
      frameCountdown = frameRate;
      Scenes.animating = false;
      Scenes.waiting = false;
   }

   /**
    * Frees module state and drops the static tables built by init, which stay null until init runs
    * again.
    */
   public final void release() {
      soundManager.cancelCurrent();
      Renderer.release();
      Scenes.clear();
      GameState.clear();
      ResourceLoader.values = null;
      MathUtil.sinTable = null;
      MathUtil.atanTable = null;
      MathUtil.state = null;
      MathUtil.buffer = null;
      GameState.destroy();
      Pitch.destroy();
      Tables.destroy();
      Helper.table = null;
      Renderer.destroy();
   }

   /**
    * True once stateTimer reaches stateDuration + 2, two frames after the last load step; with a
    * duration of 16 that is frame 18.
    */
   public static boolean isStateTimerExpired() {
      if (stateTimer >= stateDuration + 2) {
         return true;
      }

      return false;
   }

   // Translates device key bits into game action bits.
   private static int mapKeys(int keys) {
      int actions = 0;
      if ((keys & 1) != 0) {
         actions = 4;
      }

      if ((keys & 2) != 0) {
         actions |= 8;
      }

      if ((keys & 4) != 0) {
         actions |= 1;
      }

      if ((keys & 8) != 0) {
         actions |= 2;
      }

      if ((keys & 16) != 0) {
         actions |= 16;
      }

      if ((keys & 32) != 0) {
         actions |= 64;
      }

      if ((keys & 64) != 0) {
         actions |= 32;
      }

      if ((keys & 128) != 0) {
         actions |= 128;
      }

      if ((keys & 131072) != 0) {
         actions |= 256;
      }

      // Several device bits share an action: 1 and 512 give 4, 2 and 32768 give 8, 4 and 2048 give
      // 1, 8 and 8192 give 2, and 16 and 4096 give 16.
      if ((keys & 512) != 0) {
         actions |= 4;
      }
      if ((keys & 32768) != 0) {
         actions |= 8;
      }

      if ((keys & 2048) != 0) {
         actions |= 1;
      }

      if ((keys & 8192) != 0) {
         actions |= 2;
      }

      if ((keys & 4096) != 0) {
         actions |= 16;
      }

      if ((keys & 524288) != 0) {
         actions |= 512;
      }

      if ((keys & 8388608) != 0) {
         actions |= 1024;
      }

      // In play, four more bits each set two actions at once: 256 sets 4 and 1 (5), 1024 sets 4
      // and 2 (6), 16384 sets 8 and 1 (9), and 65536 sets 8 and 2 (10).
      if (state == 6) {
         if ((keys & 256) != 0) {
            actions |= 5;
         }

         if ((keys & 1024) != 0) {
            actions |= 6;
         }

         if ((keys & 16384) != 0) {
            actions |= 9;
         }

         if ((keys & 65536) != 0) {
            actions |= 10;
         }
      }

      return actions;
   }

   /**
    * Does nothing when the worker is disabled or the index was not loaded from a file. Flag bit 2
    * selects a loop count of -1 over a single play, bit 8 selects mode 1, and the priority is
    * always 35.
    */
   public static void playSound(int index, int flags) {
      if (soundManager.isEnabled() && soundLoaded[index]) {
         soundManager.setPriorityLevel(35);
         if ((flags & 2) == 2) {
            soundManager.setLoopCount(-1);
         } else {
            soundManager.setLoopCount(1);
         }

         if ((flags & 8) == 8) {
            soundManager.setMode(1);
         } else {
            soundManager.setMode(0);
         }

         soundManager.enqueue(index);
      }
   }

   public static void stopAudio() {
      soundManager.cancelCurrent();
   }

   public static void setSoundEnabled(boolean enabled) {
      soundManager.setEnabled(enabled);
   }

   public static void vibrate(int duration) {
      if (vibrationEnabled) {
         soundManager.vibrate(duration);
      }
   }

   public static boolean isSoundEnabled() {
      return soundManager.isEnabled();
   }

   public static boolean isSoundLoaded(int index) {
      return soundLoaded[index];
   }

   public static void setVibrationEnabled(boolean enabled) {
      vibrationEnabled = enabled;
   }

   private static void clearKeys() {
      keyHeld = 0;
      keyMapped = 0;
   }
}

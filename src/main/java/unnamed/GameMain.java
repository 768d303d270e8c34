package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Game callbacks driving a state machine. States 0, 3 and 5 are timed transitions, 2 is the
 * splash, 6 is play, 8 is the overlay menu, and the others are screen states.
 */
public final class GameMain implements GameCallbacks, Loader {
   public static int frameRate = 24;
   public static int state;
   public static ImageRef splashImage;
   private static int splashStep;
   private static int splashTime;
   private static int stateTimer;
   private static int stateDuration;
   private static int nextState;
   private static int stateCode;
   public static int pendingCommand = -1;
   public static int stateFlag;
   public static boolean ready;
   public static boolean tutorialShown = false;
   private static int frameCountdown = -1;
   private static int unusedCounterA = 0;
   private static int unusedCounterB = 0;
   private static WorkerThread soundManager;
   private static final String[] soundExtensions = new String[]{".wav", ".mid"};
   private static boolean[] soundLoaded = new boolean[4];
   private static boolean soundEnabled;
   public static Clock midlet;
   private static int keyPressed;
   private static int keyHeld;
   public static int keyReleased;
   public static int keyMapped;
   private static Overlay overlay;
   private static volatile int unusedVolatile;
   private boolean resized = false;
   private boolean wideScreen = false;
   private static boolean gameStarted;
   private static long lastFrameTime;

   /**
    * Tries "/snd<index>.wav", then ".mid". Only a sound found as a resource is marked loaded, and
    * playSound plays only loaded sounds. If neither file exists, it falls back to segment number
    * index.
    */
   public final byte[] loadSound(int index) {
      byte[] data = null;

      for (int i = 0; i < 2; i++) {
         if ((data = Assets.loadBytes("/snd" + index + soundExtensions[i])) != null) {
            soundLoaded[index] = true;
            return data;
         }
      }

      return SegmentInputStream.loadBytes(index);
   }

   public GameMain(Clock clock) {
      midlet = clock;
      soundManager = WorkerThread.getInstance();
      soundManager.setLoader(this);
   }

   public final void init() {
      SplashScreen splash = new SplashScreen(0);
      splash.resident = true;
      Menu menu = new Menu(0);
      menu.resident = true;

      try {
         SegmentInputStream input = new SegmentInputStream(0);
         // The segment holds 32-bit values. For example, a 40-byte segment gives 10 ints, and
         // Assets.count becomes 5, counting pairs.
         int count = input.getLength() >> 2;
         Assets.count = count >> 1;
         Assets.values = new int[count];

         for (int i = 0; i < count; i++) {
            Assets.values[i] = input.readInt();
         }
      } catch (Exception e) {
      }

      byte[] sinData = Assets.loadBytes("/sintab.bin");
      // The file holds 64 little-endian 16-bit quarter-wave samples, so it needs at least 128
      // bytes. Each half yields samples 0 to 63, the peak 65536, then samples 63 down to 1, for
      // 128 entries. The second half is negated, giving 256 entries in total.
      int[] sinTable = new int[256];
      if (sinData != null) {
         // The file holds a quarter wave; it is mirrored and negated into a full period.
         int out = 0;

         for (int half = 0; half < 2; half++) {
            int step = 2;
            int count = 0;

            for (int pos = 0; count < 128; pos += step) {
               int value;
               if (count == 64) {
                  value = 65536;
                  // Reversing the step makes pos walk back down from 126, so the descending side
                  // mirrors the rising one.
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

      Util.sinTable = sinTable;
      byte[] atanData = Assets.loadBytes("/atan.bin");
      // Eight ranges of 64 entries fill indexes 0 to 511. The last 8 bytes come from file offset
      // 24.
      byte[] atanTable = new byte[520];
      System.arraycopy(atanData, 24, atanTable, 512, 8);
      int pair = 0;
      int base = 0;

      // Each start/delta pair expands into 64 entries, stepping where the bit mask is set.
      for (; pair < 16; pair += 2) {
         byte delta = atanData[pair + 1];
         int value = atanData[pair];
         // maskIndex restarts at 16 for every pair, so all eight ranges share the same 64-bit mask
         // in bytes 16 to 23.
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

      Util.atanTable = atanTable;
      Util.state = new int[4][2];
      Util.buffer = new int[9];
      Util.seed = -739132197L;

      // Advances the generator by a time-dependent amount.
      for (int i = ((int)Clock.now()) & 0xffff; i > 0; i--) {
         Util.nextRandom();
      }

      Sprites.initialize();
      Renderer.initialize();
      Renderer.buildTables();
      Constants.initialize();
      Helper.table = new int[2][13];
      Painter.setMidlet(midlet);
      int soundOption = Screen.audioOn ? 0 : 1;
      soundManager.setEnabled(soundOption == 0);
      Painter.soundOption = soundOption;
      Painter.reset();
      // Starts at the splash state. From there the update loop moves to transition 3, then to menu
      // state 4.
      setState(2);

      for (int i = 0; i < 4; i++) {
         soundManager.prepare(i);
      }
   }

   /**
    * Key input is ignored while transitions 3 and 5 run.
    */
   public final void onKeyPress(int keys, long time) {
      if (state != 3 && state != 5) {
         keyHeld |= keys;
         keyReleased &= ~keys;
      }
   }

   public final void onKeyRelease(int keys, long time) {
      if (state != 3 && state != 5) {
         keyPressed |= keys;
         keyReleased |= keys;
         // When keys 32 and 4096 are both pending, 32 is dropped, so the two never act together.
         if ((keyPressed & 32) != 0 && (keyPressed & 4096) != 0) {
            keyPressed &= -33;
            keyReleased &= -33;
         }

         if (state == 8) {
            overlay.handleKey(keys);
         } else {
            Sprites.handleKey(keys);
         }
      }
   }

   public final void render(GraphicsWrapper graphics) {
      Viewport.apply(graphics);
      // Screens wider than 240 show a fixed 320x240 notice and stop sound. The first wide frame
      // runs pause and resume once; resized resets when the width returns to 240 or less.
      if (((Displayable)midlet).getWidth() > 240) {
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
         Painter.paintWide(graphics, 320, 240);
         if (!this.resized) {
            this.resized = true;
            this.pause();
            this.resume();
         }

         return;
      }

      // States 1 and 4, and states 7 and 10 after their optional scene paint, fall through to
      // Painter.paint below. Every other case returns.
      switch (state) {
         case 0:
         case 3:
            Painter.paintTransition(graphics, stateTimer, stateDuration);
            return;
         case 1:
         case 4:
            break;
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            if (splashImage != null) {
               graphics.setClip(0, 0, 240, 320);
               graphics.drawImage(splashImage, 120, 160, Layout.anchor(3));
            }

            return;
         case 5:
            Painter.paintTransition(graphics, stateTimer, stateDuration);
            if (tutorialShown) {
               Painter.redraw = 1;
               Painter.paint(graphics);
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
            if (Painter.redraw > 0) {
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

      Painter.paint(graphics);
   }

   /**
    * Transition states 0, 3 and 5 start the timer at -2 with a duration of 16. update then counts
    * up to 18 before entering nextState.
    */
   public static void setState(int newState) {
      int previousState = state;
      keyMapped = 0;
      state = newState;
      switch (newState) {
         case 0:
            stateTimer = -2;
            stateCode = 2;
            stateDuration = 16;
            nextState = 1;
            return;
         case 2:
            splashStep = -1;
            splashImage = null;
            return;
         case 3:
            Layout.scrollX = 0;
            Painter.reset();
            stateTimer = -2;
            stateCode = 1;
            stateDuration = 16;
            nextState = 4;
            soundManager.cancelCurrent();
            return;
         case 4:
            if (splashImage != null) {
               splashImage = null;
            }

            Painter.selection = -1;
            // Returning from the overlay keeps the current sprite mode.
            if (previousState != 8) {
               Sprites.setMode(0);
            }

            Painter.prepare();
            if (!Painter.inGame) {
               Painter.showTitle();
            }

            return;
         case 5:
            Layout.scrollX = 0;
            Painter.reset();
            stateTimer = -2;
            stateCode = 3;
            stateFlag = 0;
            stateDuration = 16;
            if (Painter.resumePending) {
               nextState = 7;
            } else {
               nextState = 6;
            }

            tutorialShown = false;
            soundManager.cancelCurrent();
            return;
         case 6:
            Painter.inGame = true;
            return;
         case 7:
            if (previousState == 6) {
               Painter.previousScreen = -1;

               for (int i = 0; i < 2; i++) {
                  if (Sprites.agents[i].controller.isRunning()) {
                     Sprites.agents[i].controller.stop();
                  }
               }
            }

            if (Sprites.gameMode != 3 && Sprites.gameMode != 2) {
               if (Sprites.gameMode != 3 && Sprites.gameMode != 5 && (Sprites.gameMode != 1 || Painter.mode != 3)) {
                  if (previousState == 6) {
                     Painter.previousScreen = Painter.currentScreen;
                  }

                  if (Sprites.level != 4 && Sprites.level != 15) {
                     if (!Sprites.isFinished() && Sprites.current != 4) {
                        if (Constants.activeEvent != null) {
                           Painter.openScreen(6);
                           return;
                        }

                        int remaining = Sprites.progress[Sprites.current] + Sprites.progressOffset;
                        if (Sprites.level == 1 && remaining == 0) {
                           Painter.openScreen(2);
                           return;
                        }

                        if (Sprites.level != 3 && Sprites.level != 5 && Sprites.level != 6 && Sprites.level != 10 && Sprites.level != 11 && Sprites.level != 14 && Sprites.level != 17) {
                           Painter.openScreen(0);
                           return;
                        }

                        Painter.openScreen(1);
                        return;
                     }

                     Painter.openScreen(1);
                     return;
                  }

                  Painter.openScreen(6);
                  return;
               }

               if (previousState == 6) {
                  Painter.previousScreen = Painter.currentScreen;
               }

               if (Sprites.gameMode == 5) {
                  if (!Sprites.completed) {
                     Painter.openScreen(2);
                  }

                  return;
               }

               Painter.openScreen(6);
               return;
            }

            if (Sprites.gameMode == 3) {
               Painter.openScreen(2);
               return;
            }

            if (Painter.selectedItem == -1) {
               Painter.openScreen(14);
               return;
            }

            if (Sprites.gameMode == 2) {
               Painter.openScreen(7);
               return;
            }

            Painter.openScreen(6);
            return;
         case 8:
            Painter.load(9, 9);
            Streams.switchTo(5);
            overlay.open("mnu");
            return;
         case 10:
            Painter.previousScreen = 17;
            Painter.openScreen(13);
            return;
         case 11:
            // Ending types other than 1, 2 and 3 return without loading.
            switch (Painter.endingType) {
               case 2:
                  Painter.load(17, 9);
               case 1:
                  Painter.load(13, 9);
                  break;
               case 3:
                  break;
               default:
                  return;
            }

            Painter.load(13, 9);
            return;
         default:
            return;
      }
   }

   public final void update(long time) {
      // resume sets this countdown to frameRate. In states 4 and 8, the sprite mode resets when it
      // reaches 0.
      frameCountdown--;
      if (TextInput.isActive()) {
         keyReleased = TextInput.filterKeys(keyReleased);
         if ((keyReleased & 4096) != 0) {
            keyReleased &= -4097;
         }

         keyPressed = keyReleased;
      }

      if (state != 6) {
         keyMapped = mapKeys(keyPressed);
      } else if (Painter.currentScreen != 18 && Painter.currentScreen != 12) {
         keyMapped = mapKeys((keyPressed & keyHeld) | keyReleased);
      } else if (keyPressed != 32768 && keyPressed != 512 && keyPressed != 1 && keyPressed != 2) {
         keyMapped = mapKeys(keyPressed);
      }

      keyPressed = 0;
      keyHeld = 0;
      switch (state) {
         case 0:
         case 3:
         case 5:
            stateTimer++;
            stateFlag = 0;
            // The first counted frame of a transition drops the overlay and clears all modules. A
            // set stateFlag restarts the count.
            if (stateTimer == 0) {
               switch (state) {
                  case 0:
                  case 3:
                  case 5:
                     overlay = null;
                     Painter.clear();
                     Scenes.clear();
                     Sprites.clear();
                     break;
                  default:
                     break;
               }

               if (stateFlag != 0) {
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
                     Painter.transitionStep(stateCode, stateTimer, pendingCommand);
                     break;
                  case 5:
                     // Loading is spread over frames: interface, then scenes, then sprites.
                     if (stateTimer < 6) {
                        // Timer values 0 to 5 step the transition, 6 to 12 run scene load steps 0
                        // to 6, and 13 to 15 run sprite load steps 0 to 2.
                        Painter.transitionStep(stateCode, stateTimer, pendingCommand);
                        if (stateTimer == 5) {
                           Painter.openScreen(8);
                           tutorialShown = true;
                        }
                     } else if (stateTimer < 13) {
                        Scenes.loadStep(stateTimer - 6);
                     } else if (stateTimer < 16) {
                        Sprites.loadStep(stateTimer - 13);
                     }

                     Thread.yield();
                     break;
                  default:
                     break;
               }
            }

            if (stateFlag != 0 && stateTimer > 0) {
               stateTimer = -1;
            }
            break;
         case 1:
         case 4:
         case 7:
         case 10:
            if (state == 7 || state == 10) {
               Painter.redraw = 1;
            }

            if (state == 4 && frameCountdown == 0) {
               Sprites.setMode(0);
            }

            Painter.handleInput(keyMapped);
            clearKeys();
            break;
         case 2:
            int next = -1;
            int elapsed = ((int)Clock.now()) - splashTime;
            // The first pass loads the logo. After 3000 ms the next pass moves to state 3.
            if (splashStep < 0) {
               Painter.clear();
            }

            if (elapsed > 3000 || splashStep < 0) {
               splashStep++;
               if (splashStep != 1) {
                  splashImage = null;
               }

               if (splashStep >= 1) {
                  next = 3;
               } else {
                  splashImage = Assets.loadImage("/logo1.png");
               }

               splashTime = ((int)Clock.now());
            }

            if (next >= 0) {
               setState(next);
            }
            break;
         case 6:
            gameStarted = true;
            if (Painter.currentScreen == 18 || Painter.currentScreen == 12 || Painter.currentScreen == 5 || Painter.currentScreen == -24 || Painter.currentScreen == -23) {
               Painter.handleInput(keyMapped);
            }

            if (Sprites.agents[0].exitRequested || Sprites.agents[1].exitRequested) {
               setState(7);
               break;
            }

            if (Sprites.agents[0].eventPending || Sprites.agents[1].eventPending) {
               if (Constants.typeOf(Sprites.result) == 2) {
                  setState(10);
               }

               Sprites.agents[0].eventPending = false;
               Sprites.agents[1].eventPending = false;
               break;
            }

            Sprites.update();
            Scenes.update();
            break;
         case 8:
            if (frameCountdown == 0) {
               Sprites.setMode(0);
            }

            if (overlay.isActive()) {
               overlay.update();
            } else {
               Streams.switchTo(2);
               setState(4);
               Painter.openScreen(1);
            }
            break;
         default:
            break;
      }

      long frameTime = 0L;
      if (gameStarted) {
         frameTime = System.currentTimeMillis();
         frameTime -= lastFrameTime;
         Clock.now();
      }

      long sleepTime = 1L;
      if (state == 6 && gameStarted) {
         int rate = frameRate;
         if (rate == 12) {
            rate = 11;
         }

         // At 24 fps this gives 1024 / 24 = 42 ms minus the time the last frame took. A rate of 12
         // is treated as 11, which gives 1011 / 11 = 91 ms.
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

   public final void pause() {
      soundManager.cancelCurrent();
      soundManager.setEnabled(false);
      Scenes.pause();
      Painter.previousScreen = -1;
      if (state == 6) {
         // These levels, and a completed mode 5, do not force both agents to exit on pause.
         if (Sprites.level != 7 && Sprites.level != 16 && Sprites.level != 19 && Sprites.level != 13 && (Sprites.gameMode != 5 || !Sprites.completed)) {
            Painter.counters[1] = 0;
            Agent first = Sprites.agents[0];
            Sprites.agents[1].exitRequested = true;
            first.exitRequested = true;
            Painter.previousScreen = Painter.currentScreen;
         }
      }
   }

   public final void resume() {
      Painter.redraw = 1;
      clearKeys();
      keyHeld = 0;
      frameCountdown = frameRate;
      Scenes.animating = false;
      Scenes.waiting = false;
   }

   public final void release() {
      soundManager.cancelCurrent();
      Painter.clear();
      Scenes.clear();
      Sprites.clear();
      Assets.values = null;
      Util.sinTable = null;
      Util.atanTable = null;
      Util.state = null;
      Util.buffer = null;
      Sprites.destroy();
      Constants.destroy();
      Renderer.destroy();
      Helper.table = null;
      Painter.destroy();
   }

   /**
    * With a duration of 16, this is true once the timer reaches 18.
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

      // During play, these keys set two actions at once; for example, 256 gives 5, which is 4 | 1.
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

   public static void playSound(int index, int flags) {
      // Sounds that were not loaded from a resource file never play here.
      if (soundManager.isEnabled() && soundLoaded[index]) {
         soundManager.setPriority(35);
         if ((flags & 2) == 2) {
            soundManager.setLoopCount(-1);
         } else {
            soundManager.setLoopCount(1);
         }

         if ((flags & 8) == 8) {
            soundManager.setChannel(1);
         } else {
            soundManager.setChannel(0);
         }

         soundManager.play(index);
      }
   }

   public static void stopAudio() {
      soundManager.cancelCurrent();
   }

   public static void setAudioMuted(boolean enabled) {
      soundManager.setEnabled(enabled);
   }

   public static void setVolume(int volume) {
      if (soundEnabled) {
         soundManager.setVolume(volume);
      }
   }

   public static boolean isSoundPlaying() {
      return soundManager.isEnabled();
   }

   public static boolean isSoundLoaded(int index) {
      return soundLoaded[0];
   }

   public static void setSoundEnabled(boolean enabled) {
      soundEnabled = enabled;
   }

   private static void clearKeys() {
      keyReleased = 0;
      keyMapped = 0;
   }
}

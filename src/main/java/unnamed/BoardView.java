package unnamed;

/**
 * Static-only holder for menu script state, row selection and scrolling, and the record load/save
 * helpers. Every load helper returns 0 on success and 1 when the record is missing or reading it
 * throws.
 */
final class BoardView {
   /**
    * Runs the menu script at hintCount against the pressed key bits and returns the keys left
    * over. A zero hintCount means there is no script, and only the scrolling below applies.
    */
   private static int processInput(int keys) {
      // Screen 11 of mode 3 ignores the 4 and 8 keys, so row stepping never happens there.
      if (mode == 3 && currentScreen == 11) {
         keys &= -5;
         keys &= -9;
      }

      // When key 64 is down, key 32 is dropped in the same frame.
      if ((keys & 64) != 0) {
         keys &= -33;
      }

      if (hintCount > 0) {
         dataPos = hintCount;
         int transition = 0;
         int transitionTarget = 0;
         int nextScreen = -1;
         int handled = 0;
         // Script header: the low bits hold row deltas, the top byte selects the key filter
         int header = screenData[dataPos] & 255
            | (screenData[dataPos + 1] & 255) << 8
            | (screenData[dataPos + 2] & 255) << 16
            | (screenData[dataPos + 3] & 255) << 24;
         dataPos += 4;
         int rowDeltas = header;
         int filterId = header >>> 24;

         // The first byte counts the script bytes still to read. A plain entry takes 2 of them, a
         // conditional entry takes 2 more, and actions 7 to 9 take 1 more. The count must match
         // the stream exactly, or later reads go out of step.
         for (int remaining = readByte(); remaining > 0; remaining -= 2) {
            int opcode = readByte();
            int operand = readByte();
            int extra = 0;
            // High opcode bit: read a condition index and an alternate operand, and use the
            // alternate when params[condition] is 0.
            if ((opcode & 128) != 0) {
               int condition = readByte();
               extra = readByte();
               remaining -= 2;
               if (params[condition] == 0) {
                  operand = extra;
               }
            }

            // The low 4 bits give the action and bits 4 to 6 give which key bit triggers it.
            int action = opcode & 15;
            int keyBit = opcode >> 4 & 7;
            if (action == 7 || action == 9 || action == 8) {
               extra = readByte();
               remaining--;
            }

            if ((keys & 1 << keyBit) != 0) {
               switch (action) {
                  // Action 0 applies the table and then does everything action 1 does. Action 1
                  // saves the current screen as the return target for actions 2 and 3.
                  case 0:
                     applyTable(true);
                     // falls through
                  case 1:
                     returnScreen = currentScreen;
                     nextScreen = operand;
                     TextInput.finish();
                     break;
                  case 2:
                     applyTable(true);
                     // falls through
                  case 3:
                     nextScreen = returnScreen;
                     TextInput.finish();
                     break;
                  // The low 7 bits of counterLimits give the limit. With the high bit set the
                  // counter wraps, otherwise it clamps. For example, limit byte 0x85 (limit 5,
                  // wrap) takes 4 up to 0, while 0x05 keeps it at 4.
                  case 4:
                     params[operand]++;
                     if (params[operand] >= (counterLimits[operand] & 127)) {
                        if ((counterLimits[operand] & 128) == 0) {
                           params[operand] = (counterLimits[operand] & 127) - 1;
                        } else {
                           params[operand] -= counterLimits[operand] & 127;
                        }
                     }
                     break;
                  case 5:
                     params[operand]--;
                     if (params[operand] < 0) {
                        if ((counterLimits[operand] & 128) == 0) {
                           params[operand] = 0;
                        } else {
                           params[operand] = (counterLimits[operand] & 127) - 1;
                        }
                     }
                     break;
                  case 6:
                     transition = 1;
                     transitionTarget = operand;
                     applyTable(true);
                     break;
                  case 7:
                  case 8:
                  case 9:
                     config[extra] = operand;
                     break;
                  default:
                     break;
               }

               // Keys that matched an entry are collected here. They are removed only after
               // handleEvent, so the filter still sees them.
               handled |= 1 << keyBit;
            }
         }

         if (filterId != 255) {
            keys = handleEvent(mode, currentScreen, keys, filterId);
         }

         keys &= ~handled;
         if (nextScreen >= 0) {
            enterScreen(nextScreen);
         }

         // A state transition returns at once, skipping row movement, list scrolling and
         // updateStatusFlags.
         if (transition != 0) {
            handleAction(mode, transitionTarget);
            return keys;
         }

         int previousRow = selectedRow;
         // Bits 12 to 17 and 18 to 23 of the header are signed 6-bit row steps for keys 1 and 2
         // (range -32 to 31). Bits 24 to 31 are the filter id, and 255 means no filter. These
         // steps are added without wrapping.
         if (bitCount != 0) {
            if ((keys & 1) != 0) {
               selectedRow += rowDeltas << 14 >> 26;
            }

            if ((keys & 2) != 0) {
               selectedRow += rowDeltas << 8 >> 26;
            }

            // Keys 4 and 8 move by one and wrap at both ends. They also restart animTimer.
            if ((keys & 4) != 0) {
               if (selectedRow > 0) {
                  selectedRow--;
               } else {
                  selectedRow = bitCount - 1;
               }

               animTimer = 0;
            }

            if ((keys & 8) != 0) {
               if (selectedRow < bitCount - 1) {
                  selectedRow++;
               } else {
                  selectedRow = 0;
               }

               animTimer = 0;
            }

            int menuMode = mode;
            int screen = currentScreen;
            int newRow = selectedRow;
            // The cases below may override the wrapped row from previousRow, the row before this
            // frame's movement.
            switch (menuMode) {
               case 1:
                  switch (screen) {
                     // Rows either side of separatorRow form two groups, and params[144]/[145]
                     // record which group is active. The row never rests on the separator:
                     // crossing it flips both params and reloads the units.
                     case 0:
                        if ((keys & 4) != 0) {
                           if (previousRow == 0) {
                              newRow = 0;
                              params[143] = 0;
                           } else if (previousRow == firstOptionRow + 1 && GameState.gameType == 5) {
                              if (params[144] == 1) {
                                 params[144] = 0;
                                 newRow = toggleRow;
                                 params[145] = 1;
                                 loadUnits(false);
                              } else {
                                 newRow = firstOptionRow + 1;
                              }
                           }

                           if (newRow == separatorRow) {
                              --newRow;
                           }
                        }

                        if ((keys & 8) != 0 && params[144] == 0) {
                           if (previousRow == toggleRow) {
                              params[143] = 1;
                              params[144] = 1;
                              params[145] = 0;
                              if (GameState.gameType == 5) {
                                 newRow = firstOptionRow + 1;
                              } else {
                                 newRow = firstOptionRow;
                              }

                              loadUnits(false);
                           }

                           if (newRow == separatorRow) {
                              ++newRow;
                           }
                        }

                        if ((keys & 4) != 0 && params[144] == 1 && previousRow == firstOptionRow) {
                           params[145] = 1;
                           params[143] = 1;
                           params[144] = 0;
                           newRow = toggleRow;
                           loadUnits(false);
                        }

                        if ((keys & 8) != 0 && params[144] == 1 && previousRow == lastRow) {
                           params[143] = 1;
                           newRow = lastRow;
                        }

                        if (newRow == separatorRow) {
                           if (GameState.gameType == 5) {
                              newRow = firstOptionRow + 1;
                           } else {
                              newRow = firstOptionRow;
                           }

                           if (params[144] == 1) {
                              params[144] = 0;
                              params[145] = 1;
                           } else {
                              params[144] = 1;
                              params[145] = 0;
                           }

                           selectedRow = newRow;
                           loadUnits(false);
                           updateStatuses();
                        }

                        // params[143] is 1 exactly when the row is at or below firstOptionRow.
                        if (newRow >= firstOptionRow) {
                           setOffset(7, 8);
                           params[143] = 1;
                        } else {
                           if (!dirty && difficulty == 2) {
                              setOffset(17, 8);
                           } else {
                              setOffset(9, 8);
                           }

                           params[143] = 0;
                        }
                        break;
                     // Rows 1 to 6 form a window over a list of countC entries, and styleIndex is
                     // how far it is scrolled. At the window edges the row stays put and styleIndex
                     // moves instead, and the cached animation is rebuilt. For example, countC 10,
                     // styleIndex 3, row 6: 6 + 3 is not 10, so styleIndex becomes 4.
                     case 20:
                        if ((keys & 4) != 0) {
                           if (previousRow == 1) {
                              newRow = 1;
                           }

                           if (previousRow == 1 && styleIndex != 0) {
                              --styleIndex;
                              Cache.recomputeTable(playerRecords[recordCursor]);
                              Cache.sortTable(playerRecords[recordCursor]);
                           }
                        } else if ((keys & 8) != 0 && (countC == previousRow + styleIndex || previousRow == 6)) {
                           newRow = previousRow;
                           if (countC != previousRow + styleIndex) {
                              ++styleIndex;
                              Cache.recomputeTable(playerRecords[recordCursor]);
                              Cache.sortTable(playerRecords[recordCursor]);
                           }
                        }
                        break;
                     case 30:
                        if (newRow == 0) {
                           if (TextInput.isActive()) {
                              setOffset(17, 8);
                           } else {
                              setOffset(74, 8);
                           }
                        } else {
                           setOffset(75, 8);
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }

            selectedRow = newRow;
            // clipState[5..9] hold the first visible row, its position, the last row index, the
            // window height and the screenData offset of a table of 2-byte little-endian row
            // positions. A positive clipState[7] enables row clipping.
            if (clipState[7] > 0) {
               // Scroll the visible window so that the selected row stays inside it
               int rowPosition = screenData[clipState[9] + (selectedRow << 1)] & 255
                  | (screenData[clipState[9] + (selectedRow << 1) + 1] & 255) << 8;
               while (rowPosition < clipState[6] && clipState[5] > 0) {
                  clipState[5]--;
                  clipState[6] = screenData[clipState[9] + (clipState[5] << 1)] & 255
                     | (screenData[clipState[9] + (clipState[5] << 1) + 1] & 255) << 8;
               }

               while (rowPosition > clipState[6] + clipState[8] && clipState[5] < clipState[7]) {
                  clipState[5]++;
                  clipState[6] = screenData[clipState[9] + (clipState[5] << 1)] & 255
                     | (screenData[clipState[9] + (clipState[5] << 1) + 1] & 255) << 8;
               }
            }
         }
      } else if (mode == 1 && currentScreen == 26) {
         keys = handleEvent(mode, currentScreen, keys, -1);
      }

      // A negative clipState[7] switches to free scrolling: scrollOffset moves by duration, never
      // goes below 0, and only steps down while the next step still ends before maxLines.
      if (clipState[7] < 0) {
         if ((keys & 4) != 0) {
            if (scrollOffset > 0) {
               scrollOffset -= duration;
               GameMain.keyMapped = 0;
            }

            if (scrollOffset < 0) {
               scrollOffset = 0;
            }
         }

         if ((keys & 8) != 0 && scrollOffset + duration < maxLines) {
            scrollOffset += duration;
            GameMain.keyMapped = 0;
         }
      }

      // Keys 1 and 2 scroll clipState[0..4]. Only when there are no selectable rows do keys 4 and
      // 8 scroll clipState[5..9].
      scrollList(keys, 1, 0);
      if (bitCount == 0) {
         scrollList(keys, 4, 5);
      }

      updateStatusFlags();
      return keys;
   }

   /**
    * Steps index clipState[base] up with keyMask or down with the next key bit (keyMask +
    * keyMask), and clamps it to 0..clipState[base + 2]. It then reloads clipState[base + 1] from
    * the 2-byte little-endian table at clipState[base + 4]. It does nothing unless clipState[base
    * + 2] is positive.
    */
   private static void scrollList(int keys, int keyMask, int base) {
      if (clipState[base + 2] > 0) {
         if ((keys & keyMask) != 0) {
            clipState[base]--;
            if (clipState[base] < 0) {
               clipState[base] = 0;
            }
         }

         if ((keys & keyMask + keyMask) != 0) {
            clipState[base]++;
            if (clipState[base] > clipState[base + 2]) {
               clipState[base] = clipState[base + 2];
            }
         }

         clipState[base + 1] = screenData[clipState[base + 4] + (clipState[base] << 1)] & 255
            | (screenData[clipState[base + 4] + (clipState[base] << 1) + 1] & 255) << 8;
      }
   }

   /**
    * Reads count big-endian ints from the record. A short record throws and returns 1, but ints
    * already read stay in values.
    */
   public static int readInts(int[] values, int count, int recordId, boolean withHeader) {
      int offset = 0;
      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            // The two header bytes are skipped in mode 3. Records must be read in the same mode
            // category they were written in, or every int is shifted by two bytes.
            if (withHeader && mode != 3) {
               offset++;
               language = data[0];
               offset++;
               soundMode = data[1];
            }

            int index = 0;
            while (index < count) {
               values[index] = (data[offset] & 255) << 24
                  | (data[offset + 1] & 255) << 16
                  | (data[offset + 2] & 255) << 8
                  | data[offset + 3] & 255;
               index++;
               offset += 4;
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * 24 bytes holding six big-endian ints. The order must match saveGlobalStats exactly.
    */
   private static int loadGlobalStats() {
      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(25)) != null) {
            GameState.totalScore = (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255;
            config[200] = (data[4] & 255) << 24 | (data[5] & 255) << 16 | (data[6] & 255) << 8 | data[7] & 255;
            GameState.bestScore = (data[8] & 255) << 24 | (data[9] & 255) << 16 | (data[10] & 255) << 8 | data[11] & 255;
            GameState.playCount = (data[12] & 255) << 24 | (data[13] & 255) << 16 | (data[14] & 255) << 8 | data[15] & 255;
            GameState.winCount = (data[16] & 255) << 24 | (data[17] & 255) << 16 | (data[18] & 255) << 8 | data[19] & 255;
            GameState.playTime = (data[20] & 255) << 24 | (data[21] & 255) << 16 | (data[22] & 255) << 8 | data[23] & 255;
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Reads 9 x 137 big-endian ints (4932 bytes). gameMode 0 to 3 selects records 0 to 3, and any
    * other value falls back to record 0.
    */
   private static int loadTable(int[][] table, int unusedA, int unusedB) {
      int offset = 0;
      int recordId = 0;
      switch (gameMode) {
         case 0:
            recordId = 0;
            break;
         case 1:
            recordId = 1;
            break;
         case 2:
            recordId = 2;
            break;
         case 3:
            recordId = 3;
            break;
         default:
            break;
      }

      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            for (int row = 0; row < 9; row++) {
               int column = 0;
               while (column < 137) {
                  table[row][column] = (data[offset] & 255) << 24
                     | (data[offset + 1] & 255) << 16
                     | (data[offset + 2] & 255) << 8
                     | data[offset + 3] & 255;
                  column++;
                  offset += 4;
               }
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Reads 46 bytes into target, then 16 rows of 8 bytes into squadRows, 174 bytes in total. Both
    * arrays must already be at least that large.
    */
   private static int loadHeader(byte[] target, int unused) {
      int recordId = 0;
      switch (gameMode) {
         case 0:
            recordId = 0;
            break;
         case 1:
            recordId = 1;
            break;
         case 2:
            recordId = 2;
            break;
         case 3:
            recordId = 3;
            break;
         default:
            break;
      }

      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            for (int i = 0; i < 46; i++) {
               target[i] = data[i];
            }

            int offset = 46;
            int row = 0;
            while (row < 16) {
               for (int column = 0; column < 8; column++) {
                  squadRows[row][column] = data[column + offset];
               }

               row++;
               offset += 8;
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Reads 33 ints from records 4 to 7 by gameMode. Any other gameMode leaves the record at 0.
    */
   private static int loadModeValues(int[] values, int unused, boolean unusedFlag) {
      int offset = 0;
      int recordId = 0;
      switch (gameMode) {
         case 0:
            recordId = 4;
            break;
         case 1:
            recordId = 5;
            break;
         case 2:
            recordId = 6;
            break;
         case 3:
            recordId = 7;
            break;
         default:
            break;
      }

      int failed = 0;
      try {
         byte[] data;
         if ((data = ImageLoader.load(recordId)) != null) {
            int index = 0;
            while (index < 33) {
               values[index] = (data[offset] & 255) << 24
                  | (data[offset + 1] & 255) << 16
                  | (data[offset + 2] & 255) << 8
                  | data[offset + 3] & 255;
               index++;
               offset += 4;
            }
         } else {
            failed = 1;
         }
      } catch (Exception ex) {
         failed = 1;
      }

      return failed;
   }

   /**
    * Slot n maps to record n + 21, holding 256 ints plus the 2 header bytes (1026 bytes).
    */
   private static int saveRegisters(int slot) {
      return writeInts(config, 256, slot + 21, true);
   }

   private static int loadRegisters(int slot) {
      return readInts(config, 256, slot + 21, true);
   }

   /**
    * The layout must match loadGlobalStats. Always returns 0.
    */
   public static int saveGlobalStats() {
      byte[] data = new byte[24];
      data[0] = (byte)(GameState.totalScore >>> 24);
      data[1] = (byte)(GameState.totalScore >> 16);
      data[2] = (byte)(GameState.totalScore >> 8);
      data[3] = (byte)GameState.totalScore;
      data[4] = (byte)(config[200] >>> 24);
      data[5] = (byte)(config[200] >> 16);
      data[6] = (byte)(config[200] >> 8);
      data[7] = (byte)config[200];
      data[8] = (byte)(GameState.bestScore >>> 24);
      data[9] = (byte)(GameState.bestScore >> 16);
      data[10] = (byte)(GameState.bestScore >> 8);
      data[11] = (byte)GameState.bestScore;
      data[12] = (byte)(GameState.playCount >>> 24);
      data[13] = (byte)(GameState.playCount >> 16);
      data[14] = (byte)(GameState.playCount >> 8);
      data[15] = (byte)GameState.playCount;
      data[16] = (byte)(GameState.winCount >>> 24);
      data[17] = (byte)(GameState.winCount >> 16);
      data[18] = (byte)(GameState.winCount >> 8);
      data[19] = (byte)GameState.winCount;
      data[20] = (byte)(GameState.playTime >>> 24);
      data[21] = (byte)(GameState.playTime >> 16);
      data[22] = (byte)(GameState.playTime >> 8);
      data[23] = (byte)GameState.playTime;
      ResourceLoader.save(25, data, 24);
      return 0;
   }

   public static int writeInts(int[] values, int count, int recordId, boolean withHeader) {
      int offset = 0;
      int length;
      // The buffer always reserves the 2 header bytes. In mode 3 they are left zero at the end
      // instead of the start.
      byte[] data = new byte[length = withHeader ? (count << 2) + 2 : count << 2];
      if (withHeader && mode != 3) {
         offset++;
         data[0] = (byte)language;
         offset++;
         data[1] = (byte)soundMode;
      }

      int index = 0;
      while (index < count) {
         data[offset] = (byte)(values[index] >>> 24);
         data[offset + 1] = (byte)(values[index] >> 16);
         data[offset + 2] = (byte)(values[index] >> 8);
         data[offset + 3] = (byte)values[index];
         index++;
         offset += 4;
      }

      ResourceLoader.save(recordId, data, length);
      return 0;
   }

   /**
    * Draws on a fixed 240 x 320 screen. total must be positive whenever progress is above 0.
    */
   public static void drawProgressBar(GraphicsWrapper graphics, int progress, int total) {
      graphics.setColor(12662042);
      graphics.setClip(0, 0, 240, 320);
      if (GameMain.splashImage != null) {
         graphics.drawImage(GameMain.splashImage, 120, 160, Sprite.identity(3));
      } else {
         graphics.fillRect(0, 0, 240, 320);
      }

      if (GameMain.state == 3 || GameMain.state == 5) {
         if (GameMain.state == 5) {
            setOffset(9, 9);
         }

         graphics.setColor(9510664);
         graphics.fillRect(59, 310, 123, 5);
         graphics.setColor(0);
         graphics.drawRect(59, 310, 123, 5);
         if (progress > 0) {
            if (progress > total) {
               progress = total;
            }

            graphics.setColor(16305949);
            graphics.setClip(60, 311, 122, 4);
            // A finished bar adds 128 so the fill overruns and the clip trims it to the full 122
            // pixels rather than 120. For example, total 10 gives 138 * 120 / 10 = 1656, clipped
            // to 122.
            if (progress == total) {
               progress += 128;
            }

            graphics.fillRect(60, 311, progress * 120 / total, 4);
         }

         graphics.setClip(0, 0, 240, 320);
         if (bannerImage != null) {
            graphics.drawImage(bannerImage, 120, 308 - bannerHeight, Sprite.identity(17));
         }
      }
   }

   private static int initSettings(int phase, int result) {
      try {
         switch (phase) {
            case 1:
               try {
                  String version;
                  if ((version = AppBase.getProperty("MIDlet-Version")) != null) {
                     int dot;
                     // Parses "a.b.c", so "1.2.3" gives {1, 2, 3}. A version with fewer dots
                     // throws inside substring, leaving the parts not yet parsed unchanged. The
                     // exception is swallowed.
                     versionParts[0] = Integer.parseInt(version.substring(0, dot = version.indexOf(46, 0)));
                     dot++;
                     int secondDot;
                     versionParts[1] = Integer.parseInt(version.substring(dot, secondDot = version.indexOf(46, dot)));
                     secondDot++;
                     versionParts[2] = Integer.parseInt(version.substring(secondDot, version.length()));
                  }
               } catch (Exception ex) {
               }

               try {
                  colorPalette = new int[2][10];
                  shirtBytes = new byte[2][51];
                  animData = new byte[39];
                  animTable = new int[11][2];
               } catch (Exception ex) {
               }

               for (int i = 0; i < 2; i++) {
                  flagPage[i] = -1;
               }

               // Defaults are set before loadRegisters so they survive a missing record. A failed
               // read leaves config untouched.
               config[0] = 0;
               config[1] = 0;
               config[3] = 1;
               config[195] = 2;
               config[4] = 1;
               config[2] = language;
               config[10] = 1;
               loadRegisters(1);
               if (GameMain.isSoundPlaying()) {
                  config[0] = 0;
               } else {
                  config[0] = 1;
               }

               // A marker of -1 keeps whatever value was loaded.
               if (marker == 1) {
                  config[1] = 0;
               } else if (marker == 0) {
                  config[1] = 1;
               }

               saveRegisters(1);
               break;
            case 2:
               loadRegisters(1);
               result = 0;
               break;
            case 3:
               loadRegisters(3);
               if (GameMain.isSoundPlaying()) {
                  config[0] = 1;
               } else {
                  config[0] = 0;
               }

               if (marker == 1) {
                  config[16] = 1;
               } else {
                  config[16] = 0;
               }
               break;
            default:
               break;
         }
      } catch (Exception ex) {
         GameMain.stateFlag = 1;
      } catch (Error ex) {
         GameMain.stateFlag = 1;
      }

      return result;
   }

   public static void initFrames() {
      boolean local;
      // player must be 0 or 1, since it indexes teamTexts. Entries are copied so that later edits
      // to labels leave the source entries unchanged.
      int player = (local = playerIndex == GameState.userSide()) ? GameState.userSide() : GameState.otherSide();
      labels[0][0] = teamTexts[player].copy();
      setLabelNumber(0, 1, slotStat(Pitch.mainSlots[10], local));
      labels[0][2] = entryBySlot(Pitch.sideSlots[10], local).copy();
      setLabelNumber(0, 3, slotStat(Pitch.sideSlots[10], local));
      labels[0][4] = entryBySlot(Pitch.mainSlots[10], local).copy();
      params[0] = player;
   }

   public static int slotStat(int slot, boolean local) {
      int player = local ? GameState.userSide() : GameState.otherSide();
      return Pitch.players[player][slot][13];
   }

   /**
    * Returns the first of the 18 leading columns of formationSlots[0] equal to value, or -1.
    */
   private static int findColumn(int value) {
      int[] row = formationSlots[0];

      for (int i = 0; i < 18; i++) {
         if (row[i] == value) {
            return i;
         }
      }

      return -1;
   }
}

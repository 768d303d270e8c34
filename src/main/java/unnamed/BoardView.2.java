package unnamed;

final class BoardView {
   private static void loadColors(int firstTeam, int secondTeam, boolean bothTeams, boolean ignoreStage, boolean singleShade) {
      int[] offsets = new int[]{0, 0};
      int[] kits = new int[]{0, 0};
      offsets[0] = readOffset(firstTeam);
      if (bothTeams) {
         offsets[1] = readOffset(secondTeam);
      }

      // Each palette entry is 4 bytes. The low 6 bits of a kit byte select one. With teamData[0] =
      // 2 and index 5, the entry starts at 9 + 20 = 29.
      int paletteBase = (teamData[0] << 2) + 1;

      for(int team = 0; team < 2; ++team) {
         kits[team] = sideCounters[team];
         // At stage 2 both teams get fixed colors, and colorPairs keeps its previous values.
         if (!ignoreStage && GameState.gameType == 2) {
            if (team == 0) {
               colorPalette[team][0] = 15369786;
               colorPalette[team][1] = 15369786;
               colorPalette[team][3] = 15856373;
               colorPalette[team][2] = 15856373;
               colorPalette[team][4] = 15856373;
            } else {
               colorPalette[team][0] = 12971621;
               colorPalette[team][1] = 12971621;
               colorPalette[team][3] = 2631720;
               colorPalette[team][2] = 2631720;
               colorPalette[team][4] = 2631720;
            }
         } else {
            // The top two bits of the kit byte pick a style. Style 2 replaces color 3 with the
            // secondary color, and style 1 replaces colors 3 and 1.
            int kitStyle = teamData[offsets[team] + 20 + kits[team]] >> 6 & 3;
            colorPalette[team][0] = readInt(paletteBase + ((teamData[offsets[team] + 20 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][3] = readInt(paletteBase + ((teamData[offsets[team] + 20 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][1] = readInt(paletteBase + ((teamData[offsets[team] + 20 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][4] = readInt(paletteBase + ((teamData[offsets[team] + 22 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPalette[team][2] = readInt(paletteBase + ((teamData[offsets[team] + 19 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            colorPairs[team << 1] = colorPalette[team][0];
            colorPairs[(team << 1) + 1] = readInt(paletteBase + ((teamData[offsets[team] + 21 + kits[team]] & 63) << 2)) & 0xFFFFFF;
            if (kitStyle == 2) {
               colorPalette[team][3] = colorPairs[(team << 1) + 1];
            } else if (kitStyle == 1) {
               colorPalette[team][3] = colorPairs[(team << 1) + 1];
               colorPalette[team][1] = colorPairs[(team << 1) + 1];
            }
         }
      }

      int shades;
      int teams;
      if (singleShade) {
         shades = 3;
         teams = 1;
      } else {
         shades = 4;
         teams = 2;
      }

      for(int team = 0; team < teams; ++team) {
         byte[] target;
         if (singleShade) {
            target = animData;
         } else {
            target = shirtBytes[team];
         }

         int index;
         // The first three bytes are zeroed, and shades start at index 3. The target must hold 3 +
         // 4*shades*3 bytes: 51 for four shades, 39 for three.
         for(index = 0; index < 3; ++index) {
            target[index] = 0;
         }

         // each color is written as darker and darker RGB shades
         for(int color = 0; color < 4; ++color) {
            for(int shade = 0; shade < shades; ++shade) {
               for(int channel = 0; channel < 3; ++channel) {
                  target[index] = (byte)(colorPalette[team][color] >> ((2 - channel) << 3));
                  // The shade s darkens each channel by (50-5s)*s, which is 0, 45, 80 and 105. It
                  // clamps at 0 instead of wrapping.
                  if ((target[index] & 255) - (50 - shade * 5) * shade < 0) {
                     target[index] = 0;
                  } else {
                     target[index] -= (byte)((50 - shade * 5) * shade);
                  }

                  ++index;
               }
            }
         }
      }

   }

   private static void updateStatuses() {
      int side = params[1];
      int rows;
      boolean homeTeam;
      // params[144] selects the side. A value of 0 shows units 0 to 10, and 1 shows the 7 units
      // from 11 to 17.
      if (params[144] == 0) {
         rows = 11;
         homeTeam = true;
      } else {
         rows = 7;
         homeTeam = false;
      }

      for(int row = 0; row < rows; ++row) {
         ratingFor(row, side);
         params[row + 22] = params[157];
         params[row + 88] = 0;
      }

      for(int row = 0; row < 11; ++row) {
         int status;
         if (Tables.hasBonus(side, row)) {
            status = 7;
         } else if (Tables.isSpecial(side, row)) {
            status = 5;
         } else if (Tables.isLocked(side, row)) {
            status = 6;
         } else {
            status = 4;
         }

         // The selected row gets its status raised by 4. The offset applies only on the first
         // side.
         if (selectedRow - firstOptionRow == row && params[144] == 0) {
            status += 4;
         }

         params[row + 99] = status;
      }

      for(int unit = 0; unit < 18; ++unit) {
         int action = statusIconFor(unit, GameState.userSide());
         // At stage 5, units 0 and 11 are always treated as having an action.
         if (GameState.gameType == 5 && (unit == 0 || unit == 11)) {
            action = 6;
         }

         if (action != -1) {
            if (homeTeam) {
               if (unit < 11) {
                  params[unit + 88] = 6;
               }
            } else if (unit >= 11) {
               params[unit + 88 - 11] = 6;
            }
         }
      }

      int target = params[9];
      int selected = selectedRow - firstOptionRow;
      boolean ownTarget = false;
      // A target of 255 means none. The target counts only when it lies on the shown side, and on
      // the second side it is rebased to a row index.
      if ((target >= 11 && params[144] == 1 || target < 11 && params[144] == 0) && target != 255) {
         ownTarget = true;
         if (params[144] == 1) {
            target -= 11;
         }
      }

      if (selected >= 0) {
         // When the selected row is the target, it gets status 5 and the target logic below is
         // skipped.
         if (target == selected && ownTarget) {
            params[selected + 88] = 5;
            return;
         }

         if (params[selected + 88] != 6) {
            params[selected + 88] = 1;
         }

         if (target != 255 && ownTarget) {
            params[target + 88] = 5;
         }
      }
   }

   /**
    * Reads a little-endian 32-bit value from four bytes of teamData. Position through position+3
    * must be in range.
    */
   private static int readInt(int position) {
      return teamData[position] & 255 | (teamData[position + 1] & 255) << 8 | (teamData[position + 2] & 255) << 16 | (teamData[position + 3] & 255) << 24;
   }

   static int computeMorale(int team) {
      int offset = readOffset(team);
      int morale;
      // A byte of 80 gives 90. The result is capped at 100 but has no lower bound, so bytes below
      // 50 give negative values.
      morale = (teamData[offset + 29] - 50) * 3;
      return MathUtil.min(morale, 100);
   }

   public static int readOffset(int team) {
      // The team table starts one byte after the 32-bit value at index 1, and each team has a
      // 16-bit little-endian offset. For example, with readInt(1) = 100, team 3 reads bytes 107
      // and 108.
      int position = (team << 1) + readInt(1) + 1;
      return teamData[position] & 255 | (teamData[position + 1] & 255) << 8;
   }

   static TextBuffer loadText(int index) {
      // Returns the shared currentText, which the next load overwrites.
      drawTextAt(currentText, 450, index);
      return currentText;
   }

   static TextBuffer loadAltText(int index) {
      drawTextAt(currentText, 346, index);
      return currentText;
   }

   private static int getBlockOffset(boolean wantFlipped) {
      boolean sameSide = wantFlipped == flipped;
      // The config[200] team is used when wantFlipped matches flipped, otherwise config[201]. The
      // first 30 bytes of the team block come before the player entries.
      int team = sameSide ? config[200] : config[201];
      return readOffset(team) + 30;
   }

   static void loadUnits(boolean refresh) {
      int[] stats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      int rows;
      int base;
      if (params[144] == 0) {
         rows = 11;
         base = 0;
      } else {
         rows = 7;
         base = 11;
      }

      for(int row = 0; row < rows; ++row) {
         if (dirty) {
            int unit;
            // For units with action type 3, the row is remapped through findColumn before
            // reading from Pitch.players.
            if (statusIconFor(base + row, GameState.userSide()) == 3) {
               unit = findColumn(base + row);
               unit -= base;
            } else {
               unit = row;
            }

            params[row + 110] = Pitch.players[GameState.userSide()][base + unit][69];
            params[row + 110 + 11] = Pitch.players[GameState.userSide()][base + unit][61];
            // The third block is 1 only when the second value is 2.
            if (params[row + 110 + 11] == 2) {
               params[row + 110 + 11 + 11] = 1;
            } else {
               params[row + 110 + 11 + 11] = 0;
            }
         } else {
            // Otherwise the three values are the low three bytes of one packed playerFlags entry.
            params[row + 110] = playerFlags[20 + formationSlots[0][row + base]] & 255;
            params[row + 110 + 11] = playerFlags[20 + formationSlots[0][row + base]] >> 8 & 255;
            params[row + 110 + 11 + 11] = playerFlags[20 + formationSlots[0][row + base]] >> 16 & 255;
         }
      }

      int blockStart = getBlockOffset(true);
      int sideBase = params[144] * 11;
      int shown;
      if (params[144] == 0) {
         shown = 11;
      } else {
         shown = 7;
      }

      for(int row = 0; row < shown; ++row) {
         int entry = blockStart;

         for(int skipped = 0; skipped < formationSlots[0][row + 0 + sideBase]; ++skipped) {
            int skipLength;
            if ((skipLength = teamData[entry] & 15) == 0) {
               skipLength = 16;
            }

            // Each entry is one header byte (name length in the low nibble, 0 meaning 16), then
            // the name, then 6 more bytes. A 5-byte name makes a 12-byte entry.
            entry += skipLength + 1 + 6;
         }

         params[row + 146] = (byte)(teamData[entry] >> 4 & 15);
         // A high nibble of 0 becomes 8 on every row except row 0.
         if (params[row + 146] == 0 && row != 0) {
            params[row + 146] = 8;
         }

         int nameLength;
         if ((nameLength = teamData[entry++] & 15) == 0) {
            nameLength = 16;
         }

         // In game mode 3, the config[22] unit uses the 6-byte fallback name.
         if (gameMode == 3 && row + sideBase == config[22]) {
            labels[0][row] = decodeString(editText, 0, 6).copy();
         } else {
            int length = nameLength;
            int offset = entry;
            char[] chars = new char[length];

            // decode multi-byte characters up to the first zero byte
            for(int index = 0; index < length; ++index) {
               if ((teamData[index + offset] & 128) != 0) {
                  int lead = 1;

                  // Counts the leading one bits of the lead byte to get the sequence length,
                  // stopping at 7.
                  while((teamData[index + offset] & 1 << 7 - lead) != 0 && lead < 7) {
                     ++lead;
                  }

                  int codePoint = teamData[index + offset] & (1 << 7 - lead) - 1;

                  while(lead > 1) {
                     codePoint = codePoint << 6 | teamData[index + offset + 1] & 63;
                     // Each continuation byte consumed shortens the char count and shifts later
                     // reads by one. This keeps chars aligned with decoded characters.
                     --length;
                     --lead;
                     ++offset;
                  }

                  chars[index] = (char)codePoint;
               } else {
                  chars[index] = (char)teamData[index + offset];
               }

               // Decoding stops at the first zero byte, and the name is cut to the characters
               // before it.
               if (teamData[index + offset] == 0) {
                  length = index;
                  break;
               }
            }

            labels[0][row] = (new TextBuffer(chars, 0, length)).copy();
         }

         int position = entry + nameLength;
         int shift = 0;
         int packed = readInt(position);

         // The ten 3-bit fields fill bits 0 to 29 of the packed int.
         for(int stat = 0; stat < 10; ++stat) {
            stats[stat] = packed >> shift & 7;
            // The 3-bit field v gives (7v+4)/7 = v, so the result ranges from 30 (v=0) to 100
            // (v=7). For example, v=5 gives 80.
            stats[stat] = (stats[stat] * 7 + 4) / 7 + 3;
            stats[stat] *= 10;
            stats[stat] = MathUtil.max(stats[stat], 10);
            stats[stat] = MathUtil.min(stats[stat], 100);
            shift += 3;
         }

         position += 4;
         params[row + 33] = stats[5];
         params[row + 33 + 11] = stats[0];
         params[row + 33 + 11 + 11] = stats[7];
         params[row + 33 + 11 + 11 + 11] = stats[8];
         // The params blocks are 11 apart, starting at 33: stats 5, 0, 7 and 8, then the 7-bit
         // rating.
         params[row + 33 + 11 + 11 + 11 + 11] = (byte)(teamData[position] & 127);
      }

      if (sideBase == 0) {
         int target = 11;
         int order = config[202];

         for(int player = 0; player < 11; ++player) {
            params[target] = Tables.playerOrder[order][player];
            ++target;
         }
      } else {
         int target = 11;

         for(int player = 0; player < 11; ++player) {
            // On the second side, every order slot is set to 18.
            params[target] = 18;
            ++target;
         }
      }

   }

   private static void loadSpriteNames(int side, int nameOffset, boolean remapped, boolean namesOnly) {
      char[] rawName = new char[17];

      for(int slot = 0; slot < 18; ++slot) {
         int unit = remapped ? findColumn(slot) : slot;
         int[] cell = Pitch.players[side][unit];
         int[] stats = new int[12];
         int entry = getBlockOffset(remapped);

         for(int skipped = 0; skipped < slot; ++skipped) {
            int skipLength;
            if ((skipLength = teamData[entry] & 15) == 0) {
               skipLength = 16;
            }

            entry += skipLength + 1 + 6;
         }

         int entryNameLength;
         if ((entryNameLength = teamData[entry] & 15) == 0) {
            entryNameLength = 16;
         }

         int position = entry + (entryNameLength + 1);
         int packed = readInt(position);
         position += 4;
         int shift = 0;

         for(int stat = 0; stat < 10; ++stat) {
            stats[stat] = packed >> shift & 7;
            stats[stat] = (stats[stat] * 7 + 4) / 7 + 3;
            stats[stat] *= 10;
            stats[stat] = MathUtil.max(stats[stat], 10);
            stats[stat] = MathUtil.min(stats[stat], 100);
            if (stat == 5) {
               // Stat 5 is scaled by 2.1 and stat 6 by 0.4, so 80 becomes 168 and 32.
               stats[stat] = stats[stat] * 210 / 100;
            } else if (stat == 6) {
               stats[stat] = stats[stat] * 40 / 100;
            }

            shift += 3;
         }

         // Bits 30 and 31 of the packed int are left after the ten 3-bit stats.
         byte packedExtra = (byte)(packed >> shift & 3);
         byte rating = (byte)(teamData[position++] & 127);
         byte lowBits = (byte)(teamData[position] & 7);
         byte flagBit = (byte)(teamData[position] >> 4 & 1);
         byte highBits = (byte)(teamData[position] >> 6 & 3);
         if (remapped && gameMode == 3 && slot == config[22]) {
            // Layout: bits 5-6 are the high bits, bits 3-4 the low bits, and bits 1-2 the packed
            // extra. Bit 0 is the flag, which is always 0 on this branch.
            stats[10] = (config[14] & 3) << 5 | (config[12] & 3) << 3 | (config[13] & 3) << 1;
         } else {
            stats[10] = (highBits & 3) << 5 | (lowBits & 3) << 3 | (packedExtra & 3) << 1 | flagBit & 1;
         }

         stats[11] = rating;
         int length;
         if ((length = teamData[nameOffset++] & 15) == 0) {
            length = 16;
         }

         if (remapped && gameMode == 3 && unit == config[22]) {
            int copied;
            for(copied = 0; copied < 6; ++copied) {
               rawName[copied] = (char)(editText[copied] & 255);
            }

            // The name table is still advanced by its own length, so the next slot reads from the
            // right place.
            nameOffset += length;
            length = copied;
         } else {
            for(int copied = 0; copied < length; ++copied) {
               rawName[copied] = (char)(teamData[nameOffset++] & 255);
            }
         }

         int decodedLength = length;
         int skip = 0;
         if (decodedLength == -1) {
            for(int index = 0; rawName[index] != 0; ++index) {
               decodedLength = index + 1;
            }
         }

         char[] decoded = new char[decodedLength];

         // decode multi-byte characters up to the first zero
         for(int index = 0; index < decodedLength; ++index) {
            if ((rawName[index + skip] & 128) != 0) {
               int lead = 1;

               while((rawName[index + skip] & 1 << 7 - lead) != 0 && lead < 7) {
                  ++lead;
               }

               int codePoint = rawName[index + skip] & (1 << 7 - lead) - 1;

               while(lead > 1) {
                  codePoint = codePoint << 6 | rawName[index + skip + 1] & 63;
                  --decodedLength;
                  --lead;
                  ++skip;
               }

               decoded[index] = (char)codePoint;
            } else {
               decoded[index] = rawName[index + skip];
            }

            if (rawName[index + skip] == 0) {
               decodedLength = index;
               break;
            }
         }

         playerNames[side][slot] = (new TextBuffer(decoded, 0, decodedLength)).copy();
         if (!namesOnly) {
            // Boosting adds 10 to four stats and sets bit 19. Stat 46 is capped at 255 afterwards.
            boolean boosted = remapped && playerFlags[73] == slot;
            cell[9] = unit;
            cell[10] = unit;
            cell[11] = slot;
            cell[12] = side;
            cell[13] = stats[11];
            cell[52] = 0;
            cell[61] = 0;
            cell[14] = Pitch.sideKind(side) == 1 ? 128 : 0;
            cell[7] = 217;
            cell[8] = 486;
            cell[32] = -1;
            cell[33] = -1;
            cell[38] = stats[0];
            cell[39] = stats[1];
            cell[40] = stats[2];
            cell[42] = stats[3];
            cell[43] = stats[4];
            // 150 plus scaled stat 5 times 100/256. A value of 168 gives 150 + 65 = 215.
            cell[49] = 150 + (stats[5] * 100 >> 8);
            cell[44] = stats[6];
            cell[45] = stats[7];
            cell[46] = stats[8];
            cell[47] = stats[9];
            cell[53] = stats[10];
            cell[54] = cell[38];
            if (boosted) {
               cell[6] |= 524288;
               cell[46] += 10;
               cell[38] += 10;
               cell[45] += 10;
               cell[39] += 10;
            }

            cell[46] = MathUtil.min(cell[46], 255);
            cell[51] = cell[42];
            cell[41] = cell[40];
            boolean useY;
            // The current side uses yValues only at difficulty 1 or 3. Every other case gets
            // 25600.
            if (GameState.userSide() == side && (difficulty == 3 || difficulty == 1)) {
               useY = true;
            } else {
               useY = false;
            }

            cell[79] = useY ? squadValues[unit] : 25600;
         }

         // Skips the 6 trailing bytes of this name-table entry. This keeps nameOffset in step with
         // the entry layout.
         nameOffset += 6;
      }

   }

   public static void refreshFlags(boolean applyFlags) {
      // History is cleared even when applyFlags is false.
      clearHistory();
      if (applyFlags) {
         for(int unit = 0; unit < 18; ++unit) {
            // Any of bits 6 to 8 (448) sets bit 18. A nonzero playerFlags[40+n] sets bit 19.
            if ((playerFlags[formationSlots[0][unit]] & 448) != 0) {
               Pitch.players[GameState.userSide()][unit][6] |= 262144;
            }

            if (playerFlags[40 + formationSlots[0][unit]] != 0) {
               Pitch.players[GameState.userSide()][unit][6] |= 524288;
            }
         }
      }

   }

   private static boolean sameClass(int firstOffset, int secondOffset, int firstKit, int secondKit) {
      byte[] classes = new byte[2];
      // The +3 reads the last byte of the 4-byte palette entry as a class.
      int paletteBase = (teamData[0] << 2) + 1 + 3;
      int firstStyle = teamData[firstOffset + 20 + firstKit] >> 6 & 3;
      int secondStyle = teamData[secondOffset + 20 + secondKit] >> 6 & 3;
      int firstField;
      // Style 1 compares the secondary color's class, and other styles compare the primary.
      if (firstStyle == 1) {
         firstField = 21;
      } else {
         firstField = 20;
      }

      int secondField;
      if (secondStyle == 1) {
         secondField = 21;
      } else {
         secondField = 20;
      }

      classes[0] = teamData[paletteBase + ((teamData[firstOffset + firstField + firstKit] & 63) << 2)];
      classes[1] = teamData[paletteBase + ((teamData[secondOffset + secondField + secondKit] & 63) << 2)];

      int index;
      for(index = 0; index < 2; ++index) {
         // Class 8 counts as class 1, and class 9 matches 2 or 9 in either order.
         if (classes[index] == 8) {
            classes[index] = 1;
         }
      }

      if (classes[0] == classes[1]) {
         return true;
      } else {
         for(index = 0; index < 2; ++index) {
            if (classes[index] == 9 && (classes[index ^ 1] == 2 || classes[index ^ 1] == 9)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Bytes are taken as chars 0 to 255 and stop at the first zero. The shared decodeBuffer is
    * overwritten by the next call, so callers snapshot it.
    */
   private static TextBuffer decodeString(byte[] source, int offset, int length) {
      for(int index = 0; index < length; ++index) {
         if (source[index + offset] == 0) {
            length = index;
            break;
         }
      }

      decodeBuffer.setLength(length);

      for(int index = 0; index < length; ++index) {
         decodeBuffer.setCharAt(index, (char)(source[index + offset] & 255));
      }

      return decodeBuffer;
   }
}

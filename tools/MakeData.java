/*
 * Turns readable sources under tools into the binary resources: text tables per language, the team
 * file, compiled menu scripts, drawn PNG images with their sprite descriptors, and fixed maths,
 * score and sound tables. The parts share static state and so need the order used in main:
 * readTexts fills textIds and texts, Teams.build adds team names to the English map and records
 * flag colours, and Menu.build resolves @keys through textIds. Only then are the texts written and
 * the art drawn. Every byte goes through Buf, a growable array with little- and big-endian writers
 * and in-place patching, and leaves through write().
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the suite's data files in src/main/resources from the readable sources beside it:
 * text/*.txt (texts per language), teams.txt (team list) and menu01.txt, menu03.txt (menu scripts).
 * Images, sprites and sounds are plain placeholders drawn here. Run from the project root:
 * java tools/MakeData.java
 */
public class MakeData {
   static final String[] LANGS = {"en", "fr", "it", "de", "es"};
   /**
    * Both paths are relative to the working directory, which is why the tool is run from the
    * project root.
    */
   static Path src = Paths.get("tools"), out = Paths.get("src/main/resources");
   // Every text key of the menu sources and their ids; keys are "@name" in the text files.
   static Map<String, Integer> textIds = new HashMap<>();
   /**
    * One id-to-string map per LANGS entry, in the same order; the English map also receives the
    * team names from Teams.build.
    */
   static List<Map<Integer, String>> texts = new ArrayList<>();

   public static void main(String[] args) throws Exception {
      Files.createDirectories(out);
      // Must come first: Teams.build writes into texts.get(0) and the menu compiler resolves @keys
      // through textIds, and both would fail or be lost without the maps.
      readTexts();
      Teams.build();
      Menu.build(1);
      Menu.build(3);
      // Runs after the teams and menus so that the team names put into the English map are counted
      // and written.
      writeTexts();
      // Art.flags reads Teams.flagColours, so art is drawn only after the teams are built.
      Art.build();
      tables();
   }

   // ---------------------------------------------------------------- small writers

   static void write(String name, byte[] data) throws IOException {
      // Every caller passes a name starting with "/", which is cut off here, so "/tdata.bin" lands
      // as out/tdata.bin; a name without the slash would lose its first character.
      Files.write(out.resolve(name.substring(1)), data);
   }

   /**
    * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each writer here truncates:
    * le16(0x1234) gives 34 12, be16 gives 12 34, and u8(256) writes 0. set16 and set8 overwrite
    * bytes already written through the inherited buf array, so their position must lie below
    * size().
    */
   static class Buf extends ByteArrayOutputStream {
      Buf u8(int v) { write(v); return this; }
      Buf le16(int v) { write(v); write(v >> 8); return this; }
      Buf be16(int v) { write(v >> 8); write(v); return this; }
      Buf le32(int v) { le16(v); le16(v >> 16); return this; }
      Buf be32(int v) { be16(v >> 16); be16(v); return this; }
      /**
       * One byte per character with no length or terminator; characters outside ISO-8859-1 become
       * '?'.
       */
      Buf str(String s) { byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); write(b, 0, b.length); return this; }
      Buf bytes(byte[] b) { write(b, 0, b.length); return this; }
      /**
       * Little-endian like le16, used to fill offsets reserved earlier with zeros.
       */
      void set16(int pos, int v) { buf[pos] = (byte) v; buf[pos + 1] = (byte) (v >> 8); }
      void set8(int pos, int v) { buf[pos] = (byte) v; }
   }

   // ---------------------------------------------------------------- texts

   /**
    * A text file line is "<id> <text>" for an id the code uses, or "@key <text>" for a key the
    * menu sources use; "@key a | b | c" gives consecutive ids. Keys get ids from 1000 on, in the
    * order of the English file. Other languages fall back to English for any missing line.
    */
   static void readTexts() throws IOException {
      // Ids for @keys start at 1000 and keep counting across keys; numeric lines give the code's
      // own ids directly.
      int next = 1000;
      // English is handled first, so every key has its id before another language refers to it.
      for (String lang : LANGS) {
         Map<Integer, String> map = new HashMap<>();
         Path p = src.resolve("text/" + lang + ".txt");
         // A missing language file leaves an empty map, and writeTexts then takes every string
         // from English.
         if (Files.exists(p)) {
            for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
               line = line.trim();
               if (line.isEmpty() || line.startsWith("#")) {
                  continue;
               }
               int sp = line.indexOf(' ');
               // A line with no space is a key or id with empty text.
               String key = sp < 0 ? line : line.substring(0, sp);
               String text = sp < 0 ? "" : line.substring(sp + 1).trim();
               // The -1 limit keeps empty parts: "@k a | | c" gives three parts, the middle one
               // empty, so the ids of the later parts stay in place.
               String[] parts = key.startsWith("@") ? text.split("\\|", -1) : new String[]{text};
               int id;
               if (key.startsWith("@")) {
                  Integer known = textIds.get(key);
                  if (known == null) {
                     // Only English may introduce a key; any other language naming an unknown key
                     // stops the build.
                     if (!lang.equals(LANGS[0])) {
                        throw new IllegalStateException(lang + ": key not in English: " + key);
                     }
                     known = next;
                     textIds.put(key, next);
                     // A key reserves one id per part: if "@days Mon | Tue | Wed" is the first
                     // key, it takes 1000 to 1002 and the next key starts at 1003.
                     next += parts.length;
                  }
                  id = known;
               } else {
                  // Decimal only here (not num's 0x form); a key that is neither @ nor a number
                  // throws NumberFormatException.
                  id = Integer.parseInt(key);
               }
               for (int i = 0; i < parts.length; i++) {
                  // A later line with the same id replaces the earlier text.
                  map.put(id + i, parts[i].trim());
               }
            }
         }
         // Added even when the file is missing, so list index and LANGS index stay aligned.
         texts.add(map);
      }
   }

   /**
    * Gives a key's first id, with the "@" included in the key; a key the English file never
    * defined fails the build here.
    */
   static int text(String key) {
      Integer id = textIds.get(key);
      if (id == null) {
         throw new IllegalStateException("no text " + key);
      }
      return id;
   }

   static void writeTexts() throws IOException {
      // The table length is the highest English id plus one, so ids that only other languages
      // define beyond it are not written, and gaps below it become "".
      int count = 0;
      for (int id : texts.get(0).keySet()) {
         count = Math.max(count, id + 1);
      }
      // The header is a count byte and the language codes back to back with no lengths, which
      // works because each code has two characters.
      Buf hdr = new Buf().u8(LANGS.length);
      for (int l = 0; l < LANGS.length; l++) {
         hdr.str(LANGS[l]);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream data = new DataOutputStream(bytes);
         // Each language file is a big-endian 16-bit count and then count strings in writeUTF
         // form, each with its own two-byte length, in id order from 0.
         data.writeShort(count);
         for (int id = 0; id < count; id++) {
            String s = texts.get(l).get(id);
            // Falls back to the English text, then to "", so every file has the same count and
            // ids.
            data.writeUTF(s != null ? s : texts.get(0).getOrDefault(id, ""));
         }
         write("/text" + l + ".bin", bytes.toByteArray());
      }
      write("/hdr", hdr.toByteArray());
   }

   // ---------------------------------------------------------------- teams

   /**
    * /tdata.bin from teams.txt. Line i is team id i: "short|long|home kit|away kit|formation|
    * strength", a kit being "shirt second shorts socks style" in colour names. The squads of
    * 18 (roles, invented names, skills, shirt numbers, looks) are made up here from the strength.
    */
   static class Teams {
      /**
       * Each entry is "name hex n": the name is matched by colour(), the hex gives rgb(), n fills
       * the top byte of the file's colour table. The array index is the colour code written into
       * kits.
       */
      static final String[] COLOURS = {
            "white FFFFFF 1", "black 141414 6", "red D01818 2", "darkred 8B0A0A 9", "claret 7A1030 9", "blue 1848C8 3",
            "navy 142864 6", "sky 78B4F0 7", "green 109038 4", "darkgreen 0B5A24 4", "yellow F8D81D 5", "gold D8A828 5",
            "orange F07818 9", "grey A8A8A8 8", "purple 602890 10", "teal 10807C 11"};
      /**
       * Home shirt and second colour as 24-bit RGB, one pair per team in teams.txt order;
       * Art.flags reads it by team index.
       */
      static List<int[]> flagColours = new ArrayList<>();
      // Position codes (those of Tables, named by text 27 + code) by squad slot: keeper, four
      // defenders, four midfielders, two forwards, then the bench.
      static final int[] ROLES = {0, 1, 2, 2, 3, 6, 8, 8, 7, 12, 13, 0, 2, 1, 8, 5, 13, 10};

      /**
       * The trailing space makes the match exact, so "dark" does not pick "darkred"; an unknown
       * name stops the build.
       */
      static int colour(String name) {
         for (int i = 0; i < COLOURS.length; i++) {
            if (COLOURS[i].startsWith(name + " ")) {
               return i;
            }
         }
         throw new IllegalStateException("no colour " + name);
      }

      static int rgb(int c) {
         return Integer.parseInt(COLOURS[c].split(" ")[1], 16);
      }

      /**
       * Layout of tdata.bin: a version byte 1, a 32-bit pointer to the team count, a 64-entry
       * colour table, the team count, a 16-bit offset per team, then the team records.
       */
      static void build() throws IOException {
         List<String> lines = new ArrayList<>();
         for (String line : Files.readAllLines(src.resolve("teams.txt"), StandardCharsets.UTF_8)) {
            // Only a '#' in the first column marks a comment line; blank lines are skipped after
            // trimming.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
               lines.add(line);
            }
         }
         // 1 version byte + 4 pointer bytes + 64 entries of 4 bytes = 261, where the team count is
         // written right after the colour table.
         int table = 1 + 4 + 4 * 64;
         Buf data = new Buf().u8(1).le32(table);
         for (int i = 0; i < 64; i++) {
            // The table has 64 slots but COLOURS only 16, so slots 16 to 63 repeat the last
            // colour.
            String[] c = COLOURS[Math.min(i, COLOURS.length - 1)].split(" ");
            // RGB in the low 24 bits and the third column of the entry in the top byte.
            data.le32(Integer.parseInt(c[1], 16) | Integer.parseInt(c[2]) << 24);
         }
         // One byte, so the team count wraps past 255.
         data.u8(lines.size());
         int offsets = data.size();
         for (int t = 0; t < lines.size(); t++) {
            // Placeholder offsets, one per team, filled with set16 as each record starts; being
            // 16-bit they only reach records in the first 64 KB.
            data.le16(0);
         }
         String[] syl = {"ba", "ro", "mi", "ta", "ke", "lo", "sa", "ni", "do", "ve", "ra", "gu", "te", "mo", "li", "za",
               "pe", "ko", "da", "ri", "no", "su", "ma", "ge"};
         String[] ends = {"n", "s", "z", "r", "", "", "l", "k"};
         for (int t = 0; t < lines.size(); t++) {
            String[] f = lines.get(t).split("\\|");
            // Short names go to English ids 346 + t and long names to 450 + t; other languages
            // fall back to these through writeTexts.
            texts.get(0).put(346 + t, f[0].trim());
            texts.get(0).put(450 + t, f[1].trim());
            data.set16(offsets + 2 * t, data.size());
            int formation = Integer.parseInt(f[4].trim());
            int strength = Integer.parseInt(f[5].trim());
            // Each record opens with 19 zero bytes before the two kits.
            data.bytes(new byte[19]);
            // k = 2 is the home kit and 3 the away kit. Four bytes each: shorts, style << 6 |
            // shirt, second colour, socks, so style must be 0 to 3 and a colour code under 64.
            for (int k = 2; k <= 3; k++) {
               String[] kit = f[k].trim().split("\\s+");
               data.u8(colour(kit[2])).u8(Integer.parseInt(kit[4]) << 6 | colour(kit[0])).u8(colour(kit[1])).u8(colour(kit[3]));
               if (k == 2) {
                  // Flags use the home kit only.
                  flagColours.add(new int[]{rgb(colour(kit[0])), rgb(colour(kit[1]))});
               }
            }
            // Formation and the free-kick taker; captain and penalty taker; strength.
            data.u8(formation << 4 | 8).u8(10 << 4 | 9).u8(strength);
            // Seeded by team position, so the same teams.txt always gives the same squads; moving
            // a line changes that team's players.
            Random r = new Random(t * 7919L + 17);
            // Skill level from strength, clamped to 0 to 5. Strength 85 gives 35 / 7 + 1 = 6,
            // clamped to 5; strength 60 gives 10 / 7 + 1 = 2; strength 44 gives -6 / 7 = 0 (Java
            // truncates toward zero) + 1 = 1.
            int level = Math.max(0, Math.min(5, (strength - 50) / 7 + 1));
            for (int slot = 0; slot < 18; slot++) {
               int role = ROLES[slot];
               StringBuilder name = new StringBuilder();
               name.append((char) ('A' + r.nextInt(26))).append(". ");
               // Two or three syllables plus an ending; the two empty endings make no ending two
               // chances in eight.
               String surname = syl[r.nextInt(syl.length)] + syl[r.nextInt(syl.length)] + (r.nextBoolean() ? syl[r.nextInt(syl.length)] : "")
                     + ends[r.nextInt(ends.length)];
               name.append(Character.toUpperCase(surname.charAt(0))).append(surname.substring(1));
               // Skills 0..7: speed 5, shooting 0 and 1, passing 7, tackling 8, the rest even.
               int packed = 0;
               // Ten 3-bit skills fill bits 0 to 29. A bonus of 2 goes to one skill by role band:
               // keeper and roles 5 to 9 skill 7, roles 1 to 4 skill 8, roles from 10 skills 0 and
               // 1. Each value is level + bonus + (-1, 0 or 1), clamped to 0 to 7: a level-3
               // forward's shooting is 4 to 6.
               for (int v = 0; v < 10; v++) {
                  int bonus = (role == 0 && v == 7) || (role >= 1 && role <= 4 && v == 8) || (role >= 5 && role <= 9 && v == 7)
                        || (role >= 10 && (v == 0 || v == 1)) ? 2 : 0;
                  packed |= Math.max(0, Math.min(7, level + bonus + r.nextInt(3) - 1)) << (3 * v);
               }
               // Bits 30 and 31 take 0 to 2; a 2 makes packed negative, which le32 still writes as
               // the same four bytes.
               packed |= r.nextInt(3) << 30;
               byte[] bytes = name.toString().getBytes(StandardCharsets.ISO_8859_1);
               // Player record: role << 4 | name length, the name, the skills, shirt number slot +
               // 1 (1 to 18), then a looks byte. Names are at most 3 + 7 = 10 bytes and roles at
               // most 13, so both fit their nibbles.
               data.u8(role << 4 | bytes.length).bytes(bytes).le32(packed).u8(slot + 1).u8(r.nextInt(4) | r.nextInt(3) << 6);
            }
         }
         write("/tdata.bin", data.toByteArray());
      }
   }

   // ---------------------------------------------------------------- menu scripts

   /**
    * /menuNN.bin from menuNN.txt (the syntax is described at the top of menu01.txt): a header,
    * the sprite list, the element table, the frame (template) table and the page table with its
    * page blocks, each page holding its soft keys, variables and one tree of nodes.
    */
   static class Menu {
      /**
       * A key letter's index becomes the high nibble of a script byte.
       */
      static final String KEYS = "LRUDFBSZ";
      /**
       * The index is the action code in a script byte's low bits; "set", index 7, takes two
       * operands.
       */
      static final String[] ACTIONS = {"agoto", "goto", "aback", "back", "inc", "dec", "run", "set"};
      /**
       * "name:code"; the code is an element's first byte and the type that FIELDS entries are
       * matched against.
       */
      static final String[] TYPES = {"spr:1", "spr0:3", "box:5", "gauge:6", "text:7", "wrap:8", "num:12", "widget:16"};
      // Patchable fields: type, name, offset, size.
      static final String[] FIELDS = {"*:en:1:1", "1:slot:2:1", "1:frame:3:1", "1:variant:4:1", "3:slot:2:1", "3:variant:3:1",
            "5:w:2:1", "5:h:3:1", "5:fill:4:3", "5:line:7:3", "6:value:5:4", "6:variant:9:1", "7:id:4:2", "7:idx:6:1",
            "7:style:7:1", "7:colour:8:1", "8:id:4:2", "8:idx:6:1", "12:value:6:4", "12:colour:5:1", "16:kind:4:1",
            "16:index:5:4", "16:value:9:4"};
      /**
       * Tokenised non-empty lines, with at the index of the next one to read. compile, page and
       * node all advance the same cursor, and row and shortcut swap both out briefly to parse
       * synthetic lines.
       */
      List<String[]> lines = new ArrayList<>();
      int at;
      /**
       * Each slot holds three NUL-terminated strings, the third always empty; unused slots hold
       * three NULs.
       */
      List<String> spriteList = new ArrayList<>();
      Map<String, Integer> elIds = new HashMap<>();
      List<byte[]> elements = new ArrayList<>();
      Map<String, Integer> frameIds = new HashMap<>();
      List<byte[]> frames = new ArrayList<>();
      /**
       * Keyed by page number, with -1000 for "default"; several numbers can map to one shared
       * array, which is written once.
       */
      TreeMap<Integer, byte[]> pages = new TreeMap<>();
      /**
       * rows counts row nodes in the page being parsed and is reset by page().
       */
      int start, rows;

      /**
       * Everything after '#' is dropped before splitting on whitespace, so no token can contain
       * '#'.
       */
      static void build(int mode) throws IOException {
         Menu m = new Menu();
         for (String line : Files.readAllLines(src.resolve("menu0" + mode + ".txt"), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            line = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (!line.isEmpty()) {
               m.lines.add(line.split("\\s+"));
            }
         }
         write("/menu0" + mode + ".bin", m.compile());
      }

      /**
       * Walks top-level lines; each kind of line consumes the lines that belong to it by advancing
       * at itself.
       */
      byte[] compile() {
         while (at < lines.size()) {
            String[] t = lines.get(at++);
            switch (t[0]) {
               case "start":
                  start = num(t[1]);
                  break;
               case "sprite":
                  // Sprite indexes may skip numbers; the gaps are filled with empty slots so that
                  // the list position is the index.
                  while (spriteList.size() <= num(t[1])) {
                     spriteList.add("\0\0\0");
                  }
                  spriteList.set(num(t[1]), t[2] + "\0" + (t.length > 3 ? t[3] : "") + "\0\0");
                  break;
               case "el":
                  element(t);
                  break;
               case "frame": {
                  // frame <name> [el.field=value...]: the patches apply on the selected row only.
                  Buf sel = new Buf();
                  for (int i = 2; i < t.length; i++) {
                     patch(sel, t[i]);
                  }
                  // The id is taken and its slot reserved before the body is parsed, because rows
                  // and shortcuts inside it append frames of their own; this frame's number stays
                  // the one it was given.
                  frameIds.put(t[1], frames.size());
                  frames.add(null);
                  byte[] node = node(lines.get(at));
                  // Frame record: a zero byte, the patch count (every word after the name counts
                  // as one), the selected-row patches, then the body node.
                  frames.set(frameIds.get(t[1]), new Buf().u8(0).u8(t.length - 2).bytes(sel.toByteArray()).bytes(node).toByteArray());
                  break;
               }
               case "page":
                  page(t);
                  break;
               default:
                  throw new IllegalStateException("line " + String.join(" ", t));
            }
         }
         // A 17-byte header filled in as the sections are laid out: 16-bit offsets at 2 (page
         // table), 4 and 8 (frame table), 6 (element table), 12 (sprite list), and the start page
         // at 16; other bytes stay zero.
         Buf f = new Buf();
         f.write(new byte[17], 0, 17);
         f.set8(16, start);
         f.set16(12, f.size());
         f.u8(spriteList.size());
         for (String sp : spriteList) {
            f.str(sp);
         }
         f.set16(6, f.size());
         // Element offsets count from the start of the element table: three elements of 5, 8 and 3
         // bytes get 6, 11 and 19.
         int off = 2 * elements.size();
         for (byte[] e : elements) {
            f.le16(off);
            off += e.length;
         }
         for (byte[] e : elements) {
            f.bytes(e);
         }
         f.set16(8, f.size());
         int table = f.size();
         f.set16(4, table);
         // Unlike element offsets, frame offsets are absolute file positions.
         f.write(new byte[2 * frames.size()], 0, 2 * frames.size());
         for (int i = 0; i < frames.size(); i++) {
            f.set16(table + 2 * i, f.size());
            f.bytes(frames.get(i));
         }
         // Page n's offset is at pageTable + 1 + 2n, the negative pages the match uses too, so
         // page -k's offset lies 2k - 1 bytes before the table (page -1 would need its count byte).
         int lowest = Math.min(pages.ceilingKey(-999), 0);
         f.write(new byte[Math.max(0, -2 * lowest - 1)], 0, Math.max(0, -2 * lowest - 1));
         int pageTable = f.size();
         f.set16(2, pageTable);
         // The count covers pages 0 to the highest number, and it must fit one byte.
         int count = pages.lastKey() + 1;
         f.u8(count);
         f.write(new byte[2 * count], 0, 2 * count);
         // Identity lookup, so a block shared by several page numbers is written once and all of
         // them point at it.
         Map<byte[], Integer> placed = new IdentityHashMap<>();
         for (int n = lowest; n < count; n++) {
            // A page number with no block of its own uses the default block; with no default its
            // entry stays zero.
            byte[] block = pages.containsKey(n) ? pages.get(n) : pages.get(-1000);
            if (block == null || n == -1) {
               continue;
            }
            if (!placed.containsKey(block)) {
               placed.put(block, f.size());
               f.bytes(block);
            }
            f.set16(pageTable + 1 + 2 * n, placed.get(block));
         }
         // Offsets are 16-bit, so the file cannot pass 65535 bytes.
         if (f.size() > 65535 || count > 255) {
            throw new IllegalStateException("menu too big");
         }
         return f.toByteArray();
      }

      /**
       * Element record: type code, enabled byte, then type fields in the byte positions that
       * FIELDS names. Text ids and number values are written as zero here and filled by frame
       * patches.
       */
      void element(String[] t) {
         Buf e = new Buf();
         String type = t[2];
         int code = typeCode(type);
         e.u8(code).u8(1);
         switch (type) {
            case "box":
               // w h fill line shadow shadowOn alpha
               e.u8(num(t[3])).u8(num(t[4])).bytes(rgb(t[5])).bytes(rgb(t[6])).bytes(rgb(t[7])).u8(num(t[8]) != 0 ? 0x80 : 0).u8(num(t[9]));
               break;
            case "text":
               // w h style colour
               e.u8(num(t[3])).u8(num(t[4])).be16(0).u8(0).u8(num(t[5])).u8(num(t[6]));
               break;
            case "wrap":
               // w h style colour fit background
               e.u8(num(t[3])).u8(num(t[4])).be16(0).u8(0).u8(num(t[5])).u8(num(t[6])).u8(num(t[7])).bytes(rgb(t[8]));
               break;
            case "num":
               // digits keepZeros style colour
               e.u8(num(t[3])).u8(num(t[4])).u8(num(t[5])).u8(num(t[6])).be32(0);
               break;
            case "spr":
               e.u8(num(t[3])).u8(num(t[4])).u8(num(t[5]));
               break;
            case "spr0":
               e.u8(num(t[3])).u8(num(t[4]));
               break;
            case "gauge":
               // slot count max value variant
               e.u8(num(t[3])).u8(num(t[4])).u8(num(t[5])).be32(num(t[6])).u8(num(t[7]));
               break;
            case "widget":
               // w h kind index value
               e.u8(num(t[3])).u8(num(t[4])).u8(num(t[5])).be32(num(t[6])).be32(num(t[7])).write(new byte[8], 0, 8);
               break;
            default:
               throw new IllegalStateException("element type " + type);
         }
         byte[] bytes = e.toByteArray();
         // A last word "off" clears the enabled byte.
         if (t[t.length - 1].equals("off")) {
            bytes[1] = 0;
         }
         elIds.put(t[1], elements.size());
         elements.add(bytes);
         // Up to 255 elements, ids 0 to 254; 255 stays free for "none" in el().
         if (elements.size() > 255) {
            throw new IllegalStateException("too many elements");
         }
      }

      static int typeCode(String type) {
         for (String s : TYPES) {
            if (s.startsWith(type + ":")) {
               return Integer.parseInt(s.substring(s.indexOf(':') + 1));
            }
         }
         throw new IllegalStateException("element type " + type);
      }

      /**
       * Options: "keys" takes two text refs for the soft keys, "font" a style and colour, "rows" a
       * fixed row count that replaces the number of row nodes counted.
       */
      void page(String[] t) {
         Buf b = new Buf();
         int left = 0, right = 0, style = 0, colour = 0, bar = 255, layout = 3, bitCount = -1;
         rows = 0;
         for (int i = 2; i < t.length; i++) {
            switch (t[i]) {
               case "keys":
                  left = textRef(t[++i]);
                  right = textRef(t[++i]);
                  break;
               case "font":
                  style = num(t[++i]);
                  colour = num(t[++i]);
                  break;
               case "rows":
                  bitCount = num(t[++i]);
                  break;
               default:
                  throw new IllegalStateException("page option " + t[i]);
            }
         }
         Buf vars = new Buf();
         byte[][] clips = {{0}, {0}};
         byte[] root = null;
         // Reads var and clip lines until "end"; any other line is parsed as a node and becomes
         // the root, so a page's tree is a single node, normally a group.
         while (!lines.get(at)[0].equals("end")) {
            String[] v = lines.get(at);
            if (v[0].equals("var")) {
               at++;
               // var <param> <value> | var <param> cfg <index>, then optionally: max <limit>
               boolean cfg = v[2].equals("cfg");
               int value = num(v[cfg ? 3 : 2]);
               int limit = v.length > (cfg ? 4 : 3) ? num(v[cfg ? 5 : 4]) : 0;
               vars.u8(num(v[1])).u8((cfg ? 64 : 0) | limit).le32(value);
            } else if (v[0].equals("clip")) {
               at++;
               // clip <0 horizontal|1 rows> <last index> <window> <positions...>
               Buf c = new Buf().u8(3 + 2 * (v.length - 4)).u8(num(v[2])).le16(num(v[3]));
               for (int i = 4; i < v.length; i++) {
                  c.le16(num(v[i]));
               }
               clips[num(v[1])] = c.toByteArray();
            } else {
               root = node(v);
            }
         }
         // Skips the "end" line.
         at++;
         // Page block: font style and colour, the two soft-key text ids big-endian, the fixed bar
         // and layout bytes, the row count, the variables with their byte length, two zero bytes,
         // both clip blocks, then the tree.
         b.u8(style).u8(colour).be16(left).be16(right).u8(bar).u8(layout).u8(bitCount >= 0 ? bitCount : rows).u8(vars.size()).bytes(vars.toByteArray())
               .u8(0).u8(0).bytes(clips[0]).bytes(clips[1]).bytes(root);
         byte[] block = b.toByteArray();
         // "3,4,default" stores the same block under 3, 4 and -1000.
         for (String n : t[1].split(",")) {
            pages.put(n.equals("default") ? -1000 : num(n), block);
         }
      }

      /** One node from the line just read (and, for a group, the lines up to its "}"). */
      byte[] node(String[] t) {
         // Consumes the node's own line first, so that the cursor sits on a group's first child.
         at++;
         Buf n = new Buf();
         switch (t[0]) {
            case "group": {
               int h = 0, a = 255, b = 255, c = 255;
               // Options lie between the four box numbers and the trailing "{". The header sets
               // 0x80 for A, 0x40 for B, 0x20 scroll, 0x10 shift, 0x08 C; the optional bytes
               // follow the child count in the order A, B, a zero for scroll, C.
               for (int i = 5; i < t.length - 1; i++) {
                  if (t[i].startsWith("A=")) {
                     a = el(t[i].substring(2));
                     h |= 0x80;
                  } else if (t[i].startsWith("B=")) {
                     b = el(t[i].substring(2));
                     h |= 0x40;
                  } else if (t[i].startsWith("C=")) {
                     c = el(t[i].substring(2));
                     h |= 0x08;
                  } else if (t[i].equals("scroll")) {
                     h |= 0x20;
                  } else if (t[i].equals("shift")) {
                     h |= 0x10;
                  }
               }
               List<byte[]> kids = new ArrayList<>();
               while (!lines.get(at)[0].equals("}")) {
                  kids.add(node(lines.get(at)));
               }
               // Skips the closing "}".
               at++;
               box(n.u8(h), t).u8(kids.size());
               if (a != 255) {
                  n.u8(a);
               }
               if (b != 255) {
                  n.u8(b);
               }
               if ((h & 0x20) != 0) {
                  n.u8(0);
               }
               if (c != 255) {
                  n.u8(c);
               }
               for (byte[] k : kids) {
                  n.bytes(k);
               }
               return n.toByteArray();
            }
            case "leaf": {
               // Alignment l, r or c gives 0, 1 or 2 in the low two bits. Each later word adds the
               // number after its first five characters, shifted left by two.
               int layer = t.length > 6 ? align(t[6]) : 0;
               for (int i = 7; i < t.length; i++) {
                  layer |= num(t[i].substring(5)) << 2;
               }
               return box(n.u8(2), t).u8(el(t[5])).u8(layer).toByteArray();
            }
            case "use":
               // "use x y frame [words]": size is written as zero, as the frame gives it.
               return use(num(t[1]), num(t[2]), 0, 0, frame(t[3]), t, 4);
            case "row":
               return row(t);
            default:
               return shortcut(t);
         }
      }

      Buf box(Buf n, String[] t) {
         return n.le16(num(t[1])).le16(num(t[2])).le16(num(t[3])).le16(num(t[4]));
      }

      /** A type-3 node drawing a frame, with its patches and, for a row, its key script. */
      byte[] use(int x, int y, int w, int h, int frame, String[] t, int from) {
         Buf patches = new Buf(), script = new Buf();
         int count = 0, header = 255 << 24;
         boolean row = false;
         for (int i = from; i < t.length; i++) {
            String s = t[i];
            if (s.equals("row")) {
               row = true;
            } else if (s.startsWith("item=")) {
               header = header & 0xFFFFFF | num(s.substring(5)) << 24;
            } else if (s.startsWith("dl=")) {
               header |= (num(s.substring(3)) & 63) << 12;
            } else if (s.startsWith("dr=")) {
               header |= (num(s.substring(3)) & 63) << 18;
            } else if (s.length() > 1 && s.charAt(1) == ':' && KEYS.indexOf(s.charAt(0)) >= 0) {
               // key:action[:operand], set takes config index and value, and "operand?p:alt"
               // uses alt while params[p] is 0.
               String[] a = s.split(":", 3);
               int action = Arrays.asList(ACTIONS).indexOf(a[1]);
               if (action < 0) {
                  throw new IllegalStateException("action " + s);
               }
               String operand = a.length > 2 ? a[2] : "0";
               if (action == 7) {
                  // "set" takes "a:b" and writes b, then a: "F:set:3:5" gives 0x47, 5, 3.
                  script.u8(KEYS.indexOf(a[0].charAt(0)) << 4 | action).u8(num(operand.split(":")[1])).u8(num(operand.split(":")[0]));
               } else if (operand.contains("?")) {
                  String[] c = operand.split("[?:]");
                  // A conditional sets 0x80 and writes operand, parameter and alternative:
                  // "F:goto:4?2:7" gives 0xC1, 4, 2, 7.
                  script.u8(KEYS.indexOf(a[0].charAt(0)) << 4 | action | 0x80).u8(num(c[0])).u8(num(c[1])).u8(num(c[2]));
               } else {
                  script.u8(KEYS.indexOf(a[0].charAt(0)) << 4 | action).u8(num(operand));
               }
            } else if (s.contains("=")) {
               // Any other word with '=' is an element patch and counts toward the patch count.
               patch(patches, s);
               count++;
            } else {
               throw new IllegalStateException("word " + s + " in " + String.join(" ", t));
            }
         }
         // Node: 3 (0x83 for a row), x y w h, frame id, patch count and patches; a row adds its
         // header word and its key script with a length byte, and counts toward the page's rows.
         Buf n = new Buf().u8(row ? 0x83 : 3).le16(x).le16(y).le16(w).le16(h).u8(frame).u8(count).bytes(patches.toByteArray());
         if (row) {
            rows++;
            n.le32(header).u8(script.size()).bytes(script.toByteArray());
         }
         return n.toByteArray();
      }

      /** el.field=value: a number or @text, p<N> (params[N]), L<t> (label table t), or "scroll". */
      void patch(Buf b, String s) {
         String target = s.substring(0, s.indexOf('=')), value = s.substring(s.indexOf('=') + 1);
         String name = target.substring(0, target.indexOf('.')), field = target.substring(target.indexOf('.') + 1);
         int id = el(name);
         int type = elements.get(id)[0];
         for (String f : FIELDS) {
            String[] p = f.split(":");
            if ((p[0].equals("*") || num(p[0]) == type) && p[1].equals(field)) {
               int off = num(p[2]), size = num(p[3]);
               b.u8(id).u8(off - 1);
               if (value.startsWith("p")) {
                  b.u8(0x80 | size).u8(num(value.substring(1)));
               } else if (value.equals("scroll")) {
                  b.u8(0x40 | size).u8(0);
               } else {
                  int v = value.startsWith("L") ? 0x8000 | num(value.substring(1)) : textRef(value);
                  b.u8(size);
                  for (int k = size - 1; k >= 0; k--) {
                     b.u8(v >> (8 * k));
                  }
               }
               return;
            }
         }
         throw new IllegalStateException("field " + s);
      }

      /**
       * row x y w h <label> [value] [item=N] [dl=N] [dr=N] [key:action...]: a selectable row
       * drawn by the row frame (box "rowbg", "rowsel" when selected, label "lbl", value "val"
       * or "valn"). A label is @text, a number, L<t>:<n> or "-"; a value is "@text+p<N>",
       * "L<t>+p<N>" or "n+p<N>" (a number).
       */
      byte[] row(String[] t) {
         // Puts the label patches first, moves a val= word into value and passes every other word
         // on to use().
         int w = num(t[3]), h = num(t[4]);
         List<String> words = new ArrayList<>(Arrays.asList("row"));
         words.addAll(label("lbl", t[5]));
         String value = null;
         for (int i = 6; i < t.length; i++) {
            if (t[i].startsWith("val=")) {
               value = t[i].substring(4);
            } else {
               words.add(t[i]);
            }
         }
         String kind = "plain";
         if (value != null) {
            String[] v = value.split("\\+");
            // "@title" alone gives a val.id patch; "@title+p3" gives val.id and val.idx=p3; "p2"
            // gives val.id=p2 (id from params); "n+p4" gives valn.value=p4.
            kind = v[0].equals("n") ? "num" : "text";
            if (v[0].equals("n")) {
               words.add("valn.value=" + v[1]);
            } else if (v[0].startsWith("p")) {
               words.add("val.id=" + v[0]);
            } else if (v.length == 1) {
               words.addAll(label("val", v[0]));
            } else {
               words.addAll(label("val", v[0].startsWith("L") ? v[0] + ":0" : v[0]));
               words.add("val.idx=" + v[1]);
            }
         }
         // One frame is made per width, height and value kind and is shared by every matching row;
         // the key holds spaces, so it cannot clash with a script's one-word frame names.
         String key = "row " + w + " " + h + " " + kind;
         if (!frameIds.containsKey(key)) {
            // Centres the 16-pixel text line: a height of 24 gives 4.
            int ty = (h - 16) / 2;
            String body = "group 0 0 " + w + " " + h + " A=rowbg B=rowsel {";
            // Parses synthetic lines through node() and then restores lines and at, so the
            // caller's position is unchanged. The frame needs elements named rowbg, rowsel, lbl
            // and val or valn, or el() stops the build.
            List<String[]> saved = lines;
            int savedAt = at;
            lines = new ArrayList<>();
            lines.add(body.split(" "));
            lines.add(("leaf 6 " + ty + " " + (w - 12) + " 16 lbl l").split(" "));
            if (!kind.equals("plain")) {
               lines.add(("leaf 6 " + ty + " " + (w - 12) + " 16 " + (kind.equals("num") ? "valn" : "val") + " r").split(" "));
            }
            lines.add(new String[]{"}"});
            at = 0;
            byte[] b = node(lines.get(0));
            lines = saved;
            at = savedAt;
            frameIds.put(key, frames.size());
            frames.add(frameBytes(b));
         }
         return use(num(t[1]), num(t[2]), 0, 0, frameIds.get(key), words.toArray(new String[0]), 0);
      }

      /** Patches showing a label: @text or a number, L<t>:<n> (labels[t][n]) or "-" (none). */
      List<String> label(String el, String s) {
         // "-" disables the element instead of giving it text.
         if (s.equals("-")) {
            return Arrays.asList(el + ".en=0");
         }
         if (s.startsWith("L")) {
            String[] p = s.substring(1).split(":");
            return Arrays.asList(el + ".id=L" + p[0], el + ".idx=" + p[1]);
         }
         return Arrays.asList(el + ".id=" + s);
      }

      /**
       * Static pieces drawn through a frame of one leaf, with their value patched in:
       * text x y w h el <label> [align]; ptext x y w h el <label> p<N> [align] (index from
       * params[N]); idtext x y w h el p<N> [p<M>] [align] (id, and index, from params); num x y
       * w h el p<N> [align]; put x y w h el [field=value...] (any element, patched).
       */
      byte[] shortcut(String[] t) {
         int w = num(t[3]), h = num(t[4]);
         String el = t[5];
         List<String> words = new ArrayList<>();
         String align = "l";
         // A word l, r or c is always read as the alignment, so it cannot serve as a label or
         // value.
         for (int i = 6; i < t.length; i++) {
            String s = t[i];
            if (s.equals("l") || s.equals("r") || s.equals("c")) {
               align = s;
            } else if (t[0].equals("text") && i == 6) {
               words.addAll(label(el, s));
            } else if (t[0].equals("ptext") && i == 6) {
               words.addAll(label(el, s.startsWith("L") ? s + ":0" : s));
            } else if (t[0].equals("ptext") && i == 7) {
               words.add(el + ".idx=" + s);
            } else if (t[0].equals("idtext")) {
               words.add(el + (i == 6 ? ".id=" : ".idx=") + s);
            } else if (t[0].equals("num")) {
               words.add(el + ".value=" + s);
            } else if (t[0].equals("put")) {
               words.add(el + "." + s);
            } else {
               throw new IllegalStateException("word " + s + " in " + String.join(" ", t));
            }
         }
         String key = "leaf " + w + " " + h + " " + el + " " + align;
         if (!frameIds.containsKey(key)) {
            List<String[]> saved = lines;
            int savedAt = at;
            // Shared like row frames, by size, element and alignment; the one-line list is enough
            // because a leaf reads no further lines.
            lines = Collections.singletonList(("leaf 0 0 " + w + " " + h + " " + el + " " + align).split(" "));
            at = 0;
            byte[] b = node(lines.get(0));
            lines = saved;
            at = savedAt;
            frameIds.put(key, frames.size());
            frames.add(frameBytes(b));
         }
         return use(num(t[1]), num(t[2]), 0, 0, frameIds.get(key), words.toArray(new String[0]), 0);
      }

      static byte[] frameBytes(byte[] node) {
         // The same layout as a frame line's record, with no selected-row patches.
         return new Buf().u8(0).u8(0).bytes(node).toByteArray();
      }

      int frame(String name) {
         Integer id = frameIds.get(name);
         if (id == null) {
            throw new IllegalStateException("no frame " + name);
         }
         return id;
      }

      int el(String name) {
         // "none" maps to 255, the same no-element value that groups use by default.
         Integer id = name.equals("none") ? Integer.valueOf(255) : elIds.get(name);
         if (id == null) {
            throw new IllegalStateException("no element " + name);
         }
         return id;
      }

      static int align(String s) {
         // l, r, c give 0, 1, 2; any other word gives -1.
         return "lrc".indexOf(s);
      }

      static int textRef(String s) {
         String[] p = s.split("\\+");
         // "@days+2", with @days at 1000, gives 1002; "12+1" gives 13.
         return (p[0].startsWith("@") ? text(p[0]) : num(p[0])) + (p.length > 1 ? num(p[1]) : 0);
      }

      static int num(String s) {
         // "0x" selects hex; anything else is decimal and may be negative.
         return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
      }

      static byte[] rgb(String s) {
         int v = num(s);
         // The low 24 bits as red, green, blue.
         return new byte[]{(byte) (v >> 16), (byte) (v >> 8), (byte) v};
      }
   }

   // ---------------------------------------------------------------- tables

   static void tables() throws IOException {
      // Quarter sine wave: 64 samples, 1.0 = 65536, 256 steps a turn.
      Buf sin = new Buf();
      // Sample k is sin(k / 256 of a turn) scaled by 65536, so the table stops just short of a
      // quarter turn; the last, 63, is 65516, which still fits 16 bits.
      for (int k = 0; k < 64; k++) {
         sin.le16((int) Math.round(65536 * Math.sin(k * Math.PI / 128)));
      }
      write("/sintab.bin", sin.toByteArray());
      // Arctangent, 256 steps a turn: octant p, slope i/64 gives start + delta * atan steps, the
      // steps being the set bits of one 64-bit mask; then the eight compass directions.
      Buf atan = new Buf();
      for (int p = 0; p < 8; p++) {
         // Eight octant records: a start of 0, 64, 64, 128, 128, 192, 192 and 256, the last
         // wrapping to 0 in a byte, each with a direction of +1 or -1 (written as 0xFF).
         atan.u8((p + 1 >> 1) * 64).u8((p & 1) == 0 ? 1 : -1);
      }
      long mask = 0;
      for (int i = 0; i < 64; i++) {
         // Bit 63 - i is set where the rounded arctangent in steps, atan * 128 / pi, rises between
         // slope i / 64 and (i + 1) / 64. Each rise is one step, since the slope of steps per i
         // stays under 0.64, and slope 1 reaches 32, so exactly 32 bits are set.
         if (Math.round(Math.atan((i + 1) / 64.0) * 128 / Math.PI) > Math.round(Math.atan(i / 64.0) * 128 / Math.PI)) {
            mask |= 1L << (63 - i);
         }
      }
      for (int b = 7; b >= 0; b--) {
         // Most significant byte first, so slope 0's bit is the top bit of the first byte.
         atan.u8((int) (mask >> (b * 8)));
      }
      // Eight directions 32 steps apart, 0 to 224, stored as signed bytes.
      atan.bytes(new byte[]{0, 32, 64, 96, -128, -96, -64, -32});
      write("/atan.bin", atan.toByteArray());
      // Default high-score rows: 16-byte name and a big-endian score, best first.
      String[] names = {"ALEX", "MARIA", "SAM", "JOAO", "LENA", "TOMAS", "AKIRA", "NINA", "OMAR", "ELLA"};
      Buf ad = new Buf();
      for (int i = 0; i < 10; i++) {
         // Names zero-padded or cut to 16 bytes; scores run from 5000 down to 500 in steps of 500.
         byte[] name = Arrays.copyOf(names[i].getBytes(StandardCharsets.ISO_8859_1), 16);
         ad.bytes(name).be32(5000 - i * 500);
      }
      write("/ad36.bin", ad.toByteArray());
      // Packed data: an index naming one file, df0_0, with one record of two ints.
      write("/index", new Buf().u8(0).le16(1).u8(4).u8(0).le16(0).le32(8).le32(0).le16(1).le32(0).toByteArray());
      // Eight bytes, two 32-bit zeros.
      write("/df0_0", new Buf().le32(0).le32(0).toByteArray());
      // Four tiny Standard MIDI files: a short phrase each, on a piano.
      int[][] tunes = {{60, 64, 67, 72}, {67, 65, 64, 62, 60}, {72, 67, 64, 67, 72, 76}, {64, 67, 71, 74}};
      for (int s = 0; s < 4; s++) {
         // Format-0 MIDI, one track, 96 ticks per quarter note; the track opens with a program
         // change to program 0 on channel 0.
         Buf trk = new Buf().u8(0).u8(0xC0).u8(0);
         for (int note : tunes[s]) {
            // Each note: note-on at velocity 90, then after 60 ticks (one variable-length byte,
            // since it is under 128) the note-off.
            trk.u8(0).u8(0x90).u8(note).u8(90).u8(60).u8(0x80).u8(note).u8(0);
         }
         // The end-of-track meta event that every MIDI track needs.
         trk.u8(0).u8(0xFF).u8(0x2F).u8(0);
         write("/snd" + s + ".mid", new Buf().str("MThd").be32(6).be16(0).be16(1).be16(96)
               .str("MTrk").be32(trk.size()).bytes(trk.toByteArray()).toByteArray());
      }
   }

   // ---------------------------------------------------------------- placeholder art

   /** An image being drawn: ARGB pixels, or palette indices when pal is set. */
   static class Img {
      int w, h;
      /**
       * Row-major, pixel (i, j) at j * w + i.
       */
      int[] px;
      int[] pal;

      /**
       * Pixels start at 0, which is fully transparent in ARGB and is palette entry 0, made
       * transparent by tRNS in save.
       */
      Img(int w, int h, int[] pal) { this.w = w; this.h = h; this.pal = pal; px = new int[w * h]; }

      /**
       * Clipped to the image, so parts outside, or a zero or negative size, draw nothing.
       */
      Img rect(int x, int y, int rw, int rh, int c) {
         for (int j = Math.max(0, y); j < Math.min(h, y + rh); j++) {
            for (int i = Math.max(0, x); i < Math.min(w, x + rw); i++) {
               px[j * w + i] = c;
            }
         }
         return this;
      }

      Img frame(int x, int y, int rw, int rh, int c) {
         // A one-pixel outline.
         return rect(x, y, rw, 1, c).rect(x, y + rh - 1, rw, 1, c).rect(x, y, 1, rh, c).rect(x + rw - 1, y, 1, rh, c);
      }

      /** A triangle pointing left (0), right (1), up (2) or down (3) in an s x s box. */
      Img arrow(int x, int y, int s, int dir, int c) {
         // Column (or row) a of the arrow spans s/2 - a/2 to s/2 + a/2: with s = 10, a = 0 gives
         // one pixel at 5 and a = 9 gives 1 to 9. Directions 1 and 3 start from the far side, so
         // the tip points the other way.
         for (int a = 0; a < s; a++) {
            int along = dir == 0 || dir == 2 ? a : s - 1 - a;
            for (int b = s / 2 - a / 2; b <= s / 2 + a / 2 && b < s; b++) {
               rect(dir < 2 ? x + along : x + b, dir < 2 ? y + b : y + along, 1, 1, c);
            }
         }
         return this;
      }

      void save(String name) throws IOException {
         Buf png = new Buf().bytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
         // Bit depth 8, colour type 3 (palette) or 6 (RGBA), no interlace.
         chunk(png, "IHDR", new Buf().be32(w).be32(h).u8(8).u8(pal != null ? 3 : 6).u8(0).u8(0).u8(0).toByteArray());
         if (pal != null) {
            Buf plte = new Buf();
            for (int c : pal) {
               plte.u8(c >> 16).u8(c >> 8).u8(c);
            }
            chunk(png, "PLTE", plte.toByteArray());
            // A one-entry tRNS makes palette entry 0 fully transparent and leaves the others
            // opaque.
            chunk(png, "tRNS", new byte[]{0});
         }
         Buf raw = new Buf();
         for (int j = 0; j < h; j++) {
            // Filter type 0 (none) in front of each scanline, as PNG requires.
            raw.u8(0);
            for (int i = 0; i < w; i++) {
               int c = px[j * w + i];
               if (pal != null) {
                  raw.u8(c);
               } else {
                  // ARGB is stored as R, G, B, A.
                  raw.u8(c >> 16).u8(c >> 8).u8(c).u8(c >>> 24);
               }
            }
         }
         // Deflater's default zlib wrapper is the format IDAT needs; the loop drains it in 4 KB
         // pieces into one chunk.
         Deflater z = new Deflater(9);
         z.setInput(raw.toByteArray());
         z.finish();
         Buf packed = new Buf();
         byte[] tmp = new byte[4096];
         while (!z.finished()) {
            packed.write(tmp, 0, z.deflate(tmp));
         }
         chunk(png, "IDAT", packed.toByteArray());
         chunk(png, "IEND", new byte[0]);
         write(name, png.toByteArray());
      }

      static void chunk(Buf png, String type, byte[] data) {
         // The CRC covers type and data, not the length, as PNG requires.
         CRC32 crc = new CRC32();
         byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
         crc.update(t);
         crc.update(data);
         png.be32(data.length).bytes(t).bytes(data).be32((int) crc.getValue());
      }
   }

   /**
    * Writes name.spr and its one sheet name.png: frame f is the f-th cell (cw x ch, left to
    * right) of the sheet, drawn with the pivot (px, py).
    */
   static void spr(String name, Img sheet, int cw, int ch, int frames, int px, int py) throws IOException {
      // Per frame: FR 1, Fs the pivot, Ss the cell's position on the sheet, Ds the cell size
      // doubled, Os zeros. Cells wrap onto new rows when the sheet is narrower than the strip: cw
      // = 12 on a 120-wide sheet puts frame 3 at (36, 0).
      Buf fr = new Buf(), fs = new Buf(), ss = new Buf(), ds = new Buf(), os = new Buf();
      for (int f = 0; f < frames; f++) {
         fr.u8(1);
         fs.le16(px).le16(py);
         ss.le16(f * cw % sheet.w).le16(f * cw / sheet.w * ch);
         ds.le16(cw << 1).le16(ch << 1);
         os.le16(0).le16(0);
      }
      // A zero 32-bit word, then sections of a two-letter tag, a 16-bit length and the data; HD
      // holds the frame count, a zero and a 1.
      Buf spr = new Buf().le32(0);
      String[] tags = {"HD", "FR", "Fs", "Ss", "Ds", "Os"};
      byte[][] data = {new Buf().le16(frames).le16(0).u8(1).toByteArray(), fr.toByteArray(), fs.toByteArray(),
            ss.toByteArray(), ds.toByteArray(), os.toByteArray()};
      for (int i = 0; i < tags.length; i++) {
         spr.str(tags[i]).le16(data[i].length).bytes(data[i]);
      }
      write(name + ".spr", spr.toByteArray());
      sheet.save(name + ".png");
   }

   static class Art {
      /**
       * Opaque ARGB colours.
       */
      static final int BG = 0xFF0B3B2C, WHITE = 0xFFFFFFFF, RED = 0xFFC1351A, GREEN = 0xFF3EB545, GREY = 0xFF808080;

      static void build() throws IOException {
         new Img(200, 100, null).rect(0, 0, 200, 100, BG).frame(4, 4, 192, 92, WHITE).save("/logo1.png");
         new Img(240, 320, null).rect(0, 0, 240, 320, 0xFF101820).save("/last.png");
         for (String t : new String[]{"/wc_2010_title.png", "/wc_2010_title_fr.png"}) {
            new Img(200, 70, null).rect(0, 0, 200, 70, RED).frame(2, 2, 196, 66, WHITE).save(t);
         }
         // The carousel: six icons, and the strips that fade it out at both sides.
         Img icons = new Img(288, 34, null);
         int[] iconColours = {0xFF3EB545, 0xFFFB8B08, 0xFF3F7FD0, 0xFFE0C020, 0xFF9050C0, 0xFFC1351A};
         for (int i = 0; i < 6; i++) {
            icons.rect(i * 48 + 8, 1, 32, 32, iconColours[i]).frame(i * 48 + 8, 1, 32, 32, WHITE);
         }
         // Six 48 x 34 cells with the pivot at (24, 0), the icon's top centre.
         spr("/icons", icons, 48, 34, 6, 24, 0);
         Img left = new Img(48, 32, null), right = new Img(48, 32, null);
         for (int i = 0; i < 48; i++) {
            // Alpha runs from 200 at i = 0 down to 0 at i = 47; & binds tighter than |, so the
            // colour is the alpha OR the background's RGB. The right strip is the left one
            // mirrored.
            int a = (200 - i * 200 / 47) << 24;
            left.rect(i, 0, 1, 32, a | BG & 0xFFFFFF);
            right.rect(47 - i, 0, 1, 32, a | BG & 0xFFFFFF);
         }
         left.save("/icons_alpha_l.png");
         right.save("/icons_alpha_r.png");
         // Highlight edges and the flag frame, as ARGB pixel blocks.
         new Img(16, 8, null).rect(0, 0, 16, 2, WHITE).rect(0, 2, 16, 6, 0x40FFFFFF).save("/highlight_top.png");
         new Img(3, 16, null).rect(0, 0, 1, 16, WHITE).rect(1, 0, 2, 16, 0x40FFFFFF).save("/highlight_side.png");
         new Img(16, 3, null).rect(0, 2, 16, 1, WHITE).rect(0, 0, 16, 2, 0x40FFFFFF).save("/highlight_bottom.png");
         new Img(50, 41, null).frame(12, 12, 26, 17, WHITE).frame(11, 11, 28, 19, 0x80000000).save("/flag_overlay.png");
         // Kits, recoloured through their palettes: entry 0 is see-through, then 4 colours x
         // 4 shades (/mshirt.png) or 4 colours x 3 shades (/teamselshirt.png).
         kit("/mshirt.png", 4, 32);
         kit("/teamselshirt.png", 3, 40);
         flags();
         menuPlayer();
         ui();
      }

      /** A shirt and shorts: colour 0 body, 1 sleeves, 3 collar, 2 shorts; shade 0 lit, 1 dark. */
      static void kit(String name, int shades, int s) throws IOException {
         // Palette index 1 + colour * shades + shade, all grey here. For shades = 4: body 1,
         // sleeves 5, shorts 9, collar 13, and 2 and 10 for the dark shades of body and shorts.
         int[] pal = new int[1 + 4 * shades];
         Arrays.fill(pal, 0x808080);
         Img k = new Img(s, s, pal);
         // Drawn on an 8 x 8 grid of units: s = 32 gives 4-pixel units.
         int u = s / 8;
         k.rect(2 * u, u, 4 * u, 4 * u, 1).rect(0, u, 2 * u, 2 * u, 1 + shades).rect(6 * u, u, 2 * u, 2 * u, 1 + shades)
               .rect(3 * u, u, 2 * u, u / 2 + 1, 1 + 3 * shades).rect(2 * u, 5 * u, 4 * u, 2 * u, 1 + 2 * shades)
               .rect(5 * u, 2 * u, u, 3 * u, 2).rect(5 * u, 5 * u, u, 2 * u, 2 + 2 * shades);
         k.save(name);
      }

      /** Four sheets of 26 flags (24 x 15): two bands in the team's home colours. */
      static void flags() throws IOException {
         for (int sheet = 0; sheet < 4; sheet++) {
            Img f = new Img(26 * 24, 15, null);
            for (int i = 0; i < 26; i++) {
               // 4 x 26 = 104 flag slots by team index; teams past those in teams.txt, or slots
               // beyond the team list, get grey.
               int team = sheet * 26 + i;
               int[] c = team < Teams.flagColours.size() ? Teams.flagColours.get(team) : new int[]{GREY, GREY};
               // An 8-row band in the home shirt colour over a 7-row band in the second colour,
               // with a dark outline.
               f.rect(i * 24, 0, 24, 8, 0xFF000000 | c[0]).rect(i * 24, 8, 24, 7, 0xFF000000 | c[1]).frame(i * 24, 0, 24, 15, 0xFF202020);
            }
            spr("/flags0" + (sheet + 1), f, 24, 15, 26, 0, 0);
         }
      }

      /**
       * The menu player figure in five layers of four frames (48 x 96), on sheets with 31-colour
       * palettes (Kit.buildPalette: black, then three shades of ten colours): 0 the kit (shirt,
       * shorts, socks), 1 and 2 the skin, 3 the hair, 4 the boots.
       */
      static void menuPlayer() throws IOException {
         int[] pal = new int[31];
         Arrays.fill(pal, 0x808080);
         for (int layer = 0; layer < 5; layer++) {
            Img sheet = new Img(4 * 48, 96, pal);
            for (int f = 0; f < 4; f++) {
               // Odd frames sit one pixel lower.
               int x = f * 48, y = f % 2;
               switch (layer) {
                  case 0:
                     // Palette indices here are all of the form 1 + 3c.
                     sheet.rect(x + 12, y + 24, 24, 30, 1).rect(x + 14, y + 54, 20, 14, 7).rect(x + 15, y + 80, 8, 8, 13).rect(x + 25, y + 80, 8, 8, 13);
                     break;
                  case 1:
                     sheet.rect(x + 17, y + 4, 14, 18, 16).rect(x + 6, y + 26, 6, 22, 16).rect(x + 36, y + 26, 6, 22, 16);
                     break;
                  case 2:
                     sheet.rect(x + 15, y + 68, 8, 12, 19).rect(x + 25, y + 68, 8, 12, 19);
                     break;
                  case 3:
                     sheet.rect(x + 16, y + 1, 16, 6, 22);
                     break;
                  default:
                     sheet.rect(x + 14, y + 88, 10, 6, 25).rect(x + 24, y + 88, 10, 6, 25);
                     break;
               }
            }
            spr("/menuplayer_pg0" + layer, sheet, 48, 96, 4, 0, 0);
         }
      }

      static void ui() throws IOException {
         new Img(240, 56, null).rect(0, 0, 240, 56, 0xC0701808).rect(0, 54, 240, 2, WHITE).save("/ui_header.png");
         // Status icons: yellow card, red card, injury, card slot, slot, selected slot (2),
         // goal, goal slot, selected goal slot.
         Img st = new Img(120, 12, null);
         // A fill of 0 is transparent, so those cells show only their outline.
         int[] fill = {0xFFF8D81D, 0xFFDD2327, 0xFFFFFFFF, 0, 0, 0, 0, 0xFFFFFFFF, 0, 0};
         int[] edge = {0xFF000000, 0xFF000000, 0xFFDD2327, 0xFF5A8A78, 0xFF5A8A78, WHITE, WHITE, 0xFF000000, 0xFF5A8A78, WHITE};
         for (int i = 0; i < 10; i++) {
            st.rect(i * 12 + 2, 1, 8, 10, fill[i]).frame(i * 12 + 2, 1, 8, 10, edge[i]);
         }
         // A red cross drawn over cell 2.
         st.rect(2 * 12 + 5, 3, 2, 6, 0xFFDD2327).rect(2 * 12 + 3, 5, 6, 2, 0xFFDD2327);
         spr("/ui_status", st, 12, 12, 10, 0, 0);
         new Img(40, 12, null).rect(0, 0, 40, 12, 0xFF103020).frame(0, 0, 40, 12, GREY).rect(19, 1, 2, 10, WHITE).save("/ui_form.png");
         new Img(54, 12, null).rect(0, 0, 54, 12, 0xFF103020).frame(0, 0, 54, 12, GREY).save("/ui_fitness.png");
         // Shirt numbers in two palettes (light and dark), chosen by the palette file.
         Img dig = new Img(70, 10, new int[]{0, 0xFFFFFF});
         String[] seg = {"1110111", "0010010", "1011101", "1011011", "0111010", "1101011", "1101111", "1010010", "1111111", "1111011"};
         for (int d = 0; d < 10; d++) {
            int x = d * 7 + 1;
            // Seven bars per digit cell: top, upper left, upper right, middle, lower left, lower
            // right, bottom; each '1' in the digit's string draws that bar.
            int[][] bars = {{x, 0, 5, 1}, {x, 0, 1, 5}, {x + 4, 0, 1, 5}, {x, 4, 5, 1}, {x, 4, 1, 6}, {x + 4, 4, 1, 6}, {x, 9, 5, 1}};
            for (int b = 0; b < 7; b++) {
               if (seg[d].charAt(b) == '1') {
                  dig.rect(bars[b][0], bars[b][1], bars[b][2], bars[b][3], 1);
               }
            }
         }
         spr("/ui_digits", dig, 7, 10, 10, 0, 0);
         write("/ui_digits.pal", new Buf().le32(0).le16(6).le16(0).u8(0).u8(0).u8(0).u8(255).u8(255).u8(255)
               .u8(0).u8(0).u8(0).u8(16).u8(16).u8(16).toByteArray());
         spr("/ui_morale", new Img(40, 10, null).rect(0, 0, 20, 10, GREEN).frame(0, 0, 20, 10, WHITE).rect(20, 0, 20, 10, 0xFF204030).frame(20, 0, 20, 10, GREY), 20, 10, 2, 0, 0);
         Img ar = new Img(40, 10, null);
         for (int d = 0; d < 4; d++) {
            ar.arrow(d * 10, 0, 10, d, WHITE);
         }
         spr("/ui_arrows", ar, 10, 10, 4, 0, 0);
         new Img(200, 18, null).rect(0, 0, 200, 18, 0x40FFFFFF).save("/ui_tablerow.png");
         Img radar = new Img(6 * 72, 72, null);
         for (int f = 0; f < 6; f++) {
            // Only frame 0 gets a visible outline and its cross lines; frames 1 to 5 are drawn in
            // 0 and stay transparent.
            radar.frame(f * 72, 0, 72, 72, f == 0 ? 0x60FFFFFF : 0);
            if (f == 0) {
               radar.rect(35, 8, 1, 56, 0x60FFFFFF).rect(8, 35, 56, 1, 0x60FFFFFF);
            }
         }
         spr("/ui_radar", radar, 72, 72, 6, 0, 0);
         new Img(82, 112, null).rect(0, 0, 82, 112, 0xFF2E7D32).frame(2, 2, 78, 108, WHITE).rect(2, 55, 78, 1, WHITE).frame(22, 2, 38, 16, WHITE).frame(22, 94, 38, 16, WHITE).save("/ui_pitch.png");
         new Img(96, 64, null).rect(0, 0, 96, 64, 0xFF2E7D32).frame(2, 2, 92, 60, WHITE).frame(28, 2, 40, 16, WHITE).save("/ui_halfpitch.png");
         // Pitch markers: four kinds, plain and marked.
         Img mk = new Img(128, 8, null);
         int[] kinds = {0xFFF8D81D, 0xFF3F7FD0, 0xFF3EB545, 0xFFDD2327};
         for (int f = 0; f < 16; f++) {
            // Kind is (f >> 1) & 3 and odd frames get a white outline, so frames 0 to 7 run
            // through the four kinds once and 8 to 15 repeat them.
            mk.rect(f * 8 + 1, 1, 6, 6, kinds[(f >> 1) & 3]).frame(f * 8, 0, 8, 8, (f & 1) != 0 ? WHITE : 0xFF000000);
         }
         spr("/ui_markers", mk, 8, 8, 16, 0, 0);
         // Bars: long track, fill tile, short track, fill tile.
         Img bars = new Img(183 + 8 + 66 + 8, 13, null);
         bars.rect(0, 0, 183, 13, 0xFF103020).frame(0, 0, 183, 13, WHITE).rect(183, 0, 8, 7, 0xFFF8CF1D)
               .rect(191, 0, 66, 13, 0xFF103020).frame(191, 0, 66, 13, WHITE).rect(257, 0, 8, 7, GREEN);
         Buf fr = new Buf(), ss = new Buf(), ds = new Buf();
         int[][] cells = {{0, 183, 13}, {183, 8, 7}, {191, 66, 13}, {257, 8, 7}};
         for (int[] c : cells) {
            fr.u8(1);
            ss.le16(c[0]).le16(0);
            ds.le16(c[1] << 1).le16(c[2] << 1);
         }
         // Written by hand rather than through spr because the four cells differ in size; this
         // file has no Fs or Os sections, and its HD is 5 bytes: 4 frames, a zero and a 1.
         Buf spr = new Buf().le32(0).str("HD").le16(5).le16(4).le16(0).u8(1).str("FR").le16(4).bytes(fr.toByteArray())
               .str("Ss").le16(16).bytes(ss.toByteArray()).str("Ds").le16(16).bytes(ds.toByteArray());
         write("/ui_bars.spr", spr.toByteArray());
         bars.save("/ui_bars.png");
      }
   }
}

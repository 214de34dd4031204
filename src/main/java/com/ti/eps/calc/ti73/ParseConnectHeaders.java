/*
 * Generates the Java source NewTi73Tok2STok.java under the ti73 package folder of a given output
 * root by reading the Token.h resource line by line. Each hex-pair entry fills a 256-slot array,
 * with one array for each distinct second byte. A "char primeToken" line closes those arrays,
 * emits fixed unit-conversion arrays from the unit name lists, writes a secondByte table indexed
 * per group and opens the tokens array, which the following quoted entries fill in order. Names
 * are turned into Z80STokenOffsets constant names by findSTokRef through reflection, and reference
 * code for the unit groups is appended inside a block comment.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.z80.Z80STokenOffsets;
import com.ti.eps.calc.z80.Z80STokensAscii;
import com.ti.eps.calc.z80.Z80SmallFontToAscii;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// =========================================================================================
/**
 * Create TI73 to Z83 token conversions from Connect headers
 * <p/>
 * <p/>
 * TODO: remove dependence on z80 package
 */
public class ParseConnectHeaders {
  /**
   * Group 1 is the description, group 2 the first byte (used as the array index) and group 3 the
   * second byte (which selects the array); the hex digits after 0x must be upper case.
   */
  private final Pattern SECONDBYTE_PATTERN = // {"count str update", 0xCB,
      // 0x1E}, // \303\005
      Pattern.compile
          ("\\{\"(.*?)\",\\s+(0[Xx][0-9A-F][0-9A-F]),\\s+(0[Xx][0-9A-F][0-9A-F])\\}");
  private final Pattern PRIMEDECL_PATTERN = // char primeToken
      Pattern.compile("char primeToken");
  /**
   * Matches an indented quoted entry; group 1 is the text handed to findSTokRef, and the rest of
   * the line is ignored.
   */
  private final Pattern PRIME_PATTERN = // "count",
      Pattern.compile("^\\s+\"(.*?)\",?\\s+(.*)\\s*$");
  /**
   * Matches one \xHH escape with upper-case hex digits; group 1 holds the two digits.
   */
  private final Pattern ESC_PATTERN = Pattern.compile("\\\\[xX]([0-9A-F][0-9A-F])");

  /**
   * The position of a unit in its list sets its nibble in the conversion index (position plus
   * one), and its name forms constant names such as STMM2CM.
   */
  String[] lengthElements = {"mm", "cm", "m", "inch", "ft", "yard", "km", "mile"};
  String[] areaElements = {"sqft", "sqm", "sqmi", "sqkm", "acre", "sqin", "sqcm", "sqyd", "ha"};
  String[] volumeElements = {"liter", "gal", "qt", "pt", "oz", "cubiccm", "cubicin", "cubicft",
      "cubicm", "galUK", "ozUK"};
  String[] timeElements = {"sec", "min", "hr", "day", "year", "week"};
  String[] tempElements = {"degC", "degF", "degK"};
  String[] massElements = {"g", "kg", "lb", "ton", "mton"};
  String[] speedElements = {"ftps", "mps", "miphr", "kmphr", "knot"};


  // -----------------------------------------------------------------------------
  public ParseConnectHeaders(String outputPath) {
    System.out.println("Pattern=" + SECONDBYTE_PATTERN.pattern());

    try {

      // Initialiase paths and folders
      File packageDir = new File(outputPath);
      packageDir.mkdirs();
      packageDir = new File
          (packageDir, "com" + File.separator + "ti" + File.separator + "eps" + File.separator +
              "calc" + File.separator + "ti73" + File.separator);
      packageDir.mkdirs();

      // An IOException from parsing is printed rather than rethrown, so main returns normally
      // after a failed run.
      parseTokenH(packageDir);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  // -------------------------------------------------------------------------
  /**
   * Parse Token.h from TI Connect
   *
   * @param packageDir destination directory
   * @throws IOException
   */
  private void parseTokenH(File packageDir) throws IOException {
    String outputFileName = "NewTi73Tok2STok.java";

    // Settle output file
    File outFile = new File(packageDir, outputFileName);
    // Passing false truncates any existing output file instead of appending to it.
    PrintStream ps = new PrintStream(new FileOutputStream(outFile, false));
    ps.println("/* Automatically parsed from a TI Connect header file called");
    ps.println(" * Token.h by ParseConnectHeaders.java");
    ps.println(" */");

    ps.println();
    ps.println("package com.ti.eps.calc.ti73;");
    ps.println();
    ps.println("import com.ti.eps.calc.z80.Z80STokenOffsets;");
    ps.println();
    ps.println("public class NewTi73Tok2STok");
    ps.println("{");

    // The resource is looked up relative to this class's package; a missing resource gives null,
    // which the InputStreamReader constructor rejects with a NullPointerException.
    InputStream is = getClass().getResourceAsStream("Token.h");
    BufferedReader br = new BufferedReader(new InputStreamReader(is));

    String line = null;
    String code;
    String tokGroup = null;
    List<String> tokenGroups = new ArrayList<String>();
    // Counts the primeToken entries seen so far; each count becomes that entry's index in the
    // tokens array.
    int parsePrimeIdx = 0;
    while ((line = br.readLine()) != null) {
      Matcher m = SECONDBYTE_PATTERN.matcher(line);
      if (m.find()) { // {"count str update", 0xCB, 0x1E}
        String desc = m.group(1);
        code = m.group(2).toLowerCase();
        String group = m.group(3).toLowerCase();
        // Example: group "0xcb" becomes "xcbTokens". The prefix match on var.substring(1, 3) below
        // relies on characters 1..2 of this name being the two hex digits.
        String var = group.substring(1) + "Tokens";
        // Only the first appearance of a second byte opens a new array and closes the previous
        // static block; a group that reappears later is written into whichever block is still
        // open.
        if (!tokenGroups.contains(var)) {
          if (!tokenGroups.isEmpty()) {
            ps.println("    };");
          }
          tokGroup = var;
          tokenGroups.add(tokGroup);
          ps.println("    static final int[] " + tokGroup + " = new int[256];");
          ps.println("    static {");
        }

        // Echoing the source line keeps each generated assignment traceable to its header entry.
        ps.println("        // " + line);
        ps.println("        " + var + "[" + code + "] =  Z80STokenOffsets." + findSTokRef(desc) +
            ";");

      }
      else {
        m = PRIMEDECL_PATTERN.matcher(line);
        if (m.find()) { // char primeToken = {
          // output *Tokens arrays
          ps.println("    };");
          ps.println();
          // The unit groups are added to tokenGroups so they receive Index constants and
          // secondByte slots and can be matched by prime codes f8 to fe below.
          tokGroup = "xf8Tokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, lengthElements);
          tokGroup = "xf9Tokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, areaElements);
          tokGroup = "xfaTokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, volumeElements);
          tokGroup = "xfbTokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, timeElements);
          tokGroup = "xfcTokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, tempElements);
          tokGroup = "xfdTokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, massElements);
          tokGroup = "xfeTokens";
          tokenGroups.add(tokGroup);
          printGroup(ps, tokGroup, speedElements);

          // output secondByte
          ps.println();
          // In the generated class, each Index initializer increments i, so indexes run from 1 in
          // tokenGroups order. For example, xcbTokens followed by the seven unit groups gives
          // xcbTokensIndex = 1, xf8TokensIndex = 2 and a secondByte length of 9, with slot 0
          // empty.
          ps.println("    private static int i = 0;");
          for (int i = 0; i < tokenGroups.size(); i++) {
            ps.println("    static final int " + tokenGroups.get(i) + "Index = ++i;");
          }
          ps.println("    static final int[][] secondByte = new int[i + 1][];");
          ps.println("    static {");
          ps.println("        secondByte[0] = new int[0];");
          for (int i = 0; i < tokenGroups.size(); i++) {
            ps.println("        secondByte[" + tokenGroups.get(i) + "Index] = " + tokenGroups.get
                (i) + ";");
          }
          ps.println("    }");

          // output token array
          ps.println();
          ps.println("    static final int[] tokens = new int[256];");
          ps.println("    static {");
        }
        else {
          m = PRIME_PATTERN.matcher(line);
          if (m.find()) { // "count",
            String stailVal = "Z80STokenOffsets." + findSTokRef(m.group(1));
            // The code is lower-case hex without a prefix: the 204th entry (index 203) gives "cb".
            // This equals var.substring(1, 3) of "xcbTokens", so that slot stores -xcbTokensIndex,
            // marking a byte that selects a second-byte array. Single-digit codes never match.
            code = Integer.toHexString(parsePrimeIdx++);
            for (int i = 0; i < tokenGroups.size(); i++) {
              String var = tokenGroups.get(i);
              if (code.equals(var.substring(1, 3))) {
                stailVal = "-" + var + "Index";
              }
            }
            ps.println("        // " + line);
            ps.println("        tokens[" + (code.length() == 1 ? "0x000" : "0x00") + code + "] = "
                + stailVal + ";");
          }
          else {
            // Lines that match no pattern are copied as comments at class level.
            ps.println("    // " + line);
          }
        }
      }
    }
    ps.println("    }");
    ps.println();
    ps.println("/*");

    // Numbering continues across groups because each call returns the next free value. The 8
    // length units use 64 values, 689 to 752, so the area group starts at 753.
    int i = 689;
    i = printGroupTokenOffsets(ps, i, "xf8Tokens", lengthElements);
    i = printGroupTokenOffsets(ps, i, "xf9Tokens", areaElements);
    i = printGroupTokenOffsets(ps, i, "xfaTokens", volumeElements);
    i = printGroupTokenOffsets(ps, i, "xfbTokens", timeElements);
    i = printGroupTokenOffsets(ps, i, "xfcTokens", tempElements);
    i = printGroupTokenOffsets(ps, i, "xfdTokens", massElements);
    i = printGroupTokenOffsets(ps, i, "xfeTokens", speedElements);
    ps.println();

    ps.println();
    printGroupSTok(ps, lengthElements);
    printGroupSTok(ps, areaElements);
    printGroupSTok(ps, volumeElements);
    printGroupSTok(ps, timeElements);
    printGroupSTok(ps, tempElements);
    printGroupSTok(ps, massElements);
    printGroupSTok(ps, speedElements);

    ps.println("*/");

    ps.println("}");

    ps.close();
    br.close();
  }

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  private void printGroup(PrintStream ps, String name, String[] elems) {
    // Sized to hold the largest index of conv below, (n<<4)|n. For n = 8 that is 0x88 = 136, so
    // the length is 137. This holds only while a group has at most 15 units, because the low
    // nibble is masked.
    int len = (((elems.length) << 4) | (elems.length & 0xf)) + 1;

    // header
    ps.println("    static final int[] " + name + " = new int[" + len + "];");
    ps.println("    static {");
    // Slot 0 is never a conversion index, because both nibbles of conv start at 1.
    ps.println("        " + name + "[0x00] = Z80STokenOffsets.STINVALID;");

    for (int i = 0; i < elems.length; i++) {
      for (int j = 0; j < elems.length; j++) {
        // The high nibble is the source unit plus one and the low nibble the target unit plus one.
        // For lengths, mm to cm is 0x12 and inch to mile is 0x48.
        int conv = ((i + 1) << 4) | ((j + 1) & 0xf);
        String tokName = ("ST" + elems[i] + "2" + elems[j]).toUpperCase();
        String convName = Integer.toHexString(conv);
        // Single-digit hex indexes are padded so every index prints with at least two digits.
        ps.println("        " + name + "[" + (convName.length() == 1 ? "0x0" :
            "0x") + convName + "] =  " +
            "Z80STokenOffsets." + tokName + ";");
      }
    }

    ps.println("    }");
    ps.println();
  }

  // -------------------------------------------------------------------------
  private int printGroupTokenOffsets(PrintStream ps, int i, String
      name, String[] elems) {
    // Writes n*n consecutive constants and returns the advanced counter; the 9 area units consume
    // 81 values.
    ps.println("  // " + name);
    for (int i0 = 0; i0 < elems.length; i0++) {
      for (int i1 = 0; i1 < elems.length; i1++) {
        String tokName = ("ST" + elems[i0] + "2" + elems[i1]).toUpperCase();
        ps.println(" public static final int " + tokName + " = "
            + (i++) + ";");
      }
    }
    ps.println();
    return i;
  }

  // -------------------------------------------------------------------------
  private void printGroupSTok(PrintStream ps, String[] elems) {
    for (int i0 = 0; i0 < elems.length; i0++) {
      for (int i1 = 0; i1 < elems.length; i1++) {
        String tokName = ("ST" + elems[i0] + "2" +
            elems[i1]).toUpperCase();
        String conv0 = mangleConversionName(elems[i0]);
        String conv1 = mangleConversionName(elems[i1]);
        StringBuffer sb = new StringBuffer();
        // Pads names shorter than 10 characters so the right-hand sides line up: STMM2CM (7
        // characters) gets 3 spaces.
        for (int i = 0; i < Math.max(10 - tokName.length(), 0); i++) {
          sb.append(" ");
        }
        // The generated display text is the source unit, the conversion glyph and then the target
        // unit.
        ps.println("   stokens[Z80STokenOffsets." + tokName
            + "] = " + sb + conv0 + "+" +
            "fontTable[Ti83LFont.LCONVERT]+" + conv1 +
            ";");
      }
    }
    ps.println();
  }

  // -------------------------------------------------------------------------
  private String mangleConversionName(String name) {
    // "sqft" becomes the quoted "ft" plus the square glyph; the prefix checks run before the "ps"
    // suffix check.
    if (name.startsWith("sq")) {
      return "\"" + name.substring(2) +
          "\"+fontTable[Ti83LFont.LSQUARE]";
    }
    if (name.startsWith("cubic")) {
      return "\"" + name.substring(5) +
          "\"+fontTable[Ti83LFont.LCUBE]";
    }
    // "ftps" becomes "ft/s" and "mps" becomes "m/s".
    if (name.endsWith("ps")) {
      return "\"" + name.substring(0, name.length() - 2) + "/s\""; // mps
    }
    return "\"" + name + "\"";
  }

  // =========================================================================
  // CONVERSION
  public String findSTokRef(String name) {
    if ("".equals(name)) {
      return "STINVALID";
    }
    // This compares against the literal backslash text as it appears in the header, not against
    // real CR and LF characters.
    if ("\\x0D\\x0A".equals(name)) {
      return "STENTER";
    }
    // Replaces one escape per pass through Z80SmallFontToAscii and matches the updated string
    // again, until no \xHH remains.
    while (true) {
      Matcher m = ESC_PATTERN.matcher(name);
      if (!m.find()) {
        break;
      }
      int ord = Integer.parseInt(m.group(1), 16);
      String c = Z80SmallFontToAscii.table[ord];
      System.out.println("Found one " + m.group(0) + " = " + ord + " = " + c);
      name = m.replaceFirst(c);
    }
    if ("\\x22".equals(name)) {
      name = "\"";
    }

    // Try to find a corresponding token beginning with ST
    String[] stokens = Z80STokensAscii.stokens;
    // Finds the position of the text in Z80STokensAscii.stokens, then finds a public field of
    // Z80STokenOffsets whose int value equals that position. If no field matches, the search moves
    // on to any later equal string.
    for (int i = 0; i < stokens.length; i++) {
      if (name.equals(stokens[i])) {
        // Found it, retrieve the corresponding constant
        Class cls = Z80STokenOffsets.class;
        Field[] flds = cls.getFields();
        for (Field fld : flds) {
          try {
            // The object argument is ignored for static fields; a field whose value can't be read
            // as an int raises an exception that is printed, and the scan continues.
            if (fld.getInt(cls) != i) {
              continue;
            }
            return fld.getName();
          }
          catch (IllegalArgumentException e) {
            e.printStackTrace();
          }
          catch (IllegalAccessException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // This fallback text is pasted into the generated code, so unresolved names compile as
    // STINVALID and carry a marker comment.
    return "STINVALID /* TODO */";
  }

  // -----------------------------------------------------------------------------
  public static void main(String[] args) {
    // The first argument is the output root; running with no argument throws
    // ArrayIndexOutOfBoundsException.
    new ParseConnectHeaders(args[0]);
  }
}

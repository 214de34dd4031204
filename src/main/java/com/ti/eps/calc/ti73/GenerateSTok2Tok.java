package com.ti.eps.calc.ti73;

import com.ti.eps.calc.z80.Z80STok2STokLabel;
import com.ti.eps.calc.z80.Z80STokenOffsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Transform implementation for encoding STokens into tokens.
 */
public class GenerateSTok2Tok
{

  /**
   * Transform implementation for encoding STokens into tokens.
   * @param outputDir The root directory for outputting the new implementation classes.
   */
  public GenerateSTok2Tok(String outputDir)
  {
    try {
      // Set the output directory as Java root path for saving the classes.
      File outputDirRoot = new File(outputDir);
      // The mkdirs results are ignored. If a directory cannot be created, the FileOutputStream in
      // doit fails with an IOException.
      outputDirRoot.mkdirs();
      File outputDirPkg = new File(outputDirRoot, "com" + File.separator
          + "ti" + File.separator + "eps" + File.separator + "calc"
          + File.separator + "ti73" + File.separator);
      outputDirPkg.mkdirs();
      doit(outputDirPkg);
    } catch (IOException e) {
      // The error is only printed. The constructor returns normally, so main ends without a
      // failure status.
      e.printStackTrace();
    }
  }

  /**
   * Implements the transform process.
   * @param outputDir The root directory for outputting the new implementation classes.
   * @throws IOException Output file error.
   */
  public void doit(File outputDir) throws IOException
  {
    // Output source code file.
    File tok2stok = new File(outputDir, "NewTi73STok2Tok.java");
    PrintStream out = new PrintStream(new FileOutputStream(tok2stok, false));

    // Number of reserved tokens used for the array size of the tokens.
    int[] stok2Tok = new int[Z80STokenOffsets.MAX_STOKEN];

    // This builds the inverse map from stoken index to token code. Every stoken value must be
    // below 1123. When two tokens share an stoken, the later one wins, and unmapped entries stay
    // 0.
    for (int i = 0; i < Ti73Tok2STok.tokens.length; i++) {
      int sTok = Ti73Tok2STok.tokens[i];
      if (sTok >= 0) {
        // One byte token.
        stok2Tok[sTok] = i;
      } else {
        // Two byte token.
        sTok = -sTok;
        for (int j = 0; j < Ti73Tok2STok.secondByte[sTok].length; j++) {
          int sTok2 = Ti73Tok2STok.secondByte[sTok][j];
          stok2Tok[sTok2] = (i << 8) | j;
        }
      }
    }

    // Header information for the output source code file.
    out.println("/* Automatically parsed from a TI Connect header file called");
    out.println(" * Token.h by GenerateSTok2Tok.java");
    out.println(" */");
    out.println();

    // Dump out the tokens as source code.
    out.println("package com.ti.eps.calc.ti73;");
    out.println();
    out.println("import com.ti.eps.calc.z80.Z80STokenOffsets;");
    out.println();
    out.println("public class NewTi73STok2Tok");
    out.println("{");
    out.println("    static int[] stokens = new int[Z80STokenOffsets.MAX_STOKEN];");
    out.println("    static {");
    for (int i = 0; i < stok2Tok.length; i++) {
      String hex = Integer.toHexString(stok2Tok[i]);
      // Zero pad to four hex digits.
      switch (hex.length()) {
        case 1:
          hex = "0" + hex;
        case 2:
          hex = "0" + hex;
        case 3:
          hex = "0" + hex;
      }
      hex = "0x" + hex;
      // Z80STok2STokLabel.stokens must have at least 1123 labels, in the same index order as
      // stok2Tok.
      String sTokenName = Z80STok2STokLabel.stokens[i];
      StringBuffer padding = new StringBuffer();
      // Pads names to 15 characters so the values line up. Longer names get no padding.
      for (int p = 0; p < Math.max(0, 15 - sTokenName.length()); p++) {
        padding.append(' ');
      }
      out.println("        stokens[Z80STokenOffsets." + sTokenName + "] = "
          + padding + hex + ";");
    }
    out.println("    }");
    out.println("}");

    // Flush and close the output source code stream.
    out.close();
  }

  /**
   * Invoked when the script is called.
   * @param args The command line arguments passed to the script.
   */
  public static void main(String[] args)
  {
    // One argument, the output root, is required. Without it this throws
    // ArrayIndexOutOfBoundsException.
    new GenerateSTok2Tok(args[0]);
  }
}

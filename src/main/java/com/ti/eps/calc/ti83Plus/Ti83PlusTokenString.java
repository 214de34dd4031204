/*
 * Connects the TI-83 Plus token tables to the shared Z80TokenString logic. Text is tokenized
 * through Ti83PlusSTok2Tok, and decoding uses the Ti83Tok2STok token and second-byte tables
 * together with one of five output symbol sets: Unicode, Unicode SC, ASCII, ASCII SC or HTML. The
 * constructors only forward to the superclass, which holds the tokenBuffer that length and the
 * renderers read.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.z80.Z80STokensAscii;
import com.ti.eps.calc.z80.Z80STokensAsciiSC;
import com.ti.eps.calc.z80.Z80STokensHTML;
import com.ti.eps.calc.z80.Z80STokensUnicode;
import com.ti.eps.calc.z80.Z80STokensUnicodeSC;
import com.ti.eps.calc.z80.Z80TokenString;

import java.nio.ByteBuffer;

public class Ti83PlusTokenString extends Z80TokenString
{
   /**
    * Passed to stringToTokens together with the TI-83 Plus string-to-token table.
    */
   private static final int UNKNOWN_TOKEN = 0xAF;

   public Ti83PlusTokenString( byte[] bytes )
   {
      super( bytes );
   }

   public Ti83PlusTokenString( ByteBuffer buffer )
   {
      super( buffer );
   }

   public Ti83PlusTokenString( String s )
   {
      super( s );
   }

   @Override
   public byte[] getTokens( String str )
   {
      return stringToTokens( str, 0, Ti83PlusSTok2Tok.stokens, UNKNOWN_TOKEN );
   }

   @Override
   public int length()
   {
      return getNumTokens( tokenBuffer, Ti83Tok2STok.tokens );
   }

   @Override
   public String toString()
   {
      // Every text renderer except toHtml trims surrounding whitespace from the decoded result.
      return toString( tokenBuffer, Ti83Tok2STok.tokens, Ti83Tok2STok.secondByte, Z80STokensUnicode.stokens ).trim();
   }

   @Override
   public String toStringSC()
   {
      return toString( tokenBuffer, Ti83Tok2STok.tokens, Ti83Tok2STok.secondByte, Z80STokensUnicodeSC.stokens ).trim();
   }

   @Override
   public String toAscii()
   {
      return toString( tokenBuffer, Ti83Tok2STok.tokens, Ti83Tok2STok.secondByte, Z80STokensAscii.stokens ).trim();
   }

   @Override
   public String toAsciiSC()
   {
      return toString( tokenBuffer, Ti83Tok2STok.tokens, Ti83Tok2STok.secondByte, Z80STokensAsciiSC.stokens ).trim();
   }

   @Override
   public String toHtml()
   {
      return toString( tokenBuffer, Ti83Tok2STok.tokens, Ti83Tok2STok.secondByte, Z80STokensHTML.stokens );
   }

   /**
    * Parse out formalized system list references (people <b>should </b> be using the List type for this, not just
    * copying and pasting the list reference token string)
    */
   @Deprecated
   public static Ti83PlusTokenString listAsciiToTokens( String strParam )
   {
      // The static list names L1 to L6 are rewritten into their L_n_ text form, and that text is
      // then tokenized by the String constructor.
      String tokenized = "";
      
      // Matching is exact and case-sensitive, so "l1" or " L1" falls through to the exception. A
      // null argument throws NullPointerException here.
      if (strParam.equals("L1"))
         tokenized="L_1_";
       else   if (strParam.equals("L2"))
         tokenized="L_2_";
       else   if (strParam.equals("L3"))
         tokenized="L_3_";
       else   if (strParam.equals("L4"))
         tokenized="L_4_";
       else   if (strParam.equals("L5"))
         tokenized="L_5_";
       else if (strParam.equals("L6") )
         tokenized="L_6_";
       else
         throw( new IllegalArgumentException("argument was not a valid list name " + strParam ));
      
      // For example "L3" becomes a token string built from "L_3_" through getTokens and the
      // Ti83PlusSTok2Tok table.
      return new Ti83PlusTokenString( tokenized );

   }
}

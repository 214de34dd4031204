/*
 * Pairs a string with an int token value and compares pairs by value. Two STok objects are equal
 * only when both the ints and the strings match, and two null strings count as equal.
 */
package com.ti.eps.calc.z80;

import com.ti.eps.calc.util.StringUtil;

public class STok
{
   public String str;
   public int stoken;

   @Override
   public boolean equals( Object obj )
   {
      if( this == obj )
      {
         return true;
      }

      if( !( obj instanceof STok ) )
      {
         return false;
      }
      STok tok = (STok) obj;
      if( stoken != tok.stoken )
      {
         return false;
      }
      // The reference check covers the case where both strings are null. Past it, a null str means
      // only this side is null, so the objects differ.
      if( str == tok.str )
      {
         return true;
      }
      if( str == null )
      {
         return false;
      }
      else
      {
         return str.equals( tok.str );
      }

   }

   @Override
   public int hashCode()
   {
      assert false : "hashCode not designed";
      return 24;
   }

   @Override
   public String toString()
   {
      return StringUtil.encodeString( String.valueOf( str ) );
   }

   public STok( String str, int stoken )
   {
      this.str = str;
      this.stoken = stoken;
   }
}

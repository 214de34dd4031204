/*
 * Provides the Z80-family implementations behind the generic device handler: the equation, number,
 * math context and converter factories return Z80 types. newTokenString turns a variable name into
 * token bytes and passes them to the byte-array overload. Real list names go through
 * tokenizeListName, which validates any name that is not a system list. Application variable names
 * go through tokenizeAppVarName's per-character mapping. Any other data type raises a
 * RuntimeException.
 */
package com.ti.eps.calc.z80;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceHandlerImpl;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.calc.z80.math.Z80MathConverter;
import com.ti.eps.calc.z80.math.Z80Number;
import com.ti.eps.calc.z80.math.equation.Equation;

import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Super class of device handlers for TI-8* targeted calcs.
 */
public abstract class Z80DBUSDeviceHandler extends DBUSDeviceHandlerImpl
{


   /**
    * A user list name may have at most five characters, so a six-character name fails before the
    * pattern is ever tried.
    */
   private static final int MAX_LIST_NAME_LENGTH = 5;



   /**
    * Leading byte of every list name token sequence built below, except the one for the empty
    * name.
    */
   private static final byte TVARLST = 0x5D;


   /** pattern for matching (R)eal (L)ist name */
   static Pattern LIST_NAME_PATTERN;

   static
   {
      // Both classes also admit '(', so a name must start with a letter or '(' and continue with
      // letters, digits or '('. For example "ABC12" matches and "1ABC" does not.
      LIST_NAME_PATTERN = Pattern.compile("[(\\p{Alpha}]+[(\\p{Alnum}]*");
   }

   @Override
   public TokenString newTokenString(DBUSDataType dbusDataTypeParam, String contentTokenParam)
   {
      // Data types are compared by name. The tokenized bytes are wrapped by the byte-array
      // overload of newTokenString.
      if (dbusDataTypeParam.getName().equals(DBUSDataType.REAL_LIST))
        return(this.newTokenString(tokenizeListName(contentTokenParam)));
      if (dbusDataTypeParam.getName().equals(DBUSDataType.APPLICATION_VARIABLE))
        return( this.newTokenString( tokenizeAppVarName( contentTokenParam ) ) );
      throw(new RuntimeException("Unimplemented datatype:" + dbusDataTypeParam.toString() ));
   }

   @Override
   public EquationHandler newEquationHandler( InputStream is )
   {
      return( new Equation( is ) );
   }

   @Override
   public MathNumber newMathNumber( double value )
   {
      return( new Z80Number( value ) );
   }

   @Override
   public MathNumber newMathNumber( String value )
   {
      return( new Z80Number( value ) );
   }

   @Override
   public MathContext getMathContext()
   {
      return( Z80MathContext.getInstance() );
   }

   @Override
   public MathConverter getMathConverter()
   {
      return( Z80MathConverter.getInstance() );
   }

   /**
    * throws a RuntimeException if the name is not a valid RealList name
    */
   protected static void validateListName( String nameParam )
   {
      // The length is checked before the pattern, so an overlong name reports the length limit
      // even if it also breaks the pattern.
      if (nameParam.length() > MAX_LIST_NAME_LENGTH )
      {
         throw(new RuntimeException("Maximum length of list name is " +
                                    MAX_LIST_NAME_LENGTH ));
      }
      if (! LIST_NAME_PATTERN.matcher(nameParam).matches())
      {
         throw( new RuntimeException("Invalid List Name " + nameParam ) );
      }
   }
   
   /**
    * Tokenizes a real list name. The system lists L1..L6 become TVARLST followed by the list index, any other name
    * becomes TVARLST followed by its character codes.
    */
   private static byte[] tokenizeListName(String listNameParam)
   {

      byte[] tokens;
      // An empty name yields a single zero byte with no TVARLST prefix.
      if (listNameParam.equals(""))
      {
         return(new byte[]{0});
      }
      // this gives really quick access to static list name lookups
      else if (listNameParam.equals("L1") ||
               listNameParam.equals("L_1_"))
      {
         // The plain form and the L_n_ form both map to TVARLST followed by a zero-based index, so
         // L1 gives {0x5D, 0x00} and L6 gives {0x5D, 0x05}.
         return(new byte[]{TVARLST,0x0});

         
      }
      else if (listNameParam.equals("L2") ||
      listNameParam.equals("L_2_"))
      {
         return(new byte[]{TVARLST,0x01});

      }
      else if (listNameParam.equals("L3")||
      listNameParam.equals("L_3_"))
      {
         return(new byte[]{TVARLST,0x02});

      }
      else if (listNameParam.equals("L4")||
      listNameParam.equals("L_4_"))
      {
         return(new byte[]{TVARLST,0x03});

      }
      else if (listNameParam.equals("L5")||
      listNameParam.equals("L_5_"))
      {
         return(new byte[]{TVARLST,0x04});

      }
      else if (listNameParam.equals("L6")||
      listNameParam.equals("L_6_"))
      {
         return(new byte[]{TVARLST,0x05});

      }
      else
      {
         // Only names that are not system lists reach validation. For example "abc" passes, is
         // upper-cased during conversion, and yields {0x5D, 0x41, 0x42, 0x43}.
         validateListName( listNameParam );

         tokens=new byte[listNameParam.length()+1];
         tokens[0]=TVARLST;
         for (int counter=0;counter<listNameParam.length();counter++)
         {
           // Digits and letters keep their ASCII codes: digit d becomes 0x30+d, and a letter
           // becomes the code of its uppercase form. A '(' that the pattern accepted reaches the
           // final branch and throws.
           if (Character.isDigit(listNameParam.charAt(counter)))
             tokens[counter+1]=(byte)(((byte)listNameParam.charAt(counter)) - ((byte)"0".charAt(0)) + 0x30);
           else if (Character.isLetter(listNameParam.charAt(counter)))
             tokens[counter+1]=(byte)(((byte)listNameParam.toUpperCase().charAt(counter)) - ((byte)"A".charAt(0)) + 0x41);
           else
              throw(new RuntimeException("Unsupported character:" + Integer.toHexString(listNameParam.charAt(counter))));

         }
      }

      return tokens;
   }



   /**
    * Maps each character of the trimmed name to one byte, with no TVARLST prefix and no length
    * limit. Digits and letters keep their ASCII codes, and space, the parentheses, the braces and
    * '[' get fixed values. Any other character throws. For example "Ab 1" gives {0x41, 0x62, 0x29,
    * 0x31}.
    */
   public static byte[] tokenizeAppVarName(String varNameParam)
   {
      // Trimming first means leading and trailing spaces are dropped instead of becoming 0x29
      // bytes. An all-blank name gives an empty array.
      varNameParam=varNameParam.trim();

      byte[] tokens=new byte[varNameParam.length()];

      for (int counter=0;counter<varNameParam.length();counter++)
      {
          if (Character.isDigit(varNameParam.charAt(counter)))
              tokens[counter]=(byte)(((byte)varNameParam.charAt(counter)) - ((byte)"0".charAt(0)) + 0x30);
          else if (Character.isUpperCase(varNameParam.charAt(counter)))
            tokens[counter]=(byte)(((byte)varNameParam.charAt(counter)) - ((byte)"A".charAt(0)) + 0x41);
          else if (Character.isLowerCase(varNameParam.charAt(counter)))
            tokens[counter]=(byte)(((byte)varNameParam.charAt(counter)) - ((byte)"a".charAt(0)) + 0x61);
          else if (" ".equals(varNameParam.substring(counter,counter+1)))
              tokens[counter]=(byte)0x29;
          else if ("(".equals(varNameParam.substring(counter,counter+1)))
            tokens[counter]=(byte)0x10;
          else if (")".equals(varNameParam.substring(counter,counter+1)))
            tokens[counter]=(byte)0x11;
          else if ("{".equals(varNameParam.substring(counter,counter+1)))
            tokens[counter]=(byte)0x7B;
          else if ("}".equals(varNameParam.substring(counter,counter+1)))
            tokens[counter]=(byte)0x7D;
          else if ("[".equals(varNameParam.substring(counter,counter+1)))
            tokens[counter]=(byte)0x5B;
          else
              throw(new RuntimeException("Unsupported character"));

      }


      return tokens;
   }

}

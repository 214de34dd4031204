/*
 * Parses a TI-73 equation from a byte stream once, in the constructor, into an ASTStart tree, then
 * serves that tree through visitors: a text visitor whose result backs getAsString, a fraction
 * visitor for fractionIterator, an evaluate visitor for evaluate and a dump visitor for dump. A
 * ParseException, TokenMgrError or IOException during parsing is caught and recorded in parseError
 * and errorString instead of being thrown. evaluate and fractionIterator check validity before
 * they touch the tree.
 */
package com.ti.eps.calc.ti73.math.equation;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
Contains and evaluates a TI-73 equation read from an InputStream.
**/
public class Equation extends EquationHandler
{
  private static final Logger logger = Logger.getLogger(Equation.class.getName());

  private EquationParser             parser;
  private EquationEvaluateVisitor    evaluateVisitor;
  private EquationDumpVisitor        dumpVisitor;
  private EquationTextVisitor        textVisitor;
  private EquationFractionTextVisitor     fractionVisitor;
  private String                     errorString;
  private ASTStart                   startNode;
  /**
   * Starts as an empty string, so the field has a text form even before a successful parse.
   */
  private Object                     equation     = new String();
  private String                     stringVal    = null;
  /**
   * Set only when the stream reported no available bytes at construction; parsing still runs in
   * that case.
   */
  private boolean                    isEmpty = false;

  /**
  Constructs an object containing the equivalent
  TI-73 interpretation of the given equation expressed in
  the InputStream
  **/
  public Equation(InputStream inputStream)
  {
    parseEquation( inputStream );
  }

  private void parseEquation(InputStream inputStream)
  {
    try
    {
      if (inputStream.available() == 0)
      {
        isEmpty = true;
      }

      // The parser reads characters, so the raw byte stream is wrapped in a BinaryStreamReader and
      // then a BufferedReader.
      parser = new EquationParser( new BufferedReader(
               new BinaryStreamReader( inputStream )));

      startNode = parser.start();
      evaluateVisitor  = new EquationEvaluateVisitor();
      dumpVisitor      = new EquationDumpVisitor();
      textVisitor      = new EquationTextVisitor();
      fractionVisitor  = new EquationFractionTextVisitor();

      // The text form is built once here; getAsString caches its toString.
      equation = startNode.jjtAccept(textVisitor,null);
      parseError = false;
    }
    catch(ParseException pe)
    {
      parseError = true;
      errorString = pe.getLocalizedMessage();
    }
    catch(TokenMgrError tmgre)
    {
      parseError = true;
      errorString = tmgre.getLocalizedMessage();
    }
    catch(IOException ioe)
    {
      parseError = true;
      errorString = ioe.getLocalizedMessage();
    }
  }

  public boolean isEmpty()
  {
    return isEmpty;
  }

  public String getAsString()
  {
    // The cached text is returned first; evaluate clears it, so the next call rebuilds it from
    // equation.
    if (stringVal != null)
    {
      return stringVal;
    }
    // Emptiness is checked before validity, so an empty stream yields "" even if parsing it
    // failed.
    if ( isEmpty() )
    {
      return "";
    }

    if (! isValid() )
    {
      return errorString;
    }
    stringVal = equation.toString();
    return stringVal;
  }

  /**
   * Gets an fraction by fraction iterator
   * @returns null if the equation is not valid or
   *          EquationIterator containing 1-N equations
   **/
  public FractionEquationIterator fractionIterator()
  {
    if ( isValid() )
    {
      Object retObj = startNode.jjtAccept(fractionVisitor,null);
      if (retObj!=null)
      {
        return new FractionEquationIterator( retObj.toString() );
      }
      // A null visitor result still gives an iterator over an empty string; only an invalid
      // equation gives null.
      return new FractionEquationIterator("");
    }
    else
    {
      return null;
    }
  }

  /**
   * Throws for every device code; no native form is produced here.
   */
  public byte[] getAsNative( DBUSDeviceCode dc )
  throws IllegalArgumentException
  {
    throw new IllegalArgumentException("Unsupported device type "+dc);
  }

  /**
   * Needs a parsed tree, because startNode stays null when parsing fails; the dump visitor itself
   * prints the tree to standard output.
   */
  String dump()
  {
    return (startNode.jjtAccept(dumpVisitor,null)).toString();
  }

  public Number evaluate(Map<String, Object> symtab, MathContext mc)
  {
    if (isEmpty())
    {
      throw new IllegalStateException("Equation is empty");
    }

    if (!isValid())
    {
      throw new IllegalStateException("Equation was not recognized");
    }

    // Both are set before the walk, so this evaluation uses the caller's symbols and context.
    evaluateVisitor.setSymbolTable(symtab);
    evaluateVisitor.setMathContext(mc);
    stringVal = null;

    ResultData rsltSet = (ResultData) startNode.jjtAccept(evaluateVisitor, null);
    Object theValue =  rsltSet.result;
    // Continuity comes from the visitor's result and may be forced to false below.
    isContinuous = rsltSet.isContinuous;

    if (theValue instanceof Number)
    {
      // The math engine finishes the raw visitor result for this context before the checks below
      // run.
      Number rslt = mc.getMathEngine().finishEvaluation((Number)theValue, mc);

      if (rslt instanceof Double)
      {
        Double d = (Double)rslt;
        // An infinite or NaN result, for example a Double of Infinity, marks the result as not
        // continuous, whatever the visitor reported.
        if ((d.isInfinite())||(d.isNaN()))
        {
          isContinuous = Boolean.FALSE;
        }
      }
      else if (rslt instanceof MathNumber)
      {
        MathNumber mathNb = (MathNumber)rslt;
        if ((mathNb.isInfinite())||(mathNb.isNaN()))
        {
          isContinuous = Boolean.FALSE;
        }
      }

      return rslt;
    }
    else
    {
      // Non-numeric results are parsed from their text form
      return new Double(theValue.toString());
    }
  }
}

package com.ti.eps.calc.ti73.math.equation;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;

import java.util.HashMap;
import java.util.Map;

public class ASTNumber extends SimpleNode
{
  private double      val;
  private String     stringVal;
  private String decimalStringVal;
  /**
   * Sized for two contexts; each context's number is created once and then reused.
   */
  private Map<MathContext, MathNumber> numberValMap = new HashMap<MathContext, MathNumber>(2);
  private boolean    isFraction = false;

  public ASTNumber(EquationParser p, int id)
  {
    super(p, id);
  }

  public ASTNumber(int id)
  {
    super(id);
  }

  /**
  Gets the currently set value of this number as a double.
  **/
  public double getVal()
  {
    return val;
  }

  /**
   * Gets the number value as a MathNumber specific for the MathContext passed in.
   * @param theContext The math context whose engine creates the number
   * @return  A number in the appropriate MathNumber based on the MathContext used.
   */
  public Number getValAsNumber(MathContext theContext)
  {
    // Doing this lazy as most nodes will most likely not need this.
    // Will assume that there isn't ever going to be more then two mathcontexts being
    // used at the same time during the same session.
    if (numberValMap.get(theContext) == null)
    {
      // The number is built from the text form, so fractions arrive in their decimal form.
      numberValMap.put(theContext, theContext.getMathEngine().getNumberFromString(getValAsString()));
    }

    return numberValMap.get( theContext );
  }

  /**
  Gets the string representation of this number; fractions
  are returned in decimal form.
  **/
  public String getValAsString()
  {
    if (isFraction)
    {
      // The decimal text is derived from val once and cached.
      if (decimalStringVal == null)
      {
        decimalStringVal = TiCalc.newMathNumber( DBUSDeviceCode.UNIT_73, val).toString();
      }
      return decimalStringVal;
    }
    else
    {
      return stringVal;
    }
  }

  private void setFraction(boolean nb)
  {
    this.isFraction = nb;
  }

  boolean isFraction()
  {
    return isFraction;
  }

  /**
  Sets the value of this node.
  NOTE: the device characters for radix point, exponent, negative
        sign and fraction are translated to their standard forms.
  **/
  public void setVal(String s)
  {
    // Fraction check must be before anything else and should
    // indicate that this number contains a TI propiertary fraction
    // character.
    setFraction(s.indexOf('\u00f0')>0);

    String parseStr = s.replace(':','.');
    parseStr= parseStr.replace(';','E');            // exponent character
    parseStr= parseStr.replace('p','+');
    parseStr= parseStr.replace('°','-');            // negative sign character
    parseStr= parseStr.replace('ï',' ');
    parseStr= parseStr.replace('ð','/');                      // fraction character

    // For example, "E5" becomes "1.0E5".
    if (parseStr.startsWith("E"))
    {
      // A bare exponent means a mantissa of 1
      parseStr = "1.0" + parseStr;
    }

    // The translated text is stored before the NaN check, so the error message shows it.
    stringVal = parseStr;
    val = TiCalc.newMathNumber(DBUSDeviceCode.UNIT_73, parseStr).doubleValue();

    if (Double.isNaN(val))
    {
      // Raised as a token error so that Equation records it as a parse failure.
      throw new TokenMgrError("Invalid number ["+ stringVal + "]", 0);
    }
  }

  public Object jjtAccept(EquationParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

  public String toString()
  {
    return "Number: " + stringVal;
  }
}

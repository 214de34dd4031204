package com.ti.eps.calc.math;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Encapsulates the processing of a number for a {@link MathContext}.
 */
public abstract class MathNumber extends Number implements Comparable<Number>
{

  /**
   * Version identifier for application serialization.
   */
  private static final long serialVersionUID = 1L;

  /**
   * NaN representation of string.
   */
  public static final String NaN = "NaN";

  /**
   * Return the {@link NumberFormatter} for this math number class.
   * @return The {@link NumberFormatter} for this math number class.
   */
  public abstract NumberFormatter getNumberFormatter();

  /**
   * Returns this number formatted by its {@link NumberFormatter}, or "Invalid" when it
   * cannot be formatted.
   * @return The formatted string of this number.
   */
  public String toFormattedString()
  {
    // valueToString signals an unformattable value with ParseException. That case is turned into
    // the fixed text "Invalid" rather than thrown, so callers always get a string.
    try {
      return getNumberFormatter().valueToString(this);
    } catch (ParseException e) {
      return "Invalid";
    }
  }

  /**
   * Overrides the Number method, so that calculator sub-systems know to implement.
   */
  @Override
  public abstract int intValue();

  /**
   * Overrides the Number method, so that calculator sub-systems know to implement.
   */
  @Override
  public abstract long longValue();

  /**
   * Overrides the Number method, so that calculator sub-systems know to implement.
   */
  @Override
  public abstract float floatValue();

  /**
   * Overrides the Number method, so that calculator sub-systems know to implement.
   */
  @Override
  public abstract double doubleValue();

  /**
   * Overrides the Number method, so that calculator sub-systems know to implement.
   */
  @Override
  public abstract byte byteValue();

  /**
   * Overrides the Number method, so that calculator sub-systems know to implement.
   */
  @Override
  public abstract short shortValue();

  /**
   * Returns true if this number is NaN.
   */
  public abstract boolean isNaN();

  /**
   * Returns true if this number is infinite.
   */
  public abstract boolean isInfinite();

  /**
   * Returns true when this {@link MathNumber} instance represents a fraction.
   * @return {@code true} when this is a fraction type, {@code false} otherwise.
   * Unless overridden, fractions are not supported.
   */
  public boolean isFraction()
  {
    // Subclasses that return true here must also override every getFraction* method and
    // toUniFractionString, because the defaults below throw.
    return false;
  }

  /**
   * Returns the fractional sign of the {@link MathNumber}.
   * The default implementation throws an {@link IllegalStateException}.
   * @return The fractional sign of the {@link MathNumber}.
   */
  public String getFractionSign()
  {
    // Thrown for any number that keeps the default isFraction, so callers should check isFraction
    // before asking for fraction parts.
    throw new IllegalStateException("Not A Fraction");
  }

  /**
   * Returns the fractional unit of the {@link MathNumber}.
   * The default implementation throws an {@link IllegalStateException}.
   * @return The fractional unit of the {@link MathNumber}.
   */
  public String getFractionUnit()
  {
    throw new IllegalStateException("Not A Fraction");
  }

  /**
   * Returns the fractional numerator of the {@link MathNumber}.
   * The default implementation throws an {@link IllegalStateException}.
   * @return The fractional numerator of the {@link MathNumber}.
   */
  public String getFractionNumerator()
  {
    throw new IllegalStateException("Not A Fraction");
  }

  /**
   * Returns the fractional denominator of the {@link MathNumber}.
   * The default implementation throws an {@link IllegalStateException}.
   * @return The fractional denominator of the {@link MathNumber}.
   */
  public String getFractionDenominator()
  {
    throw new IllegalStateException("Not A Fraction");
  }

  /**
   * Returns the uni-fraction string representation of this {@link MathNumber}.
   * The default implementation throws an {@link IllegalStateException}.
   * @return The uni-fraction string representation of this {@link MathNumber}.
   */
  public String toUniFractionString()
  {
    throw new IllegalStateException("Not A Fraction");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int compareTo(Number number)
  {
    // Both sides are reduced to double, so any precision beyond a double is lost. Two numbers that
    // differ only past that precision compare as equal.
    double val1 = this.doubleValue();
    double val2 = number.doubleValue();
    // Double.compareTo orders NaN above positive infinity and equal to itself, and puts -0.0 below
    // 0.0. So NaN values sort last.
    return new Double(val1).compareTo(new Double(val2));
  }

}

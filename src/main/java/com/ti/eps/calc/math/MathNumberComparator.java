package com.ti.eps.calc.math;

import java.util.Comparator;

/**
 * Implements a {@link Comparator} for {@link MathNumber} instances.
 */
public class MathNumberComparator implements Comparator<MathNumber>
{

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other)
  {
    // Only this same comparator instance counts as equal.
    return this == other;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int compare(MathNumber num1, MathNumber num2)
  {
    // The order follows MathNumber.compareTo, so it is by double value with NaN last. A null num1
    // throws NullPointerException.
    return num1.compareTo(num2);
  }

}

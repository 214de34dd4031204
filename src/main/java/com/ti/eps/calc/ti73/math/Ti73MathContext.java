/*
 * A TI-73 math context that adds no members to Z80MathContext.
 */
package com.ti.eps.calc.ti73.math;

import com.ti.eps.calc.z80.math.Z80MathContext;

public class Ti73MathContext extends Z80MathContext
{
}

package com.ti.eps.calc.z80.math;

/**
 * VarConverter83
 * 
 * Converts between doubles and Operands.
 */

public class VarConverter83 {

	public VarConverter83() {
	}

	public static Operand doubleToMathPack2(double d) { // assume type is Real

		int exp = 0;
		double newd = Math.abs(d);

		// scale into [1, 10) and count the decimal exponent
		double raw = newd;
		// Zero skips scaling and returns a zero Operand before any digits are read. Infinity
		// skips scaling too, and like NaN gives a NaN Operand.
		if (raw != 0 && !Double.isInfinite(raw)) {
			if (raw >= 1) {
				while (raw >= 10) {
					raw *= 0.1;
					exp++;
				}
			} else {
				// Below 1, exp counts upward and is negated later, e.g. 0.05 gives raw 5 and exp
				// 2, stored as -2.
				while (raw < 1) {
					raw *= 10;
					exp++;
				}
			}
		}
		Operand op = new Operand(0, 0, 0L);
		// break our double into character string array
		char[] doubleArray = String.valueOf(raw).toCharArray();
		// test to see if this is a zero
		if (raw == 0)
			return op;
		int i = 0;
		do {
			if (doubleArray[i] != '.') {
				op.mant = op.mant * 10 + (doubleArray[i] - 48);
			}
			i++;
		} while (i < doubleArray.length && op.mant < 10000000000000L);
		// Pads to 14 digits, e.g. "1.5" gives 15, which becomes 15000000000000.
		while (op.mant < 10000000000000L) {
			op.mant *= 10;
		}// end of while

		// now lets set the sign value
		op.sign = 0;
		if (d < 0)
			op.sign = 0x80; // sign
		else
			op.sign = 0x00;

		op.exp = 0;
		// A value of exactly 1 takes the else branch, but exp is 0 there, so the result is the
		// same.
		if (newd > 1) {
			op.exp = exp; // exponent
		} else {
			op.exp = -exp;
		}

		if (Double.isNaN(d) || Double.isInfinite(d))
			op.NaN = true;

		return op;
	}

	public static double doubleFromMathPack2(Operand op) {
		if (op.NaN)
			return Double.NaN;
		double d = 0.0;
		try {
			double newd = op.mant;
			if (op.isFrac()) {
				newd = (double) op.wholenum + (double) op.numerator
						/ (double) op.denominator;
			} else {
				// Inverse of the scaling above, e.g. 15000000000000 / 10^13 = 1.5 for exp 0.
				int exp = 13 - op.exp;
				newd /= Math.pow(10, exp);
			}// end of else
			if (op.sign != 0) {
				newd *= -1;
			}// end of if for sign check
			d = newd;
			return d;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return 0.0;
	}
}

/*
 * Turns a string's default-charset bytes into base-26 digits and back; encode's negate then not
 * subtracts one, which decode's not then negate adds back.
 */
package com.drasavia.util;

import java.math.BigInteger;

public class BigIntCodec{
	public static String encode(String input){
		BigInteger value = new BigInteger(input.getBytes());
		value = value.negate().not();
		return value.toString(26);
	}
	public static String decode(String input){
		BigInteger value = new BigInteger(input, 26);
		value = value.not().negate();
		return new String(value.toByteArray());
	}
}

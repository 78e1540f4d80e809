/*
 * Pins two encodings that BigIntCodec yields and checks that a JSON line survives encode then
 * decode. It also checks that decoding text outside the codec's digits throws
 * NumberFormatException.
 */
package com.drasavia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BigIntCodecTest {

	@Test
	public void encodesInBase26AndDecodesBack() {
		assertEquals("2c", BigIntCodec.encode("A"));
		assertEquals("2bme9ddll", BigIntCodec.encode("world"));
		String line = "{\"adid\":\"aa_shop_m_ring\",\"exp\":\"991231\"}";
		assertEquals(line, BigIntCodec.decode(BigIntCodec.encode(line)));
	}

	@Test(expected = NumberFormatException.class)
	public void rejectsTextOutsideBase26() {
		BigIntCodec.decode("xyz");
	}
}

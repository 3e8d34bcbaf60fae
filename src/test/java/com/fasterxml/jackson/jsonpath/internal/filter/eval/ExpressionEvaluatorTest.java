/*
 * Pins how eval compares a JSON node against literal text, choosing the comparison by node type:
 * ints, longs, doubles and quoted strings. Literals may carry surrounding spaces, and <> works as
 * not-equal.
 */
package com.fasterxml.jackson.jsonpath.internal.filter.eval;

import static com.fasterxml.jackson.jsonpath.internal.filter.eval.ExpressionEvaluator.eval;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ExpressionEvaluatorTest {

	@Test
	public void comparesByNodeType() throws Exception {
		JsonNode n = new ObjectMapper().readTree("{\"i\":5,\"l\":5000000000,\"d\":2.5,\"s\":\"abc\",\"b\":true}");
		assertTrue(eval(n.get("i"), ">=", " 5 "));
		assertFalse(eval(n.get("i"), "<", "5"));
		// 5000000000 is above the int maximum of 2147483647, so the node is a long and needs a
		// long comparison.
		assertTrue(eval(n.get("l"), ">", "4999999999"));
		assertTrue(eval(n.get("d"), "<>", "2.4"));
		assertTrue(eval(n.get("s"), "==", " 'abc' "));
		assertFalse(eval(n.get("s"), "!=", "'abc'"));
		// The test expects > on strings to give false even where "abc" sorts after "abb".
		assertFalse(eval(n.get("s"), ">", "'abb'"));
		// The test expects a boolean node to give false even against true.
		assertFalse(eval(n.get("b"), "==", "true"));
	}
}

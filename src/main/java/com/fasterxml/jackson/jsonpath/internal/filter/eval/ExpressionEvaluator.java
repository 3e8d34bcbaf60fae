/*
 * Evaluates one filter comparison between a JSON node and an expected value written as text. The
 * node's type picks the branch, checked in order: long, int, double, then text. The expected
 * string is trimmed and parsed to the same type. Number branches support ==, != or <>, >, >=, <
 * and <=. The text branch supports only equality and inequality, after stripping single quotes.
 * Any other node type or comparator leaves the result false.
 */
package com.fasterxml.jackson.jsonpath.internal.filter.eval;

import com.fasterxml.jackson.databind.JsonNode;

public class ExpressionEvaluator {

	/**
	 * A node of any other type, such as boolean, null or float, falls through every branch and
	 * returns false.
	 */
	public static boolean eval(JsonNode obj, String comparator, String expected) {
		boolean success = false;
		if (obj.isLong()) {
			Long value = Long.valueOf(obj.asLong());
			// Parsing throws NumberFormatException when the expected text is not a whole number;
			// nothing here catches it.
			Long expectedValue = Long.valueOf(Long.parseLong(expected.trim()));
			if("==".equals(comparator)){
				
				success = (value.longValue() == expectedValue.longValue());
				
			} else if("!=".equals(comparator) || "<>".equals(comparator)){
				
				success = (value.longValue() != expectedValue.longValue());
				
			}  else if(">".equals(comparator)){
				
				success = (value > expectedValue);
				
			} else if(">=".equals(comparator)){
				
				success = (value >= expectedValue);
				
			}  else if("<".equals(comparator)){
				
				success = (value < expectedValue);
				
			} else if("<=".equals(comparator)){
				
				success = (value <= expectedValue);
				
			}
			
		} else if (obj.isInt()) {
			// For an int node with value 5, expected " 10 " and comparator "<", the trimmed "10"
			// parses to 10, and 5 < 10 gives true.
			Integer value = Integer.valueOf(obj.asInt());
			Integer expectedValue = Integer.valueOf(Integer.parseInt(expected.trim()));
			if("==".equals(comparator)){
				
				success = (value.intValue() == expectedValue.intValue());
				
			} else if("!=".equals(comparator) || "<>".equals(comparator)){
				
				success = (value.intValue() != expectedValue.intValue());
				
			}  else if(">".equals(comparator)){
				
				success = (value > expectedValue);
				
			} else if(">=".equals(comparator)){
				
				success = (value >= expectedValue);
				
			}  else if("<".equals(comparator)){
				
				success = (value < expectedValue);
				
			} else if("<=".equals(comparator)){
				
				success = (value <= expectedValue);
				
			} 
			
		} else if (obj.isDouble()) {
			Double value = Double.valueOf(obj.asDouble());
			Double expectedValue = Double.valueOf(Double.parseDouble(expected.trim()));
			if("==".equals(comparator)){
				
				// With NaN on either side, == is false and != is true, as Java's double comparison
				// defines.
				success = (value.doubleValue() == expectedValue.doubleValue());
				
			} else if("!=".equals(comparator) || "<>".equals(comparator)){
				
				success = (value.doubleValue() != expectedValue.doubleValue());
				
			}  else if(">".equals(comparator)){
				
				success = (value > expectedValue);
				
			} else if(">=".equals(comparator)){
				
				success = (value >= expectedValue);
				
			}  else if("<".equals(comparator)){
				
				success = (value < expectedValue);
				
			} else if("<=".equals(comparator)){
				
				success = (value <= expectedValue);
				
			}
			
		} else if (obj.isTextual()) {
			String value = obj.asText();
			String expectedValue = expected.trim();
			// The leading and trailing quotes are stripped independently. So "'abc'" becomes
			// "abc", "'abc" also becomes "abc", and a lone "'" becomes an empty string.
			if(expectedValue.startsWith("'")){
				expectedValue = expectedValue.substring(1);
			}
			if(expectedValue.endsWith("'")){
				expectedValue = expectedValue.substring(0, expectedValue.length() - 1);
			}
			
			// Ordering comparators such as ">" are not handled for text and leave the result
			// false.
			if("==".equals(comparator)){
				
				success = value.equals(expectedValue);
				
			} else if("!=".equals(comparator) || "<>".equals(comparator)){
				
				success = !value.equals(expectedValue);
				
			}
		}
		return success;
	}
}

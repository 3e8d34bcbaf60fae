package com.miritix.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <pre>
 *RSA ID number Algorithm
 *ID numbers are 13 digits long, the first six digits are the date of birth (YYMMDD).

 *Summation of digits
 *i) Add the 1st digit to the rest of the digits in steps of two (ie add 3rd digit, then 5th etc, up to the 11th).
 *ii) Concatenate the 2nd digit and the digits in steps of two after it (4th digit, 6th digit etc, up to the 12th),
 *	 multiply this by 2 and add up the digits of the result
 *iii) Add the value from (ii) to the summation in (i)

 *Checking the ID
 *The last digit is the check digit, and works in the following manner:

 *Divide the value from (iii) by 10 to obtain the remainder
 *Subtract the remainder from 10 to obtain the check digit (0 if the remainder is 0).

 *If check digit and last digit of the ID numbers match, then the ID number is correct.
</pre>
 */
public class RSAIdNumber {
	public static final int FEMALE = 2;
	public static final int MALE = 1;
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	/**
	 * Parses the single character at indx as a digit. A non-digit throws NumberFormatException,
	 * which parse catches and turns into a null result.
	 */
	private static int digit(String s, int indx) {
		return Integer.parseInt(new StringBuilder("").append(s.charAt(indx)).toString());
	}

	private static int sumDigits(String s, int incr) {
		int a = 0;
		for (int i = 0; i < s.length(); i += incr) {
			a += digit(s, i);
		}
		return a;
	}

	public static RSAIdNumber parse(String idNo) {
		RSAIdNumber rsaIdNo = null;

		try {
			// remove spaces
			String id = idNo.replaceAll("\\s", "");

			if (id != null && id.matches("^\\d{13}$")) {
				int last = digit(id, id.length() - 1);
				int gender = digit(id, 6);
				// Sums the 1st, 3rd, ..., 11th digits (indices 0, 2, ..., 10).
				int a = sumDigits(id.substring(0, 11), 2);

				// The 2nd, 4th, ..., 12th digits read as one six-digit number. Doubled, it is at
				// most 1999998, so it fits in an int.
				int b = Integer.parseInt(new String(new char[] { id.charAt(1), id.charAt(3), id.charAt(5), id.charAt(7),
						id.charAt(9), id.charAt(11) }));

				b *= 2;

				// Adds the digits of the doubled value, e.g. 123456 * 2 = 246912 gives 2+4+6+9+1+2
				// = 24.
				int c = sumDigits("" + b, 1);
				int d = a + c;

				// The check digit must be 10 - x, or 0 when x is 0. E.g. d = 47 needs a last digit
				// of 3.
				int x = d % 10;

				if (x != 0) {
					if (10 - x != last) {
						// invalid
						return null;
					}
				} else if (x != last) {
					// invalid
					return null;
				}

				// valid
				Date dob = dateFormat.parse(id.substring(0, 6));
				// prevent future dates, adjust to past for 1900 dates instead
				// of 2000
				if (dob.after(Calendar.getInstance().getTime())) {
					// A "yy" pattern can place the year up to about 20 years ahead of now. A birth
					// date in the future is moved back one century.
					Calendar cal = Calendar.getInstance();
					cal.setTime(dob);
					cal.add(Calendar.YEAR, -100);
					dob = cal.getTime();
				}
				rsaIdNo = new RSAIdNumber();
				rsaIdNo.dob = dob;
				// The 7th digit decides gender: 0-4 is FEMALE, 5-9 is MALE.
				rsaIdNo.gender = gender < 5 ? FEMALE : MALE;
				rsaIdNo.idNo = id;
			}
		} catch (Throwable e) {
			// not a valid id number
		}

		return rsaIdNo;
	}

	public int gender = 0;
	public String idNo;
	public Date dob;

}

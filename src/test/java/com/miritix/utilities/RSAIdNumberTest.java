/*
 * Checks RSAIdNumber.parse: a valid number yields its digits, gender and birth year, while a
 * changed last digit or too few digits yields null.
 */
package com.miritix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.lanviro.nigeria.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RSAIdNumberTest {

	@Test
	public void parsesValidNumberAndRejectsBadCheckDigit() {
		// Spaces are dropped, so idNo holds the 13 digits alone.
		RSAIdNumber id = RSAIdNumber.parse("800101 5009 087");
		assertEquals("8001015009087", id.idNo);
		assertEquals(RSAIdNumber.MALE, id.gender);
		Calendar dob = Calendar.getInstance();
		dob.setTime(id.dob);
		assertEquals(1980, dob.get(Calendar.YEAR));

		// a birth year that would lie ahead is taken from the century before; digit 7 below 5 is female
		RSAIdNumber old = RSAIdNumber.parse("4501010004086");
		dob.setTime(old.dob);
		assertEquals(1945, dob.get(Calendar.YEAR));
		assertEquals(RSAIdNumber.FEMALE, old.gender);

		// Differs from a valid number only in its last digit, and is rejected.
		assertNull(RSAIdNumber.parse("8001015009088"));
		assertNull(RSAIdNumber.parse("80010150090"));
		// Also checks that app resources resolve under a plain Application.
		assertEquals("Nigeria News", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}

/*
 * Writes one info entry and one error entry to DbLog, keeps only this test's tag, checks each
 * entry's type, formatted message and exception text, and checks that clear leaves none.
 */
package com.miritix.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbLogTest {

	/**
	 * Filtering by tag keeps entries written by other code out of the counts.
	 */
	static List<LogEntry> mine() {
		List<LogEntry> out = new ArrayList<LogEntry>();
		for (LogEntry e : DbLog.inst().list())
			if ("test.dblog".equals(e.tag))
				out.add(e);
		return out;
	}

	@Test
	public void listsAndClears() {
		DbLog log = DbLog.inst();
		log.clear();
		// The message is a format string: %s with 3 gives loaded 3 articles.
		log.info("test.dblog", "loaded %s articles", 3);
		log.error("test.dblog", new IllegalStateException("offline"));
		List<LogEntry> rows = mine();
		assertEquals(2, rows.size());
		assertEquals(DbLog.TYPE_INFO + " loaded 3 articles", rows.get(0).type + " " + rows.get(0).message);
		assertEquals(DbLog.TYPE_ERROR, rows.get(1).type);
		// The error entry holds the exception as class name, colon and message.
		assertTrue(rows.get(1).message, rows.get(1).message.contains("IllegalStateException: offline"));
		log.clear();
		assertEquals(0, mine().size());
	}
}

/*
 * ActiveAndroid row with public fields, so callers set and read them directly and a serializer
 * finds them without getters.
 */
package com.miritix.logging;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One row written by DbLog. The public fields are also what the log viewer and the log e-mail
 * show, since the list is serialized as JSON.
 */
@Table(name = "LogEntry")
public class LogEntry extends Model {

	/**
	 * One of DbLog.TYPE_DEBUG, TYPE_INFO, TYPE_WARN, TYPE_ERROR.
	 */
	@Column(name = "Type")
	public String type;

	@Column(name = "Tag")
	public String tag;

	@Column(name = "Message")
	public String message;

	/**
	 * Time of the log call in milliseconds.
	 */
	@Column(name = "Created")
	public long created;

	/**
	 * ActiveAndroid creates loaded rows through this no-argument constructor.
	 */
	public LogEntry() {
		super();
	}

	public LogEntry(String type, String tag, String message) {
		super();
		this.type = type;
		this.tag = tag;
		this.message = message;
		// The time is taken here, when the entry is built, so a row saved later still holds the
		// time of the log call.
		this.created = System.currentTimeMillis();
	}
}

/*
 * ActiveAndroid model mapped to the CacheEntry table. Its fields are package-private, so classes
 * in this package read and write them directly.
 */
package com.miritix.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A database row of the Cache: the serialized value under its key, with its lifetime. The row is
 * expired once created + duration is past.
 */
@Table(name = "CacheEntry")
public class CacheEntry extends Model {

	@Column(name = "Key")
	String key;

	@Column(name = "Data")
	String data;

	/**
	 * Milliseconds, when the row was first written.
	 */
	@Column(name = "Created")
	long created;

	/**
	 * Lifetime in milliseconds.
	 */
	@Column(name = "Duration")
	long duration;

	/**
	 * Length of data in chars.
	 */
	@Column(name = "Size")
	long size;

	@Column(name = "LastAccess")
	long lastAccess;

	/**
	 * ActiveAndroid creates loaded rows through a public no-argument constructor, so this one must
	 * stay.
	 */
	public CacheEntry() {
		super();
	}
}

// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ActiveAndroid ORM (not served): starts a delete of the rows of a model,
 * new Delete().from(X.class).where("Col < ?", value).execute().
 */
public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}

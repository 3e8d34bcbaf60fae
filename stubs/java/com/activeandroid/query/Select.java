// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ActiveAndroid ORM (not served): starts a query for the rows of a model,
 * new Select().from(X.class).where("Col = ?", value).limit(n).execute().
 */
public final class Select {

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}

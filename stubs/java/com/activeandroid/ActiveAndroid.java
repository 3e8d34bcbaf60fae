// Stand-in for the ActiveAndroid ORM (not served); see stubs/ in the README.
package com.activeandroid;

import android.content.Context;

/**
 * Stand-in for the ActiveAndroid ORM (not served): a small working ORM over
 * android.database.sqlite. initialize opens the database named by the AA_DB_NAME meta-data of the
 * manifest (default Application.db, version AA_DB_VERSION) and creates the tables of the models
 * listed in AA_MODELS; any other Model gets its table on first use.
 */
public final class ActiveAndroid {

	private ActiveAndroid() {
	}

	public static void initialize(Context context) {
		Cache.initialize(context);
	}

	/** Closes the database; a later initialize opens it again. */
	public static void dispose() {
		Cache.dispose();
	}
}

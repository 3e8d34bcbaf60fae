/*
 * Lets other objects receive the results an activity or fragment gets back.
 */
package com.miritix.app;

import android.content.Intent;

/**
 * Receives activity results handed on by Activity and Fragment.
 */
public interface ActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}

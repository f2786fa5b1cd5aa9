package com.alrolix.supervise.gty.special;

import android.content.Intent;

public interface IOnResultable {
	
	/**
	 * Returns true when the result was handled; ImageBrowserFragment returns true for any
	 * RESULT_OK.
	 */
	public boolean handleResult(int requestCode, int resultCode, Intent data);
}

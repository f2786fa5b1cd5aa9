package com.alrolix.supervise.gty.special;

/**
 * Implementations return true once they have acted on the back press; ImageBrowserFragment always
 * returns true.
 */
public interface IBackKeyProcessor {
	
	public boolean onBackPress();
}

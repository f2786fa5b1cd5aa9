package com.alrolix.supervise.gty.special;

/**
 * An activity implementing this passes its results on to registered IOnResultable objects, such as
 * ImageBrowserFragment.
 */
public interface IOnResultHolder {
	
	public void registerResponseor(IOnResultable response);
	
	public void unregisterResponseor(IOnResultable response);
}

/*
 * Hosts a single fragment chosen by the launching intent's action and relays back, home and
 * activity-result events to it. A static registry maps each action listed in a fragment class's
 * FragmentAction annotation to that class. onCreate looks up the action, creates the fragment
 * through BeanUtil, hands it the intent extras and adds it to the container, or shows a tip text
 * when nothing matches. Fragments report themselves through addFragment and removeFragment, and
 * that list decides which fragments see back and home presses. Activity results go to registered
 * IOnResultable responders in order until one handles them.
 */
package com.alrolix.supervise.gty.special.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.IBackKeyProcessor;
import com.alrolix.supervise.gty.special.IOnResultHolder;
import com.alrolix.supervise.gty.special.IOnResultable;
import com.alrolix.supervise.gty.special.ImageBrowserFragment;
import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.fragment.FragmentAction;
import com.alrolix.supervise.gty.special.fragment.IFragmentHost;
import com.alrolix.supervise.gty.special.fragment.ImageShowFragment;
import com.alrolix.supervise.gty.special.fragment.LawManualFragment;
import com.alrolix.supervise.gty.special.fragment.LawManualListFragment;
import com.szboanda.android.platform.util.BeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentContainerActivity extends BaseActivity implements IOnResultHolder, IFragmentHost
{
	/**
	 * Action string to fragment class; a later registration for the same action replaces the
	 * earlier one.
	 */
	static Map<String, Class<?>> ACTION_FRAGMENT = new HashMap<String, Class<?>>();
	
	private String mActionBarTitle = null;
	
	/**
	 * Fragments in the order they called addFragment; created lazily, so it stays null until the
	 * first call, and back handling then does nothing.
	 */
	private List<Fragment> mLoadedFragment = null;
	
	private List<IOnResultable> mActivityResultables = null;
	
	/**
	 * Kept so that onDestroy unregisters the same responder that onCreate registered.
	 */
	private IOnResultable mOnResultable = null;
	
	/**
	 * Runs once at class load, so the registry is filled before any onCreate looks up an action.
	 */
	static
	{
		initActionFragment(ImageBrowserFragment.class);
		initActionFragment(ImageShowFragment.class);
		initActionFragment(LawManualFragment.class);
		initActionFragment(LawManualListFragment.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		Bundle args = getIntent().getExtras();
		// A recreated activity gets its fragment back from the fragment manager.
		Object fragInstance = savedInstanceState != null
				? getFragmentManager().findFragmentById(R.id.fragment_container) : findActionFragment();
		// A null result or a non-Fragment instance falls through to the tip text instead of an
		// empty container.
		if (fragInstance != null && fragInstance instanceof Fragment) {
			// Only a fresh start adds the fragment; after recreation the fragment manager has
			// already restored it, and adding it again would put a second copy in the container.
			if (savedInstanceState == null) {
				((Fragment)fragInstance).setArguments(args);
				getFragmentManager().beginTransaction().add(R.id.fragment_container, (Fragment) fragInstance).commit();
			}
			// Registration happens on recreation too, because the new activity instance starts
			// with an empty responder list.
			if (fragInstance instanceof IOnResultable) {
				mOnResultable = (IOnResultable)fragInstance;
				registerResponseor(mOnResultable);
			}
		} else {
			showFragmentUnconfig();
		}
	}

	/**
	 * A class without the annotation registers nothing; each action it declares maps to this
	 * class.
	 */
	public static void initActionFragment(Class<?> fragClass)
	{
		String[] actions = getFragmentAction(fragClass);
		if (actions != null) {
			for (String ac : actions) {
				ACTION_FRAGMENT.put(ac, fragClass);
			}
		}
	}
	
	public static String[] getFragmentAction(Class<?> fragClass)
	{
		FragmentAction actionAnnotation = fragClass.getAnnotation(FragmentAction.class);
		return actionAnnotation != null? actionAnnotation.action() : null;
	}
	
	private Object findActionFragment()
	{
		String action = getIntent().getAction();
		Object result = null;
		// An intent without an action, or with an unregistered one, yields null.
		if (ACTION_FRAGMENT.containsKey(action)) {
			Class<?> cls = ACTION_FRAGMENT.get(action);
			result = BeanUtil.loadInstance(cls);
		}
		
		return result;
	}

	private void showFragmentUnconfig()
	{
		String action = getIntent().getAction();
		TextView txtTip = new TextView(this);
		txtTip.setText("未找到配置为处理动作["+action+"]的Fragment");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		txtTip.setLayoutParams(lp);
		FrameLayout rootView = findViewAutoConvert(R.id.fragment_container);
		rootView.addView(txtTip);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mOnResultable != null) {
			unregisterResponseor(mOnResultable);
		}
	}
	
	@Override
	public void registerResponseor(IOnResultable responseor)
	{
		if (mActivityResultables == null) {
			mActivityResultables = new ArrayList<IOnResultable>();
		}
		
		// Duplicate registrations are ignored, so each responder is offered a given result at most
		// once.
		if (!mActivityResultables.contains(responseor)) {
			mActivityResultables.add(responseor);
		}
	}

	@Override
	public void unregisterResponseor(IOnResultable action)
	{
		mActivityResultables.remove(action);
	}

	@Override
	public void setTitle(String title)
	{
		// Stored so fragments can read it back through getHostTitle.
		mActionBarTitle = title;
		initActionBar(title);
	}
	
	@Override
	public CharSequence getHostTitle()
	{
		return mActionBarTitle;
	}

	@Override
	public void addFragment(Fragment frag)
	{
		if (mLoadedFragment == null) {
			mLoadedFragment = new ArrayList<Fragment>();
		}
		
		mLoadedFragment.add(frag);
		System.out.println(mLoadedFragment);
	}

	@Override
	public void removeFragment(Fragment frag)
	{
		if (mLoadedFragment != null) {
			mLoadedFragment.remove(frag);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home is offered to loaded fragments in load order; other items, or no loaded fragments,
		// go to the base class.
		if (item.getItemId() == android.R.id.home && mLoadedFragment != null) {
			boolean handled = false;
			for (Fragment frag : mLoadedFragment) {
				if (frag instanceof IBackKeyProcessor) {
					handled = ((IBackKeyProcessor)frag).onBackPress();
					if (handled) {
						break;
					} else if (mLoadedFragment.size() > 1 && !(frag instanceof LawManualFragment)) {
						getFragmentManager().popBackStack();
						return true;
					}
				}
			}
			// With a single loaded fragment that declines, this returns false without calling the
			// base class.
			return handled;
		} else {
			return super.onOptionsItemSelected(item); 
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Fragments get the back key first; default key handling runs only when none consumes it.
		boolean processed = backProcess(keyCode, event);
		if (!processed) {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	protected boolean backProcess(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		// Keys other than back are never consumed here.
		if (KeyEvent.KEYCODE_BACK == keyCode && mLoadedFragment != null) {
			for (Fragment frag : mLoadedFragment) {
				if (frag instanceof IBackKeyProcessor) {
					processed = ((IBackKeyProcessor)frag).onBackPress();
					if (processed) {
						break;
					}
				}
			}
		}
		return processed;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (mActivityResultables != null) {
			// Responders are asked in registration order; the first that returns true stops the
			// loop.
			for (IOnResultable r : mActivityResultables) {
				boolean responsed = r.handleResult(requestCode, resultCode, data);
				if (responsed) {
					break;
				}
			}
		}
	}
}

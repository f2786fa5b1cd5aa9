/*
 * Base fragment that registers itself with its activity when that activity implements
 * IFragmentHost, then reads an optional Menu and title from its arguments. The title is pushed to
 * the host only when a host exists, and getTitle falls back to the host's own title. On
 * destruction the fragment unregisters from the activity. onBackPress returns false, so a subclass
 * must override it to consume the back key.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.alrolix.supervise.gty.special.IBackKeyProcessor;

import java.io.Serializable;

public class BaseFragment extends Fragment implements IBackKeyProcessor {
    /**
     * 传入菜单对象所用的参数键
     */
    public static final String P_OPTION_MENU = "menu";
    /**
     * 传入页面标题所用的参数键
     */
    public static final String P_OPTION_TITLE = "title";
    /**
     * 接收外部传入的菜单对象
     */
    private Menu mReceiveMenu;
    /**
     * 宿主页面，此变量并非一定会有值，视调用地方而定
     */
    private IFragmentHost mFragmentHost;
    private String mTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);//调用了这句话才能重写 onCreateOptionsMenu方法
        // The host must be resolved before initArgument runs, because initArgument pushes the
        // title only when mFragmentHost is set.
        if (this.getActivity() instanceof IFragmentHost) {
            mFragmentHost = (IFragmentHost) this.getActivity();
            mFragmentHost.addFragment(this);
        }
        initArgument();
    }

    /**
     * 初始化参数
     */
    private void initArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //获取菜单参数
            Serializable serializable = bundle.getSerializable(P_OPTION_MENU);
            // instanceof is already false for null; the check keeps only a Menu that was put into
            // the Bundle as a Serializable.
            if (serializable != null && serializable instanceof Menu) {
                mReceiveMenu = (Menu) serializable;
            }
            mTitle = bundle.getString(P_OPTION_TITLE);
            if (!TextUtils.isEmpty(mTitle) && mFragmentHost != null) {
                mFragmentHost.setTitle(mTitle);
            }
        }
    }

    /**
     * 获取接收到Menu对象，该对象存在的前提
     * <p/>
     * 需要通过Bundle传值，键为BaseFragment.P_OPTION_MENU；值为Menu类型
     *
     * @return 若传值OK，一般都会获取到菜单对象；否则为null
     */
    public Menu getMenu() {
        return mReceiveMenu;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks the activity again instead of using mFragmentHost, so removal follows whatever
        // activity the fragment is attached to at this point.
        if (this.getActivity() instanceof IFragmentHost) {
            ((IFragmentHost) this.getActivity()).removeFragment(this);
        }
    }

    @Override
    public boolean onBackPress() {
        // False tells the caller the back key was not handled here.
        return false;
    }

    /**
     * 查找子视图并转换为所需类型
     *
     * @param view 父视图
     * @param id   子视图资源ID
     * @param <E>  返回值的类型
     * @return 返回视图对象，找不到则返回null
     */
    @SuppressWarnings("unchecked")
    public <E> E findViewAutoConvert(View view, int id) {
        View v = view.findViewById(id);
        // Unchecked cast: a wrong E does not fail here but throws ClassCastException where the
        // caller assigns the result.
        return (E) v;
    }

    /**
     * 获取宿主页面
     *
     * @return 返回宿主页面对象，不存在返回null
     */
    protected IFragmentHost getFragmentHost() {
        return mFragmentHost;
    }

    /**
     * 设置当前页面标题
     *
     * @param title 标题
     */
    protected void setTitle(String title) {
        // Without a host the title is neither shown nor stored, so getTitle keeps returning the
        // earlier value.
        if (null != getFragmentHost()) {
            mTitle = title;
            getFragmentHost().setTitle(title);
        }
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    protected String getTitle() {
        // Example: with mTitle empty and a host titled "A", this returns "A"; with mTitle empty
        // and no host, it returns null.
        return !TextUtils.isEmpty(mTitle) ? mTitle : getFragmentHost() != null ? getFragmentHost().getHostTitle().toString() : null;
    }
}

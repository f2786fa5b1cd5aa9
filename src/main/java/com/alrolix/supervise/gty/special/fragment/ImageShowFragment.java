package com.alrolix.supervise.gty.special.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrolix.supervise.gty.special.utils.ImageHelper;

/**
 * 图片全屏浏览：左右滑动查看传入的图片；由相册选择后预览时可确认选择
 */
@FragmentAction(action = "alrolix.supervise.special.action.IMAGE_SHOW")
public class ImageShowFragment extends BaseFragment {
    private static final int MENU_ID_CONFIRM = Menu.FIRST;
    private String[] mPaths = new String[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String paths = getArguments() == null ? null : getArguments().getString("image_paths");
        if (!TextUtils.isEmpty(paths)) {
            mPaths = paths.split(",");
        }
        final ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPaths.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageHelper.load(image, mPaths[position]);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle((position + 1) + "/" + mPaths.length);
            }
        });
        setTitle(mPaths.length == 0 ? "" : "1/" + mPaths.length);
        return pager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Opened from the album to preview a selection: 确定 accepts it.
        if (getActivity().getCallingActivity() != null) {
            menu.add(Menu.NONE, MENU_ID_CONFIRM, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_CONFIRM) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.alrolix.supervise.gty.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolix.supervise.gty.special.bean.ImageItem;
import com.alrolix.supervise.gty.special.bean.ImageSet;
import com.alrolix.supervise.gty.special.fragment.BaseFragment;
import com.alrolix.supervise.gty.special.fragment.FragmentAction;
import com.alrolix.supervise.gty.special.utils.AlbumHelper;
import com.szboanda.android.platform.util.BitmapUtils;
import com.szboanda.android.platform.util.DateUtils;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.util.DistillStrategy;
import com.szboanda.android.platform.util.FileUtils;
import com.szboanda.android.platform.util.StringUtils;
import com.szboanda.android.platform.util.SystemFunctionHelper;
import com.szboanda.android.platform.util.ViewUtils;
import com.szboanda.android.platform.view.UniversalAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览器
 * 
 */
@FragmentAction(action="alrolix.supervise.special.action.IMAGE_BROWSER")
public class ImageBrowserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, 
		IOnResultable{
	
	/**
	 * Intent extra capping how many pictures may be selected; when it is absent, TOTAL_IMAGE_NUM
	 * (9) applies.
	 */
	public static final String P_REQUIRE_RESULT_NUM = "RESULT_NUM";
	public static final String P_OPTION_BUCKET_ID = "bucketId";
	public static final String P_OPTION_BUCKET_NAME = "bucketName";
	
	public final int TOTAL_IMAGE_NUM = 9;
	/**
	 * These request codes are checked in both onActivityResult and handleResult, so both paths act
	 * the same.
	 */
	private static final int REQUEST_PREVIEW_IMAGE = 1002;
	public final static int REQUEST_GET_IMAGE = 1001;
	public final static String P_RESULT_IMAGE_PATH = "IMAGE_PATH";
	
	private String evidenceSaveDir;
	/**
	 * Set each time the camera cell is tapped and joined to evidenceSaveDir to form the returned
	 * photo path.
	 */
	private String cameraPictureName = null;
	
	private GridView mPictureGridView;
	private ListView mAlbumFolderList;
	private ImageBrowerAdapter mBrowserAdapter = null;
	/**
	 * The selection outlives album switches; initSelectedStatus re-marks items by imagePath after
	 * each load.
	 */
	private List<ImageItem> mSelectedPictures = new ArrayList<ImageItem>();
	
	private TextView btnPickComplete;
	private TextView btnPreviewImage;
	
	private View mRootView;
	
	private AlbumHelper mAlbumAccessor;
	
	List<ImageSet> mAlbumFolders = null;
	AlbumFolderListAdapter mAlbumAdapter = null;
	
	Menu mMenu = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentHost().setTitle("相册");
		if (savedInstanceState != null) {
			cameraPictureName = savedInstanceState.getString("cameraPictureName");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPictureName", cameraPictureName);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.activity_image_brower_layout, container, false);
		initView();
		
		if(getActivity() instanceof IOnResultHolder){
			((IOnResultHolder)getActivity()).registerResponseor(this);
		}
		
		mAlbumAccessor = new AlbumHelper(getActivity(), true);
		// Loading is posted 100 ms later, so onCreateView returns the layout first. Null bucket id
		// and name load the recent pictures.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadPictures(null, null);
			}
		}, 100L);

		return mRootView;
	}

	public String getPicturePath() {
		String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Falls back to the DCIM root when this subfolder is missing or is not a directory.
		String picturePath = sdcardDir + "/DCIM/Camera/";
		File file =  new File(picturePath);
		if(file == null || !file.exists() || !file.isDirectory()) {
			picturePath = sdcardDir + "/DCIM/";
		}
		return picturePath;
	}
	
	@Override
	public boolean onBackPress() {
		pressBackKey();
		return true;
	}	
	
	public void initView() {
		// Camera shots are saved under this directory, and the returned path is this directory
		// plus cameraPictureName.
		evidenceSaveDir = SystemConfig.getInstance().getFileRootPath() + "evidence/";
		mPictureGridView = (GridView) mRootView.findViewById(R.id.image_grid);
		// Large tablets get 5 columns. caculateColumnWidth reads the column count back from the
		// grid.
		if(DimensionUtils.isLargeTablet(getActivity())) {
			mPictureGridView.setNumColumns(5);
		}
		mPictureGridView.setOnItemClickListener(this);
		
		mAlbumFolderList = (ListView)mRootView.findViewById(R.id.album_folder_list);
		mAlbumFolderList.setOnItemClickListener(this);
		
		btnPreviewImage = (TextView)mRootView.findViewById(R.id.preview_image);
		btnPickComplete = (TextView)mRootView.findViewById(R.id.complete);
		
		btnPreviewImage.setOnClickListener(this);
		btnPickComplete.setOnClickListener(this);
	}
	
	private void loadPictures(String bucketId) {
		loadPictures(bucketId, null);
	}
	
	private void loadPictures(String bucketId, String bucketName) {
		exchangeAdapterViewVisibility(true);
		List<ImageItem> pictures = new ArrayList<ImageItem>();
		// An empty ImageItem at index 0 is the camera cell. Grid position 0 always opens the
		// camera, and real pictures start at position 1.
		pictures.add(new ImageItem());
		// Lookup order is bucket id first, then bucket name, else recent pictures.
		if(!TextUtils.isEmpty(bucketId)) {
			ImageSet bucket = mAlbumAccessor.getImagesSetListById(bucketId);
			pictures.addAll(bucket.imageList);
		} else if(!TextUtils.isEmpty(bucketName)) {
			ImageSet bucket = mAlbumAccessor.getImagesSetListByName(bucketName);
			if(bucket != null) {
				pictures.addAll(bucket.imageList);
			}
		} else {
			pictures.addAll(mAlbumAccessor.getRecentBitmap());
		}
		// Selection flags must be restored before the items reach the adapter so the bound cells
		// show them.
		initSelectedStatus(pictures);
		if(mBrowserAdapter == null) {
			mBrowserAdapter = new ImageBrowerAdapter(getActivity(), pictures);
			mPictureGridView.setAdapter(mBrowserAdapter);
		} else {
			mBrowserAdapter.clearData();
			mBrowserAdapter.addData(pictures);
			mBrowserAdapter.notifyDataSetChanged();
		}
		resetOperateBtns();
	}
	
	private void loadAlbumFolders() {
		exchangeAdapterViewVisibility(false);
		// Folders are queried and sorted by name only once per fragment; later calls only refresh
		// the existing adapter.
		if(mAlbumFolders == null) {
			mAlbumFolders = mAlbumAccessor.getImagesSetList();
			Collections.sort(mAlbumFolders, new FileUtils.LetterOrder<ImageSet>() {
				@Override
				public int compare(ImageSet lhs, ImageSet rhs) {
					return compareName(lhs.bucketName, rhs.bucketName);
				}
			});
			mAlbumAdapter = new AlbumFolderListAdapter(getActivity(), mAlbumFolders);
			mAlbumFolderList.setAdapter(mAlbumAdapter);
		} else {
			mAlbumAdapter.notifyDataSetChanged();	
		}
	}
	
	private void initSelectedStatus(List<ImageItem> pictures) {
		// With nothing selected, the items keep the flags they were loaded with.
		if(mSelectedPictures.size() > 0) {
			List<String> existPicPaths = StringUtils.distillItemsTitle(mSelectedPictures, new DistillStrategy<ImageItem>() {
				@Override
				public String getTitle(ImageItem entity) {
					return entity.imagePath;
				}
			});
			for(ImageItem item : pictures) {
				item.setSelected(existPicPaths.contains(item.imagePath));
			}
		}
	}
	
	private void exchangeAdapterViewVisibility(boolean isGridVisibility) {
		mPictureGridView.setVisibility(isGridVisibility ? View.VISIBLE : View.GONE);
		mAlbumFolderList.setVisibility(isGridVisibility ? View.GONE : View.VISIBLE);
		// The preview/complete bar is shown only together with the picture grid.
		mRootView.findViewById(R.id.opration_linear).setVisibility(isGridVisibility ? View.VISIBLE : View.GONE);
		System.gc();
	}
	
	private String getDesigntedLocation() {
		return getActivity().getIntent().getStringExtra(P_OPTION_BUCKET_ID);
	}
	
	/**
	 * The complete button shows the count, e.g. "选择(3)" for three pictures; both buttons are
	 * disabled on an empty selection.
	 */
	public void resetOperateBtns() {
		if(mSelectedPictures.size() > 0) {
			btnPickComplete.setText("选择(" + mSelectedPictures.size() + ")");
			btnPreviewImage.setEnabled(true);
			btnPickComplete.setEnabled(true);
		} else {
			btnPickComplete.setText("请选择");
			btnPreviewImage.setEnabled(false);
			btnPickComplete.setEnabled(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		menu.clear();
		initMenu(menu);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden) {
			// mMenu is the menu saved by onCreateOptionsMenu; it is rebuilt whenever the fragment
			// becomes visible again.
			mMenu.clear();
			initMenu(mMenu);
		}
		super.onHiddenChanged(hidden);
	}
	
	private void initMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_ID_CANCLE, Menu.NONE, "取消");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	
	public static final int MENU_ID_CANCLE = Menu.FIRST;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_CANCLE:
				// Finishes without calling setResult, so the caller gets the activity's default
				// result.
				getActivity().finish();
				break;
			case android.R.id.home:
				pressBackKey();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Back from the grid opens the album list; back from the album list cancels and closes.
	 */
	private void pressBackKey() {
		if(mPictureGridView.isShown()) {
			loadAlbumFolders();
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as a cancelled camera, are ignored and leave the selection
		// unchanged.
		if(Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_GET_IMAGE : 
					// 对于照相来说，处理完成之后就直接返回了
					Intent intent = new Intent();
					// A camera shot returns a single path rather than the comma-joined selection.
					intent.putExtra(P_RESULT_IMAGE_PATH, evidenceSaveDir + cameraPictureName);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					break;
				case REQUEST_PREVIEW_IMAGE:
					completeAndBackToAlbum();
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void completeAndBackToAlbum() {
		if(mSelectedPictures.size() > 0) {
			// The selected items are joined with commas into one extra; an empty selection reports
			// RESULT_CANCELED instead.
			String images = StringUtils.joinStringItem(mSelectedPictures, ",");
			Intent intent = new Intent();
			intent.putExtra(P_RESULT_IMAGE_PATH, images);
			getActivity().setResult(Activity.RESULT_OK, intent);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		getActivity().finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.preview_image == id) {
			previewPictures();
		} else if(R.id.complete == id) {
			completeAndBackToAlbum();
		}
	}
	
	private void previewPictures() {
		Intent intent = new Intent();
		intent.setAction("alrolix.supervise.special.action.IMAGE_SHOW");
		String imagePaths = StringUtils.joinStringItem(mSelectedPictures, ",");
		// The screen started by the IMAGE_SHOW action reads "showType" and "image_paths"; these
		// keys and values must match what it reads.
		intent.putExtra("showType", 2);
		intent.putExtra("image_paths", imagePaths);
		startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The album list is the only ListView; any other sender is taken as the picture grid.
		if(parent instanceof ListView) {
			onListItemClick(parent, view, position, id);
		} else {
			onGridItemClick(parent, view, position, id);
		}
	}

	private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageSet imageFolder = mAlbumAdapter.getItem(position);
		loadPictures(imageFolder.bucketId);
	}

	private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == 0) {		
			// A new serial name for each shot keeps earlier photos from being overwritten.
			cameraPictureName = DateUtils.generateSerialNum() + ".jpg";		
			SystemFunctionHelper.startupCameraWithPath(getActivity(), REQUEST_GET_IMAGE, 
					evidenceSaveDir + cameraPictureName);
		} else {
			ImageItem imageItem = mBrowserAdapter.getItem(position);
			// The state is toggled first and rolled back below if the limit is hit.
			imageItem.setSelected(!imageItem.isSelected()); // 改变状态
			
			ImageView checkStatusView = ViewUtils.findViewAutoConvert(view, R.id.check_sign);

			int maxSelectNum = getActivity().getIntent().getIntExtra(P_REQUIRE_RESULT_NUM, TOTAL_IMAGE_NUM);
			
			/* 如果将要改变成选中状态，但是总数量已达到上限 */
			if(mSelectedPictures.size() >= maxSelectNum && imageItem.isSelected()) { 
				// 如果当前状态为选中
				imageItem.setSelected(false);  //回滚状态
				Toast.makeText(getActivity(), "已经达到最大数量", Toast.LENGTH_SHORT).show();
			}
			View maskView = view.findViewById(R.id.pic_checked_mask);
			// The mask is resized to the cell's current size so that it covers the whole picture.
			android.view.ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
			maskView.setLayoutParams(lp);
			maskView.setBackgroundColor(imageItem.isSelected() ? Color.parseColor("#80dddddd") : Color.TRANSPARENT);
			checkStatusView.setBackgroundResource(imageItem.isSelected() ? R.drawable.icon_check_down : R.drawable.icon_check_up);
			// Must run after the rollback above, so that a refused item is never added.
			changeSelectedItem(imageItem);
			resetOperateBtns();
		}
	}
	
	/**
	 * Items are matched by imagePath rather than by identity, because each load creates new
	 * ImageItem objects.
	 */
	private void changeSelectedItem(ImageItem item) {
		ImageItem existItem = null;
		for(ImageItem ii : mSelectedPictures) {
			if(ii.imagePath.equals(item.imagePath)) {
				existItem = ii;
			} else {
				existItem = null;
			}
			if(existItem != null) {
				break;
			}
		}
		
		if(item.isSelected() && existItem == null) {
			mSelectedPictures.add(item);
		}
		
		if(!item.isSelected() && existItem != null) {
			mSelectedPictures.remove(existItem);
		}
	}
	
	/**
	 * GridView.getColumnWidth exists only from Jelly Bean (API 16). Below that, the value is
	 * derived: screen width minus the grid's side padding minus (columns − 1) × 3 dp, shared by the
	 * columns. For example, 720 px, no padding, 4 columns and 3 dp = 6 px give (720 − 18) / 4 = 175.
	 */
	public int caculateColumnWidth() {
		int columnWidth = 0;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			columnWidth = DimensionUtils.getScreenWidth(getActivity()); 
			columnWidth -= mPictureGridView.getPaddingLeft();
			columnWidth -= mPictureGridView.getPaddingRight();
			int horizontalSpacing = DimensionUtils.dip2Px(getActivity(), 3);
			int colCount = mPictureGridView.getNumColumns();
			columnWidth -= (colCount - 1) * horizontalSpacing;
			columnWidth /= colCount;
		} else {
			columnWidth = mPictureGridView.getColumnWidth();
		}
		return columnWidth;
	}
	
	public class ImageBrowerAdapter extends UniversalAdapter<ImageItem> {

		public ImageBrowerAdapter(Context context, List<ImageItem> data) {
			super(context, data, R.layout.grid_item_image_browser);
		}

		@Override
		public void bindViewsData(int position, View convertView, ImageItem pic) {
			TextView cameraActionView = ViewUtils.findViewAutoConvert(convertView, R.id.image_camera);
			// Position 0 shows only the camera label; its check sign and thumbnail are hidden.
			cameraActionView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			
			convertView.findViewById(R.id.pic_checked_mask).setBackgroundColor(
					pic.isSelected() ? Color.parseColor("#80dddddd") : Color.TRANSPARENT);
			ImageView checkStatusView = ViewUtils.findViewAutoConvert(convertView, R.id.check_sign);
			checkStatusView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			int checkStatusIconId = 0;
			if(pic.isSelected()) {
				checkStatusIconId = R.drawable.icon_check_down;
			} else {
				checkStatusIconId = R.drawable.icon_check_up;
			}
			checkStatusView.setBackgroundResource(checkStatusIconId);
			ImageView picView = ViewUtils.findViewAutoConvert(convertView, R.id.pic_thumb);
			picView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			// The thumbnail is made square only while it has not been laid out yet.
			if (picView.getWidth() <= 0) {
				android.view.ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
						caculateColumnWidth(), caculateColumnWidth());
				picView.setLayoutParams(lp);
			}
			
			// The camera cell has no image to size it, so it is given square cell params directly.
			if(position == 0) {
				android.view.ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(
						caculateColumnWidth(), 
						caculateColumnWidth());
				convertView.setLayoutParams(lp);
			} else {
				pic.syncImageView(mContext, picView);
			}
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			return null;
		}
	}
	
	public class AlbumFolderListAdapter extends UniversalAdapter<ImageSet> {

		private Bitmap aheadIdentify = null;
		public AlbumFolderListAdapter(Context context, List<ImageSet> data) {
			super(context, data, R.layout.list_item_album_folders);
			// The indicator bitmap is drawn once per adapter and shared by all rows.
			aheadIdentify = BitmapUtils.drawItemNextIndicator(mContext);
		}

		@Override
		public void bindViewsData(int position, View convertView,
				ImageSet itemData) {
			ImageView iconView = ViewUtils.findViewAutoConvert(convertView, R.id.first_pic_icon);
			TextView txtFolderName = ViewUtils.findViewAutoConvert(convertView, R.id.folder_name);
			ImageView identifyView = ViewUtils.findViewAutoConvert(convertView, R.id.ahead_folder_identify);
			// Every listed ImageSet must hold at least one image; its first image serves as the
			// folder icon.
			ImageItem folderFirstPic = itemData.imageList.get(0);
			folderFirstPic.syncImageView(mContext, iconView);
			
			if(identifyView.getBackground() == null) {
				identifyView.setImageBitmap(aheadIdentify);
			}
			
			txtFolderName.setText(itemData.bucketName + "(" + itemData.imageList.size() + ")");
		}

		@Override
		public Map<String, Object> getMapData(int position) {
			return null;
		}
	}

	@Override
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		// This mirrors onActivityResult for holders that forward results. It reports handled for
		// any RESULT_OK, even with an unknown request code.
		boolean handled = false;
		if(Activity.RESULT_OK == resultCode) {
			handled = true;
			switch (requestCode) {
				case REQUEST_GET_IMAGE : 
					// 对于照相来说，处理完成之后就直接返回了
					Intent intent = new Intent();
					intent.putExtra(P_RESULT_IMAGE_PATH, evidenceSaveDir + cameraPictureName);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					break;
				case REQUEST_PREVIEW_IMAGE:
					completeAndBackToAlbum();
					break;
				default:
					break;
			}
		}
		return handled;
	}
}

/*
 * Reads the device's external images from MediaStore, groups them into ImageSet albums keyed by
 * bucket id, and attaches each image's thumbnail path, looked up by image id. Every public getter
 * first calls buildImagesSetList, which rebuilds all shared maps and lists from scratch. When
 * cache mode is chosen in the constructor, the rebuild happens only on the first call. The 100
 * newest images also fill recentBitmaps and a synthetic album stored under RECENT_BUCKET_ID, which
 * getImagesSetList puts first.
 */
package com.alrolix.supervise.gty.special.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.alrolix.supervise.gty.special.bean.ImageItem;
import com.alrolix.supervise.gty.special.bean.ImageSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumHelper {
    final String TAG = getClass().getSimpleName();
    Context context;
    ContentResolver cr;
    public static final String RECENT_BUCKET_ID = "recentlyBucket";

    // 缩略图列表
    HashMap<String, String> thumbnailList = new HashMap<String, String>();
    // 专辑列表
    List<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
    /**
     * Maps bucket id to its album. It is cleared and refilled on each full build, and it also
     * holds the synthetic recent album.
     */
    HashMap<String, ImageSet> bucketIdMap = new HashMap<>();
    /**
     * Holds the same ImageItem objects that sit in the album lists, so a change to an item is seen
     * through both.
     */
    public ArrayList<ImageItem> recentBitmaps = new ArrayList<>();

    boolean hasBuildCache = false;     //标志是否有缓存
    private boolean isUseCache = false;//标志是否采用缓存

    /**
     * A new instance always has a null context here, so the context and its resolver are always
     * stored.
     */
    public AlbumHelper(Context context, boolean isUseCache) {
        this.isUseCache = isUseCache;
        if (this.context == null) {
            this.context = context;
            cr = context.getContentResolver();
        }

    }

    /**
     * Returns the live list, not a copy, so a later rebuild clears and refills the list the caller
     * already holds.
     */
    public ArrayList<ImageItem> getRecentBitmap() {
        buildImagesSetList();
        return recentBitmaps;
    }

    /**
     * HashMap iteration order is unspecified, so only the recent album's position is fixed; the
     * other albums come in arbitrary order.
     */
    public List<ImageSet> getImagesSetList() {
        buildImagesSetList();
        List<ImageSet> tmpList = new ArrayList<>();
        Iterator<Map.Entry<String, ImageSet>> itr = bucketIdMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ImageSet> entry = itr.next();
            if (RECENT_BUCKET_ID.equals(entry.getKey())) {
                // Inserting at index 0 puts the recent album first wherever the map yields it.
                tmpList.add(0, entry.getValue());
            } else {
                tmpList.add(entry.getValue());
            }
        }
        return tmpList;
    }

    /**
     * Returns null when no album has that id.
     */
    public ImageSet getImagesSetListById(String bucketId) {
        buildImagesSetList();
        ImageSet imageSet = bucketIdMap.get(bucketId);
        return imageSet;
    }

    /**
     * Linear scan of the albums; if two buckets share a display name, the first one in map order
     * wins; returns null when none match.
     */
    public ImageSet getImagesSetListByName(String bucketName) {
        buildImagesSetList();
        for (String bucketId : bucketIdMap.keySet()) {
            ImageSet imageSet = bucketIdMap.get(bucketId);
            if (imageSet.bucketName.equals(bucketName)) {
                return imageSet;
            }
        }
        return null;
    }

    /**
     * 得到图片集
     */
    void buildImagesSetList() {
        long startTime = System.currentTimeMillis();
        // The condition reduces to !isUseCache || !hasBuildCache, so with caching on only the
        // first call queries the provider.
        if (!isUseCache || (isUseCache && !hasBuildCache)) {//未采用缓存或缓存尚未建立
            // Clearing first keeps repeated builds from duplicating items or inflating album
            // counts.
            clearCache();
            // Thumbnails must be loaded before the image query, because each image looks up its
            // thumbnail path during the loop.
            getThumbnail();
            String columns[] = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED};

            String where = MediaStore.Video.Media.SIZE + " > 0";
            // Newest-first ordering is what makes the first 100 rows the "recent" ones.
            String orderby = MediaStore.Images.Media.DATE_ADDED + " DESC ";
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, null, orderby);
            // An empty result leaves every map empty, so no recent album is added below.
            if (cur.moveToFirst()) {
                int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                int bucketDisplayNameIndex = cur
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int maxCount = 100;
                int addCount = 0;
                do {
                    // 获取图片的ID
                    String _id = cur.getString(photoIDIndex);
                    // 获取图片的路径
                    String path = cur.getString(photoPathIndex);
                    // 获取图片的详细信息
                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String bucketId = cur.getString(bucketIdIndex);//这个专辑id值是相同的，不然怎么分类到同一个专辑里面去

                    // The first row seen for a bucket creates its album and takes that row's
                    // display name.
                    ImageSet bucket = bucketIdMap.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageSet();
                        bucketIdMap.put(bucketId, bucket);

                        bucket.imageList = new ArrayList<>();
                        bucket.bucketName = bucketName;
                        bucket.bucketId = bucketId;
                    }
                    // Counts rows per bucket; for example, three images sharing one bucket id give
                    // count 3.
                    bucket.count++;
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = _id;
                    imageItem.imagePath = path;
                    // Left null when the thumbnail table has no row for this image id.
                    imageItem.thumbnailPath = thumbnailList.get(_id);
                    bucket.imageList.add(imageItem);
                    // With 250 images, the first 100 rows go into recentBitmaps and the remaining
                    // 150 appear only in their own albums.
                    if (addCount < maxCount) {
                        recentBitmaps.add(imageItem);
                        addCount++;
                    }

                } while (cur.moveToNext());
            }
            cur.close();
        }
        // Runs even when a cached build was skipped, so each call replaces the recent album with a
        // fresh ImageSet built from the same items.
        if (recentBitmaps.size() > 0) {
            // 添加"最近100张"专辑
            ImageSet bucket = new ImageSet();
            bucket.imageList = new ArrayList<>();
            bucket.bucketName = "最近100张图片";
            bucket.bucketId = RECENT_BUCKET_ID;
            // The album gets its own list object, but it holds the same ImageItem instances.
            bucket.imageList.addAll(recentBitmaps);
            bucket.count = recentBitmaps != null ? recentBitmaps.size() : 0;
            bucketIdMap.put(RECENT_BUCKET_ID, bucket);
        }
        // Only consulted when caching is on; it is set after every build.
        hasBuildCache = true;
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "use time: " + (endTime - startTime) + " ms");
    }


    /**
     * 得到缩略图
     */
    private void getThumbnail() {

        String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        getThumbnailColumnData(cursor);
        cursor.close();
    }

    /**
     * 从数据库中得到缩略图
     *
     * @param cur
     */
    private void getThumbnailColumnData(Cursor cur) {
        if (cur.moveToFirst()) {
            int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                // Get the field values
                int image_id = cur.getInt(image_idColumn);
                String image_path = cur.getString(dataColumn);

                // The key is the image id as a string so it matches the _id read with getString in
                // the image loop; when an image has several thumbnail rows, the last one read
                // wins.
                thumbnailList.put("" + image_id, image_path);
            } while (cur.moveToNext());
        }
    }

    /**
     * Resets every shared collection before a fresh build.
     */
    private void clearCache() {
        thumbnailList.clear();
        albumList.clear();
        bucketIdMap.clear();
        recentBitmaps.clear();
    }
}

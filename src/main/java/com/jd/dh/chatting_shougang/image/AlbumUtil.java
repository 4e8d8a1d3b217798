/*
 * Builds albums of device images from the external MediaStore. It first maps image ids to
 * thumbnail files that exist on disk, then walks image rows newest-modified first, grouping each
 * existing file into an ImageBucket by bucket id with its thumbnail path attached.
 * getImageBucketList runs the build once, or again on refresh, and returns the buckets behind a
 * leading aggregate bucket that holds every image, re-sorted by file modification time. The
 * thumbnail and bucket maps are shared instance state cleared at the start of each build, so the
 * thumbnail pass must run before the photo pass. A positive limit caps the rows each pass reads,
 * while zero or less reads them all.
 */
package com.jd.dh.chatting_shougang.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jd.dh.common.AppParam;
import com.jd.dh.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumUtil {
    public static final int COUNT = 80;

    /**
     * One comparator instance, reused by every sort call.
     */
    private DateComparator mDateComparator = new DateComparator();

    /**
     * Taken from the application in the constructor and used by both MediaStore queries.
     */
    private ContentResolver mContentResolver;

    /**
     * 缩略图列表
     */
    private HashMap<String, String> mThumbnailsList;
    /**
     * 相册列表
     */
    private HashMap<String, ImageBucket> mBucketList;

    /**
     * 是否已经建立了相册列表（暂时不考虑相册增删）
     */
    private boolean mHasBuildImagesBucketList;

    /**
     * AppParam.application must be set before construction, since the resolver comes from it.
     */
    public AlbumUtil() {
        mContentResolver=AppParam.application.getContentResolver();
        mThumbnailsList=new HashMap<>();
        mBucketList=new HashMap<>();
    }


    /**
     * Builds the buckets on the first call or when refresh is true; otherwise it reuses the maps
     * from the last build, and limit is then ignored. Returns a new list whose first element is a
     * fresh aggregate bucket named 所有图片, followed by every album in HashMap order. The aggregate
     * shares Image objects with the albums. With no images the list holds just the empty
     * aggregate.
     */
    public List<ImageBucket> getImageBucketList(boolean refresh,int limit) {
        if (refresh || (!refresh && !mHasBuildImagesBucketList)) {
            buildImageBucketList(limit);
        }
        List<ImageBucket> tmpList =new ArrayList<>();
        Iterator<Map.Entry<String, ImageBucket>> itr = mBucketList.entrySet().iterator();
        Map.Entry entry;

        ImageBucket allPhotoSet = new ImageBucket();
        allPhotoSet.setBucketName("所有图片");
        tmpList.add(allPhotoSet);
        while (itr.hasNext()) {
            entry = itr.next();
            ImageBucket bucket  = (ImageBucket) entry.getValue();
            tmpList.add(bucket);
            // Appending album after album gives HashMap order, not date order, hence the sort
            // below.
            allPhotoSet.addImageList(bucket.getImageList());
        }

        // Only the aggregate is re-sorted; each album keeps the DATE_MODIFIED descending order of
        // its query.
        sort(allPhotoSet.getImageList());
        return tmpList;
    }

    /**
     * 得到图片集
     */
    private void buildImageBucketList(int limit) {
        // Thumbnails go first because the photo pass looks up each image's thumbnail path in
        // mThumbnailsList by image id.
        if(limit>0){
            getThumbnailLimit(limit);
            getPhotoLimit(limit);

        }else{
            getThumbnail();
            getPhoto();
        }



        // Marks the cache so later non-refresh calls skip the queries.
        mHasBuildImagesBucketList = true;
    }


    /**
     * 得到缩略图
     */
    private void getThumbnail() {
        // Cleared so a rebuild drops thumbnails recorded by an earlier build.
        mThumbnailsList.clear();

        String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
        // No sort order is given, so rows arrive in the provider's default order.
        Cursor cursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        try {
        // A null cursor or an empty result leaves the map empty, and images then get a null
        // thumbnail path.
        if(cursor!=null&&cursor.moveToFirst()){
            String image_id;
            String image_path;
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                // Get the field values
                image_id = cursor.getString(image_idColumn);
                image_path = cursor.getString(dataColumn);
                File file=new File(image_path);
                // Only thumbnails whose file is still on disk are recorded, keyed by the original
                // image's id.
                if(file.exists()){
                    mThumbnailsList.put(image_id, image_path);

                }
            } while (cursor.moveToNext());
        }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * 得到缩略图
     */
    private void getThumbnailLimit(int limit) {
        mThumbnailsList.clear();
        String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
        Cursor cursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        try {
        if(cursor!=null&&cursor.moveToFirst()){
            int index=0;
            String image_id;
            String image_path;
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                // Get the field values
                image_id = cursor.getString(image_idColumn);
                image_path = cursor.getString(dataColumn);
                File file=new File(image_path);
                if(file.exists()){
                    mThumbnailsList.put(image_id, image_path);
                }
                // Counted for every row read, so rows whose thumbnail file is missing still use up
                // the limit.
                index++;
            } while (cursor.moveToNext()&&index<=limit);
        }
        } finally {
            if(cursor!=null) cursor.close();
        }
    }


    /**
     * 得到原图
     */
    private void getPhoto() {
        // Cleared so each build regroups from scratch instead of appending to old buckets.
        mBucketList.clear();
        String image_id;
        String image_bucket_id;
        String image_Size;
        String image_name;
        String image_path;
        String image_bucket_name;

        String[] projection = { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE };
        // Sorted by DATE_MODIFIED descending, so each bucket's list is filled newest first.
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null,MediaStore.Images.Media.DATE_MODIFIED + " desc");

        try {
        if(cursor!=null&&cursor.moveToFirst()){
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int image_nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int bucket_display_nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int image_SizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            do {
                // Get the field values
                image_id = cursor.getString(image_idColumn);
                image_bucket_id = cursor.getString(bucketColumn);
                image_Size = cursor.getString(image_SizeColumn);
                image_path = cursor.getString(dataColumn);
                // Skips paths in a thumbnail directory and empty paths. In a do-while, continue
                // jumps to the moveToNext() condition, so the loop still advances.
                if(FileUtils.isDirThumbnail(image_path) ||TextUtils.isEmpty(image_path)){
                    continue;
                }
                File file=new File(image_path);
                // Rows whose file is no longer on disk are dropped even though MediaStore still
                // lists them.
                if(file.exists()){
                    image_name = cursor.getString(image_nameColumn);
                    image_bucket_name = cursor.getString(bucket_display_nameColumn);
                    // Buckets are keyed by BUCKET_ID, and the display name comes from the first
                    // row seen for that id.
                    ImageBucket bucket = mBucketList.get(image_bucket_id);
                    if(bucket== null){
                        bucket = new ImageBucket();
                        bucket.setBucketName(image_bucket_name);
                        mBucketList.put(image_bucket_id,bucket);
                    }
                    Image image=new Image();
                    image.setSize(image_Size);
                    image.setDisplayName(image_name);
                    image.setImagePath(image_path);
                    // Null when the thumbnail pass recorded no existing file for this id.
                    image.setThumbnailPath(mThumbnailsList.get(image_id));

                    bucket.addImage(image);
                }
            } while (cursor.moveToNext());
        }
        } finally {
            if(cursor!=null) cursor.close();
        }


    }

    /**
     * 得到原图
     */
    private void getPhotoLimit(int limit) {
        mBucketList.clear();
        int index=0;
        String image_id;
        String image_bucket_id;
        String image_Size;
        String image_name;
        String image_path;
        String image_bucket_name;
        String[] projection = { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE };
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null,MediaStore.Images.Media.DATE_MODIFIED + " desc");

        try {
        // The getCount() check keeps the column lookups from running on an empty result.
        if(cursor!=null&&cursor.getCount()>0){
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int image_nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int bucket_display_nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int image_SizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            if(cursor.moveToFirst()){
                do {
                    // Incremented before the skip checks, so skipped rows and missing files count
                    // toward limit. For example, limit 80 reads at most 80 rows even when fewer of
                    // them become images.
                    index++;
                    // Get the field values
                    image_id = cursor.getString(image_idColumn);
                    image_bucket_id = cursor.getString(bucketColumn);
                    image_Size = cursor.getString(image_SizeColumn);
                    image_path = cursor.getString(dataColumn);
                    if(FileUtils.isDirThumbnail(image_path) ||TextUtils.isEmpty(image_path)){
                        continue;
                    }
                    File file=new File(image_path);
                    if(file.exists()){
                        image_name = cursor.getString(image_nameColumn);
                        image_bucket_name = cursor.getString(bucket_display_nameColumn);
                        ImageBucket bucket = mBucketList.get(image_bucket_id);
                        if(bucket== null){
                            bucket = new ImageBucket();
                            bucket.setBucketName(image_bucket_name);
                            mBucketList.put(image_bucket_id,bucket);
                        }
                        Image image=new Image();
                        image.setSize(image_Size);
                        image.setDisplayName(image_name);
                        image.setImagePath(image_path);
                        image.setThumbnailPath(mThumbnailsList.get(image_id));

                        bucket.addImage(image);
                    }
                } while (cursor.moveToNext()&&index<limit);
            }
        }
        } finally {
            if(cursor!=null) cursor.close();
        }


    }

    /**
     * Sorts in place, newest file modification time first; lists of zero or one element are left
     * untouched.
     */
    public void sort(List<Image> list) {
        if (list.size() > 1) {
            Collections.sort(list, mDateComparator);
        }
    }

    /**
     * Reads each file's modification time from disk on every comparison rather than using the
     * MediaStore column. Example: A modified at 2000 and B at 1000 gives dif 1000, so compare
     * returns -1 and A sorts before B.
     */
    private class DateComparator implements Comparator<Object> {
        /**
         * -1降序，1升序
         */
        @Override
        public int compare(Object a, Object b) {
            // Casts because the comparator is typed over Object while the lists hold Image.
            Image imageA = (Image) a;
            Image imageB = (Image) b;
            long dateA = FileUtils.getFileModifyTime(imageA.getImagePath());
            long dateB = FileUtils.getFileModifyTime(imageB.getImagePath());
            // The sign of the long difference is mapped to -1, 0 or 1 rather than narrowed to int,
            // which could lose the sign for large gaps.
            long dif = dateA - dateB;
            if (dif > 0) {
                return -1;
            } else if (dif == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}

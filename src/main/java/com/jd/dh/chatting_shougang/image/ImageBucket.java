/*
 * Holds an album's name and its images in insertion order. getImageList returns the internal list
 * itself, so callers that sort it or append to it change the bucket.
 */
package com.jd.dh.chatting_shougang.image;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册类型，用来保存同一个相册类型的所有图片
 */
public class ImageBucket {
    private String mBucketName; // 相册名
    private ArrayList<Image> mImageList;

    public ImageBucket() {
        mImageList = new ArrayList<>();
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void addImage(Image image) {
        mImageList.add(image);
    }

    /**
     * Appends by reference, so the same Image objects are shared with the source buckets.
     */
    public void addImageList(List<Image> images) {
        mImageList.addAll(images);
    }

    public int getCount() {
        return mImageList.size();
    }

    public List<Image> getImageList() {
        return mImageList;
    }
}

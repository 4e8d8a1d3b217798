/*
 * Starts the two picture screens for a fragment and defines the Parcelable record of one chosen
 * picture. Both methods build the intent with the activity as context but start it through the
 * fragment. The result and its requestCode therefore come back to that fragment's
 * onActivityResult. ImageInfo writes its seven fields into a Parcel in a fixed order and rebuilds
 * them in the same order through CREATOR.
 */
package com.jd.dh.chatting_shougang.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.jd.dh.chatting_shougang.activity.ActivityImageSelect;
import com.jd.dh.chatting_shougang.activity.ActivityPictureGallery;

import java.util.ArrayList;

/** Opens the picture pickers; they return the chosen pictures as ImageInfo under EXTRA_IMAGES. */
public class ImageSelectUtils {
    public static final String EXTRA_IMAGES = "extra_images";

    /**
     * Used only as the context for building intents.
     */
    private final Activity mActivity;

    public ImageSelectUtils(Activity activity) {
        mActivity = activity;
    }

    /** The album grid; multi lets several pictures be picked at once. */
    public void showGalleryActivity(Fragment f, boolean multi, int requestCode) {
        Intent intent = new Intent(mActivity, ActivityPictureGallery.class);
        // EXTRA_MULTI tells the gallery whether it may return more than one picture.
        intent.putExtra(ActivityPictureGallery.EXTRA_MULTI, multi);
        f.startActivityForResult(intent, requestCode);
    }

    /** Pages through the given pictures to confirm them and choose original quality. */
    public void showActivityImageSelect(Fragment f, ArrayList<String> paths, int requestCode) {
        Intent intent = new Intent(mActivity, ActivityImageSelect.class);
        // The screen reads these paths back under IMAGE_SELECT_PATHS.
        intent.putStringArrayListExtra(ActivityImageSelect.IMAGE_SELECT_PATHS, paths);
        f.startActivityForResult(intent, requestCode);
    }

    public static class ImageInfo implements Parcelable {
        private final String id;
        private final String localPath;
        private final String url;
        private final String name;
        private final String thumbnailPath;
        private final int selectState;
        private final int imageType;

        /** selectState: 1 selected, 2 not; imageType: 0 original, 1 compressed (send the thumbnail). */
        public ImageInfo(String id, String localPath, String url, String name, String thumbnailPath,
                         int selectState, int imageType) {
            this.id = id;
            this.localPath = localPath;
            this.url = url;
            this.name = name;
            this.thumbnailPath = thumbnailPath;
            this.selectState = selectState;
            this.imageType = imageType;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: five strings, then
         * selectState, then imageType. Reordering either side would mix up the values.
         */
        protected ImageInfo(Parcel in) {
            this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readInt());
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public int getImageType() {
            return imageType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(localPath);
            dest.writeString(url);
            dest.writeString(name);
            dest.writeString(thumbnailPath);
            dest.writeInt(selectState);
            dest.writeInt(imageType);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special contents are flagged.
            return 0;
        }

        /**
         * Android uses CREATOR to rebuild ImageInfo objects and arrays from a Parcel, for instance
         * when a result intent carrying them is delivered.
         */
        public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in);
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };
    }
}

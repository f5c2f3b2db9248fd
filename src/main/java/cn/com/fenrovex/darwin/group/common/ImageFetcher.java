package cn.com.fenrovex.darwin.group.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.com.fenrovex.darwin.group.bean.ImageBucket;
import cn.com.fenrovex.darwin.group.bean.ImageObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the device's images from MediaStore and groups them by folder, oldest first in each
 * folder, so the last image of a bucket is its newest.
 */
public class ImageFetcher {
    private final Context context;
    private ArrayList<ImageBucket> bucketList;

    public ImageFetcher(Context context) {
        this.context = context;
    }

    /**
     * Queries MediaStore again when refresh is true or nothing was read yet.
     */
    public ArrayList<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || bucketList == null) {
            bucketList = readBuckets();
        }
        return bucketList;
    }

    private ArrayList<ImageBucket> readBuckets() {
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(1);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(2);
                        buckets.put(bucketId, bucket);
                    }
                    ImageObject image = new ImageObject();
                    image.setImagePath(cursor.getString(0));
                    bucket.imageList.add(image);
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(buckets.values());
    }
}

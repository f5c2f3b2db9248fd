package cn.com.fenrovex.darwin.group.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.fenrovex.darwin.group.bean.ImageBucket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

    /** MediaStore's images, oldest first: two in Camera, one in Download between them. */
    public static class FakeMediaProvider extends ContentProvider {
        private static final String[][] ROWS = {
                {"/sdcard/DCIM/Camera/1.jpg", "11", "Camera"},
                {"/sdcard/Download/2.jpg", "22", "Download"},
                {"/sdcard/DCIM/Camera/3.jpg", "11", "Camera"},
        };
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void groupsTheDevicesImagesByFolder() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);

        ArrayList<ImageBucket> buckets = new ImageFetcher(RuntimeEnvironment.getApplication()).getImagesBucketList(true);

        assertEquals(2, buckets.size());
        assertEquals("Camera", buckets.get(0).bucketName);
        assertEquals(2, buckets.get(0).count);
        assertEquals("/sdcard/DCIM/Camera/1.jpg", buckets.get(0).imageList.get(0).getImagePath());
        assertEquals("/sdcard/DCIM/Camera/3.jpg", buckets.get(0).imageList.get(1).getImagePath());
        assertEquals("Download", buckets.get(1).bucketName);
        assertEquals(1, buckets.get(1).count);
        assertEquals("/sdcard/Download/2.jpg", buckets.get(1).imageList.get(0).getImagePath());
    }
}

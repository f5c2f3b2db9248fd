package cn.com.fenrovex.darwin.group.common;

import android.provider.MediaStore;

import cn.com.fenrovex.darwin.PhotoJobs;
import cn.com.fenrovex.darwin.group.bean.ImageBucket;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

    @Test
    public void groupsTheDevicesImagesByFolder() {
        // MediaStore's images, oldest first: two in Camera, one in Download between them.
        PhotoJobs.IMAGES.clear();
        PhotoJobs.IMAGES.add(new String[]{"/sdcard/DCIM/Camera/1.jpg", "11", "Camera"});
        PhotoJobs.IMAGES.add(new String[]{"/sdcard/Download/2.jpg", "22", "Download"});
        PhotoJobs.IMAGES.add(new String[]{"/sdcard/DCIM/Camera/3.jpg", "11", "Camera"});
        Robolectric.setupContentProvider(PhotoJobs.MediaProvider.class, MediaStore.AUTHORITY);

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

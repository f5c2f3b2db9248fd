/*
 * A serializable group of images with a name and a count; toString prints all three fields.
 */
package cn.com.fenrovex.darwin.group.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageBucket implements Serializable {
	/**
	 * count is independent of imageList: nothing here keeps it equal to imageList.size().
	 */
	public int count = 0;
	public String bucketName = "";
    public ArrayList<ImageObject> imageList = new ArrayList<>();

    @Override
    public String toString() {
        return "ImageBucket{" +
                "count=" + count +
                ", bucketName='" + bucketName + '\'' +
                ", imageList=" + imageList +
                '}';
    }
}

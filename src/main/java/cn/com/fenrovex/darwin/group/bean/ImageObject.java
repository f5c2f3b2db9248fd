package cn.com.fenrovex.darwin.group.bean;

import java.io.Serializable;

/**
 * 本地相册中的一张图片
 */
public class ImageObject implements Serializable {
    //图片的URI
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}

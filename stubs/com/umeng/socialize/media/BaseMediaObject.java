// Stand-in for Umeng Share's media base (com.umeng.socialize.media.BaseMediaObject).
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}

package cn.com.fenrovex.darwin.modules.service.api.response.result;

import java.util.List;

public class PhotoAlbumTagResult {
    private List<TagBean> tag;

    public List<TagBean> getTag() {
        return tag;
    }

    public static class TagBean {
        private String tagName;

        public String getTagName() {
            return tagName;
        }
    }
}

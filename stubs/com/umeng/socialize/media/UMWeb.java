// Stand-in for Umeng Share's web page share (com.umeng.socialize.media.UMWeb). It keeps the link and
// title it was given, so the share stand-in can report what it was asked to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url + " \"" + title + "\"";
    }
}

// Stand-in for the missing text share object of the Quarorix SDK (com.quarorix.sdk.openapi.QuarorixTextObject).
package com.quarorix.sdk.openapi;

public class QuarorixTextObject implements QuarorixMediaMessage.IMediaObject {
    private final String title;
    private final String content;

    public QuarorixTextObject(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }
}

/*
 * Holds a message's title, description, tags and single media object. For sendToQuarorix to send
 * it, the object's getType() must match the image or text path that the transaction selects.
 */
package com.quarorix.sdk.openapi;

public class QuarorixMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;
    public String[] tags;

    public interface IMediaObject {

        /**
         * sendToQuarorix and shareTextToQuarorix compare getType() with these values.
         */
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_IMAGE = 2;

        public int getType();
    }
}

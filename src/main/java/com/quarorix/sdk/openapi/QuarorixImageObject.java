/*
 * Holds an image payload for a message: either JPEG bytes from a Bitmap, or a Uri built from a
 * string. sendToQuarorix reads imageUri and imageData and sends whichever are non-null.
 */
package com.quarorix.sdk.openapi;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.quarorix.sdk.util.SDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class QuarorixImageObject implements QuarorixMediaMessage.IMediaObject {

    public byte[] imageData;

    public String imagePath;
    public Uri imageUri;

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }

    /**
     * A null bitmap leaves imageData, imagePath and imageUri all null, and sendToQuarorix then
     * returns false.
     */
    public QuarorixImageObject(Bitmap bmp) {
        if (bmp != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            imageData = output.toByteArray();
        }
    }

    /**
     * uri must not be null, since it is trimmed before the empty check. imagePath keeps the
     * trimmed form, and parsing uses it too.
     */
    public QuarorixImageObject(String uri) {
        imagePath = uri.trim();
        uri = imagePath;
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        imageUri = Uri.parse(uri);
        if (uri.startsWith("content://") || uri.startsWith("file://")) {
            imageUri = Uri.parse(uri);
            return;
        }

        File file = new File(uri);
        // A missing file only logs an error, and imageUri keeps the Uri parsed from the raw string
        // above.
        if (file.exists()) {
            imageUri = Uri.fromFile(file);
        } else {
            SDKLogger.e(QuarorixImageObject.class, "image is not exist!");
        }
    }

}

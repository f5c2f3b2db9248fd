/*
 * Supplies Retrofit response-body converters for two exact target types: a raw String, or a
 * JSONObject parsed from the body text. Any other declared type is passed on to the base factory.
 */
package cn.com.fenrovex.darwin.modules.service.api.converter;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Converter;

public class JsonAndStringConverter extends Converter.Factory {


    @Override
    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        if (type == String.class) {

            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory and decodes it with the platform default
                    // charset.
                    return new String(value.bytes());
                }
            };
        } else if (type == JSONObject.class) {
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    JSONObject jsonObject = null;
                    // A body that does not parse as a JSON object does not throw here: the stack
                    // trace is printed and the caller receives null.
                    try {
                        jsonObject = new JSONObject(new String(value.bytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return jsonObject;
                }
            };

        } else {
            return super.fromResponseBody(type, annotations);
        }
    }
}

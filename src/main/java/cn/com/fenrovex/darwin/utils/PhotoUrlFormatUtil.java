package cn.com.fenrovex.darwin.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;

/**
 * @Title: PhotoUrlFormatUtil
 * @Package cn.com.fenrovex.darwin.utils
 * @Description: 七牛或阿里的图片参数设置
 */
public class PhotoUrlFormatUtil {

    /**
     * 是否为阿里
     * @param context
     * @return
     */
    public static boolean isAli(Context context){
        // True unless the stored environment value contains "quarorix", so a missing or empty value
        // counts as Ali. This reads the database on every format call.
        UserDAO dao = new UserDAO(context);
        String environment = dao.readKey(context.getString(R.string.environment));
        return TextUtils.isEmpty(environment) || !environment.contains("quarorix") ? true : false;
    }

    /**
     * 保持宽高比,渲染为固定宽度
     * @param context
     * @param img_url 图片URL
     * @param width 宽度
     * @return
     */
    public static String photoUrlFormatWidth(Context context, String img_url, int width){
        // An empty or null url returns "", so callers never get a bare query string.
        if(TextUtils.isEmpty(img_url)){
            return "";
        }else{
            if(isAli(context)){//处理阿里参数
                // The parameters are joined with "?", so img_url must not already carry a query.
                return String.format("%s?x-oss-process=image/format,jpg/resize,w_%s", img_url, width);
            }else{//处理七牛参数
                return String.format("%s?imageView&stripmeta=0&type=jpg&thumbnail=%sx0", img_url, width);
            }
        }
    }

    /**
     * 保持宽高比,渲染为固定宽度
     * @param context
     * @param img_url 图片URL
     * @param width 宽度
     * @param crop 剪切参数
     * @return
     */
    public static String photoUrlFormatWidthCrop(Context context, String img_url, int width, String crop){
        if(TextUtils.isEmpty(img_url)){
            return "";
        }else{
            if(isAli(context)){//处理阿里参数
                // crop is spliced in unchanged, so it must already use the syntax of whichever
                // service isAli picks.
                return String.format("%s?x-oss-process=image/format,jpg/%s/resize,w_%s", img_url, crop, width);
            }else{//处理七牛参数
                return String.format("%s?imageView&%s&stripmeta=0&type=jpg&thumbnail=%sx0", img_url, crop, width);
            }
        }
    }

    /**
     * 保持宽高比,渲染为固定高度
     * @param context
     * @param img_url 图片URL
     * @param height 高度
     * @return
     */
    public static String photoUrlFormatHeight(Context context, String img_url, int height){
        if(TextUtils.isEmpty(img_url)){
            return "";
        }else{
            if(isAli(context)){//处理阿里参数
                return String.format("%s?x-oss-process=image/format,jpg/resize,h_%s", img_url, height);
            }else{//处理七牛参数
                // Height follows a literal "x0", e.g. height 300 gives "thumbnail=x0300".
                return String.format("%s?imageView&stripmeta=0&type=jpg&thumbnail=x0%s", img_url, height);
            }
        }
    }

    /**
     * 不保持宽高比,渲染为固定宽度与高度
     * @param context
     * @param img_url 图片URL
     * @param width 宽度
     * @param height 高度
     * @return
     */
    public static String photoUrlFormatWidthHeight(Context context, String img_url, int width, int height){
        if(TextUtils.isEmpty(img_url)){
            return "";
        }else{
            if(isAli(context)){//处理阿里参数
                // Ali takes height first and Qiniu takes width first; 200 by 100 gives
                // "h_100,w_200" or "thumbnail=200y100".
                return String.format("%s?x-oss-process=image/format,jpg/resize,h_%s,w_%s,m_fill", img_url, height, width);
            }else{//处理七牛参数
                return String.format("%s?imageView&stripmeta=0&type=jpg&thumbnail=%sy%s", img_url, width, height);
            }
        }
    }

    /**
     * 不保持宽高比,渲染为固定宽度与高度
     * @param context
     * @param img_url 图片URL
     * @param width 宽度
     * @param height 高度
     * @return
     */
    public static String photoUrlFormatWidthHeight1(Context context, String img_url, int width, int height){
        if(TextUtils.isEmpty(img_url)){
            return "";
        }else{
            if(isAli(context)){//处理阿里参数
                // Differs from photoUrlFormatWidthHeight only by the fixed axis=3 on Qiniu. The
                // Ali output is identical.
                return String.format("%s?x-oss-process=image/format,jpg/resize,h_%s,w_%s,m_fill", img_url, height, width);
            }else{//处理七牛参数
                return String.format("%s?imageView&stripmeta=0&type=jpg&thumbnail=%sy%s&axis=3", img_url, width, height);
            }
        }
    }

    /**
     * 不保持宽高比,渲染为固定宽度与高度
     * @param context
     * @param img_url 图片URL
     * @param width 宽度
     * @param height 高度
     * @param axis 渲染居中位置
     * @return
     */
    public static String photoUrlFormatWidthHeightAxis(Context context, String img_url, int width, int height, String axis){
        if(TextUtils.isEmpty(img_url)){
            return "";
        }else{
            if(isAli(context)){//处理阿里参数
                // axis is not used on the Ali branch.
                return String.format("%s?x-oss-process=image/format,jpg/resize,h_%s,w_%s,m_fill", img_url, height, width);
            }else{//处理七牛参数
                return String.format("%s?imageView&stripmeta=0&type=jpg&thumbnail=%sy%s&axis=%s", img_url, width, height, axis);
            }
        }
    }
}

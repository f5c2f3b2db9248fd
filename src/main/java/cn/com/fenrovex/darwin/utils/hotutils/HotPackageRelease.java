/*
 * Data holder for an update-check response: a return code, a message, the latest version and its
 * MD5, two int settings and two groups of url, md5 and size strings, each exposed through a plain
 * getter and setter.
 */
package cn.com.fenrovex.darwin.utils.hotutils;

public class HotPackageRelease {
    private int code; //返回码

    private String message;//信息
    private String nv;//最新版本
    private String nvmd5;//最新版md5

    /**
     * Both int fields default to 0 when nothing sets them.
     */
    private int force;
    private int maxSize;

    /**
     * Each group, a_ and d_, holds a URL, an MD5 string and a size that is kept as a String, not a
     * number.
     */
    private String a_url;
    private String a_md5;
    private String a_size;

    /**
     * Same three-part layout as the a_ group, so any code that reads one group can read the other
     * in the same way.
     */
    private String d_url;
    private String d_md5;
    private String d_size;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNv() {
        return nv;
    }

    public void setNv(String nv) {
        this.nv = nv;
    }

    public String getNvmd5() {
        return nvmd5;
    }

    public void setNvmd5(String nvmd5) {
        this.nvmd5 = nvmd5;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public String getA_url() {
        return a_url;
    }

    public void setA_url(String a_url) {
        this.a_url = a_url;
    }

    public String getA_md5() {
        return a_md5;
    }

    public void setA_md5(String a_md5) {
        this.a_md5 = a_md5;
    }

    public String getA_size() {
        return a_size;
    }

    public void setA_size(String a_size) {
        this.a_size = a_size;
    }

    public String getD_url() {
        return d_url;
    }

    public void setD_url(String d_url) {
        this.d_url = d_url;
    }

    public String getD_md5() {
        return d_md5;
    }

    public void setD_md5(String d_md5) {
        this.d_md5 = d_md5;
    }

    public String getD_size() {
        return d_size;
    }

    public void setD_size(String d_size) {
        this.d_size = d_size;
    }
}

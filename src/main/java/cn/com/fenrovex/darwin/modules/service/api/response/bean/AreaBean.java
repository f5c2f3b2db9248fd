/*
 * Pairs a code with a name as two public string fields.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.bean;

public class AreaBean {
    public String code;
    public String name;
}

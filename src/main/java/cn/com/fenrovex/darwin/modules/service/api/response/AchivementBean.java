package cn.com.fenrovex.darwin.modules.service.api.response;

/**
 * 成就
 */
public class AchivementBean {
    public String code;// 成就编码
    public String name;// 成就名称
    public String iconId;// 成就图标
    public String comment;// 成就解说文章
    /**
     * A text field, not a getter; "1" means achieved.
     */
    public String getFlag;// 成就达成区分 0：未达成，1：已达成
    public String getTime;// 成就达成时间
}

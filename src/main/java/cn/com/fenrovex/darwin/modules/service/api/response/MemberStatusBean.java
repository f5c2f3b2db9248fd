/*
 * Carries one user's profile, level and ranking statistics as public fields filled from a
 * response. Counts, ranks and the level id arrive as strings, while the two level-up progress
 * values are ints that can be used in arithmetic directly.
 */
package cn.com.fenrovex.darwin.modules.service.api.response;

/**
 * 用户等级
 */
public class MemberStatusBean {

    public String userId;                               // 用户编号
    public String nickName;                             // 用户昵称
    public String photoUrl;                             // 用户头像
    public String description;                          // 用户签名
    public String stageId;                              // 用户当前会从等级（0,1,2,3,4）
    public String stageName;                            // 等级名称（见习摄影师，摄影师，资深摄影师，摄影大师，摄影传奇）
    public String medals;                               // 勋章数量
    public String allRank;                              // 总排行
    public String areaRank;                             // 地区排行
    public String allChallenges;                        // 总任务数
    public String clearChallenges;                      // 完成任务数量

    public String city;                                 // 用户城市
    /**
     * An int, unlike the string counts above, so an unset value reads as 0 rather than null.
     */
    public int nextLevelCleared;                        // 用户升级需要摄影挑战数量
    /**
     * Starts at 1 instead of 0, so it holds a nonzero value until a response overwrites it.
     */
    public int nextLevelNeedClear = 1;                  // 升级摄影挑战数量（高斯列表最大值，其他列表最小值）
    public String followers;                            // 粉丝数量
    public String follows;                              // 关注数量
    public String likes;                                // 点赞数
    /**
     * A string like the other counts, so an absent value stays null.
     */
    public String followed;
}

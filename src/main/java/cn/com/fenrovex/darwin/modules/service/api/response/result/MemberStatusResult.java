/*
 * Response grouping a member's status with lists of adverts and achievement entries; no field is
 * initialised, so each stays null until filled.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.AchivementBean;
import cn.com.fenrovex.darwin.modules.service.api.response.AdvertBean;
import cn.com.fenrovex.darwin.modules.service.api.response.MemberStatusBean;

import java.util.List;

public class MemberStatusResult {
    public MemberStatusBean userStatus;
    public List<AdvertBean> advertisings;
    public List<AchivementBean> achivement;
}

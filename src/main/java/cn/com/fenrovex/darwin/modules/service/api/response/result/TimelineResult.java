/*
 * Response pairing timeline entries with banner entries; both lists are null until assigned.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.TimelineBean;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.BannerBean;

import java.util.List;

public class TimelineResult {
    public List<TimelineBean> timeline;
    public List<BannerBean> banners;
}

package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.BannerBean;

import java.util.List;

public class BannerResult {
    private List<BannerBean> banner;

    public List<BannerBean> getBanner() {
        return banner;
    }
}

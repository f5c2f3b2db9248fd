/*
 * Response with a list of PhotoCommentAtUserBean entries; the list starts empty, so it can be
 * iterated without a null check unless replaced.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentAtUserBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoCommentAtUserListResult extends BaseResult {
    public List<PhotoCommentAtUserBean> atUserList = new ArrayList<>();
}

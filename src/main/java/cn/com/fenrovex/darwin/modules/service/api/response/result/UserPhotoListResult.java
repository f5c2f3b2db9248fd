/*
 * Response with a user's photo entries, extending BaseResult for isSuccess; the list starts empty.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserPhotoListBean;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoListResult extends BaseResult {
    public List<UserPhotoListBean> photo = new ArrayList<>();
}

/*
 * Response with a list of photo comment entries that starts empty, plus comment text and a highest
 * sequence number, both kept as strings.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoCommentResult {
    public List<PhotoCommentBean> evaluation = new ArrayList<PhotoCommentBean>();
    public String photoComments;


    public String maxSeqNo;
}

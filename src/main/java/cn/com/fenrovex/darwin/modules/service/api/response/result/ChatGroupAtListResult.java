/*
 * Wraps a list of chat room user entries behind a getter and setter; the list stays null until
 * set.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.ChatRoomAtUserBean;

import java.util.List;

public class ChatGroupAtListResult {

    private List<ChatRoomAtUserBean> list;

    public List<ChatRoomAtUserBean> getList() {
        return list;
    }

    public void setList(List<ChatRoomAtUserBean> list) {
        this.list = list;
    }
}

/*
 * Constants holding the custom permission names the app declares, grouped in a nested permission
 * class so code can refer to them by name instead of repeating the literal strings.
 */
package cn.com.fenrovex.darwin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cn.com.fenrovex.darwin.permission.C2D_MESSAGE";//添加的权限
        public static final String MIPUSH_RECEIVE="cn.com.fenrovex.darwin.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE="cn.com.fenrovex.darwin.push.permission.MESSAGE";
        public static final String permission="com.example.broadcast.permission";
        public static final String CHAT_ROOM_OPERATION="cn.com.fenrovex.darwin.permission.CHAT_ROOM_OPERATION";
    }
    public Manifest() {
    }
}

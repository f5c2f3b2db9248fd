package cn.com.fenrovex.darwin.scene;

/**
 * Lets a host report whether a given page class is currently frontmost.
 */
public interface IScene {
    /**
     * 判断指定的场景是不是在屏幕的最前面
     *
     * @param viewClazz 页面class
     * @return 是不是最前面的场景
     */
    boolean isOnTop(Class<?> viewClazz);
}

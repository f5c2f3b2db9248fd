/*
 * Empty event with no data; subscribers react to its type alone.
 */
package cn.com.fenrovex.darwin.event;

/**
 * @Description:time引导页
 */

public class ShowTimeLineGuildeEvent {
    public ShowTimeLineGuildeEvent() {
    }
}

/*
 * Empty event with no data; subscribers react to its type alone.
 */
package cn.com.fenrovex.darwin.event;

/**
 * @Description:Challenge引导页的展开
 */

public class ShowChallengeGuideEvent {
    public ShowChallengeGuideEvent() {
    }
}

package cn.com.fenrovex.darwin.modules.service.api.eventbus;

/**
 * token失效event
 */
public class LoseTokenEvent {
}

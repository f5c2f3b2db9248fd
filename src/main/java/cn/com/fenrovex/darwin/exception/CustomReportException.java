/*
 * Checked exception that carries only a detail message, passed to Exception.
 */
package cn.com.fenrovex.darwin.exception;

/**
 * description: 自定义异常.
 */

public class CustomReportException extends Exception {
    public CustomReportException(final String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Declares a one-method callback that hands back a string result.
 */
package app.drama.listeners;

/**
 * 结果回调：传回一个字符串。
 */
public interface ResultCallback {
    void onResult(String value);
}

package app.drama.listeners;

/**
 * 密码输入框确认后的回调：参数为去掉首尾空白后的非空输入。
 */
public interface PasswordInputCallback {
    void onResult(String password);
}

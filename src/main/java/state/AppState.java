package state;

/** 进程级的运行状态：startUptime 为当前计时的起点（uptime 毫秒，-1 = 未开始），AppLogUtils.check 读取。 */
public final class AppState {
    private static final AppState INSTANCE = new AppState();

    public volatile long startUptime = -1L;

    public static AppState getInstance() {
        return INSTANCE;
    }
}

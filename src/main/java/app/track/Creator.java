/*
 * Builds one value per instance on first use: the volatile field lets later get calls skip the
 * lock, and create runs under the instance lock.
 */
package app.track;

/**
 * 延迟创建并缓存一个值：第一次 get(args) 时调用 create(args)，之后返回同一个对象。
 */
public abstract class Creator {
    public volatile Object value;
    public final int mode;

    public Creator(int mode) {
        this.mode = mode;
    }

    public final Object get(Object... args) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create(args);
                }
            }
        }
        return value;
    }

    public abstract Object create(Object[] args);
}

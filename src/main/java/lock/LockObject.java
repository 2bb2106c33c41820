package lock;

/** 用作同步锁的对象（kind 只作区分）。 */
public final class LockObject {
    public final int kind;

    public LockObject(int kind) {
        this.kind = kind;
    }
}

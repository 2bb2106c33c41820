/*
 * Base for handlers that put query, read and write operations behind one runtime permission check.
 * onTransact looks up the permission name and checks it for this process. Only when it is granted
 * does it route three type codes to handleQuery, handleRead or handleWrite, unpacking arg as an
 * Object array; any other code goes to the parent class. The closeQuietly helpers let subclasses
 * close streams while swallowing IOException.
 */
package device.identity2;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PermissionHandler extends HandlerRegistry.BaseHandler {
    public static void closeQuietly(BufferedInputStream bufferedInputStream) {
        if (bufferedInputStream != null) {
            try {
                bufferedInputStream.close();
            } catch (IOException unused) {
                String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
            }
        }
    }

    public static void closeQuietly(DataOutputStream dataOutputStream) {
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException unused) {
                String message = (String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{});
            }
        }
    }

    public abstract Object[] handleQuery(String key, String first, String second);

    public abstract Object[] handleRead(String key, String first, String second);

    public abstract Object[] handleWrite(String key, String first, String second, byte[] data);

    @Override
    public final Object onTransact(int type, int flags, long time, String key, Object arg) throws Throwable {
        String[] permissions = {(String) IdentityTracker.getConfigValue(16777217, 0, 0L, "", new byte[]{})};
        int permissionState;
        try {
            // Any throw here, such as one caused by a null context, returns null just as a denial
            // does.
            permissionState = AppContextHolder.instance.context.checkPermission(permissions[0],
                    android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Throwable unused) {
            return null;
        }
        // 0 is PackageManager.PERMISSION_GRANTED. A denied permission returns null without
        // reaching any handler or the parent class.
        if (permissionState == 0) {
            if (type != 196609) {
                if (type != 196610) {
                    if (type == 196611) {
                        Object[] values = (Object[]) arg;
                        return handleQuery(key, (String) values[0], (String) values[1]);
                    }
                    return super.onTransact(type, flags, time, key, arg);
                }
                Object[] values = (Object[]) arg;
                return handleRead(key, (String) values[0], (String) values[1]);
            }
            // Writes use a different array layout, with the byte payload first and then the two
            // strings. For example, {bytes, "a", "b"} calls handleWrite(key, "a", "b", bytes).
            Object[] values = (Object[]) arg;
            byte[] data = (byte[]) values[0];
            return handleWrite(key, (String) values[1], (String) values[2], data);
        }
        return null;
    }
}

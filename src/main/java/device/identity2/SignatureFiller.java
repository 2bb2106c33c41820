/*
 * A JsonTask that hashes the app's first signing certificate and writes the hex digest into the
 * header JSON. parse reads the package info with the signatures flag and digests the bytes of
 * signatures[0] with MessageDigest. HexUtils.toHex then converts the digest. A missing package,
 * missing signature or digest failure just leaves the field out, and parse still returns true.
 */
package device.identity2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

class SignatureFiller extends JsonTask {
   public final Context context;

   public SignatureFiller(Context context) {
      super(true, false);
      this.context = context;
   }

   @Override
   public final boolean parse(JSONObject headerJson) throws JSONException {
      Context context = this.context;
      PackageManager pm = context.getPackageManager();
      PackageInfo pkg = null;
      String sigHash = null;
      String pkgName = context.getPackageName();
      // 64 is PackageManager.GET_SIGNATURES, which is needed for pkg.signatures to be filled.
      int flags = 64;
      try {
         pkg = pm.getPackageInfo(pkgName, flags);
      } catch (PackageManager.NameNotFoundException e) {
         Callbacks.Logger2.error(e);
      }
      if (pkg != null) {
         Signature[] sigs = pkg.signatures;
         if (sigs != null && sigs.length > 0) {
            // Only the first signature is hashed; any others are ignored.
            Signature sig = sigs[0];
            if (sig != null) {
               byte[] sigBytes = sig.toByteArray();
               if (sigBytes != null) {
                  try {
                     if (sigBytes.length != 0) {
                        // An unavailable algorithm throws NoSuchAlgorithmException, caught below,
                        // leaving sigHash null.
                        MessageDigest md = MessageDigest.getInstance("");
                        md.update(sigBytes);
                        byte[] digest = md.digest();
                        sigHash = HexUtils.toHex(digest);
                     }
                  } catch (Exception ignored) {
                  }
               }
            }
         }
      }
      if (sigHash != null) {
         headerJson.put("", sigHash);
      }
      // Returns true whether or not a hash was written.
      return true;
   }
}

/*
 * Copies every top-level APK asset whose name ends with a given suffix into its own temporary
 * file, and returns the temp file paths as a String array. The suffix is first given a decoded
 * prefix unless it already starts with it. Each matching asset is streamed through a 256-byte
 * buffer, and only files that received at least one byte are reported. I/O errors for one asset
 * are printed and skipped without stopping the loop. Throwables outside the per-asset block, such
 * as failure to list assets or to create a temp file, propagate unchanged through sneakyThrow.
 */
package device.identity2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

final class AssetExtractor extends HandlerRegistry.BaseHandler {
   public AssetExtractor() {
   }

   @Override
   public final Object handle(int code, long flags, String suffix, Object value) {
      try {
         AppContextHolder holder = AppContextHolder.holder;
         Context context = holder.context;
         AssetManager assets = context.getAssets();
         String fileSuffix = suffix;
         if (!suffix.startsWith((String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]))) {
            StringBuilder builder = new StringBuilder();
            builder.append((String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]));
            builder.append(suffix);
            fileSuffix = builder.toString();
         }

         ArrayList extracted = new ArrayList();
         // list("") enumerates only the root of the asset tree, so assets in subdirectories are
         // never matched.
         String[] names = assets.list("");

         for(int index = 0; index < names.length; ++index) {
            if (names[index].endsWith(fileSuffix)) {
               String assetName = names[index];
               // Each match gets a fresh temp file, so two matching assets never overwrite each
               // other.
               String tempPath = File.createTempFile((String)StringDecoder.decode(16777217, 0, 0L, "", new byte[0]), "").getAbsolutePath();
               InputStream input = null;
               FileOutputStream output = null;

               try {
                  input = assets.open(assetName);
                  output = new FileOutputStream(tempPath);

                  long total = 0L;
                  byte[] buffer = new byte[256];

                  while (true) {
                     int read = input.read(buffer);
                     // Both -1 (end of stream) and 0 end the copy loop.
                     if (read <= 0) {
                        break;
                     }
                     output.write(buffer, 0, read);
                     total += read;
                  }
                  output.flush();
                  // An empty asset gives total 0, so its temp path is not reported. The same holds
                  // for an asset that failed before any byte was written.
                  if (total > 0) {
                     extracted.add(tempPath);
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               } finally {
                  if (input != null) {
                     try {
                        input.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }

                  if (output != null) {
                     try {
                        output.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
         }

         return extracted.toArray(new String[0]);
      } catch (Throwable undeclared) {
         // Rethrows the original Throwable without wrapping, so callers see the real checked
         // exception type.
         throw sneakyThrow(undeclared);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the compiler accepts throwing a checked exception
      // from a method that declares none.
      throw (T) thrown;
   }
}

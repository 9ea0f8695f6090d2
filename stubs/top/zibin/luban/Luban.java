// Stand-in for Luban 1.1.x (top.zibin.luban, not served): on a worker thread, compresses each loaded image that the
// filter accepts and that is larger than ignoreBy KB into a new file in the target folder (scaled down so its
// longer side is at most 1920 px; PNG stays PNG, anything else becomes a JPEG at quality 60), using Android's
// Bitmap APIs. Images skipped by the filter or the size limit are handed on as they are. The listener hears
// onStart, then onSuccess(File) or onError(Throwable) per image, on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private static final int MAX_SIDE = 1920;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private CompressionPredicate filter = path -> true;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            for (String path : paths) {
                main.post(listener::onStart);
                // Each image gets its own new thread in this stub, so results can come back in any
                // order; Luban itself runs its compressions one after another on AsyncTask's
                // serial executor.
                new Thread(() -> {
                    try {
                        File result = compress(path);
                        main.post(() -> listener.onSuccess(result));
                    } catch (IOException | RuntimeException e) {
                        main.post(() -> listener.onError(e));
                    }
                }, "Luban").start();
            }
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.isFile()) throw new IOException("No image at " + path);
            if (!filter.apply(path) || source.length() <= ignoreKb * 1024L) return source;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // This stub only halves the sample size until the longer side fits in 1920 px and
            // ignores orientation; Luban itself picks the sample size from the image's aspect
            // ratio and rotates by the EXIF orientation.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) throw new IOException("Not an image: " + path);
            boolean png = path.toLowerCase().endsWith(".png");
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Can't create " + dir);
            File target = File.createTempFile("luban", png ? ".png" : ".jpg", dir);
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}

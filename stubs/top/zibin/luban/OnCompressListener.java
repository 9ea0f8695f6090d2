// Stand-in for Luban 1.1.x's OnCompressListener (top.zibin.luban, not served): the progress of one compression.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}

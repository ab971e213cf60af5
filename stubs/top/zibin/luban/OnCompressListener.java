// Part of a small stand-in for the Luban image compressor (not served by the registry).
package top.zibin.luban;

import java.io.File;

/** Hears, on the main thread, the start, each compressed (or handed-on) file, or the error. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}

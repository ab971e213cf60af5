// Part of a small stand-in for the Luban image compressor (not served by the registry).
package top.zibin.luban;

/** Whether a path is to be compressed; a path it refuses is handed on as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}

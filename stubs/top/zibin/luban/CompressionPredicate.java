// Stand-in for Luban 1.1.x's CompressionPredicate (top.zibin.luban, not served): whether a path is compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}

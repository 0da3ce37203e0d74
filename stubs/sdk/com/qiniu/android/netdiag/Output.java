/* Stand-in for qiniu android-netdiag (com.qiniu.android.netdiag): receives each line of a diagnosis as it runs. */
package com.qiniu.android.netdiag;

public interface Output {
    void write(String line);
}

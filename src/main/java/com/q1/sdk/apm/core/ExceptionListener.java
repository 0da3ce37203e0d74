/*
 * Listener interface with one method per kind of problem: onBlock takes a BlockInfo and onCrash
 * takes a CrashInfo.
 */
package com.q1.sdk.apm.core;

import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;

/**
 * Told of each jank (block) found and each Java crash caught.
 */
public interface ExceptionListener {
    void onBlock(BlockInfo blockInfo);

    void onCrash(CrashInfo crashInfo);
}

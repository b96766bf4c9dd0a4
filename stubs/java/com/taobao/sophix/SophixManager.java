// Stand-in for the Aliyun Sophix hot-fix SDK, which no registry serves. There is no patch server here,
// so a query finds no new patch and nothing is loaded.
package com.taobao.sophix;

public class SophixManager {

    private static final SophixManager INSTANCE = new SophixManager();

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /**
     * The real call reports its outcome to the patch-load listener; here no listener is told
     * anything.
     */
    public void queryAndLoadNewPatch() {
    }
}

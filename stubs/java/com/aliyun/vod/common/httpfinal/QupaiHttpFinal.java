// Stand-in for the Aliyun short-video SDK's HTTP set-up (QupaiHttpFinal), which no registry serves.
// The stand-in recorder makes no HTTP calls of its own, so there is nothing to set up.
package com.aliyun.vod.common.httpfinal;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
    }
}

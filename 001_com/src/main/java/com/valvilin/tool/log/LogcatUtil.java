package com.valvilin.tool.log;

public class LogcatUtil {

    /**
     * 把日志同时交给DebugUtil和VoiceLog
     *
     * @param mTag 日志标签
     * @param log  日志内容
     */
    public static void saveLog(String mTag, String log) {
        // A null tag or message drops the entry, so neither DebugUtil nor VoiceLog receives it.
        if (null == mTag || null == log) {
            return;
        }
        DebugUtil.i(mTag, log);

        VoiceLog.i(mTag, log);
    }
}

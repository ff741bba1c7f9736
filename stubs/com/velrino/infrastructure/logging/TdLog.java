// Stand-in for the larger management server's log facade, which is not here: logs through SLF4J,
// which fills each {} from the arguments.
package com.velrino.infrastructure.logging;

import java.util.Arrays;

public class TdLog {
    private static final CPLogger defaultLogger = new CPLogger(TdLog.class);

    public static void info(String format, Object... arguments) {
        info(defaultLogger, format, arguments);
    }

    public static void info(CPLogger logger, String format, Object... arguments) {
        logger.logger.info(format, arguments);
    }

    public static void debug(String format, Object... arguments) {
        defaultLogger.logger.debug(format, arguments);
    }

    public static boolean isDebugEnabled() {
        return defaultLogger.logger.isDebugEnabled();
    }

    public static void error(String format, Object... arguments) {
        error(defaultLogger, format, arguments);
    }

    public static void error(CPLogger logger, String format, Object... arguments) {
        logger.logger.error(format, arguments);
    }

    /**
     * SLF4J logs a last argument that no {} takes as the exception with its stack trace.
     */
    public static void error(CPLogger logger, Throwable throwable, String format, Object... arguments) {
        Object[] withThrowable = Arrays.copyOf(arguments, arguments.length + 1);
        withThrowable[arguments.length] = throwable;
        logger.logger.error(format, withThrowable);
    }
}

/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: the host's logger,
 * writing through java.util.logging. Each {} in a message takes the next argument.
 */
package kd.ebg.egf.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EBGLogger {
    private static final EBGLogger INSTANCE = new EBGLogger(Logger.getLogger(EBGLogger.class.getName()));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(Logger.getLogger(type.getName()));
    }

    public void info(String message, Object... args) {
        logger.logp(Level.INFO, logger.getName(), null, args.length == 0 ? message : String.format(message.replace("{}", "%s"), args));
    }

    public void error(String message, Throwable t) {
        logger.logp(Level.SEVERE, logger.getName(), null, message, t);
    }
}

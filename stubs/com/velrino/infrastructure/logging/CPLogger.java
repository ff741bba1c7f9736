// Stand-in for the larger management server's logger, which is not here: names a logger, on SLF4J.
package com.velrino.infrastructure.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPLogger {
    final Logger logger;

    public CPLogger(Class<?> owner) {
        this.logger = LoggerFactory.getLogger(owner);
    }
}

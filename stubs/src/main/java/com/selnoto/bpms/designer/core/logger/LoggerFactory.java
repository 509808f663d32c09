package com.selnoto.bpms.designer.core.logger;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Stand-in for the designer host's logger factory (the product's own class is not to be had):
 * hands on to log4j, with a console appender when nothing else configured it.
 */
public class LoggerFactory {

	static {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
		}
	}

	/**
	 * Returns the log4j logger of the given name
	 * @param name - logger name
	 * @return the logger
	 */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}

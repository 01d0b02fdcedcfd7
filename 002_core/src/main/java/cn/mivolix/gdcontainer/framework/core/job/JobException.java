/*
 * Checked exception carrying a short failure message from job management operations.
 */
package cn.mivolix.gdcontainer.framework.core.job;

public class JobException extends Exception {

	private static final long serialVersionUID = 1L;

	public JobException(String message) {
		super(message);
	}

}

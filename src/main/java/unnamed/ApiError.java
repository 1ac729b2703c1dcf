/*
 * Serializable holder for an error code and its details text.
 */
package unnamed;

import java.io.Serializable;

public class ApiError implements Serializable {
	private String code;
	private String details;

	public String getCode() {
		return code;
	}

	public String getDetails() {
		return details;
	}
}

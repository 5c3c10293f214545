/*
 * A NullPointerException whose message always reports that no role was set.
 */
package com.rentaren.beergame.ex;

public class RoleIsNullException extends NullPointerException {

	@Override
	public String getMessage() {
		return "Role didn't set.";

	}

}

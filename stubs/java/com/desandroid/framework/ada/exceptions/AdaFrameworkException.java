// Small working replacement, written for this project, of the Ada ORM (not served by any registry): wraps any database failure.
package com.desandroid.framework.ada.exceptions;

public class AdaFrameworkException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AdaFrameworkException(Throwable cause)
	{
		super(cause);
	}
}

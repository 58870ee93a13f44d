package com.fendazo.aemetweather.exceptions;

/**
 * Excepcion de tipo red
 */
public class NetworkException extends Exception
{
	/**
	 * Fixed serialVersionUID keeps the serialized form stable across class changes.
	 */
	private static final long serialVersionUID = 2L;
}

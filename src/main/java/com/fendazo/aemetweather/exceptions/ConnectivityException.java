/*
 * Checked exception type that carries no message or extra state.
 */
package com.fendazo.aemetweather.exceptions;

/**
 * Excepcion de conectividad
 */
public class ConnectivityException extends Exception
{
	/**
	 * Changing this value breaks deserialization of previously serialized instances.
	 */
	private static final long serialVersionUID = 3L;
}

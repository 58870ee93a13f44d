package com.fendazo.aemetweather.exceptions;

/**
 * Excepcion de localizacion para el dispositivo
 */
public class LocationException extends Exception
{
	/**
	 * Fixed serialVersionUID keeps the serialized form stable across class changes.
	 */
	private static final long serialVersionUID = 1L;
}

package com.fendazo.aemetweather.entities;

import android.util.Xml;

import com.desandroid.framework.ada.Entity;
import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;
import com.fendazo.aemetweather.exceptions.NetworkException;
import com.fendazo.aemetweather.xml.WeatherParser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Prediccion del tiempo
 */
@Table(name="Forecasts")
public class Forecast extends Entity
{
	/** Municipio */
	@TableField(name="Municipality", datatype=11)
	public Municipality Municipality = null;
	
	/** Fecha de la ultima actualizacion */
	@TableField(name="LastUpdate", datatype=8)
	public Date LastUpdate = new Date();
	
	/** XML con la prediccion */
	@TableField(name="Stream", datatype=7, maxLength=32000, required=true)
	public String Stream = null;
	
	/** Indica si se ha pasado la fecha de validez de la prediccion */
	public Boolean Old = false;
	
	/**
	 * Obtiene la primera fecha de la prediccion
	 * 
	 * @return Primera fecha
	 */
	public DayForecast GetFirstDay() throws NetworkException
	{
		// Today is truncated to midnight, so a day dated today at any hour still counts as
		// current.
		Calendar Today = Calendar.getInstance();
		Today.set(Calendar.MILLISECOND, 0);
		Today.set(Calendar.SECOND, 0);
		Today.set(Calendar.MINUTE, 0);
		Today.set(Calendar.HOUR_OF_DAY, 0);
		
		// Each call parses the whole Stream again.
		for (DayForecast Day : ReadForecast())
		{
			Calendar Time = Calendar.getInstance();
			Time.setTime(Day.Day);
			
			// Days are taken in list order. The first one dated today or later wins, and past days
			// are skipped.
			if (Time.compareTo(Today) >= 0)
			{
				return Day;
			}
		}
		// Returns null when every day in the forecast is already past.
		return null;
	}
	
	/**
	 * Obtiene lista de dias con la prediccion
	 * 
	 * @return Lista con la prediccion
	 */
	public List<DayForecast> ReadForecast() throws NetworkException
	{
		try
		{
			WeatherParser Parser = new WeatherParser();
			// Any failure while parsing Stream is reported as NetworkException, and the original
			// cause is not kept.
			Xml.parse(Stream, Parser);
			
			return Parser.Days;
		}
		catch (Exception E)
		{
			throw new NetworkException();
		}
	}
}

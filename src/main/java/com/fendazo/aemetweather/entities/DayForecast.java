package com.fendazo.aemetweather.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Informacion para un dia determinado
 */
public class DayForecast
{
	/** Dia asociado */
	public Date Day;
	
	/** Temperatura maxima */
	public Integer MaxTemperature;
	
	/** Temperatura minima */
	public Integer MinTemperature;
	
	/** Humedad maxima */
	public Integer MaxHumidity;
	
	/** Humedad minima */
	public Integer MinHumidity;
	
	/** Indice UV */
	public Integer UV;
	
	/** Lista de periodos para el dia */
	public List<PeriodForecast> PeriodForecasts = new ArrayList<PeriodForecast>();
	
	/**
	 * Devuelve el primer periodo para el dia
	 * 
	 * @return Primer periodo o nulo si se ha agotado la lista
	 */
	public PeriodForecast GetFirstPeriod()
	{
		// Uses the device's current hour, 0 to 23, in the default time zone.
		int Hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		for (PeriodForecast Period : PeriodForecasts)
		{
			// Range is the end hour of the period. At 14:00 the first period with Range above 14
			// is chosen, such as 18 (12-18). Ranges 32, 40 and 48 are above every hour, so they
			// always match once reached. The result follows list order.
			if (Hour < Period.Range)
			{
				return Period;
			}
		}
		
		// Returns null when every period has ended, e.g. at 19:00 when the last period is 18.
		return null;
	}
	
	/**
	 * Devuelve la temperatura minima ("1" en grados Celsius, en otro caso Fahrenheit)
	 */
	public String getMinTemperatureString(String Units)
	{
		// Units must not be null. Fahrenheit uses integer arithmetic truncated toward zero: 21
		// gives 189/5 = 37, plus 32 is 69; -3 gives -27/5 = -5, plus 32 is 27.
		return Units.equals("1") ? 
			String.format("%1$dº", MinTemperature) :
			String.format("%1$dº", ((MinTemperature * 9) / 5) + 32);
	}
	
	/**
	 * Devuelve la temperatura maxima ("1" en grados Celsius, en otro caso Fahrenheit)
	 */
	public String getMaxTemperatureString(String Units)
	{
		return Units.equals("1") ? 
			String.format("%1$dº", MaxTemperature) :
			String.format("%1$dº", ((MaxTemperature * 9) / 5) + 32);
	}
	
	/**
	 * Devuelve el indice UV o "N/A" si no esta disponible
	 */
	public String getUVString()
	{
		// Without a UV value it shows "N/A" instead of a number.
		return UV == null ?
			"N/A" : String.format("%1$d", UV);
	}
}

package com.fendazo.aemetweather.entities;

import com.fendazo.aemetweather.R;

/**
 * Datos de un periodo determinado asociado a un dia
 */
public class PeriodForecast
{
	/** Grupo asociado */
	public DayForecast DayForecast;
	
	/** Rango del periodo del dia */
	public Integer Range;
	
	/** Si es de noche */
	public Boolean Night;
	
	/** Codigo del estado del tiempo */
	public String State = "";
	
	/** Descripcion del estado del tiempo */
	public String StateDescription = "";
	
	/** Temperatura */
	public Integer Temperature;
	
	/** Probabilidad de precipitaciones */
	public Integer Precipitation;
	
	/** Cota de nieve */
	public Integer Snow;
	
	/** Humedad relativa */
	public Integer Humidity;
	
	/** Direccion del viento */
	public String WindDirection = "";
	
	/** Velocidad del viento */
	public Integer WindSpeed;
	
	/**
	 * Devuelve el indicador del rango
	 * 
	 * @return Indicador del rango
	 */
	public int getRangeResource()
	{
		// Returns 0 when Range matches none of the constants. A null Range throws when the switch
		// unboxes it.
		int resource = 0;
		// Quarter periods use their end hour, 6/12/18/24. Half and whole days use 32/40/48 so they
		// cannot clash with those; 12 is already RANGE_0612.
		switch (Range)
		{
			case RANGE_0006: {resource = R.string.range_0006; break;}
			case RANGE_0612: {resource = R.string.range_0612; break;}
			case RANGE_1218: {resource = R.string.range_1218; break;}
			case RANGE_1824: {resource = R.string.range_1824; break;}
			case RANGE_0012: {resource = R.string.range_0012; break;}
			case RANGE_1224: {resource = R.string.range_1224; break;}
			case RANGE_0024: {resource = R.string.range_0024; break;}
		}
		return resource;
	}
	
	/**
	 * Devuelve el indicador del estado del tiempo
	 * 
	 * @return Indicador del estado del tiempo
	 */
	public int getStateResource()
	{
		int resource = 0;
		
		// A trailing "n" marks night and is removed before parsing, so "11n" gives 11. An empty
		// State maps to 0 and ends in time_na. A non-numeric State throws NumberFormatException.
		String StringCode = State.replace("n", "");
		Integer Code = StringCode.equals("") ? 0 : Integer.parseInt(StringCode);
		
		// Any code not listed falls back to time_na.
		switch (Code)
		{
			case 11: {resource = R.string.time_11; break;}
			case 12: {resource = R.string.time_12; break;}
			case 13: {resource = R.string.time_13; break;}
			
			case 14: {resource = R.string.time_14; break;}
			case 15: {resource = R.string.time_15; break;}
			case 16: {resource = R.string.time_16; break;}
			
			case 17: {resource = R.string.time_17; break;}
			case 23: {resource = R.string.time_23; break;}
			case 24: {resource = R.string.time_24; break;}
			
			case 25: {resource = R.string.time_25; break;}
			case 26: {resource = R.string.time_26; break;}
			
			case 33: {resource = R.string.time_33; break;}
			case 34: {resource = R.string.time_34; break;}
			case 35: {resource = R.string.time_35; break;}
			case 36: {resource = R.string.time_36; break;}
			
			case 43: {resource = R.string.time_43; break;}
			case 44: {resource = R.string.time_44; break;}
			case 45: {resource = R.string.time_45; break;}
			case 46: {resource = R.string.time_46; break;}
			
			case 51: {resource = R.string.time_51; break;}
			case 52: {resource = R.string.time_52; break;}
			case 53: {resource = R.string.time_53; break;}
			case 54: {resource = R.string.time_54; break;}
			
			case 61: {resource = R.string.time_61; break;}
			case 62: {resource = R.string.time_62; break;}
			case 63: {resource = R.string.time_63; break;}
			case 64: {resource = R.string.time_64; break;}
			
			case 71: {resource = R.string.time_71; break;}
			case 72: {resource = R.string.time_72; break;}
			case 73: {resource = R.string.time_73; break;}
			case 74: {resource = R.string.time_74; break;}
			
			// Por defecto
			default: {resource = R.string.time_na; break;}
		}
		
		return resource;
	}
	
	/**
	 * Devuelve el indicador del icono del estado del tiempo
	 * 
	 * @return Indicador de un icono
	 */
	public int getIconResource()
	{
		// Starts as time_na, so codes not listed in the switch keep the "not available" icon.
		int resource = R.drawable.time_na;
		
		String StringCode = State.replace("n", "");
		// Night is detected by comparing references with State. This relies on replace returning
		// State itself when it contains no "n".
		Boolean night = StringCode != State;
		Integer Code = StringCode.equals("") ? 0 : Integer.parseInt(StringCode);
		
		// Several codes share one icon. Only some of them have a night variant, so for others such
		// as "15n" night is ignored.
		switch (Code)
		{
			case 11: {resource = night ? R.drawable.time_11n : R.drawable.time_11; break;}
			case 12: {resource = night ? R.drawable.time_12n : R.drawable.time_12; break;}
			case 13: {resource = night ? R.drawable.time_13n : R.drawable.time_13; break;}
			
			case 14: {resource = night ? R.drawable.time_14n : R.drawable.time_14; break;}
			case 15: {resource = R.drawable.time_15; break;}
			case 16: {resource = R.drawable.time_15; break;}
			
			case 17: {resource = night ? R.drawable.time_13n : R.drawable.time_13; break;}
			case 23: {resource = night ? R.drawable.time_43n : R.drawable.time_43; break;}
			case 24: {resource = R.drawable.time_25; break;}
			
			case 25: {resource = R.drawable.time_25; break;}
			case 26: {resource = R.drawable.time_26; break;}
			
			case 33: {resource = night ? R.drawable.time_33n : R.drawable.time_33; break;}
			case 34: {resource = R.drawable.time_34; break;}
			case 35: {resource = R.drawable.time_34; break;}
			case 36: {resource = R.drawable.time_34; break;}
			
			case 43: {resource = night ? R.drawable.time_43n : R.drawable.time_43; break;}
			case 44: {resource = R.drawable.time_46; break;}
			case 45: {resource = R.drawable.time_46; break;}
			case 46: {resource = R.drawable.time_46; break;}
			
			case 51: {resource = night ? R.drawable.time_61n : R.drawable.time_61; break;}
			case 52: {resource = R.drawable.time_62; break;}
			case 53: {resource = R.drawable.time_62; break;}
			case 54: {resource = R.drawable.time_62; break;}
			
			case 61: {resource = night ? R.drawable.time_61n : R.drawable.time_61; break;}
			case 62: {resource = R.drawable.time_62; break;}
			case 63: {resource = R.drawable.time_62; break;}
			case 64: {resource = R.drawable.time_62; break;}
			
			case 71: {resource = night ? R.drawable.time_33n : R.drawable.time_33; break;}
			case 72: {resource = R.drawable.time_34; break;}
			case 73: {resource = R.drawable.time_34; break;}
			case 74: {resource = R.drawable.time_34; break;}
		}
		
		return resource;
	}
	
	/**
	 * Devuelve el indicador de la direccion del viento
	 * 
	 * @return Indicador de la direccion
	 */
	public int getWindResource()
	{
		// Codes are Spanish compass points and must match exactly and in upper case. "O" is west.
		// Any other value gives wind_na.
		int resource = 0;
		if (WindDirection.equals("N")) resource = R.drawable.wind_n;
		else if (WindDirection.equals("S")) resource = R.drawable.wind_s;
		else if (WindDirection.equals("E")) resource = R.drawable.wind_e;
		else if (WindDirection.equals("O")) resource = R.drawable.wind_w;
		else if (WindDirection.equals("NE")) resource = R.drawable.wind_ne;
		else if (WindDirection.equals("NO")) resource = R.drawable.wind_nw;
		else if (WindDirection.equals("SE")) resource = R.drawable.wind_se;
		else if (WindDirection.equals("SO")) resource = R.drawable.wind_sw;
		else resource = R.drawable.wind_na;
		return resource;
	}
	
	/**
	 * Devuelve la velocidad del viento
	 * 
	 * @return Velocidad del viento
	 */
	public String getWindSpeedString(String Units)
	{
		// "1" is km/h. "2" and "3" scale km/h and truncate, e.g. 10 km/h becomes 6 mph and 50 km/h
		// becomes 14 m/s. Any other value falls through to ft/s.
		return Units.equals("1") ? 
			String.format("%1$d km/h", WindSpeed) :
			Units.equals("2") ?
				String.format("%1$d mph", (int)(WindSpeed * 0.62)) :
				Units.equals("3") ?
					String.format("%1$d m/s", (int)(WindSpeed * 0.28)) :
					String.format("%1$d ft/s", (int)(WindSpeed * 0.911));
	}
	
	/**
	 * Devuelve la temperatura
	 * 
	 * @return Temperatura
	 */
	public String getTemperatureString(String Units)
	{
		// Same truncating conversion as the daily values: 21 becomes 69º.
		return Units.equals("1") ? 
			String.format("%1$dº", Temperature) :
			String.format("%1$dº", ((Temperature * 9) / 5) + 32);
	}
	
	/**
	 * Devuelve la precipitacion
	 * 
	 * @return Precipitacion
	 */
	public String getPrecipitationString()
	{
			// "%%" prints a literal percent sign, so 30 gives "30 %".
			return String.format("%1$d %%", Precipitation);
	}
	
	/**
	 * Devuelve la cota de nieve
	 * 
	 * @return Cota de nieve
	 */
	public String getSnowString()
	{
		// Without a snow level it shows "N/A".
		return Snow == null ?
			"N/A" : String.format("%1$d m", Snow);
	}
	
	/** Datos para el rango 00-06 */
	public static final int RANGE_0006 = 6;
	
	/** Datos para el rango 06-12 */
	public static final int RANGE_0612 = 12;
	
	/** Datos para el rango 12-18 */
	public static final int RANGE_1218 = 18;
	
	/** Datos para el rango 18-24 */
	public static final int RANGE_1824 = 24;
	
	/** Datos para el rango 00-12 */
	public static final int RANGE_0012 = 32;
	
	/** Datos para el rango 12-24 */
	public static final int RANGE_1224 = 40;
	
	/** Datos para el rango 00-24 */
	public static final int RANGE_0024 = 48;
}

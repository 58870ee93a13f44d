/*
 * Builds the list Days of daily forecasts from an AEMET forecast XML as a SAX ContentHandler.
 * startElement records the open element and its parent in Node and ParentNode, then creates the
 * DayForecast or finds the PeriodForecast the element belongs to. characters writes the text into
 * that day or period. endElement restores the context, trims the finished day's periods and keeps
 * only days from today on. Days stays null until a prediccion element is reached.
 */
package com.fendazo.aemetweather.xml;

import com.fendazo.aemetweather.entities.DayForecast;
import com.fendazo.aemetweather.entities.PeriodForecast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Implements a parser for the AEMET forecast report format. This parser parses
 * days forecast and period forecast adding them into DayForecast objects. Every
 * day from today on is added to the list Days.
 */
public class WeatherParser implements ContentHandler {
	public List<DayForecast> Days;
	private DayForecast CurrentDay;
	private PeriodForecast CurrentPeriod;
	/**
	 * Only two levels of context are kept: the open element and its parent.
	 */
	private String Node;
	private String ParentNode;
	/**
	 * The constructor truncates Today to midnight, but Hour is set by its initializer before the
	 * constructor body runs, so it holds the current hour.
	 */
	private Calendar Today = Calendar.getInstance();
	private long Hour = Today.get(Calendar.HOUR_OF_DAY);

    public WeatherParser() {
        Today.set(Calendar.HOUR_OF_DAY, 0);
        Today.set(Calendar.MINUTE, 0);
        Today.set(Calendar.SECOND, 0);
        Today.set(Calendar.MILLISECOND, 0);
    }

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		ParentNode = Node;
		Node = localName;

		if (localName.equals("prediccion")) {
			Days = new ArrayList<DayForecast>();
		} else if (localName.equals("dia")) {
			CurrentDay = new DayForecast();
			try {
				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"yyyy-MM-dd");
				// The date parses in the default time zone to local midnight, which is the form
				// endElement compares with Today.
				CurrentDay.Day = dateFormater.parse(atts.getValue("fecha"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (localName.equals("prob_precipitacion")) {
			// Precipitation, snow, wind and sky elements with the same periodo share one
			// PeriodForecast through GetPeriod.
			CurrentPeriod = GetPeriod(atts.getValue("periodo"));
		} else if (localName.equals("cota_nieve_prov")) {
			CurrentPeriod = GetPeriod(atts.getValue("periodo"));
		} else if (localName.equals("viento")) {
			CurrentPeriod = GetPeriod(atts.getValue("periodo"));
		} else if (localName.equals("estado_cielo")) {
			CurrentPeriod = GetPeriod(atts.getValue("periodo"));
			CurrentPeriod.StateDescription = atts.getValue("descripcion");
		} else if (localName.equals("dato")) {
			// Hourly readings give an hour instead of a range, and GetPeriod maps that hour to the
			// six-hour block ending at it.
			CurrentPeriod = GetPeriod(atts.getValue("hora"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// After a child closes its parent is current again; the next sibling resets ParentNode
		// from Node, so maxima after minima still sees temperatura.
		Node = ParentNode;
		ParentNode = "";

		if (localName.equals("dia")) {
            int size = CurrentDay.PeriodForecasts.size();
            // Periods keep their order of first appearance. Seven periods drop the first three,
            // three periods drop the first one, and one or two periods are kept as they are.
            if (size > 4) {
                // keep only the last 4 periods
                for (int index = 0; index < size - 4; index++) {
                    CurrentDay.PeriodForecasts.remove(0);
                }
            } else if (size > 2) {
                for (int index = 0; index < size - 2; index++) {
                    CurrentDay.PeriodForecasts.remove(0);
                }
            }
			Calendar Day = Calendar.getInstance();
			Day.setTime(CurrentDay.Day);

			// Today's periods whose Range does not exceed the current hour are removed; iterating
			// backwards keeps the unvisited indices valid.
			if (Day.compareTo(Today) == 0) {
				for (int i = CurrentDay.PeriodForecasts.size() - 1; i >= 0; i--) {
					if (Hour >= CurrentDay.PeriodForecasts.get(i).Range) {
						CurrentDay.PeriodForecasts.remove(i);
					}
				}
				Days.add(CurrentDay);

			} else if (Day.compareTo(Today) > 0) {
				Days.add(CurrentDay);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (Node.equals("prob_precipitacion")) {
			CurrentPeriod.Precipitation = ParseInteger(ch, start, length);
		} else if (Node.equals("cota_nieve_prov")) {
			CurrentPeriod.Snow = ParseInteger(ch, start, length);
		} else if (Node.equals("direccion")) {
			CurrentPeriod.WindDirection = new String(ch, start, length);
		} else if (Node.equals("velocidad")) {
			CurrentPeriod.WindSpeed = ParseInteger(ch, start, length);
		} else if (Node.equals("estado_cielo")) {
			CurrentPeriod.State = new String(ch, start, length);
		} else if (Node.equals("minima")) {
			// minima, maxima and dato occur under both temperatura and humedad_relativa, so the
			// parent picks the field.
			if (ParentNode.equals("temperatura")) {
				CurrentDay.MinTemperature = ParseInteger(ch, start, length);
			} else if (ParentNode.equals("humedad_relativa")) {
				CurrentDay.MinHumidity = ParseInteger(ch, start, length);
			}
		} else if (Node.equals("maxima")) {
			if (ParentNode.equals("temperatura")) {
				CurrentDay.MaxTemperature = ParseInteger(ch, start, length);
			} else if (ParentNode.equals("humedad_relativa")) {
				CurrentDay.MaxHumidity = ParseInteger(ch, start, length);
			}
		} else if (Node.equals("dato")) {
			if (ParentNode.equals("temperatura")) {
				CurrentPeriod.Temperature = ParseInteger(ch, start, length);
			} else if (ParentNode.equals("humedad_relativa")) {
				CurrentPeriod.Humidity = ParseInteger(ch, start, length);
			}
		} else if (Node.equals("uv_max")) {
			CurrentDay.UV = ParseInteger(ch, start, length);
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * Returns the period of the current day for the given range, creating it
	 * if it does not exist yet.
	 */
	private PeriodForecast GetPeriod(String Range) {
		// A missing range means the whole day, and a bare hour becomes the block ending at it, so
		// "18" becomes "12-18".
		if (Range == null) {
			Range = "00-24";
		} else if (Range.equals("06")) {
			Range = "00-06";
		} else if (Range.equals("12")) {
			Range = "06-12";
		} else if (Range.equals("18")) {
			Range = "12-18";
		} else if (Range.equals("24")) {
			Range = "18-24";
		}

		// A range not listed below keeps the value 0.
		Integer range = 0;
		if (Range.equals("00-06")) {
			range = PeriodForecast.RANGE_0006;
		} else if (Range.equals("06-12")) {
			range = PeriodForecast.RANGE_0612;
		} else if (Range.equals("12-18")) {
			range = PeriodForecast.RANGE_1218;
		} else if (Range.equals("18-24")) {
			range = PeriodForecast.RANGE_1824;
		} else if (Range.equals("00-12")) {
			range = PeriodForecast.RANGE_0012;
		} else if (Range.equals("12-24")) {
			range = PeriodForecast.RANGE_1224;
		} else if (Range.equals("00-24")) {
			range = PeriodForecast.RANGE_0024;
		}

		// Reuse gives one PeriodForecast per range per day, so dato hora="12" finds the object
		// created for periodo="06-12".
		for (PeriodForecast Period : CurrentDay.PeriodForecasts) {
			if (Period.Range.equals(range)) {
				return Period;
			}
		}

		// New periods are appended, and that order is what endElement trims by.
		PeriodForecast Period = new PeriodForecast();
		Period.Range = range;
		CurrentDay.PeriodForecasts.add(Period);

		return Period;
	}

    /**
     * Parses the characters as an integer, returning 0 when they are not a
     * valid number.
     */
    private Integer ParseInteger(char[] ch, int start, int length) {
        Integer value;
        try {
            value = Integer.parseInt(new String(ch, start, length));
        } catch (Exception ex) {
            value = 0;
        }
        return value;
    }
}

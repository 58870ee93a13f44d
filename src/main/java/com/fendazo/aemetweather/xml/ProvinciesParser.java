/*
 * A SAX handler that builds Provincies in document order. Each provincia start creates and appends
 * a province, and each municipio start adds a municipality to the most recent province. Results
 * are read from Provincies once parsing ends.
 */
package com.fendazo.aemetweather.xml;

import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.Province;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser del XML de provincias: cada "provincia" (id, nombre) con sus "municipio" (id, nombre,
 * latitud, longitud) se agrega a la lista Provincies.
 */
public class ProvinciesParser extends DefaultHandler {
	public List<Province> Provincies = new ArrayList<Province>();
	/**
	 * Not cleared on closing tags, so it stays on the last province until the next one starts.
	 */
	private Province CurrentProvince;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Matching uses localName, which SAX fills only when the parser is namespace aware.
		if (localName.equals("provincia")) {
			CurrentProvince = new Province();
			CurrentProvince.Name = atts.getValue("nombre");
			Provincies.add(CurrentProvince);
		} else if (localName.equals("municipio")) {
			Municipality municipality = new Municipality();
			municipality.Key = atts.getValue("id");
			municipality.Name = atts.getValue("nombre");
			// latitud and longitud must be present and numeric, or Double.valueOf throws and
			// parsing stops.
			municipality.Latitude = Double.valueOf(atts.getValue("latitud"));
			municipality.Longitude = Double.valueOf(atts.getValue("longitud"));
			CurrentProvince.Municipalities.add(municipality);
		}
	}
}

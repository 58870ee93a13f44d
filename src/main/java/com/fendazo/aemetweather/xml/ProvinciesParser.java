package com.fendazo.aemetweather.xml;

import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.Province;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Parser del XML de provincias: cada "provincia" (id, nombre) con sus "municipio" (id, nombre,
 * latitud, longitud) se agrega a la lista Provincies.
 */
public class ProvinciesParser implements ContentHandler {
	public List<Province> Provincies = new ArrayList<Province>();
	private Province CurrentProvince;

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
		if (localName.equals("provincia")) {
			CurrentProvince = new Province();
			CurrentProvince.Name = atts.getValue("nombre");
			Provincies.add(CurrentProvince);
		} else if (localName.equals("municipio")) {
			Municipality municipality = new Municipality();
			municipality.Key = atts.getValue("id");
			municipality.Name = atts.getValue("nombre");
			municipality.Latitude = Double.valueOf(atts.getValue("latitud"));
			municipality.Longitude = Double.valueOf(atts.getValue("longitud"));
			CurrentProvince.Municipalities.add(municipality);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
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
}

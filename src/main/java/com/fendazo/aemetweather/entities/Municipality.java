/*
 * One entity for two stores: the capitalized fields are columns of the older Ada-framework table,
 * which ProvinciesParser fills from the provinces XML, and the lower-case fields serve Firestore.
 * DownloadForecast fetches the raw forecast XML for Key and leaves parsing to the caller.
 */
package com.fendazo.aemetweather.entities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.desandroid.framework.ada.Entity;
import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;
import com.fendazo.aemetweather.exceptions.ConnectivityException;
import com.fendazo.aemetweather.exceptions.NetworkException;
import com.google.firebase.firestore.GeoPoint;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Municipio: columnas de la base de datos antigua y campos de Firestore del programa
 */
@Table(name="Municipalities")
public class Municipality extends Entity
{
	/** Codigo AEMET */
	@TableField(name="Key", datatype=7)
	public String Key = null;
	
	/** Nombre */
	@TableField(name="Name", datatype=7)
	public String Name = null;
	
	/** Provincia */
	@TableField(name="Province", datatype=11)
	public Province Province = null;
	
	/** Latitud */
	@TableField(name="Latitude")
	public Double Latitude = null;
	
	/** Longitud */
	@TableField(name="Longitude")
	public Double Longitude = null;
	
	/** Favorito */
	@TableField(name="Favorite")
	public Boolean Favorite = false;
	
	/** Campos de Firestore (el id es el codigo AEMET) */
	public String id;
	public String name;
	public Province province;
	public GeoPoint position;
	
	/**
	 * Descarga el XML con la prediccion del municipio
	 * 
	 * @return XML de la prediccion
	 */
	public String DownloadForecast(Context context) throws ConnectivityException, NetworkException
	{
		// No active network, or one that is not connected, throws ConnectivityException before any
		// request is tried.
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			throw new ConnectivityException();
		}
		
		try
		{
			// The aemet.server property, when set, replaces the default server and is used as a
			// prefix exactly as given, path included. Key "12345" requests
			// /xml/municipios/localidad_12345.xml on that server.
			HttpGet get = new HttpGet(URI.create(System.getProperty("aemet.server", "http://www.aemet.es") + "/xml/municipios/localidad_" + Key + ".xml"));
			HttpResponse res = new DefaultHttpClient().execute(get);
			// Any status other than 200 ends in NetworkException.
			if (res.getStatusLine().getStatusCode() != 200)
			{
				throw new NetworkException();
			}
			// UTF-8 applies only when the response names no charset.
			return EntityUtils.toString(res.getEntity(), "UTF-8");
		}
		catch (IOException e)
		{
			// Timeouts and other I/O failures become the same NetworkException as a bad status.
			throw new NetworkException();
		}
	}
}

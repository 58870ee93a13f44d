package com.fendazo.aemetweather.entities;

import com.desandroid.framework.ada.Entity;
import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.util.Date;

/**
 * Registro de actividad
 */
@Table(name="Logs")
public class Log extends Entity
{
	/** Fecha de creacion */
	@TableField(name="Created", datatype=8)
	public Date Created = null;
	
	/** Mensaje */
	@TableField(name="Message", datatype=7)
	public String Message = null;
}

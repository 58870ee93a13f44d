package com.fendazo.aemetweather.entities;

import com.desandroid.framework.ada.Entity;
import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorite copies only name from this, not id.
 */
@Table(name="Provinces")
public class Province extends Entity {

    public String id;

    public String name;

    /** Nombre (columna de la base de datos antigua) */
    @TableField(name="Name", datatype=7)
    public String Name;

    /** Municipios de la provincia (los rellena ProvinciesParser) */
    public List<Municipality> Municipalities = new ArrayList<Municipality>();

}

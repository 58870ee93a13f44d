// Small working replacement, written for this project, of the Ada ORM (not served by any registry): one SQLite database
// ("database.db") whose tables follow the @Table/@TableField entities of the ObjectSets made on it (created when missing),
// with backup/restore of the database file to/from BACKUP_database.db.bak in a folder. Values always go in as parameters.
package com.desandroid.framework.ada;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.desandroid.framework.ada.annotations.Table;
import com.desandroid.framework.ada.annotations.TableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObjectContext
{
	private static final String DATABASE = "database.db";

	private Context context;

	private SQLiteDatabase database;

	private final List<ObjectSet<?>> sets = new ArrayList<ObjectSet<?>>();

	public ObjectContext(Context pContext)
	{
		context = pContext;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context pContext)
	{
		context = pContext;
	}

	/** Copia el fichero de la base de datos a la carpeta */
	public synchronized Boolean backup(File folder)
	{
		return copy(close(), new File(folder, "BACKUP_" + DATABASE + ".bak"));
	}

	/** Sustituye la base de datos por la copia de la carpeta */
	public synchronized Boolean restore(File folder)
	{
		File backup = new File(folder, "BACKUP_" + DATABASE + ".bak");
		if (!backup.exists()) return false;
		File file = close();
		SQLiteDatabase.deleteDatabase(file);
		return copy(backup, file);
	}

	/** Vacia todas las tablas (y los conjuntos en memoria) */
	public synchronized void deleteDatabase()
	{
		for (ObjectSet<?> set : sets)
		{
			getDatabase().delete(quote(table(set.type)), null, null);
			set.clear();
		}
	}

	synchronized void register(ObjectSet<?> set)
	{
		sets.add(set);
		getDatabase().execSQL(create(set.type));
	}

	synchronized SQLiteDatabase getDatabase()
	{
		if (database == null)
		{
			database = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
			for (ObjectSet<?> set : sets) database.execSQL(create(set.type));
		}
		return database;
	}

	/** Closes the database (writing everything to its file) and returns the file */
	private File close()
	{
		if (database != null) database.close();
		database = null;
		return context.getDatabasePath(DATABASE);
	}

	private static Boolean copy(File from, File to)
	{
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			byte[] data = new byte[8192];
			int count;
			while ((count = in.read(data)) != -1) out.write(data, 0, count);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	static String quote(String name)
	{
		return "\"" + name + "\"";
	}

	static String table(Class<?> type)
	{
		return type.getAnnotation(Table.class).name();
	}

	private static List<Field> columns(Class<?> type)
	{
		List<Field> columns = new ArrayList<Field>();
		for (Field field : type.getFields())
		{
			if (field.isAnnotationPresent(TableField.class)) columns.add(field);
		}
		return columns;
	}

	private static String column(Field field)
	{
		return field.getAnnotation(TableField.class).name();
	}

	private static String create(Class<?> type)
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(table(type)) + " (\"ID\" INTEGER PRIMARY KEY");
		for (Field field : columns(type))
		{
			Class<?> java = field.getType();
			sql.append(", ").append(quote(column(field))).append(java == String.class ? " TEXT"
				: java == Double.class || java == Float.class ? " REAL" : " INTEGER");
		}
		return sql.append(")").toString();
	}

	/** Inserts a new entity (no ID yet) or updates a modified one (status 2); others are left as they are */
	synchronized void save(Entity entity) throws Exception
	{
		if (entity.ID != null && entity.status != 2) return;
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass()))
		{
			Object value = field.get(entity);
			String column = column(field);
			if (value == null) values.putNull(column);
			else if (value instanceof String) values.put(column, (String)value);
			else if (value instanceof Double || value instanceof Float) values.put(column, ((Number)value).doubleValue());
			else if (value instanceof Number) values.put(column, ((Number)value).longValue());
			else if (value instanceof Boolean) values.put(column, (Boolean)value ? 1 : 0);
			else if (value instanceof Date) values.put(column, ((Date)value).getTime());
			else values.put(column, ((Entity)value).ID);
		}
		String table = quote(table(entity.getClass()));
		if (entity.ID == null) entity.ID = getDatabase().insertOrThrow(table, null, values);
		else getDatabase().update(table, values, "ID = ?", new String[] { entity.ID.toString() });
		entity.status = 0;
	}

	synchronized <T extends Entity> List<T> query(Class<T> type, boolean distinct, String where, String[] args, String orderBy,
		String groupBy, String having, String limit) throws Exception
	{
		List<T> found = new ArrayList<T>();
		try (Cursor cursor = getDatabase().query(distinct, quote(table(type)), null, where, args, groupBy, having, orderBy, limit))
		{
			while (cursor.moveToNext()) found.add(read(type, cursor));
		}
		return found;
	}

	private <T extends Entity> T read(Class<T> type, Cursor cursor) throws Exception
	{
		T entity = type.getConstructor().newInstance();
		entity.ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
		for (Field field : columns(type))
		{
			int index = cursor.getColumnIndex(column(field));
			Class<?> java = field.getType();
			Object value = null;
			if (index < 0 || cursor.isNull(index)) value = null;
			else if (java == String.class) value = cursor.getString(index);
			else if (java == Boolean.class) value = cursor.getLong(index) != 0;
			else if (java == Double.class) value = cursor.getDouble(index);
			else if (java == Float.class) value = cursor.getFloat(index);
			else if (java == Integer.class) value = cursor.getInt(index);
			else if (java == Long.class) value = cursor.getLong(index);
			else if (java == Date.class) value = new Date(cursor.getLong(index));
			else
			{
				// Referencia a otra entidad: se carga por su ID
				List<? extends Entity> list = query(java.asSubclass(Entity.class), false, "ID = ?",
					new String[] { cursor.getString(index) }, null, null, null, null);
				value = list.isEmpty() ? null : list.get(0);
			}
			field.set(entity, value);
		}
		return entity;
	}
}

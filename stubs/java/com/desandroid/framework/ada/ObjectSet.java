// Small working replacement, written for this project, of the Ada ORM (not served by any registry): the list of one
// entity type's rows. fill() loads rows into the list (and into its ArrayAdapter, on the main thread); search() returns
// rows without touching the list; save() stores the list's new and modified entities.
package com.desandroid.framework.ada;

import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.desandroid.framework.ada.exceptions.AdaFrameworkException;

import java.util.ArrayList;
import java.util.List;

public class ObjectSet<T extends Entity> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	final Class<T> type;

	private final ObjectContext context;

	private ArrayAdapter<T> adapter;

	public ObjectSet(Class<T> pType, ObjectContext pContext)
	{
		type = pType;
		context = pContext;
		context.register(this);
	}

	public void setAdapter(ArrayAdapter<T> pAdapter)
	{
		adapter = pAdapter;
	}

	public void fill() throws AdaFrameworkException
	{
		fill(null, null, null, null, null);
	}

	public void fill(String where, String[] args, String orderBy) throws AdaFrameworkException
	{
		fill(where, args, orderBy, null, null);
	}

	public void fill(String where, String[] args, String orderBy, Integer offset, Integer limit) throws AdaFrameworkException
	{
		final List<T> rows = search(false, where, args, orderBy, null, null, offset, limit);
		clear();
		addAll(rows);

		final ArrayAdapter<T> target = adapter;
		if (target == null) return;
		Runnable show = new Runnable()
		{
			@Override
			public void run()
			{
				target.clear();
				target.addAll(rows);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) show.run();
		else new Handler(Looper.getMainLooper()).post(show);
	}

	public List<T> search(boolean distinct, String where, String[] args, String orderBy, String groupBy, String having,
		Integer offset, Integer limit) throws AdaFrameworkException
	{
		try
		{
			return context.query(type, distinct, where, args, orderBy, groupBy, having,
				limit == null ? null : (offset == null ? "" : offset + ",") + limit);
		}
		catch (Exception e)
		{
			throw new AdaFrameworkException(e);
		}
	}

	public T getElementByID(Long id) throws AdaFrameworkException
	{
		List<T> rows = search(false, "ID = ?", new String[] { id.toString() }, null, null, null, null, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public void save() throws AdaFrameworkException
	{
		for (T entity : this) save(entity);
	}

	public void save(T entity) throws AdaFrameworkException
	{
		try
		{
			context.save(entity);
		}
		catch (Exception e)
		{
			throw new AdaFrameworkException(e);
		}
	}
}

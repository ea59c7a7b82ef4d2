// Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils: keeps beans in SQLite, one table per bean class made from its fields (save, findAll, deleteAll).
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils db = instances.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			instances.put(path, db);
		}
		return db;
	}

	/** 插入一条记录；id为0的整数主键由数据库分配，并写回bean */
	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		ContentValues values = new ContentValues();
		Field autoId = null;
		try {
			for (Field f : columns(type)) {
				Object value = f.get(entity);
				if (isId(f) && isInteger(f.getType()) && (value == null || ((Number) value).longValue() == 0)) {
					autoId = f;
					continue;
				}
				put(values, f.getName(), value);
			}
			long rowId = database.insertOrThrow(tableName(type), null, values);
			if (autoId != null) {
				setNumber(autoId, entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		// A missing table is created here, so the result is an empty list; xUtils' DbUtils returns
		// null from findAll when the table does not exist.
		createTableIfNotExist(type);
		List<Field> fields = columns(type);
		String orderBy = null;
		if (selector.getOrderColumn() != null) {
			Field order = null;
			for (Field f : fields) {
				if (f.getName().equals(selector.getOrderColumn())) {
					order = f;
				}
			}
			if (order == null) {
				throw new DbException("no column " + selector.getOrderColumn() + " in " + type.getName());
			}
			orderBy = "\"" + order.getName() + "\"" + (selector.isDesc() ? " DESC" : " ASC");
		}
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.query(tableName(type), null, null, null, null, null, orderBy);
			while (c.moveToNext()) {
				T entity = type.newInstance();
				for (Field f : fields) {
					int index = c.getColumnIndex(f.getName());
					if (index >= 0 && !c.isNull(index)) {
						read(c, index, f, entity);
					}
				}
				result.add(entity);
			}
		} catch (InstantiationException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		// A missing table is created before deleting here; xUtils' DbUtils simply returns when the
		// table does not exist.
		createTableIfNotExist(entityType);
		try {
			database.delete(tableName(entityType), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private synchronized void createTableIfNotExist(Class<?> type) throws DbException {
		if (createdTables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
		boolean first = true;
		boolean hasId = false;
		for (Field f : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			// Only a field named id or _id becomes the primary key in this stub; xUtils also takes
			// a field marked with its @Id annotation.
			if (isId(f) && !hasId) {
				hasId = true;
				sql.append(isInteger(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		if (first) {
			throw new DbException("no columns in " + type.getName());
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		createdTables.add(type);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/** bean和它父类的实例字段中能存的那些 */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
			for (Field f : t.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (isInteger(t) || t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		// Other types, such as java.util.Date or byte[], are left out of the table and never
		// stored in this stub, while xUtils' DbUtils converts those into columns as well.
		return null;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, value.toString());
		}
	}

	private static void setNumber(Field f, Object entity, long value) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, (int) value);
		} else {
			f.set(entity, value);
		}
	}

	private static void read(Cursor c, int index, Field f, Object entity) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(index));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(index));
		} else if (t == short.class || t == Short.class) {
			f.set(entity, c.getShort(index));
		} else if (t == byte.class || t == Byte.class) {
			f.set(entity, (byte) c.getInt(index));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(index) != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(index));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(index));
		} else if (t == char.class || t == Character.class) {
			String s = c.getString(index);
			if (s.length() > 0) {
				f.set(entity, s.charAt(0));
			}
		} else {
			f.set(entity, c.getString(index));
		}
	}
}

/*
 * A single process-wide SQLiteOpenHelper that builds its schema from a SQL script in a raw
 * resource and maps query rows onto annotated classes by reflection. setup() must run first: it
 * stores the path, script id and version in static fields that the constructor reads, and
 * getInstance() throws until then. The constructor splits the script into statements, which
 * onCreate runs and onUpgrade reruns. Query results go to cursorToEntity, cursorToEntityList,
 * cursorToMaps or queryString, which consume and close the cursor; createEntity fills each
 * DbFieldInfo field from its column or an alias, converting the text through wrapper String
 * constructors.
 */
package com.quatatec.enter.helper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SqliteHelper";
    private static final String DB_FILE_NAME = "database.db3";

    /**
     * Parsed from the raw script in the constructor; it must be set before the first database
     * open, because onCreate and onUpgrade read it.
     */
    private String[] sqlStatements;
    /**
     * Forced to false by setup() when external storage is not mounted.
     */
    private static boolean useExternalStorage = false;
    private static int rawResId;
    private static int dbVersion = 1;
    private static String dbPath;
    /**
     * Shared instance; null until setup() and again after release().
     */
    private static SqliteHelper instance;

    /**
     * Maps each primitive type to its wrapper and String to itself; the wrappers both mark a field
     * type as supported and convert column text through their String constructors.
     */
    private static Map<Class<?>, Class<?>> TYPE_MAP = new HashMap<>();

    static {
        TYPE_MAP.put(int.class, Integer.class);
        TYPE_MAP.put(long.class, Long.class);
        TYPE_MAP.put(float.class, Float.class);
        TYPE_MAP.put(double.class, Double.class);
        TYPE_MAP.put(boolean.class, Boolean.class);
        TYPE_MAP.put(byte.class, Byte.class);
        TYPE_MAP.put(short.class, Short.class);
        TYPE_MAP.put(String.class, String.class);
    }

    /**
     * 判断是否支持当前字段的数据类型
     *
     * @param type Class
     * @return boolean
     */
    public static boolean isSupportedType(Class<?> type) {
        // Accepts either side of the map, so int and Integer both count as supported; char appears
        // on neither side and does not.
        return TYPE_MAP.containsKey(type) || TYPE_MAP.containsValue(type);
    }

    /**
     * 转换基本类型为封装类型
     *
     * @param type Class
     * @return Class
     */
    public static Class<?> toWrapperType(Class<?> type) {
        // Primitives map to wrappers, e.g. int to Integer; a wrapper or String is not a key, gets
        // null, and is returned unchanged.
        Class<?> out = TYPE_MAP.get(type);
        return out == null ? type : out;
    }

    /**
     * 释放SQLiteOpenHelper实例（用于关闭数据库）
     */
    public static synchronized void release() {
        // Closing and clearing lets a later setup() build a fresh instance with new parameters.
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * 初始化组件
     *
     * @param context    上下文
     * @param dbPath     数据库存储路径（可以是绝对路径或文件名）
     * @param useOutdir  是否使用外部存储，dbPath为文件名时有效
     * @param rawResId   原始执行SQL脚本资源ID
     * @param dbVersion  数据库版本
     */
    public static synchronized void setup(Context context, String dbPath, boolean useOutdir, int rawResId, int dbVersion) {
        // Only the first call takes effect; later calls are ignored until release(), even when
        // they pass different arguments.
        if (instance == null) {
            SqliteHelper.useExternalStorage = useOutdir;
            SqliteHelper.rawResId = rawResId;
            SqliteHelper.dbVersion = dbVersion;

            // When the external volume is not mounted, the path is used as given.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                SqliteHelper.useExternalStorage = false;
            }

            if (SqliteHelper.useExternalStorage) {
                // E.g. dbPath "app.db" becomes the external storage root plus "/Android/app.db".
                SqliteHelper.dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/" + dbPath;
            } else {
                // Handed to SQLiteOpenHelper as its name, so a bare file name lands in the app's
                // private database directory.
                SqliteHelper.dbPath = dbPath;
            }

            // The static fields above must be assigned first, because the constructor passes
            // dbPath and dbVersion to super().
            instance = new SqliteHelper(context);
        }
    }

    /**
     * 获取组件实例
     *
     * @return SqliteHelper
     */
    public static synchronized SqliteHelper getInstance() {
        if (instance == null) {
            // Thrown when setup() has not run yet or release() has cleared the instance.
            throw new IllegalAccessError("SqliteHelper instance is NULL, please call SqliteHelper.setup() method first..");
        }
        return instance;
    }

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    protected SqliteHelper(Context context) {
        super(context, dbPath, null, dbVersion);

        // Read before the open below, since that open may call onCreate or onUpgrade, which
        // execute these statements; an invalid rawResId throws here.
        sqlStatements = readSqlStatements(context.getResources().openRawResource(rawResId));

        try {
            // Opens the database now, so any create or upgrade runs during construction.
            this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            // 打开失败时处理数据库文件后重试
            DbFileUtils.repair(dbPath);
            // A second failure after the repair is not caught and propagates out of setup().
            this.getReadableDatabase();
        }
    }

    /**
     * 创建 database files
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (sqlStatements != null) {
            // Each statement runs on its own: a failing one is printed and skipped while the rest
            // still run, so the schema can end up partial.
            for (String sql : sqlStatements) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 当版本升级的时候，进行数据库跟新
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "SqlLiteHelper onUpgrade");
        // Reruns the whole create script against the existing database; nothing is dropped here,
        // and statements that fail on the current schema are skipped inside onCreate.
        onCreate(db);
    }

    /**
     * 获取sql脚本资源对象
     *
     * @param in InputStream
     * @return String[]
     */
    public String[] readSqlStatements(InputStream in) {
        // The whole script is gathered into one buffer and split on ';' only at the end.
        StringBuffer sqls = new StringBuffer();
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Drops any non-blank line whose first non-blank character is outside the
                    // class [a-zA-z], e.g. "-- note" or a line starting with ")"; blank lines are
                    // kept but add only a space.
                    if (line.trim().length() > 0 && !line.trim().substring(0, 1).matches("[a-zA-z]+")) {
                        continue;
                    }
                    // Each line is joined after a space, so "CREATE TABLE" followed by "t(id)" on
                    // the next line becomes " CREATE TABLE t(id)".
                    sqls.append(' ').append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Any ';' ends a statement, even inside quoted text; split drops trailing empty pieces,
        // but a null stream yields a single empty statement.
        return sqls.toString().split(";");
    }

    public long insert(String table, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the new row id, or -1 when the insert fails.
        return db.insert(table, null, values);
    }

    public long replace(String table, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Inserts the row, or replaces the row it conflicts with on a unique or primary key;
        // returns the row id or -1.
        return db.replace(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the number of rows changed.
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the number of rows deleted; a null whereClause deletes every row.
        return db.delete(table, whereClause, whereArgs);
    }

    public boolean executeSql(String sql, Object... bindArgs) {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            // Any exception is logged and turned into a false result instead of propagating.
            Log.e(TAG, "executeSQL is error :" + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * 批量执行SQL语句，在事务中执行
     *
     * @param sqls     SQL语句数组
     * @param bindArgs SQL中可能包含的动态值
     * @return boolean
     */
    public boolean executeSqlBatch(String sqls[], Object... bindArgs) {
        boolean result = true;

        // A null array returns true without opening the database.
        if (sqls != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                for (String sql : sqls) {
                    // The same bindArgs are bound to every statement, so each statement must take
                    // the same placeholders.
                    db.execSQL(sql, bindArgs);
                }
                // Reached only when every statement ran; otherwise endTransaction rolls all of
                // them back and the method returns false.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * 查询单个实体
     *
     * @param sql      SQL语句
     * @param cls      结果类型
     * @param bindArgs SQL中包含动态占位符，则该值有效
     * @return T
     */
    public <T> T queryEntity(String sql, Class<T> cls, String... bindArgs) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        // A null or empty bindArgs is passed to rawQuery as null.
        if (bindArgs == null || bindArgs.length <= 0) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = db.rawQuery(sql, bindArgs);
        }
        // Maps only the first row; null when there are no rows or the mapping fails.
        return cursorToEntity(cursor, cls);
    }

    /**
     * 查询实体列表
     *
     * @param sql      SQL语句
     * @param cls      结果类型
     * @param bindArgs SQL中包含动态占位符，则该值有效
     * @return List<T>
     */
    public <T> List<T> queryEntityList(String sql, Class<T> cls, String... bindArgs) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor cursor = null;
        if (bindArgs == null || bindArgs.length <= 0) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = db.rawQuery(sql, bindArgs);
        }

        // An empty result gives an empty list, never null.
        return cursorToEntityList(cursor, cls);
    }

    /**
     * 查询单个实体
     *
     * @param cls 结果类型
     * @return T
     */
    public <T> T queryEntity(Class<T> cls, boolean distinct, String table, String[] columns,
                             String selection, String[] selectionArgs, String groupBy,
                             String having, String orderBy, String limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        return cursorToEntity(cursor, cls);
    }

    /**
     * 查询实体列表
     *
     * @param cls 结果类型
     * @return List<T>
     */
    public <T> List<T> queryEntityList(Class<T> cls, boolean distinct, String table, String[] columns,
                                       String selection, String[] selectionArgs, String groupBy,
                                       String having, String orderBy, String limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        return cursorToEntityList(cursor, cls);
    }

    /**
     * 查询Map列表
     *
     * @param sql      SQL语句
     * @param bindArgs SQL中包含动态占位符，则该值有效
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> queryMaps(String sql, String... bindArgs) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        if (bindArgs == null || bindArgs.length <= 0) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = db.rawQuery(sql, bindArgs);
        }
        return cursorToMaps(cursor);
    }

    /**
     * 查询字符串
     *
     * @param sql      SQL语句
     * @param bindArgs SQL中包含动态占位符，则该值有效
     * @return String
     */
    public String queryString(String sql, String... bindArgs) {
        SQLiteDatabase db = this.getReadableDatabase();

        String result = null;

        Cursor cursor = null;
        if (bindArgs == null || bindArgs.length <= 0) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = db.rawQuery(sql, bindArgs);
        }

        // Takes the first column of the first row; null when there are no rows or that value is
        // SQL NULL.
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();

        return result;
    }

    /**
     * 游标转换成实体
     *
     * @param cursor Cursor
     * @param cls    Class
     * @return T
     */
    public <T> T cursorToEntity(Cursor cursor, Class<T> cls) {
        T entity = null;
        try {
            // moveToNext from the starting position before the first row lands on row 0.
            if (cursor != null && cursor.moveToNext()) {
                entity = createEntity(cursor, cls);
            }
        } catch (Exception e) {
            // Mapping errors, such as a class without a no-argument constructor, are logged and
            // the method returns null.
            Log.w(TAG, "cursorToEntity error:" + e.getMessage());
        } finally {
            // The cursor is closed on every path, so callers must not reuse it.
            cursor.close();
        }
        return entity;
    }

    /**
     * 游标转换成实体列表
     *
     * @param cursor Cursor
     * @param cls    Class
     * @return List<T>
     */
    public <T> List<T> cursorToEntityList(Cursor cursor, Class<T> cls) {
        List<T> entities = new ArrayList<T>();
        if (cursor != null) {
            T entity = null;
            while (cursor.moveToNext()) {
                try {
                    entity = createEntity(cursor, cls);
                } catch (Exception e) {
                    Log.w(TAG, "cursorToEntityList error:" + e.getMessage());
                    // The first row that fails to map ends the loop; the rows mapped so far are
                    // returned.
                    break;
                }
                if (entity != null) {
                    entities.add(entity);
                }
            }
            cursor.close();
        }
        return entities;
    }

    /**
     * 游标转换成Map列表
     *
     * @param cursor Cursor
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> cursorToMaps(Cursor cursor) {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        if (cursor.moveToFirst()) {
            do {
                Map<String, Object> resultMap = new HashMap<String, Object>();
                for (String columnName : cursor.getColumnNames()) {
                    int columnIndex = cursor.getColumnIndex(columnName);
                    // Every value is read as text, e.g. an integer 7 becomes "7" and NULL becomes
                    // null; duplicate column names collapse into one key.
                    resultMap.put(columnName, cursor.getString(columnIndex));
                }
                maps.add(resultMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return maps;
    }

    /**
     * 创建实体对象
     *
     * @param cursor Cursor
     * @param cls    Class
     * @return T
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private <T> T createEntity(Cursor cursor, Class<T> cls) throws Exception {
        // cls must have a no-argument constructor; without one the lookup below throws and the
        // calling cursor method logs it.
        T entity = null;

        //构造器可能为私有，需要设置为可访问
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        entity = constructor.newInstance();

        // Includes inherited fields, so annotated fields of superclasses are filled as well.
        List<Field> fields = getAllFields(cls);
        for (Field field : fields) {
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }

            try {
                // Failures are handled per field: a bad column is printed, that field keeps its
                // default, and the other fields are still set.
                setFieldValue(entity, field, cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    private void setFieldValue(Object entity, Field field, Cursor cursor) throws Exception, IllegalAccessException {
        String columnName;
        Class<?> fieldType = field.getType();
        DbFieldInfo fieldInfo = field.getAnnotation(DbFieldInfo.class);
        // Fields without DbFieldInfo are left untouched.
        if (fieldInfo != null) {//区分要被映射到表格的字段属性
            // Lowercased and trimmed before lookup, e.g. " User_Name" becomes "user_name".
            columnName = fieldInfo.columnName().toLowerCase().trim();
            String[] aliasNames = fieldInfo.aliasNames();
            String defaultValue = fieldInfo.defaultValue();
            int size = fieldInfo.columnLength();
            if (isSupportedType(fieldType)) {
                Class<?> wrapperClass = toWrapperType(fieldType);
                //获取当前Field的列的索引
                int columnIndex = cursor.getColumnIndex(columnName);
                // When the main column is absent, the aliases are tried in order and the first one
                // present wins; after that, columnName only feeds the log lines.
                if (columnIndex == -1) {
                    if (aliasNames != null && aliasNames.length > 0) {
                        for (String aliasName : aliasNames) {
                            columnIndex = cursor.getColumnIndex(aliasName.toLowerCase().trim());
                            if (columnIndex != -1) {
                                columnName = aliasName;
                                break;
                            }
                        }
                    }
                }

                if (columnIndex != -1) {//列
                    String attrValue = cursor.getString(columnIndex);
                    // The default applies only when the column holds SQL NULL and the default is
                    // non-empty.
                    if (attrValue == null && !TextUtils.isEmpty(defaultValue)) {
                        attrValue = defaultValue;
                    }
                    if (attrValue != null) {
                        // A positive columnLength truncates the text, e.g. length 4 turns "abcdef"
                        // into "abcd"; 0 keeps it whole.
                        if (size > 0 && attrValue.length() > size) {
                            attrValue = attrValue.substring(0, size);
                        }
                        try {
                            Object value = null;
                            if (wrapperClass == String.class) {
                                // Built through the wrapper's String constructor, e.g. "42"
                                // becomes Integer 42; "abc" for an Integer field throws, and
                                // Boolean is true only for "true" in any letter case.
                                value = wrapperClass.getConstructor(String.class).newInstance(attrValue);
                            } else {
                                value = wrapperClass.getConstructor(String.class).newInstance(attrValue);
                            }
                            Log.d(TAG, "columName=" + columnName + " ;field=" + field.getName() + "[" + field.getType() + "]");
                            // Field.set unboxes the wrapper when the field is primitive.
                            field.set(entity, value);
                        } catch (Exception e) {
                            Log.e(TAG, "catch value fail: columName=" + columnName + " ;field=" + field.getName() + "[" + field.getType() + "]");
                            // Rethrown so that createEntity prints it and moves on to the next
                            // field.
                            throw new Exception(e);
                        }
                    }
                }
            } else {//子类对象
                // A field of unsupported type whose class carries DbClassInfo is filled
                // recursively from the same cursor row, so its columns must be in this row's
                // result.
                DbClassInfo classInfo = fieldType.getAnnotation(DbClassInfo.class);
                if (classInfo != null) {
                    Object childEntity = createEntity(cursor, (Class<Object>) fieldType);
                    field.set(entity, childEntity);
                }
            }
        }
    }

    /**
     * 获取类及超类中的所用属性
     *
     * @param cls Class<?>
     * @return List<Field>
     */
    private static List<Field> getAllFields(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        // The class's own fields come first, then each ancestor's fields in turn.
        Collections.addAll(list, cls.getDeclaredFields());
        addSuperclassFields(list, cls);
        return list;
    }

    /**
     * 获取超类中的所用属性
     *
     * @param results List<Field>
     * @param cls     Class<?>
     */
    private static void addSuperclassFields(List<Field> results, Class<?> cls) {
        Class<?> superclass = cls.getSuperclass();
        // Object, which declares fields on some runtimes, has no superclass.
        if (superclass == null) {
            return;
        }
        Field[] superclassFields = superclass.getDeclaredFields();
        // Recursion stops at the first ancestor that declares no fields, so fields of classes
        // above it are not collected.
        if (superclassFields.length > 0) {
            Collections.addAll(results, superclassFields);
            addSuperclassFields(results, superclass);
        }
    }
}

/*
 * Wraps Android SharedPreferences as one process-wide key-value store, created eagerly and reached
 * through getInstance. init must run first, because it records the context and the base file name
 * and opens the main preferences file used by the single-file methods. Objects and lists are
 * stored as JSON strings through JsonUtil. List lookup and list update match elements by the key
 * each element returns from IKeyValue. The appId overloads open a separate file per id, named from
 * the base name, so several stores can sit side by side.
 */
package com.brivitro.framework.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitro.framework.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * SharePrefrence持久化存储封装类
 *
 */
public class DataManager {

    /**
     * Main preferences file. It stays null until init runs, so most methods throw
     * NullPointerException before then; putFloat and getInt check for null and instead do nothing
     * or return 0.
     */
    private SharedPreferences db;
    private String dbName;
    private Context context;

    /**
     * Private so that the eagerly built instance below is the only one.
     */
    private DataManager() {
    }

    /**
     * 初始化SharedPreference
     *
     * @param ctx    当前上下文
     * @param dbName 数据库名
     */
    public void init(Context ctx, String dbName) {
        this.context = ctx;
        this.dbName = dbName;
        // MODE_PRIVATE keeps the file to this app. Calling init again points every later call at
        // the new file.
        this.db = this.context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
    }

    private static DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    public DataManager putString(String key, String value) {
        // apply writes asynchronously, and returning this lets calls chain, e.g. putString(a,
        // x).putString(b, y).
        this.db.edit().putString(key, value).apply();
        return this;
    }

    public String getString(String key) {
        // A missing key and a stored empty string both give ""; use isExisted to tell them apart.
        return this.db.getString(key, "");
    }

    public void putObject(String key, Object obj) {
        // commit writes synchronously; its success flag is discarded.
        this.db.edit().putString(key, JsonUtil.toJson(obj)).commit();
    }

    public <T> T getObject(String key, Class<T> tClass) {
        // The null default lets an absent key return null without trying to parse a placeholder.
        String data = this.db.getString(key, null);
        if (null != data) {
            return JsonUtil.fromJson(data, tClass);
        }
        return null;
    }

    public void putList(String key, List objs) {
        this.putObject(key, objs);
    }

    public <T> T getListObject(String key, String valueKey, Class<T> tClass) {
        // Every element must implement IKeyValue, or the cast below throws ClassCastException. The
        // first element whose key equals valueKey is returned, or null if none matches;
        // Objects.equals also matches two null keys.
        List<T> lst = getList(key, tClass);
        for (int i = 0; i < lst.size(); i++) {
            T tClassValue = lst.get(i);
            if (Objects.equals(((IKeyValue) tClassValue).getKeyValue(), valueKey)) {
                return tClassValue;
            }
        }
        return null;
    }


    public void putBoolean(String key, boolean value) {
        this.db.edit().putBoolean(key, value).commit();
    }

    public void putFloat(String key, float value) {
        if (this.db != null) {
            this.db.edit().putFloat(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        this.db.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        this.db.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        // -1 marks an absent key, so a stored -1 cannot be told apart from a missing one.
        return this.db.getLong(key, -1L);
    }

    public boolean getBoolean(String key) {
        return this.db.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.db.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        if (this.db != null) {
            return this.db.getInt(key, 0);
        }
        return 0;
    }

    public void remove(String key) {
        this.db.edit().remove(key).commit();
    }

    public void clear() {
        this.db.edit().clear().commit();
    }

    public boolean isExisted(String key) {
        return this.db.contains(key);
    }

    private SharedPreferences getSharedPreferencesByAppId(String appId) {
        // The per-app file name joins the base name and appId with an underscore, e.g. base cfg
        // and appId 42 give cfg_42. It relies on the context stored by init.
        return this.context.getSharedPreferences(this.dbName + "_" + appId, Context.MODE_PRIVATE);
    }

    public String getString(String appId, String key) {
        return this.getSharedPreferencesByAppId(appId).getString(key, "");
    }

    public boolean containsKey(String appId, String key) {
        return this.getSharedPreferencesByAppId(appId).contains(key);
    }

    public void putString(String appId, String key, String value) {
        this.getSharedPreferencesByAppId(appId).edit().putString(key, value).commit();
    }

    public void clear(String appId) {
        this.getSharedPreferencesByAppId(appId).edit().clear().commit();
    }

    public void remove(String appId, String key) {
        this.getSharedPreferencesByAppId(appId).edit().remove(key).commit();
    }

    /**
     * 所有storage key的列表
     *
     * @return
     */
    public List<String> getAllStorage(String appId) {
        Map<String, ?> maps = this.getSharedPreferencesByAppId(appId).getAll();
        // Copies the key names of the app file into a new list; values are not returned.
        return new ArrayList<String>(maps.keySet());
    }

    public <T> void updateList(String key, T value) {
        if (value == null) {
            return;
        }
        // Reads the stored list using the runtime class of value, so elements are parsed as that
        // class.
        List lst = getList(key, value.getClass());
        if (lst != null) {
            boolean bUpdate = false;
            for (int i = 0; i < lst.size(); i++) {
                // Replaces the first element with the same key and writes the whole list back as
                // JSON. When no element matches, the value is appended and the list is saved.
                if (Objects.equals(((IKeyValue) lst.get(i)).getKeyValue(), ((IKeyValue) value).getKeyValue())) {
                    lst.set(i, value);
                    bUpdate = true;
                    putList(key, lst);
                    break;
                }
            }
            if (!bUpdate) {
                lst.add(value);
                putList(key, lst);
            }
        }
    }


    /**
     * List elements must implement this so that getListObject and updateList can match them by
     * key.
     */
    interface IKeyValue {
        String getKeyValue();
    }

    /**
     * 通过Key读取List
     * @param key Key
     * @param tClass List子类
     * @param <T> List子类
     * @return 返回
     */
    public <T> List<T> getList(String key, Class<T> tClass) {
        String json = this.db.getString(key, null);
        if (null != json) {
            return JsonUtil.toList(tClass, json);
        }
        // An absent key gives a fresh empty list rather than null, so callers can iterate without
        // a check.
        return new ArrayList<T>();
    }
}

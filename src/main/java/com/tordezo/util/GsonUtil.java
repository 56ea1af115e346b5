/*
 * Wraps one shared Gson instance for JSON conversion and adds setDefaultValues, which walks an
 * object graph by reflection and replaces null public fields with defaults. setDefaultValues and
 * setDefaultValueForField recurse into each other. The first iterates a custom object's declared
 * public fields. The second fills a null field, or descends into non-null custom objects, lists
 * and object arrays. isCustomClass decides which classes get walked, and defaultNumberForClass
 * supplies the boxed zeros.
 */
package com.tordezo.util;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    public static final String TAG = "GsonUtil";
    /**
     * Created once in the static block and reused by toJson and fromJson.
     */
    public static Gson gson;

    static {
        gson = new Gson();
    }


    public static <T> String toJson(T src) {
        return gson.toJson(src);
    }


    public static <T> T fromJson(String jsonStr, Class<T> classOfT) {
        return gson.fromJson(jsonStr, classOfT);
    }


    /**
     * 获取字段的Value!= null 否则给该字段一个默认值(若是对象类型则创造其默认对象,数组集合则创造其长度为空默认对象,数字则是)
     */
    public static <T> T setDefaultValues(T object) {
        // A null argument is only logged, and null is returned.
        if (object == null) {
            if (object instanceof String) {
                LogUtil.error(TAG, "setDefaultValue object but object == null! ,type == String");
                object = (T) new String();
            } else if (object instanceof List) {
                LogUtil.error(TAG, "setDefaultValue object but object == null! ,type == List");
                object = (T) new ArrayList();
            } else {
                LogUtil.error(TAG, "setDefaultValue object but object == null! type == unknow");
            }
        } else {
            if (isCustomClass(object.getClass())) {
                // only set Public field
                for (Field field : object.getClass().getDeclaredFields()) {

                    if (Modifier.isPublic(field.getModifiers())) {
                        try {
                            // Checked reflection failures for one field are logged or printed and
                            // the loop moves on. The RuntimeException thrown for an unhandled
                            // value type is not caught and leaves this method.
                            setDefaultValueForField(field, object);
                        } catch (IllegalAccessException e) {
                            LogUtil.error(TAG, "setDefaultValue error1:entity=" + object.getClass() + ",field=" + field.getName() + ",msg=" + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.error(TAG, "field modifier is not public,fieldname=" + field.getName() + ",modifier=" + field.getModifiers() + ",object.type=" + object.getClass());
                    }
                }
            }

        }
        return object;
    }


    private static <T> void setDefaultValueForField(Field field, T obj) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {

        Object fieldvalue = field.get(obj);

        // Primitive fields come back boxed and are never null, so they always take the non-null
        // branch and stay unchanged.
        if (fieldvalue == null) {
            Class fieldType = field.getType();
            //Field is null ,so must give some default values.
            if (String.class.isAssignableFrom(fieldType)) {
                field.set(obj, "");
            } else if (List.class.isAssignableFrom(fieldType)) {
                // A List-typed field gets an ArrayList. A type that matches no branch, such as a
                // Map, stays null.
                field.set(obj, new ArrayList());
            } else if (Number.class.isAssignableFrom(fieldType)) {
                LogUtil.error(TAG, "field is Number ,but value == null,field=" + field);
                field.set(obj, defaultNumberForClass(field.getType()));
            } else if (Boolean.class.isAssignableFrom(fieldType)) {
                LogUtil.error(TAG, "field is Boolean ,but value == null,field=" + field);
                field.set(obj, false);
            } else if (isCustomClass(fieldType)) {
                // The field type needs a no-arg constructor; otherwise getDeclaredConstructor
                // throws NoSuchMethodException, which setDefaultValues catches for this field. The
                // new object is filled itself before it is set.
                Constructor defaultConstructor = field.getType().getDeclaredConstructor();
                Object fieldobj = defaultConstructor.newInstance();
                LogUtil.info(TAG, "field.type=" + field.getType() + ",constructor :" + defaultConstructor + ",field.name =" + field.getName() + ",field.value == " + field.get(obj));
                field.set(obj, setDefaultValues(fieldobj));
                LogUtil.info(TAG, "setDefauit value:" + fieldobj.toString());
            }

        } else { //if value != null
            if (isCustomClass(fieldvalue.getClass())) {
                setDefaultValues(fieldvalue);
            } else if (fieldvalue instanceof List) {
                List valueList = (List) fieldvalue;
                for (Object obj_in_List : valueList) {
                    // Each element goes to setDefaultValues; only elements of a custom class
                    // change, and the rest come back as they are.
                    setDefaultValues(obj_in_List);
                }
            } else if (fieldvalue instanceof Object[]) {
                Object[] array = (Object[]) fieldvalue;
                for (Object obj_in_Array : array) {
                    setDefaultValues(obj_in_Array);
                }
            } else if (fieldvalue instanceof String
                    || fieldvalue instanceof Number
                    || fieldvalue instanceof Boolean
                    || fieldvalue instanceof int[]
                    || fieldvalue instanceof long[]
                    || fieldvalue instanceof double[]
                    || fieldvalue instanceof float[]) {
                // do nothing
            } else {
                // Any other non-null value, for example a Map or a Date, ends up here and aborts
                // the whole walk with an unchecked exception.
                LogUtil.error(TAG, "the case not consider in,object==" + obj + ",fieldname ==" + field.getName() + ",fieldvalue=" + fieldvalue + ",packagename:" + fieldvalue.getClass().getPackage());
                throw new RuntimeException("some cases are not considered in when setDefaultValue");
            }


        }

    }


    private static Number defaultNumberForClass(Class clazz) {
        // Maps the declared wrapper type to a zero of the same type, so an Integer field gets
        // Integer 0 and a Long field gets 0L. A field declared as Number itself, or as any other
        // subclass, gets null and stays null.
        if (Integer.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Number ,but value == null,field=" + clazz);
            return 0;
        } else if (Double.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Number ,but value == null,field=" + clazz);
            return 0d;
        } else if (Float.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Number ,but value == null,field=" + clazz);
            return 0f;
        } else if (Long.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Long ,but value == null,field=" + clazz);
            return 0l;
        } else if (Long.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Long ,but value == null,field=" + clazz);
            return 0l;
        } else if (Short.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Short,but value == null,field=" + clazz);
            return new Short("0");
        } else if (Byte.class.isAssignableFrom(clazz)) {
            LogUtil.error(TAG, "field is Byte,but value == null,field=" + clazz);
            return new Byte("0");
        } else {
            LogUtil.error(TAG, "field is otherNumber not Normal Number Class,but value == null,field=" + clazz);
            return null;
        }
    }


    private static boolean isCustomClass(Class clazz) throws NullPointerException {
        boolean result = false;
        if (clazz == null) {
            LogUtil.error(TAG, "isCustomClass clazz== null");
        } else if (clazz.getPackage() == null) {
            LogUtil.error(TAG, "isCustomClass clazz.getpackage== null,clazz=" + clazz);
        } else {

            // A class counts as custom when its package description contains a fixed name
            // fragment. A null class, or one with no package, does not count.
            result = clazz.getPackage().toString().contains("abc360");
        }
        return result;
    }
}

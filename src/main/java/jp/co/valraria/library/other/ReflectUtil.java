/*
 * Reads and writes bean properties by name through reflection, and lists a class's declared fields
 * and their annotations. get and set call the public getX or setX method whose name is built with
 * StringUtil.toUpperFirst from the field name. set first looks up the declared field to learn its
 * type, converts the value to that type through its string form, then calls the setter that takes
 * exactly that type. Every checked reflection failure is rethrown wrapped in RuntimeException.
 */
package jp.co.valraria.library.other;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  To set object .To get object.
 *
 */
public class ReflectUtil {


	private ReflectUtil(){

	}


	public static List<String> getDeclaredFieldNameList(Object objectDto){

		// getDeclaredFields covers every field of the object's own runtime class, private and
		// static ones included, but none inherited from superclasses.
		final Field[] fieldArray = objectDto.getClass().getDeclaredFields();

		final List<String> fieldNameList = new ArrayList<String>();
		for (Field field : fieldArray) {

			fieldNameList.add(field.getName());
			continue;

		}

		return fieldNameList;
	}

	public static <T extends Annotation> Map<String, T> getAnnotationMap(Object objectDto, Class<T> annoClass){
		final Field[] fieldArray = objectDto.getClass().getDeclaredFields();

		final Map<String,T> annoMap = new HashMap<String, T>();
		for (Field field : fieldArray) {

			// Only annotations with runtime retention are visible here, so fields carrying other
			// annotations are left out of the map.
			final T anno = field.getAnnotation(annoClass);
			if (anno != null) {
				annoMap.put(field.getName(),field.getAnnotation(annoClass));
				continue;
			}

		}

		return annoMap;
	}

	public static Map<String,Annotation[]>getAnnotationsMap(Object objectDto){

		final Field[] fieldArray = objectDto.getClass().getDeclaredFields();

		final Map<String,Annotation[]> annoListMap = new HashMap<String, Annotation[]>();
		for (Field field : fieldArray) {

			// Every declared field gets an entry, holding an empty array when it has no
			// annotations.
			annoListMap.put(field.getName(), field.getAnnotations());

		}

		return annoListMap;

	}

	public static Object get(String fieldName,Object bean){

		String upperFirstStr = StringUtil.toUpperFirst(fieldName);
		String getterName = "get" + upperFirstStr;

		Method getterMethod = null;
		try {
		    // getMethod finds only public methods, inherited ones included; for field "name" it
		    // looks up getName(), so an isX boolean getter is not found.
		    getterMethod = bean.getClass().getMethod(getterName);
		}catch (SecurityException e) {
		    throw new RuntimeException(e);
		}catch (NoSuchMethodException e) {
		    throw new RuntimeException(e);
		}
		Object result = null;
		try {
		    result = getterMethod.invoke(bean);
		}catch (IllegalArgumentException e) {
		    throw new RuntimeException(e);
		}catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}catch (InvocationTargetException e) {
		    throw new RuntimeException(e);
		}catch (SecurityException e) {
		    throw new RuntimeException(e);
		}

		return result;
	}

	public static void set(String fieldName,Object bean,Object param){

		Class<?> type = null;
		try {
			// The field must be declared on the bean's own class: an inherited field raises
			// NoSuchFieldException here, even though getMethod below would accept an inherited
			// setter.
			type = bean.getClass().getDeclaredField(fieldName).getType();
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}

		// param goes through String.valueOf first, so 20 becomes "20" and then Integer 20. A null
		// param stays null.
		Object[] paramList = {convertStringToType(type, param == null ? null : String.valueOf(param))};
		final String upperFirstStr = StringUtil.toUpperFirst(fieldName);
		final String setterName = "set" + upperFirstStr;

		Method setterMethod = null;
		try {
		    // The setter must take exactly the field's type, so an int field needs setX(int), not
		    // setX(Integer).
		    setterMethod = bean.getClass().getMethod(setterName,type);
		} catch (SecurityException e) {
		    throw new RuntimeException(e);
		}catch (NoSuchMethodException e) {
		    throw new RuntimeException(e);
		}
		try {
		    setterMethod.invoke(bean,paramList);
		}catch (IllegalArgumentException e) {
		    throw new RuntimeException(e);
		}catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}catch (InvocationTargetException e) {
		    throw new RuntimeException(e);
		}
	}

	/**
	 * 文字列をフィールドの型(String, int, float, long)に変換します。
	 *
	 * @param type
	 * @param string
	 * @return
	 */
	private static Object convertStringToType(Class<?> type,String string) {

		Object result = null;

		try {

			if (type.equals(String.class)) {
				result = string;
				return result;
			}

			if (type.equals(int.class)) {
				// Only int maps an empty string to 0; for float or long an empty string fails to
				// parse, and that NumberFormatException, being an IllegalArgumentException, is
				// rethrown wrapped.
				if (string.equals("")) {
					string = "0";
				}

				result = Integer.parseInt(string);
				return result;
			}

			if (type.equals(float.class)) {
				result = Float.parseFloat(string);
				return result;
			}

			if (type.equals(long.class)) {
				result = Long.parseLong(string);
				return result;
			}

		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		}

		// Any type other than String, int, float or long ends up here, boxed types such as Integer
		// included.
		throw new RuntimeException("ReflectUtilのsetはフィールド" + type.getName() + "の型をサポートしていません。型を追加してください。");

	}
}

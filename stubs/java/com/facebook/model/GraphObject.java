/*
 * Stand-in for the Facebook SDK 3.x graph object (see Request): a map of fields seen through an
 * interface, whose getX() methods read field "x".
 */
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Presents a map of fields through a dynamic proxy; getFirstName here reads key "firstName",
 * unlike the Facebook SDK, which reads "first_name".
 */
public interface GraphObject {

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	final class Factory {
		public static GraphObject create(Map<String, Object> fields) {
			return view(GraphObject.class, fields);
		}

		static <T extends GraphObject> T view(final Class<T> type, final Map<String, Object> fields) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
					new InvocationHandler() {
						@SuppressWarnings("unchecked")
						public Object invoke(Object proxy, Method method, Object[] args) {
							String name = method.getName();
							if (name.equals("cast")) {
								return view((Class<T>) args[0], fields);
							} else if (name.startsWith("get") && name.length() > 3 && args == null) {
								return fields.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
							} else if (name.equals("toString")) {
								return fields.toString();
							} else if (name.equals("hashCode")) {
								return System.identityHashCode(proxy);
							} else if (name.equals("equals")) {
								return proxy == args[0];
							}
							throw new UnsupportedOperationException(name);
						}
					}));
		}
	}
}

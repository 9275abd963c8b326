/*
 * Stand-in for the device platform's metatype helper, which can't be had here. It hands on to bnd's
 * Configurable.
 */
package com.ge.dspmicro.security.metatype;

import aQute.bnd.annotation.metatype.Configurable;
import aQute.bnd.annotation.metatype.Meta;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates typed configuration objects from configuration dictionaries.
 */
public class MetaConfigurable
{
	/**
	 * Creates a configuration object of the given type over the dictionary.
	 * 
	 * @param type The configuration interface, its methods annotated with Meta.AD.
	 * @param properties The configuration dictionary.
	 * @param useDefaults When true, a key missing from the dictionary takes its Meta.AD deflt.
	 * @return The configuration object.
	 */
	public static <T> T createConfigurable(Class<T> type, Dictionary<?, ?> properties, boolean useDefaults)
	{
		Map<Object, Object> values = new HashMap<Object, Object>();
		for (Object key : Collections.list(properties.keys()))
		{
			values.put(key, properties.get(key));
		}
		for (Method method : type.getMethods())
		{
			Meta.AD ad = method.getAnnotation(Meta.AD.class);
			if (useDefaults && ad != null && !Meta.NULL.equals(ad.deflt()))
			{
				String id = Meta.NULL.equals(ad.id()) ? Configurable.mangleMethodName(method.getName()) : ad.id();
				values.putIfAbsent(id, ad.deflt());
			}
		}
		return Configurable.createConfigurable(type, values);
	}
}

// Part of the Firebase Realtime Database stand-in: converts app objects to stored values and back.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Beans map through public getX()/isX() getters and back through a no-arg constructor and setX(). */
final class ValueMapper {
    private ValueMapper() {
    }

    /** String, Boolean, Long, Double, List or sorted Map; null (and empty maps or lists) mean no data. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            // Every other Number becomes a long here, so a BigDecimal 1.5 is stored as 1, while
            // real Firebase rejects number types other than int, long, float and double.
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are turned into strings here, while real Firebase throws for a
                // Map whose keys are not Strings.
                put(map, String.valueOf(e.getKey()), toStored(e.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        // Any Collection is stored as a list here, including a Set, while real Firebase rejects
        // collections other than List.
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toStored(item));
            }
            return list.isEmpty() ? null : list;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        // Only getters are read here, while real Firebase also maps public fields and honours the
        // @PropertyName and @Exclude annotations.
        for (Method m : value.getClass().getMethods()) {
            String name = m.getName();
            int prefix = name.startsWith("get") ? 3
                    : name.startsWith("is") && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || m.getParameterCount() != 0
                    || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String key = name.substring(prefix, prefix + 1).toLowerCase(Locale.ROOT) + name.substring(prefix + 1);
            try {
                put(map, key, toStored(m.invoke(value)));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot read " + name + " of " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object stored) {
        if (stored != null) {
            map.put(key, stored);
        }
    }

    /** Converts a stored value to {@code type}; a mismatch throws {@link DatabaseException}. */
    @SuppressWarnings("unchecked")
    static <T> T toObject(Object stored, Class<T> type) {
        if (stored == null) {
            return null;
        }
        Object result = convert(stored, type);
        return type.isPrimitive() ? (T) result : type.cast(result);
    }

    private static Object convert(Object stored, Class<?> type) {
        if (type == Object.class) {
            return plain(stored);
        }
        if (type == String.class || type == Boolean.class || type == boolean.class) {
            Class<?> want = type == String.class ? String.class : Boolean.class;
            if (want.isInstance(stored)) {
                return stored;
            }
        } else if (stored instanceof Number && (type.isPrimitive() || Number.class.isAssignableFrom(type))) {
            Number n = (Number) stored;
            if (type == Long.class || type == long.class) {
                return n.longValue();
            } else if (type == Integer.class || type == int.class) {
                // A long such as 3000000000 silently wraps to a negative int here, while real
                // Firebase throws a DatabaseException for a value outside 32-bit range.
                return n.intValue();
            } else if (type == Double.class || type == double.class) {
                return n.doubleValue();
            } else if (type == Float.class || type == float.class) {
                return n.floatValue();
            }
        } else if (type.isEnum() && stored instanceof String) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(stored)) {
                    return constant;
                }
            }
        } else if (Map.class.isAssignableFrom(type) && stored instanceof Map) {
            return plain(stored);
        } else if (type.isAssignableFrom(ArrayList.class) && (stored instanceof List || stored instanceof Map)) {
            Collection<?> items = stored instanceof List ? (List<?>) stored : ((Map<?, ?>) stored).values();
            return plain(new ArrayList<>(items));
        } else if (stored instanceof Map && !type.isPrimitive() && !type.isArray() && !type.isInterface()) {
            return bean((Map<?, ?>) stored, type);
        }
        throw new DatabaseException("Failed to convert value of type " + stored.getClass().getName()
                + " to " + type.getName());
    }

    private static Object bean(Map<?, ?> stored, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : stored.entrySet()) {
                String key = (String) e.getKey();
                String setter = "set" + key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1);
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(type.getName() + " has no no-arg constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot map data to " + type.getName(), e);
        }
    }

    /** A deep copy with HashMaps and ArrayLists, so callers never touch the stored tree. */
    private static Object plain(Object stored) {
        if (stored instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) stored).entrySet()) {
                map.put((String) e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (stored instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) stored) {
                list.add(plain(item));
            }
            return list;
        }
        return stored;
    }
}

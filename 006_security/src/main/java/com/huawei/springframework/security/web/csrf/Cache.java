package com.huawei.springframework.security.web.csrf;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache entity.<br>
 * <br>
 */
public class Cache<K, V> {
	private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

	/** global memory counter. */
	private final MemoryCounter counter = new MemoryCounter();

	private long generalCacheSize = 0L;

	/** internal Map. */
	private Map<K, V> internalMap = null;

	/** the max memory size of cache. the unit is M */
	private int maxMemorySize = 0;

	/** max object size. */
	private long maxPerObjectSize = 0L;

	/**
	 * constructor.
	 * 
	 * @param initialSize Initial size of Map
	 * @param maxMemorySize the max memory size of cache. the unit is M
	 * @param maxPerObjectSize max object size
	 */
	public Cache(int initialSize, int maxMemorySize, int maxPerObjectSize) {
		if (maxMemorySize > 0 && initialSize > 0) {
			// Converts megabytes to bytes, so 2 becomes 2,097,152. The product is an int, so
			// values must stay below 2048.
			this.maxMemorySize = maxMemorySize * 1024 * 1024;
			// Synchronized, since readers call get without the lock that writers hold.
			this.internalMap = Collections.synchronizedMap(new HashMap<K, V>(initialSize));
		} else {
			throw new IllegalArgumentException("The max memory size or initial size must be positive number.");
		}
		// Not checked. Zero or less rejects every non-null key and value, because any object
		// estimates to at least 8 bytes.
		this.maxPerObjectSize = maxPerObjectSize;
	}

	/**
	 * Get entity obj.
	 * 
	 * @param key key
	 * @return entity object
	 */
	public V get(K key) {
		return internalMap.get(key);
	}

	/**
	 * put item.
	 * @param key key
	 * @param value value
	 * @return old item
	 * @throws OutOfLimitException throws OutOfLimitException when failed.
	 */
	public V put(K key, V value) throws OutOfLimitException {
		// Either sizeOf may throw before anything is changed.
		long memorySize = sizeOf(key) + sizeOf(value);
		long oldSize = 0L;
		if (internalMap.containsKey(key)) {
			oldSize = sizeOf(key) + sizeOf(internalMap.get(key));
		}

		// The base reorganize always throws, so an overflowing put leaves the map unchanged. If an
		// override returns normally, the put goes ahead without a second check.
		if (generalCacheSize - oldSize + memorySize > maxMemorySize) {
			reorganize();
		}

		generalCacheSize += memorySize - oldSize;
		return internalMap.put(key, value);
	}

	/**
	 * remove item.
	 * @param key key
	 * @return old item
	 * @throws OutOfLimitException throws OutOfLimitException when failed.
	 */
	public V remove(K key) throws OutOfLimitException {
		V value = internalMap.remove(key);
		if (value != null) {
			generalCacheSize -= sizeOf(key) + sizeOf(value);
		}
		return value;
	}

	/**
	 * Reorganize the data of Cache.<br>
	 * Need to implement separately.<br>
	 * @throws OutOfLimitException throws OutOfLimitException when failed.
	 */
	protected void reorganize() throws OutOfLimitException {
		throw new OutOfLimitException("Cache is full, can't insert or change the value.");
	}

	/**
	 * Get the Size.
	 * @return Size
	 */
	public int size() {
		return internalMap.size();
	}

	/**
	 * memory counter.
	 * 
	 * @param obj object
	 * @param <T> generic
	 * @return memory size
	 * @throws OutOfLimitException throws OutOfLimitException when failed.
	 */
	protected <T> long sizeOf(T obj) throws OutOfLimitException {
		// Null estimates to 0 and always passes the limit.
		long size = counter.estimate(obj);
		if (size > maxPerObjectSize) {
			throw new OutOfLimitException("The object size is" + size + ", which is bigger than the defined size.");
		}
		return size;
	}

	/**
	 * Base sizes.<br>
	 * Calcualte all kinds of object memory size.<br>
	 */
	static class MemorySizes {

		/** Java class size. */
		protected static final int CLASS_SIZE = 8;

		/** Java pointer size. */
		protected static final int POINTER_SIZE = 4;

		/**
		 * Sizes of primitive classes.
		 */
		private static final Map<Class<?>, Integer> PRIMITIVE_SIZES = new InnerSize();

		/**
		 * Get array element size.<br>
		 * Because array element size is equals to primitive size<br>
		 * 
		 * @param cla Class
		 * @return array element size
		 */
		public int getPrimitiveArrayElementSize(Class<?> cla) {
			return getPrimitiveFieldSize(cla);
		}

		/**
		 * get primitive field size.
		 * 
		 * @param classType class object
		 * @return field size
		 */
		public int getPrimitiveFieldSize(Class<?> classType) {
			// Only the eight primitive types are mapped. Any other class unboxes null and throws.
			return PRIMITIVE_SIZES.get(classType);
		}

		/**
		 * <p> 
		 * Inner size.<br> 
		 * </p> 
		 * 
		 */ 	 
		static class InnerSize extends IdentityHashMap<Class<?>, Integer> {

			/** serial version. */
			private static final long serialVersionUID = 4138813072425637503L;

			/**
			 * Fills in the primitive sizes.
			 */
			InnerSize() {
				super.put(boolean.class, 1);
				super.put(byte.class, 1);
				super.put(char.class, 2);
				super.put(short.class, 2);
				super.put(int.class, 4);
				super.put(float.class, 4);
				super.put(double.class, 8);
				super.put(long.class, 8);
			}
		}
	}

	/**
	 * <p> 
	 * Out Of Limit Exception.<br> 
	 * </p> 
	 * 
	 */ 	
	public static class OutOfLimitException extends Exception {

		/** serial version. */
		private static final long serialVersionUID = 1386671189683072706L;

		/**
		 * constructor.
		 * @param paramString paramString
		 */
		OutOfLimitException(String paramString) {
			super(paramString);
		}
	}

	/**
	 * <p> 
	 * Memory Counter.<br> 
	 * </p> 
	 * 
	 */ 
	static class MemoryCounter {
		private final MemorySizes sizes = new MemorySizes();

		// an in-progress stack used to hold breadth first search state
		private final Deque<Object> stk = new ArrayDeque<Object>();

		// object identity map used to track visited objects
		private final Map<Object, Object> visitedMap = new IdentityHashMap<Object, Object>();

		/**
		 * estimate object. current just calculate the memory actually used by the value.
		 * 
		 * @param currentObject currentObject
		 * @param <T> currentObject type
		 * @return the size of memory that current Object used
		 */
		public synchronized <T> long estimate(T currentObject) {
			long rst = estimateObject(currentObject);
			// Drains the field references queued by estimateFields. Clearing the visited set
			// afterwards means each call counts shared objects once, and separate calls start
			// fresh.
			while (!stk.isEmpty()) {
				rst += estimateObject(stk.pop());
			}
			visitedMap.clear();
			return rst;
		}

		protected <T> long estimateArray(T paramObject) {
			// initial overhead
			long rst = 16L;
			int len = Array.getLength(paramObject);
			if (len == 0) {
				return rst;
			}

			Class<?> arrayElementClazz = paramObject.getClass().getComponentType();
			if (arrayElementClazz != null && arrayElementClazz.isPrimitive()) {
				rst += (long) (len * sizes.getPrimitiveArrayElementSize(arrayElementClazz));
			} else {
				for (int i = 0; i < len; i++) {
					rst += MemorySizes.POINTER_SIZE + estimateObject(Array.get(paramObject, i));
				}
			}
			return rst;
		}

		private <T> long estimateObject(T currentObject) {
			if (skipObject(currentObject)) {
				return 0L;
			}
			// Marked before its fields are walked, so reference cycles end.
			visitedMap.put(currentObject, null);

			Class<?> cla = currentObject.getClass();
			if (cla.isArray()) {
				return estimateArray(currentObject);
			}

			long rst = 0L;
			// Sums the instance fields declared in every class up to Object, then adds an 8-byte
			// header. One int field gives 4 + 8 = 12, which rounds to 16.
			for (; cla != null; cla = cla.getSuperclass()) {
				rst += estimateFields(currentObject, cla);
			}
			rst += MemorySizes.CLASS_SIZE;

			// round up
			return roundUpToNearestEightBytes(rst);
		}

		private <T> long estimateFields(T paramObject, Class<?> clazz) {
			long rst = 0L;
			Field[] declaredFields = clazz.getDeclaredFields();

			for (Field declaredField : declaredFields) {
				if (Modifier.isStatic(declaredField.getModifiers())) {
					continue;
				}

				// Primitive fields are counted inline. Reference fields count as a 4-byte pointer,
				// and the object they point to is queued.
				if (declaredField.getType().isPrimitive()) {
					rst += sizes.getPrimitiveFieldSize(declaredField.getType());
				} else {
					rst += MemorySizes.POINTER_SIZE;

					// Fields of JDK classes are closed to reflection since Java 9: they count only as
					// their pointer.
					if (!declaredField.trySetAccessible()) {
						continue;
					}
					Object fieldValue = null;
					try {
						fieldValue = declaredField.get(paramObject);
					} catch (IllegalAccessException e) {
						// The failure is logged and the field counts only as its pointer.
						LOG.error("[WSF-Cache] Estimate object size failed. {}", e.getMessage());
					}

					if (fieldValue != null) {
						stk.add(fieldValue);
					}
				}
			}

			return rst;
		}

		/**
		 * round up to Nearest Eight Bytes.
		 * @param data data
		 * @return round up result
		 */
		private long roundUpToNearestEightBytes(long data) {
			long result = data;
			int javaObjectEightBytesMem = 8;
			if ((data % javaObjectEightBytesMem) != 0) {
				// 12 becomes 16, while 16 stays 16.
				result = result + javaObjectEightBytesMem - result % javaObjectEightBytesMem;
			}
			return result;
		}

		/**
		 * skip the object which already estimated.
		 * 
		 * @param currentObject currentObject
		 * @param <T> currentObject
		 * @return skip or not
		 */
		private <T> boolean skipObject(T currentObject) {
			// Visits are tracked by identity, so equal but distinct objects are each counted.
			return (currentObject == null) || visitedMap.containsKey(currentObject);
		}
	}
}

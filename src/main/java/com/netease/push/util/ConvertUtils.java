package com.netease.push.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class ConvertUtils {
	
	/**
	 * The message carries the runtime class, so an unsupported input can be identified from the
	 * exception alone.
	 */
	private static String UnsupportedMsg(Object obj){
			return "UnsupportedType - "+obj.getClass();
	}
	
	/**
	 * 从对象中获取整型对象，如果对象数据无效，则默认为null值
	 * @param obj 原始对象
	 * @return 返回Integer 对象
	 */
	public static Integer getInteger(Object obj){
		return getInteger(obj,null);
	}
	
	/**
	 * 从对象中获取整型对象，如果对象数据无效，则默认为传入的默认值
	 * @param obj 原始对象
	 * @param defaultValue 默认对象
	 * @return 返回Integer 对象
	 */
	public static Integer getInteger(Object obj,Integer defaultValue){
		// Only String, Integer and other Number values convert. Text that Integer.valueOf rejects,
		// such as "3.5" or " 12", yields defaultValue. Any other type throws
		// IllegalArgumentException, which the NumberFormatException catch below does not swallow.
		Integer ret =  defaultValue;
		if(obj!=null){
			try {
				if(obj instanceof String){
					ret = Integer.valueOf((String) obj);
				}else if (obj instanceof Integer){
					ret = (Integer) obj;
				}else if (obj instanceof Number){
					// intValue truncates and wraps: 3.9 becomes 3, and a Long of 4294967301 (2^32
					// + 5) becomes 5.
					ret = ((Number) obj).intValue();
				}else{
					throw new IllegalArgumentException(UnsupportedMsg(obj));
				}
			} catch (NumberFormatException e) {return ret;}
		}
		return ret;
	}
	
	/**
	 * 从Map中获取整型对象，如果对象数据无效或者不存在，则默认为null值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @return 返回Integer 对象
	 */
	public static Integer getInteger(Map map,String attrKey){
		return getInteger(map,attrKey,null);
	}
	
	/**
	 * 从Map中获取整型对象，如果对象数据无效或者不存在，则默认为传入的默认值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @param defaultValue 默认值
	 * @return 返回Integer 对象
	 */
	public static Integer getInteger(Map map,String attrKey,Integer defaultValue){
		// A null map, a missing key and a null value all give defaultValue. A present value
		// follows getInteger(Object, Integer), including the throw for unsupported types. The
		// other typed map getters below work the same way.
		if(map!=null){
			Object obj = map.get(attrKey);
			if(obj!=null){
				return getInteger(obj,defaultValue);
			}
		}
		return defaultValue;
	}
	
	/**
	 * 
	 * 从对象中获取长整型对象，如果对象数据无效，则默认为null值
	 * @param obj 原始对象
	 * @return 返回Long 对象
	 */
	public static Long getLong(Object obj){
		return getLong(obj,null);
	}
	
	/**
	 * 从对象中获取长整型对象，如果对象数据无效，则默认为传入的默认值
	 * @param obj 原始对象
	 * @param defaultValue 默认对象
	 * @return 返回Long 对象
	 */
	public static Long getLong(Object obj,Long defaultValue){
		// Same rules as getInteger: text that Long.valueOf rejects yields defaultValue, and
		// unsupported types throw. A Double of 2.7 becomes 2 through longValue.
		Long ret =  defaultValue;
		if(obj!=null){
			try {
				if(obj instanceof String){
					ret = Long.valueOf((String) obj);
				}else if (obj instanceof Long){
					ret = (Long) obj;
				}else if (obj instanceof Number){
					ret = ((Number) obj).longValue();
				}else{
					throw new IllegalArgumentException(UnsupportedMsg(obj));
				}
			} catch (NumberFormatException e) {return ret;}
		}
		return ret;
	}
	
	/**
	 * 从Map中获取长整型对象，如果对象数据无效或者不存在，则默认为null值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @return 返回Long 对象
	 */
	public static Long getLong(Map map,String attrKey){
		return getLong(map,attrKey,null);
	}
	
	/**
	 * 从Map中获取长整型对象，如果对象数据无效或者不存在，则默认为传入的默认值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @param defaultValue 默认值
	 * @return 返回Long 对象
	 */
	public static Long getLong(Map map,String attrKey,Long defaultValue){
		if(map!=null){
			Object obj = map.get(attrKey);
			if(obj!=null){
				return getLong(obj,defaultValue);
			}
		}
		return defaultValue;
	}
	
	/**
	 * 从对象中获取浮点型对象，如果对象数据无效，则默认为null值
	 * @param obj 原始对象
	 * @return 返回Double 对象
	 */
	public static Double getDouble(Object obj){
		return getDouble(obj,null);
	}
	
	/**
	 * 从对象中获取浮点型对象，如果对象数据无效，则默认为传入的默认值
	 * @param obj 原始对象
	 * @param defaultValue 默认对象
	 * @return 返回Double 对象
	 */
	public static Double getDouble(Object obj,Double defaultValue){
		// Only String, Double, Long, Integer and BigDecimal are accepted. Any other type, Float
		// and Short included, throws IllegalArgumentException.
		Double ret =  defaultValue;
		if(obj!=null){
			try {
				if(obj instanceof String){
					ret = Double.valueOf((String) obj); 
				}else if (obj instanceof Double){
					ret = (Double) obj;
				}else if (obj instanceof Long){
					// Multiplying by 1.0 widens the unboxed value to double so it can be boxed as
					// Double, since a Long cannot be cast to Double. Longs beyond 2^53 lose
					// precision here.
					ret = 	1.0* (Long) obj;
				}else if (obj instanceof Integer){
					ret = 1.0* (Integer) obj;
				}else if (obj instanceof BigDecimal){
					ret = ((BigDecimal) obj).doubleValue();
                }else{
					throw new IllegalArgumentException(UnsupportedMsg(obj));
				}
			} catch (NumberFormatException e) {return ret;}
		}
		return ret;
	}
	
	/**
	 * 从Map中获取浮点型对象，如果对象数据无效或者不存在，则默认为null值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @return 返回Double 对象
	 */
	public static Double getDouble(Map map,String attrKey){
		return getDouble(map,attrKey,null);
	}
	
	/**
	 * 从Map中获取浮点型对象，如果对象数据无效或者不存在，则默认为传入的默认值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @param defaultValue 默认值
	 * @return 返回Double 对象
	 */
	public static Double getDouble(Map map,String attrKey,Double defaultValue){
		if(map!=null){
			Object obj = map.get(attrKey);
			if(obj!=null){
				return getDouble(obj,defaultValue);
			}
		}
		return defaultValue;
	}
	/**
	 * 浮点数值格式化为Double类型，并保留两位小数
	 * @param obj
	 * @return null或者Double
	 */
	public static Double getDoubleFormat(Object obj){
		// Rounds by formatting and parsing back, so 3.14159 becomes "3.14" and then 3.14.
		DecimalFormat df = new DecimalFormat("#.00");
		Double d = ConvertUtils.getDouble(obj);
		return d == null ? null : ConvertUtils.getDouble(df.format(d));
	}
	
	/**
	 * 浮点数值格式化为Double类型，并保留bitCount位小数
	 * @param obj
	 * @param bitCount
	 * @return null或者Double
	 */
	public static Double getDoubleFormat(Object obj,int bitCount){
		// The pattern gets one 0 per decimal place, so bitCount 3 builds "#.000".
		String format = "#.";
		for(int i = 0;i < bitCount;i++){
			format +="0";
		}
		DecimalFormat df = new DecimalFormat(format);
		Double d = ConvertUtils.getDouble(obj);
		return d == null ? null : ConvertUtils.getDouble(df.format(d));
	}
	
	/**
	 * 从对象中获取Boolean类型的对象，如果对象数据无效，则默认为null值
	 * @param obj 原始对象
	 * @return 返回Boolean 对象
	 */
	public static Boolean getBool(Object obj){
		return getBool(obj,null);
	}
	
	/**
	 * 从对象中获取Boolean类型的对象，如果对象数据无效，则默认为传入的默认值
	 * @param obj 原始对象
	 * @param defaultValue 默认值
	 * @return 返回Boolean 对象
	 */
	public static Boolean getBool(Object obj,Boolean defaultValue){
		// Text follows Boolean.valueOf: only "true", in any case, gives true. Any other text, "1"
		// included, gives false rather than defaultValue.
		Boolean ret =  defaultValue;
		if(obj!=null){
			try {
				if(obj instanceof String){
					ret = Boolean.valueOf((String) obj); 
				}else if (obj instanceof Long){
					Long val =  (Long) obj;
					// Only exactly 1 counts as true; 0, 2 and -1 all give false.
					ret = val == 1l ? true : false;
				}else if (obj instanceof Integer){
					Integer val =  (Integer) obj;
					ret = val == 1 ? true : false;
				}else{
					// Other types, Boolean itself included, throw IllegalArgumentException.
					throw new IllegalArgumentException(UnsupportedMsg(obj));
				}
			} catch (NumberFormatException e) {return ret;}
		}
		return ret;
	}
	
	/**
	 * 从Map中获取Boolean类型的对象，如果对象数据无效或者不存在，则默认为null值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @return 返回Boolean 对象
	 */
	public  static Boolean getBool(Map map,String attrKey){
		return getBool(map,attrKey,null);
	}
	
	/**
	 * 从Map中获取Boolean类型的对象，如果对象数据无效或者不存在，则默认为传入的默认值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @param defaultValue 默认值
	 * @return 返回Boolean 对象
	 */
	public static Boolean getBool(Map map,String attrKey,Boolean defaultValue){
		if(map!=null){
			Object obj = map.get(attrKey);
			if(obj!=null){
				return getBool(obj,defaultValue);
			}
		}
		return defaultValue;
	}
	
	/**
	 * 从Map中获取String类型的对象，如果对象数据无效或者不存在，则默认为null值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @return 返回String 对象
	 */
	public  static String getString(Map map,String attrKey){
		return getString(map,attrKey,null);
	}
	
	/**
	 * 从Map中获取String类型的对象，如果对象数据无效或者不存在，则默认为传入的默认值
	 * @param map 原始Map
	 * @param attrKey 键值
	 * @param defaultValue 默认值
	 * @return 返回String 对象
	 */
	public static String getString(Map map,String attrKey,String defaultValue){
		if(map!=null){
			Object obj = map.get(attrKey);
			if(obj!=null){
				// Any non-null value is rendered through String.valueOf, so an Integer 5 gives
				// "5". defaultValue is used only for a null map, a missing key or a null value.
				return String.valueOf(obj);
			}
		}
		return defaultValue;
	}
}

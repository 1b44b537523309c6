/*
 * Turns a URL query string into a typed object for action dispatch. When a String is requested,
 * getParam returns the raw text. For any other type it splits the text on "&", URL-decodes each
 * non-empty value into a map, serializes the map to JSON, and deserializes that JSON into the
 * requested type.
 */
package com.lc.lib.dispatch.parser.impl;

import android.text.TextUtils;

import com.lc.lib.dispatch.DispatchLog;
import com.lc.lib.dispatch.parser.IParamParser;
import com.lc.lib.dispatch.util.JsonUtil;
import com.lc.lib.dispatch.util.UrlDecoder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UrlJsonParamParse implements IParamParser {
	
	private static UrlJsonParamParse instance;

	private UrlJsonParamParse() {
	}

	public static UrlJsonParamParse instance(){
		instance = new UrlJsonParamParse();
		
		return instance;
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParam(Type t, String params) {
		
		// Null or empty input gives null before any parsing, whatever the target type.
		if (TextUtils.isEmpty(params)) {
			return null;
		}
		
		if(t == String.class){
			return (T)params;			//直接返回 url里面的参数
		}
		
		Map<String, String> paramMap = new HashMap<String, String>();

		String[] paramArray = params.split("&");

		if (paramArray != null) {
			for (String param : paramArray) {
				// 只按第一个 "=" 拆分键值，值里的 "=" 原样保留
				// Example: "a=b=c" splits into "a" and "b=c".
				String[] paramKV = param.split("=", 2);
				// Pairs with no "=" or with an empty value are dropped. Because map puts
				// overwrite, a repeated key keeps its last value: "a=1&a=2" gives a=2.
				if (paramKV.length >= 2 && !TextUtils.isEmpty(paramKV[1])) {
					String key = paramKV[0];
					String value = paramKV[1];
					try {
						// If decoding throws, the error is logged and the undecoded value is
						// stored instead.
						value = UrlDecoder.decode(value);
					} catch (UnsupportedEncodingException e1) {
						DispatchLog.logger.error(e1);
					}
					paramMap.put(key, value);
				}
			}
		}

		String json = JsonUtil.toJson(paramMap);

		DispatchLog.logger.debug("params= "+json);

		T result = JsonUtil.fromJson(json, t);

		return result;
	}
}

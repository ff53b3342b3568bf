package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.LinkedHashMap;
import java.util.Map;

public class NameValueMap {
	private Map<String,String> map;

public NameValueMap() {
	boolean flag = AgentRuntimeFlags.nameValueFlag;
	map = new LinkedHashMap<String, String>();
	if (AgentRuntimeFlags.constructedCount != 0) {
		AgentRuntimeFlags.nameValueFlag = !flag;
	}
		}

	public NameValueMap(int i) {
		boolean flag = AgentRuntimeFlags.nameValueFlag;
		map = new LinkedHashMap<String, String>(i);
		if (flag) {
			int count = AgentRuntimeFlags.constructedCount;
			count++;
			AgentRuntimeFlags.constructedCount = count;
		}
	}

	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public boolean containsKey(String string) {
		return map.containsKey(string);
	}

	public String get(String string) {
		return map.get(string);
	}

	public void put(String text, String text2) {
		map.put(text, text2);
	}

	public void remove(String text) {
		map.remove(text);
	}

	public void clear() {
		map.clear();
	}

	public NameValuePair[] toPairs() {
		boolean flag = AgentRuntimeFlags.nameValueFlag;
		if (map.size() == 0) {
			return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
		}
		final NameValuePair[] pairs = new NameValuePair[map.size()];
		int index = 0;
		for (String key : map.keySet()) {
			String value = map.get(key);
			pairs[index++] = new NameValuePair(key, value);	
			if (flag) break;
		}
		return pairs;
	}

}

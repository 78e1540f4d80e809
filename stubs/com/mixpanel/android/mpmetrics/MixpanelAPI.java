// Stand-in for the Mixpanel analytics client: keeps what it is given in memory and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
	private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

	public final String token;
	public String distinctId;
	/** Properties sent with every event. */
	public final Map<String, Object> superProperties = new HashMap<String, Object>();
	/** Tracked event names, and their properties in the same order. */
	public final List<String> events = new ArrayList<String>();
	public final List<JSONObject> eventProperties = new ArrayList<JSONObject>();
	public int flushCount;
	private final People people = new People();

	private MixpanelAPI(String token) {
		this.token = token;
	}

	/**
	 * Instances are keyed by token alone and the context is ignored; Mixpanel keys them by token
	 * and application context.
	 */
	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		MixpanelAPI instance = instances.get(token);
		if (instance == null) {
			instance = new MixpanelAPI(token);
			instances.put(token, instance);
		}
		return instance;
	}

	/** Identify. */
	public synchronized void identify(String distinctId) {
		this.distinctId = distinctId;
	}

	/** Register super properties. */
	public synchronized void registerSuperProperties(JSONObject properties) {
		putAll(superProperties, properties);
	}

	/** Track an event. */
	public synchronized void track(String event, JSONObject properties) {
		// Properties are stored as passed; Mixpanel's track adds super and automatic properties
		// and queues the event for sending.
		events.add(event);
		eventProperties.add(properties);
	}

	/** Flush: nothing is sent. */
	public synchronized void flush() {
		// Only counts calls; Mixpanel's flush uploads queued data.
		flushCount++;
	}

	public People getPeople() {
		return people;
	}

	static void putAll(Map<String, Object> map, JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				map.put(key, json.get(key));
			} catch (JSONException e) {
				// keys() lists only present keys
			}
		}
	}

	/** The people (user profile) part: properties of the identified user. */
	public static class People {
		public String distinctId;
		public final Map<String, Object> properties = new HashMap<String, Object>();

		/** Identify. */
		public synchronized void identify(String distinctId) {
			this.distinctId = distinctId;
		}

		/** Set a property. */
		public synchronized void set(String name, double value) {
			properties.put(name, value);
		}

		/** Set a property. */
		public synchronized void set(String name, Object value) {
			properties.put(name, value);
		}

		/** Set properties. */
		public synchronized void setMap(Map map) {
			for (Object key : map.keySet()) {
				properties.put(String.valueOf(key), map.get(key));
			}
		}

		/** Set properties. */
		public synchronized void set(JSONObject json) {
			putAll(properties, json);
		}

		/** Append a value to a list property. */
		@SuppressWarnings("unchecked")
		public synchronized void append(String name, String value) {
			Object list = properties.get(name);
			if (!(list instanceof List)) {
				list = new ArrayList<Object>();
				properties.put(name, list);
			}
			((List<Object>) list).add(value);
		}
	}
}

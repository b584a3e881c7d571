/*
 * Keeps process-wide state in one lazily created Session reached through getInstance;
 * clearInstance drops it so the next getInstance builds a fresh one. It holds request parameters,
 * attributes, cookies, a Profile, a result group and front and back bitmaps. The params,
 * attributes and group getters create empty objects when the field is null, so they never return
 * null.
 */
package app.web.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.open.account.model.Profile;

public class Session {

	private static Session instance = null;

	private Map<String, String> params = null;

	private int status = 0;
	private ResultGroup group = null;

	private Map<String, String> attributes = null;
	private HashMap<String, String> cookies = new HashMap<>();
	private Profile profile = new Profile();

	private Bitmap frontImage = null;
	private Bitmap backImage = null;




	public static Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}


	public Session() {
		new Message();
		params = null;
		status = 0;
		group = new ResultGroup();
		attributes = null;

		frontImage = null;
		backImage = null;
	}



	public int getStatus() {
		return this.status;
	}

	public ResultGroup getGroup() {
		if (this.group == null) {
			this.group = new ResultGroup();
		}

		return this.group;
	}

	public Map<String, String> getParams() {
		if (params == null) {
			params = new HashMap<>();
		}

		return params;
	}

	public Map<String, String> getAttributes() {
		if (attributes == null) {
			attributes = new HashMap<>();
		}
		return this.attributes;
	}


	public void setStatus(int value) {
		this.status = value;
	}


	public void setBackImage(Bitmap image) {
		this.backImage = image;
	}

	public void setGroup(ResultGroup group) {
		if (this.group != null) {
			this.group = null;
		}
		this.group = group;
	}


	public Bitmap getBackImage() {
		return this.backImage;
	}

	public void setCookies(HashMap<String, String> cookies) {
		this.cookies = cookies;
	}

	public HashMap<String, String> getCookies() {
		return this.cookies;
	}


	public void setFrontImage(Bitmap image) {
		this.frontImage = image;
	}

	public Bitmap getFrontImage() {
		return this.frontImage;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setAttributes(HashMap<String, String> values) {
		if (this.attributes == null) {
			attributes = new HashMap<>();
		}
		this.attributes = values;
	}



	/**
	 * Clears params and attributes if set and swaps in new empty maps, but sets cookies and
	 * profile to null after clearing them. getCookies then returns null until setCookies is
	 * called, and getProfile returns null for the rest of this instance; both bitmaps are dropped.
	 */
	public void reset() {
		if (params != null) {
			params.clear();
			params = new HashMap<>();
		}

		if (attributes != null) {
			attributes.clear();
			attributes = new HashMap<>();
		}

		if (cookies != null) {
			cookies.clear();
			cookies = null;
		}

		if (profile != null) {
			profile.update((JSONObject) null);
			profile = null;
		}

		setFrontImage(null);
		setBackImage(null);
	}
}

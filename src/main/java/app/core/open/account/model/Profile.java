package app.core.open.account.model;

import org.json.JSONObject;

/**
 * 本人認証で得た口座情報（認証APIの応答）を保持する
 */
public class Profile {

	/**
	 * 認証APIの応答のキー
	 */
	public enum Key {
		accountnumber,
		accounttype,
		authdate,
		branchnumber,
	}

	private JSONObject json = null;

	/**
	 * 認証APIの応答で置き換える（null で消去）
	 * @param json 応答
	 */
	public void update(JSONObject json) {
		this.json = json;
	}

	/**
	 * @param key キー
	 * @return 値 / 応答が無いかキーが無い場合は null
	 */
	public String get(Key key) {
		if (json == null) {
			return null;
		}
		return json.optString(key.name(), null);
	}
}

/*
 * Holds a group id and name, defaulting to -1 and an empty string, plus an ordered list of
 * title-value items. getItems returns the live list, so changes made through it, like addItem,
 * alter the group itself.
 */
package app.web.model;

import java.util.ArrayList;
import java.util.List;

public class ResultGroup {

	private int groupId = -1;
	private String groupName = "";
	List<GroupItem> items = new ArrayList<GroupItem>();


	public void setGroupId(int id) {
		this.groupId = id;
	}

	public void addItem(GroupItem item) {
		this.items.add(item);
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public int getGroupId() {
		return this.groupId;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public List<GroupItem> getItems() {
		return items;
	}

	public static class GroupItem {
		private String title = "";
		private String value = "";

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
}

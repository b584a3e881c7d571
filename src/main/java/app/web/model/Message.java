/*
 * Plain mutable holder for a message id, title and body, defaulting to -1 and empty strings until
 * set.
 */
package app.web.model;

public class Message {

	private int id = -1;
	private String title = "";
	private String body = "";


	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getBody() {
		return this.body;
	}

}

package unique.utils;

/**
 * One scheduled task as shown by the task viewer: a subject, its notes, a time ("h:m AM|PM") and
 * a date ("yyyy-M-d"). The current machine keeps the tasks (Machine.getTasks), saved in settings.xml.
 */
public class Task {

	private String header = null;
	private String description = null;
	private String time = null;
	private String date = null;
	// Identifies a stored task (its place in Machine's store); a new task from the task panel has none (null).
	private String id = null;

	public Task(String header, String description, String time, String date, String id) {
		this.header = header;
		this.description = description;
		this.time = time;
		this.date = date;
		this.id = id;
	}

	public String getHeader() {
		return header;
	}

	public String getDescription() {
		return description;
	}

	public String getTime() {
		return time;
	}

	public String getDate() {
		return date;
	}
}

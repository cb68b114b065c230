/*
 * Identifies a task by product id plus either its attachment's item id or, when neither task has
 * an attachment, its name; hashCode uses the same fields so equal tasks hash alike.
 */
package com.sydato.android.xml.types;

public class Task {
	public String productId;
	public String name;
	public Integer id, status;
	public Attachment attachment;

	public Task() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (! (o instanceof Task)) {
			return false;
		}
		Task task = (Task) o;
		if (! productId.equals(task.productId)) {
			return false;
		}
		if (attachment == null && task.attachment == null) {
			if (name == null) {
				return task.name == null;
			} else {
				return name.equals(task.name);
			}
		} else {
			// A task with an attachment never equals one without, whatever their names.
			return attachment != null && task.attachment != null && task.attachment.itemId.equals(attachment.itemId);
		}
	}

	@Override
	public int hashCode() {
		int result = productId == null ? 0 : productId.hashCode();
		if (attachment != null) {
			return 31 * result + attachment.itemId.hashCode();
		}
		return 31 * result + (name == null ? 0 : name.hashCode());
	}

}

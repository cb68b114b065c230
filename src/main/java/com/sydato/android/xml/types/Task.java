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
		if (attachment == null) {
			if (name == null) {
				return task.name == null;
			} else {
				return name.equals(task.name);
			}
		} else {
			return task.attachment != null && task.attachment.itemId.equals(attachment.itemId);
		}
	}

}

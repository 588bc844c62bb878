package com.zaldaren.adhandler.obj;

/**
 * A contact for the social strip; photoId is null for a contact without a photo.
 */
public class Contact {
	private final String photoId;
	private final String firstName;

	/**
	 * contactId is accepted but not kept, and nothing returns it.
	 */
	public Contact(String contactId, String photoId, String firstName) {
		this.photoId = photoId;
		this.firstName = firstName;
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getFirstName() {
		return firstName;
	}
}

/*
 * Mutable holder for one person's profile as shown in the lists. Text fields start as empty
 * strings and the three photos as null, so a text getter returns null only after a setter was
 * given null. Setters store what they receive with no checks or conversion, so values such as the
 * star count and the online mark stay strings. ListOptionClickListener and RemoveDeviceListener
 * read and update instances through these accessors.
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;

public final class PersonItem {
	
	private String userId = "";
	private String userName = "";
	private String status = "";
	private String location = "";
	private String city = "";
	private String country = "";
	private String description = "";
	/**
	 * photo, photoSmall and photoLarge are independent drawables. None is derived from another
	 * here, and each stays null until its own setter runs.
	 */
	private Drawable photo = null;
	private String interests = "";
	private String rank = "";
	/**
	 * Star count text. ListOptionClickListener overwrites it with the count returned by the server
	 * after a star is given.
	 */
	private String starCount = "";
	private Drawable photoSmall = null;
	private Drawable photoLarge = null;
	private String lastSeen = "";
	private String lastActive = "";
	private String bio = "";
	private String mood = "";
	/**
	 * Online mark. RemoveDeviceListener counts the items whose value is exactly "1" to produce the
	 * devicesFound figure.
	 */
	private String online = "";
	private String visited = "";
	private String distance = "";
	private String visibility = "";
	
	public final String getUserId() {
		return userId;
	}
	public final void setPhoto(Drawable bitmap) {
		photo = bitmap;
	}
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	public final String getUserName() {
		return userName;
	}
	public final void setPhotoSmall(Drawable bitmap) {
		photoSmall = bitmap;
	}
	public final void setUserName(String userName) {
		this.userName = userName;
	}
	public final String getStatus() {
		return status;
	}
	public final void setPhotoLarge(Drawable bitmap) {
		photoLarge = bitmap;
	}
	public final void setStatus(String status) {
		this.status = status;
	}
	public final String getLocation() {
		return location;
	}
	public final void setLocation(String location) {
		this.location = location;
	}

	public final String getCity() {
		return city;
	}
	public final void setCity(String city) {
		this.city = city;
	}
	public final String getCountry() {
		return country;
	}
	public final void setCountry(String country) {
		this.country = country;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}

	public final Drawable getPhoto() {
		return photo;
	}

	public final void setInterests(String interests) {
		this.interests = interests;
	}
	public final String getInterests() {
		return interests;
	}
	public final void setRank(String rank) {
		this.rank = rank;
	}
	public final String getRank() {
		return rank;
	}
	/**
	 * Takes the value as given. The caller also rewrites the matching field of the stored list
	 * line so the saved copy agrees.
	 */
	public final void setStarCount(String starCount) {
		this.starCount = starCount;
	}
	public final String getStarCount() {
		return starCount;
	}

	public final void setLastSeen(String string) {
		lastSeen = string;
	}

	public final Drawable getPhotoSmall() {
		return photoSmall;
	}

	public final void setLastActive(String string) {
		lastActive = string;
	}

	public final Drawable getPhotoLarge() {
		return photoLarge;
	}

	public final void setBio(String string) {
		bio = string;
	}

	public final String getLastSeen() {
		return lastSeen;
	}

	public final void setMood(String string) {
		mood = string;
	}

	public final String getLastActive() {
		return lastActive;
	}

	/**
	 * Only the exact string "1" is counted as online elsewhere in the code. Any other value,
	 * including the empty default, counts as not found.
	 */
	public final void setOnline(String string) {
		online = string;
	}

	public final String getBio() {
		return bio;
	}

	public final void setVisited(String string) {
		visited = string;
	}

	public final String getMood() {
		return mood;
	}

	public final void setDistance(String string) {
		distance = string;
	}

	public final String getOnline() {
		return online;
	}

	public final void setVisibility(String string) {
		visibility = string;
	}

	public final String getVisited() {
		return visited;
	}

	public final String getVisibility() {
		return visibility;
	}
	
}

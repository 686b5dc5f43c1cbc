package com.torletor.people;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Holds details of a user
 */
public final class PersonEntry implements Serializable, Comparable {
  private String userId;
  private String nickname;
  private String title;
  private String subtitle;
  private String photo;
  /**
   * Starts as an empty string, so getPresence never returns null unless null is passed to the
   * setter.
   */
  private String presence = "";
  private String avatarUrl;
  private double latitude;
  private double longitude;
  /**
   * -1 means the distance is unknown; the list adapter hides the distance when it is negative.
   */
  private int distance = -1;
  /**
   * Drawable does not implement Serializable, so serializing an entry with an icon set throws
   * NotSerializableException.
   */
  private Drawable icon = null;
  /**
   * Kept as a decimal string; the star action parses it with Integer.parseInt.
   */
  private String stars;
  private String location;
  private String city;
  private String country;
  private String state;
  private String region;

  /**
   * Getter for userId field
   * @return  userId
   */
  public final String getUserId() {
    return userId;
  }

  /**
   * Setter for latitude
   * @param latitudeInt   Latitude
   */
  public final void setLatitude(double latitudeInt) {
    this.latitude = latitudeInt;
  }

  /**
   * Setter for distance
   * @param distanceInt   Distance
   */
  public final void setDistance(int distanceInt) {
    this.distance = distanceInt;
  }

  /**
   * Setter for userId field
   * @param userIdInt   userId
   */
  public final void setUserId(String userIdInt) {
    this.userId = userIdInt;
  }

  /**
   * Getter for nickname field
   */
  public final String getNickname() {
    return nickname;
  }

  /**
   * Setter for longitude
   * @param longitudeInt  Longitude
   */
  public final void setLongitude(double longitudeInt) {
    this.longitude = longitudeInt;
  }

  /**
   * Setter for nickname
   * @param nicknameInt   nickname
   */
  public final void setNickname(String nicknameInt) {
    this.nickname = nicknameInt;
  }

  /**
   * Getter for title
   * @return  title
   */
  public final String getTitle() {
    return title;
  }

  /**
   * Setter for avatarUrl
   * @param avatarInt   Link to avatar
   */
  public final void setAvatarUrl(String avatarInt) {
    this.avatarUrl = avatarInt;
  }

  /**
   * Compares distances
   * @return  The difference of the distances
   */
  @Override
  public final int compareTo(Object object) {
    // Throws ClassCastException if the other object is not a PersonEntry.
    PersonEntry that = (PersonEntry) object;
    return this.distance - that.distance;
  }

  /**
   * Getter for subtitle
   * @return  subtitle
   */
  public final String getSubtitle() {
    return subtitle;
  }

  /**
   * Setter for title field
   * @param titleInt    title
   */
  public final void setTitle(String titleInt) {
    this.title = titleInt;
  }

  /**
   * Getter for photo field
   * @return  photo
   */
  public final String getPhoto() {
    return photo;
  }

  /**
   * Setter for subtitle field
   * @param subtitleInt   subtitle
   */
  public final void setSubtitle(String subtitleInt) {
    this.subtitle = subtitleInt;
  }

  /**
   * Getter for presence field
   * @return  presence
   */
  public final String getPresence() {
    return presence;
  }

  /**
   * Setter for photo field
   * @param photoInt  photo
   */
  public final void setPhoto(String photoInt) {
    this.photo = photoInt;
  }

  /**
   * Getter for latitude field
   * @return  latitude
   */
  public final double getLatitude() {
    return latitude;
  }

  /**
   * Setter for presence field
   * @param types   presence
   */
  public final void setPresence(String types) {
    this.presence = types;
  }

  /**
   * Getter for longitude field
   * @return  longitude
   */
  public final double getLongitude() {
    return longitude;
  }

  /**
   * Setter for stars field
   * @param starsInt    Stars
   */
  public final void setStars(String starsInt) {
    this.stars = starsInt;
  }

  /**
   * Getter for stars field
   * @return  Stars
   */
  public final String getStars() {
    return stars;
  }

  /**
   * Setter for location field
   * @param locationInt  Location
   */
  public final void setLocation(String locationInt) {
    this.location = locationInt;
  }

  /**
   * Getter for location field
   * @return  Location
   */
  public final String getLocation() {
    return location;
  }

  /**
   * Setter for city field
   * @param cityInt  City
   */
  public final void setCity(String cityInt) {
    this.city = cityInt;
  }

  /**
   * Getter for city field
   * @return  City
   */
  public final String getCity() {
    return city;
  }

  /**
   * Setter for state field
   * @param stateInt  State
   */
  public final void setState(String stateInt) {
    this.state = stateInt;
  }

  /**
   * Getter for state field
   * @return  State
   */
  public final String getState() {
    return state;
  }

  /**
   * Setter for country field
   * @param countryInt  Country
   */
  public final void setCountry(String countryInt) {
    this.country = countryInt;
  }

  /**
   * Getter for country field
   * @return  Country
   */
  public final String getCountry() {
    return country;
  }

  /**
   * Setter for region field
   * @param regionInt  Region
   */
  public final void setRegion(String regionInt) {
    this.region = regionInt;
  }

  /**
   * Getter for distance field
   * @return  distance
   */
  public final int getDistance() {
    return distance;
  }
}

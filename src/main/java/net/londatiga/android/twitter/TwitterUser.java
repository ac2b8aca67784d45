/*
 * Plain holder for a Twitter user's profile fields, filled and read directly.
 */
package net.londatiga.android.twitter;

public class TwitterUser {
	public String userId;
	public String name;
	public String screenName;
	public String location;
	public String description;
	public String profileImageUrl;
	public String website;
	public int followerCount;
}

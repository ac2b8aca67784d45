/*
 * Holds the app's constant strings and the master data the screens share at runtime. The kLB
 * constants are Parse class, field and cloud function names passed to ParseQuery, ParseObject and
 * ParseCloud, so each must match the server's spelling exactly. MainActivity.LoadMasterData fills
 * appKeyTwitter, objAppType, arrActionMaster and dictPromoteMaster. A non-null dictPromoteMaster
 * marks that load as finished.
 */
package com.galvodex.constant;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every key the app reads: Parse class and field names (a key's value is its name less kLB and its
 * class word), cloud function names, preference keys and settings, and the master data shared by
 * the screens.
 */
public class ConstantKey {

	// Settings: the back end (Parse under /parse/, share images under /images/)
	public static final String kServerURL = System.getProperty("server.url", "http://localhost:1337");
	/**
	 * Must equal the Parse server's application id and client key, or the server rejects Parse
	 * calls.
	 */
	public static final String kParseAppID = "twitgrow";
	public static final String kParseClientKey = "twitgrow-client";

	/**
	 * A market: URI, which the Play Store app opens rather than a browser.
	 */
	public static final String kLinkToRateApp = "market://details?id=com.evdalix.TwitGrowAndroid";
	public static final String kSupportEmail = "support@twitgrow.example";
	public static final String kShareActivity = "I get free Twitter followers, likes and retweets with coins. Join me!";
	public static final String kCaptionText = "Free followers, likes and retweets with coins #twitgrow";
	public static final String KUserProtectedMessage = "If you set your Profile as PROTECTED, you will NOT be able to receive Retweets and Favorites.";
	/**
	 * Built from kServerURL when the class loads, so changing the server.url property afterwards
	 * does not change these links.
	 */
	public static final String kAppIconLink = kServerURL + "/images/share.png";
	public static final String kInviteFriendImage = kServerURL + "/images/invite.png";
	public static final String kTwitterPageID = "1000";

	// Preference keys
	public static final String kUserFollowEvdalix = "UserFollowPage";
	/**
	 * These are preference key names. Renaming one leaves any value saved under the old name
	 * unread.
	 */
	public static final String kUserReviewed = "UserReviewed";
	public static final String kRecentDateFacebook = "RecentDateFacebook";
	public static final String kRecentDateTwitter = "RecentDateTwitter";
	public static final String kRecentDateInstagram = "RecentDateInstagram";

	// Shared master data, loaded by MainActivity and RefreshUserClass
	public static ParseObject appKeyTwitter;
	/**
	 * These start null and must be loaded before any screen reads them. GetActionObject, for
	 * example, loops over arrActionMaster directly.
	 */
	public static ParseObject objAppType;
	public static ParseObject objProfile;
	public static ArrayList<ParseObject> arrActionMaster;
	public static ArrayList<ParseObject> arrFreeGiftAppList;
	/**
	 * The only master list created up front, so getAppInstallationEarnCoins can loop over it
	 * before any gift list is loaded. An empty list means nothing to credit.
	 */
	public static ArrayList<ParseObject> arrFreeGiftUserAppList = new ArrayList<ParseObject>();
	/**
	 * Maps each action name, such as Followers, to its PromoteMaster rows. It is assigned only
	 * when complete.
	 */
	public static HashMap<String, ArrayList<ParseObject>> dictPromoteMaster;
	public static boolean isProtected;

	public static final String kLBObjectId = "objectId";

	// Action names (ActionMaster.Name)
	public static final String kLBFollowers = "Followers";
	/**
	 * Must equal ActionMaster Name values, because GetActionObject and the dictPromoteMaster keys
	 * are compared with them.
	 */
	public static final String kLBFavorite = "Favorite";
	public static final String kLBRetweet = "Retweet";

	// _User
	public static final String kLBUserTwitterUserId = "TwitterUserId";
	public static final String kLBUserTwitterUserName = "TwitterUserName";
	/**
	 * These two names are also the keys under which earnCoins returns the new totals, which
	 * EarnCoinActivity copies onto the user by the same names.
	 */
	public static final String kLBUserTwitterAvailableCoins = "TwitterAvailableCoins";
	public static final String kLBUserTwitterTotalCoins = "TwitterTotalCoins";
	public static final String kLBUserFeatureType = "FeatureType";
	public static final String kLBUserIsBlock = "IsBlock";
	public static final String kLBUserisReportedBlocked = "isReportedBlocked";

	// _Installation
	public static final String kLBInstallationUserId = "UserId";

	// TwitterApps
	public static final String kLBTwitterAppsConsumerKey = "ConsumerKey";
	/**
	 * Read by MainActivity.NewTwitter to build the Twitter client together with the redirect URL
	 * below.
	 */
	public static final String kLBTwitterAppsConsumerSecret = "ConsumerSecret";
	public static final String kLBTwitterAppsRedirectURL = "RedirectURL";

	// AppTypeMaster
	public static final String kLBAppTypeMasterPremiumLimit = "PremiumLimit";
	/**
	 * Field names read from objAppType, the first AppTypeMaster row.
	 */
	public static final String kLBAppTypeMasterNonPremiumLimit = "NonPremiumLimit";
	public static final String kLBAppTypeMasterWatchTrailerCoins = "WatchTrailerCoins";
	public static final String kLBAppTypeMasterWriteReviewCoins = "WriteReviewCoins";
	public static final String kLBAppTypeMasterCoinsEarnOnSharePhoto = "CoinsEarnOnSharePhoto";
	public static final String kLBAppTypeMasterCoinsEarnOnSharePhotoTwitter = "CoinsEarnOnSharePhotoTwitter";
	public static final String kLBAppTypeMasterCoinsEarnOnSharePhotoFacebook = "CoinsEarnOnSharePhotoFacebook";
	public static final String kLBAppTypeMasterStoreText = "StoreText";

	// ActionMaster
	public static final String kLBActionName = "Name";

	// PromoteMaster
	public static final String kLBPromoteMasterActionObjectId = "ActionObjectId";
	/**
	 * Fields of the PromoteMaster rows held in dictPromoteMaster. ActionObjectId above is the
	 * pointer that LoadMasterData includes in its query.
	 */
	public static final String kLBPromoteMasterCoins = "Coins";
	public static final String kLBPromoteMasterPackageOffer = "PackageOffer";
	public static final String kLBPromoteMasterDisplayText = "DisplayText";
	public static final String kLBPromoteMasterIsSale = "IsSale";

	// Campaigns
	public static final String kLBCampaignsUserID = "UserID";
	/**
	 * Field names of Campaigns rows.
	 */
	public static final String kLBCampaignsPromoteObjectId = "PromoteObjectId";
	public static final String kLBCampaignsProfileObjectId = "ProfileObjectId";
	public static final String kLBCampaignsTwitterPostId = "TwitterPostId";
	public static final String kLBCampaignsTwitterText = "TwitterText";
	public static final String kLBCampaignsIsTwitterMedia = "IsTwitterMedia";
	public static final String kLBCampaignsTwitterMediaURL = "TwitterMediaURL";
	public static final String kLBCampaignsRequestedPromotions = "RequestedPromotions";
	public static final String kLBCampaignsUsedPromotions = "UsedPromotions";
	public static final String kLBCampaignsIsFinished = "IsFinished";
	public static final String kLBCampaignsIsBlocked = "IsBlocked";
	public static final String kLBCampaignsDisplayText = "DisplayText";

	// Profile
	public static final String kLBProfileClassKey = "Profile";
	/**
	 * Field names of Profile rows.
	 */
	public static final String kLBProfileUserId = "UserId";
	public static final String kLBProfileTwitterProfileUrl = "TwitterProfileUrl";
	public static final String kLBProfileTwitterDescription = "TwitterDescription";
	public static final String kLBProfileTwitterName = "TwitterName";
	public static final String kLBProfileTwitterFollowersCount = "TwitterFollowersCount";
	public static final String kLBProfileTwitterFollowingCount = "TwitterFollowingCount";
	public static final String kLBProfileTwitterTwitsCount = "TwitterTwitsCount";
	public static final String kLBProfileTwitterListCount = "TwitterListCount";
	public static final String kLBProfileTwitterOauthToken = "TwitterOauthToken";
	public static final String kLBProfileTwitterOauthSecret = "TwitterOauthSecret";
	public static final String kLBProfileTwitterConsumerKey = "TwitterConsumerKey";
	public static final String kLBProfileTwitterConsumerSecret = "TwitterConsumerSecret";

	// FreeGift and FreeGiftUser
	public static final String kLBFreeGiftClassKey = "FreeGift";
	public static final String kLBFreeGiftUserClassKey = "FreeGiftUser";
	public static final String kLBAppId = "AppId";
	public static final String kLBAppTitle = "AppTitle";
	public static final String kLBAppDescription = "AppDescription";
	public static final String kLBAppIconURL = "AppIconURL";
	public static final String kLBAppLink = "AppLink";
	public static final String kLBAppIsLive = "AppIsLive";
	public static final String kLBAppUrlSchema = "AppUrlSchema";
	public static final String kLBAppUserId = "AppUserId";
	/**
	 * getAppInstallationEarnCoins uses three of these fields. AppUrlSchema is the package name it
	 * checks, AppIsEarnCoins marks a row as already credited, and FreeCoins is the amount added.
	 */
	public static final String kLBAppIsEarnCoins = "AppIsEarnCoins";
	public static final String kLBFreeCoins = "FreeCoins";

	// _Product (productIdentifier and title are Parse's own fields)
	public static final String kLBProductAppIdentifier = "AppIdentifier";
	public static final String kLBProductProductIdentifier = "productIdentifier";
	public static final String kLBProductTitle = "title";
	public static final String kLBProductCoins = "Coins";
	public static final String kLBProductExtraText = "ExtraText";
	public static final String kLBProductCheckIdentifier = "com.evdalix.TwitGrowAndroid.premium";

	// ReturnCoinsTrack (the messages)
	public static final String kLBReturnCoinsTrackMessageType = "MessageType";
	/**
	 * Field names of ReturnCoinsTrack rows.
	 */
	public static final String kLBReturnCoinsTrackUserId = "UserId";
	public static final String kLBReturnCoinsTrackReturnCoins = "ReturnCoins";
	public static final String kLBReturnCoinsTrackDeductedCoins = "DeductedCoins";
	public static final String kLBReturnCoinsTrackUserName = "UserName";
	public static final String kLBReturnCoinsTrackMessage = "Message";

	// SharePhotoEarnCoins
	public static final String kLBSharePhotoEarnCoinsUserId = "UserId";
	/**
	 * Field names of SharePhotoEarnCoins rows.
	 */
	public static final String kLBSharePhotoEarnCoinsTwitterUserId = "TwitterUserId";
	public static final String kLBSharePhotoEarnCoinsCompareCaption = "CompareCaption";
	public static final String kLBSharePhotoEarnCoinsProfileId = "ProfileId";
	public static final String kLBSharePhotoEarnCoinsShareType = "ShareType";
	public static final String kLBSharePhotoEarnCoinsCoinsEarned = "CoinsEarned";

	// Cloud functions
	public static final String kLBFunctionGetMessages = "getMessages";
	public static final String kLBFunctionCheckCampaignStatus = "checkCampaignStatus";
	public static final String kLBFunctionStartNewPromotion = "startNewPromotion";
	public static final String kLBFunctionGetUsersRecentPromotion = "getUsersRecentPromotion";
	public static final String kLBFunctionClearAllCompleted = "clearAllCompleted";
	public static final String kLBFunctionUpdateUserCoins = "updateUserCoins";
	public static final String kLBFunctionSaveSharePhotoDetails = "saveSharePhotoDetails";
	public static final String kLBFunctionSendCoins = "sendCoins";
	public static final String kLBFunctionReportUser = "reportUser";
	public static final String kLBFunctionfindUsersBySearch = "findUsersBySearch";
	/**
	 * getEarnProfiles returns a data list of campaign maps, and earnCoins returns the new coin
	 * totals, in the form EarnCoinActivity reads them.
	 */
	public static final String kLBFunctionGetEarnProfiles = "getEarnProfiles";
	public static final String kLBFunctionEarnCoins = "earnCoins";
}

// Stand-in for the cloud code of the app's hosted Parse back end: the cloud functions the app calls.
/* global Parse */
'use strict';
const twitter = require('../twitter'); // the Twitter stand-in of this same process (its follows)

const M = { useMasterKey: true };
const int = (v) => Math.trunc(Number(v) || 0);
const refuse = (message) => new Parse.Error(Parse.Error.SCRIPT_FAILED, message);

// A ParseObject as the client reads it ({__type:'Object',...}); users in it lose their authData.
function full(obj) {
	const strip = (json) => {
		if (!json || typeof json !== 'object') return json;
		if (json.className === '_User') {
			delete json.authData;
			delete json.sessionToken;
		}
		Object.values(json).forEach(strip);
		return json;
	};
	return strip(Object.assign(obj.toJSON(), { __type: 'Object', className: obj.className }));
}

// The session's user, read afresh with the master key.
async function me(request) {
	if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Please log in.');
	return new Parse.Query(Parse.User).get(request.user.id, M);
}

const appType = () => new Parse.Query('AppTypeMaster').first(M);
const coins = (user) => ({ TwitterAvailableCoins: int(user.get('TwitterAvailableCoins')), TwitterTotalCoins: int(user.get('TwitterTotalCoins')) });

// New users start with no coins as Regular users.
Parse.Cloud.beforeSave(Parse.User, (request) => {
	if (!request.original) {
		request.object.set({ TwitterAvailableCoins: 0, TwitterTotalCoins: 0, FeatureType: 'Regular' });
	}
});

// {userId} -> {messages: [the user's ReturnCoinsTrack, newest first]}
Parse.Cloud.define('getMessages', async (request) => {
	const user = await me(request);
	const list = await new Parse.Query('ReturnCoinsTrack').equalTo('UserId', user).descending('createdAt').limit(1000).find(M);
	return { messages: list.map(full) };
});

const openCampaign = (user, key) => new Parse.Query('Campaigns').equalTo('UserID', user).equalTo('ActionPostKey', key)
	.equalTo('IsFinished', false).first(M);

// {actionPostKey "<ActionMaster id>-<TwitterPostId>", user_id} -> the counts of the user's unfinished campaign, else 0 and 0
Parse.Cloud.define('checkCampaignStatus', async (request) => {
	const campaign = await openCampaign(await me(request), String(request.params.actionPostKey));
	if (!campaign) return { RequestedPromotions: 0, UsedPromotions: 0, DisplayText: '' };
	return { RequestedPromotions: int(campaign.get('RequestedPromotions')), UsedPromotions: int(campaign.get('UsedPromotions')),
		DisplayText: campaign.get('DisplayText') || '' };
});

// Saves a campaign and takes its coins; else {Result:false, ErrorType}: 1 open campaign for the key, 2 daily limit, 4 coins, 3 other.
Parse.Cloud.define('startNewPromotion', async (request) => {
	const p = request.params;
	const user = await me(request);
	try {
		const key = p.actionId + '-' + p.TwitterPostId;
		const open = await openCampaign(user, key);
		if (open) {
			return { Result: false, ErrorType: 1, RequestedPromotions: int(open.get('RequestedPromotions')),
				UsedPromotions: int(open.get('UsedPromotions')), DisplayText: open.get('DisplayText') || '' };
		}
		const today = new Date();
		today.setHours(0, 0, 0, 0);
		const started = await new Parse.Query('Campaigns').equalTo('UserID', user).greaterThanOrEqualTo('createdAt', today).count(M);
		if (started >= int(p.promoLimit)) return { Result: false, ErrorType: 2 };
		const cost = int(p.coinsNeedToCampaign);
		if (int(user.get('TwitterAvailableCoins')) < cost) return { Result: false, ErrorType: 4 };
		const promote = await new Parse.Query('PromoteMaster').get(String(p.PromoteObjectId), M);
		const profile = await new Parse.Query('Profile').get(String(p.ProfileObjectId), M);
		if (promote.get('ActionObjectId').id !== p.actionId || profile.get('UserId').id !== user.id || int(p.RequestedPromotions) <= 0) {
			return { Result: false, ErrorType: 3 };
		}
		const campaign = new Parse.Object('Campaigns', {
			UserID: user, PromoteObjectId: promote, ProfileObjectId: profile, TwitterPostId: String(p.TwitterPostId),
			TwitterText: p.TwitterText || '', IsTwitterMedia: !!p.IsTwitterMedia, TwitterMediaURL: p.TwitterMediaURL || '',
			RequestedPromotions: int(p.RequestedPromotions), UsedPromotions: 0, IsFinished: false, IsBlocked: false,
			DisplayText: promote.get('DisplayText'), ActionPostKey: key, IsCleared: false, EarnedBy: [],
		});
		await campaign.save(null, M);
		user.increment('TwitterAvailableCoins', -cost);
		await user.save(null, M);
		return { saveResult: [{ objectId: campaign.id }, { success: coins(user) }] };
	} catch (e) {
		return { Result: false, ErrorType: 3 };
	}
});

// {UserID} -> {data: [the user's campaigns not cleared, newest first, PromoteObjectId included]}
Parse.Cloud.define('getUsersRecentPromotion', async (request) => {
	const user = await me(request);
	const list = await new Parse.Query('Campaigns').equalTo('UserID', user).notEqualTo('IsCleared', true)
		.include('PromoteObjectId').descending('createdAt').limit(1000).find(M);
	return { data: list.map(full) };
});

// {UserID} -> takes the user's finished campaigns out of that list
Parse.Cloud.define('clearAllCompleted', async (request) => {
	const user = await me(request);
	const list = await new Parse.Query('Campaigns').equalTo('UserID', user).equalTo('IsFinished', true)
		.notEqualTo('IsCleared', true).limit(1000).find(M);
	list.forEach((c) => c.set('IsCleared', true));
	await Parse.Object.saveAll(list, M);
	return { result: true, cleared: list.length };
});

// {type, user_id, bundleIdentifier, ...} -> the user after crediting "write a review" once; a purchase check is always refused here.
Parse.Cloud.define('updateUserCoins', async (request) => {
	const user = await me(request);
	const type = request.params.type;
	if (type === 'purchse') throw refuse('The purchase could not be verified.');
	if (type !== 'write a review') throw refuse('Unknown type.');
	if (user.get('WriteReviewEarned')) throw refuse('The review reward was already given.');
	const amount = int((await appType()).get('WriteReviewCoins'));
	user.increment('TwitterAvailableCoins', amount);
	user.increment('TwitterTotalCoins', amount);
	user.set('WriteReviewEarned', true);
	await user.save(null, M);
	return full(user);
});

// {UserId, TwitterUserId, CompareCaption, ProfileId, ShareType, CoinsEarned} -> the saved SharePhotoEarnCoins record
Parse.Cloud.define('saveSharePhotoDetails', async (request) => {
	const user = await me(request);
	const p = request.params;
	const record = new Parse.Object('SharePhotoEarnCoins', { UserId: user, TwitterUserId: String(p.TwitterUserId || ''),
		CompareCaption: String(p.CompareCaption || ''), ProfileId: String(p.ProfileId || ''), ShareType: String(p.ShareType || ''),
		CoinsEarned: int(p.CoinsEarned) });
	await record.save(null, M);
	return full(record);
});

// {user_id, coins} -> moves the coins from the caller to that user and leaves the receiver a message
Parse.Cloud.define('sendCoins', async (request) => {
	const user = await me(request);
	const amount = int(request.params.coins);
	if (amount <= 0) throw refuse('Choose how many coins to send.');
	const receiver = await new Parse.Query(Parse.User).get(String(request.params.user_id), M).catch(() => null);
	if (!receiver || receiver.id === user.id) throw refuse('This user cannot receive coins.');
	if (int(user.get('TwitterAvailableCoins')) < amount) throw refuse("You don't have enough coins.");
	user.increment('TwitterAvailableCoins', -amount);
	receiver.increment('TwitterAvailableCoins', amount);
	receiver.increment('TwitterTotalCoins', amount);
	await Parse.Object.saveAll([user, receiver], M);
	await new Parse.Object('ReturnCoinsTrack', { MessageType: 2, UserId: receiver, ReturnCoins: amount, DeductedCoins: 0,
		UserName: user.get('TwitterUserName') || '', Message: '@' + (user.get('TwitterUserName') || '') + ' sent you ' + amount + ' coins.' })
		.save(null, M);
	return Object.assign({ result: true }, coins(user));
});

// {id} -> records the report
Parse.Cloud.define('reportUser', async (request) => {
	const user = await me(request);
	const reported = await new Parse.Query(Parse.User).get(String(request.params.id), M).catch(() => null);
	if (!reported || reported.id === user.id) throw refuse('This user cannot be reported.');
	const done = await new Parse.Query('UserReports').equalTo('UserId', user).equalTo('ReportedUserId', reported).first(M);
	if (!done) await new Parse.Object('UserReports', { UserId: user, ReportedUserId: reported }).save(null, M);
	return { result: true };
});

// {text} -> {result:true, user:[Profile objects of other users whose TwitterUserName contains the text]} or {result:false, message}
Parse.Cloud.define('findUsersBySearch', async (request) => {
	const user = await me(request);
	const text = String(request.params.text || '').trim().replace(/^@/, '');
	if (!text) return { result: false, message: 'Please enter a username.' };
	const users = await new Parse.Query(Parse.User).matches('TwitterUserName', text.replace(/[.*+?^${}()|[\]\\]/g, '\\$&'), 'i')
		.notEqualTo('objectId', user.id).limit(100).find(M);
	const profiles = users.length ? await new Parse.Query('Profile').containedIn('UserId', users).limit(100).find(M) : [];
	// only what the search shows: no tokens of other users
	return { result: true, user: profiles.map((p) => {
		const owner = users.find((u) => u.id === p.get('UserId').id);
		return { __type: 'Object', className: 'Profile', objectId: p.id, createdAt: p.createdAt.toISOString(),
			updatedAt: p.updatedAt.toISOString(), TwitterName: p.get('TwitterName'), TwitterProfileUrl: p.get('TwitterProfileUrl'),
			UserId: { objectId: owner.id, TwitterUserName: owner.get('TwitterUserName') } };
	}) };
});

// Follower campaigns of other users: unfinished, not blocked, not yet earned by the caller.
Parse.Cloud.define('getEarnProfiles', async (request) => {
	const user = await me(request);
	const followers = await new Parse.Query('ActionMaster').equalTo('Name', 'Followers').first(M);
	const list = await new Parse.Query('Campaigns')
		.matchesQuery('PromoteObjectId', new Parse.Query('PromoteMaster').equalTo('ActionObjectId', followers))
		.notEqualTo('UserID', user).equalTo('IsFinished', false).notEqualTo('IsBlocked', true)
		.include(['UserID', 'ProfileObjectId']).ascending('createdAt').limit(1000).find(M);
	return { data: list.filter((c) => !(c.get('EarnedBy') || []).includes(user.id)).map((c) => ({
		campaignId: c.id,
		TwitterName: c.get('ProfileObjectId').get('TwitterName') || '',
		TwitterUserName: c.get('UserID').get('TwitterUserName') || '',
		TwitterProfileUrl: c.get('ProfileObjectId').get('TwitterProfileUrl') || '',
	})) };
});

// {user_id, campaignId} -> credits AppTypeMaster.FollowEarnCoins (doubled for Premium) once the caller follows the campaign's owner
Parse.Cloud.define('earnCoins', async (request) => {
	const user = await me(request);
	const campaign = await new Parse.Query('Campaigns').include(['UserID', 'PromoteObjectId.ActionObjectId'])
		.get(String(request.params.campaignId), M).catch(() => null);
	if (!campaign) throw refuse('This campaign does not exist.');
	const owner = campaign.get('UserID');
	if (owner.id === user.id) throw refuse('This is your own campaign.');
	if (campaign.get('PromoteObjectId').get('ActionObjectId').get('Name') !== 'Followers') throw refuse('This is not a follower campaign.');
	if (campaign.get('IsFinished') || campaign.get('IsBlocked')) throw refuse('This campaign is closed.');
	if ((campaign.get('EarnedBy') || []).includes(user.id)) throw refuse('You already earned coins for this campaign.');
	if (!twitter.isFollowing(String(user.get('TwitterUserId')), String(owner.get('TwitterUserId')))) {
		throw refuse('You are not following @' + owner.get('TwitterUserName') + '.');
	}
	campaign.addUnique('EarnedBy', user.id);
	campaign.increment('UsedPromotions');
	if (int(campaign.get('UsedPromotions')) >= int(campaign.get('RequestedPromotions'))) campaign.set('IsFinished', true);
	await campaign.save(null, M);
	const reward = int((await appType()).get('FollowEarnCoins')) * (user.get('FeatureType') === 'Premium' ? 2 : 1);
	user.increment('TwitterAvailableCoins', reward);
	user.increment('TwitterTotalCoins', reward);
	await user.save(null, M);
	return coins(user);
});

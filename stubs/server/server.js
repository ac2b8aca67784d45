// Stand-in for the app's hosted Parse back end and the Twitter API: parse-server at /parse, the Twitter stand-in at /twitter, placeholder images at /images.
'use strict';
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to the console (start's log file) only, no ./logs folder
const zlib = require('zlib');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const Parse = require('parse/node'); // the copy parse-server itself uses
const twitter = require('./twitter');

// parse-server resolves 'cloud' against the working folder; the files adapter writes to ./files
process.chdir(__dirname);

const PORT = Number(process.env.PORT || 1337);
const databaseURI = process.env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5433/parse';
const IMAGES = 'http://localhost:1337/images';
const M = { useMasterKey: true };

// Twitter sign-in: accepts exactly the access tokens the Twitter stand-in issued, for the user they were
// issued to. oauth2:true keeps parse-server from using its own Twitter adapter; its rejections must be
// Parse.Errors of this copy of 'parse' (the client then sees code 101).
const twitterAuth = {
	validateOptions() {},
	validateAppId() { return Promise.resolve(); },
	validateAuthData(authData) {
		if (authData && twitter.tokenUser(authData.auth_token, authData.auth_token_secret) === String(authData.id)) {
			return Promise.resolve();
		}
		return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Twitter auth is invalid for this user.'));
	},
};

// Class-level permissions as the app uses them
const PUBLIC = { '*': true };
const READ_ONLY = { find: PUBLIC, get: PUBLIC, count: PUBLIC, create: {}, update: {}, delete: {}, addField: {} };
const USER_ROWS = { find: PUBLIC, get: PUBLIC, count: PUBLIC, create: PUBLIC, update: PUBLIC, delete: {}, addField: {} }; // rows carry per-user ACLs
const MASTER_ONLY = { find: {}, get: {}, count: {}, create: {}, update: {}, delete: {}, addField: {} }; // cloud code only

const S = 'String', N = 'Number', B = 'Boolean', A = 'Array';
const P = (targetClass) => ({ type: 'Pointer', targetClass });
const CLASSES = [
	{ className: '_User', fields: { TwitterUserId: S, TwitterUserName: S, TwitterAvailableCoins: N, TwitterTotalCoins: N,
		FeatureType: S, IsBlock: B, isReportedBlocked: B, WriteReviewEarned: B } },
	{ className: '_Installation', fields: { UserId: S } },
	{ className: 'TwitterApps', clp: READ_ONLY, fields: { ConsumerKey: S, ConsumerSecret: S, RedirectURL: S } },
	{ className: 'AppTypeMaster', clp: READ_ONLY, fields: { PremiumLimit: N, NonPremiumLimit: N, WatchTrailerCoins: N,
		WriteReviewCoins: N, CoinsEarnOnSharePhoto: N, CoinsEarnOnSharePhotoTwitter: N, CoinsEarnOnSharePhotoFacebook: N,
		StoreText: S, FollowEarnCoins: N } },
	{ className: 'ActionMaster', clp: READ_ONLY, fields: { Name: S } },
	{ className: 'PromoteMaster', clp: READ_ONLY, fields: { ActionObjectId: P('ActionMaster'), Coins: N, PackageOffer: N,
		DisplayText: S, IsSale: B } },
	{ className: 'FreeGift', clp: READ_ONLY, fields: { AppId: S, AppTitle: S, AppDescription: S, AppIconURL: S, AppLink: S,
		AppIsLive: B, AppUrlSchema: S, FreeCoins: N } },
	{ className: '_Product', clp: READ_ONLY, fields: { AppIdentifier: S, Coins: N, ExtraText: S } },
	{ className: 'Profile', clp: USER_ROWS, fields: { UserId: P('_User'), TwitterProfileUrl: S, TwitterDescription: S,
		TwitterName: S, TwitterFollowersCount: N, TwitterFollowingCount: N, TwitterTwitsCount: N, TwitterListCount: N,
		TwitterOauthToken: S, TwitterOauthSecret: S, TwitterConsumerKey: S, TwitterConsumerSecret: S } },
	{ className: 'FreeGiftUser', clp: USER_ROWS, fields: { AppId: S, FreeCoins: N, AppUserId: P('_User'), AppIsEarnCoins: B,
		AppUrlSchema: S } },
	{ className: 'Campaigns', clp: MASTER_ONLY, fields: { UserID: P('_User'), PromoteObjectId: P('PromoteMaster'),
		ProfileObjectId: P('Profile'), TwitterPostId: S, TwitterText: S, IsTwitterMedia: B, TwitterMediaURL: S,
		RequestedPromotions: N, UsedPromotions: N, IsFinished: B, IsBlocked: B, DisplayText: S, ActionPostKey: S,
		IsCleared: B, EarnedBy: A } },
	{ className: 'ReturnCoinsTrack', clp: MASTER_ONLY, fields: { MessageType: N, UserId: P('_User'), ReturnCoins: N,
		DeductedCoins: N, UserName: S, Message: S } },
	{ className: 'SharePhotoEarnCoins', clp: MASTER_ONLY, fields: { UserId: P('_User'), TwitterUserId: S, CompareCaption: S,
		ProfileId: S, ShareType: S, CoinsEarned: N } },
	{ className: 'UserReports', clp: MASTER_ONLY, fields: { UserId: P('_User'), ReportedUserId: P('_User') } },
];

// Created with the master key (allowClientClassCreation is false); system classes only get the missing fields.
async function ensureClasses() {
	const existing = new Map((await Parse.Schema.all()).map((c) => [c.className, c]));
	for (const def of CLASSES) {
		const have = existing.has(def.className) ? existing.get(def.className).fields : null;
		const schema = new Parse.Schema(def.className);
		for (const [name, type] of Object.entries(def.fields)) {
			if (have && have[name]) continue;
			if (typeof type === 'object') schema.addPointer(name, type.targetClass);
			else schema.addField(name, type);
		}
		if (def.clp) schema.setCLP(def.clp);
		await (have ? schema.update() : schema.save());
	}
}

// A small solid-colour PNG (colour taken from the name, so images differ).
function crc32(buf) {
	let c, crc = 0xffffffff;
	for (const b of buf) {
		c = (crc ^ b) & 0xff;
		for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
		crc = (crc >>> 8) ^ c;
	}
	return (crc ^ 0xffffffff) >>> 0;
}
function chunk(type, data) {
	const len = Buffer.alloc(4);
	len.writeUInt32BE(data.length);
	const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
	const crc = Buffer.alloc(4);
	crc.writeUInt32BE(crc32(body));
	return Buffer.concat([len, body, crc]);
}
function png(name, size = 64) {
	const h = require('crypto').createHash('md5').update(name).digest();
	const ihdr = Buffer.alloc(13);
	ihdr.writeUInt32BE(size, 0);
	ihdr.writeUInt32BE(size, 4);
	ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB
	const row = Buffer.alloc(1 + size * 3);
	for (let x = 0; x < size; x++) row.set([h[0], h[1], h[2]], 1 + x * 3);
	const raw = Buffer.concat(Array(size).fill(row));
	return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', ihdr),
		chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

// Master data of a fresh database
async function seed() {
	if (await new Parse.Query('TwitterApps').first(M)) return;
	const save = (className, rows) => Parse.Object.saveAll(rows.map((r) => new Parse.Object(className, r)), M);
	const c = twitter.consumer;
	await save('TwitterApps', [{ ConsumerKey: c.key, ConsumerSecret: c.secret, RedirectURL: c.callback }]);
	await save('AppTypeMaster', [{ PremiumLimit: 10, NonPremiumLimit: 3, WatchTrailerCoins: 5, WriteReviewCoins: 25,
		CoinsEarnOnSharePhoto: 15, CoinsEarnOnSharePhotoTwitter: 10, CoinsEarnOnSharePhotoFacebook: 10,
		StoreText: 'Weekend offer: more coins in every pack', FollowEarnCoins: 5 }]);
	const [followers, favorite, retweet] = await save('ActionMaster', [{ Name: 'Followers' }, { Name: 'Favorite' }, { Name: 'Retweet' }]);
	const pack = (action, Coins, PackageOffer, IsSale) => ({ ActionObjectId: action, Coins, PackageOffer,
		DisplayText: String(PackageOffer), IsSale });
	await save('PromoteMaster', [pack(followers, 20, 5, false), pack(followers, 100, 30, true), pack(followers, 300, 100, false),
		pack(favorite, 10, 5, false), pack(favorite, 50, 30, false), pack(retweet, 10, 5, false), pack(retweet, 50, 30, false)]);
	await save('FreeGift', [
		{ AppId: 'freegift-one', AppTitle: 'Free Gift One', AppDescription: 'A puzzle game.', AppIconURL: IMAGES + '/freegift/one.png',
			AppLink: 'http://localhost:1337/images/freegift/one.png', AppIsLive: true, AppUrlSchema: 'com.example.freegift.one', FreeCoins: 20 },
		{ AppId: 'freegift-two', AppTitle: 'Free Gift Two', AppDescription: 'A weather app.', AppIconURL: IMAGES + '/freegift/two.png',
			AppLink: 'http://localhost:1337/images/freegift/two.png', AppIsLive: true, AppUrlSchema: 'com.example.freegift.two', FreeCoins: 30 },
	]);
	// _Product rows need productIdentifier, icon (a File), title, subtitle and a truthy order
	const icon = await new Parse.File('product.png', [...png('product')], 'image/png').save(M);
	const product = (id, title, Coins, order, ExtraText) => Object.assign({ productIdentifier: 'com.evdalix.TwitGrowAndroid.' + id,
		title, subtitle: title, order, icon, Coins, AppIdentifier: 'com.evdalix.TwitGrowAndroid' }, ExtraText ? { ExtraText } : {});
	await save('_Product', [product('coins100', '100 Coins', 100, 1), product('coins500', '500 Coins', 500, 2, 'Sale 20% off'),
		product('coins1000', '1000 Coins', 1000, 3, 'Best value'), product('premium', 'Go Premium', 0, 4, 'Sale')]);
}

async function main() {
	let ready = false;
	const parseServer = new ParseServer({
		databaseURI,
		appId: 'twitgrow',
		clientKey: 'twitgrow-client',
		masterKey: 'twitgrow-master',
		serverURL: `http://127.0.0.1:${PORT}/parse`,
		cloud: './cloud/main.js',
		filesAdapter: new FSFilesAdapter(), // the default one needs MongoDB
		auth: { twitter: { oauth2: true, module: twitterAuth } },
		allowClientClassCreation: false,
		logLevel: process.env.PARSE_LOG_LEVEL || 'info',
		logsFolder: null,
	});
	await parseServer.start();

	const app = express();
	app.use('/parse', parseServer.app); // also installs the in-process controller, so Parse.Schema works before listen()
	app.use('/twitter', twitter.router);
	app.use('/images', (req, res) => {
		if (!req.path.endsWith('.png')) return res.sendStatus(404);
		res.type('image/png').send(png(req.path));
	});
	app.get('/health', (req, res) => res.status(ready ? 200 : 503).send(ready ? 'ok' : 'starting'));
	await ensureClasses();
	const httpServer = app.listen(PORT, '127.0.0.1');
	await new Promise((resolve) => httpServer.once('listening', resolve));
	await seed(); // after listen: the file upload goes over HTTP
	ready = true;
	console.log(`stand-in back end listening on http://127.0.0.1:${PORT} (/parse, /twitter, /images)`);
	const stop = () => { httpServer.close(); parseServer.handleShutdown().finally(() => process.exit(0)); };
	process.on('SIGTERM', stop);
	process.on('SIGINT', stop);
}

main().catch((e) => { console.error('failed to start', e); process.exit(1); });

// Stand-in for the Twitter API (OAuth 1.0a sign-in and the REST 1.1 calls the app makes), mounted at /twitter.
'use strict';
const crypto = require('crypto');
const express = require('express');
const seed = require('./twitter-seed.json');

const IMAGES = 'http://localhost:1337/images';
const consumer = seed.consumer;

// Users, tweets and follows start from the seed file and change in memory as they are used.
const users = new Map(seed.users.map((u) => [u.id_str, Object.assign({}, u)]));
const tweets = seed.tweets.map((t) => Object.assign({}, t));
// A user's "extra_tweets": that many more plain tweets, one an hour from April 2025 on, so the timeline runs past a page (200).
for (const u of seed.users) {
	for (let i = 1; i <= (u.extra_tweets || 0); i++) {
		const [day, date, month, year, time] = new Date(Date.UTC(2025, 3, 1) + i * 3600000).toUTCString().replace(',', '').split(' ');
		tweets.push({ id_str: u.id_str + String(i).padStart(4, '0'), user: u.id_str, created_at: [day, month, date, time, '+0000', year].join(' '),
			text: 'Log entry ' + i + '.', retweet_count: 0, favorite_count: 0 });
	}
}
const follows = new Set(seed.follows.map(([from, to]) => from + '>' + to));
const requestTokens = new Map(); // token -> {secret, callback, userId, verifier}
const accessTokens = new Map();  // token -> {secret, userId}

const random = () => crypto.randomBytes(16).toString('hex');
// RFC 3986 percent-encoding, as OAuth 1.0a signs it
const enc = (s) => encodeURIComponent(String(s)).replace(/[!'()*]/g, (c) => '%' + c.charCodeAt(0).toString(16).toUpperCase());

function isFollowing(fromId, toId) {
	return follows.has(fromId + '>' + toId);
}

// The user id an access token (with its secret) was issued to, or null.
function tokenUser(token, secret) {
	const t = accessTokens.get(token);
	return t && t.secret === secret ? t.userId : null;
}

function findUser(id, screenName) {
	if (id !== undefined && id !== null && id !== '') return users.get(String(id)) || null;
	if (screenName) {
		const name = String(screenName).toLowerCase();
		for (const u of users.values()) if (u.screen_name.toLowerCase() === name) return u;
	}
	return null;
}

function userJson(u) {
	return {
		id: Number(u.id_str), id_str: u.id_str, name: u.name, screen_name: u.screen_name, description: u.description,
		profile_image_url: IMAGES + '/profile/' + u.screen_name + '_normal.png',
		profile_image_url_https: IMAGES + '/profile/' + u.screen_name + '_normal.png',
		protected: false, followers_count: u.followers_count, friends_count: u.friends_count,
		statuses_count: tweets.filter((t) => t.user === u.id_str).length, listed_count: u.listed_count,
	};
}

function tweetJson(t) {
	const media = [{ id: Number(t.id_str), id_str: t.id_str, type: 'photo',
		media_url: IMAGES + '/media/' + t.id_str + '.png', media_url_https: IMAGES + '/media/' + t.id_str + '.png' }];
	const json = {
		created_at: t.created_at, id: Number(t.id_str), id_str: t.id_str, text: t.text,
		retweet_count: t.retweet_count, favorite_count: t.favorite_count,
		retweeted: !!t.retweet_of, favorited: false, user: userJson(users.get(t.user)),
		entities: Object.assign({ hashtags: [], symbols: [], user_mentions: [], urls: [] }, t.media ? { media } : {}),
	};
	if (t.retweet_of) json.retweeted_status = tweetJson(tweets.find((o) => o.id_str === t.retweet_of));
	return json;
}

function parseAuthorization(header) {
	const m = /^oauth\s+(.*)$/i.exec(header || '');
	if (!m) return null;
	const params = {};
	const re = /([A-Za-z0-9_]+)="([^"]*)"/g;
	let p;
	try {
		while ((p = re.exec(m[1]))) params[decodeURIComponent(p[1])] = decodeURIComponent(p[2]);
	} catch (e) {
		return null;
	}
	return params;
}

// Checks the HMAC-SHA1 signature over "https://api.twitter.com" + the path (without /twitter), the oauth_*
// header parameters, the query and the form body. Returns the header parameters, or null.
function verify(req, tokenSecret) {
	const oauth = parseAuthorization(req.headers.authorization);
	if (!oauth || oauth.oauth_consumer_key !== consumer.key || oauth.oauth_signature_method !== 'HMAC-SHA1' || !oauth.oauth_signature) return null;
	const pairs = [];
	for (const [k, v] of Object.entries(oauth)) if (k !== 'oauth_signature' && k !== 'realm') pairs.push([enc(k), enc(v)]);
	const [path, query = ''] = req.originalUrl.split('?');
	for (const [k, v] of new URLSearchParams(query)) pairs.push([enc(k), enc(v)]);
	for (const [k, v] of new URLSearchParams(typeof req.body === 'string' ? req.body : '')) pairs.push([enc(k), enc(v)]);
	pairs.sort((a, b) => (a[0] < b[0] ? -1 : a[0] > b[0] ? 1 : a[1] < b[1] ? -1 : a[1] > b[1] ? 1 : 0));
	const base = req.method.toUpperCase() + '&' + enc('https://api.twitter.com' + path.replace(/^\/twitter/, '')) + '&'
		+ enc(pairs.map((p) => p[0] + '=' + p[1]).join('&'));
	const key = enc(consumer.secret) + '&' + enc(tokenSecret);
	const expected = crypto.createHmac('sha1', key).update(base).digest('base64');
	return expected === oauth.oauth_signature ? oauth : null;
}

function refuse(res) {
	res.status(401).json({ errors: [{ code: 32, message: 'Could not authenticate you.' }] });
}

function notFound(res) {
	res.status(404).json({ errors: [{ code: 50, message: 'User not found.' }] });
}

const router = express.Router();
router.use(express.text({ type: 'application/x-www-form-urlencoded' }));

router.post('/oauth/request_token', (req, res) => {
	const oauth = verify(req, '');
	if (!oauth || !oauth.oauth_callback || oauth.oauth_token) return refuse(res);
	const token = random();
	const secret = random();
	requestTokens.set(token, { secret, callback: oauth.oauth_callback });
	res.type('text/plain').send('oauth_token=' + token + '&oauth_token_secret=' + secret + '&oauth_callback_confirmed=true');
});

// Where a person signs in: here the request names the stand-in user (screen_name).
router.get('/oauth/authorize', (req, res) => {
	const rt = requestTokens.get(String(req.query.oauth_token));
	if (!rt) return res.status(401).type('text/plain').send('Unknown request token.');
	const user = findUser(req.query.user_id, req.query.screen_name);
	if (!user) return res.status(404).type('text/plain').send('Unknown user.');
	rt.userId = user.id_str;
	rt.verifier = random();
	const sep = rt.callback.indexOf('?') >= 0 ? '&' : '?';
	res.redirect(302, rt.callback + sep + 'oauth_token=' + enc(req.query.oauth_token) + '&oauth_verifier=' + enc(rt.verifier));
});

router.post('/oauth/access_token', (req, res) => {
	const header = parseAuthorization(req.headers.authorization) || {};
	const rt = requestTokens.get(header.oauth_token);
	if (!rt || !rt.verifier) return refuse(res);
	const oauth = verify(req, rt.secret);
	if (!oauth || oauth.oauth_verifier !== rt.verifier) return refuse(res);
	requestTokens.delete(header.oauth_token);
	const user = users.get(rt.userId);
	const token = user.id_str + '-' + random();
	const secret = random();
	accessTokens.set(token, { secret, userId: user.id_str });
	res.type('text/plain').send('oauth_token=' + token + '&oauth_token_secret=' + secret
		+ '&user_id=' + user.id_str + '&screen_name=' + enc(user.screen_name));
});

// Every 1.1 call is signed with an access token; the token names the acting user (req.me).
router.use('/1.1', (req, res, next) => {
	const header = parseAuthorization(req.headers.authorization) || {};
	const at = accessTokens.get(header.oauth_token);
	if (!at || !verify(req, at.secret)) return refuse(res);
	req.me = users.get(at.userId);
	next();
});

router.get('/1.1/account/verify_credentials.json', (req, res) => res.json(userJson(req.me)));

router.get('/1.1/users/show.json', (req, res) => {
	const user = findUser(req.query.user_id, req.query.screen_name);
	if (!user) return notFound(res);
	res.json(userJson(user));
});

// Newest first; max_id is inclusive.
router.get('/1.1/statuses/user_timeline.json', (req, res) => {
	const user = (req.query.user_id || req.query.screen_name) ? findUser(req.query.user_id, req.query.screen_name) : req.me;
	if (!user) return notFound(res);
	const count = Math.min(Math.max(parseInt(req.query.count, 10) || 20, 1), 200);
	const maxId = /^\d+$/.test(req.query.max_id || '') ? BigInt(req.query.max_id) : null;
	const list = tweets.filter((t) => t.user === user.id_str && (maxId === null || BigInt(t.id_str) <= maxId))
		.sort((a, b) => (BigInt(b.id_str) > BigInt(a.id_str) ? 1 : -1)).slice(0, count);
	res.json(list.map(tweetJson));
});

router.get('/1.1/friendships/show.json', (req, res) => {
	const source = findUser(req.query.source_id, req.query.source_screen_name);
	const target = findUser(req.query.target_id, req.query.target_screen_name);
	if (!source || !target) return notFound(res);
	const side = (a, b) => ({ id: Number(a.id_str), id_str: a.id_str, screen_name: a.screen_name,
		following: isFollowing(a.id_str, b.id_str), followed_by: isFollowing(b.id_str, a.id_str) });
	res.json({ relationship: { source: side(source, target), target: side(target, source) } });
});

router.post('/1.1/friendships/create.json', (req, res) => {
	const form = Object.fromEntries(new URLSearchParams(typeof req.body === 'string' ? req.body : ''));
	const target = findUser(form.user_id, form.screen_name);
	if (!target) return res.status(404).json({ errors: [{ code: 108, message: 'Cannot find specified user.' }] });
	if (target === req.me) return res.status(403).json({ errors: [{ code: 158, message: "You can't follow yourself." }] });
	if (!isFollowing(req.me.id_str, target.id_str)) {
		follows.add(req.me.id_str + '>' + target.id_str);
		target.followers_count++;
		req.me.friends_count++;
	}
	res.json(userJson(target));
});

module.exports = { router, consumer, isFollowing, tokenUser, users };

// Cloud code of the profiles, user lists, reviews and moderation screens (UserProfile, ChangeUser,
// UserOnlineActivity, GetUserActivity, RaitingActivity, AddReportActivity, AddStatusActivity,
// AddVKActivity, AddBannedUser, BanListShow, UserBannedActivity, StrikeActivity): the replacement
// for the app's missing server logic. Classes:
//   Certified  the user record: UID, displayname, city, big_city (city upper-cased, for GetUser),
//              img, remark (shown as the profile's comment), mail, send_email, exchange, status,
//              strike, fullversion, money, seller (Date), advanced (Date), ReportTime (last seen,
//              written by UpdateOnline), count_report, RealRaiting (mean of the reviews), vk, ok,
//              fb, instagram, card, fio, DevaiceId.
//   Report     a review: UID (reviewed user), FromID (author), Raiting (1..5), report, Time,
//              Certified_FROM (pointer to the author's Certified).
//   Banned     the ban list: UID (account, may be empty), name, city, adres, link, myUID,
//              Certified (pointer to the account's Certified, when UID names one).
// Staff actions are offered by the app only to the e-mails of R.array.adminlist / moderist.
'use strict';

const { M, requireString } = require('./main.js');

const MAX_STRIKE = 2; // UserProfile: a second strike shows the red card and stops the chat
const LIST_LIMIT = 1000;
const SOCIAL = ['vk', 'ok', 'fb', 'instagram', 'city'];

function notFound() {
  return new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Пользователь не найден');
}

async function findUser(uid) {
  const query = new Parse.Query('Certified');
  query.equalTo('UID', uid);
  return query.first(M);
}

async function requireUser(uid) {
  const user = await findUser(uid);
  if (!user) throw notFound();
  return user;
}

async function countWhere(className, field, value) {
  const query = new Parse.Query(className);
  query.equalTo(field, value);
  try {
    return await query.count(M);
  } catch (e) {
    return 0; // class not created yet
  }
}

// A missing date is left out (a JSON null would reach the app as JSONObject.NULL).
function dateOrNone(d) {
  return d instanceof Date ? d : undefined;
}

// GetUserProfile {my_UID, UID, admin} -> map of the profile fields UserProfile reads. The account
// ids (UID, DevaiceId) only for admin 2; mail and send_email only for one's own profile (ChangeUser).
Parse.Cloud.define('GetUserProfile', async (request) => {
  const p = request.params;
  const myUid = requireString(p, 'my_UID');
  const uid = requireString(p, 'UID');
  const user = await requireUser(uid);
  const g = (name, def) => (user.get(name) == null ? def : user.get(name));
  const blackQuery = new Parse.Query('BlackList'); // chat.js: "to" is in the blacklist of "from"
  blackQuery.equalTo('from', uid);
  blackQuery.equalTo('to', myUid);
  let black = 0;
  try { black = await blackQuery.count(M); } catch (e) { black = 0; }
  const pmQuery = new Parse.Query('PrivateMessage');
  pmQuery.equalTo('id_from', uid);
  pmQuery.equalTo('id_to', myUid);
  let pm = 0;
  try { pm = await pmQuery.count(M); } catch (e) { pm = 0; }
  const result = {
    black,
    have: await countWhere('Have', 'UID', uid),
    want: await countWhere('Want', 'UID', uid),
    buy: await countWhere('Buy', 'UID', uid),
    count_report: g('count_report', 0),
    RealRaiting: String(g('RealRaiting', 0)),
    status: g('status', 0),
    strike: g('strike', 0),
    fullversion: g('fullversion', 0),
    ReportTime: dateOrNone(user.get('ReportTime')),
    seller: dateOrNone(user.get('seller')),
    advanced: dateOrNone(user.get('advanced')),
    city: g('city', ''),
    card: g('card', ''),
    img: g('img', ''),
    fio: g('fio', ''),
    comment: g('remark', ''),
    vk: g('vk', ''),
    ok: g('ok', ''),
    fb: g('fb', ''),
    instagram: g('instagram', ''),
    displayname: g('displayname', ''),
    exchange: g('exchange', false) === true,
    pm, // messages from this user to me: the green letter
  };
  if (Number(p.admin) === 2) {
    result.UID = uid;
    result.DevaiceId = g('DevaiceId', '');
  }
  if (myUid === uid) {
    result.mail = g('mail', '');
    result.send_email = g('send_email', false) === true;
  }
  return result;
});

// SetProfile {UID, mail?, send_email, displayname?, city?, remark?, exchange} -> true. Only the
// fields sent change; the user record is created if it is missing.
Parse.Cloud.define('SetProfile', async (request) => {
  const p = request.params;
  const uid = requireString(p, 'UID');
  let user = await findUser(uid);
  if (!user) {
    user = new Parse.Object('Certified');
    user.set('UID', uid);
  }
  if (typeof p.mail === 'string') user.set('mail', p.mail.trim().toLowerCase());
  if (p.send_email != null) user.set('send_email', p.send_email === true);
  if (typeof p.displayname === 'string' && p.displayname.trim() !== '') user.set('displayname', p.displayname.trim());
  if (typeof p.city === 'string' && p.city.trim() !== '') {
    user.set('city', p.city.trim());
    user.set('big_city', p.city.trim().toUpperCase());
  }
  if (typeof p.remark === 'string') user.set('remark', p.remark.trim());
  if (p.exchange != null) user.set('exchange', p.exchange === true);
  await user.save(null, M);
  return true;
});

function newestFirst(query) {
  query.descending('ReportTime');
  query.limit(LIST_LIMIT);
  return query;
}

// GetStatusUser {} -> the users with a status (partners, verified, VIP, staff: 2..9).
Parse.Cloud.define('GetStatusUser', async () => {
  const query = new Parse.Query('Certified');
  query.greaterThanOrEqualTo('status', 2);
  query.descending('status');
  query.limit(LIST_LIMIT);
  return query.find(M);
});

// GetBestUser {} -> the users with reviews, best rating first (then more reviews first).
Parse.Cloud.define('GetBestUser', async () => {
  const query = new Parse.Query('Certified');
  query.greaterThan('count_report', 0);
  query.descending('RealRaiting');
  query.addDescending('count_report');
  query.limit(100);
  return query.find(M);
});

// GetExchangeUser {} -> the users who want to exchange (ChangeUser's flag), last seen first.
Parse.Cloud.define('GetExchangeUser', async () => {
  const query = new Parse.Query('Certified');
  query.equalTo('exchange', true);
  return newestFirst(query).find(M);
});

// GetUser {displayname | big_city | email | UID | DevaiceId | seller_item | advanced_item} -> users:
// name contains the text (any case), city equal (upper-cased by the app), e-mail equal (the
// mail of SetProfile), UID or device equal; seller_item /
// advanced_item: the running seller / advanced subscriptions; seller_item with startAt, endAt
// (ms): the seller terms that end between the two (TimeSellersActivity).
Parse.Cloud.define('GetUser', async (request) => {
  const p = request.params;
  const query = new Parse.Query('Certified');
  if (typeof p.displayname === 'string') {
    query.matches('displayname', p.displayname.trim().replace(/[.*+?^${}()|[\]\\]/g, '\\$&'), 'i');
  } else if (typeof p.big_city === 'string') {
    query.equalTo('big_city', p.big_city.trim().toUpperCase());
  } else if (typeof p.email === 'string') {
    query.equalTo('mail', p.email.trim().toLowerCase());
  } else if (typeof p.UID === 'string') {
    query.equalTo('UID', p.UID.trim());
  } else if (typeof p.DevaiceId === 'string') {
    query.equalTo('DevaiceId', p.DevaiceId.trim());
  } else if (p.seller_item != null && p.startAt != null) {
    query.greaterThanOrEqualTo('seller', new Date(Number(p.startAt))).lessThanOrEqualTo('seller', new Date(Number(p.endAt)));
  } else if (p.seller_item != null) {
    query.greaterThan('seller', new Date());
  } else if (p.advanced_item != null) {
    query.greaterThan('advanced', new Date());
  } else {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, 'no search field');
  }
  return newestFirst(query).find(M);
});

// SetStatus {UID, status, myUID} -> true.
Parse.Cloud.define('SetStatus', async (request) => {
  const p = request.params;
  const user = await requireUser(requireString(p, 'UID'));
  const status = Number(p.status);
  if (!Number.isInteger(status) || status < -4 || status > 9) {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, 'status must be -4..9');
  }
  user.set('status', status);
  await user.save(null, M);
  return true;
});

// AddStrike / DelStrike {UID, myUID, messageText} -> true when the count changed, false at the
// limit (MAX_STRIKE / 0). The user is told by a private message from myUID with messageText.
async function changeStrike(p, delta) {
  const user = await requireUser(requireString(p, 'UID'));
  const strike = Number(user.get('strike') || 0);
  const next = strike + delta;
  if (next < 0 || next > MAX_STRIKE) return false;
  user.set('strike', next);
  await user.save(null, M);
  if (typeof p.messageText === 'string' && p.messageText !== '' && typeof p.myUID === 'string' && p.myUID !== '') {
    try {
      await require('./chat.js').sendPM(p.myUID, user.get('UID'), { messageText: p.messageText, type: 0 });
    } catch (e) {
      // the user has blacklisted the staff member: the strike stands without the message
    }
  }
  return true;
}
Parse.Cloud.define('AddStrike', async (request) => changeStrike(request.params, 1));
Parse.Cloud.define('DelStrike', async (request) => changeStrike(request.params, -1));

// GetStrikeUser {} -> the users with strikes, most first (StrikeActivity).
Parse.Cloud.define('GetStrikeUser', async () => {
  const query = new Parse.Query('Certified');
  query.greaterThan('strike', 0);
  query.descending('strike');
  query.limit(LIST_LIMIT);
  return query.find(M);
});

// SetSocial {UID, <vk|ok|fb|instagram|city>: text, myUID} -> true. DelSocial {UID, <field>: 1,
// myUID} -> true: clears it.
function socialField(p) {
  const field = SOCIAL.find((f) => p[f] != null);
  if (!field) throw new Parse.Error(Parse.Error.INVALID_VALUE, 'no field of ' + SOCIAL.join(', '));
  return field;
}
Parse.Cloud.define('SetSocial', async (request) => {
  const p = request.params;
  const user = await requireUser(requireString(p, 'UID'));
  const field = socialField(p);
  const value = String(p[field]).trim();
  user.set(field, value);
  if (field === 'city') user.set('big_city', value.toUpperCase());
  await user.save(null, M);
  return true;
});
Parse.Cloud.define('DelSocial', async (request) => {
  const p = request.params;
  const user = await requireUser(requireString(p, 'UID'));
  const field = socialField(p);
  user.set(field, '');
  if (field === 'city') user.set('big_city', '');
  await user.save(null, M);
  return true;
});

// ---- reviews ----

async function findReport(uid, fromId) {
  const query = new Parse.Query('Report');
  query.equalTo('UID', uid);
  query.equalTo('FromID', fromId);
  return query.first(M);
}

// Writes count_report and RealRaiting (mean) of the reviewed user.
async function updateRating(uid) {
  const user = await findUser(uid);
  if (!user) return;
  const query = new Parse.Query('Report');
  query.equalTo('UID', uid);
  query.limit(10000);
  const reports = await query.find(M);
  const sum = reports.reduce((s, r) => s + Number(r.get('Raiting') || 0), 0);
  user.set('count_report', reports.length);
  user.set('RealRaiting', reports.length ? sum / reports.length : 0);
  await user.save(null, M);
}

// GetReportUser {UID} -> the user's reviews, newest first, with the authors' Certified.
Parse.Cloud.define('GetReportUser', async (request) => {
  const query = new Parse.Query('Report');
  query.equalTo('UID', requireString(request.params, 'UID'));
  query.include('Certified_FROM');
  query.descending('Time');
  query.limit(LIST_LIMIT);
  return query.find(M);
});

// GetMyReport {UID, FromID} -> {report, rite}: the author's review of UID; rite -1 when none.
Parse.Cloud.define('GetMyReport', async (request) => {
  const p = request.params;
  const row = await findReport(requireString(p, 'UID'), requireString(p, 'FromID'));
  if (!row) return { report: '', rite: -1 };
  return { report: row.get('report') || '', rite: Number(row.get('Raiting') || 0) };
});

// SaveReportUser {UID, FromID, Raiting, report} -> the Report (one per author and user).
Parse.Cloud.define('SaveReportUser', async (request) => {
  const p = request.params;
  const uid = requireString(p, 'UID');
  const fromId = requireString(p, 'FromID');
  if (uid === fromId) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Нельзя оставить отзыв о себе');
  const rating = Number(p.Raiting);
  if (!Number.isInteger(rating) || rating < 1 || rating > 5) {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, 'Raiting must be 1..5');
  }
  await requireUser(uid);
  let author = await findUser(fromId);
  if (!author) {
    author = new Parse.Object('Certified');
    author.set('UID', fromId);
    await author.save(null, M);
  }
  const row = (await findReport(uid, fromId)) || new Parse.Object('Report');
  row.set({ UID: uid, FromID: fromId, Raiting: rating, report: String(p.report || ''), Time: new Date(),
    Certified_FROM: author });
  await row.save(null, M);
  await updateRating(uid);
  return row;
});

// DeleteReportUser {UID, FromID} -> the deleted Report.
Parse.Cloud.define('DeleteReportUser', async (request) => {
  const p = request.params;
  const uid = requireString(p, 'UID');
  const row = await findReport(uid, requireString(p, 'FromID'));
  if (!row) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Отзыв не найден');
  await row.destroy(M);
  await updateRating(uid);
  return row;
});

// ---- ban list ----

// AddBanned {UID, name, city, adres, link, myUID} -> true. A UID that names an account links it.
Parse.Cloud.define('AddBanned', async (request) => {
  const p = request.params;
  const uid = String(p.UID || '').trim();
  const name = String(p.name || '').trim();
  if (uid === '' && name === '') throw new Parse.Error(Parse.Error.INVALID_VALUE, 'UID or name required');
  const row = new Parse.Object('Banned');
  row.set({ UID: uid, name, city: String(p.city || '').trim(), adres: String(p.adres || '').trim(),
    link: String(p.link || '').trim(), myUID: String(p.myUID || '') });
  if (uid !== '') {
    const user = await findUser(uid);
    if (!user) throw notFound();
    row.set('Certified', user);
  }
  await row.save(null, M);
  return true;
});

// GetBanned {str?} -> the ban list entries, newest first, with the accounts' Certified; with str
// only those whose name, city, address or link contains it (any case).
Parse.Cloud.define('GetBanned', async (request) => {
  const str = typeof request.params.str === 'string' ? request.params.str.trim() : '';
  let query = new Parse.Query('Banned');
  if (str !== '') {
    const re = str.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
    query = Parse.Query.or(...['name', 'city', 'adres', 'link'].map((f) => {
      const q = new Parse.Query('Banned');
      q.matches(f, re, 'i');
      return q;
    }));
  }
  query.include('Certified');
  query.descending('createdAt');
  query.limit(LIST_LIMIT);
  try {
    return await query.find(M);
  } catch (e) {
    if (e.code === Parse.Error.INVALID_CLASS_NAME || /does not exist/.test(e.message)) return [];
    throw e;
  }
});

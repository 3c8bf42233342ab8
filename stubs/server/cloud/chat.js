// Cloud code of the private chat, contacts, complaints and city lists: the
// replacement for the app's missing server logic, written for this project from the callers
// (PrivateChatActivity, ContactActivity, ContactActivity2, ContactActivity3, AddComplain,
// CityActivity). Users are "Certified" objects found by their field UID (the Firebase uid).
//
// Classes:
//   PrivateMessage  one message: id_from, id_to (uids), Certified_FROM, Certified_TO (pointers),
//                   messageText, statusText, type (0 text, 1 image URL), user (colour code).
//                   LiveQuery sends its events (server.js).
//   Contact         one row of a user's contact list: id_from (owner), id_to (the other user),
//                   Certified_TO, lastText, messageTime (Date), status (1 unread incoming,
//                   2 outgoing, 0 read).
//   WhiteList, BlackList   from, to (uids): "to" is in the favourites / blacklist of "from".
//   Complain        UID (about whom), FromID (who complains), Certified_TO, Certified_FROM,
//                   messageText.
'use strict';

const { M, requireString } = require('./main.js');

const PM = 'PrivateMessage';

// The Certified user with this uid; created (with the uid only) when missing, as UpdateOnline does.
async function certified(uid) {
  let user = await new Parse.Query('Certified').equalTo('UID', uid).first(M);
  if (!user) {
    user = new Parse.Object('Certified');
    user.set('UID', uid);
    await user.save(null, M);
  }
  return user;
}

function listOf(className, from) {
  return new Parse.Query(className).equalTo('from', from).ascending('createdAt').limit(1000).find(M);
}

async function inList(className, from, to) {
  return new Parse.Query(className).equalTo('from', from).equalTo('to', to).first(M);
}

async function addTo(className, from, to) {
  if (!(await inList(className, from, to))) {
    const row = new Parse.Object(className);
    row.set('from', from);
    row.set('to', to);
    await row.save(null, M);
  }
  return listOf(className, from);
}

async function delFrom(className, from, to) {
  const rows = await new Parse.Query(className).equalTo('from', from).equalTo('to', to).find(M);
  await Parse.Object.destroyAll(rows, M);
  return listOf(className, from);
}

// The contact row of "owner" for the user "other" gets the last text, time and status.
async function touchContact(owner, other, otherUser, text, status, time) {
  let row = await new Parse.Query('Contact').equalTo('id_from', owner).equalTo('id_to', other).first(M);
  if (!row) {
    row = new Parse.Object('Contact');
    row.set('id_from', owner);
    row.set('id_to', other);
  }
  row.set('Certified_TO', otherUser);
  row.set('lastText', text);
  row.set('messageTime', time);
  row.set('status', status);
  await row.save(null, M);
}

// Saves a private message from -> to and updates both contact lists. Refused (Parse error 141)
// when "to" has "from" in the blacklist. Other areas that write into the chat may call it:
// require('./chat.js').sendPM(from, to, {messageText, statusText, type, user, ...}).
async function sendPM(from, to, fields) {
  if (await inList('BlackList', to, from)) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Пользователь добавил вас в чёрный список');
  }
  const [fromUser, toUser] = [await certified(from), await certified(to)];
  const msg = new Parse.Object(PM);
  msg.set('id_from', from);
  msg.set('id_to', to);
  msg.set('Certified_FROM', fromUser);
  msg.set('Certified_TO', toUser);
  for (const [k, v] of Object.entries(fields)) msg.set(k, v);
  await msg.save(null, M);
  const text = fields.statusText || fields.messageText || '';
  await touchContact(from, to, toUser, text, 2, msg.createdAt);
  await touchContact(to, from, fromUser, text, 1, msg.createdAt);
  return msg;
}

// GetInfoPM — PrivateChatActivity.LoadStrike. Params: from (me), to (the other user).
// Result: {white: "to" is my favourite, black: "to" is in my blacklist, myblack: "to" has
// blacklisted me}.
Parse.Cloud.define('GetInfoPM', async (request) => {
  const from = requireString(request.params, 'from');
  const to = requireString(request.params, 'to');
  return {
    white: !!(await inList('WhiteList', from, to)),
    black: !!(await inList('BlackList', from, to)),
    myblack: !!(await inList('BlackList', to, from)),
  };
});

// GetChatPM — PrivateChatActivity.displayChatMessages. Params: time (ms; 0 = all), id_user,
// id_need_user. Result: the messages between the two created after "time", oldest first.
Parse.Cloud.define('GetChatPM', async (request) => {
  const me = requireString(request.params, 'id_user');
  const you = requireString(request.params, 'id_need_user');
  const mine = new Parse.Query(PM).equalTo('id_from', me).equalTo('id_to', you);
  const yours = new Parse.Query(PM).equalTo('id_from', you).equalTo('id_to', me);
  const query = Parse.Query.or(mine, yours);
  const time = Number(request.params.time) || 0;
  if (time > 0) query.greaterThan('createdAt', new Date(time));
  return query.ascending('createdAt').limit(1000).find(M);
});

// SendPM — PrivateChatActivity (text and photo). Params: id_user, id_need_user, messageText,
// statusText, type, user. Result: the saved message (the open chats get it through LiveQuery).
Parse.Cloud.define('SendPM', async (request) => {
  const p = request.params;
  const from = requireString(p, 'id_user');
  const to = requireString(p, 'id_need_user');
  return sendPM(from, to, {
    messageText: requireString(p, 'messageText'),
    statusText: p.statusText == null ? '' : String(p.statusText),
    type: Number(p.type) || 0,
    user: Number(p.user) || 0,
  });
});

// DelPM — PrivateChatActivity. Params: from, id_pm. Deletes the message if "from" sent it.
// Result: true when deleted, false otherwise.
Parse.Cloud.define('DelPM', async (request) => {
  const from = requireString(request.params, 'from');
  const id = requireString(request.params, 'id_pm');
  const msg = await new Parse.Query(PM).equalTo('objectId', id).first(M);
  if (!msg || msg.get('id_from') !== from) return false;
  await msg.destroy(M);
  return true;
});

// UpdatePM — PrivateChatActivity.onBackPressed. Params: id_user, id_need_user. Marks the
// unread contact row of id_user for id_need_user as read. Result: true.
Parse.Cloud.define('UpdatePM', async (request) => {
  const me = requireString(request.params, 'id_user');
  const you = requireString(request.params, 'id_need_user');
  const row = await new Parse.Query('Contact').equalTo('id_from', me).equalTo('id_to', you).first(M);
  if (row && row.get('status') === 1) {
    row.set('status', 0);
    await row.save(null, M);
  }
  return true;
});

// GetContactUser — ContactActivity, ContactActivity2, ContactActivity3. Params: id_from, and
// optionally list (uids, possibly nested in one more list): only those contacts. Result: the
// contact rows with Certified_TO included, newest first.
Parse.Cloud.define('GetContactUser', async (request) => {
  const me = requireString(request.params, 'id_from');
  const query = new Parse.Query('Contact').equalTo('id_from', me);
  if (Array.isArray(request.params.list)) query.containedIn('id_to', request.params.list.flat(Infinity));
  return query.include('Certified_TO').descending('messageTime').limit(1000).find(M);
});

// DelContact — ContactActivity. Params: from, to. Removes "to" from the contact list of "from"
// (the messages stay: the other user keeps them). Result: the remaining contact rows.
Parse.Cloud.define('DelContact', async (request) => {
  const from = requireString(request.params, 'from');
  const to = requireString(request.params, 'to');
  const rows = await new Parse.Query('Contact').equalTo('id_from', from).equalTo('id_to', to).find(M);
  await Parse.Object.destroyAll(rows, M);
  return new Parse.Query('Contact').equalTo('id_from', from).limit(1000).find(M);
});

// Favourites and blacklist. Params: from (and to). Result: the rows of "from" (field "to").
Parse.Cloud.define('GetWhiteList', (request) => listOf('WhiteList', requireString(request.params, 'from')));
Parse.Cloud.define('AddWhiteList', (request) =>
  addTo('WhiteList', requireString(request.params, 'from'), requireString(request.params, 'to')));
Parse.Cloud.define('DelWhite', (request) =>
  delFrom('WhiteList', requireString(request.params, 'from'), requireString(request.params, 'to')));
Parse.Cloud.define('GetBlackList', (request) => listOf('BlackList', requireString(request.params, 'from')));
Parse.Cloud.define('AddBlackList', (request) =>
  addTo('BlackList', requireString(request.params, 'from'), requireString(request.params, 'to')));
Parse.Cloud.define('DelBlack', (request) =>
  delFrom('BlackList', requireString(request.params, 'from'), requireString(request.params, 'to')));

// AddComplain — AddComplain screen. Params: UID (about whom), FromID, messageText. Stores the
// complaint for the moderators (strikes stay theirs: AddStrike). Result: the saved complaint.
Parse.Cloud.define('AddComplain', async (request) => {
  const p = request.params;
  const uid = requireString(p, 'UID');
  const from = requireString(p, 'FromID');
  const complain = new Parse.Object('Complain');
  complain.set('UID', uid);
  complain.set('FromID', from);
  complain.set('Certified_TO', await certified(uid));
  complain.set('Certified_FROM', await certified(from));
  complain.set('messageText', requireString(p, 'messageText'));
  return complain.save(null, M);
});

// GetCityUser — CityActivity. Params: big_city (the city, trimmed and upper-cased). Result: the
// Certified users whose city is that city, in any case and with any surrounding spaces.
Parse.Cloud.define('GetCityUser', async (request) => {
  const city = requireString(request.params, 'big_city').trim();
  const pattern = '^\\s*' + city.replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + '\\s*$';
  return new Parse.Query('Certified').matches('city', pattern, 'i').descending('ReportTime').limit(1000).find(M);
});

module.exports = { sendPM };

// Cloud code of the exchange area: have and want lists, exchange counts and proposals,
// the online list, the in-app balance and the extended subscription check. Written for this
// project from the app's callers (WantActivity, WantUserActivity, ExchangeActivity, the exchange
// searches, QueryShopActivity*).
//
// Classes and fields:
//   Have, Want  UID (String), idMonet (Number), NameMonet, Pic, Razdel, YearMint (String),
//               Price (Number), Time (Date), Certified_TO (Pointer to Certified).
//   Buy         UID, idMonet: the buying area's list, only counted here.
//   Certified   UID, displayname, city, img, money (Number), advanced (Date: the extended
//               subscription runs until then), ReportTime (Date, last seen).
//   PrivateMessage  id_from, id_to, type (2 = exchange proposal), user, messageText, statusText,
//               myid, youid (the proposal as "my=<id>;you=<id>;" seen from each side).
'use strict';

const { M, requireString } = require('./main.js');
const { sendPM } = require('./chat.js');

const DAY = 24 * 60 * 60 * 1000;

function requireNumber(params, name) {
  const v = Number(params[name]);
  if (params[name] == null || !Number.isFinite(v)) {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, `param "${name}" must be a number`);
  }
  return v;
}

async function certified(uid) {
  return new Parse.Query('Certified').equalTo('UID', uid).first(M);
}

// The user's Certified row; created (as UpdateOnline does) when the user has none yet.
async function certifiedOrNew(uid) {
  let user = await certified(uid);
  if (!user) {
    user = new Parse.Object('Certified');
    user.set('UID', uid);
    await user.save(null, M);
  }
  return user;
}

async function listForMonet(className, idMonet) {
  return new Parse.Query(className).equalTo('idMonet', idMonet).include('Certified_TO')
    .ascending('Time').limit(10000).find(M);
}

async function listForUser(className, uid) {
  return new Parse.Query(className).equalTo('UID', uid).ascending('Time').limit(10000).find(M);
}

async function countForUser(className, uid) {
  return new Parse.Query(className).equalTo('UID', uid).count(M);
}

// GetHaveMonet / GetWantMonet — WantActivity. Params: idMonet. Result: the coin's Have (Want)
// rows, oldest first, each with Certified_TO included (displayname, city, img).
for (const [name, className] of [['GetHaveMonet', 'Have'], ['GetWantMonet', 'Want']]) {
  Parse.Cloud.define(name, async (request) =>
    listForMonet(className, requireNumber(request.params, 'idMonet')));
}

// AddHave / AddWant — WantActivity's add button. Params: idMonet, NameMonet, Pic, Price, Razdel,
// YearMint, UID. Puts the coin on the user's have (want) list once; a second add changes
// nothing. Result: the coin's rows, as GetHaveMonet.
for (const [name, className] of [['AddHave', 'Have'], ['AddWant', 'Want']]) {
  Parse.Cloud.define(name, async (request) => {
    const p = request.params;
    const idMonet = requireNumber(p, 'idMonet');
    const uid = requireString(p, 'UID');
    const old = await new Parse.Query(className).equalTo('idMonet', idMonet).equalTo('UID', uid).first(M);
    if (!old) {
      const row = new Parse.Object(className);
      row.set('UID', uid);
      row.set('idMonet', idMonet);
      for (const f of ['NameMonet', 'Pic', 'Razdel', 'YearMint']) row.set(f, p[f] == null ? '' : String(p[f]));
      row.set('Price', Number(p.Price) || 0);
      row.set('Time', new Date());
      row.set('Certified_TO', await certifiedOrNew(uid));
      await row.save(null, M);
    }
    return listForMonet(className, idMonet);
  });
}

// DelHave / DelWant — WantActivity's remove button, WantUserActivity, BuyUserActivity.
// Params: idMonet, UID. Takes the coin off the user's list. Result: the coin's remaining rows.
for (const [name, className] of [['DelHave', 'Have'], ['DelWant', 'Want']]) {
  Parse.Cloud.define(name, async (request) => {
    const idMonet = requireNumber(request.params, 'idMonet');
    const uid = requireString(request.params, 'UID');
    const rows = await new Parse.Query(className).equalTo('idMonet', idMonet).equalTo('UID', uid).find(M);
    await Parse.Object.destroyAll(rows, M);
    return listForMonet(className, idMonet);
  });
}

// GetHaveUser / GetWantUser — WantUserActivity. Params: UID. Result: that user's Have (Want)
// rows, oldest first.
for (const [name, className] of [['GetHaveUser', 'Have'], ['GetWantUser', 'Want']]) {
  Parse.Cloud.define(name, async (request) => listForUser(className, requireString(request.params, 'UID')));
}

// The Have rows of haveUid whose coins wantUid wants.
async function obmenList(haveUid, wantUid) {
  const wants = await listForUser('Want', wantUid);
  const ids = [...new Set(wants.map((w) => w.get('idMonet')))];
  if (ids.length === 0) return [];
  return new Parse.Query('Have').equalTo('UID', haveUid).containedIn('idMonet', ids)
    .ascending('idMonet').limit(10000).find(M);
}

// GetUserObmenList — ExchangeActivity. Params: HaveUser, WantUser. Result: the Have rows of
// HaveUser (idMonet, NameMonet, Razdel, Pic, YearMint, Price) whose coins WantUser wants.
Parse.Cloud.define('GetUserObmenList', async (request) =>
  obmenList(requireString(request.params, 'HaveUser'), requireString(request.params, 'WantUser')));

// GetUserObmenCount — BestUserExchangeActivity, BestSwap/BestWantExchangeActivity.
// Params: HaveUser, WantUser. Result: {have: how many of HaveUser's coins WantUser wants,
// want: how many of WantUser's coins HaveUser wants}.
Parse.Cloud.define('GetUserObmenCount', async (request) => {
  const a = requireString(request.params, 'HaveUser');
  const b = requireString(request.params, 'WantUser');
  return { have: (await obmenList(a, b)).length, want: (await obmenList(b, a)).length };
});

// GetUserCountWantHaveBuy — UserExchangeActivity, BestUserExchangeActivity. Params: UID.
// Result: {have, want, buy}: the sizes of the user's have, want and buy lists.
Parse.Cloud.define('GetUserCountWantHaveBuy', async (request) => {
  const uid = requireString(request.params, 'UID');
  return {
    have: await countForUser('Have', uid),
    want: await countForUser('Want', uid),
    buy: await countForUser('Buy', uid),
  };
});

// GetOnlineUser — UserExchangeActivity, BestUserExchangeActivity, UserOnlineActivity (type 0,
// "today online"). No params. Result: the Certified rows seen (ReportTime) in the last 24 hours,
// the most recent first.
Parse.Cloud.define('GetOnlineUser', async () =>
  new Parse.Query('Certified').greaterThanOrEqualTo('ReportTime', new Date(Date.now() - DAY))
    .descending('ReportTime').limit(1000).find(M));

// GetUserMoney — QueryShopActivity*, and the buying screens. Params: UID. Result: the user's
// Certified row; its "money" is the balance (missing = 0). Error 101 when the user is unknown.
Parse.Cloud.define('GetUserMoney', async (request) => {
  const user = await certified(requireString(request.params, 'UID'));
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'user not found');
  return user;
});

// UpdateMoney — the paid searches charge their price. Params: UID, money (the change, negative:
// a charge). The balance is a purchase: it only goes down here (top-ups come from purchases),
// and a charge larger than the balance is refused (error 141), leaving the balance as it was.
// Result: [the user's Certified row] with the new balance.
Parse.Cloud.define('UpdateMoney', async (request) => {
  const uid = requireString(request.params, 'UID');
  const money = requireNumber(request.params, 'money');
  if (money > 0) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'the balance is only charged here');
  const user = await certified(uid);
  const balance = user ? Number(user.get('money')) || 0 : 0;
  if (!user || balance + money < 0) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'not enough money');
  user.set('money', balance + money);
  await user.save(null, M);
  return [user];
});

// CheckSubscriptionsAdvanced — ExchangeActivity. Params: UID. Result: true while the user's
// extended subscription (Certified.advanced) runs, else false.
Parse.Cloud.define('CheckSubscriptionsAdvanced', async (request) => {
  const user = await certified(requireString(request.params, 'UID'));
  const until = user && user.get('advanced');
  return until instanceof Date && until.getTime() > Date.now();
});

// SendPMEx — ExchangeActivity's proposal. Params: id_user (sender), id_need_user (receiver),
// str1 (what the sender gives, as text), str2 (what the sender asks for), myid, youid (the
// proposal in ids from the sender's and the receiver's side), statusText. Sends one PrivateMessage
// of type 2 (exchange) as the chat sends (chat.js: blacklist, contacts). Result: the saved message.
Parse.Cloud.define('SendPMEx', async (request) => {
  const p = request.params;
  return sendPM(requireString(p, 'id_user'), requireString(p, 'id_need_user'), {
    type: 2, user: 0, messageText: `${p.str1 || ''}\n\n${p.str2 || ''}`,
    statusText: p.statusText == null ? '' : String(p.statusText),
    myid: requireString(p, 'myid'), youid: requireString(p, 'youid'),
  });
});

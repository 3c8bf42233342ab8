// Cloud code of the "buy" area: the shop, top-ups, sale offers, the admin's coin credits and the
// ad leaderboard (the replacement for the hosted server's logic; params and results as the
// app's callers read them).
//
// Classes:
//   Certified   the user: UID, money (Number), fullversion (bit mask), seller, advanced (Date:
//               paid until), YandexTime (Date: last free-coins reward), displayname, img, status.
//   Shop        items bought with coins: id_shop, type (0 seller, 1 full version, 4 advanced),
//               name, caption, Money (price), value (days, or 1; 0 = not for sale), prize.
//   ShopYandex  coin packages paid in roubles: Money (roubles), prize (coins), value, http (page).
//   History     a user's coin history: UID, messagePrice, mainText, captionText, type.
//   Buy         a coin offered for sale: UID, idMonet, NameMonet, Pic, Razdel, YearMint, Comment,
//               Price, Qulity, Time (Date), Certified_TO (pointer to the seller's Certified).
//   LeaderADS   the free-coins contest: UID, period ("YYYY-MM", UTC), count_pot, score,
//               Certified_TO.
// Admins: the Firebase uids in ALLCOINRUS_ADMIN_UIDS (comma separated; default "admin"), i.e. the
// accounts whose e-mail the app lists in R.array.adminlist.
'use strict';

const { M, requireString } = require('./main.js');
const { sendPM } = require('./chat.js');

const ADMIN_UIDS = (process.env.ALLCOINRUS_ADMIN_UIDS || 'admin').split(',');
const DAY = 24 * 60 * 60 * 1000;
const T_YANDEX = 6 * 60 * 60 * 1000; // ShopActivity.t_yandex: wait between free-coins rewards
const FULL_BIT = 1; // Certified.fullversion bit for R.integer.fullmask 0

// The shop's items and coin packages, written once into an empty class.
const SHOP_ITEMS = [
  { id_shop: 1, type: 0, name: 'Продавец', caption: 'Подписка продавца на 30 дней', Money: 100, value: 30, prize: 0 },
  { id_shop: 2, type: 1, name: 'Полная версия', caption: 'Полная версия приложения', Money: 300, value: 1, prize: 0 },
  { id_shop: 3, type: 4, name: 'Расширенный', caption: 'Расширенный профиль на 30 дней', Money: 50, value: 30, prize: 0 },
];
// The payment pages are an outside service: here a page that takes no payment.
const UNPAID_PAGE = 'data:text/html;charset=utf-8,' +
  encodeURIComponent('<p>Оплата недоступна: платёжный сервис не подключён, покупка не оплачена.</p>');
const SHOP_PACKAGES = [
  { Money: 99, prize: 100, value: 1, http: UNPAID_PAGE },
  { Money: 399, prize: 500, value: 1, http: UNPAID_PAGE },
];

function error(message) {
  return new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

function requireAdmin(uid) {
  if (!ADMIN_UIDS.includes(uid)) throw error('Нет прав администратора');
}

async function seeded(className, rows) {
  // (not count(): on Postgres an unfiltered count is the planner's estimate, 0 on a young table)
  if (!(await new Parse.Query(className).first(M))) {
    await Parse.Object.saveAll(rows.map((r) => new Parse.Object(className, r)), M);
  }
  return new Parse.Query(className);
}

// The Certified object of a uid, created (with no money) when missing.
async function certified(uid) {
  const query = new Parse.Query('Certified');
  query.equalTo('UID', uid);
  let user = await query.first(M);
  if (!user) {
    user = new Parse.Object('Certified');
    user.set('UID', uid);
    user.set('money', 0);
    await user.save(null, M);
  }
  return user;
}

async function addHistory(uid, price, mainText, captionText, type) {
  const h = new Parse.Object('History');
  h.set({ UID: uid, messagePrice: price, mainText, captionText, type });
  await h.save(null, M);
}

// ---- the shop (ShopActivity, BuyShopActivity, HistoryShopActivity, AdsMediation) ----

// GetShopCertified {UID} -> the user's Certified object.
Parse.Cloud.define('GetShopCertified', async (request) => {
  return certified(requireString(request.params, 'UID'));
});

// GetShopList {} -> List of Shop.
Parse.Cloud.define('GetShopList', async () => {
  const query = await seeded('Shop', SHOP_ITEMS);
  query.ascending('id_shop');
  return query.find(M);
});

// GetShopYandexList {} -> List of ShopYandex.
Parse.Cloud.define('GetShopYandexList', async () => {
  const query = await seeded('ShopYandex', SHOP_PACKAGES);
  query.ascending('Money');
  return query.find(M);
});

// ByiShopItem {UID, type, id_shop} -> [Certified]. Refused when the item is not for sale or the
// balance does not cover its price; otherwise the price is taken and the item given.
Parse.Cloud.define('ByiShopItem', async (request) => {
  const uid = requireString(request.params, 'UID');
  const query = await seeded('Shop', SHOP_ITEMS);
  query.equalTo('id_shop', Number(request.params.id_shop));
  const item = await query.first(M);
  if (!item || !item.get('value')) throw error('Товар недоступен');
  const user = await certified(uid);
  const price = item.get('Money');
  if ((user.get('money') || 0) < price) throw error('Недостаточно монет');
  user.increment('money', -price);
  const type = item.get('type');
  if (type === 1) {
    user.set('fullversion', (user.get('fullversion') || 0) | FULL_BIT);
  } else {
    const field = type === 0 ? 'seller' : 'advanced';
    const from = Math.max(Date.now(), user.get(field) ? user.get(field).getTime() : 0);
    user.set(field, new Date(from + item.get('value') * DAY));
  }
  await user.save(null, M);
  await addHistory(uid, -price, item.get('name'), 'Покупка в магазине', 1);
  return [user];
});

// GetHistoryShop {UID} -> List of History, newest first.
Parse.Cloud.define('GetHistoryShop', async (request) => {
  const query = new Parse.Query('History');
  query.equalTo('UID', requireString(request.params, 'UID'));
  query.descending('createdAt');
  query.limit(1000);
  return query.find(M);
});

function period(date) {
  return date.toISOString().slice(0, 7);
}

// RewardADS {UID} -> [Certified]: after a rewarded ad, one coin, at most once per T_YANDEX, and a
// point in this month's contest.
Parse.Cloud.define('RewardADS', async (request) => {
  const uid = requireString(request.params, 'UID');
  const user = await certified(uid);
  const last = user.get('YandexTime');
  if (last && Date.now() <= last.getTime() + T_YANDEX) throw error('Ещё рано');
  user.increment('money', 1);
  user.set('YandexTime', new Date());
  await user.save(null, M);
  const query = new Parse.Query('LeaderADS');
  query.equalTo('UID', uid);
  query.equalTo('period', period(new Date()));
  const row = (await query.first(M)) || new Parse.Object('LeaderADS', { UID: uid, period: period(new Date()), count_pot: 0, score: 0 });
  row.set('Certified_TO', user);
  row.increment('count_pot', 1);
  row.increment('score', 1);
  await row.save(null, M);
  await addHistory(uid, 1, 'Просмотр рекламы', 'Бесплатные монеты', 0);
  return [user];
});

// ---- the leaderboard (ZvezdaActivity) ----

// GetMonRewardTimeUp {} -> Integer: whole minutes left in this month (UTC).
Parse.Cloud.define('GetMonRewardTimeUp', async () => {
  const now = new Date();
  const end = Date.UTC(now.getUTCFullYear(), now.getUTCMonth() + 1, 1);
  return Math.floor((end - now.getTime()) / 60000);
});

async function leaders(p) {
  const query = new Parse.Query('LeaderADS');
  query.equalTo('period', p);
  query.include('Certified_TO');
  query.descending('score');
  query.limit(100);
  return query.find(M);
}

// GetLeaderADSNow {} -> List of LeaderADS of this month, best first.
Parse.Cloud.define('GetLeaderADSNow', async () => leaders(period(new Date())));

// GetLeaderADSLast {} -> List of LeaderADS of last month, best first.
Parse.Cloud.define('GetLeaderADSLast', async () => {
  const now = new Date();
  return leaders(period(new Date(Date.UTC(now.getUTCFullYear(), now.getUTCMonth() - 1, 1))));
});

// ---- the admin (AddZolotoActivity) ----

// AddMonetAdmin {UID, coins, myUID} -> true: the admin myUID credits (or, negative, takes) coins.
Parse.Cloud.define('AddMonetAdmin', async (request) => {
  requireAdmin(requireString(request.params, 'myUID'));
  const user = await certified(requireString(request.params, 'UID'));
  user.increment('money', Number(request.params.coins) || 0);
  await user.save(null, M);
  return true;
});

// AddHistoryAdmin {UID, messagePrice, mainText, captionText, type, myUID} -> true.
Parse.Cloud.define('AddHistoryAdmin', async (request) => {
  const p = request.params;
  requireAdmin(requireString(p, 'myUID'));
  await addHistory(requireString(p, 'UID'), Number(p.messagePrice) || 0, String(p.mainText || ''),
    String(p.captionText || ''), Number(p.type) || 0);
  return true;
});

// ---- coins for sale (BuyUserActivity, WantBuyActivity) ----

async function sellerActive(uid) {
  const seller = (await certified(uid)).get('seller');
  return !!seller && seller.getTime() > Date.now();
}

// CheckSubscriptionsSeller {UID} -> Boolean: the seller subscription runs past now.
Parse.Cloud.define('CheckSubscriptionsSeller', async (request) => {
  return sellerActive(requireString(request.params, 'UID'));
});

// GetBuyUser {UID, last} -> one page (100) of the user's offers updated after last, oldest first.
Parse.Cloud.define('GetBuyUser', async (request) => {
  const query = new Parse.Query('Buy');
  query.equalTo('UID', requireString(request.params, 'UID'));
  if (request.params.last) query.greaterThan('updatedAt', new Date(request.params.last));
  query.include('Certified_TO');
  query.ascending('updatedAt');
  query.limit(100);
  return query.find(M);
});

// GetBuyMonet {idMonet} -> every user's offer of one coin.
Parse.Cloud.define('GetBuyMonet', async (request) => {
  const query = new Parse.Query('Buy');
  query.equalTo('idMonet', Number(request.params.idMonet));
  query.include('Certified_TO');
  query.ascending('Price');
  query.limit(1000);
  return query.find(M);
});

// AddBuy {idMonet, NameMonet, Pic, Razdel, YearMint, UID, Comment, Price, Qulity} -> [Buy].
// Refused without a running seller subscription; one offer per user and coin.
Parse.Cloud.define('AddBuy', async (request) => {
  const p = request.params;
  const uid = requireString(p, 'UID');
  if (!(await sellerActive(uid))) throw error('Нет подписки продавца');
  const query = new Parse.Query('Buy');
  query.equalTo('UID', uid);
  query.equalTo('idMonet', Number(p.idMonet));
  const row = (await query.first(M)) || new Parse.Object('Buy');
  row.set({
    UID: uid, idMonet: Number(p.idMonet), NameMonet: String(p.NameMonet || ''), Pic: String(p.Pic || ''),
    Razdel: String(p.Razdel || ''), YearMint: String(p.YearMint || ''), Comment: String(p.Comment || ''),
    Price: Number(p.Price) || 0, Qulity: Number(p.Qulity) || 0, Time: new Date(),
    Certified_TO: await certified(uid),
  });
  await row.save(null, M);
  return [row];
});

// DelBuy {idMonet, UID} -> the deleted offers.
Parse.Cloud.define('DelBuy', async (request) => {
  const query = new Parse.Query('Buy');
  query.equalTo('UID', requireString(request.params, 'UID'));
  query.equalTo('idMonet', Number(request.params.idMonet));
  const rows = await query.find(M);
  await Parse.Object.destroyAll(rows, M);
  return rows;
});

// Deletes up to 100 offers of uid; true when more remain (the app calls again).
async function delAllBuy(uid) {
  const query = new Parse.Query('Buy');
  query.equalTo('UID', uid);
  query.limit(100);
  const rows = await query.find(M);
  await Parse.Object.destroyAll(rows, M);
  return rows.length === 100;
}

// DelAllBuy {UID} -> Boolean (true = call again).
Parse.Cloud.define('DelAllBuy', async (request) => delAllBuy(requireString(request.params, 'UID')));

// DelAllBuyAdmin {admin_UID, UID} -> Boolean (true = call again); admins only.
Parse.Cloud.define('DelAllBuyAdmin', async (request) => {
  requireAdmin(requireString(request.params, 'admin_UID'));
  return delAllBuy(requireString(request.params, 'UID'));
});

// SendPMBuy {id_user, id_need_user, str1, youid, statusText} -> the PrivateMessage: a purchase
// notice (type 3) from the buyer to the seller, sent as the chat sends (chat.js: blacklist,
// contacts); the seller's chat shows youid ("me=<id>;...").
Parse.Cloud.define('SendPMBuy', async (request) => {
  const p = request.params;
  return sendPM(requireString(p, 'id_user'), requireString(p, 'id_need_user'), {
    messageText: String(p.str1 || ''), statusText: String(p.statusText || ''),
    type: 3, type_to: 0, user: 6, youid: String(p.youid || ''),
  });
});

// SetPMtype {id_pm, UID, type} -> [PrivateMessage]: the receiver UID marks a purchase notice
// (type_to = type; 6 = purchase accepted).
Parse.Cloud.define('SetPMtype', async (request) => {
  const p = request.params;
  const query = new Parse.Query('PrivateMessage');
  query.equalTo('id_to', requireString(p, 'UID'));
  const pm = await query.get(requireString(p, 'id_pm'), M);
  pm.set('type_to', Number(p.type) || 0);
  await pm.save(null, M);
  return [pm];
});

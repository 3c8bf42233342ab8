// Cloud code of the notice board (auctions) and the draws: the server logic that AuctionActivity,
// InfoAuctionActivity, AddAuctionActivity, EditAuctionActivity, ChatAuction, DrawActivity,
// InfoDrawActivity and RegistredActivity call. Classes:
//   Auction      a notice: mainText, descriptionText, messageText, messageUser, messageFoto, messageUid,
//                lastMessage, foto1..foto3 (String), chat (Boolean), type (0 normal, 1 highlighted),
//                app (notice type, R.array.auk_list index), status (0 open, 1 closed, 2 archive),
//                createTime, updateTime (ms), eye (views).
//   AuctionChat  a message about a notice: ID (Auction objectId), UID, messageUser, messageEmail,
//                messageFoto, messageText, type (0 text, 1 photo URL), user (role: 0, 1 the notice's
//                author, 2 admin), Time (ms).
//   Draw         a draw: mainText, endDateText, messageText, messageUser, typeUser, urlUser, messageUid,
//                status (0 open, 1 registration closed, 2 finished), urlShow, price, aproved
//                (registrations approved at once), maxreg (0 = no limit), foto1, createTime (ms).
//   DrawUser     a registration: ID (Draw objectId), UID, username, email, foto, date (ms),
//                number, aproved, winner.
// Payments take Certified.money of the UID and are refused when it is short.
'use strict';
const { M, requireString } = require('./main.js');

const NORMAL = 250, BOLD = 500;

function str(v) { return v == null ? '' : String(v); }

async function byId(className, id) {
  return new Parse.Query(className).get(id, M);
}

// Takes `price` coins from the Certified user UID, or refuses when the balance is short.
async function charge(uid, price) {
  if (price <= 0) return;
  const user = await new Parse.Query('Certified').equalTo('UID', uid).first(M);
  const money = user ? Number(user.get('money') || 0) : 0;
  if (money < price) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'not enough coins');
  user.increment('money', -price);
  await user.save(null, M);
}

// GetAuction — AuctionActivity.FillDate. Result: every notice, the last updated first.
Parse.Cloud.define('GetAuction', async () => {
  return new Parse.Query('Auction').descending('updateTime').limit(1000).find(M);
});

// GetAuctionInfo — InfoAuctionActivity.FillDate. Params: ID. Counts the view; result: the notice.
Parse.Cloud.define('GetAuctionInfo', async (request) => {
  const auction = await byId('Auction', requireString(request.params, 'ID'));
  auction.increment('eye');
  return auction.save(null, M);
});

// AddAuction — AddAuctionActivity. Params: UID, messageUser, messageFoto, mainText, descriptionText,
// messageText, app, type (1 highlighted, 500 coins; else normal, 250), chat, foto1..foto3.
// Charges the price, then stores the notice; result: the notice.
Parse.Cloud.define('AddAuction', async (request) => {
  const p = request.params;
  const uid = requireString(p, 'UID');
  const type = Number(p.type) === 1 ? 1 : 0;
  await charge(uid, type === 1 ? BOLD : NORMAL);
  const now = Date.now();
  const auction = new Parse.Object('Auction');
  auction.set({
    messageUid: uid, messageUser: str(p.messageUser), messageFoto: str(p.messageFoto),
    mainText: str(p.mainText), descriptionText: str(p.descriptionText), messageText: str(p.messageText),
    app: Number(p.app) || 0, type, chat: p.chat !== false, status: 0, lastMessage: '', eye: 0,
    foto1: str(p.foto1), foto2: str(p.foto2), foto3: str(p.foto3), createTime: now, updateTime: now,
  });
  return auction.save(null, M);
});

// EditAuction — EditAuctionActivity.Save_Click. Params: ID, mainText, descriptionText, messageText,
// app, chat, foto1..foto3. Result: the notice.
Parse.Cloud.define('EditAuction', async (request) => {
  const p = request.params;
  const auction = await byId('Auction', requireString(p, 'ID'));
  auction.set({
    mainText: str(p.mainText), descriptionText: str(p.descriptionText), messageText: str(p.messageText),
    app: Number(p.app) || 0, chat: p.chat !== false, foto1: str(p.foto1), foto2: str(p.foto2), foto3: str(p.foto3),
  });
  return auction.save(null, M);
});

// SetAuctionStatus — archive (2) from AuctionActivity, close (1) / reopen (0) from InfoAuctionActivity.
// Params: ID, status. Result: true.
Parse.Cloud.define('SetAuctionStatus', async (request) => {
  const auction = await byId('Auction', requireString(request.params, 'ID'));
  auction.set('status', Number(request.params.status) || 0);
  await auction.save(null, M);
  return true;
});

// DelAuction — AuctionActivity (admin, archived notices). Params: ID. Deletes the notice and its chat.
Parse.Cloud.define('DelAuction', async (request) => {
  const id = requireString(request.params, 'ID');
  const auction = await byId('Auction', id);
  const chat = await new Parse.Query('AuctionChat').equalTo('ID', id).limit(10000).find(M);
  await Parse.Object.destroyAll(chat, M);
  await auction.destroy(M);
  return true;
});

// AddAuctionChat — ChatAuction's send button and photo upload. Params: ID, UID, messageUser,
// messageEmail, messageFoto, messageText, type, user. Stores the message and marks the notice's last message.
Parse.Cloud.define('AddAuctionChat', async (request) => {
  const p = request.params;
  const id = requireString(p, 'ID');
  const auction = await byId('Auction', id);
  const now = Date.now();
  const msg = new Parse.Object('AuctionChat');
  msg.set({
    ID: id, UID: requireString(p, 'UID'), messageUser: str(p.messageUser), messageEmail: str(p.messageEmail),
    messageFoto: str(p.messageFoto), messageText: requireString(p, 'messageText'), type: Number(p.type) || 0,
    user: Number(p.user) || 0, Time: now,
  });
  await msg.save(null, M);
  auction.set({ lastMessage: str(p.messageUser), updateTime: now });
  await auction.save(null, M);
  return msg;
});

// GetAuctionChat — ChatAuction.displayChatMessages. Params: ID. Result: the notice's messages, oldest first.
Parse.Cloud.define('GetAuctionChat', async (request) => {
  return new Parse.Query('AuctionChat').equalTo('ID', requireString(request.params, 'ID')).ascending('Time').limit(10000).find(M);
});

// GetAuctionChatCount — InfoAuctionActivity.UpdateChat. Params: ID. Result: number of messages.
Parse.Cloud.define('GetAuctionChatCount', async (request) => {
  return new Parse.Query('AuctionChat').equalTo('ID', requireString(request.params, 'ID')).count(M);
});

// GetDraws — DrawActivity. Result: every draw, newest first.
Parse.Cloud.define('GetDraws', async () => {
  return new Parse.Query('Draw').descending('createTime').limit(1000).find(M);
});

// GetDrawInfo — InfoDrawActivity.FillDate. Params: ID. Result: the draw.
Parse.Cloud.define('GetDrawInfo', async (request) => {
  return byId('Draw', requireString(request.params, 'ID'));
});

// RegDraw — InfoDrawActivity.Registr. Params: ID, UID, username, email, foto. Refused when registration
// is closed, the user is registered already, the draw is full or the balance does not cover the price;
// else charges the price and stores the registration with the next number. Result: the registration.
Parse.Cloud.define('RegDraw', async (request) => {
  const p = request.params;
  const id = requireString(p, 'ID');
  const uid = requireString(p, 'UID');
  const draw = await byId('Draw', id);
  if (Number(draw.get('status') || 0) !== 0) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'registration is closed');
  const regs = new Parse.Query('DrawUser').equalTo('ID', id);
  if (await new Parse.Query('DrawUser').equalTo('ID', id).equalTo('UID', uid).first(M)) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'already registered');
  }
  const count = await regs.count(M);
  const maxreg = Number(draw.get('maxreg') || 0);
  if (maxreg > 0 && count >= maxreg) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'no places left');
  await charge(uid, Number(draw.get('price') || 0));
  const reg = new Parse.Object('DrawUser');
  reg.set({
    ID: id, UID: uid, username: str(p.username), email: str(p.email), foto: str(p.foto), date: Date.now(),
    number: count + 1, aproved: draw.get('aproved') !== false, winner: false,
  });
  return reg.save(null, M);
});

// SetDrawStatus — InfoDrawActivity.ClickCloseDraw. Params: ID, status (1 closed, 0 open). Result: true.
Parse.Cloud.define('SetDrawStatus', async (request) => {
  const draw = await byId('Draw', requireString(request.params, 'ID'));
  draw.set('status', Number(request.params.status) || 0);
  await draw.save(null, M);
  return true;
});

// GetDrawUsers — RegistredActivity.FillDate. Params: ID. Result: the registrations by number.
Parse.Cloud.define('GetDrawUsers', async (request) => {
  return new Parse.Query('DrawUser').equalTo('ID', requireString(request.params, 'ID')).ascending('number').limit(10000).find(M);
});

// SetDrawUser — RegistredActivity's R.array.draw_action. Params: ID (draw), UID (registered user),
// action: 0 approves the registration, 1 makes it the winner and finishes the draw (status 2). Result: true.
Parse.Cloud.define('SetDrawUser', async (request) => {
  const id = requireString(request.params, 'ID');
  const reg = await new Parse.Query('DrawUser').equalTo('ID', id).equalTo('UID', requireString(request.params, 'UID')).first(M);
  if (!reg) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'not registered');
  if (Number(request.params.action) === 1) {
    reg.set('winner', true);
    const draw = await byId('Draw', id);
    draw.set('status', 2);
    await draw.save(null, M);
  } else {
    reg.set('aproved', true);
  }
  await reg.save(null, M);
  return true;
});

// Cloud code of the catalogue screens: the have / want / buy marks of a coin.
// The marks live in the classes "Have", "Want" and "Buy" (one object per user and coin, fields
// UID String = Firebase uid, idMonet Number = monets._id), which the exchange and buying screens
// write through AddHave / AddWant / AddBuy (exch.js, buy.js).
'use strict';

const { M, requireString } = require('./main.js');

const CLASSES = { have: 'Have', want: 'Want', buy: 'Buy' };

// GetCountWantHaveBuy — called by FullMonetActivity / FullMonet2Activity.HaveWantBuy().
// Params:
//   idMonet  Number  the coin (monets._id).
// Result: { want: Number, have: Number, buy: Number }, how many users want, have, sell the coin.
Parse.Cloud.define('GetCountWantHaveBuy', async (request) => {
  const idMonet = Number(request.params.idMonet);
  if (!Number.isInteger(idMonet)) {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, 'param "idMonet" must be a whole number');
  }
  const result = {};
  for (const key of Object.keys(CLASSES)) {
    const query = new Parse.Query(CLASSES[key]);
    query.equalTo('idMonet', idMonet);
    result[key] = await query.count(M);
  }
  return result;
});

// GetMyWantHaveBuy — called by MonetActivityNew.HaveWantBuy() for the marks of the coin list.
// Params:
//   UID  String  the signed-in user's Firebase uid.
// Result: { have: [idMonet...], want: [idMonet...], buy: [idMonet...] } of that user.
Parse.Cloud.define('GetMyWantHaveBuy', async (request) => {
  const uid = requireString(request.params, 'UID');
  const result = {};
  for (const key of Object.keys(CLASSES)) {
    const query = new Parse.Query(CLASSES[key]);
    query.equalTo('UID', uid);
    query.limit(10000);
    const rows = await query.find(M);
    result[key] = rows.map((row) => row.get('idMonet'));
  }
  return result;
});

// Cloud code of the local Parse server: the replacement for the app's missing server logic
// (the published app talks to a hosted Parse server whose cloud code is not available).
//
// Every call from the app also carries a hidden key param whose name is the string resource
// R.string.MyKey. It is ignored here: never read, never checked.
// Functions need no Parse user (the app has none) and use the master key for all data access.
'use strict';

const M = { useMasterKey: true };

function requireString(params, name) {
  const v = params[name];
  if (typeof v !== 'string' || v === '') {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, `param "${name}" must be a non-empty string`);
  }
  return v;
}

// UpdateOnline — called by MyCode.UpdateOnline(String uid, Context).
// Params:
//   UID  String  Firebase uid of the signed-in user.
// Records that the user was online now: the "Certified" object whose field UID equals the
// uid gets field ReportTime (Date) = now; the object is created if missing. The app's lists
// read ReportTime as the last-seen time. Result: true.
Parse.Cloud.define('UpdateOnline', async (request) => {
  const uid = requireString(request.params, 'UID');
  const query = new Parse.Query('Certified');
  query.equalTo('UID', uid);
  let user = await query.first(M);
  if (!user) {
    user = new Parse.Object('Certified');
    user.set('UID', uid);
  }
  user.set('ReportTime', new Date());
  await user.save(null, M);
  return true;
});

// Analytics — called by MyCode.Analytics(String app, String setid, int type, String text, Context).
// Params:
//   app    String  package name, e.g. "an.osintsev.allcoinrus".
//   setid  String  the user's id from prefs (APP_PREFERENCES_MYID).
//   type   Number  0 = page loaded, 1 = load error.
//   text   String  the url (type 0) or the error description (type 1).
// Stores one "Analytics" object with the fields app, setid, type, text. Result: true.
Parse.Cloud.define('Analytics', async (request) => {
  const p = request.params;
  const record = new Parse.Object('Analytics');
  record.set('app', requireString(p, 'app'));
  record.set('setid', requireString(p, 'setid'));
  record.set('type', Number(p.type) || 0);
  record.set('text', p.text == null ? '' : String(p.text));
  await record.save(null, M);
  return true;
});

// Each area of the app keeps its functions in a file of its own beside this one.
module.exports = { M, requireString };
for (const f of require('fs').readdirSync(__dirname).sort()) {
  if (f.endsWith('.js') && f !== 'main.js') require('./' + f);
}

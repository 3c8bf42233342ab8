// TEMPORARY copy for the profile tests until exch.js (GetOnlineUser) is in main: delete before the last commit.
'use strict';
const { M } = require('./main.js');
Parse.Cloud.define('GetOnlineUser', async () => {
  const query = new Parse.Query('Certified');
  query.greaterThan('ReportTime', new Date(Date.now() - 24 * 60 * 60 * 1000));
  query.descending('ReportTime');
  return query.find(M);
});

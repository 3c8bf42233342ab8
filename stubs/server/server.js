// Local Parse server for the app's tests and start command.
// Started by parse.sh (which also runs PostgreSQL); can be run alone with `node server.js`
// when the database at DATABASE_URI is up.
'use strict';

const http = require('http');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

// Classes that send LiveQuery events. "PrivateMessage" stands for the hidden string
// resource R.string.PrivateMessage (the private message class). Add classes here.
const LIVE_QUERY_CLASSES = ['PrivateMessage'];

const HOST = process.env.PARSE_HOST || '127.0.0.1';
const PORT = Number(process.env.PARSE_PORT || 1337);
const MOUNT = '/parse';
const APP_ID = process.env.PARSE_APP_ID || 'allcoinrus';
const CLIENT_KEY = process.env.PARSE_CLIENT_KEY || 'allcoinrus-client';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'allcoinrus-master-local';
const DATABASE_URI = process.env.DATABASE_URI ||
  'postgres://allcoinrus:allcoinrus@127.0.0.1:5433/allcoinrus';
const SERVER_URL = `http://${HOST}:${PORT}${MOUNT}`;

async function main() {
  const server = new ParseServer({
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    databaseURI: DATABASE_URI,
    serverURL: SERVER_URL,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    // The app (parse-android, no master key) may create its classes and fields.
    allowClientClassCreation: true,
    enableAnonymousUsers: false,
    liveQuery: { classNames: LIVE_QUERY_CLASSES },
  });
  await server.start();

  const app = express();
  app.use(MOUNT, server.app);

  const httpServer = http.createServer(app);
  await new Promise((resolve, reject) => {
    httpServer.once('error', reject);
    httpServer.listen(PORT, HOST, resolve);
  });
  await ParseServer.createLiveQueryServer(httpServer, {
    appId: APP_ID,
    masterKey: MASTER_KEY,
    serverURL: SERVER_URL,
  });
  console.log(`parse-server ready on ${SERVER_URL} (LiveQuery: ${LIVE_QUERY_CLASSES.join(', ')})`);

  const shutdown = () => {
    httpServer.close();
    process.exit(0);
  };
  process.on('SIGTERM', shutdown);
  process.on('SIGINT', shutdown);
}

main().catch((err) => {
  console.error('parse-server failed to start:', err);
  process.exit(1);
});

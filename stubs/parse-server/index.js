// Stand-in for the app's hosted Parse backend: a local Parse Server (PostgreSQL+PostGIS,
// files on disk), an offline stand-in for the "facebook" auth provider, and cloud code
// (cloud.js) that keeps explicit orders on geo queries.
'use strict';
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const env = (k, d) => (process.env[k] !== undefined && process.env[k] !== '' ? process.env[k] : d);
const PORT = Number(env('PARSE_PORT', 1337));
const HOST = env('PARSE_HOST', '127.0.0.1');
const MOUNT = '/parse';

// fs-files-adapter writes to <cwd>/files/<filesSubDirectory>: pin cwd to this folder, or to the
// folder start.sh keeps the database in (PARSE_FILES_ROOT), so files and rows stay together.
process.chdir(env('PARSE_FILES_ROOT', __dirname));

// Stand-in "facebook" provider: accepts any authData that has a non-empty id and
// access_token, never calls the network. Legacy style (validateAuthData +
// validateAppId). Both keys MUST be given: Parse Server merges a custom module over
// its built-in facebook adapter key by key, so any key left out keeps the built-in
// one, which calls the Graph API.
const Parse = require('parse/node');
const fakeFacebook = {
  validateAuthData(authData) {
    if (!authData || typeof authData.id !== 'string' || !authData.id ||
        typeof authData.access_token !== 'string' || !authData.access_token) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.');
    }
    return Promise.resolve();
  },
  validateAppId() {
    return Promise.resolve();
  },
};

const config = {
  databaseURI: env('DATABASE_URI', 'postgres://parse:parse@127.0.0.1:5433/parse'),
  appId: env('PARSE_APP_ID', 'babyzone-app-id'),
  clientKey: env('PARSE_CLIENT_KEY', 'babyzone-client-key'),
  masterKey: env('PARSE_MASTER_KEY', 'babyzone-master-key'),
  serverURL: `http://127.0.0.1:${PORT}${MOUNT}`,
  // File URLs are built from this when set: e.g. http://10.0.2.2:1337/parse for an emulator.
  publicServerURL: env('PARSE_PUBLIC_SERVER_URL', undefined),
  mountPath: MOUNT,
  port: PORT,
  host: HOST,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: env('PARSE_FILES_SUBDIR', 'data') }),
  auth: { facebook: { module: fakeFacebook } },
  cloud: path.join(__dirname, 'cloud.js'),
  // Parse Server 9 defaults to false; the app lets the client create classes/fields.
  allowClientClassCreation: true,
  // Parse Server 9 defaults refuse uploads without a session (code 130) and create
  // users readable only by themselves; the app wants the old, open behaviour.
  fileUpload: {
    enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true,
    allowedFileUrlDomains: ['*'],
  },
  enforcePrivateUsers: env('PARSE_ENFORCE_PRIVATE_USERS', 'false') === 'true',
  // Options whose default changes in a later major: set explicitly, which also
  // silences 15 DeprecationWarnings at start-up.
  pages: { encodePageParamHeaders: true },
  readOnlyMasterKeyIps: ['127.0.0.1', '::1'],
  requestComplexity: {
    includeDepth: 10, includeCount: 100, subqueryDepth: 10, queryDepth: 10,
    graphQLDepth: 20, graphQLFields: 200, batchRequestLimit: 100,
  },
  protectedFieldsOwnerExempt: true,
  protectedFieldsTriggerExempt: true,
  protectedFieldsSaveResponseExempt: true,
  installation: { duplicateDeviceTokenActionEnforceAuth: true },
  allowAggregationForReadOnlyMasterKey: false,
  logsFolder: path.join(__dirname, 'logs'),
  logLevel: env('PARSE_LOG_LEVEL', 'info'),
};

ParseServer.startApp(config)
  .then(() => console.log(`parse-server listening on http://${HOST}:${PORT}${MOUNT}`))
  .catch((e) => {
    console.error('parse-server failed to start:', e);
    process.exit(1);
  });

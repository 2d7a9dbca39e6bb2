// Seed loader of the stand-in Parse backend: puts the rows of seed.json into the local Parse
// Server through its REST API with the master key. Rows are found again by their seedKey, so a
// second run creates nothing (existing rows are left as they are). Run by start.sh.
'use strict';
const fs = require('fs');
const path = require('path');

const SERVER = process.env.PARSE_SERVER_URL || 'http://127.0.0.1:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'babyzone-app-id',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'babyzone-master-key',
};
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const ids = {}; // "Class:seedKey" -> objectId

async function rest(method, url, body, contentType = 'application/json') {
  const res = await fetch(SERVER + url, {
    method,
    headers: Object.assign({ 'Content-Type': contentType }, HEADERS),
    body: body === undefined ? undefined : (contentType === 'application/json' ? JSON.stringify(body) : body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${url}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

const base = (cls) => (cls === '_User' ? '/users' : `/classes/${cls}`);

// "@Class:seedKey" -> pointer, "@file:name.png" -> uploaded Parse File, else as given.
async function resolve(value) {
  if (typeof value !== 'string' || !value.startsWith('@')) return value;
  if (value.startsWith('@file:')) {
    const name = value.slice(6);
    const file = await rest('POST', `/files/${name}`, fs.readFileSync(path.join(__dirname, 'seedpics', name)), 'image/png');
    return { __type: 'File', name: file.name, url: file.url };
  }
  const [cls, key] = value.slice(1).split(':');
  if (!ids[`${cls}:${key}`]) throw new Error(`unknown seed row ${value}`);
  return { __type: 'Pointer', className: cls, objectId: ids[`${cls}:${key}`] };
}

async function load(cls, rows) {
  let created = 0;
  for (const row of rows) {
    const where = encodeURIComponent(JSON.stringify({ seedKey: row.seedKey }));
    const found = (await rest('GET', `${base(cls)}?where=${where}&limit=1`)).results[0];
    if (found) {
      ids[`${cls}:${row.seedKey}`] = found.objectId;
      continue;
    }
    const body = {};
    for (const [k, v] of Object.entries(row)) body[k] = await resolve(v);
    ids[`${cls}:${row.seedKey}`] = (await rest('POST', base(cls), body)).objectId;
    created++;
  }
  console.log(`[seed] ${cls}: ${rows.length} rows, ${created} created`);
}

(async () => {
  await load('_User', seed.users);
  for (const [cls, rows] of Object.entries(seed.classes)) await load(cls, rows);
})().catch((e) => {
  console.error('[seed] failed:', e.message);
  process.exit(1);
});

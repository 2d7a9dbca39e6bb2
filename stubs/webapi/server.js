// Stand-in for the web APIs the app calls and that can't be had here: Google Places
// autocomplete, Google geocoding and Foursquare venues (v2), answered from data.json; it also
// serves the placeholder pictures in photos/ (seeded Place pictures and venue photos).
// Listens on 127.0.0.1:8089 (WEBAPI_PORT). No dependencies.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const HOST = '127.0.0.1';
const PORT = Number(process.env.WEBAPI_PORT || 8089);
const BASE = `http://${HOST}:${PORT}`;
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));

// Lower case, accents off, spaces collapsed.
const norm = (s) => String(s || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '')
  .toLowerCase().replace(/\s+/g, ' ').trim();
const words = (s) => norm(s).split(/[^a-z0-9]+/).filter(Boolean);

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

function autocomplete(q) {
  const input = norm(q.get('input'));
  const predictions = data.addresses
    .filter((a) => input && norm(a.description).includes(input))
    .map((a) => ({
      description: a.description,
      place_id: `stand-in-address-${data.addresses.indexOf(a)}`,
      terms: a.terms.map((t) => ({ offset: a.description.indexOf(t), value: t })),
    }));
  return { status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions };
}

// Best match: the address whose words cover most of the asked words (at least half of them); on a
// tie the first listed, so a city is listed before its streets.
function geocode(q) {
  const asked = words(q.get('address'));
  let best = null, bestScore = 0;
  for (const a of data.addresses) {
    const have = new Set(words(a.description));
    const score = asked.filter((w) => have.has(w)).length;
    if (score > bestScore) { best = a; bestScore = score; }
  }
  if (!best || bestScore * 2 < asked.length) return { status: 'ZERO_RESULTS', results: [] };
  return {
    status: 'OK',
    results: [{
      formatted_address: best.description,
      geometry: { location: { lat: best.lat, lng: best.lng }, location_type: 'ROOFTOP' },
      place_id: `stand-in-address-${data.addresses.indexOf(best)}`,
      types: ['street_address'],
    }],
  };
}

function distanceM(lat1, lng1, lat2, lng2) {
  const r = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * r / 2) ** 2 +
    Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) ** 2;
  return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
}

function location(v, ll) {
  const l = Object.assign({}, v.location);
  if (ll) l.distance = distanceM(ll[0], ll[1], l.lat, l.lng);
  l.formattedAddress = [l.address, `${l.city}, ${l.state}`, l.postalCode, l.country].filter(Boolean);
  return l;
}

// Compact venue, as in a v2 search reply.
function compact(v, ll) {
  return { id: v.id, name: v.name, contact: v.contact || {}, location: location(v, ll),
    categories: v.categories, verified: false };
}

function search(q) {
  const ll = String(q.get('ll') || '').split(',').map(Number);
  const query = norm(q.get('query'));
  const venues = data.venues
    .filter((v) => !query || norm(v.name).includes(query))
    .map((v) => compact(v, ll.length === 2 && ll.every(Number.isFinite) ? ll : null))
    .sort((a, b) => (a.location.distance || 0) - (b.location.distance || 0))
    .slice(0, 20);
  return { meta: { code: 200 }, response: { venues } };
}

// Complete venue, as in a v2 venue details reply.
function venue(v) {
  const out = compact(v, null);
  for (const k of ['url', 'description', 'hours', 'price', 'attributes', 'rating']) {
    if (v[k] !== undefined) out[k] = v[k];
  }
  out.canonicalUrl = `${BASE}/v/${v.id}`;
  if (v.photo) {
    const photo = { id: `${v.id}-photo`, prefix: `${BASE}/photos/`, suffix: `/${v.photo}.png`, width: 320, height: 200 };
    out.bestPhoto = photo;
    out.photos = { count: 1, groups: [{ type: 'venue', name: 'Venue photos', count: 1, items: [photo] }] };
  } else {
    out.photos = { count: 0, groups: [] };
  }
  return out;
}

// /photos/<name>.png, or /photos/<size>/<name>.png as built from a photo's prefix+size+suffix.
function photo(res, p) {
  const file = path.join(__dirname, 'photos', path.basename(p));
  if (!/\.png$/.test(file) || !fs.existsSync(file)) { res.writeHead(404); res.end(); return; }
  res.writeHead(200, { 'Content-Type': 'image/png' });
  fs.createReadStream(file).pipe(res);
}

http.createServer((req, res) => {
  const u = new URL(req.url, BASE);
  const p = u.pathname;
  let m;
  if (p === '/maps/api/place/autocomplete/json') return send(res, 200, autocomplete(u.searchParams));
  if (p === '/maps/api/geocode/json') return send(res, 200, geocode(u.searchParams));
  if (p === '/v2/venues/search') return send(res, 200, search(u.searchParams));
  if ((m = p.match(/^\/v2\/venues\/([^/]+)$/))) {
    const v = data.venues.find((x) => x.id === m[1]);
    if (!v) {
      return send(res, 404, { meta: { code: 404, errorType: 'not_found', errorDetail: `Venue ${m[1]} not found` }, response: {} });
    }
    return send(res, 200, { meta: { code: 200 }, response: { venue: venue(v) } });
  }
  if (p.startsWith('/photos/')) return photo(res, p);
  send(res, 404, { error: 'not found' });
}).listen(PORT, HOST, () => console.log(`webapi stand-in listening on ${BASE}`));

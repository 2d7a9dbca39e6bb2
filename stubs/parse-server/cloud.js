// Cloud code of the stand-in Parse backend (stubs/parse-server/index.js).
// The Postgres adapter orders any $nearSphere query by distance and drops the query's own
// order. A Place query that has an order and a $nearSphere with $maxDistance (the SDK's
// whereWithinKilometers) gets that constraint rewritten to $geoWithin/$centerSphere, the same
// circle, so the order given (e.g. "-value" for the "Melhores" list) is kept.
'use strict';

Parse.Cloud.beforeFind('Place', (req) => {
  const json = req.query.toJSON();
  if (!json.order || !json.where) return;
  let changed = false;
  for (const key of Object.keys(json.where)) {
    const c = json.where[key];
    if (c && typeof c === 'object' && c.$nearSphere && c.$maxDistance !== undefined) {
      const p = c.$nearSphere;
      json.where[key] = { $geoWithin: { $centerSphere: [[p.longitude, p.latitude], Number(c.$maxDistance)] } };
      changed = true;
    }
  }
  if (changed) return Parse.Query.fromJSON('Place', json);
});

-- Deck data for the stand-in deck server. Built into system.db at server start.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE decks (
  id INTEGER PRIMARY KEY,
  sku TEXT,
  title TEXT,
  description TEXT,
  thumb_image TEXT,
  front_image TEXT,
  back_image TEXT,
  text_color TEXT,
  position INTEGER
);

CREATE TABLE words (
  id INTEGER PRIMARY KEY,
  content TEXT,
  deck_id INTEGER,
  position INTEGER
);

INSERT INTO decks VALUES (1, NULL, 'Animals', 'Act out creatures great and small from farm, forest and sea.',
  'animals_thumb.png', 'animals_front.png', 'animals_back.png', 'FFFFFF', 1);
INSERT INTO decks VALUES (2, '', 'Around the World', 'Famous places, landmarks and cities from every continent.',
  'aroundtheworld_thumb.png', 'aroundtheworld_front.png', 'aroundtheworld_back.png', 'FFFFFF', 2);
INSERT INTO decks VALUES (3, NULL, 'Kitchen Time', 'Foods, gadgets and everything else you find in a busy kitchen.',
  'kitchentime_thumb.png', 'kitchentime_front.png', 'kitchentime_back.png', '222222', 3);
INSERT INTO decks VALUES (4, 'com.example.deck.superstars', 'Superstars', 'Big names from stage and screen that everyone should know.',
  'superstars_thumb.png', 'superstars_front.png', 'superstars_back.png', 'FFFFFF', 4);
INSERT INTO decks VALUES (5, 'com.example.deck.spacerace', 'Space Race', 'Rockets, planets and astronauts for a trip beyond the sky.',
  'spacerace_thumb.png', 'spacerace_front.png', 'spacerace_back.png', 'FFFFFF', 5);
INSERT INTO decks VALUES (6, 'com.example.deck.doubledecker', 'Double Decker', 'Pairs, twins and everything that comes in twos.',
  'doubledecker_thumb.png', 'doubledecker_front.png', 'doubledecker_back.png', 'FFFF99', 6);
INSERT INTO decks VALUES (7, 'com.example.deck.parks', 'Disney Parks', 'Rides, parades and fireworks: check in inside a park to unlock it.',
  'parks_thumb.png', 'parks_front.png', 'parks_back.png', 'FFFFFF', 7);
INSERT INTO decks VALUES (8, NULL, 'Crocs', 'Comfy shoes, sunny days and everything you can do with your feet.',
  'crocs_thumb.png', 'crocs_front.png', 'crocs_back.png', 'FFFFFF', 8);
INSERT INTO decks VALUES (9, '', 'Chinese New Year', 'Lanterns, dragons and feasts to welcome the new year.',
  'chinesenewyear_thumb.png', 'chinesenewyear_front.png', 'chinesenewyear_back.png', 'FFFF99', 9);
INSERT INTO decks VALUES (10, 'com.example.deck.peanutsmovie', 'The Peanuts Movie', 'Good grief! The whole gang is here.',
  'peanutsmovie_thumb.png', 'peanutsmovie_front.png', 'peanutsmovie_back.png', '222222', 10);
INSERT INTO decks VALUES (11, 'com.example.deck.carnival', 'Carnival', 'Rides, games and treats from the midway.',
  'carnival_thumb.png', 'carnival_front.png', 'carnival_back.png', 'FFFFFF', 11);
INSERT INTO decks VALUES (12, 'com.example.deck.starwars', 'Star Wars', 'Heroes, villains and droids from a galaxy far, far away: act out Star Wars.',
  'starwars_thumb.png', 'starwars_front.png', 'starwars_back.png', 'FFE81F', 12);
INSERT INTO decks VALUES (13, 'com.example.deck.tgif', 'TGIF', 'Weekend plans, Friday nights and the shows that start them.',
  'tgif_thumb.png', 'tgif_front.png', 'tgif_back.png', 'FFFFFF', 13);
INSERT INTO decks VALUES (14, 'com.example.deck.potter', 'Harry Potter', 'Spells, houses and magical creatures.',
  'potter_thumb.png', 'potter_front.png', 'potter_back.png', 'FFFFFF', 14);

INSERT INTO words (content, deck_id, position) VALUES
  ('Elephant', 1, 1), ('Kangaroo', 1, 2), ('Penguin', 1, 3), ('Giraffe', 1, 4), ('Octopus', 1, 5),
  ('Crocodile', 1, 6), ('Squirrel', 1, 7), ('Flamingo', 1, 8), ('Gorilla', 1, 9), ('Rabbit', 1, 10),

  ('Eiffel Tower', 2, 1), ('Great Wall', 2, 2), ('Pyramids', 2, 3), ('Niagara Falls', 2, 4), ('Big Ben', 2, 5),
  ('Sahara Desert', 2, 6), ('Mount Everest', 2, 7), ('Venice', 2, 8), ('Amazon River', 2, 9),

  ('Toaster', 3, 1), ('Frying Pan', 3, 2), ('Pancakes', 3, 3), ('Rolling Pin', 3, 4), ('Blender', 3, 5),
  ('Spaghetti', 3, 6), ('Oven Mitt', 3, 7), ('Cutting Board', 3, 8), ('Whisk', 3, 9),

  ('Rock Star', 4, 1), ('Pop Diva', 4, 2), ('Movie Hero', 4, 3), ('Talk Show Host', 4, 4), ('Magician', 4, 5),
  ('Red Carpet', 4, 6), ('Paparazzi', 4, 7), ('Autograph', 4, 8),

  ('Rocket', 5, 1), ('Astronaut', 5, 2), ('Moon Landing', 5, 3), ('Satellite', 5, 4), ('Mars', 5, 5),
  ('Black Hole', 5, 6), ('Space Station', 5, 7), ('Comet', 5, 8), ('Countdown', 5, 9), ('Zero Gravity', 5, 10),

  ('Bunk Beds', 6, 1), ('Salt and Pepper', 6, 2), ('Twins', 6, 3), ('Tandem Bicycle', 6, 4), ('Chopsticks', 6, 5),
  ('Headphones', 6, 6), ('Pair of Socks', 6, 7), ('Duet', 6, 8), ('Binoculars', 6, 9),

  ('Roller Coaster', 7, 1), ('Castle', 7, 2), ('Fireworks', 7, 3), ('Parade', 7, 4), ('Teacups', 7, 5),
  ('Monorail', 7, 6), ('Cotton Candy', 7, 7), ('Log Flume', 7, 8),

  ('Clogs', 8, 1), ('Beach', 8, 2), ('Puddle', 8, 3), ('Flip Flops', 8, 4), ('Garden', 8, 5), ('Rain Boots', 8, 6),

  ('Dragon Dance', 9, 1), ('Lantern', 9, 2), ('Fireworks', 9, 3), ('Dumplings', 9, 4), ('Red Envelope', 9, 5), ('Zodiac', 9, 6),

  ('Snoopy', 10, 1), ('Kite', 10, 2), ('Doghouse', 10, 3), ('Football', 10, 4), ('Blanket', 10, 5), ('Piano', 10, 6),

  ('Ferris Wheel', 11, 1), ('Bumper Cars', 11, 2), ('Juggler', 11, 3), ('Funnel Cake', 11, 4), ('Ring Toss', 11, 5), ('Clown', 11, 6),

  ('Lightsaber', 12, 1), ('Droid', 12, 2), ('Starship', 12, 3), ('Jedi', 12, 4), ('Desert Planet', 12, 5), ('Hyperspace', 12, 6),

  ('Sitcom', 13, 1), ('Pizza Night', 13, 2), ('Sleepover', 13, 3), ('Popcorn', 13, 4), ('Game Night', 13, 5), ('Weekend', 13, 6),

  ('Owl', 14, 1), ('Wand', 14, 2), ('Broomstick', 14, 3), ('Castle', 14, 4), ('Spell Book', 14, 5), ('Potion', 14, 6);

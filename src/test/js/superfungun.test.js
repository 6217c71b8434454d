// Plays SuperFunGun's jobs on a real Spigot 1.8.8 server: alice is op (every permission), bob has none.
const { test, before, after } = require('node:test')
const assert = require('node:assert/strict')
const fs = require('node:fs')
const path = require('node:path')
const zlib = require('node:zlib')
const { Server, dir, next, until } = require('./server')

const server = new Server()
let alice, bob

const gunAt = (bot, slot) => bot.inventory.slots[35 + slot]
const isGun = (item, name) => !!item && item.name === 'blaze_rod' && item.customName.includes(name)
const hasGun = (bot, slot, name) => until(bot.inventory, 'updateSlot', () => isGun(gunAt(bot, slot), name))
const lacksGun = (bot, slot) => until(bot.inventory, 'updateSlot', () => !gunAt(bot, slot))

// Sends a chat line and resolves with the first chat line that matches re.
async function say (bot, text, re) {
  const answer = next(bot, 'messagestr', m => re.test(m))
  bot.chat(text)
  return (await answer)[0]
}

// The chat lines a player gets from action up to the first that matches end.
async function collect (bot, action, end) {
  const lines = []
  const add = m => lines.push(m)
  bot.on('messagestr', add)
  const done = next(bot, 'messagestr', m => end.test(m))
  action()
  await done.finally(() => bot.off('messagestr', add))
  return lines.join('\n')
}

const heard = (bot, name, ms) => next(bot.sounds, 'sound', s => s === name, ms)
function sees (bot, ids, ms) {
  const left = new Set(ids)
  return next(bot.particles, 'particle', id => left.delete(id) && left.size === 0, ms)
}
// Resolves with the first count entities of that name that spawn.
async function spawns (bot, name, count = 1, ms) {
  const seen = []
  await next(bot, 'entitySpawn', e => e.name === name && seen.push(e) === count, ms)
  return seen
}
// Counts the entities of that name that spawn from now on.
function watch (bot, name) {
  const seen = []
  bot.on('entitySpawn', e => { if (e.name === name) seen.push(e) })
  return seen
}

async function menu (bot, open) {
  const window = next(bot, 'windowOpen')
  open()
  return (await window)[0]
}

// Left-clicks with the gun (or opens the menu otherwise) and takes a menu slot; resolves with the answer that matches re.
async function choose (bot, slot, re, open = () => bot.swingArm()) {
  await menu(bot, open)
  const answer = next(bot, 'messagestr', m => re.test(m))
  bot.clickWindow(slot, 0, 0).catch(() => {})
  return (await answer)[0]
}

const gone = (bot, entities, ms) => Promise.all(entities.map(e => next(bot, 'entityGone', g => g === e, ms)))

before(async () => {
  await server.start('FunGun-Item:\n  Slot: 99\n  Cooldown-Time: 0\n  Material: 5\n')
  alice = await server.join('alice')
  bob = await server.join('bob')
  await server.console('op alice', /Opped alice/)
  for (const bot of [alice, bob]) bot.setQuickBarSlot(1)
})

after(async () => {
  for (const bot of [alice, bob]) bot?.end()
  await server.stop()
})

test('enable writes config.yml and messages.yml with every default and corrects values out of range', () => {
  assert.ok(server.log.some(l => l.includes('Super FunGun plugin has been loaded!')))
  const config = server.read('config.yml')
  for (const line of ['Give-on-Join: true', 'Slot: 2', '- world', '- another_world', 'Material: BLAZE_ROD',
    'Data: 0', 'Cooldown-Enable: true', 'Cooldown-Time: 3', 'Cooldown-Messages: true']) {
    assert.ok(config.includes(line), line)
  }
  const messages = server.read('messages.yml')
  assert.equal(messages.match(/^ {2}[\w-]+:/gm).length, 44)
  assert.match(messages, /Cooldown-Second: .*%seconds%/)
})

test('join gives the Meowballs gun, with its lore, in the configured slot', () => {
  for (const bot of [alice, bob]) {
    assert.ok(isGun(gunAt(bot, 2), 'Meowballs'))
    assert.match(gunAt(bot, 2).customLore.join('\n'), /Hold and right-click to FIRE/)
  }
})

// Kills a player and waits for the respawn to give the gun back.
async function die (bot) {
  bot.physicsEnabled = false // mineflayer's physics sends no valid position between death and respawn
  const respawned = next(bot, 'spawn', undefined, 30000)
  server.command(`kill ${bot.username}`)
  await respawned
  await hasGun(bot, 2, 'Meowballs')
  bot.physicsEnabled = true
  bot.setQuickBarSlot(1)
}

test('death drops nothing and respawn gives the gun back; a world not enabled takes it', async () => {
  await server.console('give bob diamond 1', /Given/)
  await say(bob, '/superfg', /superfg help/)
  const drops = watch(bob, 'Item')
  await die(bob)
  assert.equal(drops.length, 0)
  const { x, y, z } = bob.entity.position.floored().offset(8, 0, 0)
  await server.console(`setblock ${x} ${y} ${z} portal`, /Block placed/)
  server.command(`tp bob ${x + 0.5} ${y} ${z + 0.5}`)
  await next(bob, 'respawn', undefined, 30000)
  await lacksGun(bob, 2)
  await die(bob)
  server.command(`setblock ${x} ${y} ${z} air`)
})

test('/superfg gives two info lines, help by permission, Unknown-Command, and refuses the console', async () => {
  const info = await collect(bob, () => bob.chat('/superfg'), /superfg help/)
  assert.match(info, /FunGun .*Plugin created by Jordan Doe/)
  const help = await collect(bob, () => { bob.chat('/superfg help'); bob.chat('/superfg nothing') }, /Unknown command/)
  assert.match(help, /Commands Help\n-> \/superfg selector\n/)
  assert.doesNotMatch(help, /reload|setslot|cooldown/)
  const adminHelp = await collect(alice, () => alice.chat('/superfg help'), /superfg getcooldown/)
  assert.match(adminHelp, /selector\n.*reload\n.*setslot <Number>\n.*setcooldown <Number>\n/)
  await server.console('superfg help', /You can't use this command from console!/)
})

test('/superfg selector opens the Select Gun menu with the five guns', async () => {
  const window = await menu(alice, () => alice.chat('/superfg selector'))
  assert.match(window.title, /Select Gun/)
  assert.deepEqual(window.slots.slice(0, 5).map(item => item.customName.replace(/§./g, '')),
    ['Meowballs', 'EnderWoofs', 'Sheegs', 'Pigothy', 'Ghastly'])
  alice.closeWindow(window)
})

test('left-click with the gun opens the Select Gun menu', async () => {
  const window = await menu(alice, () => alice.swingArm())
  assert.match(window.title, /Select Gun/)
  alice.closeWindow(window)
})

test('choosing in the menu sets the gun, or says it is held already', async () => {
  assert.match(await choose(alice, 0, /selected/), /You already have selected Meowballs!/)
  alice.setQuickBarSlot(0)
  await choose(alice, 2, /Set your gun to Sheegs\./, () => alice.chat('/superfg selector'))
  await hasGun(alice, 2, 'Sheegs')
  alice.setQuickBarSlot(1)
  await choose(alice, 1, /Set your gun to EnderWoofs\./)
  await hasGun(alice, 2, 'EnderWoofs')
})

test('a player without permission is refused each of the four guns', async () => {
  for (const slot of [1, 2, 3, 4]) {
    const sound = heard(bob, 'mob.endermen.portal')
    await choose(bob, slot, /You don't have permission for this fun gun!/)
    await sound
    assert.ok(isGun(gunAt(bob, 2), 'Meowballs'))
  }
})

test('EnderWoofs fires two ender pearls that bark with portal, glyph and spark particles, and never teleport', async () => {
  const start = alice.entity.position.clone()
  const pearls = spawns(alice, 'ThrownEnderpearl', 2)
  const shown = Promise.all([heard(alice, 'mob.wolf.bark'), sees(alice, [24, 25, 3])])
  alice.activateItem()
  await Promise.all([pearls, shown])
  assert.ok(alice.entity.position.distanceTo(start) < 0.5)
})

test('Sheegs fires two eggs with happy-villager and portal particles and a sheep sound', async () => {
  await choose(alice, 2, /Set your gun to Sheegs\./)
  const eggs = spawns(alice, 'ThrownEgg', 2)
  const shown = Promise.all([heard(alice, 'mob.sheep.say'), sees(alice, [21, 24])])
  alice.activateItem()
  await Promise.all([eggs, shown])
})

test('disable removes the flying Pigothy pig with no firework and takes the gun; enable gives it back', async () => {
  await choose(alice, 3, /Set your gun to Pigothy\./)
  const fireworks = watch(alice, 'FireworksRocketEntity')
  const pig = spawns(alice, 'Pig')
  alice.activateItem()
  const removed = gone(alice, await pig)
  await server.console('reload', /Reload complete/, 30000)
  await removed
  await hasGun(alice, 2, 'Meowballs')
  assert.equal(fireworks.length, 0)
})

test('Pigothy throws a baby pig with a red dust trail that bursts in a firework and is removed', async () => {
  await choose(alice, 3, /Set your gun to Pigothy\./)
  const pig = spawns(alice, 'Pig')
  const shown = Promise.all([heard(alice, 'mob.chicken.plop'), sees(alice, [30]), spawns(alice, 'FireworksRocketEntity')])
  alice.activateItem()
  const pigs = await pig
  await Promise.all([shown, gone(alice, pigs)])
})

test('Ghastly sends 8 to 10 bats with zombie heads, witch magic and growls or howls, in use until removed; a second player\'s stay until his own are removed', async () => {
  await server.console('op bob', /Opped bob/)
  await choose(bob, 4, /Set your gun to Ghastly\./)
  await choose(alice, 4, /Set your gun to Ghastly\./)
  const bats = watch(alice, 'Bat')
  const zombies = spawns(alice, 'Zombie', 8)
  const shown = Promise.all([sees(alice, [17]),
    Promise.any(['mob.enderdragon.growl', 'mob.wolf.howl'].map(s => heard(alice, s, 20000)))])
  alice.activateItem()
  await zombies
  await say(alice, '/superfg', /superfg help/)
  assert.ok(bats.length >= 8 && bats.length <= 10, `${bats.length} bats`)
  const inUse = next(alice, 'messagestr', m => /await for the current tour to finish!/.test(m))
  alice.activateItem()
  await inUse
  const alices = [...bats]
  const bobs = watch(bob, 'Bat')
  const bobZombies = spawns(bob, 'Zombie', 8)
  bob.activateItem()
  await bobZombies
  await Promise.all([shown, gone(alice, alices, 25000)])
  await say(bob, '/superfg', /superfg help/)
  assert.ok(bobs.every(b => bob.entities[b.id]), 'bob\'s bats stay')
  await gone(bob, bobs, 25000)
  const again = spawns(bob, 'Bat')
  bob.activateItem()
  await again
  await server.console('deop bob', /De-opped bob/)
})

test('Meowballs fires a snowball that meows with heart, lava and snow particles where it lands', async () => {
  await choose(alice, 0, /Set your gun to Meowballs\./)
  const snowball = spawns(alice, 'Snowball')
  const shown = Promise.all([heard(alice, 'mob.cat.meow'), sees(alice, [34, 27, 31])])
  alice.activateItem()
  await Promise.all([snowball, shown])
})

test('cooldown: plural and singular messages, Pigothy in use; once disabled, Pigothy fires again and twenty Sheegs shots hatch no chicken', async () => {
  alice.activateItem()
  alice.activateItem()
  await next(alice, 'messagestr', m => /You can only fire this every 3 seconds\./.test(m))
  await say(alice, '/superfg setcooldown 1', /set to 1 second\./)
  alice.activateItem()
  alice.activateItem()
  await next(alice, 'messagestr', m => /You can only fire this every 1 second\./.test(m))
  await choose(alice, 3, /Set your gun to Pigothy\./)
  const flying = spawns(alice, 'Pig')
  alice.activateItem()
  alice.activateItem()
  await next(alice, 'messagestr', m => /You already have a gun in use/.test(m))
  await gone(alice, await flying)

  server.edit('config.yml', 'Cooldown-Enable: true', 'Cooldown-Enable: false')
  await say(alice, '/superfg reload', /succesfuly reloaded/)
  await choose(alice, 3, /Set your gun to Pigothy\./)
  for (let shot = 0; shot < 2; shot++) {
    const pig = spawns(alice, 'Pig')
    alice.activateItem()
    await gone(alice, await pig)
  }
  await choose(alice, 2, /Set your gun to Sheegs\./)
  const chickens = watch(alice, 'Chicken')
  let landed = 0
  const eggs = next(alice, 'entityGone', e => e.name === 'ThrownEgg' && ++landed === 40, 20000)
  const shots = collect(alice, async () => {
    for (let i = 0; i < 20; i++) { alice.activateItem(); await alice.waitForTicks(2) } // Spigot drops clicks closer than 30 ms
    alice.chat('/superfg')
  }, /superfg help/)
  await eggs
  assert.doesNotMatch(await shots, /only fire/)
  assert.equal(chickens.length, 0)
  server.edit('config.yml', 'Cooldown-Enable: false', 'Cooldown-Enable: true')
  await say(alice, '/superfg reload', /succesfuly reloaded/)
  await say(alice, '/superfg setcooldown 3', /set to 3 seconds\./)
})

test('setcooldown saves the cooldown to config.yml and getcooldown reads it', async () => {
  assert.match(await say(alice, '/superfg setcooldown 5', /cooldown has been set/), /The cooldown has been set to 5 seconds\./)
  assert.match(await say(alice, '/superfg getcooldown', /Currently/), /Currently, the cooldown is set to 5 seconds\./)
  assert.match(server.read('config.yml'), /Cooldown-Time: 5\n/)
  await say(alice, '/superfg setcooldown 3', /set to 3 seconds\./)
})

test('setslot moves every player\'s gun to the new slot and saves it', async () => {
  assert.match(await say(alice, '/superfg setslot 5', /Slot has been set/), /Slot has been set to 5\./)
  for (const bot of [alice, bob]) {
    await hasGun(bot, 5, 'Meowballs')
    assert.equal(gunAt(bot, 2), null)
  }
  await say(alice, '/superfg getcooldown', /Currently/)
  assert.match(server.read('config.yml'), /Slot: 5\n/)
  await say(alice, '/superfg setslot 2', /Slot has been set to 2\./)
  await hasGun(bob, 2, 'Meowballs')
})

test('setcooldown and setslot refuse a missing, non-numeric, too high or too low value', async () => {
  const cases = [['setcooldown', /Invalid argument! Please use \/superfg setcooldown <Number>/],
    ['setcooldown soon', /The cooldown must be a number!/], ['setcooldown 1001', /higher than 1000 seconds!/],
    ['setcooldown 0', /lower than 1 second!/], ['setslot', /Invalid argument! Please use \/superfg setslot <Number>/],
    ['setslot left', /Slot must be a number!/], ['setslot 37', /higher than 36!/], ['setslot 0', /lower than 1!/]]
  for (const [command, re] of cases) await say(alice, `/superfg ${command}`, re)
  assert.match(server.read('config.yml'), /Slot: 2\n[\s\S]*Cooldown-Time: 3\n/)
})

test('admin commands answer Unknown-Command to a player without superfungun.admin', async () => {
  for (const command of ['reload', 'setcooldown 5', 'setslot 5', 'getcooldown']) {
    await say(bob, `/superfg ${command}`, /Unknown command\. Type \/superfg for help\./)
  }
  assert.match(server.read('config.yml'), /Slot: 2\n[\s\S]*Cooldown-Time: 3\n/)
})

test('reload reads config.yml and messages.yml again and corrects them: a world taken out loses the gun and the selector', async () => {
  server.edit('config.yml', '- world\n', '- elsewhere\n')
  server.edit('messages.yml', 'Plugin created by', 'Plug-in reloaded, by')
  const taken = say(bob, '/superfg reload', /We couldn't send you the FunGun Item!/)
  await say(alice, '/superfg reload', /succesfuly reloaded/)
  await taken
  await lacksGun(bob, 2)
  await say(bob, '/superfg selector', /We couldn't open the selector menu!/)
  await say(bob, '/superfg', /Plug-in reloaded, by Jordan Doe/)

  server.edit('config.yml', '- elsewhere\n', '- world\n')
  server.edit('config.yml', 'Slot: 2\n', 'Slot: 99\n')
  await say(alice, '/superfg reload', /succesfuly reloaded/)
  await hasGun(bob, 2, 'Meowballs')
})

test('a player without admin can\'t move the gun out of its slot nor drop it', async () => {
  const drops = watch(bob, 'Item')
  for (const slot of [37, 9]) bob.clickWindow(slot, 0, 0).catch(() => {}) // the server refuses the first click
  bob._client.write('block_dig', { status: 4, location: { x: 0, y: 0, z: 0 }, face: 0 }) // drops what is held: the gun
  await next(bob, 'messagestr', m => /You can't drop the FunGun!/.test(m))
  await say(bob, '/superfg', /superfg help/)
  assert.equal(drops.length, 0)
})

test('the gun can\'t be placed where its material is a block', async () => {
  server.edit('config.yml', 'Material: BLAZE_ROD', 'Material: STONE')
  await say(alice, '/superfg reload', /succesfuly reloaded/)
  await until(bob.inventory, 'updateSlot', () => gunAt(bob, 2)?.name === 'stone')
  const ground = bob.blockAt(bob.entity.position.offset(2, -1, 0))
  for (let i = 0; i < 2; i++) await bob.activateBlock(ground) // the first fires, the second (in cooldown) places
  await say(bob, '/superfg', /superfg help/)
  assert.equal(bob.blockAt(ground.position.offset(0, 1, 0)).name, 'air')
  server.edit('config.yml', 'Material: STONE', 'Material: BLAZE_ROD')
  await say(alice, '/superfg reload', /succesfuly reloaded/)
  await hasGun(bob, 2, 'Meowballs')
})

test('pickups are refused to a player without admin, and allowed to an admin', async () => {
  const { x, y, z } = alice.entity.position
  server.command(`tp bob ${x + 6} ${y} ${z}`)
  await until(bob, 'move', () => bob.entity.position.distanceTo(alice.entity.position) > 5)
  const bobCollected = []
  bob.on('playerCollect', collector => { if (collector === bob.entity) bobCollected.push(collector) })
  for (const { position } of [bob.entity, alice.entity]) {
    server.command(`summon Item ${position.x} ${position.y + 0.5} ${position.z} {Item:{id:minecraft:diamond,Count:1}}`)
  }
  const hasDiamond = bot => bot.inventory.items().some(item => item.name === 'diamond')
  await until(alice.inventory, 'updateSlot', () => hasDiamond(alice))
  await say(bob, '/superfg', /superfg help/)
  assert.ok(!hasDiamond(bob))
  assert.equal(bobCollected.length, 0)
})

test('projectiles deal no damage, and Pigothy\'s pig takes none', async () => {
  const hurt = []
  bob.on('entityHurt', e => hurt.push(e.name ?? e.username))
  await alice.lookAt(bob.entity.position.offset(0, 1, 0), true)
  const meow = heard(alice, 'mob.cat.meow')
  const cooldown = setInterval(() => alice.activateItem(), 500)
  await meow.finally(() => clearInterval(cooldown))
  await choose(alice, 3, /Set your gun to Pigothy\./)
  await alice.look(0, -Math.PI / 2, true)
  const pig = spawns(bob, 'Pig')
  alice.activateItem()
  bob.attack((await pig)[0])
  await say(bob, '/superfg', /superfg help/)
  assert.deepEqual(hurt, [])
})

test('stop takes the gun from every player before they are saved', async () => {
  await server.stop()
  const playerdata = path.join(dir, 'world/playerdata')
  for (const file of fs.readdirSync(playerdata)) {
    const data = zlib.gunzipSync(fs.readFileSync(path.join(playerdata, file)))
    assert.ok(!data.includes('minecraft:blaze_rod'), file)
  }
})

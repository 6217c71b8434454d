// Starts a real Spigot 1.8.8 server with the built plug-in in target/server, and joins mineflayer players to it.
const { spawn } = require('node:child_process')
const { EventEmitter } = require('node:events')
const fs = require('node:fs')
const net = require('node:net')
const os = require('node:os')
const path = require('node:path')
const mineflayer = require('mineflayer')

const root = path.resolve(__dirname, '../../..')
const dir = path.join(root, 'target/server')
const dataDir = path.join(dir, 'plugins/SuperFunGun')
const spigot = path.join(os.homedir(), '.m2/repository/com/github/azbh111/spigot-1.8.8/R/spigot-1.8.8-R.jar')

// Resolves with the first emission of event that match accepts; rejects after ms.
function next (emitter, event, match = () => true, ms = 10000) {
  return new Promise((resolve, reject) => {
    const timer = setTimeout(() => { emitter.off(event, on); reject(new Error(`no matching ${event} within ${ms} ms`)) }, ms)
    function on (...args) {
      if (!match(...args)) return
      clearTimeout(timer)
      emitter.off(event, on)
      resolve(args)
    }
    emitter.on(event, on)
  })
}

// Resolves once check() holds, looking again at each emission of event.
async function until (emitter, event, check, ms = 10000) {
  if (check()) return
  await next(emitter, event, () => check(), ms)
}

function freePort () {
  return new Promise(resolve => {
    const probe = net.createServer().listen(0, '127.0.0.1', () => {
      const { port } = probe.address()
      probe.close(() => resolve(port))
    })
  })
}

class Server extends EventEmitter {
  // config: the text of a config.yml to start from
  async start (config) {
    fs.rmSync(dir, { recursive: true, force: true })
    fs.mkdirSync(dataDir, { recursive: true })
    fs.copyFileSync(path.join(root, 'target/SuperFunGun.jar'), path.join(dir, 'plugins/SuperFunGun.jar'))
    fs.writeFileSync(path.join(dataDir, 'config.yml'), config)
    fs.writeFileSync(path.join(dir, 'eula.txt'), 'eula=true\n')
    this.port = await freePort()
    fs.writeFileSync(path.join(dir, 'server.properties'), [
      'online-mode=false', 'server-ip=127.0.0.1', `server-port=${this.port}`, 'level-type=FLAT',
      'spawn-monsters=false', 'spawn-animals=true', 'spawn-protection=0', 'announce-player-achievements=false'
    ].join('\n') + '\n')
    this.log = []
    this.proc = spawn('java', ['-Xmx1G', '-cp', spigot, 'org.bukkit.craftbukkit.Main', '--nojline'], { cwd: dir })
    let rest = ''
    this.proc.stdout.on('data', chunk => {
      const lines = (rest + chunk).split('\n')
      rest = lines.pop()
      for (const line of lines) { this.log.push(line); this.emit('line', line) }
    })
    this.proc.stderr.resume()
    await this.waitLine(/Done \(/, 180000)
    // Animals may spawn (eggs could hatch) but none comes by itself
    await this.console('gamerule doMobSpawning false', /Game rule has been updated/)
  }

  command (line) { this.proc.stdin.write(line + '\n') }

  async waitLine (re, ms = 10000) { return (await next(this, 'line', l => re.test(l), ms))[0] }

  // Runs a console command and waits for the console line it should give.
  async console (line, re, ms) {
    const seen = this.waitLine(re, ms)
    this.command(line)
    return seen
  }

  async join (username) {
    const bot = mineflayer.createBot({ host: '127.0.0.1', port: this.port, username, version: '1.8.8' })
    bot.sounds = new EventEmitter()
    bot._client.on('named_sound_effect', p => bot.sounds.emit('sound', p.soundName))
    bot.particles = new EventEmitter()
    bot._client.on('world_particles', p => bot.particles.emit('particle', p.particleId))
    await next(bot, 'spawn', undefined, 30000)
    return bot
  }

  async stop () {
    if (!this.proc || this.proc.exitCode !== null) return
    const exited = next(this.proc, 'exit', undefined, 30000)
    this.command('stop')
    await exited.catch(() => this.proc.kill('SIGKILL'))
  }

  read (file) { return fs.readFileSync(path.join(dataDir, file), 'utf8') }

  edit (file, from, to) { fs.writeFileSync(path.join(dataDir, file), this.read(file).replace(from, to)) }
}

module.exports = { Server, dir, next, until }

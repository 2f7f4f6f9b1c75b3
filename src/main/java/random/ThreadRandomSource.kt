/*
 * Backs PlatformRandomBase with ThreadLocalRandom, taking the calling thread's generator on each
 * call; nextInt excludes until.
 */
package random

import platformrandom.PlatformRandomBase

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadRandomSource : PlatformRandomBase() {
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun impl(): Random = ThreadLocalRandom.current()
}

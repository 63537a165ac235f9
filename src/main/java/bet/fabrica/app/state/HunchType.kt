/*
 * Marks whether a hunch was placed before a match or live.
 */
package bet.fabrica.app.state

enum class HunchType { PREMATCH, LIVE }

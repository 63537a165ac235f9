package bet.fabrica.app

/**
 * JUnit category of job tests that do not pass yet under Robolectric here (a field typed into inside a
 * dialog, or a coroutine resumed off the main thread, leaves Compose never idle); the build leaves
 * them out until their issue is done (see pom.xml, surefire's excludedGroups).
 */
interface Pending

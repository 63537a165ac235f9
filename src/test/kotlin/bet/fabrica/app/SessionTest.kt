package bet.fabrica.app

import org.junit.Test

class SessionTest : AppTest() {
    @Test
    fun bootstrapOpensTheInitialPage() {
        launchLoggedIn()
        waitForText("Campeonatos")
    }
}
